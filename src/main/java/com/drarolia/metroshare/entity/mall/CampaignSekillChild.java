/*
 * Window with Long start and end times and a list of Sku entries; serializing it writes each Sku
 * too, so they must be serializable or writing throws NotSerializableException.
 */
package com.drarolia.metroshare.entity.mall;

import java.io.Serializable;
import java.util.ArrayList;

public class CampaignSekillChild implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long startTime;
	private Long endTime;
	private ArrayList<Sku> skuList;

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public ArrayList<Sku> getSkuList() {
		return skuList;
	}

	public void setSkuList(ArrayList<Sku> skuList) {
		this.skuList = skuList;
	}
}
