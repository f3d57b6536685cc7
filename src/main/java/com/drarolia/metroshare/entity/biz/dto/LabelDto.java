/*
 * Label with id, name, a checked flag and an int groupposition; the two primitives start at false
 * and 0, so an unset groupposition can't be told apart from position 0.
 */
package com.drarolia.metroshare.entity.biz.dto;

import java.io.Serializable;

public class LabelDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private boolean checked;
	private int groupposition;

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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getGroupposition() {
		return groupposition;
	}

	public void setGroupposition(int groupposition) {
		this.groupposition = groupposition;
	}
}
