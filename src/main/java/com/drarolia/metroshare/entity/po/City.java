/*
 * City with name and code strings, plus a static list of cities shared by every caller;
 * getCityList returns the stored list itself, so edits made through it affect all callers.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;
import java.util.ArrayList;

public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	private static ArrayList<City> cityList;
	private String name;
	private String code;

	public static ArrayList<City> getCityList() {
		return cityList;
	}

	public static void setCityList(ArrayList<City> cityList) {
		City.cityList = cityList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
