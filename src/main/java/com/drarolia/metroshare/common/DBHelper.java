/*
 * Owns the app's SQLite file and its nine tables, all created in onCreate with "if not exists".
 * querySQL returns every row as a map from column name to string, and executeTransactionSQLBoolean
 * runs caller-built SQL atomically. Typed methods cover app-open counting, wallet-account lookup,
 * address-book and transfer-log replacement done as delete-then-insert in one transaction, and
 * wallet messages keyed by alias plus sendTime. Every method opens the database through the helper
 * itself, so callers follow no open/close order.
 */
package com.drarolia.metroshare.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarolia.metroshare.entity.AddressBook;
import com.drarolia.metroshare.entity.WalletMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地数据库
 * <ul>
 * <li>native: 离线数据(type, content),如资讯栏目、资讯、首页站点</li>
 * <li>ridinglog: 乘车轨迹(sid, sname, location, offtime)</li>
 * <li>bannerrecords: 广告点击记录(id, type, linkId)</li>
 * <li>openapp: 挖矿,打开应用记录(userid, opentime)</li>
 * <li>walletaccounts: 钱包账户</li>
 * <li>addressbook: 钱包地址簿</li>
 * <li>transferlog: 交易记录缓存</li>
 * <li>resendtransfer: 已重发的交易</li>
 * <li>sysnews: 钱包消息</li>
 * </ul>
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "metroshare.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open.
	 */
	private static final int DB_VERSION = 1;

	public static final String TABLE_NATIVE = "native";
	public static final String TABLE_RIDINGLOG = "ridinglog";
	public static final String TABLE_NAME_BANNER_RECORDS = "bannerrecords";
	public static final String TABLE_OPENAPP = "openapp";
	public static final String TABLE_WALLETACCOUNTS = "walletaccounts";
	public static final String TABLE_ADDRESSBOOK = "addressbook";
	public static final String TABLE_TRANSFERLOG = "transferlog";
	public static final String TABLE_RESENDTRANSFER = "resendtransfer";
	public static final String TABLE_SYSNEWS = "sysnews";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + TABLE_NATIVE + "(type text, content text)");
		db.execSQL("create table if not exists " + TABLE_RIDINGLOG + "(sid text, sname text, location text, offtime text)");
		db.execSQL("create table if not exists " + TABLE_NAME_BANNER_RECORDS + "(id text, type text, linkId text)");
		db.execSQL("create table if not exists " + TABLE_OPENAPP + "(userid text, opentime integer)");
		db.execSQL("create table if not exists " + TABLE_WALLETACCOUNTS
				+ "(address text, pwdnote text, pwd text, walletname text, mnemonic text, balancejson text, linkType text)");
		db.execSQL("create table if not exists " + TABLE_ADDRESSBOOK
				+ "(name text, address text, email text, mobile text, remark text, linkType text)");
		db.execSQL("create table if not exists " + TABLE_TRANSFERLOG + "(address text, tokenaddress text, jsonlog text)");
		db.execSQL("create table if not exists " + TABLE_RESENDTRANSFER + "(tx_hash text, age text)");
		db.execSQL("create table if not exists " + TABLE_SYSNEWS
				+ "(alias text, title text, sendTime integer, json text, isread integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because every create statement uses "if not exists", this only adds missing tables and
		// never changes columns of existing ones; existing rows are kept.
		onCreate(db);
	}

	/**
	 * SQL参数不能为null,以空字符串代替
	 */
	private static String arg(String value) {
		// Bind arguments for these queries reject null, so null becomes "". A null key then
		// matches rows stored with an empty string, not rows holding SQL NULL.
		return value == null ? "" : value;
	}

	/**
	 * 查询,每行为 列名->值
	 */
	public ArrayList<HashMap<String, String>> querySQL(String sql, String[] args) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			// Bad SQL is printed and swallowed, so a failed query returns the same empty list as a
			// query with no rows.
			cursor = db.rawQuery(sql, args);
			String[] columns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < columns.length; i++) {
					// getString returns text for any stored type and null for SQL NULL, so numbers
					// arrive as strings.
					row.put(columns[i], cursor.getString(i));
				}
				result.add(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 在一个事务中执行多条SQL
	 *
	 * @return 全部成功返回true,否则回滚并返回false
	 */
	public boolean executeTransactionSQLBoolean(List<String> sqlList) {
		SQLiteDatabase db = getWritableDatabase();
		// Statements commit only if setTransactionSuccessful runs before endTransaction. Any
		// statement that throws skips it, rolls back the earlier ones and returns false. An empty
		// list commits nothing and returns true.
		db.beginTransaction();
		try {
			for (String sql : sqlList) {
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 挖矿: 用户打开应用的次数
	 */
	public int selectOpenApp(String userID) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"select count(*) from " + TABLE_OPENAPP + " where userid=?", new String[]{arg(userID)});
		try {
			// count(*) always yields one row; the 0 fallback only guards the cursor.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 挖矿: 记录一次打开应用,返回打开次数
	 */
	public int openAPPToSql(String userID) {
		ContentValues values = new ContentValues();
		values.put("userid", userID);
		values.put("opentime", System.currentTimeMillis());
		getWritableDatabase().insert(TABLE_OPENAPP, null, values);
		// The count is read after the insert, so a user's first open returns 1.
		return selectOpenApp(userID);
	}

	/**
	 * 挖矿: 领取后清除打开记录
	 */
	public void deleteAPPToSql(String userID) {
		// Removes every open for this user, so selectOpenApp returns 0 afterwards.
		getWritableDatabase().delete(TABLE_OPENAPP, "userid=?", new String[]{arg(userID)});
	}

	/**
	 * 钱包账户是否已保存
	 */
	public boolean selectAccountByaddress(String address) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"select count(*) from " + TABLE_WALLETACCOUNTS + " where address=?", new String[]{arg(address)});
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 保存地址簿(同一地址覆盖)
	 */
	public boolean addressbookToSql(AddressBook obj) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Delete then insert in one transaction keeps one row per address. insertOrThrow makes
			// a failed insert roll back the delete as well and return false.
			db.delete(TABLE_ADDRESSBOOK, "address=?", new String[]{arg(obj.getAddress())});
			ContentValues values = new ContentValues();
			values.put("name", obj.getName());
			values.put("address", obj.getAddress());
			values.put("email", obj.getEmail());
			values.put("mobile", obj.getMobile());
			values.put("remark", obj.getRemark());
			values.put("linkType", obj.getLinkType());
			db.insertOrThrow(TABLE_ADDRESSBOOK, null, values);
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 保存交易记录(每个地址+代币一条)
	 */
	public void saveTransferLogSql(String address, String tokenAddress, String jsonlog, String txHash) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Same replace pattern keyed by address and token address. With no catch, an exception
			// reaches the caller after endTransaction has rolled back.
			db.delete(TABLE_TRANSFERLOG, "address=? and tokenaddress=?", new String[]{arg(address), arg(tokenAddress)});
			ContentValues values = new ContentValues();
			values.put("address", address);
			values.put("tokenaddress", tokenAddress);
			values.put("jsonlog", jsonlog);
			db.insert(TABLE_TRANSFERLOG, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 保存钱包消息(已存在的不重复保存)
	 */
	public void newsAddSql(ArrayList<WalletMessage> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (WalletMessage message : list) {
				// The string argument still matches the stored integer, because SQLite applies the
				// column's integer affinity to the bound value before comparing.
				String sendTime = String.valueOf(message.getSendTime());
				Cursor cursor = db.rawQuery("select count(*) from " + TABLE_SYSNEWS + " where alias=? and sendTime=?",
						new String[]{arg(message.getAlias()), sendTime});
				// The check runs inside the transaction after earlier inserts, so a repeated
				// alias/sendTime pair within the same list is also stored only once.
				boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
				cursor.close();
				if (exists) {
					continue;
				}
				ContentValues values = new ContentValues();
				// alias goes through arg so the stored value matches lookups that map a null alias
				// to "".
				values.put("alias", arg(message.getAlias()));
				values.put("title", message.getTitle());
				values.put("sendTime", message.getSendTime());
				values.put("json", message.getJson());
				values.put("isread", message.isRead() ? 1 : 0);
				db.insert(TABLE_SYSNEWS, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 消息改为已读
	 *
	 * @param all true: 该消息所属地址的全部消息; false: 只有这一条
	 */
	public void newsUpdateSql(WalletMessage message, boolean all) {
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		if (all) {
			// all=true marks every message with this alias as read; false marks only the row with
			// the same sendTime.
			getWritableDatabase().update(TABLE_SYSNEWS, values, "alias=?", new String[]{arg(message.getAlias())});
		} else {
			getWritableDatabase().update(TABLE_SYSNEWS, values, "alias=? and sendTime=?",
					new String[]{arg(message.getAlias()), String.valueOf(message.getSendTime())});
		}
	}

	/**
	 * 某地址的消息,最新的在前
	 */
	public ArrayList<WalletMessage> querySysNews(String address) {
		ArrayList<WalletMessage> list = new ArrayList<WalletMessage>();
		Cursor cursor = getReadableDatabase().rawQuery("select alias, title, sendTime, json, isread from "
				+ TABLE_SYSNEWS + " where alias=? order by sendTime desc", new String[]{arg(address)});
		try {
			while (cursor.moveToNext()) {
				WalletMessage message = new WalletMessage();
				message.setAlias(cursor.getString(0));
				message.setTitle(cursor.getString(1));
				message.setSendTime(cursor.getLong(2));
				message.setJson(cursor.getString(3));
				// Only the value 1 counts as read.
				message.setRead(cursor.getInt(4) == 1);
				list.add(message);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 某地址的未读消息数
	 */
	public int querySysNewsCount(String address) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"select count(*) from " + TABLE_SYSNEWS + " where alias=? and isread=0", new String[]{arg(address)});
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 清除某地址的消息
	 */
	public void newsDeleteAllSql(String address) {
		getWritableDatabase().delete(TABLE_SYSNEWS, "alias=?", new String[]{arg(address)});
	}
}
