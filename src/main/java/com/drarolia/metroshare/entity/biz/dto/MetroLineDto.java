/*
 * Serializable bean holding three string values with getters and setters, plus one static list
 * that every caller shares.
 */
package com.drarolia.metroshare.entity.biz.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class MetroLineDto implements Serializable{

	private static final long serialVersionUID = -5879772807374707977L;
	/**
	 * Null until setMetroLineDtoArrayList runs; the setter stores the caller's list itself, and
	 * the field is static, so serialization skips it.
	 */
	private static ArrayList<MetroLineDto> metroLineDtoArrayList;
	private String ls;
	private String kn;
	private String cl;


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
	public static ArrayList<MetroLineDto> getMetroLineDtoArrayList() {
		return metroLineDtoArrayList;
	}
	public static void setMetroLineDtoArrayList(
			ArrayList<MetroLineDto> metroLineDtoArrayList) {
		MetroLineDto.metroLineDtoArrayList = metroLineDtoArrayList;
	}
}
