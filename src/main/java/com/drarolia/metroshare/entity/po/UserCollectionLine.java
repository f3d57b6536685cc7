/*
 * Serializable saved route between a start station and an end station, each with an id and a name,
 * plus the metro lines for the route and a Long timestamp. Static members add a lazily created
 * shared instance and a process-wide list of routes. Because they are static, neither of them is
 * written when an instance is serialized, and the list is null until it is set.
 */
package com.drarolia.metroshare.entity.po;

import com.drarolia.metroshare.entity.biz.dto.MetroLineDto;
import java.io.Serializable;
import java.util.ArrayList;

public class UserCollectionLine implements Serializable {
	private static final long serialVersionUID = 1L;
	private static UserCollectionLine userCollectionLine;
	private static ArrayList<UserCollectionLine> userCollectionLineArrayList;
	private Long last_time;
	private String id;
	private String startStationId;
	private String startStationName;
	private String endStationId;
	private String endStationName;
	private ArrayList<MetroLineDto> metroLineList;

	/**
	 * Creates the shared instance on first use and returns it from then on; no method replaces it.
	 */
	public static UserCollectionLine getInstance() {
		if (userCollectionLine == null) {
			userCollectionLine = new UserCollectionLine();
		}
		return userCollectionLine;
	}

	/**
	 * Each call builds a new empty list and leaves the static userCollectionLineArrayList
	 * untouched. To share a filled list, pass it to setUserCollectionLineArrayList.
	 */
	public static ArrayList<UserCollectionLine> prepareList() {
		ArrayList<UserCollectionLine> userCollectionLines = new ArrayList<UserCollectionLine>();
		return userCollectionLines;
	}

	public static ArrayList<UserCollectionLine> getUserCollectionLineArrayList() {
		return userCollectionLineArrayList;
	}

	public static void setUserCollectionLineArrayList(ArrayList<UserCollectionLine> userCollectionLineArrayList) {
		UserCollectionLine.userCollectionLineArrayList = userCollectionLineArrayList;
	}

	public Long getLast_time() {
		return last_time;
	}

	public void setLast_time(Long last_time) {
		this.last_time = last_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStartStationId() {
		return startStationId;
	}

	public void setStartStationId(String startStationId) {
		this.startStationId = startStationId;
	}

	public String getStartStationName() {
		return startStationName;
	}

	public void setStartStationName(String startStationName) {
		this.startStationName = startStationName;
	}

	public String getEndStationId() {
		return endStationId;
	}

	public void setEndStationId(String endStationId) {
		this.endStationId = endStationId;
	}

	public String getEndStationName() {
		return endStationName;
	}

	public void setEndStationName(String endStationName) {
		this.endStationName = endStationName;
	}

	public ArrayList<MetroLineDto> getMetroLineList() {
		return metroLineList;
	}

	/**
	 * Stores the caller's list by reference, so later changes to that list show through this
	 * route.
	 */
	public void setMetroLineList(ArrayList<MetroLineDto> metroLineList) {
		this.metroLineList = metroLineList;
	}
}
