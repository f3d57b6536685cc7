/*
 * Represents a favourite station for a user: station id and name, user id, and creation and
 * last-use times as Long values. Static members hold a lazily created shared instance, a shared
 * list of entries, and a class-wide last-favourite time. The static time is separate from each
 * entry's own last_time.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectStationDto  implements Serializable {

	private static CollectStationDto collectStationDto;
	private static ArrayList<CollectStationDto> collectStationDtoArrayList;
	private static Long time;//最后收藏时间
	
	private String userID;//用户id
	private String stationId;
	private String stationName;
	private Long createTime;
	private Long last_time;
	
	public static CollectStationDto getInstance() 
	{
		if (collectStationDto==null) 
		{
			collectStationDto=new CollectStationDto();
		}
		return collectStationDto;
	}
	
	/**
	 * Unlike BusList.prepareBusListList, this returns a new empty list on every call and never
	 * touches the static list. The caller must pass it to setCollectStationDtoArrayList to share
	 * it.
	 */
	public static ArrayList<CollectStationDto> prepareList()
	{

		ArrayList<CollectStationDto> collectStationDtos = new ArrayList<CollectStationDto>();
		return collectStationDtos;

	}
	
	
	public static ArrayList<CollectStationDto> getCollectStationDtoArrayList() {
		return collectStationDtoArrayList;
	}

	public static void setCollectStationDtoArrayList(
			ArrayList<CollectStationDto> collectStationDtoArrayList) {
		CollectStationDto.collectStationDtoArrayList = collectStationDtoArrayList;
	}



	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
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

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public static Long getTime() {
		return time;
	}

	public static void setTime(Long time) {
		CollectStationDto.time = time;
	}

	public Long getLast_time() {
		return last_time;
	}

	public void setLast_time(Long last_time) {
		this.last_time = last_time;
	}

}
