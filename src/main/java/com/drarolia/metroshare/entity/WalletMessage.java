/*
 * A message with a title, a Long sendTime, a json string, an alias and a read flag, plus one
 * static list shared by all callers for holding messages. The list getter hands back the stored
 * list itself, so additions or read-flag changes made through it are seen by every other caller.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class WalletMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private static ArrayList<WalletMessage> walletMessageArrayList;
	private String title;
	/**
	 * Boxed, so it may be null; unboxing an unset value throws NullPointerException.
	 */
	private Long sendTime;
	private String json;
	private String alias;
	/**
	 * Primitive, so a new message starts unread (false).
	 */
	private boolean read;

	public static ArrayList<WalletMessage> getWalletMessageArrayList() {
		return walletMessageArrayList;
	}

	public static void setWalletMessageArrayList(ArrayList<WalletMessage> walletMessageArrayList) {
		WalletMessage.walletMessageArrayList = walletMessageArrayList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getSendTime() {
		return sendTime;
	}

	public void setSendTime(Long sendTime) {
		this.sendTime = sendTime;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
