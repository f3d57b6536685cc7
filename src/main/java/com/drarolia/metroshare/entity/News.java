/*
 * Serializable news item in which every instance field is a string except the list of image ids. A
 * static list holds the current news items for the whole process, shared by every caller.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class News implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is not part of the serialized form and stays until the process ends; null
	 * until set.
	 */
	private static ArrayList<News> newsList;
	private String id;
	private String title;
	private String image;
	/**
	 * Stored as given without copying, so changes the caller makes to the list afterwards are seen
	 * here.
	 */
	private List<String> imgIds;
	private String site;
	private String time;
	private String state;
	private String showType;
	private String video;
	/**
	 * Held as a string like the other fields, so any numeric use requires parsing first.
	 */
	private String index;
	private String contentSummary;

	public static ArrayList<News> getNewsList() {
		return newsList;
	}

	public static void setNewsList(ArrayList<News> newsList) {
		News.newsList = newsList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public List<String> getImgIds() {
		return imgIds;
	}

	public void setImgIds(List<String> imgIds) {
		this.imgIds = imgIds;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getContentSummary() {
		return contentSummary;
	}

	public void setContentSummary(String contentSummary) {
		this.contentSummary = contentSummary;
	}
}
