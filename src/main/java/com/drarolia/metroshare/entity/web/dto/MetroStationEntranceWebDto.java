/*
 * Serializable wrapper that adds distance, description and navigation URL strings to a
 * MetroStationEntrance. The entrance is held by reference, so changes made through
 * getMetroStationEntrance alter the shared object. Distance is already a string, so any unit or
 * formatting comes from whoever sets it.
 */
package com.drarolia.metroshare.entity.web.dto;

import com.drarolia.metroshare.entity.po.MetroStationEntrance;
import java.io.Serializable;

public class MetroStationEntranceWebDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private MetroStationEntrance metroStationEntrance;
	private String distance;
	private String description;
	private String naviUrl;

	public MetroStationEntrance getMetroStationEntrance() {
		return metroStationEntrance;
	}

	public void setMetroStationEntrance(MetroStationEntrance metroStationEntrance) {
		this.metroStationEntrance = metroStationEntrance;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNaviUrl() {
		return naviUrl;
	}

	public void setNaviUrl(String naviUrl) {
		this.naviUrl = naviUrl;
	}
}
