/*
 * One item with ID, title, price and marketPrice strings, Long beginTime and endTime, a thumbUrl
 * and an awardToken. The prices are strings, so any arithmetic or comparison on them needs parsing
 * first.
 */
package com.drarolia.metroshare.entity.mall;

import java.io.Serializable;

public class Seckill implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ID;
	private String title;
	private String price;
	private String marketPrice;
	/**
	 * Boxed Long times stay null until set; code checking whether a moment lies between beginTime
	 * and endTime must handle null before unboxing.
	 */
	private Long beginTime;
	private Long endTime;
	private String thumbUrl;
	private String awardToken;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public Long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Long beginTime) {
		this.beginTime = beginTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getAwardToken() {
		return awardToken;
	}

	public void setAwardToken(String awardToken) {
		this.awardToken = awardToken;
	}
}
