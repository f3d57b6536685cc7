/*
 * Describes one leg of a route, held in BusList's segment list. It records the line, direction,
 * start and end names, the line name and colour, the stations passed and their count, the metro
 * distance, and the overall line name. Every value, counts and lengths included, is a String, so
 * callers must parse numbers themselves, and there is no validation.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;

public class Segment implements Serializable 
{
	private static final long serialVersionUID = 1L;
	private String metro_line;
	private String direction;
	private String startname;
	private String endname;
	private String busname;//线路名称
	private String color;//路线颜色
	/**
	 * This is a single String, whereas BusList keeps the reminder stations as a String[]. Code
	 * moving between the two must convert the format.
	 */
	private String passdepotname;//经过的站台
	private String passdepotcount;
	private String metro_li;//地铁路段总长度
	private String bus_key_name;//对应总线路名称
	
	public String getMetro_line() {
		return metro_line;
	}
	public void setMetro_line(String metro_line) {
		this.metro_line = metro_line;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public String getStartname() {
		return startname;
	}
	public void setStartname(String startname) {
		this.startname = startname;
	}
	public String getEndname() {
		return endname;
	}
	public void setEndname(String endname) {
		this.endname = endname;
	}
	public String getBusname() {
		return busname;
	}
	public void setBusname(String busname) {
		this.busname = busname;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getPassdepotname() {
		return passdepotname;
	}
	public void setPassdepotname(String passdepotname) {
		this.passdepotname = passdepotname;
	}
	public String getPassdepotcount() {
		return passdepotcount;
	}
	public void setPassdepotcount(String passdepotcount) {
		this.passdepotcount = passdepotcount;
	}
	public String getMetro_li() {
		return metro_li;
	}
	public void setMetro_li(String metro_li) {
		this.metro_li = metro_li;
	}
	public String getBus_key_name() {
		return bus_key_name;
	}
	public void setBus_key_name(String bus_key_name) {
		this.bus_key_name = bus_key_name;
	}
	
    
}
