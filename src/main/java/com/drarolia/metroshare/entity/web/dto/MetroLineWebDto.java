/*
 * Serializable line data that bundles four string fields (ls, ln, kn, cl) with lists of node
 * stations, direction stations, per-station first and last times, and all stations. A static list,
 * null until setMetroLineWebDtoList runs, holds entries for the whole process and is not written
 * when an instance is serialized. Each setter stores the given reference without copying or
 * checking it, so a list may be null or shared with the caller.
 */
package com.drarolia.metroshare.entity.web.dto;

import com.drarolia.metroshare.entity.biz.dto.MetroLineDirectionStationDto;
import com.drarolia.metroshare.entity.biz.dto.MetroLineStationDto;
import com.drarolia.metroshare.entity.biz.dto.MetroStationFirstLastTimeDto;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MetroLineWebDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private static ArrayList<MetroLineWebDto> metroLineWebDtoList;
	private String ls;
	private String ln;
	private String kn;
	private String cl;
	/**
	 * nodeStations and stations both hold MetroLineStationDto. Nothing here ties one list to the
	 * other or checks that node stations also appear in stations.
	 */
	private List<MetroLineStationDto> nodeStations;
	private List<MetroLineDirectionStationDto> directionStations;
	private List<MetroStationFirstLastTimeDto> stationtimes;
	private List<MetroLineStationDto> stations;

	public static ArrayList<MetroLineWebDto> getMetroLineWebDtoList() {
		return metroLineWebDtoList;
	}

	public static void setMetroLineWebDtoList(ArrayList<MetroLineWebDto> metroLineWebDtoList) {
		MetroLineWebDto.metroLineWebDtoList = metroLineWebDtoList;
	}

	public String getLs() {
		return ls;
	}

	public void setLs(String ls) {
		this.ls = ls;
	}

	public String getLn() {
		return ln;
	}

	public void setLn(String ln) {
		this.ln = ln;
	}

	public String getKn() {
		return kn;
	}

	public void setKn(String kn) {
		this.kn = kn;
	}

	public String getCl() {
		return cl;
	}

	public void setCl(String cl) {
		this.cl = cl;
	}

	public List<MetroLineStationDto> getNodeStations() {
		return nodeStations;
	}

	public void setNodeStations(List<MetroLineStationDto> nodeStations) {
		this.nodeStations = nodeStations;
	}

	public List<MetroLineDirectionStationDto> getDirectionStations() {
		return directionStations;
	}

	public void setDirectionStations(List<MetroLineDirectionStationDto> directionStations) {
		this.directionStations = directionStations;
	}

	public List<MetroStationFirstLastTimeDto> getStationtimes() {
		return stationtimes;
	}

	public void setStationtimes(List<MetroStationFirstLastTimeDto> stationtimes) {
		this.stationtimes = stationtimes;
	}

	public List<MetroLineStationDto> getStations() {
		return stations;
	}

	public void setStations(List<MetroLineStationDto> stations) {
		this.stations = stations;
	}
}
