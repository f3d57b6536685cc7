package com.drarolia.metroshare.entity.po;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable survey record with a name, id, channel id and URL, plus a list of further Survey
 * objects, so one instance can hold a page of results. The static pageNo and toltal counters and
 * the shared instance belong to the class, so every caller sees the same values and none of them
 * are written when an object is serialized.
 */
public class Survey implements Serializable {
	private static final long serialVersionUID = 1L;
	private String surveyName;
	private static Survey survey;
	public static int pageNo;
	public static int toltal;
	private ArrayList<Survey> surveyList;
	private String surveyId;
	private String surveyChannelId;
	private String surveyUrl;

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards. No
	 * method replaces it, so fields set on it stay until the process ends.
	 */
	public static Survey getInstance() {
		if (survey == null) {
			survey = new Survey();
		}
		return survey;
	}

	public ArrayList<Survey> getSurveyList() {
		return surveyList;
	}

	public void setSurveyList(ArrayList<Survey> surveyList) {
		this.surveyList = surveyList;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public String getSurveyChannelId() {
		return surveyChannelId;
	}

	public void setSurveyChannelId(String surveyChannelId) {
		this.surveyChannelId = surveyChannelId;
	}

	public String getSurveyUrl() {
		return surveyUrl;
	}

	public void setSurveyUrl(String surveyUrl) {
		this.surveyUrl = surveyUrl;
	}

	public String getSurveyName() {
		return surveyName;
	}

	public void setSurveyName(String surveyName) {
		this.surveyName = surveyName;
	}
}
