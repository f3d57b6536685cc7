/*
 * Serializable holder for one entrance's name and commercial description, both plain strings set
 * and read through accessors with no checks.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;

public class MetroStationEntrance implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String commercialDesc;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommercialDesc() {
		return commercialDesc;
	}

	public void setCommercialDesc(String commercialDesc) {
		this.commercialDesc = commercialDesc;
	}
}
