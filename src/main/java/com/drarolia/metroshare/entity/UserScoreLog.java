/*
 * Score log entry (description, score string, Long createTime) that also serves, through
 * getInstance, as one lazily created shared object whose userScoreList and last_time hold a whole
 * list of entries. There is no setter for the static instance, so once created it stays the same
 * object.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class UserScoreLog implements Serializable {
	private static final long serialVersionUID = 1L;
	private String description;
	private String score;
	/**
	 * Boxed Long: null until set, so unboxing an unset value throws NullPointerException.
	 */
	private Long createTime;
	private static UserScoreLog userScoreLog;
	private ArrayList<UserScoreLog> userScoreList;
	private String last_time;

	/**
	 * The first call creates the instance; every later call returns that same object, since
	 * nothing else assigns the field.
	 */
	public static UserScoreLog getInstance() {
		if (userScoreLog == null) {
			userScoreLog = new UserScoreLog();
		}
		return userScoreLog;
	}

	public ArrayList<UserScoreLog> getUserScoreList() {
		return userScoreList;
	}

	public void setUserScoreList(ArrayList<UserScoreLog> userScoreList) {
		this.userScoreList = userScoreList;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
