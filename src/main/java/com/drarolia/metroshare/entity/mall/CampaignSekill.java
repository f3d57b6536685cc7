/*
 * Keeps one lazily created shared object holding a promotion id string and two CampaignSekillChild
 * values; the class is not Serializable.
 */
package com.drarolia.metroshare.entity.mall;

public class CampaignSekill {
	private static CampaignSekill campaignSekill;
	private String startingPromotionID;


	/**
	 * Never returns null, since a missing instance is built on the spot.
	 */
	public static CampaignSekill getInstance(){
		if(campaignSekill == null){
			campaignSekill = new CampaignSekill();
		}
		return campaignSekill;
	}




	/**
	 * Returns the stored instance without creating one, so it gives null until getInstance or
	 * setCampaignSekill has stored an object.
	 */
	public static CampaignSekill getCampaignSekill() {
		return campaignSekill;
	}


	public static void setCampaignSekill(CampaignSekill campaignSekill) {
		CampaignSekill.campaignSekill = campaignSekill;
	}




	public String getStartingPromotionID() {
		return startingPromotionID;
	}
	public void setStartingPromotionID(String startingPromotionID) {
		this.startingPromotionID = startingPromotionID;
	}
	public CampaignSekillChild getStarting() {
		return starting;
	}
	public void setStarting(CampaignSekillChild starting) {
		this.starting = starting;
	}
	public CampaignSekillChild getNotBegin() {
		return notBegin;
	}
	public void setNotBegin(CampaignSekillChild notBegin) {
		this.notBegin = notBegin;
	}
	private CampaignSekillChild starting;
	private CampaignSekillChild notBegin;
}
