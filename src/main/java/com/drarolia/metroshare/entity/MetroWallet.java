/*
 * Serializable token balance entry holding name, balance string, worth and token address. A static
 * list shares the current wallet entries across the process.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;
import java.util.List;

public class MetroWallet implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is not serialized with instances; null until set.
	 */
	private static List<MetroWallet> metroWalletList;
	private String name;
	private String balance;
	/**
	 * Primitive double, so it defaults to 0.0, while the string fields start as null.
	 */
	private double worth;
	private String tokenAddress;

	public static List<MetroWallet> getMetroWalletList() {
		return metroWalletList;
	}

	public static void setMetroWalletList(List<MetroWallet> metroWalletList) {
		MetroWallet.metroWalletList = metroWalletList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public double getWorth() {
		return worth;
	}

	public void setWorth(double worth) {
		this.worth = worth;
	}

	public String getTokenAddress() {
		return tokenAddress;
	}

	public void setTokenAddress(String tokenAddress) {
		this.tokenAddress = tokenAddress;
	}
}
