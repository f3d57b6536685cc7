/*
 * Serializable user profile: account and display fields, an identity card, totals for score,
 * stations, distance and metrocoin, wallet status and addresses, a raw JSON string and a list of
 * labels. One shared instance lives in a static field. getInstance creates it lazily, and
 * setInstance swaps in a fresh, empty one. The numeric totals are boxed, so they read null, not
 * zero, until set.
 */
package com.drarolia.metroshare.entity.po;

import com.drarolia.metroshare.entity.biz.dto.LabelDto;
import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private static UserInfo userInfo;
	private String userId;
	private String account;
	private String nickName;
	private String avatar;
	private String idCard;
	private Double totalScore;
	private Integer totalStation;
	private Double totalKilometre;
	private Double totalMetrocoin;
	private String walletStatus;
	private String json;
	private String address;
	private String btcAddress;
	private String elaAddress;
	private String checkInScore;
	private String userPersent;
	private List<LabelDto> labels;

	/**
	 * Returns the current shared profile and creates an empty one only when none exists yet. After
	 * setInstance, it returns the new object.
	 */
	public static UserInfo getInstance() {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	/**
	 * Replaces the shared profile with a new empty object. References taken earlier from
	 * getInstance still point at the old object and its data, so fetch the instance again after
	 * calling this.
	 */
	public static void setInstance() {
		userInfo = new UserInfo();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public Double getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(Double totalScore) {
		this.totalScore = totalScore;
	}

	/**
	 * Boxed Integer: unboxing it into an int while it is unset throws NullPointerException.
	 */
	public Integer getTotalStation() {
		return totalStation;
	}

	public void setTotalStation(Integer totalStation) {
		this.totalStation = totalStation;
	}

	public Double getTotalKilometre() {
		return totalKilometre;
	}

	public void setTotalKilometre(Double totalKilometre) {
		this.totalKilometre = totalKilometre;
	}

	public Double getTotalMetrocoin() {
		return totalMetrocoin;
	}

	public void setTotalMetrocoin(Double totalMetrocoin) {
		this.totalMetrocoin = totalMetrocoin;
	}

	public String getWalletStatus() {
		return walletStatus;
	}

	public void setWalletStatus(String walletStatus) {
		this.walletStatus = walletStatus;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBtcAddress() {
		return btcAddress;
	}

	public void setBtcAddress(String btcAddress) {
		this.btcAddress = btcAddress;
	}

	public String getElaAddress() {
		return elaAddress;
	}

	public void setElaAddress(String elaAddress) {
		this.elaAddress = elaAddress;
	}

	public String getCheckInScore() {
		return checkInScore;
	}

	public void setCheckInScore(String checkInScore) {
		this.checkInScore = checkInScore;
	}

	public String getUserPersent() {
		return userPersent;
	}

	public void setUserPersent(String userPersent) {
		this.userPersent = userPersent;
	}

	public List<LabelDto> getLabels() {
		return labels;
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setLabels(List<LabelDto> labels) {
		this.labels = labels;
	}
}
