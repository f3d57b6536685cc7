/*
 * Describes one route plan: start and end Poi, fare, time, total length, stop count and an ordered
 * list of Segment legs. Static fields share plan state across the app: a lazily created current
 * plan, a reusable list of plans, a count, and a plan and station-name array kept for the get-off
 * reminder. The static members are plain fields with no locking.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class BusList implements Serializable 
{
	private static final long serialVersionUID = 1L;

	private static BusList busList;
	private static ArrayList<BusList> busListList;
	/**
	 * A static count read and written only through getLcount and setLcount. Nothing here ties it
	 * to the size of busListList.
	 */
	private static int lcount;
	private static BusList remindBuslist;//用于下车提醒
	private static String[] passdepotnameList;//用于下车提醒途径的站点
	private Poi spoi;
	private Poi epoi;
	private String expense;//票价
	private String expensetime;
	private String allLength;//总路程
	private String sitecount;//经过几站
	private ArrayList<Segment> segmentlist;

	/**
	 * Created on first use. If setBusList(null) clears it, the next call creates a new empty plan,
	 * while getBusList returns null until then.
	 */
	public static BusList getInstance()
	{
		if (null == busList)
		{
			busList = new BusList();
		}
		return busList;
	}
	
	/**
	 * Creates the list on the first call and afterwards clears the same list in place. Any
	 * reference obtained earlier from getBusListList sees its contents vanish.
	 */
	public static ArrayList<BusList> prepareBusListList()
	{
		if (null == busListList)
		{
			busListList = new ArrayList<BusList>();
		}else {
			busListList.clear();
		}
		return busListList;
	}
	
	public static ArrayList<BusList> getBusListList()
	{
		return busListList;
	}
	
	public static void setBusListList(ArrayList<BusList> busListList) {
		BusList.busListList = busListList;
	}
	
	public static BusList getBusList()
	{
		return busList;
	}
	
	public static void setBusList(BusList busList) {
		BusList.busList = busList;
	}
	
	public static int getLcount()
	{
		return lcount;
	}
	
	public static void setLcount(int lcount) {
		BusList.lcount = lcount;
	}
	
	public Poi getSpoi() {
		return spoi;
	}

	public void setSpoi(Poi spoi) {
		this.spoi = spoi;
	}

	public Poi getEpoi() {
		return epoi;
	}

	public void setEpoi(Poi epoi) {
		this.epoi = epoi;
	}

	public String getExpense() {
		return expense;
	}

	public void setExpense(String expense) {
		this.expense = expense;
	}

	public String getExpensetime() {
		return expensetime;
	}

	public void setExpensetime(String expensetime) {
		this.expensetime = expensetime;
	}

	public String getAllLength() {
		return allLength;
	}

	public void setAllLength(String allLength) {
		this.allLength = allLength;
	}

	public String getSitecount() {
		return sitecount;
	}

	public void setSitecount(String sitecount) {
		this.sitecount = sitecount;
	}

	public ArrayList<Segment> getSegmentlist() {
		return segmentlist;
	}

	public void setSegmentlist(ArrayList<Segment> segmentlist) {
		this.segmentlist = segmentlist;
	}

	public static BusList getRemindBuslist() {
		return remindBuslist;
	}

	public static void setRemindBuslist(BusList remindBuslist) {
		BusList.remindBuslist = remindBuslist;
	}

	public static String[] getPassdepotnameList() {
		return passdepotnameList;
	}

	public static void setPassdepotnameList(String[] passdepotnameList) {
		BusList.passdepotnameList = passdepotnameList;
	}

}
