/*
 * Holds two strings, si and n, and a static list of MetroStation objects shared by all callers.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;
import java.util.ArrayList;

public class MetroStation implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is not written when an instance is serialized; null until
	 * setMetroStationArrayList, and the getter returns the stored list itself.
	 */
	private static ArrayList<MetroStation> metroStationArrayList;
	private String si;
	private String n;

	public static ArrayList<MetroStation> getMetroStationArrayList() {
		return metroStationArrayList;
	}

	public static void setMetroStationArrayList(ArrayList<MetroStation> metroStationArrayList) {
		MetroStation.metroStationArrayList = metroStationArrayList;
	}

	public String getSi() {
		return si;
	}

	public void setSi(String si) {
		this.si = si;
	}

	public String getN() {
		return n;
	}

	public void setN(String n) {
		this.n = n;
	}
}
