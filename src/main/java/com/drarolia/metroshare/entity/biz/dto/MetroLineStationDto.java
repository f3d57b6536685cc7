/*
 * Station with an id, a name, a list of MetroLineDto transfer lines and two lists of image strings
 * (imgs, streetimgs). Two static members hold class-wide state: a lazily created shared instance
 * returned by getInstance, and a list of stations read and replaced through the
 * MtroLineStationDtoList accessors.
 */
package com.drarolia.metroshare.entity.biz.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MetroLineStationDto implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Private with no setter, so getInstance is the only place it is assigned, and it never
	 * changes once created.
	 */
	private static MetroLineStationDto metroLineStationDto;
	private static ArrayList<MetroLineStationDto> mtroLineStationDtoList;
	private String stationId;
	private String stationName;
	/**
	 * Declared as List while the image fields are ArrayList; serializing the station writes
	 * whatever List implementation and MetroLineDto elements are stored, so these must be
	 * serializable.
	 */
	private List<MetroLineDto> transLine;
	private ArrayList<String> imgs;
	private ArrayList<String> streetimgs;

	public static MetroLineStationDto getInstance() {
		if (metroLineStationDto == null) {
			metroLineStationDto = new MetroLineStationDto();
		}
		return metroLineStationDto;
	}

	public static ArrayList<MetroLineStationDto> getMtroLineStationDtoList() {
		return mtroLineStationDtoList;
	}

	public static void setMtroLineStationDtoList(ArrayList<MetroLineStationDto> mtroLineStationDtoList) {
		MetroLineStationDto.mtroLineStationDtoList = mtroLineStationDtoList;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public List<MetroLineDto> getTransLine() {
		return transLine;
	}

	public void setTransLine(List<MetroLineDto> transLine) {
		this.transLine = transLine;
	}

	public ArrayList<String> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}

	public ArrayList<String> getStreetimgs() {
		return streetimgs;
	}

	public void setStreetimgs(ArrayList<String> streetimgs) {
		this.streetimgs = streetimgs;
	}
}
