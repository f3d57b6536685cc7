/*
 * Pairs a direction string with a list of Long times, and keeps one class-wide list of such
 * objects that any caller can read or replace through the static accessors.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class StationTimes implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so all callers share it and it is not written when an instance is serialized; it
	 * stays null until the setter stores a list.
	 */
	private static ArrayList<StationTimes> stationTimesArrayList;
	private String direction;
	private ArrayList<Long> times;

	public static ArrayList<StationTimes> getStationTimesArrayList() {
		return stationTimesArrayList;
	}

	public static void setStationTimesArrayList(ArrayList<StationTimes> stationTimesArrayList) {
		StationTimes.stationTimesArrayList = stationTimesArrayList;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public ArrayList<Long> getTimes() {
		return times;
	}

	public void setTimes(ArrayList<Long> times) {
		this.times = times;
	}
}
