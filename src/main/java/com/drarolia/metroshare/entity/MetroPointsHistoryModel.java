/*
 * Serializable entry of a points history: a description, the amount as a string and the creation
 * time as a boxed Long.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;

public class MetroPointsHistoryModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String description;
	private String metrocoin;
	/**
	 * Null until set; unboxing it to long before then throws.
	 */
	private Long createTime;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMetrocoin() {
		return metrocoin;
	}

	public void setMetrocoin(String metrocoin) {
		this.metrocoin = metrocoin;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
