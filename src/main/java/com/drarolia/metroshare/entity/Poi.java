/*
 * Serializable holder for a sid string and a name; both start null and are stored exactly as
 * passed to the setters.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;

public class Poi implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sid;
	private String name;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
