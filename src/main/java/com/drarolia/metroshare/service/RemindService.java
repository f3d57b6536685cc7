/*
 * Tracks the device's position with the AMap location client and, each time the reported address
 * changes, asks MapService to resolve the nearby station on a background task. It then alerts the
 * rider with an on-screen window and a system notification when a single watched station, a route
 * transfer or the route's destination is reached. State is shared through static SystemConfig
 * fields and the BusList remind route, while currents and the lastStation/lastStationTime pair
 * keep the route progress and a ten-minute stay timer between fixes. onCreate must load the
 * interval before starting location, and onStartCommand resets progress and arms a wakeup alarm;
 * file-writing and pinyin helpers sit alongside.
 */
package com.drarolia.metroshare.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import cn.jpush.android.service.AlarmReceiver;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.caltevan.bsbandlib.listeners.BSSendCmdListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.entity.BusList;
import com.drarolia.metroshare.entity.Segment;
import com.drarolia.metroshare.express.core.ExpressTabActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播提醒
 */
public class RemindService extends Service{

	/**
	 * Created by initLocation in onCreate and stopped in onDestroy; startLocation and stopLocation
	 * assume it is non-null.
	 */
	private AMapLocationClient locationClient = null;
	/**
	 * Filled by resetOption and pushed to the client by startLocation, replacing the default
	 * option that initLocation set.
	 */
	private AMapLocationClientOption locationOption = new AMapLocationClientOption();

	private String TAG = getClass().getName();
	/**
	 * Last address seen by the listener; a station lookup runs only when a new fix's address
	 * differs from it.
	 */
	public static String locationstr = "";
	private String Process_Name = "com.drarolia.metroshare.service.RemindService";

	/**
	 * Index into the remind route's segment list where the search for the current stop starts;
	 * moving it past a transfer stops the same transfer being announced again.
	 */
	private int currents = 0;

	/**
	 * Station id recorded when the stay timer started after a failed lookup.
	 */
	String lastStation = "";
	/**
	 * Wall-clock milliseconds when the stay timer started; 0 means the timer is not running.
	 */
	long lastStationTime = 0;


	@Override
	public void onCreate() {
		super.onCreate();

		// Must run before initLocation/startLocation because resetOption reads
		// SystemConfig.locationRate, in seconds, to set the update interval.
		SystemConfig.locationRate = NativeDataService.getInstance().loadLocRate(getApplicationContext());
		initLocation();
		if(locationClient != null)
			startLocation();

	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		Log.w(TAG, "in onStart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.w(TAG, "in onStartCommand");

		// Each start clears trip progress so the next fix's address counts as changed and the
		// segment search restarts at the first segment.
		locationstr = "";
		currents = 0;
		SystemConfig.currentStation = "";

		// 10 * 60 * 1000 = 600000 ms, so the alarm fires ten minutes after this call.
		int anHour = 10 * 60 * 1000;
		long triggerAtTime = SystemClock.elapsedRealtime() + anHour;

		Intent i = new Intent(this, AlarmReceiver.class);
		// Request code 0 with the same intent yields an equal PendingIntent on every start, so
		// am.set replaces the earlier alarm instead of adding another.
		PendingIntent bgIntent = PendingIntent.getBroadcast(this,0,i,0);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts time since boot including sleep and wakes the device when
		// the alarm fires.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, bgIntent);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Only stops updates; the client itself is not destroyed here.
		locationClient.stopLocation();
		Log.w(TAG, "in onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {

		// The service cannot be bound; it is only started.
		return null;
	}

	/**
	 * 初始化定位
	 *
	 */
	private void initLocation(){
		//初始化client
		locationClient = new AMapLocationClient(this.getApplicationContext());
		//设置定位参数
		locationClient.setLocationOption(getDefaultOption());
		// 设置定位监听
		locationClient.setLocationListener(locationListener);
	}

	/**
	 * 默认的定位参数
	 *
	 */
	private AMapLocationClientOption getDefaultOption(){
		// Used only until startLocation swaps in locationOption, which prefers GPS and disables
		// cached fixes.
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
		mOption.setGpsFirst(false);//设置是否gps优先
		mOption.setHttpTimeOut(30000);//设置网络请求超时时间
		// 30 000 ms, so one fix every thirty seconds under this option.
		mOption.setInterval(1000 * 30);//设置定位间隔
		mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
		mOption.setOnceLocation(false);//设置是否单次定位
		mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
		// A static setter, so the protocol choice applies process-wide, not just to this option
		// object.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
		mOption.setSensorEnable(true);//设置是否使用传感器
		mOption.setWifiScan(true); //设置是否开启wifi扫描
		mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
		return mOption;
	}

	/**
	 * 重置定位参数
	 */
	private void resetOption(){
		locationOption.setNeedAddress(true);
		locationOption.setGpsFirst(true);
		locationOption.setLocationCacheEnable(false);
		locationOption.setOnceLocation(false);
		locationOption.setOnceLocationLatest(false);
		locationOption.setSensorEnable(true);

		// locationRate is seconds, e.g. 20 gives a 20000 ms interval.
		locationOption.setInterval(SystemConfig.locationRate * 1000);//设置定位间隔
		locationOption.setHttpTimeOut(30000);//设置网络请求超时时间
	}

	private void startLocation(){
		// The option must be updated before setLocationOption so the client starts with the
		// configured interval.
		resetOption();
        // 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	private void stopLocation(){
		// 停止定位
		locationClient.stopLocation();
	}

	/**
	 * 销毁定位
	 *
	 */
	private void destroyLocation(){
		// After this both fields are null, so initLocation has to run again before startLocation
		// or stopLocation can be used.
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	/**
	 * 定位监听
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			if (null != loc) {
				// Fixes carrying error code 12 or 13 are skipped entirely and leave
				// SystemConfig.location unchanged.
				if ((loc.getErrorCode() != 12) && (loc.getErrorCode() != 13)) {
					// Stored as "longitude,latitude", e.g. "121.47,31.23", which is the form
					// passed to the reverse lookup.
					SystemConfig.location = loc.getLongitude() + "," + loc.getLatitude();
					// Fixes with zero or negative longitude still update SystemConfig.location
					// above but trigger no lookup or timer check.
					if (loc.getLongitude() > 0) {
						if(!locationstr.equals(loc.getAddress())){    //地址有改变时
							locationstr = loc.getAddress();
							// With no network the address is still remembered, so the same address
							// will not trigger a lookup later until it changes again.
							if(AndroidTools.netWorkAvailable(getApplicationContext())){
								getStationBylocation(SystemConfig.location);
							}
						}else{
							// With the address unchanged, a stay timer that has been running for
							// over ten minutes sends message 9 once and is then cleared.
							if((lastStationTime > 0) && (System.currentTimeMillis() - lastStationTime > 1000 * 60 * 10)){
								if((ExpressTabActivity.instance != null) && (ExpressTabActivity.instance.handler != null)){
									ExpressTabActivity.instance.handler.sendEmptyMessage(9);
								}
								lastStationTime = 0;
							}
						}
					}
				}
			} else {
				// A null fix is treated as missing location permission and shown as a toast.
				AndroidTools.toastError(getApplicationContext(), " 打开定位权限让我找到你，这样才不会坐过站。 ");
			}
		}
	};

	/**
	 * 根据经纬度获取站点,并广播提醒
	 *
	 * @param location
	 */
	private void getStationBylocation(final String location){

		// The network lookup runs in doInBackground; onPostExecute runs on the main thread, where
		// the SystemConfig fields and the activity handler are used.
		new AsyncTask<Void, Void, Integer>(){

			@Override
			protected Integer doInBackground(Void... voids) {

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("location", location);
				return MapService.getInstance().doGetRegeo(params, getApplicationContext(), getApplication());
			}

			@Override
			protected void onPostExecute(Integer status) {
				// Status 0 takes the arrival branch; any other value, including null, takes the
				// stay-timer branch below.
				if(status != null && status == 0){
					// A successful lookup stops any running stay timer.
					lastStationTime = 0;
					if(SystemConfig.windownoticeauto && (ExpressTabActivity.instance != null) && (ExpressTabActivity.instance.handler != null)){
						ExpressTabActivity.instance.handler.sendEmptyMessage(ExpressTabActivity.FLOATVIEW_UPDATE);
					}
					if(SystemConfig.noticeauto){
						// Records the ride only when automatic noticing is enabled.
						saveData(SystemConfig.currentStationID, SystemConfig.currentStation, location);
					}

					// A single watched station takes priority over the route; its id and name are
					// cleared after alerting so it fires once.
					if((SystemConfig.noticesid != null) && (SystemConfig.noticesid.length() > 0) && (SystemConfig.currentStationID.equals(SystemConfig.noticesid))){
						// Every capital N in the string resource is replaced by the watched
						// station's name.
						String windowCon = getString(R.string.plan_title_remind_notice).replace("N", SystemConfig.noticesname);
						new MainActivity().showWindowNotice(windowCon, getApplicationContext());
						showNotification(windowCon);
						stationRemindLog(SystemConfig.remindStationID, "dest", SystemConfig.noticesid, SystemConfig.noticesname);
						SystemConfig.noticesid = "";
						SystemConfig.noticesname = "";
					} else {

						BusList list = BusList.getRemindBuslist();
						if (list != null) {
							// -1 means the current station is not in the pass list; e.g. five
							// names with the match at index 1 give 5 - 1 - 1 = 3 stops left.
							SystemConfig.countStation = -1;
							if(BusList.getPassdepotnameList() != null) {
								for (int i = 0; i < BusList.getPassdepotnameList().length; i++) {
									String[] station = BusList.getPassdepotnameList();
									if (SystemConfig.currentStation.equals(station[i])) {
										SystemConfig.countStation = station.length - i - 1;
										break;
									}
								}
							}
							if (list.getSegmentlist() != null && list.getSegmentlist().size() > 0) {
								// Starts at currents so segments already passed are not matched
								// again.
								for (int i = currents; i < list.getSegmentlist().size(); i++) {
									Segment segment = list.getSegmentlist().get(i);
									// Matching uses the Chinese name against each segment's end
									// stop.
									if (SystemConfig.currentStation_zh_name.equals(segment.getEndname())) {
										String windowCon = null;
										String remindType = null;
										// A match on any segment but the last is a transfer: the
										// message names the transfer stop and the next segment's
										// line, and currents moves past it.
										if (i < (list.getSegmentlist().size() - 1)) {
											Segment segment2 = list.getSegmentlist().get(i + 1);
											windowCon = String.format(getString(R.string.plan_title_remind_notice_transfer), segment.getEndname(), segment2.getBusname());
											currents = i + 1;
											remindType = "transfer";
										} else {
											// A match on the last segment is the destination: the
											// route is cleared, so later fixes skip this branch,
											// and message 4 is sent.
											windowCon = getString(R.string.plan_title_remind_notice).replace("N", SystemConfig.currentStation);
											BusList.setRemindBuslist(null);
											if((ExpressTabActivity.instance != null) && (ExpressTabActivity.instance.handler != null)){
												ExpressTabActivity.instance.handler.sendEmptyMessage(4);
											}
											remindType = "dest";
										}
										new MainActivity().showWindowNotice(windowCon, getApplicationContext());
										showNotification(windowCon);
										stationRemindLog(SystemConfig.remindLineID, remindType, "", SystemConfig.currentStation);
										// At most one reminder is raised per lookup.
										break;
									}
								}
							}
						}
					}
				}else{

					// A failed lookup at the same station as when the timer started checks whether
					// more than ten minutes have passed, then sends message 9 and clears the
					// timer.
					if(SystemConfig.currentStationID.equals(lastStation) && (lastStationTime > 0)){

						initData(((System.currentTimeMillis() - lastStationTime)/1000) +  "==旧currenttime=" + AppTools.timestamp2StringForDate(lastStationTime, "yyyy-MM-dd HH:mm:ss"));

						if((System.currentTimeMillis() - lastStationTime) > 1000 * 60 * 10){
							if((ExpressTabActivity.instance != null) && (ExpressTabActivity.instance.handler != null)){
								ExpressTabActivity.instance.handler.sendEmptyMessage(9);
							}
							lastStationTime = 0;
						}
					}else if(lastStationTime == 0){
						lastStationTime = System.currentTimeMillis();
						lastStation = SystemConfig.currentStationID;

						initData(lastStation + "==新currenttime" + lastStationTime);
					}
				}
			}
		}.execute();
	}

	/**
	 * 记录本次乘坐信息
	 *
	 * @param sid
	 * @param sname
	 * @param location
	 */
	private void saveData(String sid, String sname, String location){

		// Single quotes are doubled, so "A'B" is stored as 'A''B' inside the literal.
		String safeSid = escapeSql(sid);
		DBHelper db = new DBHelper(getApplicationContext());
		// One row per station id: the first visit inserts it, later visits only update offtime.
		ArrayList<HashMap<String , String>> list = db.querySQL("select * from ridinglog where sid='" + safeSid + "'", null);
		ArrayList<String> params = new ArrayList<String>();
		if(list == null || list.size() == 0){
			params.add("insert into ridinglog(sid,sname,location,offtime) values('" + safeSid + "','" + escapeSql(sname) + "','" + escapeSql(location) + "','" + AppTools.nowdate() + "')");
		}else{
			params.add("update ridinglog set offtime='" + AppTools.nowdate() + "' where sid='" + safeSid + "'");
		}

		if(params.size() > 0){
			db.executeTransactionSQLBoolean(params);
		}
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value){
		// A null input stays null, which string concatenation then writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 显示通知
	 *
	 * @param message
	 */
	protected void showNotification(String message) {

		Notification.Builder builder = new Notification.Builder(getApplicationContext());
		builder.setTicker(getResources().getString(R.string.plan_open_report));
		builder.setSmallIcon(R.drawable.logo);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(getString(R.string.plan_remind_notice_title));
		builder.setContentText(message);
		builder.setAutoCancel(true);
		// Updates posted under the same id alert only once.
		builder.setOnlyAlertOnce(true);
		//使用默认铃声、振动和灯光
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setPriority(Notification.PRIORITY_MAX);

		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("from", "notification");
		intent.putExtra("content", message);
		// Limits the intent to this app's package.
		intent.setPackage(getPackageName());
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(pi);

		Notification ntf = builder.build();
		// 点击后自动消失
		ntf.flags = Notification.FLAG_AUTO_CANCEL;
		// 获取系统的NotificationManager服务
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 发出通知
		manager.notify(0, ntf);

	}

	/**
	 * 将字符串写入到文本文件中
	 *
	 * @param strcontent
	 * @param filePath
	 * @param fileName
	 */
	public static void writeTxtToFile(String strcontent, String filePath, String fileName) {
		// filePath is concatenated directly with fileName, so it must end with a separator, e.g.
		// "/logs/" + "a.txt".
		makeFilePath(filePath, fileName);
		String strFilePath = filePath + fileName;
		String strContent = strcontent + "\r\n";
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// Mode "rwd" writes content synchronously; seeking to the file length makes each call
			// append one line.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			raf.seek(file.length());
			// Uses the platform default charset; any exception in this block is swallowed without
			// notice.
			raf.write(strContent.getBytes());
			raf.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 生成文件
	 *
	 * @param filePath
	 * @param fileName
	 * @return
	 */
	public static File makeFilePath(String filePath, String fileName) {
		File file = null;
		// mkdir creates only the last directory level, so the parent of filePath must already
		// exist.
		makeRootDirectory(filePath);
		try {
			file = new File(filePath + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The file object is returned even when creation failed, since the exception is only
		// printed.
		return file;
	}

	/**
	 * 生成文件夹
	 *
	 * @param filePath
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

	/**
	 * 上报提醒情况
	 *
	 * @param remindId
	 * @param remindType
	 * @param stationId
	 * @param stationName
	 */
	private void stationRemindLog(final String remindId, final String remindType, final String stationId, final String stationName){

		// Runs the report request off the main thread and handles the JSON reply on it.
		new AsyncTask<Void, Void, String>(){


			@Override
			protected String doInBackground(Void... voids) {

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("remindId", remindId);
				params.put("remindType", remindType);
				params.put("stationId", stationId);
				params.put("stationName", stationName);
				return MetroService.getInstance().doStationRemindLog(params, getApplicationContext(), null);
			}

			@Override
			protected void onPostExecute(String jsonValue) {
				if(jsonValue != null){
					try {
						JSONObject obj = new JSONObject(jsonValue);
						if(!obj.isNull("data")){
							// The returned "data" becomes remindLineID, which the route branch
							// sends as remindId in its next report.
							SystemConfig.remindLineID = obj.getString("data");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	/**
	 * 调试记录，目前不做处理
	 */
	public static void initData(String what){
	}

	/**
	 * Converts the text to pinyin and sends it to the band SDK as four header bytes followed by
	 * the UTF-8 bytes; the send callback ignores the result.
	 */
	private void sendShouhuanMsg(String in){

		String out = toHanyuPinyin(in);
		byte[] mms;
		ArrayList<Byte> tes = new ArrayList<Byte>();
		try {
			mms = out.getBytes("utf-8");

			tes.add((byte) 0x52);
			tes.add((byte) 0x20);
			tes.add((byte) 0x05);
			// The length is cast to byte, keeping only the low 8 bits, so a length of 300 becomes
			// 44.
			tes.add((byte) out.length());

			for(byte b:mms){
				tes.add(b);
			}

			BSBandSDKManager.getSDKManager().asyncSendCmd(tes,new BSSendCmdListener() {

				@Override
				public void onSendCmd(EnumCmdStatus status, ArrayList<Byte> arrayList) {

				}
			});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Trims the input, then builds the result one character at a time; a null argument throws at
	 * trim.
	 */
	public String toHanyuPinyin(String ChineseLanguage) {
		char[] cl_chars = ChineseLanguage.trim().toCharArray();
		String hanyupinyin = "";
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();

		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);

		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			for (int i = 0; i < cl_chars.length; i++) {
				// Only characters in the CJK range U+4E00 to U+9FA5 are converted, and polyphonic
				// ones take their first reading, e.g. "北京站A" becomes "beijingzhanA".
				if (String.valueOf(cl_chars[i]).matches("[\u4e00-\u9fa5]+")) { // 如果字符是中文,则将中文转为汉语拼音
					hanyupinyin += PinyinHelper
							.toHanyuPinyinStringArray(cl_chars[i], defaultFormat)[0];
				} else {// 如果字符不是中文,则不转换
					hanyupinyin += cl_chars[i];
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// On a format error the pinyin built so far is returned.
			System.out.println("字符不能转成汉语拼音");
		}

		return hanyupinyin;
	}
}
