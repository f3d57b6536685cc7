/*
 * A period with Long start and end times and two AdDto lists, adList and lastadList, plus a static
 * shared instance. getInstance creates it lazily, while getDto returns the slot as it is, possibly
 * null.
 */
package com.drarolia.metroshare.entity.biz.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class AdPeriodDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private static AdPeriodDto dto;
	private Long startTime;
	private Long endTime;
	private ArrayList<AdDto> adList;
	private ArrayList<AdDto> lastadList;

	/**
	 * Example: after setDto(null), getDto returns null, but the next getInstance builds a fresh
	 * empty object and stores it.
	 */
	public static AdPeriodDto getInstance() {
		if (dto == null) {
			dto = new AdPeriodDto();
		}
		return dto;
	}

	public static AdPeriodDto getDto() {
		return dto;
	}

	public static void setDto(AdPeriodDto dto) {
		AdPeriodDto.dto = dto;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public ArrayList<AdDto> getAdList() {
		return adList;
	}

	public void setAdList(ArrayList<AdDto> adList) {
		this.adList = adList;
	}

	public ArrayList<AdDto> getLastadList() {
		return lastadList;
	}

	public void setLastadList(ArrayList<AdDto> lastadList) {
		this.lastadList = lastadList;
	}
}
