/*
 * Describes a line with three String fields, ls, kn and cl, and its stations as CollectStationDto
 * entries. A lazily created shared instance and a static list of lines are kept for the whole app.
 * Unlike BusList, there is no prepare method, so the list stays null until setMetroLineDtoList is
 * called.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MetroLineDto  implements Serializable {
	private static final long serialVersionUID = -5879772807374707977L;
	
	private static MetroLineDto metroLineDto;
	private String ls;
	private String kn;
	private String cl;
	/**
	 * The stations reuse the favourite-station type, so each entry can also carry user id and time
	 * fields that this class does not fill.
	 */
	private List<CollectStationDto> stations;
	
	private static ArrayList<MetroLineDto> metroLineDtoList;

	public static MetroLineDto getInstance() {
		if (metroLineDto==null) 
		{
			metroLineDto=new MetroLineDto();
		}
		return metroLineDto;
	}



	public String getLs() {
		return ls;
	}
	public void setLs(String ls) {
		this.ls = ls;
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
	public List<CollectStationDto> getStations() {
		return stations;
	}
	public void setStations(List<CollectStationDto> stations) {
		this.stations = stations;
	}

	public static ArrayList<MetroLineDto> getMetroLineDtoList() {
		return metroLineDtoList;
	}

	public static void setMetroLineDtoList(
			ArrayList<MetroLineDto> metroLineDtoList) {
		MetroLineDto.metroLineDtoList = metroLineDtoList;
	}

	
}
