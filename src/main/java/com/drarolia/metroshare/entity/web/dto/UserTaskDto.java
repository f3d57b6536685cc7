/*
 * Serializable task entry with a name, a score string, an action string and a finished flag. The
 * list of entries is static, shared by the whole process and null until setList stores one.
 * finished is a boxed Boolean, so it can be null, and unboxing it while unset throws
 * NullPointerException.
 */
package com.drarolia.metroshare.entity.web.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class UserTaskDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String score;
	private static ArrayList<UserTaskDto> list;
	private String action;
	private Boolean finished;

	public static ArrayList<UserTaskDto> getList() {
		return list;
	}

	public static void setList(ArrayList<UserTaskDto> list) {
		UserTaskDto.list = list;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Boolean getFinished() {
		return finished;
	}

	public void setFinished(Boolean finished) {
		this.finished = finished;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
