/*
 * Runs the app's start screen: it restores saved settings and language, sets up deep-link routing,
 * and then decides whether to show the guide page, the privacy dialog, an ad cover or the main
 * screen. Background AsyncTasks call the service singletons and report back through the handler,
 * whose message codes drive the moves to the privacy dialog, the ad page and the main screen. The
 * privacy check compares the server's policy version with the one saved by NativeDataService, and
 * after earlier consent getcover fetches the start image, which opens either IndexADActivity or
 * MainActivity. Fields coverimg, adID, type, linkId, privacyContent and privacyLink carry data
 * from the tasks to the handler, so they are set before the matching message is sent.
 */
package com.drarolia.metro.best.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.magicwindow.MLinkAPIFactory;
import cn.magicwindow.MWConfiguration;
import cn.magicwindow.MagicWindowSDK;
import cn.magicwindow.mlink.MLinkCallback;
import cn.magicwindow.mlink.MLinkIntentBuilder;
import cn.magicwindow.mlink.YYBCallback;

import com.alibaba.fastjson.JSONObject;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.express.application.MainApplication;
import com.drarolia.metroshare.express.core.ExpressBrowserActivity;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.dialog.PrivacyDialog;
import com.drarolia.metroshare.express.utils.PermisionUtils;
import com.drarolia.metroshare.fingerprintlib.core.FingerprintCore;
import com.drarolia.metroshare.service.AccountService;
import com.drarolia.metroshare.service.MetroService;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.languagelib.LanguageUtil;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class IndexActivity extends ExpressBrowserActivity {
	/**
	 * Set in initPageData after the relaunch check and used as the Context for the privacy dialog
	 * and the NativeDataService calls inside handler callbacks.
	 */
	public static IndexActivity instance;

	/**
	 * Handler message codes; each is positive, so each passes the msg.what > 0 check in
	 * handleMessage.
	 */
	private static final int GETPRIVACY = 1;
	private static final int OPEN_PRICE_DIALOG = 2;
	private static final int GOTOMAIN = 99;
	private static final int GOTOADINDEX = 98;
	/**
	 * Read from the "isguid" preference in initlogindate; it decides both which page loads and
	 * whether consent moves on to the main screen or only closes the dialog.
	 */
	public static boolean boolguid = false;

	/**
	 * Filled from the first entry of the start-page response in getcover and passed unchanged as
	 * extras to IndexADActivity.
	 */
	public String coverimg = "";
	public String adID = "";
	public String type = "";
	public String linkId = "";
	PrivacyDialog privacyDialog;
	/**
	 * Set just before OPEN_PRICE_DIALOG is sent, from either the server map or the saved privacy
	 * data, and read when the dialog is built.
	 */
	private String privacyContent;
	private String privacyLink;


	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity
	 * and every case runs on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				switch (msg.what) {
				case GETPRIVACY:
					//获取隐私政策
					if (msg.obj!=null){
						// The raw response from getPrivacy; the policy fields sit in a JSON string
						// under "data".
						String jsonresult = msg.obj.toString();
						try {
							com.alibaba.fastjson.JSONObject j = JSONObject.parseObject(jsonresult);
							if (j.get("data")!=null){
								String jstr=j.getString("data");
								Map<String, Object> map =  JSONObject.parseObject(jstr);
								Map<String, Object> privacy = NativeDataService.getInstance().loadPrivacy(instance);
								if (map.get("version") !=null){
									// A changed version means new terms or a first launch: the
									// dialog is queued, the server map is saved, and the return
									// skips the consent-state checks. For example, saved version 1
									// and server version 2 take this branch, while 2 and 2 go to
									// the else part. If the version differs but privacyContent is
									// empty, no branch acts and no screen change is queued.
									if (!privacy.get("privacyVersion").toString().equals(map.get("version").toString())){
										if (StringUtils.isNotEmpty(map.get("privacyContent").toString())) {
											privacyContent = map.get("privacyContent").toString();
											privacyLink = map.get("privacyLink").toString();
											handler.sendEmptyMessage(OPEN_PRICE_DIALOG);
											//如果版本更新了,包括第一次打开应用, 保存新的隐私政策信息
											NativeDataService.getInstance().savePrivacy(instance, map);
											//保存后返回,不从用户政策是否打开继续
											return;
										}
									}else{
										// Same version: privacyState 1 means consent was given
										// earlier, so the start image is requested after a 2000 ms
										// delay that keeps the start screen visible; 0 shows the
										// dialog again from the saved text.
										if (((Integer)privacy.get("privacyState"))==1){
											//如果用户接收了隐私政策,跳转到广告页
												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
														getcover();
													}
												}, 2000);
										}else if (((Integer)privacy.get("privacyState"))==0){
											if (StringUtils.isNotEmpty(privacy.get("privacyContent").toString())) {
												privacyContent = privacy.get("privacyContent").toString();
												privacyLink = privacy.get("privacyLink").toString();
												handler.sendEmptyMessage(OPEN_PRICE_DIALOG);
											}
										}
									}
								}
							}else{
								//接口失败,默认使用之前保存的信息
								//如果用户接收了隐私政策,跳转到广告页
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										getcover();
									}
								}, 2000);
							}
						} catch (Exception e) {
							// A parse failure falls back to the saved map alone: consent goes
							// straight to getcover with no delay, otherwise the saved text reopens
							// the dialog. Integer.valueOf(1).equals avoids unboxing a missing
							// state.
							e.printStackTrace();
							//接口返回格式错误,使用之前保存的信息,如果用户接收了隐私政策,跳转到广告页
							Map<String, Object> saved = NativeDataService.getInstance().loadPrivacy(instance);
							if (saved != null && Integer.valueOf(1).equals(saved.get("privacyState"))) {
								getcover();
							} else if (saved != null && saved.get("privacyContent") != null
									&& StringUtils.isNotEmpty(saved.get("privacyContent").toString())) {
								privacyContent = saved.get("privacyContent").toString();
								// A missing saved link becomes an empty string so the dialog
								// always receives a non-null link.
								privacyLink = saved.get("privacyLink") != null ? saved.get("privacyLink").toString() : "";
								handler.sendEmptyMessage(OPEN_PRICE_DIALOG);
							}
						}
					}
					break;
					case GOTOMAIN:
						// Waits 2000 ms before opening MainActivity; finish() then removes the
						// start screen so Back does not return to it.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent i = new Intent(IndexActivity.this,
										MainActivity.class);
								startActivity(i);
								finish();
							}
						}, 2000);

						break;
				case GOTOADINDEX:
					// Unlike GOTOMAIN this opens the ad page at once, with the four fields
					// getcover filled just before sending this message.
					Intent i = new Intent(IndexActivity.this,
							IndexADActivity.class);
					i.putExtra("coverimg", coverimg);
					i.putExtra("adID", adID);
					i.putExtra("type", type);
					i.putExtra("linkId", linkId);
					startActivity(i);
					finish();
					break;
					case OPEN_PRICE_DIALOG:
						// Built with the instance field as context and with the link and text set
						// by whichever path sent this message.
						privacyDialog = new PrivacyDialog(instance, privacyLink, privacyContent);
						privacyDialog.show();
						privacyDialog.setClicklistener(new PrivacyDialog.ClickListenerInterface() {
							@Override
							public void doConfirm() {
								//点击同意后,保存用户选择的同意
								Map<String , Object> map = new HashMap<String, Object>();
								map.put("privacyState",1);
								NativeDataService.getInstance().savePrivacy(instance, map);
								// With boolguid true the dialog sits over the cover page, so a
								// fresh consent skips the ad cover and goes to MainActivity; on
								// first launch the guide page stays and the dialog is just
								// dismissed.
								if (boolguid) {
									// 跳到主页
									handler.sendEmptyMessage(GOTOMAIN);
								}else{
									privacyDialog.dismiss();
								}
							}
							@Override
							public void doCancel() {
								// Refusing stores no consent state and closes only this activity.
								finish();
								//点击拒绝后,不保存用户政策,然后退出程序
							}

							@Override
							public void goBroswer(String web) {
								// Opens the policy link in the in-app browser without finishing
								// this activity, so the dialog is still there on return.
								Intent intent = new Intent(instance, BrowserActivity.class);
								intent.putExtra("title", getString(R.string.privacy));
								intent.putExtra("url", web);
								startActivity(intent);
							}
						});
						break;
				}
			}
		}
	};

	@Override
	protected void initPageData() {
		super.initPageData();

		MainApplication.getInstance().addActivity(this);

		// 仅桌面图标重复启动时结束(应用内如邀请页启动时照常进入)
		if(!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
			finish();
			return;
		}

		
		PermisionUtils.verifyStoragePermissions(this);
		PermisionUtils.verifyLocationPermissions(this);

		// Assigned only after the relaunch check, so a finished duplicate never replaces the
		// running instance's reference.
		instance = this;

		// The SDK is initialised here, before register adds routes and initlogindate uses the
		// MLink API.
		MWConfiguration config = new MWConfiguration(this);
		config.setLogEnable(false).setSharePlatform(1);
		MagicWindowSDK.initSDK(config);
		register(this);

		// Runs even offline; it picks the guide or cover page and may start the privacy request or
		// finish the activity.
		initlogindate();

		// 判断网络连接
		boolean netstate = AndroidTools
				.netWorkAvailable(getApplicationContext());
		// Offline, the login load and the three background requests are skipped.
		if (netstate) {
			NativeDataService.getInstance().loadLoginInfo(getApplicationContext(), getApplication());
			getSysParam(IndexActivity.this, getApplication());
			getImgurl(IndexActivity.this, getApplication());
			getMessage();
		}

		initFingerprintCore();
	}

	/**
	 * Fetches system parameters off the main thread; the returned code is checked but no case acts
	 * on it, and case 2 falls through to default.
	 */
	public void getSysParam(final Context context, final Application application) {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				HashMap<String, Object> paramsValues = new HashMap<String, Object>();
				return AccountService.getInstance().dogetSysParam(
						paramsValues, context, application);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null) {
					switch (result) {
					case 1:

						break;
					case 2: {

					}
					default:
						break;
					}
				}
			}
		}.execute();
	}

	/**
	 * 获取图片的地址前缀
	 * @param context
	 * @param application
	 */
	public void getImgurl(final Context context, final Application application) {
		// Same pattern as getSysParam, for the image address prefix; the result code leads to no
		// action here.
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				HashMap<String, Object> paramsValues = new HashMap<String, Object>();
				return AccountService.getInstance().dogetImgUrl
						(paramsValues, context, application);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null) {
					switch (result) {
						case 1:

							break;
						case 2: {

						}
						default:
							break;
					}
				}
			}
		}.execute();
	}


	private void getMessage() {

		// topnews is cleared before the request so no earlier value remains while doGetNewsTop
		// runs; the result is not used here.
		SystemConfig.topnews = "";
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {

				HashMap<String, Object> paramsValues = new HashMap<String, Object>();
				return UserService.getInstance().doGetNewsTop(paramsValues,
						IndexActivity.this, getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {

				if (result != null) {

				}

			}

		}.execute();

	}

	/**
	 * APP启动页接口
	 * */
	private void getcover() {
		// Only a non-empty data array whose first entry has a cover opens the ad page; a null
		// result or any other well-formed answer sends GOTOMAIN.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, Object> paramsValues = new HashMap<String, Object>();
				return MetroService.getInstance().doGetStart(paramsValues,
						IndexActivity.this, getApplication());
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					// Clears MetroService.errorMessage once a response arrives.
					MetroService.errorMessage = "";
					try {
						org.json.JSONObject j = new org.json.JSONObject(result);
						if (!j.isNull("data")) {
							JSONArray ja = j.getJSONArray("data");
							if (ja.length() > 0) {
								j = ja.getJSONObject(0);

								if (!j.isNull("cover")) {
									coverimg = j.getString("cover");
									adID = j.getString("id");
									type = j.getString("type");
									linkId = j.getString("linkId");
									handler.sendEmptyMessage(GOTOADINDEX);
								} else {
									handler.sendEmptyMessage(GOTOMAIN);
								}
							} else {
								handler.sendEmptyMessage(GOTOMAIN);
							}
						} else {
							handler.sendEmptyMessage(GOTOMAIN);
						}
					} catch (JSONException e) {
						// A malformed response is only logged; no message is sent, so the start
						// screen stays open.
						e.printStackTrace();
					}

				} else {
					handler.sendEmptyMessage(GOTOMAIN);
				}
			}
		}.execute();
	}

	/**
	 * Loads language, city code and notice settings into SystemConfig, then chooses guid.html on
	 * first launch or cover.html afterwards.
	 */
	protected void initlogindate() {
		SystemConfig.appLanguage = NativeDataService.getInstance().loadLanguage(this);
		LanguageUtil.applyLanguage(this, Waiter.getlanguageKey(SystemConfig.appLanguage));

		// Only the "bugu" TID uses a saved city code, and only a non-empty one replaces
		// SystemConfig.CITYCODE.
		if(SystemConfig.TID.equals("bugu")){
			String citycode = NativeDataService.getInstance().loadCitycode(this);
			if(!citycode.equals("")){
				SystemConfig.CITYCODE = citycode;
			}
		}

		SharedPreferences sp = getSharedPreferences(
				"native_info_private", Context.MODE_PRIVATE);
		if (sp != null) {
			// Defaults apply when a key is missing: no guide seen, both notice flags off, voice
			// on.
			boolguid = sp.getBoolean("isguid", false);
			SystemConfig.noticeauto = sp
					.getBoolean("boolnotice", false);
			SystemConfig.windownoticeauto = sp.getBoolean(
					"boolwindownotice", false);
			SystemConfig.setvoice = sp
					.getBoolean("boolsetvoice", true);
		}

		if (boolguid) {
			// The null check means the page is chosen once; a non-null bundle also skips the
			// routing below.
			if (expressBundle==null){
				expressBundle= new ExpressBundle("", "cover.html");
				if (getIntent().getData() != null) {
					// A launch carrying a URI is handed to the router and this activity finishes
					// without a privacy check.
					MLinkAPIFactory.createAPI(this).router(this, getIntent().getData());
					finish();
				} else {
					// onSuccess finishes the activity; onFailed continues the normal start: the
					// privacy check when online, else the main screen after 2000 ms.
					MLinkAPIFactory.createAPI(this).checkYYB(this, new YYBCallback() {
						@Override
						public void onFailed(Context context) {
							//判断网络连接
							boolean netstate = AndroidTools.netWorkAvailable(getApplicationContext());
							if (netstate){
								getPrivacy();
							}else{
								// 跳到主页
								handler.sendEmptyMessage(GOTOMAIN);
							}
						}

						@Override
						public void onSuccess() {
							finish();
						}
					});
				}
			}
		} else {
			// First launch requests the policy at once, then writes isguid true with commit(),
			// which writes synchronously, so the next start takes the cover path.
			getPrivacy();
			if (expressBundle==null) {
				expressBundle = new ExpressBundle("", "guid.html");
				if (sp != null) {
					SharedPreferences.Editor ed = sp.edit();
					if (ed != null) {
						ed.putBoolean("isguid", true);
						ed.commit();
					}
				}
			}
		}
	}

	private void getPrivacy() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, Object> paramsValues = new HashMap<String, Object>();
				return MetroService.getInstance().doGetPrivacy(paramsValues,
						IndexActivity.this,
						getApplication());
			}

			@Override
			protected void onPostExecute(String result) {
				// A null response skips the dialog and goes to the main screen; a non-null one
				// reaches the handler as GETPRIVACY with the raw text in obj.
				if (result != null) {
					Message msg = new Message();
					msg.obj = result;
					msg.what = GETPRIVACY ;
					handler.sendMessage(msg);
				}else{
						handler.sendEmptyMessage(GOTOMAIN);
				}

			}

		}.execute();
	}


	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls see this intent rather than the one that first
		// started the activity.
		setIntent(intent);

		Uri uri = intent.getData();
		if (uri != null) {
			// Same split as at start-up: a URI goes to the router, otherwise checkYYB is called.
			MLinkAPIFactory.createAPI(this).router(uri);
		} else {
			MLinkAPIFactory.createAPI(this).checkYYB();
		}
	}

	/**
	 * Unknown keys fall to the default callback, and the "news" key opens BrowserActivity with the
	 * news id and title from the link parameters.
	 */
	private static void register(Context context){
		MLinkAPIFactory.createAPI(context).registerDefault(new MLinkCallback() {
			@Override
			public void execute(Map<String, String> paramsMap, Uri uri, Context context) {
				//没有注册就跳转到主页
				MLinkIntentBuilder.buildIntent(context,MainActivity.class);
			}
		});

		MLinkAPIFactory.createAPI(context).register("news", new MLinkCallback() {
			@Override
			public void execute(Map<String, String> paramsMap, Uri uri, Context context) {
				Intent intent = new Intent(context, BrowserActivity.class);
				intent.putExtra("newsID", paramsMap.get("newsID"));
				intent.putExtra("newsTitle", paramsMap.get("newsTitle"));
				intent.putExtra("title", "资讯详情");
				// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
				// context, which the callback's context may be; CLEAR_TOP removes activities above
				// an existing BrowserActivity in the task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});
	}

	private void initFingerprintCore() {
		FingerprintCore fingerprintCore = new FingerprintCore(instance);
		boolean isSupport = fingerprintCore.isSupport();
		// Only an unsupported device changes the stored setting, forcing fingerprint verification
		// off; on supported devices the saved choice is left alone.
		if (!isSupport) {
			NativeDataService.getInstance().saveFingerVerify(instance,false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing avoids a leaked-window error when the activity
		// is destroyed with it open.
		if (privacyDialog != null && privacyDialog.isShowing()) {
			privacyDialog.dismiss();
		}
	}

}
