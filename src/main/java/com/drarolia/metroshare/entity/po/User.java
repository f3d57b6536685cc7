/*
 * Holds a user id on one lazily created shared User; getInstance returns the same object after its
 * first call.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private static User user;
	private String id;

	public static User getInstance() {
		if (user == null) {
			user = new User();
		}
		return user;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
