/*
 * Holds a start and end SubwaySite per instance, plus static state shared by all callers: a lazily
 * created instance, a reusable list and an int counter. Serializing an instance writes only the
 * two site fields, because static fields are not part of it.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SubwayLineHistory implements Serializable{


	private static final long serialVersionUID = 1L;
	private static SubwayLineHistory SubwayLine;
	private static ArrayList<SubwayLineHistory> SubwayLineList;

	private SubwaySite startsite;
	private SubwaySite endsite;
	private static int lcount;

	/**
	 * Builds the shared instance on the first call and returns that same object afterwards; after
	 * setSubwayLine(null), the next call builds a fresh one.
	 */
	public static SubwayLineHistory getInstance(){
		if(SubwayLine == null){
			SubwayLine = new SubwayLineHistory();
		}
		return SubwayLine;
	}

	/**
	 * Keeps one list object: later calls clear it rather than replace it, so a reference obtained
	 * earlier sees the list emptied.
	 */
	public static ArrayList<SubwayLineHistory> prepareSubwayLineList() {
		if (SubwayLineList == null) {
			SubwayLineList = new ArrayList<SubwayLineHistory>();
		} else {
			SubwayLineList.clear();
		}
		return SubwayLineList;
	}

	public static SubwayLineHistory getSubwayLine() {
		return SubwayLine;
	}

	public static void setSubwayLine(SubwayLineHistory subwayLine) {
		SubwayLine = subwayLine;
	}

	public static ArrayList<SubwayLineHistory> getSubwayLineList() {
		return SubwayLineList;
	}

	public static void setSubwayLineList(
			ArrayList<SubwayLineHistory> subwayLineList) {
		SubwayLineList = subwayLineList;
	}

	public static int getLcount() {
		return lcount;
	}

	public static void setLcount(int lcount) {
		SubwayLineHistory.lcount = lcount;
	}

	public SubwaySite getStartsite() {
		return startsite;
	}

	public void setStartsite(SubwaySite startsite) {
		this.startsite = startsite;
	}

	public SubwaySite getEndsite() {
		return endsite;
	}

	public void setEndsite(SubwaySite endsite) {
		this.endsite = endsite;
	}
}
