/*
 * Wraps the wallet's server calls and its local SQLite cache behind one lazily created singleton.
 * Request methods pass a parameter map to HttpService and either return the raw response or hand
 * it to a parse method, which delegates to WalletDHO and returns -2 for a blank response or any
 * exception. When a parse returns 0 and a map was supplied, balance and transfer responses are
 * also written to the database through DBHelper. The init methods read address-book or account
 * rows and copy their columns into entity objects by field name via ReflactHelper, then publish
 * them through static setters.
 */
package com.drarolia.metroshare.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.ReflactHelper;
import com.drarolia.metroshare.common.TagAliasOperatorHelper;
import com.drarolia.metroshare.dho.WalletDHO;
import com.drarolia.metroshare.entity.AddressBook;
import com.drarolia.metroshare.entity.MetroWallet;
import com.drarolia.metroshare.entity.WalletAccounts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class WalletService {

	public static String errorMessage;
	private static WalletService service;

	private WalletService() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static WalletService getInstance() {
		if (service == null) {
			service = new WalletService();
		}
		return service;
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(Object value) {
		// String.valueOf turns a null value into the text "null". Doubling each quote keeps it
		// inside the literal, so O'Brien becomes O''Brien.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * The request map is also passed to the parser, so a result of 0 caches the raw response under
	 * the map's "address" entry.
	 */
	public Integer doGetTokenbalance(Map<String, Object> map, Context context,
			Application app) {
		String postJson = HttpService.getPostJson(map, context, app,
				"starrywallet/balance");
		return parseBanlanceJson(postJson, map, context);
	}

	public String doGetEthPrice(Map<String, Object> map, Context context,
			Application app) {
		// This method uses an absolute URL where the others use relative paths, and it returns the
		// response unparsed.
		return HttpService.getGetJson(map, context, app,
				"http://api-cn.etherscan.com/api");
	}

	public String doCreateWallet(Map<String, Object> map, Context context,
			Application app) {
		String postJson = HttpService.getPostJson(map, context, app,
				"api/wallet/create");
		return postJson;
	}

	public String doWalletExchange(Map<String, Object> map, Context context,
			Application app) {
		String postJson = HttpService.getPostJson(map, context, app,
				"api/user/walletexchangeapply");
		return postJson;
	}

	public String doUpdateWallet(Map<String, Object> map, Context context,
			Application app) {
		// 调用修改钱包密码的action
		String postJson = HttpService.getPostJson(map, context, app,
				"api/wallet/updatepwd");
		return postJson;
	}

	public String doWalletPrivatekey(Map<String, Object> map, Context context,
			Application app) {
		String postJson = HttpService.getPostJson(map, context, app,
				"api/wallet/exportprivatekey");
		return postJson;
	}

	public String doWalletExportkeystore(Map<String, Object> map,
			Context context, Application app) {
		String postJson = HttpService.getPostJson(map, context, app,
				"api/wallet/exportkeystore");
		return postJson;
	}

	public int doWalletLog(Map<String, Object> map, Context context,
			Application app) {
		String postJson = HttpService.getPostJson(map, context, app,
				"starrywallet/token/transfers");
		// A result of 0 saves the response as a transfer log keyed by the map's "address" and
		// "token" entries.
		return parseUserPointJson(postJson, map, context);
	}

	/**
	 * 查询用户交易详情
	 * 
	 * @param map
	 * @param context
	 * @param app
	 * @return
	 */
	public int doWalletAddressTransfers(Map<String, Object> map,
			Context context, Application app) {
		String postJson = HttpService.getPostJson(map, context, app,
				"starrywallet/adderss/transfers");
		// Null map and context make the parser skip saving, so these transfers are parsed but
		// never cached.
		return parseUserPointJson(postJson, null, null);
	}

	/**
	 * 用户提交交易的转账结果回执
	 * 
	 * @param map
	 * @param context
	 * @param app
	 * @return
	 */
	public int doWalletTransactionInfo(Map<String, Object> map,
			Context context, Application app) {
		String postJson = HttpService.getPostJson(map, context, app,
				"starrywallet/transactioninfo");
		return parseTransactionInfoJson(postJson);
	}

	public boolean initAddressbook(Context context, String linkType) {
		DBHelper dbHelper = new DBHelper(context);
		List<HashMap<String, String>> result = new ArrayList<>();
		// For "eth", rows whose linkType is null also match. A null linkType argument throws here.
		if (linkType.equals("eth")) {
			result = dbHelper.querySQL("select * from "
					+ DBHelper.TABLE_ADDRESSBOOK + " where linkType='"
					+ escapeSql(linkType) + "' or linkType is null", null);
		} else {
			result = dbHelper.querySQL("select * from "
					+ DBHelper.TABLE_ADDRESSBOOK + " where linkType='"
					+ escapeSql(linkType) + "'", null);
		}
		// No matching rows leaves the static address list as it was and returns false.
		if (result != null && result.size() > 0) {
			ArrayList<AddressBook> addresses = new ArrayList<>();
			for (int i = 0; i < result.size(); i++) {
				Map<String, String> map = result.get(i);
				AddressBook addressBook = new AddressBook();
				ReflactHelper reflactHelper = new ReflactHelper(addressBook);
				String[] fields = reflactHelper.getFields();
				// Only non-null columns are copied. Fields with no matching column keep their
				// default values.
				for (int j = 0; j < fields.length; j++) {
					if (map.get(fields[j]) != null)
						reflactHelper.setFieldValue(fields[j],
								map.get(fields[j]));
				}
				addresses.add(addressBook);
			}
			// The whole static list is replaced, so addresses of another link type are dropped
			// from memory.
			AddressBook.setAddressbookList(addresses);
			return true;
		}
		return false;
	}

	public int parseUserPointJson(String json, Map<String, Object> map,
			Context context) {
		// A null or whitespace-only response never reaches the parser and gives the same -2 as a
		// parse failure.
		if (json != null && !"".equals(json.trim())) {
			int result;
			try {
				result = WalletDHO.parseUserPointJson(json.trim());
				// Saving happens inside the try, so an exception while saving turns a successful 0
				// into -2.
				if (result == 0 && map != null) {
					saveTransferLogJson(json, map, context);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = -2;
			}
			return result;
		}

		return -2;

	}

	// 保存用户交易记录
	private void saveTransferLogJson(String json, Map<String, Object> map,
			Context context) {
		// The map must hold "address" and "token". A missing key throws a NullPointerException
		// here, which the caller turns into -2.
		String address = map.get("address").toString();
		String token = map.get("token").toString();
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.saveTransferLogSql(address, token, json, null);
	}

	public String doWalletTransaction(Map<String, Object> map, Context context,
			Application app) {
		return HttpService.getPostJson(map, context, app,
				"api/wallet/transaction");
	}

	public int parseTransactionInfoJson(String json) {
		if (json != null && !"".equals(json.trim())) {
			int result;
			try {
				result = WalletDHO.parseTransactionInfoJson(json.trim());
			} catch (Exception e) {
				e.printStackTrace();
				result = -2;
			}
			return result;
		}

		return -2;
	}

	public int parseBanlanceJson(String json, Map<String, Object> map,
			Context context) {
		if (json != null && !"".equals(json.trim())) {
			int result;
			try {
				result = WalletDHO.parseUserBanlanceJson(json.trim());
				if (result == 0 && map != null) {
					saveBanlanceJson(json, map, context);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = -2;
			}
			return result;
		}

		return -2;
	}

	private void saveBanlanceJson(String json, Map<String, Object> map,
			Context context) {
		String address = map.get("address").toString();
		DBHelper dbHelper = new DBHelper(context);
		ArrayList<String> sqlList = new ArrayList<String>();
		// The first balance fetch for an address inserts a row with empty wallet name, mnemonic
		// and password note. Later fetches only overwrite balancejson.
		if (dbHelper.selectAccountByaddress(address)) {
			sqlList.add("update " + DBHelper.TABLE_WALLETACCOUNTS
					+ " set balancejson='" + escapeSql(json) + "' where address='"
					+ escapeSql(address) + "'");

		} else {
			sqlList.add("insert into "
					+ DBHelper.TABLE_WALLETACCOUNTS
					+ "(address,walletname,mnemonic,pwdnote,balancejson,linkType) values('"
					+ escapeSql(address) + "','','','','" + escapeSql(json) + "','"
					+ escapeSql(map.get("linkType")) + "')");
			// The in-memory account is set only on insert, and it is a minimal object carrying an
			// empty password, the address and the balance JSON.
			WalletAccounts accounts = new WalletAccounts();
			accounts.setPwd("");
			accounts.setAddress(address);
			accounts.setBalancejson(json);
			WalletAccounts.setAccounts(accounts);
		}
		// The list always holds exactly one statement, either the update or the insert.
		dbHelper.executeTransactionSQLBoolean(sqlList);

	}

	public int doGetNews(Map<String, Object> map, Context context,
			Application app) {
		String json = HttpService.getGetJson(map, context, app,
				"api/getNews");
		return parseSysNewsJson(json, context);
	}

	public int parseSysNewsJson(String json, Context context) {
		if (json != null && !"".equals(json.trim())) {
			int result;
			try {
				result = WalletDHO.parseNewsJson(json.trim(), context);
			} catch (Exception e) {
				e.printStackTrace();
				result = -2;
			}
			return result;
		}

		return -2;
	}

	public String requestMetroHistoryRecords(Map<String, Object> map,
			Context context, Application app) {
		String get = HttpService.getGetJson(map, context, app,
				"api/user/metro/scores/more");
		return get;
	}

	public String doGetGasFee(Map<String, Object> map, Context context,
			Application app) {
		String get = HttpService.getGetJson(map, context, app, "api/getgasfee");
		return get;
	}

	// 初始化账户
	public boolean initAccounts(Context context, String address) {

		Set<String> tags = new LinkedHashSet<String>();
		// The tag set holds the mobile ID and the address without a leading "0x", so "0xAB12"
		// gives the tag "AB12".
		tags.add(SystemConfig.mobileID);
		if (address.startsWith("0x")) {
			tags.add(address.substring(2, address.length()));
			
		} else {
			tags.add(address);
			
		}
		TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
		tagAliasBean.action = 2;
		tagAliasBean.tags = tags;
		tagAliasBean.isAliasAction = false;
		// Tags are submitted before the database lookup, so they are sent even when no account row
		// exists and the method returns false.
		TagAliasOperatorHelper.getInstance().handleAction(context,
				TagAliasOperatorHelper.sequence, tagAliasBean);
		
		DBHelper dbHelper = new DBHelper(context);
		List<HashMap<String, String>> result = dbHelper.querySQL("select * from "
				+ DBHelper.TABLE_WALLETACCOUNTS + " where address='" + escapeSql(address) + "'", null);
		if (result != null && result.size() > 0) {
			// setAccounts runs once per row, so if the address is stored more than once, the last
			// row wins.
			for (int i = 0; i < result.size(); i++) {
				Map<String, String> map = result.get(i);
				WalletAccounts accounts = new WalletAccounts();
				ReflactHelper reflactHelper = new ReflactHelper(accounts);
				String[] fields = reflactHelper.getFields();
				for (int j = 0; j < fields.length; j++) {
					if (map.get(fields[j]) != null)
						reflactHelper.setFieldValue(fields[j],
								map.get(fields[j]));
				}
				WalletAccounts.setAccounts(accounts);
			}
			return true;
		}
		return false;
	}

	public List<MetroWallet> initAccountJSON(Context context, String address) {
		List<MetroWallet> result = null;
		DBHelper dbHelper = new DBHelper(context);
		List<HashMap<String, String>> result2 = dbHelper.querySQL(
				"select * from " + DBHelper.TABLE_WALLETACCOUNTS
						+ " where address='" + escapeSql(address) + "'", null);
		if (result2 != null && result2.size() > 0) {
			String json = "";
			// Only the last row's balancejson is kept. If that column is null, null is handed to
			// the parser.
			for (int i = 0; i < result2.size(); i++) {
				Map<String, String> map = result2.get(i);
				json = map.get("balancejson");
			}

			try {
				result = WalletDHO.parseUserBanlanceJsonNew(json);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}
		return result;
	}

	public int dogetSysParam(Map<String, Object> map, Context context,
			Application app) {
		// The raw system-parameter response goes straight to the parser, which returns -2 when the
		// response is blank.
		return parseSysParamJson(HttpService.getGetJson(map, context, app,
				"sys/params"));
	}

	public int parseSysParamJson(String json) {
		if (json != null && !"".equals(json.trim())) {
			int result;
			try {
				result = WalletDHO.parseSysParamJson(json.trim());
			} catch (Exception e) {
				e.printStackTrace();
				result = -2;
			}
			return result;
		}

		return -2;
	}

}
