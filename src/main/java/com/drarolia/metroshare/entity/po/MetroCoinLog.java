/*
 * Seven string fields for one record (txHash, from, to, value, age, isError, token), plus a list
 * of such records. getInstance lazily creates one shared object whose metroCoinLogList can hold a
 * whole history, so the same class serves both as an entry and as the container for entries.
 */
package com.drarolia.metroshare.entity.po;

import java.io.Serializable;
import java.util.ArrayList;

public class MetroCoinLog implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Private with no setter, so once getInstance creates it, the same object is returned from
	 * then on.
	 */
	private static MetroCoinLog metroCoinLog;
	private ArrayList<MetroCoinLog> metroCoinLogList;
	private String txHash;
	private String from;
	private String to;
	/**
	 * Held as a String, so sums or comparisons need parsing first.
	 */
	private String value;
	private String age;
	private String isError;
	private String token;

	public static MetroCoinLog getInstance() {
		if (metroCoinLog == null) {
			metroCoinLog = new MetroCoinLog();
		}
		return metroCoinLog;
	}

	public ArrayList<MetroCoinLog> getMetroCoinLogList() {
		return metroCoinLogList;
	}

	public void setMetroCoinLogList(ArrayList<MetroCoinLog> metroCoinLogList) {
		this.metroCoinLogList = metroCoinLogList;
	}

	public String getTxHash() {
		return txHash;
	}

	public void setTxHash(String txHash) {
		this.txHash = txHash;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getIsError() {
		return isError;
	}

	public void setIsError(String isError) {
		this.isError = isError;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
