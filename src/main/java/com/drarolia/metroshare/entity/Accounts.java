/*
 * Serializable holder of a wallet address and its display name, with plain getters and setters.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;

public class Accounts implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	private String walletname;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWalletname() {
		return walletname;
	}

	public void setWalletname(String walletname) {
		this.walletname = walletname;
	}
}
