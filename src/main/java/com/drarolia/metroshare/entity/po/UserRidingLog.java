/*
 * Serializable riding log entry with an id, a boxed Integer score that is null until set, and a
 * metrocoin amount kept as a string.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;

public class UserRidingLog implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private Integer score;
	private String metrocoin;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public String getMetrocoin() {
		return metrocoin;
	}

	public void setMetrocoin(String metrocoin) {
		this.metrocoin = metrocoin;
	}
}
