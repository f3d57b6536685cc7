/*
 * Three strings for one direction: start station id, end station id and end station name; there is
 * no start name field, and each value starts null and is stored as passed.
 */
package com.drarolia.metroshare.entity.biz.dto;

import java.io.Serializable;

public class MetroLineDirectionStationDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String endStationName;
	private String startStationId;
	private String endStationId;

	public String getStartStationId() {
		return startStationId;
	}

	public void setStartStationId(String startStationId) {
		this.startStationId = startStationId;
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
}
