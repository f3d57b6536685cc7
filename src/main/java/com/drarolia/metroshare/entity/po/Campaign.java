/*
 * Pairs a campaign name with a sourceCampaignId string; both start null and are stored exactly as
 * given to the setters.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;

public class Campaign implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String sourceCampaignId;

	public String getSourceCampaignId() {
		return sourceCampaignId;
	}

	public void setSourceCampaignId(String sourceCampaignId) {
		this.sourceCampaignId = sourceCampaignId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
