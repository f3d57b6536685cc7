/*
 * Ad record of five strings: id, name, type, linkId and cover. The type is free text, and nothing
 * in this class checks it or ties linkId to it, so callers interpret both.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;

public class CommonAD implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String type;
	private String linkId;
	private String cover;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
