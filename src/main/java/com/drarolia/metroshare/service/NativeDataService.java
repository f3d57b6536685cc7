/*
 * Persists small pieces of app state in Android SharedPreferences and mirrors several of them into
 * in-memory statics. Four preference files are used: a per-user file for login, profile, city,
 * check-in and quiz data; an app-system file for exit tips and privacy text; a wallet file for
 * addresses, the fingerprint flag and news timestamps; and a metro-reminder file. The login and
 * user loaders feed SystemConfig, Login and UserInfo, and can start a background re-login through
 * AccountService, after which push tags are registered through TagAliasOperatorHelper. Daily
 * records carry a yyyy-MM-dd stamp and are read back only when it matches today. A few static
 * helpers append text lines to a file.
 */
package com.drarolia.metroshare.service;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.qq.e.comm.util.StringUtil;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.TagAliasOperatorHelper;
import com.drarolia.metroshare.common.TagAliasOperatorHelper.TagAliasBean;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.WalletAccounts;
import com.drarolia.metroshare.entity.po.SysParam;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.ExpressTabActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class NativeDataService {
	/**
	 * Single shared instance, created lazily by getInstance; the constructor is private, so every
	 * caller goes through getInstance.
	 */
	private static NativeDataService nativeDataService;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static NativeDataService getInstance() {
		if (nativeDataService == null) {
			nativeDataService = new NativeDataService();
		}
		return nativeDataService;
	}

	private NativeDataService() {

	}

	/**
	 * Stores the version code under versionCode in the per-user file and returns the commit
	 * result; a null versioncode throws when it is unboxed for putInt.
	 */
	public boolean saveNativeVersion(Context context, Integer versioncode) {
		SharedPreferences settings = context
				.getSharedPreferences("native_info_user_private",
						Context.MODE_PRIVATE);
		if (settings != null) {
			Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("versionCode", versioncode);
				return editor.commit();
			}
		}
		return false;
	}
	
	/**
	 * Stores the negation of istips under exitTipsFlag, so passing true saves false;
	 * loadExitTipsConfig returns the stored value unchanged, defaulting to true.
	 */
	public void saveExitTipsConfig(Context context,boolean istips)
	{
		SharedPreferences settings = context.getSharedPreferences("native_info_app_system",  
                context.MODE_PRIVATE);  
		if(settings!=null)
		{
			Editor editor = settings.edit();       
			editor.putBoolean("exitTipsFlag", !istips);  
			editor.commit();  
		}	
	}
	
	
	/**
	 * Returns the value saved by saveNativeVersion, or 0 when none was saved.
	 */
	public int loadNativeVersion(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences("native_info_user_private",
						Context.MODE_PRIVATE);
		if(settings!=null)
		{
			return settings.getInt("versionCode", 0);
		}
		return 0;
	}
	
	/**
	 * Returns true when nothing has been stored yet, so a fresh install reads the flag as set.
	 */
	public boolean loadExitTipsConfig(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("native_info_app_system",  
                context.MODE_PRIVATE);  
		if(settings!=null)
		{
			return settings.getBoolean("exitTipsFlag", true);  
		}		
		return true;
	}

	/**
	 * Writes the tokens from the Login object and the time of this call, then the credentials
	 * found in pogo. Everything goes into one editor and is persisted by a single commit, whose
	 * result is returned.
	 */
	public boolean saveLoginInfo(Context context, Login loginpogo,
			Map<String, Object> pogo) {
		SharedPreferences settings = context
				.getSharedPreferences("native_info_user_private",
						Context.MODE_PRIVATE);

		if (settings != null) {
			Editor editor = settings.edit();

			editor.putString("access_token", loginpogo.getAccess_token());
			editor.putString("refresh_token", loginpogo.getRefresh_token());
			// expires_in is kept as text, so readers must parse it back into a number.
			editor.putString("expires_in", loginpogo.getExpires_in().toString());
			editor.putLong("logintime", System.currentTimeMillis()); // 设置登陆成功时间

			// Credentials are saved only for a username login, and the password entry must then be
			// present too, or toString on null throws. These two values are what loadLoginInfo
			// later uses to re-login.
			if (pogo.get("username")!=null) {
				editor.putString("username", pogo.get("username").toString());
				editor.putString("password", pogo.get("password").toString());
				editor.putString("client_id", "mobile_1");
				editor.putString("grant_type", "1");
				editor.putString("client_secret", "password");
			}

			// The openid is kept so that loadLoginInfo can fall back to it when no username and
			// password are stored.
			if (pogo.get("openid")!=null) {
				editor.putString("openid", pogo.get("openid").toString());
			}
			return editor.commit();
		}

		return false;
	}

	/**
	 * Both username and password must be in pogo; a missing entry throws on toString before
	 * anything is committed.
	 */
	public boolean saveRegisterInfo(Context context, Map<String, Object> pogo) {
		SharedPreferences settings = context
				.getSharedPreferences("native_info_user_private",
						Context.MODE_PRIVATE);
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("username", pogo.get("username").toString());
			editor.putString("password", pogo.get("password").toString());
			return editor.commit();
		}

		return false;
	}

	/**
	 * Caches the raw user-info JSON so that loadUserInfo can rebuild the profile without a network
	 * call.
	 */
	public boolean saveUserInfo(Context context, String userinfojson) {
		SharedPreferences settings = context
				.getSharedPreferences("native_info_user_private",
						Context.MODE_PRIVATE);

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("userinfojson", userinfojson);
			return editor.commit();
		}

		return false;
	}
	
	/**
	 * Rebuilds the in-memory user from the cached JSON, then loads system parameters if SysParam
	 * has none. The return value is false on every path and carries no status.
	 */
	public boolean loadUserInfo(Context context)
	{
		SharedPreferences settings = context
				.getSharedPreferences("native_info_user_private",
						Context.MODE_PRIVATE);
		if(settings!=null) {
			String userinfojson = settings.getString("userinfojson", "");

			// 如果有 用户信息json串 就解析，并且赋值给内存中的userinfo
			if (userinfojson!=null&&userinfojson.length()>0) {
				UserService.getInstance().parseUserJson(userinfojson,
						null, null);
			}
		}

		// Runs even when the user JSON was empty, so system parameters are restored whether or not
		// a user is stored.
		if (SysParam.getSysmap()==null) {
			loadSysParams(context);
		}

		return false;
	}

	/**
	 * Caches the system parameter JSON that loadSysParams reads back.
	 */
	public boolean saveSysParams(Context context, String sysparamjson) {
		SharedPreferences settings = context
				.getSharedPreferences("native_info_user_private",
						Context.MODE_PRIVATE);

		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("sysParamjson", sysparamjson);
			return editor.commit();
		}

		return false;
	}

	/**
	 * Parses the cached JSON through AccountService when it is non-empty; an empty or missing
	 * entry leaves SysParam untouched. Returns false on every path.
	 */
	public boolean loadSysParams(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences("native_info_user_private",
						Context.MODE_PRIVATE);
		if (settings!=null){
			String sysparamjson = settings.getString("sysParamjson", "");
			// 如果有 系统参数信息json串 就解析，并且赋值给内存中的sysparam
			if (sysparamjson!=null&&sysparamjson.length()>0) {
				AccountService.getInstance().parseSysParamJson(sysparamjson,
						null);
			}
		}
		return false;
	}

	/**
	 * Clears the stored login: blanks the password, openid and cached profile, and resets the
	 * check-in keys. It also resets the in-memory user, login token, cart count and member-token
	 * flag. The username entry is kept, so loadLoginInfo no longer finds both credentials and
	 * skips the password re-login.
	 */
	public boolean deleteRegisterInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("password", "");
			editor.putString("openid", "");
			editor.putString("userinfojson", "");
			/*put签到相关存入sp*/
			editor.putInt("checkindays",0);
			editor.putInt("checkinScore",0);
			editor.putInt("fanpaiScore",0);
			editor.putBoolean("isCheckIn",false);
			// putString with a null value removes the key, so later reads of checkindate get their
			// default.
			editor.putString("checkindate",null);
			
			UserInfo.setInstance();
			
			SystemConfig.shopcartnum=0;
			SystemConfig.tokenchange_member = true;
			
			// The tab activity may not exist, so the tab update is sent only to a live instance.
			if (ExpressTabActivity.instance!=null) {
				ExpressTabActivity.instance.setTabSelected(4,false);
			}
			
			UserInfo.getInstance().setUserId("");
			UserInfo.getInstance().setNickName("");
			UserInfo.getInstance().setAvatar("");
			Login.getInstance().setAccess_token("");
			// The in-memory state above is changed before the commit, so it is cleared even when
			// the commit returns false.
			return editor.commit();
		}

		return false;
	}
	
	/**
	 * City code and name are written in one commit so they stay paired for loadCitycode and
	 * loadCityname.
	 */
	public boolean saveCitycode(Context context, String citycode, String cityname) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("citycode", citycode);
			editor.putString("cityname",cityname);
			return editor.commit();
		}
		return false;
	}
	
	/**
	 * Returns an empty string when no city has been saved.
	 */
	public String loadCitycode(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);		
		if (settings != null) {
			return settings.getString("citycode", "");
		}
		return "";
	}
	
	
	/**
	 * Stamps the current wall-clock time in milliseconds; loadLastNewsTime returns it, or 0 if it
	 * was never saved.
	 */
	public boolean saveLastNewsTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putLong("lastnewstime", System.currentTimeMillis());
			return editor.commit();
		}
		return false;
	}
	
	
	public long loadLastNewsTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);		
		if (settings != null) {
			return settings.getLong("lastnewstime", 0);
		}
		return 0;
	}
	
	
	/**
	 * Returns the name saved alongside the code by saveCitycode, or an empty string when it is
	 * unset.
	 */
	public String loadCityname(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);		
		if (settings != null) {
			return settings.getString("cityname", "");
		}
		return "";
	}
	
	
	/**
	 * Stores the theme id as text; loadBaozhantheme converts it back to a number to pick an entry
	 * from initTheme.
	 */
	public boolean saveBaozhantheme(Context context, String baozhantheme) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("baozhantheme", baozhantheme);
			return editor.commit();
		}
		
		return false;
	}
	
	
	/**
	 * Reads the saved theme id, publishes it in SystemConfig.baozhantheme and returns the matching
	 * theme map. The id is 1-based: id "3" gives index 2, the third map built by initTheme. An id
	 * outside 1 to 10 throws IndexOutOfBoundsException, and a non-numeric id throws
	 * NumberFormatException. If the preferences are unavailable, an empty map is returned.
	 */
	public Map<String,String> loadBaozhantheme(Context context){
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		
		Map<String,String> cloththeme = new HashMap<String,String>();
		if (settings != null) {
			//加载主题id，如果没有记录，默认设置为1
			SystemConfig.baozhantheme = settings.getString("baozhantheme", "1");
			//加载主题
			cloththeme = initTheme().get(Integer.valueOf(SystemConfig.baozhantheme).intValue()-1);
		}
		return cloththeme;
	}
	
	/**
	 * Builds a fresh list of ten theme maps on every call, ordered so that the entry at index i
	 * has id i+1. Each map holds id, name and three hex colours under firstcolor, maincolor and
	 * bgcolor. loadBaozhantheme depends on this ordering.
	 */
	public static ArrayList<Map<String,String>> initTheme(){
		
		ArrayList<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		Map<String,String> theme1 = new HashMap<String,String>();
		theme1.put("id", "1");
		theme1.put("name", "酷黑");
		theme1.put("firstcolor", "#e7e7e7");
		theme1.put("maincolor", "#ffee90");
		theme1.put("bgcolor", "#000000");
		list.add(theme1);

		Map<String,String> theme2 = new HashMap<String,String>();
		theme2.put("id", "2");
		theme2.put("name", "深海");
		theme2.put("firstcolor", "#7f82ff");
		theme2.put("maincolor", "#a19fff");
		theme2.put("bgcolor", "#3933a2");
		list.add(theme2);

		Map<String,String> theme3 = new HashMap<String,String>();
		theme3.put("id", "3");
		theme3.put("name", "富贵紫");
		theme3.put("firstcolor", "#c68dcd");
		theme3.put("maincolor", "#dca9ff");
		theme3.put("bgcolor", "#6c3a9e");
		list.add(theme3);

		Map<String,String> theme4 = new HashMap<String,String>();
		theme4.put("id", "4");
		theme4.put("name", "青草地");
		theme4.put("firstcolor", "#57bb7f");
		theme4.put("maincolor", "#80e48c");
		theme4.put("bgcolor", "#318c3e");
		list.add(theme4);

		Map<String,String> theme5 = new HashMap<String,String>();
		theme5.put("id", "5");
		theme5.put("name", "爱吃蛋黄");
		theme5.put("firstcolor", "#b19661");
		theme5.put("maincolor", "#a97111");
		theme5.put("bgcolor", "#fff67d");
		list.add(theme5);
		
		Map<String,String> theme6 = new HashMap<String,String>();
		theme6.put("id", "6");
		theme6.put("name", "十里桃花");
		theme6.put("firstcolor", "#b5668d");
		theme6.put("maincolor", "#a43ca4");
		theme6.put("bgcolor", "#f6cfe4");
		list.add(theme6);
		
		Map<String,String> theme7 = new HashMap<String,String>();
		theme7.put("id", "7");
		theme7.put("name", "青青荷叶");
		theme7.put("firstcolor", "#5ea690");
		theme7.put("maincolor", "#119080");
		theme7.put("bgcolor", "#c5ebe0");
		list.add(theme7);

		Map<String,String> theme8 = new HashMap<String,String>();
		theme8.put("id", "8");
		theme8.put("name", "紫罗兰");
		theme8.put("firstcolor", "#827fe2");
		theme8.put("maincolor", "#5b4ad7");
		theme8.put("bgcolor", "#d4d3f3");
		list.add(theme8);
		
		Map<String,String> theme9 = new HashMap<String,String>();
		theme9.put("id", "9");
		theme9.put("name", " 小清新");
		theme9.put("firstcolor", "#67a16a");
		theme9.put("maincolor", "#387838");
		theme9.put("bgcolor", "#b9e7c1");
		list.add(theme9);
		
		Map<String,String> theme10 = new HashMap<String,String>();
		theme10.put("id", "10");
		theme10.put("name", "晴朗的天");
		theme10.put("firstcolor", "#5d80cf");
		theme10.put("maincolor", "#276dd6");
		theme10.put("bgcolor", "#aad2ff");
		list.add(theme10);
		
		return list;
	}
	
	//保存定位频率
	public boolean saveLocRate(Context context, int locRate) {
		// Saves the location rate that loadLocRate reads back; that method falls back to 15.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putInt("locRate", locRate);
			return editor.commit();
		}
		return false;
	}
	//保存语言
		public boolean saveLanguage(Context context, int language) {
			// Stores the language setting as an int; loadLanguage returns 0 when none is stored.
			SharedPreferences settings = context.getSharedPreferences(
		               "native_info_user_private", Context.MODE_PRIVATE);
			
			if (settings != null) {
				Editor editor = settings.edit();
				editor.putInt("language", language);
				return editor.commit();
			}
			return false;
		}
		
		public int loadLanguage(Context context) {
			SharedPreferences settings = context.getSharedPreferences(
		               "native_info_user_private", Context.MODE_PRIVATE);
			if (settings != null) {
				return settings.getInt("language",0);
			}
			return 0;
		}
	
	//读取定位频率
	public int loadLocRate(Context context) {
		// 15 is returned both when no rate is stored and when the preferences are unavailable.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		if (settings != null) {
			return settings.getInt("locRate",15);
		}
		return 15;
	}
	//保存手环地址
	public boolean saveShouhuanMaddress(Context context, String macaddress) {
		// Stores the band address text as given; loadShouhuanMaddress returns it, or an empty
		// string.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("shouhuanAddress", macaddress);
			return editor.commit();
		}
		return false;
	}
	//读取手环地址
	public String loadShouhuanMaddress(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		if (settings != null) {
			return settings.getString("shouhuanAddress", "");
		}
		return "";
	}
	
	/**
	 * Returns the stored password, which is blank after deleteRegisterInfo.
	 */
	public String loadoldpwd(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		if (settings != null) {
			return settings.getString("password", "");
		}
		return "";
	}
	
	/**
	 * Makes sure a device id exists, then starts a background re-login if no access token is in
	 * memory. The returned token is read right after the re-login task starts, not after it
	 * finishes, so it may still be empty. Callers that need the new token must read Login later.
	 * Returns null only when the preferences are unavailable.
	 */
	public String loadLoginInfo(Context context,Application application) {
		SharedPreferences settings = context
				.getSharedPreferences("native_info_user_private",
						Context.MODE_PRIVATE);
		if (settings != null) {
			String username = settings.getString("username", "");
			String password = settings.getString("password", "");
			String openid = settings.getString("openid", "");
			String refresh_token = settings.getString("refresh_token", "");
			
			// The id is generated once and persisted under mobileId, so later calls reuse the same
			// value. Build.SERIAL is tried first; when it is empty or reads unknown, the JPush
			// UDID is used instead.
			SystemConfig.mobileID=settings.getString("mobileId","");
			if (StringUtil.isEmpty(SystemConfig.mobileID)) {
				String serialId = Build.SERIAL;
				if (StringUtil.isEmpty(serialId) || serialId.equalsIgnoreCase("unknown")) {
					serialId = JPushInterface.getUdid(context);
				}
				Editor editor=settings.edit();
				editor.putString("mobileId",serialId);
				editor.commit();				
				SystemConfig.mobileID = serialId;
			}

			// Password login is preferred, and the openid path is taken only when username or
			// password is blank. With neither available, nothing is started.
			if (Login.getInstance().getAccess_token() == null||Login.getInstance().getAccess_token().length()==0) {
				if (!"".equals(username)&&!"".equals(password)) {
					relogin(username, password, context, application);
				}else if (!"".equals(openid)) {
					reloginauto(openid,context,application);
			    }
			}
			return Login.getInstance().getAccess_token();
		}
		return null;
	}

		/**
		 * Copies the stored access token into the Login singleton. When nothing is stored, the
		 * empty default is copied and overwrites any token already in memory.
		 */
		public static void loadAccessToken(Context context) {
		SharedPreferences settings = context.getSharedPreferences("native_info_user_private",
			Context.MODE_PRIVATE);
		if (settings != null) {
			String access_token = settings.getString("access_token", "");
			if(access_token!=null) {
				Login.getInstance().setAccess_token(access_token);
			}
		}
	}
	
	/**
	 * Stores the health value under a key built from health plus the username, so each account
	 * keeps its own value: username u1 gives key healthu1. loadGreenPass builds the same key from
	 * the username.
	 */
	public boolean saveGreenPass(Context context,int health) {
		SharedPreferences settings = context
				.getSharedPreferences("native_info_user_private",
						Context.MODE_PRIVATE);
		if (settings != null) {
			String username=settings.getString("username", "");
			if (username==null) {
				username=settings.getString("openid", "");
			}
			Editor editor=settings.edit();
			editor.putInt("health"+username,health);
		    return editor.commit();
		}
		return false;
	}
	
	/**
	 * Returns -1 when no value exists under the current username's key.
	 */
	public static int loadGreenPass(Context context) {
			SharedPreferences settings = context
					.getSharedPreferences("native_info_user_private",
							Context.MODE_PRIVATE);
			if (settings!=null) {
				String username=settings.getString("username", "");			
			    return settings.getInt("health"+username, -1);
			}
			return -1;
		}

	/**
	 * Runs AccountService.doLogin off the main thread with the given credentials, fixed client
	 * fields and the device id. The integer result is checked in onPostExecute, but nothing
	 * further is done with it there.
	 */
	public void relogin(String username, String password, Context context,Application application) {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("username", username);
				map.put("password", password);
				map.put("client_id", "mobile_1");
				map.put("client_secret", "1");
				map.put("grant_type", "password");
				// SystemConfig.mobileID must already be set; loadLoginInfo sets it before calling
				// this.
				map.put("mobileId", SystemConfig.mobileID);

				return AccountService.getInstance().doLogin(map,
						context, application);					
			}

			@Override
			protected void onPostExecute(Integer result) {
				// success

				if (result == null)
					return;

				if (result.intValue() == 0) {
					// 登陆成功

				}
			}
		}.execute();
	}

	/**
	 * Runs AccountService.doLoginAuto with the openid and device id off the main thread. On a
	 * result of 0 it registers push tags on the main thread.
	 */
	public void reloginauto(final String openid, final Context context,final Application application) {

		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("openid", openid);
					map.put("mobileId", SystemConfig.mobileID);

			        return AccountService.getInstance().doLoginAuto(
							map, context, application);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Tags are sent only after a successful login. The set holds the device id
				// followed by whichever wallet addresses are non-empty; LinkedHashSet keeps that
				// order and drops duplicates.
				if ((result != null) && (result.intValue() == 0)) {
					TagAliasBean tagaliasbean = new TagAliasBean();
					tagaliasbean.action = 2;
					Set<String> tagSet = new LinkedHashSet<String>();
					tagSet.add(SystemConfig.mobileID);
					Map<String,String> wallet=loadWallet(context);
					if(wallet!=null){
						if(!StringUtil.isEmpty(wallet.get("address"))){
							String address=wallet.get("address");
							if(address.startsWith("0x"))
							{
								tagSet.add(address.substring(2, address.length()-2));
							}
						}
						
						if(!StringUtil.isEmpty(wallet.get("btcAddress"))){
							tagSet.add(wallet.get("btcAddress"));
						}
						
						if(!StringUtil.isEmpty(wallet.get("elaAddress"))){
							tagSet.add(wallet.get("elaAddress"));
						}
					}
					
					tagaliasbean.tags = tagSet;
					tagaliasbean.isAliasAction = false;
					TagAliasOperatorHelper.getInstance().handleAction(context, TagAliasOperatorHelper.sequence, tagaliasbean);
				}
			}
		}.execute();
	}
	//用户钱包信息变化
	public void setWalletAccountTag(Context context){
		// Rebuilds the push tag set after the wallet changes and sends it through
		// TagAliasOperatorHelper. The tag building matches reloginauto, except that
		// SystemConfig.CITYCODE is also added after the device id.
		TagAliasBean tagaliasbean = new TagAliasBean();
		tagaliasbean.action = 2;
		Set<String> tagSet = new LinkedHashSet<String>();
		tagSet.add(SystemConfig.mobileID);
		tagSet.add(SystemConfig.CITYCODE);
		Map<String,String> wallet=loadWallet(context);
		if(wallet!=null){
			if(!StringUtil.isEmpty(wallet.get("address"))){
				String address=wallet.get("address");
				if(address.startsWith("0x"))
				{
					tagSet.add(address.substring(2, address.length()-2));
				}
			}
			
			if(!StringUtil.isEmpty(wallet.get("btcAddress"))){
				tagSet.add(wallet.get("btcAddress"));
			}
			
			if(!StringUtil.isEmpty(wallet.get("elaAddress"))){
				tagSet.add(wallet.get("elaAddress"));
			}
		}
		
		tagaliasbean.tags = tagSet;
		tagaliasbean.isAliasAction = false;
		TagAliasOperatorHelper.getInstance().handleAction(context, TagAliasOperatorHelper.sequence, tagaliasbean);

	}

	/**
	 * Reads the islogin flag, defaulting to false.
	 */
	public boolean loadLoginid(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		if (settings != null) {
			return settings.getBoolean("islogin", false);
		}
		return false;
	}
	
	/**
	 * Writes only the wallet fields present in data, so keys left out keep their previous values
	 * instead of being cleared. Returns the commit result.
	 */
	public boolean saveWallet(Context context,Map<String,String> data) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_wallet", Context.MODE_PRIVATE);
		
		if (settings != null) {
			Editor editor = settings.edit();
			if (data.get("address")!=null) {
				editor.putString("address", data.get("address").toString());
			}
			
			if (data.get("btcAddress")!=null) {
				editor.putString("btcAddress", data.get("btcAddress").toString());
			}
			
			if (data.get("elaAddress")!=null) {
				editor.putString("elaAddress", data.get("elaAddress").toString());
			}
			
			if (data.get("walletname")!=null) {
				editor.putString("walletname", data.get("walletname").toString());
			}
			if(data.get("mnemonic")!=null)
			{
				editor.putString("mnemonic", data.get("mnemonic").toString());
			}
			if (data.get("pwdnote")!=null) {
				editor.putString("pwdnote", data.get("pwdnote").toString());
			}
			if (data.get("btcPwdnote")!=null) {
				editor.putString("btcPwdnote", data.get("btcPwdnote").toString());
			}
			if (data.get("elaPwdnote")!=null) {
				editor.putString("elaPwdnote", data.get("elaPwdnote").toString());
			}
			if(data.get("pwd")!=null)
			{
				// pwd is stored here, though loadWallet does not return it.
				editor.putString("pwd",data.get("pwd"));
			}
			
			// Refreshes SystemConfig.openedFinger from the stored fingerprint flag, defaulting to
			// true. This read sees the file before the edits above are committed, which does not
			// matter because none of them touch openFinger.
			SystemConfig.openedFinger = settings.getBoolean("openFinger", true);
			return editor.commit();
		}
		return false;
    }
	
	/**
	 * Upserts the password for one wallet address in the database, then mirrors it in the
	 * in-memory WalletAccounts. An existing row gets only its pwd changed; otherwise a new row is
	 * inserted with the given note, a fixed wallet name and an empty mnemonic. Values pass through
	 * escapeSql before being spliced into the SQL text.
	 */
	public void updateAccountPwd(Context context,String pwd,String pwdNote,String address){
		DBHelper dbhelper=new DBHelper(context);
		ArrayList<String> sqllist = new ArrayList<>();
		if(dbhelper.selectAccountByaddress(address)){
			//更新
			String sql = "update " + DBHelper.TABLE_WALLETACCOUNTS+" set pwd='"+escapeSql(pwd)+"'"+" where address='"+escapeSql(address)+"'";
			sqllist.add(sql);
		}else{
			//插入
			String sql = "insert into " + DBHelper.TABLE_WALLETACCOUNTS+"(address,pwdnote,pwd,walletname,mnemonic)"+" values"+"('"+escapeSql(address)+"','"+escapeSql(pwdNote)+"','"+escapeSql(pwd)+"','bestmetro','')";
			sqllist.add(sql);
		}
		// The single statement goes through the transaction helper, which takes a list of
		// statements.
		dbhelper.executeTransactionSQLBoolean(sqllist);
		// When an account object is already in memory, only its password is updated; its address
		// stays as it was, even if a different address was passed.
		if(WalletAccounts.getAccounts()!=null){
			WalletAccounts.getAccounts().setPwd(pwd);;
		}else{
			WalletAccounts tAccounts =new WalletAccounts();
			tAccounts.setPwd(pwd);
			tAccounts.setAddress(address);
			WalletAccounts.setAccounts(tAccounts);
		}
		
	}

	//转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal: it's becomes
		// it''s. A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns a map with the eight address, name, mnemonic and note keys, each empty when unset;
	 * pwd and openFinger are not included. The map is empty only if the preferences are
	 * unavailable.
	 */
	public Map<String,String> loadWallet(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_wallet", context.MODE_PRIVATE);
		Map<String,String> wallet=new HashMap<String, String>();
		if(settings!=null)
		{
			wallet.put("address", settings.getString("address", ""));
			wallet.put("btcAddress", settings.getString("btcAddress",""));
			wallet.put("elaAddress", settings.getString("elaAddress", ""));
			wallet.put("walletname", settings.getString("walletname", ""));
			wallet.put("mnemonic", settings.getString("mnemonic", ""));
			wallet.put("pwdnote", settings.getString("pwdnote", ""));
			wallet.put("btcPwdnote", settings.getString("btcPwdnote", ""));
			wallet.put("elaPwdnote", settings.getString("elaPwdnote", ""));
			return wallet;
			
		}
		return wallet;		
	}
	

	//保存签到天数和积分
	public boolean saveCheckInDay(Context context,int checkinDays,int checkinScore,int fanpaiScore) {
		// Counts of zero or less are not written, so a zero leaves the previous value in place,
		// while fanpaiScore is always written. The date stamp is set to today so that
		// loadCheckInDays and loadCheckInScore accept the record.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		
		if (settings != null) {
			Editor editor = settings.edit();
			if (checkinDays>0) {				
				editor.putInt("checkindays", checkinDays);
			}
			if (checkinScore>0) {			
			   editor.putInt("checkinScore", checkinScore);
			}
			editor.putInt("fanpaiScore", fanpaiScore);
			
			Date date = new Date();
			// The yyyy-MM-dd stamp, formatted in the device's default time zone, is what every
			// daily loader compares against.
			SimpleDateFormat datef=new SimpleDateFormat("yyyy-MM-dd");
			
			editor.putString("checkindate", datef.format(date));
			
			return editor.commit();
		}
		
		return false;
	}	
	
	//保存指纹
	public boolean saveFingerVerify(Context context,boolean openFinger) {
		// Persists the fingerprint choice and updates SystemConfig.openedFinger at once, so the
		// in-memory flag changes even if the commit fails.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_wallet", Context.MODE_PRIVATE);
		
		if (settings!=null) {
			Editor editor=settings.edit();
			editor.putBoolean("openFinger", openFinger);
			SystemConfig.openedFinger=openFinger;
			return editor.commit();
		}
		
	    return false;
	}

	/**
	 * Works like the four-argument version, but also stores isNotCheckIn under the isCheckIn key
	 * that loadCheckInDays reads.
	 */
	public boolean saveCheckInDay(Context context,int checkinDays,int checkinScore,int fanpaiScore,boolean isNotCheckIn) {
		SharedPreferences settings = context.getSharedPreferences(
				"native_info_user_private", Context.MODE_PRIVATE);

		if (settings != null) {
			Editor editor = settings.edit();
			if (checkinDays>0) {
				editor.putInt("checkindays", checkinDays);
			}
			if (checkinScore>0) {
				editor.putInt("checkinScore", checkinScore);
			}
			editor.putInt("fanpaiScore", fanpaiScore);
			editor.putBoolean("isCheckIn",isNotCheckIn);

			Date date = new Date();
			SimpleDateFormat datef=new SimpleDateFormat("yyyy-MM-dd");

			editor.putString("checkindate", datef.format(date));

			return editor.commit();
		}

		return false;
	}
		
	/**
	 * Returns checkindays and isCheckIn only when checkindate equals today's date. A record
	 * stamped on an earlier day, or no record at all, yields an empty map.
	 */
	public Map<String,Object> loadCheckInDays(Context context) {
		Map<String,Object> checkindays=new HashMap<>();
		
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		if(settings!=null)
		{
			Date date = new Date();	
			SimpleDateFormat datef=new SimpleDateFormat("yyyy-MM-dd");
			String checkindate=settings.getString("checkindate", ""); 
			
			if(datef.format(date).equals(checkindate))
			{
				//如果是当天的就可以赋值
				checkindays.put("checkindays", settings.getInt("checkindays", 0));
				checkindays.put("isCheckIn",settings.getBoolean("isCheckIn",false));

			}
			else
			{
				//如果不是当天是明天，则应当显示0
				
			}
			return checkindays;
		}
		else
		{
			return checkindays;
		}		
		
	}	
		
	/**
	 * Follows the same date rule as loadCheckInDays: today's record yields checkinScore and
	 * fanpaiScore, and anything else gives an empty map.
	 */
	public Map<String,Integer> loadCheckInScore(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		Map<String,Integer> checkinscore=new HashMap<String,Integer>();
		if(settings!=null)
		{
			Date date = new Date();	
			SimpleDateFormat datef=new SimpleDateFormat("yyyy-MM-dd");		
			String checkindate=settings.getString("checkindate", ""); 		
			
			if(datef.format(date).equals(checkindate))
			{
				//单独查询某一天签到信息的时候
				int checkin = settings.getInt("checkinScore", 0);
				//如果是负数代表当天没有翻牌，需要给系统定的分，如果是具体分数就原封不动返回
				int fanpai = settings.getInt("fanpaiScore", -1);
				checkinscore.put("checkinScore", checkin);
				checkinscore.put("fanpaiScore", fanpai);				
			}
			else
			{
				//如果不是当天是明天，则应当显示0		
				
			}
			return checkinscore;
		}
		else
		{
			return checkinscore;
		}		
		
	}
	/*保存翻牌随机数*/
	public boolean saveFanPaiRandom(Context context, String random){
		// Saves the flip random value and stamps checkindate with today, so loadFanPairandom
		// returns it only for the rest of this day.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("random", random);
			Date date = new Date();
			SimpleDateFormat datef=new SimpleDateFormat("yyyy-MM-dd");	
			editor.putString("checkindate", datef.format(date));
			return editor.commit();			
		}
		return false;
	}
	
	/*拿到翻牌随机数*/
	public String loadFanPairandom(Context context){
		// Returns an empty string when the stored stamp is not today's date.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		if (settings != null) {
			Date date = new Date();	
			SimpleDateFormat datef=new SimpleDateFormat("yyyy-MM-dd");	
			String checkindate=settings.getString("checkindate", ""); 	
			if(datef.format(date).equals(checkindate))
			{
				return settings.getString("random", "");	
			}
			else
			{
				return "";
			}
		}
		return "";
	}
	
	/*保存地铁提醒的超额数目*/
	public boolean saveMetroNum(Context context, Map<String, Object> info) {
		// noRemind is written whenever present. metroNum, isFull and today's metroRemindate are
		// written only when isFull is present, so a call carrying just noRemind leaves the
		// threshold and the date untouched.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_metro_remind_private", Context.MODE_PRIVATE);
		
		if (settings != null) {
			Editor editor = settings.edit();
			if (info.get("noRemind")!=null) {				
				editor.putString("noRemind", info.get("noRemind").toString());
			}
			if(info.get("isFull")!=null)//有isFull的参数就代表是更新了超额提醒，否则只是单纯地设置不提醒
			{
				if (info.get("metroNum")!=null) {
					editor.putString("metroNum", info.get("metroNum").toString());
				}
				editor.putString("isFull", info.get("isFull").toString());
				Date date = new Date();
				SimpleDateFormat datef=new SimpleDateFormat("yyyy-MM-dd");	
				editor.putString("metroRemindate", datef.format(date));
			}
			return editor.commit();
		}
		return false;
	}
	/********
	 * @param metro 当前用户的地铁等级
	 * @return 是否需要提醒*/
	public boolean loadMetroNum(Context context,double metro,boolean isToMetroRank) {
		// Decides whether to show the metro reminder. With isFull set to true it compares against
		// the saved rank: saved 250 and metro 360 differ by 110, which is at least 100, so it
		// returns true, while metro 340 gives 90 and false. Otherwise, a reminder date of today
		// returns isToMetroRank, and any other date returns false only when noRemind is true.
		// Missing preferences return true.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_metro_remind_private", Context.MODE_PRIVATE);
		if (settings != null) {
		   String isfull = settings.getString("isFull", "");
		   if(isfull.equals("true"))
		   {
			   String metroRank = settings.getString("metroNum","0");
			   //地铁等级超出100级的时候
			   if(metro - Double.parseDouble(metroRank)>= 100.0){
				   return true;
			   }else{
				   return false;
			   }
		   }
		   else
		   {
			   Date date = new Date();	
			   SimpleDateFormat datef=new SimpleDateFormat("yyyy-MM-dd");	
			   String remindate=settings.getString("metroRemindate", "");
			   if(datef.format(date).equals(remindate))
			   {
				   //同一天只地铁提醒一次
				   if(isToMetroRank)
				   {
					   return true;
				   }
				   return false;
			   }
			   else
			   {
				   if(settings.getString("noRemind", "false").equals("true"))
				   {
					   return false;
				   }
				   return true;
			   }
		   }
		}
		return true;
	}
	/*提醒后需要清楚缓存*/
	public boolean saveMetroNumClear(Context context)
	{
		// Clears every key in the metro-reminder file. The next loadMetroNum then falls through to
		// the noRemind and date checks with defaults and returns true.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_metro_remind_private", Context.MODE_PRIVATE);
		if (settings != null) {
			Editor editor = settings.edit();
			editor.clear();
			return editor.commit();
		}
		return false;
	}
	
	
	//保存每日一题和积分

	public boolean saveEveryDayProblem(Context context,String rightAnswer,String score,boolean isRight,String pid) {
		// score is written only when non-empty, and rightAnswer, isRight and pid only when
		// rightAnswer is non-empty. Null strings throw on length(). The date stamp is refreshed on
		// every call.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);		
		if (settings != null) {
			Editor editor = settings.edit();
			if (score.length()>0) {				
				editor.putString("score", score);
			}
			if (rightAnswer.length()>0) {				
				editor.putString("rightAnswer", rightAnswer);
				editor.putBoolean("isRight",isRight);
				editor.putString("pid", pid);
			}
			Date date = new Date();
			SimpleDateFormat datef=new SimpleDateFormat("yyyy-MM-dd");			
			editor.putString("everydayProblemdate", datef.format(date));			
			return editor.commit();
		}		
		return false;
	}

	/**
	 * Blanks score, pid, rightAnswer and the date stamp, so loadEveryDayProblem returns an empty
	 * map until the next save; isRight is left as stored.
	 */
	public boolean saveEveryDayProblemClear(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"native_info_user_private", Context.MODE_PRIVATE);
		if (settings != null) {
			Editor editor = settings.edit();

			editor.putString("score","");
			editor.putString("pid","");
			editor.putString("rightAnswer","");
			editor.putString("everydayProblemdate","");
			return editor.commit();
		}
		return false;
	}

	/**
	 * For today's record, returns score, pid, rightAnswer and isRight, with isRight turned into
	 * the text true or false; otherwise returns an empty map.
	 */
	public Map<String,String> loadEveryDayProblem(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		Map<String,String> score=new HashMap<String,String>();
		if(settings!=null)
		{
			Date date = new Date();	
			SimpleDateFormat datef=new SimpleDateFormat("yyyy-MM-dd");		
			String checkindate=settings.getString("everydayProblemdate", ""); 		
			
			if(datef.format(date).equals(checkindate))
			{
				
				score.put("score", settings.getString("score", ""));		
				score.put("pid", settings.getString("pid", ""));	
				score.put("rightAnswer", settings.getString("rightAnswer", ""));	
				score.put("isRight", settings.getBoolean("isRight", false)+"");
			}
			else
			{
				//如果不是当天是明天，则应当显示0
				
				
			}
			return score;
		}
		else
		{
			return score;
		}		
		
	}
	
	//保存头像URL
	public boolean saveImgURL(Context context, String imgURL) {
		// Stores the avatar URL that loadImgURL reads back.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("imgURL", imgURL);
			return editor.commit();
		}
		
		return false;
	}
	//读取头像URL
	public String loadImgURL(Context context) {
		// Also publishes the stored URL in SystemConfig.avatarurl, which is empty when none is
		// saved.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		if (settings != null) {
			SystemConfig.avatarurl = settings.getString("imgURL", "");
			return SystemConfig.avatarurl;
		}
		return "";
	}
	
	//保存币种单位
	public boolean saveCurrencyUnit(Context context) {
		// Persists whatever SystemConfig.currencyUnit currently holds, so that field must be set
		// before this call.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putString("currencyUnit", SystemConfig.currencyUnit);
			return editor.commit();
		}
		
		return false;
	}
	//读取币种单位
	public String loadCurrencyUnit(Context context) {
		// Sets SystemConfig.currencyUnit from storage, with CNY as the default.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		if (settings != null) {
			SystemConfig.currencyUnit = settings.getString("currencyUnit", "CNY");
			return SystemConfig.currencyUnit;
		}
		return "CNY";
	}
	
	//读取消息的推送的最新时间
	public Long loadNativeNewsTime(Context context,String newstype) {
		// Timestamps are kept per news type in the wallet file under news_send_time plus the type:
		// type 2 uses key news_send_time2. Returns 0 when none is saved.
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_wallet", Context.MODE_PRIVATE);
		if (settings!=null) {
			return settings.getLong("news_send_time"+newstype, 0);
		}
		return 0l;
	}
	
	/**
	 * Pairs with loadNativeNewsTime through the same per-type key.
	 */
	public boolean saveNativeNewsTime(Context context,String newstype,long sendtime) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_wallet", Context.MODE_PRIVATE);		
		if (settings != null) {
			Editor editor = settings.edit();
			if (editor != null) {
				editor.putLong("news_send_time"+newstype, sendtime);
				return editor.commit();
			}
		}
		return false;
	}
	
	/**
	 * Records the current time; loadTransferTime uses it to block another transfer for 30 seconds.
	 */
	public boolean saveTransferTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);
		
		if (settings != null) {
			Editor editor = settings.edit();
			editor.putLong("transfertime", System.currentTimeMillis()); // 设置转账时间
			return editor.commit();
		}
		return false;
	}
	
	/**
	 * Returns false while fewer than 30000 ms have passed since saveTransferTime: saved at t and
	 * checked at t plus 12000 gives 12000, below 30000, so false. With no saved time, last is 0
	 * and the result is true.
	 */
	public boolean loadTransferTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
	               "native_info_user_private", Context.MODE_PRIVATE);		
		if (settings != null) {
			long last=settings.getLong("transfertime", 0);
			if(System.currentTimeMillis()-last<30*1000) return false;
		}
		return true;
	}

	/**
	 * Writes only the privacy fields present in map; version is stored under privacyVersion, the
	 * key loadPrivacy reads. privacyState must parse as an int, or NumberFormatException is
	 * thrown. Returns true when the preferences are unavailable.
	 */
	public boolean savePrivacy(Context context, Map<String, Object> map) {
		SharedPreferences settings = context.getSharedPreferences(
				"native_info_app_system", Context.MODE_PRIVATE);
		if (settings != null) {
			Editor editor = settings.edit();
			if (editor != null) {
				if (map.get("privacyContent") != null) {
					editor.putString("privacyContent", map.get("privacyContent").toString());
				}
				if (map.get("privacyLink") != null) {
					editor.putString("privacyLink", map.get("privacyLink").toString());
				}

				if (map.get("privacyState") != null) {
					editor.putInt("privacyState", Integer.parseInt(map.get("privacyState").toString()));
				}
				if (map.get("version") != null) {
					editor.putString("privacyVersion", map.get("version").toString());
				}
				return editor.commit();
			}
		}
		return true;
	}

	/**
	 * Returns all four privacy keys with defaults: empty strings, and 0 for privacyState.
	 */
	public Map<String, Object> loadPrivacy(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"native_info_app_system", Context.MODE_PRIVATE);
		Map<String, Object> map = new HashMap<>();
		if(settings!=null) {
			map.put("privacyContent", settings.getString("privacyContent", ""));
			map.put("privacyState", settings.getInt("privacyState", 0));
			map.put("privacyLink", settings.getString("privacyLink", ""));
			map.put("privacyVersion", settings.getString("privacyVersion", ""));
		}
		return map;
	}

	/**
	 * Appends strcontent plus CRLF to filePath + fileName, creating the folder and the file first.
	 * The path is joined by plain concatenation, so filePath needs its trailing separator.
	 * Exceptions are caught and dropped.
	 */
	public static void  writeTxtToFile(String strcontent,String filePath,String fileName){
		//生成文件夹之后，再生成文件，不然会出错
		makeFilePath(filePath, fileName);

		String strFilePath = filePath+fileName;
		// 每次写入时，都换行写
		String strContent = strcontent + "\r\n";
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// rwd mode writes content synchronously, and seeking to the current length makes each
			// write append rather than overwrite.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			raf.seek(file.length());
			raf.write(strContent.getBytes());
			raf.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Creates the folder and an empty file if they are missing. The File is returned even when
	 * creation fails, because it is built before createNewFile runs.
	 */
	public static File makeFilePath(String filePath, String fileName) {
		File file = null;
		makeRootDirectory(filePath);
		try {
			file = new File(filePath + fileName);
			if(!file.exists())
			{
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * mkdir creates only the last folder level and fails quietly if a parent is missing;
	 * writeTxtToFile calls mkdirs when the file still does not exist afterwards.
	 */
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {

		}
	}
}
