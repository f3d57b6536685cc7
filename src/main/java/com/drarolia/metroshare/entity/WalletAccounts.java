/*
 * Holds an address, pwd and balancejson string, plus a static slot where one shared WalletAccounts
 * can be stored and read back; getAccounts returns null until setAccounts has been called.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;

public class WalletAccounts implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is not serialized with instances.
	 */
	private static WalletAccounts accounts;
	private String address;
	private String pwd;
	private String balancejson;

	public static WalletAccounts getAccounts() {
		return accounts;
	}

	public static void setAccounts(WalletAccounts accounts) {
		WalletAccounts.accounts = accounts;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getBalancejson() {
		return balancejson;
	}

	public void setBalancejson(String balancejson) {
		this.balancejson = balancejson;
	}
}
