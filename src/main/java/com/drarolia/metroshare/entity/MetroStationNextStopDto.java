/*
 * Holds next-stop information for a trip: a content string, the current station's id and name,
 * start and destination names, the line, and its ordered stations. A single shared instance is
 * kept statically. getInstance creates it on first use, and setMetroStationNextStopDto can replace
 * it. All fields are plain references with no validation, so any of them may be null until set.
 */
package com.drarolia.metroshare.entity;

import com.drarolia.metroshare.entity.biz.dto.MetroLineStationDto;
import com.drarolia.metroshare.entity.web.dto.MetroLineWebDto;

import java.io.Serializable;
import java.util.List;

public class MetroStationNextStopDto  implements Serializable {

	private static MetroStationNextStopDto metroStationNextStopDto;
	
	private static final long serialVersionUID = -5879772807374707977L;
	private String content;
	private String currentStationId;
	private String currentStationName;
	private String destStationName;
	private String startStationName;
	private MetroLineWebDto line;
	private List<MetroLineStationDto> stations;

	/**
	 * Created lazily, without locking. After setMetroStationNextStopDto(null), this method builds
	 * a fresh empty instance, while getMetroStationNextStopDto returns null until then.
	 */
	public static MetroStationNextStopDto getInstance() 
	{
		if (metroStationNextStopDto==null) 
		{
			metroStationNextStopDto=new MetroStationNextStopDto();
		}
		return metroStationNextStopDto;
	}

	/**
	 * Unlike getInstance, this never creates an instance. It may return null, so callers that need
	 * an object should use getInstance.
	 */
	public static MetroStationNextStopDto getMetroStationNextStopDto() {
		return metroStationNextStopDto;
	}

	public static void setMetroStationNextStopDto(
			MetroStationNextStopDto metroStationNextStopDto) {
		MetroStationNextStopDto.metroStationNextStopDto = metroStationNextStopDto;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getCurrentStationId() {
		return currentStationId;
	}


	public void setCurrentStationId(String currentStationId) {
		this.currentStationId = currentStationId;
	}


	public String getCurrentStationName() {
		return currentStationName;
	}


	public void setCurrentStationName(String currentStationName) {
		this.currentStationName = currentStationName;
	}


	public String getDestStationName() {
		return destStationName;
	}


	public void setDestStationName(String destStationName) {
		this.destStationName = destStationName;
	}
	

	public String getStartStationName() {
		return startStationName;
	}

	public void setStartStationName(String startStationName) {
		this.startStationName = startStationName;
	}

	public MetroLineWebDto getLine() {
		return line;
	}


	public void setLine(MetroLineWebDto line) {
		this.line = line;
	}


	public List<MetroLineStationDto> getStations() {
		return stations;
	}


	public void setStations(List<MetroLineStationDto> stations) {
		this.stations = stations;
	}


}
