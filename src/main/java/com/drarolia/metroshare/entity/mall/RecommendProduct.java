/*
 * Serializable bean for one recommended product, with a Long ID, logo url, name, price, point and
 * award token; price and point are kept as strings.
 */
package com.drarolia.metroshare.entity.mall;

import java.io.Serializable;

// 推荐商品

public class RecommendProduct implements Serializable {

	/**
	 * A fixed serialVersionUID lets Java serialization read instances written before later
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1602162361712742176L;

	private Long ID;

	private String logoUrl_300;

	private String name;

	private String skuMinPrice;

	private String point;

	public Long getID() {
		return ID;
	}

	/**
	 * Parameter iD sets the field ID; the Long may be null.
	 */
	public void setID(Long iD) {
		ID = iD;
	}

	public String getLogoUrl_300() {
		return logoUrl_300;
	}

	public void setLogoUrl_300(String logoUrl_300) {
		this.logoUrl_300 = logoUrl_300;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSkuMinPrice() {
		return skuMinPrice;
	}

	public void setSkuMinPrice(String skuMinPrice) {
		this.skuMinPrice = skuMinPrice;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getAwardToken() {
		return awardToken;
	}

	public void setAwardToken(String awardToken) {
		this.awardToken = awardToken;
	}

	private String awardToken;
}
