/*
 * Describes one coupon code held by a user, combining identifiers and usage counts with
 * preformatted display text such as merchant name, coupon name and period views. Besides the
 * per-instance fields with plain accessors, it has three static fields (a list, a single instance
 * and a total) that every instance shares through static accessors, so a write from anywhere
 * changes what all readers see. Java serialization skips static fields, so only per-instance state
 * travels with a serialized object.
 */
package com.drarolia.metroshare.entity.mall;

import java.io.Serializable;
import java.util.List;

/**
 * Cloneable lets Object.clone return a shallow field-by-field copy instead of throwing
 * CloneNotSupportedException, so a copy shares the original's String references.
 */
public class UserCouponCode implements Serializable, Cloneable {

	private static final long serialVersionUID = -3509043030940984897L;

	/**
	 * A String here, unlike the Long identifier fields beside it, so it cannot be compared
	 * numerically with userID or couponID.
	 */
	private String ID;

	private Long userID;
	private Long couponID;
	private Long merchantID;
	private Integer isStore;
	private String unID;

	private String codeID;
	private String code;

	/**
	 * canUseNum and usedNum are set independently; no method here relates the two or keeps usedNum
	 * within canUseNum.
	 */
	private Integer canUseNum;
	private Integer usedNum;

	private Integer state;

	/**
	 * Preformatted text kept apart from deadline, so changing deadline does not refresh it.
	 */
	private String periodTimeView;

	private String merchantName;
	private String couponName;
	private String couponFormName;
	private String brief;
	private String incorporate;

	/**
	 * setCouponForm never updates couponFormName; the code and its display name must be set
	 * together by the caller.
	 */
	private Integer couponForm;

	private String couponPriceName;

	private String periodDateView;

	private Long deadline;

	/**
	 * logoUrl and virtualProductID start as empty strings rather than null, unlike every other
	 * instance field.
	 */
	private String logoUrl = "";
	
	private String virtualProductID = "";

	/**
	 * Held by reference: setUserCouponCodeList keeps the caller's list, so later changes to that
	 * list show through getUserCouponCodeList.
	 */
	private static List<UserCouponCode> userCouponCodeList;

	private static UserCouponCode userCouponCode;

	/**
	 * Static and boxed, so it is null until setTotal runs and is never derived from the size of
	 * the static list.
	 */
	private static Integer total;

	public static UserCouponCode getUserCouponCode() {
		return userCouponCode;
	}

	public static void setUserCouponCode(UserCouponCode userCouponCode) {
		UserCouponCode.userCouponCode = userCouponCode;
	}

	public static List<UserCouponCode> getUserCouponCodeList() {
		return userCouponCodeList;
	}

	public static void setUserCouponCodeList(List<UserCouponCode> userCouponCodeList) {
		UserCouponCode.userCouponCodeList = userCouponCodeList;
	}

	public static Integer getTotal() {
		return total;
	}

	public static void setTotal(Integer total) {
		UserCouponCode.total = total;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getUnID() {
		return unID;
	}

	public void setUnID(String unID) {
		this.unID = unID;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public Long getCouponID() {
		return couponID;
	}

	public void setCouponID(Long couponID) {
		this.couponID = couponID;
	}

	public Long getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(Long merchantID) {
		this.merchantID = merchantID;
	}

	public Integer getIsStore() {
		return isStore;
	}

	public void setIsStore(Integer isStore) {
		this.isStore = isStore;
	}

	public String getCodeID() {
		return codeID;
	}

	public void setCodeID(String codeID) {
		this.codeID = codeID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getCanUseNum() {
		return canUseNum;
	}

	public void setCanUseNum(Integer canUseNum) {
		this.canUseNum = canUseNum;
	}

	public Integer getUsedNum() {
		return usedNum;
	}

	public void setUsedNum(Integer usedNum) {
		this.usedNum = usedNum;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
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

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCouponFormName() {
		return couponFormName;
	}

	public void setCouponFormName(String couponFormName) {
		this.couponFormName = couponFormName;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getIncorporate() {
		return incorporate;
	}

	public void setIncorporate(String incorporate) {
		this.incorporate = incorporate;
	}

	public Integer getCouponForm() {
		return couponForm;
	}

	public void setCouponForm(Integer couponForm) {
		this.couponForm = couponForm;
	}

	public String getCouponPriceName() {
		return couponPriceName;
	}

	public void setCouponPriceName(String couponPriceName) {
		this.couponPriceName = couponPriceName;
	}

	public String getPeriodDateView() {
		return periodDateView;
	}

	public void setPeriodDateView(String periodDateView) {
		this.periodDateView = periodDateView;
	}

	public Long getDeadline() {
		return deadline;
	}

	/**
	 * Updates only the Long value; periodDateView and periodTimeView keep their earlier text.
	 */
	public void setDeadline(Long deadline) {
		this.deadline = deadline;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getVirtualProductID() {
		return virtualProductID;
	}

	/**
	 * Accepts null, which replaces the empty-string default, so getVirtualProductID can then
	 * return null.
	 */
	public void setVirtualProductID(String virtualProductID) {
		this.virtualProductID = virtualProductID;
	}

	
}
