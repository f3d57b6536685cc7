/*
 * Gathers the data of one order into a single mutable object: user and merchant fields, coupon and
 * store lists, a delivery address, and an OrdertradeJson holding amounts, fees, payment fields and
 * the cart. getInstance creates one shared instance lazily, and setOrderTrade can swap or clear
 * it, so every caller sees the same data. The nested classes are static, so each can be built and
 * filled on its own before being attached through the outer setters. No amount is computed
 * anywhere here; every figure is whatever the caller stores.
 */
package com.drarolia.metroshare.entity.mall;

import java.util.ArrayList;

public class OrderTrade {

	/**
	 * Shared instance behind getInstance; getOrderTrade returns it as stored, so it can be null
	 * before first use or after setOrderTrade(null).
	 */
	private static OrderTrade orderTrade;

	/**
	 * Builds the shared object only when none is stored; a later call returns that same object,
	 * with whatever fields earlier callers set.
	 */
	public static OrderTrade getInstance() {
		if (orderTrade == null) {
			orderTrade = new OrderTrade();
		}
		return orderTrade;
	}

	public static OrderTrade getOrderTrade() {
		return orderTrade;
	}

	public static void setOrderTrade(OrderTrade orderTrade) {
		OrderTrade.orderTrade = orderTrade;
	}

	private OrdertradeJson ordertradeJson;
	/**
	 * User and merchant ids are Strings here, while Userinfo.ID is an Integer.
	 */
	private String userID;
	private String mobile;
	private String realName;
	private String merchantName;
	private String merchantID;
	/**
	 * List setters keep the caller's list object itself, so later changes made to that list show
	 * up here too.
	 */
	private ArrayList<UserCouponCode> couponlist;
	private ArrayList<Store> storelist;
	private UserAddress userAddress;
	private String ticketattention;//抵用劵说明

	/**
	 * Store id and name pair; its ID is a String, whereas OrdertradeJson.storeID is a double.
	 */
	public static class Store{
		private String ID;

		public String getID() {
			return ID;
		}

		public void setID(String ID) {
			this.ID = ID;
		}

		public String getStoreName() {
			return storeName;
		}

		public void setStoreName(String storeName) {
			this.storeName = storeName;
		}

		private String storeName;
	}

	/**
	 * Delivery address; its ID is a double that defaults to 0.0, and every other field is a String
	 * that stays null until set.
	 */
	public static class UserAddress {

		private double ID;
		private String regionID;
		private String regionName;
		private String consigneeName;
		private String consigneeAddress;
		private String consigneeZipcode;
		private String consigneeMobile;
		private String consigneeEmail;

		public double getID() {
			return ID;
		}

		/**
		 * Parameter iD assigns the field ID; no this prefix is needed because the names differ in
		 * case.
		 */
		public void setID(double iD) {
			ID = iD;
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

		public String getConsigneeEmail() {
			return consigneeEmail;
		}

		public void setConsigneeEmail(String consigneeEmail) {
			this.consigneeEmail = consigneeEmail;
		}
	}

	//OrderTrade就是一个汇总 将所有属性都放里面 各个类属性名和实体类都一样
	public static class OrdertradeJson {

		/**
		 * Order id is kept as a String, unlike the double storeID beside it.
		 */
		private String  orderID;

		public double getAmount() {
			return amount;
		}

		public void setAmount(double amount) {
			this.amount = amount;
		}

		/**
		 * Primitive double fields like this one start at 0.0, so an unset amount cannot be told
		 * apart from a real zero.
		 */
		private double amount;
		private double storeID;
		private double innerDiscount;
		private double discountFee;
		private double total;

		public double getCashPay() {
			return cashPay;
		}

		public void setCashPay(double cashPay) {
			this.cashPay = cashPay;
		}

		private double cashPay;
		/**
		 * Shipping fee and the discount on shipping are stored side by side; nothing here
		 * subtracts one from the other, so any net figure must be worked out by the caller.
		 */
		private double shippingFee;
		private double discounShippingfee;
		private double packageFee;
		private double minTotalFee;
		private String logisticsCode;
		private double invoiceShippingFee;
		private double couponDiscount;

		public double getStoreID() {
			return storeID;
		}

		public void setStoreID(double storeID) {
			this.storeID = storeID;
		}

		public double getInnerDiscount() {
			return innerDiscount;
		}

		public void setInnerDiscount(double innerDiscount) {
			this.innerDiscount = innerDiscount;
		}

		public double getDiscountFee() {
			return discountFee;
		}

		public void setDiscountFee(double discountFee) {
			this.discountFee = discountFee;
		}

		public double getTotal() {
			return total;
		}

		public void setTotal(double total) {
			this.total = total;
		}

		public double getShippingFee() {
			return shippingFee;
		}

		public void setShippingFee(double shippingFee) {
			this.shippingFee = shippingFee;
		}

		public double getDiscounShippingfee() {
			return discounShippingfee;
		}

		public void setDiscounShippingfee(double discounShippingfee) {
			this.discounShippingfee = discounShippingfee;
		}

		public double getPackageFee() {
			return packageFee;
		}

		public void setPackageFee(double packageFee) {
			this.packageFee = packageFee;
		}

		public double getMinTotalFee() {
			return minTotalFee;
		}

		public void setMinTotalFee(double minTotalFee) {
			this.minTotalFee = minTotalFee;
		}

		public String getLogisticsCode() {
			return logisticsCode;
		}

		public void setLogisticsCode(String logisticsCode) {
			this.logisticsCode = logisticsCode;
		}

		public double getInvoiceShippingFee() {
			return invoiceShippingFee;
		}

		public void setInvoiceShippingFee(double invoiceShippingFee) {
			this.invoiceShippingFee = invoiceShippingFee;
		}

		public double getCouponDiscount() {
			return couponDiscount;
		}

		public void setCouponDiscount(double couponDiscount) {
			this.couponDiscount = couponDiscount;
		}

		public double getBalance() {
			return balance;
		}

		public void setBalance(double balance) {
			this.balance = balance;
		}

		/**
		 * Order-level balance, separate from Userinfo.balance and Userinfo.balanceAmount; the
		 * class keeps all three without linking them.
		 */
		private double balance;


		public double getPayMode() {
			return payMode;
		}

		public void setPayMode(double payMode) {
			this.payMode = payMode;
		}

		/**
		 * Kept as a double with default 0.0; this class defines no mode values.
		 */
		private double payMode;

		public String getOrderID() {
			return orderID;
		}

		public void setOrderID(String orderID) {
			this.orderID = orderID;
		}

		public String getHoldTimestr() {
			return holdTimestr;
		}

		public void setHoldTimestr(String holdTimestr) {
			this.holdTimestr = holdTimestr;
		}

		public Double getInvoice() {
			return invoice;
		}

		public void setInvoice(Double invoice) {
			this.invoice = invoice;
		}

		/**
		 * Boxed Double, unlike the other amounts, so it is null until set, and unboxing it while
		 * null throws NullPointerException.
		 */
		private Double invoice;

		public String getDelivery() {
			return delivery;
		}

		public void setDelivery(String delivery) {
			this.delivery = delivery;
		}

		private String delivery;

		public String getRegionCode() {
			return regionCode;
		}

		public void setRegionCode(String regionCode) {
			this.regionCode = regionCode;
		}

		private String regionCode;

		public String getPartnerSign() {
			return partnerSign;
		}

		public void setPartnerSign(String partnerSign) {
			this.partnerSign = partnerSign;
		}


		public String getRegionID() {
			return regionID;
		}

		public void setRegionID(String regionID) {
			this.regionID = regionID;
		}


		/**
		 * Getter and setter are named Sales, while the backing field is IsSales; the Boolean stays
		 * null until setSales runs.
		 */
		public Boolean getSales() {
			return IsSales;
		}

		public void setSales(Boolean sales) {
			IsSales = sales;
		}
		public ArrayList<ShopCart> getShopCartList() {
			return shopCartList;
		}

		public void setShopCartList(ArrayList<ShopCart> shopCartList) {
			this.shopCartList = shopCartList;
		}

		public String getHoldTimeName() {
			return holdTimeName;
		}

		public void setHoldTimeName(String holdTimeName) {
			this.holdTimeName = holdTimeName;
		}

		public Userinfo getUserinfo() {
			return userinfo;
		}

		public void setUserinfo(Userinfo userinfo) {
			this.userinfo = userinfo;
		}

		/**
		 * Returns Object, so callers must check the runtime type before treating it as a number or
		 * text; Userinfo and ShopCart use a double for their point values instead.
		 */
		public Object getPoint() {
			return point;
		}

		public void setPoint(Object point) {
			this.point = point;
		}

		private String holdTimestr;      //抵用卷 和积分
		private String regionID;
		private Boolean IsSales;
		private String partnerSign;
		private String holdTimeName; // 配送时间
		private Userinfo userinfo;   //金额说明
		private ArrayList<ShopCart> shopCartList;   //商品list
		private Object point;   //积分



	}
	//金额说明
	public static class Userinfo{
		/**
		 * Boxed Integer id that stays null until set, while the four amount fields are doubles
		 * starting at 0.0.
		 */
		private Integer ID;
		private double point;                //积分
		private double pointAmount;         //用户积分所能减的金额
		private double balance;         //余额
		private double balanceAmount;       //用户余额

		public Integer getID() {
			return ID;
		}

		public void setID(Integer ID) {
			this.ID = ID;
		}

		public double getPoint() {
			return point;
		}

		public void setPoint(double point) {
			this.point = point;
		}

		public double getPointAmount() {
			return pointAmount;
		}

		public void setPointAmount(double pointAmount) {
			this.pointAmount = pointAmount;
		}

		public double getBalance() {
			return balance;
		}

		public void setBalance(double balance) {
			this.balance = balance;
		}

		public double getBalanceAmount() {
			return balanceAmount;
		}

		public void setBalanceAmount(double balanceAmount) {
			this.balanceAmount = balanceAmount;
		}
	}
	//商品
	public static class ShopCart{
		/**
		 * One cart line; quantity and price are stored separately, and no line total is computed
		 * from them here.
		 */
		private String ID;

		public String getID() {
			return ID;
		}

		public void setID(String ID) {
			this.ID = ID;
		}

		/**
		 * Returns the raw double, so callers compare it as a double, for example state == 1.0 for
		 * the case noted on the field.
		 */
		public double getState() {
			return state;
		}

		public void setState(double state) {
			this.state = state;
		}

		/**
		 * A double like state; 0.0 is also the value of a line whose promotion was never set.
		 */
		public double getPromotionID() {
			return promotionID;
		}

		public void setPromotionID(double promotionID) {
			this.promotionID = promotionID;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public double getQuantity() {
			return quantity;
		}

		/**
		 * Accepts any double, including fractional or negative values; no check is made here.
		 */
		public void setQuantity(double quantity) {
			this.quantity = quantity;
		}

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public String getLogoUrl() {
			return logoUrl;
		}

		public void setLogoUrl(String logoUrl) {
			this.logoUrl = logoUrl;
		}

		public double getPoint() {
			return point;
		}

		public void setPoint(double point) {
			this.point = point;
		}

		private double state;			//state = 0套餐的主商品 state =1是主商品
		private double promotionID;
		private String title;			//title 商品名称
		private double quantity;		//quantity 商品数量
		private double price;				//price 商品单价
		private String logoUrl;			//logoUrl 商品图片
		private double point;

	}

	public String getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Stored as given, with no trimming or format check, unlike the trimming setters in AdDto.
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public OrdertradeJson getOrdertradeJson() {
		return ordertradeJson;
	}

	/**
	 * Stores the given object itself, so fields set on it afterwards through its own setters are
	 * visible through getOrdertradeJson.
	 */
	public void setOrdertradeJson(OrdertradeJson ordertradeJson) {
		this.ordertradeJson = ordertradeJson;
	}

	public ArrayList<UserCouponCode> getCouponlist() {
		return couponlist;
	}

	public void setCouponlist(ArrayList<UserCouponCode> couponlist) {
		this.couponlist = couponlist;
	}

	public ArrayList<Store> getStorelist() {
		return storelist;
	}

	public void setStorelist(ArrayList<Store> storelist) {
		this.storelist = storelist;
	}

	public UserAddress getUserAddress() {
		return userAddress;
	}

	/**
	 * Accepts null, after which getUserAddress returns null and callers must handle a missing
	 * address.
	 */
	public void setUserAddress(UserAddress userAddress) {
		this.userAddress = userAddress;
	}

	public String getTicketattention() {
		return ticketattention;
	}

	public void setTicketattention(String ticketattention) {
		this.ticketattention = ticketattention;
	}
}
