/*
 * Parses JSON responses from the account and content endpoints and stores the results in global
 * state: the Login and SysApp singletons, the city, label and article lists, the system parameter
 * map and SystemConfig. Most methods read an envelope with code, msg and data. They return 0 on
 * success, the server's own non-zero code on failure, or -1 when an expected part is missing. The
 * server's msg goes into AccountService.errorMessage, which most methods clear first, so callers
 * read it right after the call. Malformed JSON is passed back to the caller as JSONException.
 */
package com.drarolia.metroshare.dho;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.ReflactHelper;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.biz.dto.LabelTypeDto;
import com.drarolia.metroshare.entity.po.Article;
import com.drarolia.metroshare.entity.po.City;
import com.drarolia.metroshare.entity.po.SysApp;
import com.drarolia.metroshare.entity.po.SysParam;
import com.drarolia.metroshare.service.AccountService;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.ScService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDHO {
	
	/**
	 * Uses an error/error_description shape instead of the code envelope: any non-null error
	 * returns -1. The token is blanked before copying, so a response without access_token fails
	 * instead of reusing the old session. Each Login field name from ReflactHelper that has a
	 * non-null JSON value is set from that value; the other fields keep what they held.
	 */
	public static int parseLogin(String jsonString) throws JSONException{
		try {
			AccountService.errorMessage = "";
			JSONObject jo = new JSONObject(jsonString);
			if(!jo.isNull("error")){
				if(!jo.isNull("error_description")){
					AccountService.errorMessage = jo.getString("error_description");
				}
				return -1;
			}
			Login myLogin = Login.getInstance();
			myLogin.setAccess_token("");
			
			ReflactHelper helper = new ReflactHelper(myLogin);
			String[] all_fields = helper.getFields();
			for(int i=0; i<all_fields.length; i++){
				if(!jo.isNull(all_fields[i])){
					helper.setFieldValue(all_fields[i], jo.get(all_fields[i]));
				}
			}
			
			// Success needs a non-empty token, and the login time is recorded only in that case.
			if(Login.getInstance().getAccess_token() != null 
					&& Login.getInstance().getAccess_token().length() > 0){
				Login.getInstance().setLoginTime(System.currentTimeMillis());
				return 0;
			}else{
				return -1;
			}
			
		} catch (JSONException e) {
			throw e;			
		}		
	}
	
	/**
	 * Copies into Login the same way parseLogin does, but reads the fields from the data object of
	 * a code envelope. A missing code returns -1, and code 0 without a data object throws
	 * JSONException.
	 */
	public static int parseThirdLogin(String jsonString) throws JSONException{
		try {
			AccountService.errorMessage = "";
			JSONObject jo = new JSONObject(jsonString);
			if(!jo.isNull("code")){
				if(jo.getInt("code")!=0){
					if(!jo.isNull("msg")){
						AccountService.errorMessage = jo.getString("msg");
					}
					return jo.getInt("code");
				}else{
					JSONObject data = jo.getJSONObject("data");
					Login myLogin = Login.getInstance();
					myLogin.setAccess_token("");

					ReflactHelper helper = new ReflactHelper(myLogin);
					String[] all_fields = helper.getFields();
					for(int i=0; i<all_fields.length; i++){
						if(!data.isNull(all_fields[i])){
							helper.setFieldValue(all_fields[i], data.get(all_fields[i]));
						}
					}

					if(Login.getInstance().getAccess_token() != null
							&& Login.getInstance().getAccess_token().length() > 0){
						Login.getInstance().setLoginTime(System.currentTimeMillis());
						return 0;
					}else{
						return -1;
					}
				}
			}else{
				return -1;
			}

		} catch (JSONException e) {
			throw e;
		}
	}
	
	/**
	 * Checks whether a phone number is registered. It returns -1 when data or exist is missing,
	 * and a server error code is returned unchanged.
	 */
	public static int parseUserCheckJson(String jsonString) throws JSONException{
		try {
			AccountService.errorMessage="";
			JSONObject jo = new JSONObject(jsonString);
			if(!jo.isNull("code")){
				if(jo.getInt("code")!=0){
					if(!jo.isNull("msg")){
						AccountService.errorMessage = jo.getString("msg");
					}
					return jo.getInt("code");
				}else{
					if(!jo.isNull("data")){
						JSONObject data = jo.getJSONObject("data");
						if(!data.isNull("exist")){
							boolean aa = data.getBoolean("exist");
							if(aa){
								// 0是用户名可用  2是用户名已存在
								AccountService.errorMessage = "此手机号已注册";
								return 2;
							}else{
								return 0;
							}
						}else{
							return -1;
						}
					}else{
						return -1;
					}
				}
			}else{
				return -1;
			}
		} catch (JSONException e) {
			throw e;			
		}	
	}
	
	/**
	 * Unlike most of these parsers, a response without code counts as success (0) and changes
	 * nothing.
	 */
	public static int parseSysParamJson(String jsonString) throws JSONException{
		try {
			AccountService.errorMessage="";
			JSONObject jo = new JSONObject(jsonString);
			if(!jo.isNull("code")){
				if(jo.getInt("code")!=0){
					if(!jo.isNull("msg")){
						AccountService.errorMessage = jo.getString("msg");
					}
					return jo.getInt("code");
				}else{
					if(!jo.isNull("data")){
						JSONArray data = jo.getJSONArray("data");
						// The new map replaces the whole parameter set, and a repeated configKey
						// keeps its last value. Each element must have both keys, or the parse
						// throws.
						Map<String, String> sysap = new HashMap<String, String>();
						for (int i = 0; i < data.length(); i++) {
							JSONObject js = data.getJSONObject(i);
							String key = js.getString("configKey");
							String value = js.getString("configValue");
							sysap.put(key, value);
						}
						SysParam.setSysmap(sysap);
						// When img_url is present, it also becomes the avatar base address.
						if(SysParam.getSysmap().get("img_url")!=null){
							SystemConfig.avatarurl = SysParam.getSysmap().get("img_url");
						}
						return 0;
					}else{
						return -1;
					}
				}
			}else{
				return 0;
			}
		} catch (JSONException e) {
			throw e;
		}
	}
	
	/*
	 * 获取头像地址
	 */
	public static int parseImgUrlJson(String jsonString,Context context) throws JSONException{
		// With code 0 and a data string, the string is stored in memory and also saved through
		// NativeDataService. A missing code returns 0 and changes nothing.
		try {
			AccountService.errorMessage="";
			JSONObject jo = new JSONObject(jsonString);
			if(!jo.isNull("code")){
				if(jo.getInt("code")!=0){
					if(!jo.isNull("msg")){
						AccountService.errorMessage = jo.getString("msg");
					}
					return jo.getInt("code");
				}else{
					if(!jo.isNull("data")){
						SystemConfig.avatarurl = jo.getString("data");
						NativeDataService.getInstance().saveImgURL(context, jo.getString("data"));
					}else{
						return -1;
					}
				}
			}else{
				return 0;
			}
		} catch (JSONException e) {
			throw e;			
		}
		return 0;
	}
	
	/*
	 * 获取城市列表
	 */
	public static int parseCityJson(String jsonString) throws JSONException{
		try {
			AccountService.errorMessage="";
			JSONObject jo = new JSONObject(jsonString);
			if(!jo.isNull("code")){
				if(jo.getInt("code")!=0){
					if(!jo.isNull("msg")){
						AccountService.errorMessage = jo.getString("msg");
					}
					return jo.getInt("code");
				}else{
					// Each element becomes a new City filled by the same field-name copy used for
					// Login. The finished list replaces the stored one only after every element
					// has parsed, so a bad element leaves the old list in place.
					JSONArray jsonArray = jo.getJSONArray("data");
					if(jsonArray == null)
						return -1;
					ArrayList<City> cityList = new ArrayList<City>();
					for(int i = 0; i < jsonArray.length(); i ++) {
						JSONObject item = jsonArray.getJSONObject(i);
						City city = new City();
						ReflactHelper helper = new ReflactHelper(city);
						String[] all_field = helper.getFields();
						for(int j = 0; j < all_field.length; j ++) {
							if(!item.isNull(all_field[j])) {
								helper.setFieldValue(all_field[j], item.get(all_field[j]));
							}
						}
						cityList.add(city);
					}
					City.setCityList(cityList);
				}
			}else{
				// No code means success, with the city list unchanged.
				return 0;
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * Returns a map instead of a status. With errcode, the map holds errcode and also errmsg when
	 * present. With access_token, the response must also have expires_in, refresh_token and
	 * openid, or JSONException is thrown. With neither key, the map is empty.
	 */
	public static Map<String, Object> parseAccessTokenJson(String jsonString) throws JSONException {
		AccountService.errorMessage = "";
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			JSONObject jo = new JSONObject(jsonString);
			if (!jo.isNull("errcode")) {
				if (!jo.isNull("errmsg")) {
					AccountService.errorMessage = jo.getString("errmsg");
					resultMap.put("errmsg", jo.getString("errmsg"));
				}
				resultMap.put("errcode", jo.getInt("errcode"));

				return resultMap;
			}

			if (!jo.isNull("access_token")) {
				resultMap.put("access_token", jo.getString("access_token"));
				resultMap.put("expires_in", jo.getInt("expires_in"));
				resultMap.put("refresh_token", jo.getString("refresh_token"));
				resultMap.put("openid", jo.getString("openid"));
			}

		} catch (JSONException e) {
			throw e;
		}
		return resultMap;
	}
	
	public static int parseDefaultJson(String jsonString) throws JSONException{
		// data为true返回0，为false返回2
		try {
			AccountService.errorMessage="";
			JSONObject jo = new JSONObject(jsonString);
			// A missing code or a missing data value returns -1.
			if(!jo.isNull("code")){
				if(jo.getInt("code")!=0){
					if(!jo.isNull("msg")){
						AccountService.errorMessage = jo.getString("msg");
					}
					return jo.getInt("code");
				}else{
					if(!jo.isNull("data")){
						boolean aa = jo.getBoolean("data");
						if(aa){
							return 0;
						}else{
							return 2;
						}
					}else{
						return -1;
					}
				}
			}else{
				return -1;
			}
		} catch (JSONException e) {
			throw e;			
		}	
	}
	
	public static int parseJson(String jsonString) throws JSONException{
		//此方法简单返回 0成功  非0为失败码且可能有msg
		try {
			AccountService.errorMessage="";
			JSONObject jo = new JSONObject(jsonString);
			if(!jo.isNull("code")){
				if(jo.getInt("code")!=0){
					if(!jo.isNull("msg")){
						AccountService.errorMessage = jo.getString("msg");
					}
					return jo.getInt("code");
				}else{
					return 0;
				}
			}else{
				// A response with no code at all returns -1, not success.
				return -1;
			}
		} catch (JSONException e) {
			throw e;			
		}	
	}
		
		public static int parseAppVersion(String jsonString) throws JSONException{
		//此方法返回 0成功  非0为失败码且可能有msg;  返回data为实体类
			try {
				AccountService.errorMessage="";
				JSONObject jo = new JSONObject(jsonString);
				// A missing code is not an error here, and parsing goes on to data. A non-zero
				// code returns before data is read.
				if(!jo.isNull("code")){
					if(jo.getInt("code")!=0){
						if(!jo.isNull("msg")){
							AccountService.errorMessage = jo.getString("msg");
						}
						return jo.getInt("code");
					}
				}
				if(!jo.isNull("data")){
					JSONObject data = jo.getJSONObject("data");
					// Copies the matching fields into the SysApp singleton in place; fields whose
					// keys are absent from data keep their earlier values.
					SysApp sysApp = SysApp.getInstance();;
					ReflactHelper helper=new ReflactHelper(sysApp);
					String[] fields=helper.getFields();
					for(int i=0; i<fields.length; i++){
						if(!data.isNull(fields[i]))
							helper.setFieldValue(fields[i], data.get(fields[i]));
					}
					return 0;
				}else{
					return -1;
				}
			} catch (JSONException e) {
				throw e;			
			}	
	}
		public static int parseLablesJson(String jsonString) throws JSONException {
			try {
				ScService.errorMessage = "";
				JSONObject jo = new JSONObject(jsonString);
				if (!jo.isNull("code")) {
					if (jo.getInt("code") != 0) {
						if (!jo.isNull("msg")) {
							AccountService.errorMessage = jo.getString("msg");
						}
						return jo.getInt("code");
					}
				}
				if (!jo.isNull("data")) {
					// The text of the data value is given to Gson, and the resulting list replaces
					// the stored one. Without data the method still returns 0 and the old list
					// stays.
					String data = jo.getString("data");
					Gson gson = new Gson();
					ArrayList<LabelTypeDto> lablesDto = gson.fromJson(data, new TypeToken<ArrayList<LabelTypeDto>>() {
					}.getType());
					LabelTypeDto.setList(lablesDto);
				}
				return 0;
			} catch (JSONException e) {
				throw e;
			}
		}
		// 文章类型
		public static int parseArticleType(String jsonString) throws JSONException {
			try {
				ScService.errorMessage = "";
				JSONObject jo = new JSONObject(jsonString);
				if (!jo.isNull("code")) {
					if (jo.getInt("code") != 0) {
						if (!jo.isNull("msg")) {
							AccountService.errorMessage = jo.getString("msg");
						}
						return jo.getInt("code");
					}
				}
				if (!jo.isNull("data")) {
					// Works the same way as the label parser: Gson builds the article list from
					// the text of data, and with no data the stored list is kept and 0 is
					// returned.
					String data = jo.getString("data");
					Gson gson = new Gson();
					ArrayList<Article> articles = gson.fromJson(data, new TypeToken<ArrayList<Article>>() {
					}.getType());
					Article.setList(articles);
				}
				return 0;
			} catch (JSONException e) {
				throw e;
			}
		}
	/**
	 * Sign-in status: result true gives 0, false gives 2, and a missing code, data or result gives
	 * -1.
	 */
	public static int parseCheckSignInJson(Context context,String jsonString) throws JSONException{
		try {
			AccountService.errorMessage="";
			JSONObject jo = new JSONObject(jsonString);
			if(!jo.isNull("code")){
				if(jo.getInt("code")!=0){
					if(!jo.isNull("msg")){
						AccountService.errorMessage = jo.getString("msg");
					}
					return jo.getInt("code");
				}else{
					if(!jo.isNull("data")){
						JSONObject data = jo.getJSONObject("data");
						if(!data.isNull("result")){
							boolean result = data.getBoolean("result");
							int totalSignDay=0;
							int manualScore=0;
							int randomScore=0;
							// The counts are saved only when all three are present, e.g.
							// totalSignDay 5, manualScore 10 and randomScore 3 are saved together
							// with result. If any one is missing, nothing is saved, but the return
							// value still follows result.
							if(!data.isNull("totalSignDay")&&!data.isNull("manualScore")&&!data.isNull("randomScore")) {
								totalSignDay = data.getInt("totalSignDay");
								manualScore = data.getInt("manualScore");
								randomScore = data.getInt("randomScore");
								NativeDataService.getInstance().saveCheckInDay(context,totalSignDay,manualScore,randomScore,result);
							}
							if(result){
								return 0;
							}else{
								return 2;
							}
						}else{
							return -1;
						}
					}else{
						return -1;
					}
				}
			}else{
				return -1;
			}
		} catch (JSONException e) {
			throw e;
		}
	}
}
