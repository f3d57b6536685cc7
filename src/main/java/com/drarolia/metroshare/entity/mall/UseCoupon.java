/*
 * Holds a coupon discount, a cash payment and a shipping fee as strings in one lazily created
 * shared instance. getInstance builds it on the first call and returns that same object
 * afterwards.
 */
package com.drarolia.metroshare.entity.mall;

public class UseCoupon {

	private static UseCoupon useCoupon;
	private String couponDiscount;
	private String cashPay;
	private String shippingFee;

	public static UseCoupon getInstance() {

		if (useCoupon == null) {
			useCoupon = new UseCoupon();
		}
		return useCoupon;
	}

	public String getCouponDiscount() {
		return couponDiscount;
	}

	public void setCouponDiscount(String couponDiscount) {
		this.couponDiscount = couponDiscount;
	}

	public String getCashPay() {
		return cashPay;
	}

	public void setCashPay(String cashPay) {
		this.cashPay = cashPay;
	}

	public String getShippingFee() {
		return shippingFee;
	}

	public void setShippingFee(String shippingFee) {
		this.shippingFee = shippingFee;
	}

	public static UseCoupon getUseCoupon() {
		return useCoupon;
	}

	/**
	 * Passing null makes the next getInstance call build a new, empty instance.
	 */
	public static void setUseCoupon(UseCoupon useCoupon) {
		UseCoupon.useCoupon = useCoupon;
	}
	

}
