/*
 * For one station, holds its id, current name and boxed first and last arrive times; the times
 * stay null until set.
 */
package com.drarolia.metroshare.entity.biz.dto;

import java.io.Serializable;

public class MetroStationFirstLastTimeDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String stationId;
	private String currentStationName;
	/**
	 * Boxed Long values: comparing two of them with == compares references rather than values, so
	 * use equals or unbox first, and unboxing a null throws NullPointerException.
	 */
	private Long firstArriveTime;
	private Long lastArriveTime;

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getCurrentStationName() {
		return currentStationName;
	}

	public void setCurrentStationName(String currentStationName) {
		this.currentStationName = currentStationName;
	}

	public Long getFirstArriveTime() {
		return firstArriveTime;
	}

	public void setFirstArriveTime(Long firstArriveTime) {
		this.firstArriveTime = firstArriveTime;
	}

	public Long getLastArriveTime() {
		return lastArriveTime;
	}

	public void setLastArriveTime(Long lastArriveTime) {
		this.lastArriveTime = lastArriveTime;
	}
}
