/*
 * Describes one order entry: a title, periodTimeView, merchant name and logo url, an Integer
 * deliveryMode and three code strings (codeID, virtualProductID, code). Two static fields hold
 * class-wide state, the current list of entries and an Integer total, set and read through static
 * accessors rather than on any instance.
 */
package com.drarolia.metroshare.entity.mall;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by all callers and left out when an entry is serialized; it stays
	 * null until setOrderDetailList is called.
	 */
	private static ArrayList<OrderDetail> orderDetailList;
	/**
	 * Stored apart from the list, so nothing here ties it to orderDetailList.size(); unboxing a
	 * null total to int throws NullPointerException.
	 */
	private static Integer total;
	private String title;
	private String periodTimeView;
	private String merchantName;
	private String logoUrl;
	/**
	 * Boxed Integer, so it is null when unset.
	 */
	private Integer deliveryMode;
	private String codeID;
	private String virtualProductID;
	private String code;

	public static ArrayList<OrderDetail> getOrderDetailList() {
		return orderDetailList;
	}

	public static void setOrderDetailList(ArrayList<OrderDetail> orderDetailList) {
		OrderDetail.orderDetailList = orderDetailList;
	}

	public static Integer getTotal() {
		return total;
	}

	public static void setTotal(Integer total) {
		OrderDetail.total = total;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPeriodTimeView() {
		return periodTimeView;
	}

	public void setPeriodTimeView(String periodTimeView) {
		this.periodTimeView = periodTimeView;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public Integer getDeliveryMode() {
		return deliveryMode;
	}

	public void setDeliveryMode(Integer deliveryMode) {
		this.deliveryMode = deliveryMode;
	}

	public String getCodeID() {
		return codeID;
	}

	public void setCodeID(String codeID) {
		this.codeID = codeID;
	}

	public String getVirtualProductID() {
		return virtualProductID;
	}

	public void setVirtualProductID(String virtualProductID) {
		this.virtualProductID = virtualProductID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
