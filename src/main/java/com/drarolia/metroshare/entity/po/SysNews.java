/*
 * Serializable news item with a title, content and two Long timestamps that stay null until set.
 * The class also keeps a lazily created shared item and a static list through static accessors;
 * both belong to the class and are not serialized with an item.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;
import java.util.ArrayList;

public class SysNews implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private Long createTime;
	private static SysNews sysNews;
	private static ArrayList<SysNews> sysNewsList;
	private Long last_time;

	public static SysNews getInstance() {
		if (sysNews == null) {
			sysNews = new SysNews();
		}
		return sysNews;
	}

	/**
	 * Returns a new empty list on each call. The local variable shadows the static field, so
	 * getSysNewsList stays null until setSysNewsList stores a list.
	 */
	public static ArrayList<SysNews> prepareList() {
		ArrayList<SysNews> sysNewsList = new ArrayList<SysNews>();
		return sysNewsList;
	}

	public static ArrayList<SysNews> getSysNewsList() {
		return sysNewsList;
	}

	public static void setSysNewsList(ArrayList<SysNews> sysNewsList) {
		SysNews.sysNewsList = sysNewsList;
	}

	public Long getLast_time() {
		return last_time;
	}

	public void setLast_time(Long last_time) {
		this.last_time = last_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
