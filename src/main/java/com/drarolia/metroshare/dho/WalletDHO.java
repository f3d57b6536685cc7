/*
 * Parses the server's JSON replies for wallet calls: coin log, balances, messages, transaction
 * info and system settings. Each parser first clears the shared WalletService.errorMessage and
 * then checks "code". A non-zero code copies "msg" into errorMessage and ends the parse. Otherwise
 * "data" is mapped onto entities and stored in static holders on those classes or on SystemConfig.
 * Objects are filled either by copying JSON keys that match field names reported by ReflactHelper,
 * or by fastjson's parseArray. Only parseUserBanlanceJsonNew hands its result back directly; the
 * other parsers leave results in shared static state.
 */
package com.drarolia.metroshare.dho;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.ReflactHelper;
import com.drarolia.metroshare.entity.MetroWallet;
import com.drarolia.metroshare.entity.TransactionInfoDto;
import com.drarolia.metroshare.entity.WalletMessage;
import com.drarolia.metroshare.entity.po.MetroCoinLog;
import com.drarolia.metroshare.service.WalletService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletDHO {
	/**
	 * 地铁币日志
	 * @param responseText
	 * @return
	 * @throws JSONException
	 */
	public static int parseUserPointJson(String responseText) throws JSONException 
	{
		try {
			// Shared static state, so it is reset here to keep a message from an earlier failed
			// call from surviving this one.
			WalletService.errorMessage = "";
			JSONObject jsonObjectGlobal = new JSONObject(responseText);

			// A missing or null "code" counts as success. For example, {"code":3,"msg":"x"}
			// returns 3 and leaves errorMessage as "x".
			if(!jsonObjectGlobal.isNull("code") && jsonObjectGlobal.getInt("code")!=0)
			{
				if(!jsonObjectGlobal.isNull("msg"))
				{
					WalletService.errorMessage =jsonObjectGlobal.getString("msg");
				}
				return (jsonObjectGlobal.getInt("code"));
			}else
			{
				if(!jsonObjectGlobal.isNull("data") )
				{
					JSONArray jsonArray = jsonObjectGlobal.getJSONArray("data");
					if(jsonArray!=null)
					{
						ArrayList<MetroCoinLog> metroCoinLogs=new ArrayList<MetroCoinLog>();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject orderDTO =  jsonArray.getJSONObject(i);
							MetroCoinLog metroCoinLog=new MetroCoinLog();
							// Only fields that ReflactHelper lists are looked up. JSON keys with
							// no matching field are ignored, and fields whose key is absent or
							// null keep their defaults.
							ReflactHelper mainRh = new ReflactHelper(metroCoinLog);
							String[] strOrderFields=  mainRh.getFields();
							for (int j = 0; j < strOrderFields.length; j++) 
							{
								if (!orderDTO.isNull(strOrderFields[j])) {
									mainRh.setFieldValue(strOrderFields[j], orderDTO.get(strOrderFields[j]));
								}
							}
							metroCoinLogs.add(metroCoinLog);
						}
						// Replaces the list held by the MetroCoinLog singleton. An empty "data"
						// array stores an empty list.
						MetroCoinLog.getInstance().setMetroCoinLogList(metroCoinLogs);
					}
				}
			}
		} catch (JSONException e) {
			// Rethrown unchanged, so malformed text or a non-array "data" reaches the caller as a
			// JSONException.
			throw e;
		}
		// Also returned when "data" is absent or null, which leaves the previously stored list in
		// place.
		return 0;
	}
	
	/**
	 * 钱包余额
	 * @param responseText
	 * @return
	 * @throws JSONException
	 */
	public static int parseUserBanlanceJson(String responseText) throws JSONException 
	{
		try {
			WalletService.errorMessage = "";
			JSONObject jsonObjectGlobal = new JSONObject(responseText);

			if(!jsonObjectGlobal.isNull("code") && jsonObjectGlobal.getInt("code")!=0)
			{
				if(!jsonObjectGlobal.isNull("msg"))
				{
					WalletService.errorMessage =jsonObjectGlobal.getString("msg");
				}
				return (jsonObjectGlobal.getInt("code"));
			}else
			{
				if(!jsonObjectGlobal.isNull("data") )
				{

					// getString turns the "data" value back into JSON text for fastjson, which
					// maps each element onto MetroWallet by property name.
					String walletArrayStr = jsonObjectGlobal.getString("data");
					if(walletArrayStr!=null)
					{
						List<MetroWallet> walletList = JSON.parseArray(walletArrayStr, MetroWallet.class);
						MetroWallet.setMetroWalletList(walletList);
					}
				}
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}

	/**
	 * 返回 List<MetroWallet>
	 * @param responseText
	 * @return
	 * @throws JSONException
	 */
	public static List<MetroWallet> parseUserBanlanceJsonNew(String responseText) throws JSONException
	{
		try {
			WalletService.errorMessage = "";
			JSONObject jsonObjectGlobal = new JSONObject(responseText);

			if(!jsonObjectGlobal.isNull("code") && jsonObjectGlobal.getInt("code")!=0)
			{
				if(!jsonObjectGlobal.isNull("msg"))
				{
					WalletService.errorMessage =jsonObjectGlobal.getString("msg");
				}
				// Failure gives null, the same result as missing "data". A caller can tell the two
				// apart only by a non-empty WalletService.errorMessage.
				return null;
			}else
			{
				if(!jsonObjectGlobal.isNull("data") )
				{
					String walletArrayStr = jsonObjectGlobal.getString("data");
					if(walletArrayStr!=null)
					{
						return JSON.parseArray(walletArrayStr, MetroWallet.class);
					}
				}
			}
		} catch (JSONException e) {
			// JSON errors are printed and swallowed here, so malformed input also yields null
			// rather than an exception, despite the throws clause.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 信息
	 * @param responseText
	 * @return
	 */
	public static int parseNewsJson(String responseText,Context context) 
	{
		try {
			WalletService.errorMessage = "";
			JSONObject jsonObjectGlobal = new JSONObject(responseText);

			if(!jsonObjectGlobal.isNull("code") && jsonObjectGlobal.getInt("code")!=0)
			{
				if(!jsonObjectGlobal.isNull("msg"))
				{
					WalletService.errorMessage =jsonObjectGlobal.getString("msg");
				}
				return (jsonObjectGlobal.getInt("code"));
			}else
			{
				if(!jsonObjectGlobal.isNull("data") )
				{
					JSONArray jsonArray = jsonObjectGlobal.getJSONArray("data");
					if(jsonArray!=null)
					{
						ArrayList<WalletMessage> walletMessageArrayList=new ArrayList<WalletMessage>();

						// Uses the caller's Context. The parsed messages are first stored in the
						// static list and then passed to newsAddSql.
						DBHelper dbHelper=new DBHelper(context);
						
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject userDTO =  jsonArray.getJSONObject(i);
							WalletMessage walletMessage=new WalletMessage();
							ReflactHelper mainRh = new ReflactHelper(walletMessage);
							String[] strOrderFields=  mainRh.getFields();
							for (int j = 0; j < strOrderFields.length; j++) 
							{
								if (!userDTO.isNull(strOrderFields[j])) {
									mainRh.setFieldValue(strOrderFields[j], userDTO.get(strOrderFields[j]));
								}
							}
							walletMessageArrayList.add(walletMessage);
						}
						WalletMessage.setWalletMessageArrayList(walletMessageArrayList);
						dbHelper.newsAddSql(walletMessageArrayList);
					}
					// 0 is returned only when "data" is present. Missing "data", and a
					// JSONException (which is printed, not thrown), fall through to -1.
					return 0;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	
	/**
	 * 交易信息
	 * @param responseText
	 * @return
	 * @throws JSONException
	 */
	public static int parseTransactionInfoJson(String responseText) throws JSONException 
	{
		try {
			WalletService.errorMessage = "";
			JSONObject jsonObjectGlobal = new JSONObject(responseText);

			if(!jsonObjectGlobal.isNull("code") && jsonObjectGlobal.getInt("code")!=0)
			{
				if(!jsonObjectGlobal.isNull("msg"))
				{
					WalletService.errorMessage =jsonObjectGlobal.getString("msg");
				}
				return (jsonObjectGlobal.getInt("code"));
			}else
			{
				if(!jsonObjectGlobal.isNull("data") )
				{
					// Here "data" is a single object, not an array. A value of another type throws
					// a JSONException, which is rethrown.
					JSONObject jsonObject = jsonObjectGlobal.getJSONObject("data");
					if(jsonObject!=null)
					{
						TransactionInfoDto transactionInfoDto=new TransactionInfoDto();

						ReflactHelper mainRh = new ReflactHelper(transactionInfoDto);
						String[] strOrderFields=  mainRh.getFields();
						for (int j = 0; j < strOrderFields.length; j++) 
						{
							if (!jsonObject.isNull(strOrderFields[j])) {
								mainRh.setFieldValue(strOrderFields[j], jsonObject.get(strOrderFields[j]));
							}
						}

						// The parsed object becomes the shared instance on TransactionInfoDto.
						// Fields absent from the JSON keep their defaults.
						TransactionInfoDto.setTransactionInfoDto(transactionInfoDto);
					}
				}
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
	/**
	 * 系统配置参数
	 * @param responseText
	 * @return
	 * @throws JSONException
	 */
	public static int parseSysParamJson(String responseText) throws JSONException
	{
		try {
			WalletService.errorMessage = "";
			JSONObject jsonObjectGlobal = new JSONObject(responseText);

			if(!jsonObjectGlobal.isNull("code") && jsonObjectGlobal.getInt("code")!=0)
			{
				if(!jsonObjectGlobal.isNull("msg"))
				{
					WalletService.errorMessage =jsonObjectGlobal.getString("msg");
				}
				return (jsonObjectGlobal.getInt("code"));
			}else if(!jsonObjectGlobal.isNull("code"))
			{
				if(!jsonObjectGlobal.isNull("data") )
				{
					JSONArray jsonArray = jsonObjectGlobal.getJSONArray("data");

					if(jsonArray!=null)
					{
						Map<String ,String> comfigMap=new HashMap<String,String>();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject configDTO =  jsonArray.getJSONObject(i);
							// Every item needs both configKey and configValue, or getString
							// throws. If a key appears twice, the later value wins.
							comfigMap.put(configDTO.getString("configKey"), configDTO.getString("configValue"));
						}

						// For example, [{"configKey":"exchangeRate","configValue":"0.5"}] sets
						// exchangeRate to 0.5 and leaves transferAgainDate untouched. A
						// non-numeric value throws NumberFormatException, which this method does
						// not catch.
						if(comfigMap.get("transferAgainDate")!=null)
						{
							SystemConfig.transferAgainDate=Integer.parseInt(comfigMap.get("transferAgainDate"));
						}
						if(comfigMap.get("exchangeRate")!=null)
						{
							SystemConfig.exchangeRate=Double.parseDouble(comfigMap.get("exchangeRate"));
						}
					}
					
				}
				else 
				{
					// Reached when "code" is 0 but "data" is missing or null.
					return -1;
				}
			}
		} catch (JSONException e) {
			throw e;
		}
		return 0;
	}
	
}
