/*
 * Sends the mall's requests, one method per server endpoint. Most methods fetch the reply through
 * HttpService with GET or POST and pass it, together with a lambda naming the matching ScDHO
 * parser, into UserService.parse, which returns the result code. Three methods skip parsing and
 * return the raw reply text for the caller to read.
 */
package com.drarolia.metroshare.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.metroshare.dho.ScDHO;

import java.util.Map;

import static com.drarolia.metroshare.service.UserService.parse;

/**
 * 商城业务层: 购物车、订单、收货地址、卡券、票券、秒杀、商户。
 * 每个调用返回 ScDHO 解析器的结果码(0 成功；-2 无回复或回复无法解析；
 * 其他为服务器的错误码)；解析器把服务器的提示信息留在 {@link #errorMessage}。
 */
public class ScService {
	/**
	 * Created on first call; the object holds no state of its own, so its results live only in the
	 * static fields.
	 */
	private static ScService service = null;
	/**
	 * Shared by all calls and never cleared in this class, so it may still hold the message of an
	 * earlier request; read it right after the call it belongs to.
	 */
	public static String errorMessage = null;
	/** 由 ScDHO.parseSaveOrderJson 设置 */
	public static String orderID = "";
	/** 由 ScDHO.parseSaveOrderJson 设置 */
	public static int payMode = 0;

	private ScService() {
	}

	public static ScService getInstance() {
		if (service == null) {
			service = new ScService();
		}
		return service;
	}

	/** 购物车. GET mall/cart */
	public Integer doGetShopcart(Map<String, Object> params, Context context, Application application) {
		// params go to HttpService as given; no method here adds or checks entries, so the keys
		// listed in each doc comment are the caller's responsibility.
		String json = HttpService.getGetJson(params, context, application, "mall/cart");
		// parse hands the parser trimmed text and returns an int, so the boxed result is never
		// null.
		return parse(json, j -> ScDHO.parseShopcartJson(j));
	}

	/** 修改购物车商品数量 {ID, quantity}. POST mall/cart/update */
	public Integer doUpdateShopcart(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "mall/cart/update");
		return parse(json, j -> ScDHO.parseDefaultJson(j));
	}

	/** 删除购物车商品 {ID}. POST mall/cart/remove */
	public Integer doRemoveShopcart(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "mall/cart/remove");
		return parse(json, j -> ScDHO.parseDefaultJson(j));
	}

	/** 订单确认信息 {orderID?, id, addressID, act, ...}. GET mall/order/trade */
	public Integer doGetOrderTrade(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "mall/order/trade");
		return parse(json, j -> ScDHO.parseOrderTradeJson(j));
	}

	/** 订单使用/取消卡券 {orderID,id,cancle?}. POST mall/order/coupon */
	public Integer doUseCoupon(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "mall/order/coupon");
		return parse(json, j -> ScDHO.parseUseCouponJson(j));
	}

	/** 订单新增收货地址. POST mall/order/address */
	public Integer doSaveOrderAddress(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "mall/order/address");
		return parse(json, j -> ScDHO.parseOrderTradeAdressJson(j));
	}

	/** 收货地址列表. GET mall/addresses */
	public Integer doGetAdressList(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "mall/addresses");
		return parse(json, j -> ScDHO.parseAdressListJson(j));
	}

	/** 地区列表 {parentID?}. GET mall/regions */
	public Integer doGetRegion(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "mall/regions");
		return parse(json, j -> ScDHO.parseRegionJson(j));
	}

	/** 新增/修改收货地址 {ID?,consigneeName,...}. POST mall/address/save */
	public Integer doSaveAddress(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "mall/address/save");
		return parse(json, j -> ScDHO.parseDefaultJson(j));
	}

	/** 删除收货地址 {ID}. POST mall/address/remove */
	public Integer doRomoveAddress(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "mall/address/remove");
		return parse(json, j -> ScDHO.parseDefaultJson(j));
	}

	/** 我的卡券分页 {rows,page,state,...}. GET mall/coupons */
	public Integer doGetCouponList(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "mall/coupons");
		return parse(json, j -> ScDHO.parseCouponListJson(j));
	}

	/** 我的票券分页 {rows,page,state,...}. GET mall/tickets */
	public Integer doGetTicketList(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "mall/tickets");
		return parse(json, j -> ScDHO.parseTicketsJson(j));
	}

	/** 卡券二维码 {codeID}. GET mall/coupon/detail */
	public Integer doGetCouponDetail(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "mall/coupon/detail");
		return parse(json, j -> ScDHO.parseCouponDetailJson(j));
	}

	/** 秒杀活动. GET mall/seckill */
	public Integer doGetCampaignSeckill(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getGetJson(params, context, application, "mall/seckill");
		return parse(json, j -> ScDHO.parseSekillJson(j));
	}

	/** 领取活动卡券 {campaignID}. POST mall/campaign/coupon */
	public Integer doGetCampaignCouponOff(Map<String, Object> params, Context context, Application application) {
		String json = HttpService.getPostJson(params, context, application, "mall/campaign/coupon");
		return parse(json, j -> ScDHO.parseDefaultJson(j));
	}

	/** 提交订单；调用方自己读原始回复 {code, message, id, payMode, payState}. POST mall/order/save */
	public String doSaveOrderTrade(Map<String, Object> params, Context context, Application application) {
		// This reply does not pass through parse: a blank reply comes back as is, a 40001 code
		// leaves the token in place, and orderID and payMode stay unchanged unless the caller runs
		// ScDHO.parseSaveOrderJson on this text.
		return HttpService.getPostJson(params, context, application, "mall/order/save");
	}

	/** 商户信息 {merchantID}；调用方自己读原始回复 {code, obj:{ID,name,logoUrl}}. GET mall/merchant */
	public String doGetMerchantInfo(Map<String, Object> params, Context context, Application application) {
		// Raw text, as with order saving; null and blank replies are left for the caller to
		// handle.
		return HttpService.getGetJson(params, context, application, "mall/merchant");
	}

	/** 购物车件数；调用方自己读原始回复 {code, num}. GET mall/cart/num */
	public String doGetShopcartNum(Map<String, Object> params, Context context, Application application) {
		return HttpService.getGetJson(params, context, application, "mall/cart/num");
	}
}
