/*
 * Carries seven string fields for one receipt (hash, from, to, value, age, isError, token) plus a
 * static slot holding one shared instance. Callers put an object there with setTransactionInfoDto
 * and read it back with getTransactionInfoDto; nothing here creates one, so the getter returns
 * null until it is set.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;

public class TransactionInfoDto implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static slot: not serialized with instances, shared by all callers, and null until
	 * setTransactionInfoDto stores an object.
	 */
	private static TransactionInfoDto transactionInfoDto;
	// 回执字段(同 MetroCoinLog)
	private String txHash;
	private String from;
	private String to;
	private String value;
	private String age;
	/**
	 * A String rather than a boolean, so callers compare its text instead of testing it directly.
	 */
	private String isError;
	private String token;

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

	public static TransactionInfoDto getTransactionInfoDto() {
		return transactionInfoDto;
	}

	public static void setTransactionInfoDto(TransactionInfoDto transactionInfoDto) {
		TransactionInfoDto.transactionInfoDto = transactionInfoDto;
	}
}
