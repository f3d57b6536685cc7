/*
 * Describes one subway line: its name, colour, number, start and end, and an ordered list of
 * SubwaySite stops. Static fields share a lazily created current line, a reusable list of lines
 * and a count across the app. prepareSubwayLineList creates the list once and then clears the same
 * list in place on each call, so references taken earlier see it emptied. None of the static state
 * is synchronised.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SubwayLine implements Serializable 
{
	private static final long serialVersionUID = 1L;

	private static ArrayList<SubwayLine> SubwayLineList;
	private static SubwayLine subwayLine;
	/**
	 * A static count handled only through its getter and setter, separate from the one in BusList.
	 * Nothing keeps it in step with the list size.
	 */
	private static int lcount;

	private String lname;
	private String lcolor;
	private String lno;
	private String lstart;
	private String lend;
	private ArrayList<SubwaySite> siteList;
	
	
	public static SubwayLine getInstance()
	{
		if (null == subwayLine)
		{
			subwayLine = new SubwayLine();
		}
		return subwayLine;
	}
	
	public static ArrayList<SubwayLine> prepareSubwayLineList()
	{
		if (null == SubwayLineList)
		{
			SubwayLineList = new ArrayList<SubwayLine>();
		}else {
			SubwayLineList.clear();
		}
		return SubwayLineList;
	}
	
	public static ArrayList<SubwayLine> getSubwayLineList()
	{
		return SubwayLineList;
	}
	
	public static void setSubwayLineList(ArrayList<SubwayLine> subwayLineList) {
		// The parameter differs from the static field only by its capital S, so this plain
		// assignment writes the field. Giving the parameter the same name would make it assign to
		// itself.
		SubwayLineList = subwayLineList;
	}
	
	public static SubwayLine getSubwayLine()
	{
		return subwayLine;
	}
	
	public static void setSubwayLine(SubwayLine subwayLine) {
		SubwayLine.subwayLine = subwayLine;
	}
	
	
	public static int getLcount() {
		return lcount;
	}
	public static void setLcount(int lcount) {
		SubwayLine.lcount = lcount;
	}
	
	
	
	public ArrayList<SubwaySite> getSiteList() {
		return siteList;
	}
	public void setSiteList(ArrayList<SubwaySite> siteList) {
		this.siteList = siteList;
	}
	public String getLname() {
		return lname;
	}
	public void setLname(String lname) {
		this.lname = lname;
	}
	public String getLcolor() {
		return lcolor;
	}
	public void setLcolor(String lcolor) {
		this.lcolor = lcolor;
	}
	public String getLno() {
		return lno;
	}
	public void setLno(String lno) {
		this.lno = lno;
	}
	public String getLstart() {
		return lstart;
	}
	public void setLstart(String lstart) {
		this.lstart = lstart;
	}
	public String getLend() {
		return lend;
	}
	public void setLend(String lend) {
		this.lend = lend;
	}

		
	
}
