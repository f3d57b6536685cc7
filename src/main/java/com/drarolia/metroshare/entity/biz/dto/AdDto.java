/*
 * Carries one ad's data (ids, title, image, urls, summary, campaign links and timestamps) as a
 * serializable bean, and keeps one class-wide instance reachable through getInstance, getDto and
 * setDto. Most string setters trim their input and pass null through unchanged;
 * setDirectCampaignId, setVisitUrl and setLast_time store the value as given.
 */
package com.drarolia.metroshare.entity.biz.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 广告返回实体类
 */
public class AdDto implements Serializable {
	private static final long serialVersionUID = 1628344737950441090L;
	/**
	 * Shared instance, created on demand by getInstance; because it is static, it is not written
	 * when an instance is serialized.
	 */
	private static AdDto dto;
	private List<String> adTypeIds;
	private List<String> campaignIds;
	private String advertiser;
	/**
	 * Boxed Boolean starting at false, so it stays non-null until a caller explicitly sets null.
	 */
	private Boolean isfirstone = false;

	/**
	 * Returns the shared instance and creates it on first use; getDto instead returns whatever is
	 * stored, which is null before getInstance or setDto has run.
	 */
	public static AdDto getInstance() {
		if (dto == null) {
			dto = new AdDto();
		}
		return dto;
	}

	public List<String> getAdTypeIds() {
		return adTypeIds;
	}

	public void setAdTypeIds(List<String> adTypeIds) {
		this.adTypeIds = adTypeIds;
	}

	public List<String> getCampaignIds() {
		return campaignIds;
	}

	public void setCampaignIds(List<String> campaignIds) {
		this.campaignIds = campaignIds;
	}

	/**
	 * Reads a field declared further down; Java resolves field declarations anywhere in the class
	 * body, so this order has no effect.
	 */
	public Boolean getHasCampaign() {
		return hasCampaign;
	}

	public void setHasCampaign(Boolean hasCampaign) {
		this.hasCampaign = hasCampaign;
	}
	/**
	 * 最后更新时间
	 */
	private String last_time = "";
	/**
	 * 广告标识
	 */
	private String id;

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 图片地址
	 */
	private String pic;

	/**
	 * 创建时间
	 */
	private Long createTime;

	/**
	 * 广告地址
	 */
	private String adUrl;

	/**
	 * 广告介绍
	 */
	private String summary;

	/**
	 * 是否有营销活动
	 */
	private Boolean hasCampaign;

	/**
	 * 关联营销活动
	 */
	private String directCampaignId;

	public String getId() {
		return id;
	}

	/**
	 * Trims surrounding whitespace, so " A12 " is stored as "A12"; null is stored as null instead
	 * of failing on trim().
	 */
	public void setId(String id) {
		this.id = id == null ? null : id.trim();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title == null ? null : title.trim();
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic == null ? null : pic.trim();
	}

	public String getAdvertiser() {
		return advertiser;
	}

	public void setAdvertiser(String advertiser) {
		this.advertiser = advertiser == null ? null : advertiser.trim();
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl == null ? null : adUrl.trim();
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId == null ? null : tenantId.trim();
	}

	/**
	 * 租户标识
	 */
	private String tenantId;

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary == null ? null : summary.trim();
	}

	public String getDirectCampaignId() {
		return directCampaignId;
	}

	public void setDirectCampaignId(String directCampaignId) {
		this.directCampaignId = directCampaignId;
	}

	public Boolean getIsfirstone() {
		return isfirstone;
	}

	public void setIsfirstone(Boolean isfirstone) {
		this.isfirstone = isfirstone;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public static AdDto getDto() {
		return dto;
	}

	public static void setDto(AdDto dto) {
		AdDto.dto = dto;
	}

	public String getVisitUrl() {
		return visitUrl;
	}

	public void setVisitUrl(String visitUrl) {
		this.visitUrl = visitUrl;
	}
	private String visitUrl;
}
