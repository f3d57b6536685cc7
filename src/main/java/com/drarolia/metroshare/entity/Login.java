/*
 * Serializable holder of access and refresh tokens, the expiry value and the login time.
 * getInstance lazily creates one process-wide instance.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;

public class Login implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is not serialized with the instance. getInstance creates it without
	 * synchronization.
	 */
	private static Login login;
	private String access_token;
	private String refresh_token;
	/**
	 * Kept as a string; a caller doing arithmetic with it must parse it first.
	 */
	private String expires_in;
	/**
	 * Boxed Long; null until set, and unboxing it before then throws.
	 */
	private Long loginTime;

	public static Login getInstance() {
		if (login == null) {
			login = new Login();
		}
		return login;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public Long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Long loginTime) {
		this.loginTime = loginTime;
	}
}
