/*
 * Holds an ad type name, plus a static list of types shared by all callers; the list is null until
 * setAdTypeList stores one.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;
import java.util.ArrayList;

public class AdType implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private static ArrayList<AdType> adTypeList;

	public static ArrayList<AdType> getAdTypeList() {
		return adTypeList;
	}

	public static void setAdTypeList(ArrayList<AdType> adTypeList) {
		AdType.adTypeList = adTypeList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
