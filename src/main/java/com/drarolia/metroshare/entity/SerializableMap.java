/*
 * Serializable wrapper around one String-keyed map; serializing it also writes the map and every
 * value in it, which must themselves be serializable.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;
import java.util.Map;

public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
