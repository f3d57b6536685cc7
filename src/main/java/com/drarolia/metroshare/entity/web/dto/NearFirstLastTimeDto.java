/*
 * Serializable record with a line string, a color string and two string-to-string maps for first
 * and last times. The maps start null, are stored and returned by reference, and their keys are
 * whatever the caller puts in.
 */
package com.drarolia.metroshare.entity.web.dto;

import java.io.Serializable;
import java.util.Map;

public class NearFirstLastTimeDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String line;
	private String color;
	private Map<String, String> first;
	private Map<String, String> last;

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public Map<String, String> getFirst() {
		return first;
	}

	public void setFirst(Map<String, String> first) {
		this.first = first;
	}

	public Map<String, String> getLast() {
		return last;
	}

	public void setLast(Map<String, String> last) {
		this.last = last;
	}
}
