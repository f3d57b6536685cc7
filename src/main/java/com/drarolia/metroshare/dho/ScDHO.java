/*
 * Turns the JSON text of mall server replies into results that other code reads afterwards: each
 * static parser returns a status code and writes messages and decoded objects into static fields
 * of ScService, the entity classes and MycartDetailActivity. Every parser first clears
 * ScService.errorMessage, so it holds only the latest reply's message. The first eight parsers
 * treat a reply without "code" as success and keep "message" only when "code" is nonzero. The last
 * five return -1 when "code" is missing and read the message before checking the code, so it is
 * kept even on success.
 */
package com.drarolia.metroshare.dho;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarolia.metroshare.activity.MycartDetailActivity;
import com.drarolia.metroshare.entity.mall.CampaignSekill;
import com.drarolia.metroshare.entity.mall.OrderDetail;
import com.drarolia.metroshare.entity.mall.OrderTrade;
import com.drarolia.metroshare.entity.mall.Region;
import com.drarolia.metroshare.entity.mall.ShoppingCartBean;
import com.drarolia.metroshare.entity.mall.UseCoupon;
import com.drarolia.metroshare.entity.mall.UserAddress;
import com.drarolia.metroshare.entity.mall.UserCouponCode;
import com.drarolia.metroshare.service.ScService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城数据绑定到桥接类
 */
public class ScDHO {
	
	/**
	 * 购物车列表
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseShopcartJson(String data)throws JSONException
	{
		try {
			ScService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			// A missing "code" counts as success here, so the reply goes on to "obj"; a code of 3
			// with "message":"x" sets errorMessage to "x" and returns 3.
			if(!json.isNull("code") && json.getInt("code")!= 0){
				if (!json.isNull("message")) {
					ScService.errorMessage = json.getString("message");
				}
				return json.getInt("code");
			}
			if(!json.isNull("obj")){
			    // fastjson turns the array text into ShoppingCartBean objects. If "obj" is absent
			    // or null, the stored cart list is left as it was, not emptied.
			    List<ShoppingCartBean> mListGoods = com.alibaba.fastjson.JSONObject.parseArray(json.getJSONArray("obj").toString(),ShoppingCartBean.class);
			    ShoppingCartBean.setmListGoods(mListGoods);
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * 确认订单
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseOrderTradeJson(String data)throws JSONException
	{
		try {
			ScService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			if(!json.isNull("code") && json.getInt("code")!= 0){
				if (!json.isNull("message")) {
					ScService.errorMessage = json.getString("message");
				}
				return json.getInt("code");
			}
			if(!json.isNull("obj")){
				// "obj" must be an object here; an array or plain value there makes getJSONObject
				// throw JSONException to the caller.
				JSONObject jsonObj = json.getJSONObject("obj");
				Gson gson = new Gson();
				Type type = new TypeToken<OrderTrade>(){}.getType();
				// Gson fills a new OrderTrade from the object text, and the static setter replaces
				// the stored order as a whole.
				OrderTrade orderTrade = gson.fromJson(jsonObj.toString(), type);
				OrderTrade.setOrderTrade(orderTrade);
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * 省市区
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseRegionJson(String data)throws JSONException
	{
		try {
			ScService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			if(!json.isNull("code") && json.getInt("code")!= 0){
				if (!json.isNull("message")) {
					ScService.errorMessage = json.getString("message");
				}
				return json.getInt("code");
			}
			if(!json.isNull("obj")){
				// The region list is parsed the same way as the cart, with fastjson rather than
				// Gson.
				List<Region> mListGoods = com.alibaba.fastjson.JSONObject.parseArray(json.getJSONArray("obj").toString(),Region.class);
				Region.setRegionList(mListGoods);
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * 确认收货地址
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseAdressListJson(String data)throws JSONException
	{
		try {
			ScService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			if(!json.isNull("code") && json.getInt("code")!= 0){
				if (!json.isNull("message")) {
					ScService.errorMessage = json.getString("message");
				}
				return json.getInt("code");
			}
			if(!json.isNull("obj")){
				// The address list is replaced only when "obj" is present, so an empty reply keeps
				// the earlier addresses.
				List<UserAddress> mListGoods = com.alibaba.fastjson.JSONObject.parseArray(json.getJSONArray("obj").toString(),UserAddress.class);
				UserAddress.setUserAddressList(mListGoods);
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * 筛选收货地址
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseOrderTradeAdressJson(String data)throws JSONException
	{
		try {
			ScService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			if(!json.isNull("code") && json.getInt("code")!= 0){
				if (!json.isNull("message")) {
					ScService.errorMessage = json.getString("message");
				}
				return json.getInt("code");
			}
			if(!json.isNull("obj")){
				JSONObject jsonObj = json.getJSONObject("obj");
				Gson gson = new Gson();
				Type type = new TypeToken<OrderTrade.UserAddress>(){}.getType();
				OrderTrade.UserAddress orderTradeAddress = gson.fromJson(jsonObj.toString(), type);
				// Only the address of the order from OrderTrade.getInstance() is set, unlike
				// parseOrderTradeJson, which stores a whole new OrderTrade.
				OrderTrade.getInstance().setUserAddress(orderTradeAddress);
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * 优惠券列表
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseCouponListJson(String data)throws JSONException
	{
		try {
			ScService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			if(!json.isNull("code") && json.getInt("code")!= 0){
				if (!json.isNull("message")) {
					ScService.errorMessage = json.getString("message");
				}
				return json.getInt("code");
			}
			
			// This list comes paged: "total" and "rows" sit at the top level, not under "obj", and
			// each is stored only when present.
			if(!json.isNull("total")){
				UserCouponCode.setTotal(json.getInt("total"));
			}
			
			if(!json.isNull("rows")){
				JSONArray jsonAry = json.getJSONArray("rows");
				Gson gson = new Gson();
			    Type type = new TypeToken<ArrayList<UserCouponCode>>(){}.getType();
			    List<UserCouponCode> activitys = gson.fromJson(jsonAry.toString(), type);
			    // The cast holds because the TypeToken asks Gson for an ArrayList.
			    UserCouponCode.setUserCouponCodeList((ArrayList<UserCouponCode>) activitys);
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * 查看更多票券列表
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseTicketsJson(String data)throws JSONException
	{
		try {
			ScService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			if(!json.isNull("code") && json.getInt("code")!= 0){
				if (!json.isNull("message")) {
					ScService.errorMessage = json.getString("message");
				}
				return json.getInt("code");
			}
			
			//总数据
			if(!json.isNull("total")){
				// The ticket total is stored in UserCouponCode, the same static the coupon list
				// uses, so whichever of the two parsers ran last decides its value.
				UserCouponCode.setTotal(json.getInt("total"));
			}
			
			if(!json.isNull("rows")){
				JSONArray jsonAry = json.getJSONArray("rows");
				Gson gson = new Gson();
			    Type type = new TypeToken<ArrayList<OrderDetail>>(){}.getType();
			    List<OrderDetail> activitys = gson.fromJson(jsonAry.toString(), type);
			    // The rows are decoded as OrderDetail entries, not as coupons.
			    OrderDetail.setOrderDetailList((ArrayList<OrderDetail>) activitys);
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * 查看票券详情
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseCouponDetailJson(String data)throws JSONException
	{
		try {
			ScService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			if(!json.isNull("code") && json.getInt("code")!= 0){
				if (!json.isNull("message")) {
					ScService.errorMessage = json.getString("message");
				}
				return json.getInt("code");
			}
			
			//二维码字符串
			if(!json.isNull("qrcodestr")){
				// The QR string and URL go into static fields of MycartDetailActivity. A key that
				// is absent leaves the value from an earlier call in place.
				MycartDetailActivity.codestr = json.getString("qrcodestr");
			}
			
			//二维码地址
			if(!json.isNull("qrcodeurl")){
				MycartDetailActivity.codeurl = json.getString("qrcodeurl");
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}

	/**
	 * 保存订单，返回订单ID
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseSaveOrderJson(String data)throws JSONException
	{
		try {
			ScService.errorMessage = "";
			// The order ID and pay mode are cleared first, so after a failure or a reply without
			// them callers see "" and 0 rather than the previous order's values.
			ScService.orderID = "";
			ScService.payMode = 0;
			JSONObject json = new JSONObject(data);
			// Unlike the parsers above, a missing "code" counts as failure and returns -1 before
			// any message is read.
			if(json.isNull("code")){
				return -1;
			}
			// The message is read before the code is checked, so a success reply's text also
			// reaches ScService.errorMessage.
			if(!json.isNull("message")){
				ScService.errorMessage = json.getString("message");
			}
			if(json.getInt("code")!= 0){
				return json.getInt("code");
			}
			// Example: {"code":0,"id":"A1","payMode":2} sets orderID "A1" and payMode 2 and
			// returns 0.
			if(!json.isNull("id")){
				ScService.orderID = json.getString("id");
			}
			if(!json.isNull("payMode")){
				ScService.payMode = json.getInt("payMode");
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * 核销优惠券
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseUseCouponJson(String data)throws JSONException
	{
		try {
			ScService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			if(json.isNull("code")){
				return -1;
			}
			if(!json.isNull("message")){
				ScService.errorMessage = json.getString("message");
			}
			// When both keys exist, "msg" overwrites "message" because it is read second.
			if(!json.isNull("msg")){
				ScService.errorMessage = json.getString("msg");
			}
			if(json.getInt("code")!= 0){
				return json.getInt("code");
			}
			
			if(!json.isNull("obj")){
				JSONObject jsonObj = json.getJSONObject("obj");
				Gson gson = new Gson();
				Type type = new TypeToken<UseCoupon>(){}.getType();
				UseCoupon UseCoupon = gson.fromJson(jsonObj.toString(), type);
				// Here UseCoupon is the local variable, which takes precedence over the class of
				// the same name, so the setter is called through that reference with the object
				// just decoded.
				UseCoupon.setUseCoupon(UseCoupon);
				
				//历史兑换优惠券列表
				if(!jsonObj.isNull("couponlist")){
					JSONArray jsonAry = jsonObj.getJSONArray("couponlist");
					Gson gsonRows = new Gson();
				    Type typeRows = new TypeToken<ArrayList<UserCouponCode>>(){}.getType();
				    ArrayList<UserCouponCode> activitysRows = gsonRows.fromJson(jsonAry.toString(), typeRows);
					OrderTrade.getInstance().setCouponlist(activitysRows);
				}
			}
			
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * 启动秒杀活动
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseSekillJson(String data)throws JSONException
	{
		try {
			ScService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			if(json.isNull("code")){
				return -1;
			}
			if(!json.isNull("message")){
				ScService.errorMessage = json.getString("message");
			}
			if(!json.isNull("msg")){
				ScService.errorMessage = json.getString("msg");
			}
			if(json.getInt("code")!= 0){
				return json.getInt("code");
			}
			
			// The seckill payload is under "data", not "obj", unlike the other parsers.
			if(!json.isNull("data")){
				JSONObject jsonObj = json.getJSONObject("data");
				Gson gson = new Gson();
				Type type = new TypeToken<CampaignSekill>(){}.getType();
				// The decoded campaign replaces the stored one only when "data" is present.
				CampaignSekill campaignSekill = gson.fromJson(jsonObj.toString(), type);
				CampaignSekill.setCampaignSekill(campaignSekill);
			}
			
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * 支付订单
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseOrderPayJson(String data)throws JSONException
	{
		try {
			ScService.errorMessage = "";
			JSONObject json = new JSONObject(data);
			if(json.isNull("code")){
				return -1;
			}
			// Only "message" is read here; a "msg" key is ignored.
			if(!json.isNull("message")){
				ScService.errorMessage = json.getString("message");
			}
			if(json.getInt("code")!= 0){
				return json.getInt("code");
			}
			if(!json.isNull("obj")){
				JSONObject jsonObj = json.getJSONObject("obj");
				Gson gson = new Gson();
				Type type = new TypeToken<UseCoupon>(){}.getType();
				// The payment reply is stored through the same UseCoupon setter as coupon
				// redemption, so it replaces whatever that parser left.
				UseCoupon UseCoupon = gson.fromJson(jsonObj.toString(), type);
				UseCoupon.setUseCoupon(UseCoupon);
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * return default
	 * @param data
	 * @return
	 * @throws org.json.JSONException
	 */
	public static int parseDefaultJson(String data)throws JSONException
	{
		try {
			ScService.errorMessage = "";
			// Used for replies that need only a status: nothing beyond the code and message is
			// stored.
			JSONObject json = new JSONObject(data);
			if(json.isNull("code")){
				return -1;
			}
			// Unlike parseUseCouponJson, "message" wins here: "msg" is read only when "message" is
			// absent or null.
			if(!json.isNull("message"))
				ScService.errorMessage = json.getString("message");
			else if(!json.isNull("msg"))
				ScService.errorMessage = json.getString("msg");

			// With code 0 the method returns 0, and errorMessage may still hold the text the reply
			// sent.
			if(json.getInt("code")!= 0)
				return json.getInt("code");
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}

}
