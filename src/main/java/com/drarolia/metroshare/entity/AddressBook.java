/*
 * Serializable contact for the wallet address book. Its six instance fields match the addressbook
 * columns that DBHelper.addressbookToSql writes. A static list keeps one address book for the
 * whole process, shared by every caller.
 */
package com.drarolia.metroshare.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressBook implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is not part of the serialized form and lasts until the process ends; null
	 * until set.
	 */
	private static ArrayList<AddressBook> addressbookList;
	private String name;
	private String address;
	private String email;
	private String mobile;
	private String remark;
	private String linkType;

	public static ArrayList<AddressBook> getAddressbookList() {
		return addressbookList;
	}

	public static void setAddressbookList(ArrayList<AddressBook> addressbookList) {
		AddressBook.addressbookList = addressbookList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}
}
