/*
 * Delivery address with a region id and name, consignee name, address, zipcode and mobile, an ID
 * and an Integer major, plus a static list of addresses shared by all callers and replaced whole
 * through its static accessors.
 */
package com.drarolia.metroshare.entity.mall;

import java.io.Serializable;
import java.util.List;

public class UserAddress implements Serializable {
	private static final long serialVersionUID = 1L;
	private static List<UserAddress> userAddressList;
	/**
	 * A primitive double: it reads 0.0 until set and can't be null; turning it into a whole-number
	 * id needs an explicit cast, e.g. (long) 12.0 gives 12.
	 */
	private double ID;
	private String regionID;
	private String regionName;
	private String consigneeName;
	private String consigneeAddress;
	private String consigneeZipcode;
	private String consigneeMobile;
	/**
	 * Boxed Integer, so unlike ID it can be null, and unboxing a null major throws
	 * NullPointerException.
	 */
	private Integer major;

	public static List<UserAddress> getUserAddressList() {
		return userAddressList;
	}

	public static void setUserAddressList(List<UserAddress> userAddressList) {
		UserAddress.userAddressList = userAddressList;
	}

	public double getID() {
		return ID;
	}

	public void setID(double ID) {
		this.ID = ID;
	}

	public String getRegionID() {
		return regionID;
	}

	public void setRegionID(String regionID) {
		this.regionID = regionID;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	public String getConsigneeAddress() {
		return consigneeAddress;
	}

	public void setConsigneeAddress(String consigneeAddress) {
		this.consigneeAddress = consigneeAddress;
	}

	public String getConsigneeZipcode() {
		return consigneeZipcode;
	}

	public void setConsigneeZipcode(String consigneeZipcode) {
		this.consigneeZipcode = consigneeZipcode;
	}

	public String getConsigneeMobile() {
		return consigneeMobile;
	}

	public void setConsigneeMobile(String consigneeMobile) {
		this.consigneeMobile = consigneeMobile;
	}

	public Integer getMajor() {
		return major;
	}

	public void setMajor(Integer major) {
		this.major = major;
	}
}
