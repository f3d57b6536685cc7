/*
 * Extends Label with a type id and name, a list of LabelDto entries and a choose counter, and
 * offers one static list of LabelTypeDto that every caller shares.
 */
package com.drarolia.metroshare.entity.biz.dto;

import com.drarolia.metroshare.entity.po.Label;

import java.io.Serializable;
import java.util.ArrayList;

public class LabelTypeDto extends Label implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Class-wide and null until setList is called; because it is static, it is left out when an
	 * instance is serialized.
	 */
	private static ArrayList<LabelTypeDto> list;


	public Integer getChoosecount() {
		return choosecount;
	}
	public void setChoosecount(Integer choosecount) {
		this.choosecount = choosecount;
	}
	/**
	 * Starts at 0, but as an Integer the setter can still store null.
	 */
	private Integer choosecount = 0;


	public static ArrayList<LabelTypeDto> getList() {
		return list;
	}
	public static void setList(ArrayList<LabelTypeDto> list) {
		LabelTypeDto.list = list;
	}

	private  ArrayList<LabelDto> labels;
	private String typeId;
	private String typeName;//type

	public ArrayList<LabelDto> getLabels() {
		return labels;
	}
	public void setLabels(ArrayList<LabelDto> labels) {
		this.labels = labels;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
}
