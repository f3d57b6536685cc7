/*
 * Holds the data shown on the home screen: a station name, facilities, ads, news, recommended
 * products and a seckill entry. It also holds a second group of lists, prefixed with s, for
 * station facilities, entrances, parks and first and last train times. One shared instance is
 * created lazily by getInstance, and setHome can replace it or set it to null. If it is null, the
 * next getInstance call builds a fresh, empty one.
 */
package com.drarolia.metroshare.entity;

import com.drarolia.metroshare.entity.biz.dto.AdDto;
import com.drarolia.metroshare.entity.mall.RecommendProduct;
import com.drarolia.metroshare.entity.mall.Seckill;
import com.drarolia.metroshare.entity.po.MetroStationFacility;
import com.drarolia.metroshare.entity.web.dto.MetroStationEntranceWebDto;
import com.drarolia.metroshare.entity.web.dto.NearFirstLastTimeDto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Home implements Serializable {

	private static final long serialVersionUID = -5879772807374707977L;
	private static Home home;
	private String stationName;
	/**
	 * This field is separate from sFacilities even though both have the same element type. Each
	 * has its own accessor pair, so filling one leaves the other null.
	 */
	private List<MetroStationFacility> facilities;
	private List<AdDto> ads;
	private List<News> news;
	private List<RecommendProduct> recommendProducts;
	private Seckill seckill;
	
	private List<MetroStationFacility> sFacilities;
	private List<MetroStationEntranceWebDto> sEntrances;
	/**
	 * Parks are kept as generic key-value maps rather than a typed entity, so readers must know
	 * the key names the producer used.
	 */
	private List<Map<String, Object>> parks;
	
	private List<NearFirstLastTimeDto> sFltimes;

	public static Home getInstance() {
		if (home == null) {
			home = new Home();
		}
		return home;
	}
	
	

	public static Home getHome() {
		return home;
	}

	public static void setHome(Home home) {
		Home.home = home;
	}

	
	/**
	 * These accessor names keep the field's lowercase leading s. Reflection-based mappers derive
	 * property names from accessors, so renaming these changes the name such mappers see.
	 */
	public List<NearFirstLastTimeDto> getsFltimes() {
		return sFltimes;
	}
	public void setsFltimes(List<NearFirstLastTimeDto> sFltimes) {
		this.sFltimes = sFltimes;
	}

	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public List<MetroStationFacility> getsFacilities() {
		return sFacilities;
	}
	public void setsFacilities(List<MetroStationFacility> sFacilities) {
		this.sFacilities = sFacilities;
	}
	public List<MetroStationEntranceWebDto> getsEntrances() {
		return sEntrances;
	}
	public void setsEntrances(List<MetroStationEntranceWebDto> sEntrances) {
		this.sEntrances = sEntrances;
	}
	public List<Map<String, Object>> getParks() {
		return parks;
	}
	public void setParks(List<Map<String, Object>> parks) {
		this.parks = parks;
	}
	public List<AdDto> getAds() {
		return ads;
	}
	public void setAds(List<AdDto> ads) {
		this.ads = ads;
	}
	public List<News> getNews() {
		return news;
	}
	public void setNews(List<News> news) {
		this.news = news;
	}

	public List<RecommendProduct> getRecommendProducts() {
		return recommendProducts;
	}
	public void setRecommendProducts(List<RecommendProduct> recommendProducts) {
		this.recommendProducts = recommendProducts;
	}
	public Seckill getSeckill() {
		return seckill;
	}
	public void setSeckill(Seckill seckill) {
		this.seckill = seckill;
	}

	public List<MetroStationFacility> getFacilities() {
		return facilities;
	}
	public void setFacilities(List<MetroStationFacility> facilities) {
		this.facilities = facilities;
	}
	
	
}
