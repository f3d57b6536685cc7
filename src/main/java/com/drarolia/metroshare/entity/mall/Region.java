/*
 * Region with ID and name strings, plus a static list of regions shared by all callers, read and
 * replaced whole through getRegionList and setRegionList; the list is null until set.
 */
package com.drarolia.metroshare.entity.mall;

import java.io.Serializable;
import java.util.List;

public class Region implements Serializable {
	private static final long serialVersionUID = 1L;
	private static List<Region> regionList;
	private String ID;
	private String name;

	public static List<Region> getRegionList() {
		return regionList;
	}

	public static void setRegionList(List<Region> regionList) {
		Region.regionList = regionList;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
