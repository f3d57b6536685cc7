/*
 * Carries one sellable variant of a mall product as a flat, serializable bean: identifiers and
 * partner links, display text, pricing, payment, delivery, refund and invoice switches,
 * shipping-fee settings, discount and usage time windows, purchase and stock limits, and
 * commission. It holds no logic. Every field is private and is reached only through a plain getter
 * and setter pair that stores or returns the value as is. The class declares no constructor, so
 * the implicit one leaves every field null. The numeric fields are boxed types and must be
 * null-checked before unboxing.
 */
package com.drarolia.metroshare.entity.mall;

import java.io.Serializable;

/**
 * 商城
 * */
public class Sku implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay readable after compatible field changes;
	 * changing it makes earlier serialized forms fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1602162361712742176L;

	private Long ID;
	private Long merchantID;
	private Long productID;
	private String planCode;
	private String planName;
	private String skuCode;

	// 1.显示取产品，2.如果为多语言时或者显示带有多语言的产品名称，如果无，就取产品表里面的
	private String merchantTag;
	/**
	 * Stored exactly as given. The fallback to the product name described above is not done by
	 * this class, so getTitle returns null when nothing was set.
	 */
	private String title;

	/**
	 * logo and logoUrl are independent strings; setting one never fills the other.
	 */
	private String logo;
	private String logoUrl;
	private String slogan;
	private String brief;

	// sku属性特征(颜色、尺寸等)的JSON串
	private String properties;
	// 计量单位,例如:个，斤等
	private String unit;
	// 尺寸
	private Double size;

	// ************* 报价模式 *******************
	private Integer priceMode; // 报价模式:0表示sku报价(默认),1表示产品报价

	// ************* 支付模式 ******************
	// partner.BizConfig.PAY_MODE_IN_MALL:
	// 在商城内支付
	// partner.BizConfig.PAY_MODE_IN_MERCHANT:
	// 在商家处支付
	private Integer payMode;

	// ************ 投递模式 ****************
	// partner.BizConfig.DELIVERY_MODE_IN_MALL:
	// 在平台内投递
	// partner.BizConfig.DELIVERY_MODE_IN_MERCHANT:
	// 在商家处投递
	private Integer deliveryMode;

	// 提前预约开关
	// partner.BizConfig.APPOINTMENT_OFF:0
	// partner.BizConfig.APPOINTMENT_ON:1
	private Integer appointment;

	// ********** 退货方式 *******************
	// partner.BizConfig.REFUND_IN_MALL // 0:商城内退货
	// partner.BizConfig.REFUND_IN_MERCHANT // 1:商家处退货
	private Integer refundMode;

	// ************ 发票开关 ********************
	// partner.BizConfig.INVOICE_OFF // 0:关
	// partner.BizConfig.INVOICE_ON // 1:开
	private Integer invoice;

	// 产品组,用JSON串表示
	private String productSet;

	// ********* 运费方案 *********
	// 是否包邮
	// partner.BizConfig.FREE_DELIVERY_NO:取方案内运费
	// partner.BizConfig.FREE_DELIVERY_YES:包邮(此时取订单快递费用为0)
	private Integer freeDelivery;

	// 保留字段(加权方式)
	// partner.BizConfig.VALUARION_FEE_TYPE_FREE:按件数
	// partner.BizConfig.VALUARION_FEE_TYPE_WEIGHT:按重量
	private Integer valuationFeeType;

	// 保留字段(满多少为包邮限定值)
	private Double freeFeeLimit;

	// 保留字段(满多少件包邮限定的件数)
	private Double freeFeeNumber;

	// 保留字段(重量基准值)
	private Double weight;

	/*****************************************
	 * 用户优惠区间 用户在该时间内允许享受优惠
	 **************************************/
	private Long beginTime;
	/**
	 * Closing bound of the discount window opened by beginTime; no check in this class keeps it at
	 * or after beginTime.
	 */
	private Long endTime;

	/*******************************************
	 * 周期性指定允许享受优惠的时间 连接选定星期的[ timerBeginTime ,timerEndTime ]时间段
	 ******************************************/
	private Integer timerWeek;
	/**
	 * Bounds of the recurring slot applied on the weekdays chosen by timerWeek; the two are set
	 * independently and nothing here orders them.
	 */
	private Long timerBeginTime;
	private Long timerEndTime;

	/**
	 * All four amounts are boxed Double and start null, so using any of them in arithmetic before
	 * its setter runs throws NullPointerException on unboxing.
	 */
	private Double marketPrice;
	private Double price;
	private Double point;
	private Double deposit;

	// ********** 购买方案 **********
	private Integer minNum;
	/**
	 * Upper bound paired with minNum; both are nullable and this class does not check that minNum
	 * is at most maxNum.
	 */
	private Integer maxNum;

	// ********** 库存方案 **********
	private Integer quantity; // 购买方案和检存方案,qty协同检查
	private Integer allotNum; // 自动补充每次补充数量数
	// 自动补充(高频补充)
	private Integer advanceMin;

	// ********* 有效期方案 **********
	// partner.BizConfig.BY_MAXIMAL_PERIOD //按多天
	// partner.BizConfig.BY_ABSOLUTE_PERIOD //按时间段
	// partner.BizConfig.BY_USED_IN_LIMITATION //按天(购买后多少天之内可用)
	private Integer periodType;
	/**
	 * days, startTime and deadline are stored side by side whatever periodType holds; changing
	 * periodType clears none of them.
	 */
	private Integer days;
	private Long startTime;

	// 使用时间截止日期
	private Long deadline;

	// 按天截止多少次使用
	private Integer canUseNum;

	// 可用时间段
	private Integer useWeek;
	/**
	 * Daily bounds that go with useWeek; like the other time pairs they are set separately with no
	 * ordering check.
	 */
	private Long useDayBeginTime;
	private Long useDayEndTime;

	// ********* 运营工具：佣金 **********
	private Double commission;
	/**
	 * Kept apart from commission; setting one never recomputes the other.
	 */
	private Double commissionRate;

	/**
	 * Not stamped automatically; they hold whatever the setters were given, null by default.
	 */
	private Long createTime;
	private Long updateTime;
	private Integer state;

	/**
	 * partnerID is numeric while the other partner identifiers are strings, so they cannot be
	 * compared directly.
	 */
	private Long partnerID;
	private String partnerItemID;
	private String partnerProductID;
	private String partnerSkuID;
	private Integer partnerState;
	private Long partnerTime;

	private Integer skuVersion;
	/**
	 * Integer rather than boolean, so null, 0 and any other value are distinct states a caller
	 * must handle.
	 */
	private Integer isDel;
	private String sysID;

	/**
	 * Despite the List in their names these three hold an Integer, not a collection.
	 */
	private Integer batchRegionList;
	private Integer batchAttachList;
	private Integer batchImageList;
	private Integer isHistory;
	/**
	 * Plain string with no format check, and no code here ties it to merchantTag or title.
	 */
	private String lang;

	private String awardToken;

	public Long getID() {
		return ID;
	}

	/**
	 * The parameter iD differs from the field only in case, so the unqualified assignment writes
	 * the field without needing this.
	 */
	public void setID(Long iD) {
		ID = iD;
	}

	public Long getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(Long merchantID) {
		this.merchantID = merchantID;
	}

	public Long getProductID() {
		return productID;
	}

	public void setProductID(Long productID) {
		this.productID = productID;
	}

	public String getPlanCode() {
		return planCode;
	}

	public void setPlanCode(String planCode) {
		this.planCode = planCode;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getSkuCode() {
		return skuCode;
	}

	public void setSkuCode(String skuCode) {
		this.skuCode = skuCode;
	}

	public String getMerchantTag() {
		return merchantTag;
	}

	public void setMerchantTag(String merchantTag) {
		this.merchantTag = merchantTag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	/**
	 * The field comment calls 0 the default, but nothing assigns it, so this returns null until
	 * setPriceMode is called.
	 */
	public Integer getPriceMode() {
		return priceMode;
	}

	public void setPriceMode(Integer priceMode) {
		this.priceMode = priceMode;
	}

	public Integer getPayMode() {
		return payMode;
	}

	public void setPayMode(Integer payMode) {
		this.payMode = payMode;
	}

	public Integer getDeliveryMode() {
		return deliveryMode;
	}

	public void setDeliveryMode(Integer deliveryMode) {
		this.deliveryMode = deliveryMode;
	}

	/**
	 * Null-check the result before comparing it with the 0 or 1 listed above, because unboxing
	 * null throws NullPointerException.
	 */
	public Integer getAppointment() {
		return appointment;
	}

	public void setAppointment(Integer appointment) {
		this.appointment = appointment;
	}

	public Integer getRefundMode() {
		return refundMode;
	}

	public void setRefundMode(Integer refundMode) {
		this.refundMode = refundMode;
	}

	public Integer getInvoice() {
		return invoice;
	}

	public void setInvoice(Integer invoice) {
		this.invoice = invoice;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public String getProductSet() {
		return productSet;
	}

	public void setProductSet(String productSet) {
		this.productSet = productSet;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Double getSize() {
		return size;
	}

	public void setSize(Double size) {
		this.size = size;
	}

	/**
	 * Only reports the switch; nothing in this class sets a fee to zero when it is on.
	 */
	public Integer getFreeDelivery() {
		return freeDelivery;
	}

	public void setFreeDelivery(Integer freeDelivery) {
		this.freeDelivery = freeDelivery;
	}

	public Integer getValuationFeeType() {
		return valuationFeeType;
	}

	public void setValuationFeeType(Integer valuationFeeType) {
		this.valuationFeeType = valuationFeeType;
	}

	public Double getFreeFeeLimit() {
		return freeFeeLimit;
	}

	public void setFreeFeeLimit(Double freeFeeLimit) {
		this.freeFeeLimit = freeFeeLimit;
	}

	public Double getFreeFeeNumber() {
		return freeFeeNumber;
	}

	public void setFreeFeeNumber(Double freeFeeNumber) {
		this.freeFeeNumber = freeFeeNumber;
	}

	public Double getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(Double marketPrice) {
		this.marketPrice = marketPrice;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getPoint() {
		return point;
	}

	public void setPoint(Double point) {
		this.point = point;
	}

	public Double getDeposit() {
		return deposit;
	}

	public void setDeposit(Double deposit) {
		this.deposit = deposit;
	}

	public Long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Long beginTime) {
		this.beginTime = beginTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public Integer getTimerWeek() {
		return timerWeek;
	}

	public void setTimerWeek(Integer timerWeek) {
		this.timerWeek = timerWeek;
	}

	public Long getTimerBeginTime() {
		return timerBeginTime;
	}

	public void setTimerBeginTime(Long timerBeginTime) {
		this.timerBeginTime = timerBeginTime;
	}

	public Long getTimerEndTime() {
		return timerEndTime;
	}

	public void setTimerEndTime(Long timerEndTime) {
		this.timerEndTime = timerEndTime;
	}

	public Integer getMinNum() {
		return minNum;
	}

	public void setMinNum(Integer minNum) {
		this.minNum = minNum;
	}

	public Integer getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(Integer maxNum) {
		this.maxNum = maxNum;
	}

	/**
	 * Returns the stored count; nothing here decrements it or checks it against minNum and maxNum.
	 */
	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Integer getAllotNum() {
		return allotNum;
	}

	public void setAllotNum(Integer allotNum) {
		this.allotNum = allotNum;
	}

	public Integer getAdvanceMin() {
		return advanceMin;
	}

	public void setAdvanceMin(Integer advanceMin) {
		this.advanceMin = advanceMin;
	}

	public Integer getPeriodType() {
		return periodType;
	}

	public void setPeriodType(Integer periodType) {
		this.periodType = periodType;
	}

	public Integer getDays() {
		return days;
	}

	public void setDays(Integer days) {
		this.days = days;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getDeadline() {
		return deadline;
	}

	public void setDeadline(Long deadline) {
		this.deadline = deadline;
	}

	public Integer getCanUseNum() {
		return canUseNum;
	}

	public void setCanUseNum(Integer canUseNum) {
		this.canUseNum = canUseNum;
	}

	public Integer getUseWeek() {
		return useWeek;
	}

	public void setUseWeek(Integer useWeek) {
		this.useWeek = useWeek;
	}

	public Long getUseDayBeginTime() {
		return useDayBeginTime;
	}

	public void setUseDayBeginTime(Long useDayBeginTime) {
		this.useDayBeginTime = useDayBeginTime;
	}

	public Long getUseDayEndTime() {
		return useDayEndTime;
	}

	public void setUseDayEndTime(Long useDayEndTime) {
		this.useDayEndTime = useDayEndTime;
	}

	public Double getCommission() {
		return commission;
	}

	public void setCommission(Double commission) {
		this.commission = commission;
	}

	public Double getCommissionRate() {
		return commissionRate;
	}

	public void setCommissionRate(Double commissionRate) {
		this.commissionRate = commissionRate;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Long getPartnerID() {
		return partnerID;
	}

	public void setPartnerID(Long partnerID) {
		this.partnerID = partnerID;
	}

	public String getPartnerItemID() {
		return partnerItemID;
	}

	public void setPartnerItemID(String partnerItemID) {
		this.partnerItemID = partnerItemID;
	}

	public String getPartnerProductID() {
		return partnerProductID;
	}

	public void setPartnerProductID(String partnerProductID) {
		this.partnerProductID = partnerProductID;
	}

	public String getPartnerSkuID() {
		return partnerSkuID;
	}

	public void setPartnerSkuID(String partnerSkuID) {
		this.partnerSkuID = partnerSkuID;
	}

	public Integer getPartnerState() {
		return partnerState;
	}

	public void setPartnerState(Integer partnerState) {
		this.partnerState = partnerState;
	}

	public Long getPartnerTime() {
		return partnerTime;
	}

	public void setPartnerTime(Long partnerTime) {
		this.partnerTime = partnerTime;
	}

	/**
	 * Plain stored value; no setter here increments it.
	 */
	public Integer getSkuVersion() {
		return skuVersion;
	}

	public void setSkuVersion(Integer skuVersion) {
		this.skuVersion = skuVersion;
	}

	public Integer getIsDel() {
		return isDel;
	}

	public void setIsDel(Integer isDel) {
		this.isDel = isDel;
	}

	public String getSysID() {
		return sysID;
	}

	public void setSysID(String sysID) {
		this.sysID = sysID;
	}

	public Integer getBatchRegionList() {
		return batchRegionList;
	}

	public void setBatchRegionList(Integer batchRegionList) {
		this.batchRegionList = batchRegionList;
	}

	public Integer getBatchAttachList() {
		return batchAttachList;
	}

	public void setBatchAttachList(Integer batchAttachList) {
		this.batchAttachList = batchAttachList;
	}

	public Integer getBatchImageList() {
		return batchImageList;
	}

	public void setBatchImageList(Integer batchImageList) {
		this.batchImageList = batchImageList;
	}

	public Integer getIsHistory() {
		return isHistory;
	}

	public void setIsHistory(Integer isHistory) {
		this.isHistory = isHistory;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getAwardToken() {
		return awardToken;
	}

	/**
	 * Stores the given reference, null included, with no format check.
	 */
	public void setAwardToken(String awardToken) {
		this.awardToken = awardToken;
	}
	

}
