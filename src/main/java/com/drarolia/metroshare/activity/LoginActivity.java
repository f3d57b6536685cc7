/*
 * Runs the login screen. Phone-and-password login runs on a background AsyncTask through
 * AccountService. The WeChat, Weibo and QQ buttons hand off to their SDKs, and Weibo and QQ
 * results go on to AccountService through weibo_callback and qq_callback. The static source,
 * target and targetID fields carry where the user came from, and after a successful login
 * loginFinish reads them to open a campaign page or request a coupon. A main-thread Handler shows
 * the progress dialog on message 0 and hides it on message 1, so the password flow sends 0 before
 * its task and 1 when it ends.
 */
package com.drarolia.metroshare.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.service.AccountService;
import com.drarolia.metroshare.service.ScService;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	/**
	 * Points at the most recently created screen; onCreate checks it to decide whether the routing
	 * fields below must be reset.
	 */
	public static LoginActivity instance;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	/**
	 * Static, so values set by a still-living earlier screen survive into a new one whose intent
	 * lacks that extra.
	 */
	public static String source = "";
	public static String target = "";
	public static String targetID = "";
	private IWXAPI api;
	private Dialog dialog;
	private Context mContext;
	LinearLayout backButton;
	TextView tv_login_register;
	TextView tv_login_findpwd;
	EditText edt_login_mobile;
	EditText edt_login_pwd;
	Button btn_login;
	CheckBox check_pwd;
	ImageView login_sina;
	ImageView login_wechat;
	ImageView login_qq;
	private final String mPageName = getClass().getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this.getApplicationContext();
		backButton = (LinearLayout) findViewById(R.id.backButton);
		tv_login_register = (TextView) findViewById(R.id.tv_login_register);
		tv_login_findpwd = (TextView) findViewById(R.id.tv_login_findpwd);
		edt_login_mobile = (EditText) findViewById(R.id.edt_login_mobile);
		edt_login_pwd = (EditText) findViewById(R.id.edt_login_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		login_sina = (ImageView) findViewById(R.id.login_sina);
		login_wechat = (ImageView) findViewById(R.id.login_wechat);
		login_qq = (ImageView) findViewById(R.id.login_qq);
		tv_login_register.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_login_findpwd.setOnClickListener(this);
		backButton.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		login_sina.setOnClickListener(this);
		login_wechat.setOnClickListener(this);
		login_qq.setOnClickListener(this);
		// Routing is cleared only when no earlier screen is alive; otherwise a launch carrying
		// only "target" keeps the old source and targetID.
		if (instance == null || instance.isDestroyed()) {
			source = "";
			target = "";
			targetID = "";
		}
		instance = this;
		Intent intent = getIntent();
		// Each extra overwrites its field only when present, so a missing extra leaves the
		// previous value in place.
		if (intent.getStringExtra("source") != null) {
			source = intent.getStringExtra("source");
		}
		if (intent.getStringExtra("target") != null) {
			target = intent.getStringExtra("target");
		}
		if (intent.getStringExtra("targetID") != null) {
			targetID = intent.getStringExtra("targetID");
		}

		check_pwd = (CheckBox) findViewById(R.id.check_pwd);
		check_pwd.setOnClickListener(this);
		// Must run after the views are bound, because it writes into the mobile field.
		initData();
	}

	private void initData() {
		// Prefills the mobile field with the saved username minus the "@" + TID suffix that the
		// password login appends, so a saved "12345@" + TID shows as "12345"; a missing key gives
		// an empty field.
		SharedPreferences sp = getApplicationContext().getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		if (sp != null) {
			String username = sp.getString("username", "");
			edt_login_mobile.setText(username.replace("@" + SystemConfig.TID, ""));
		}
		/** 微信登录注册 使用实例调用IWXAPI中的方法 */
		regToWx();
		/** 微博登录注册 */
		regToWb();
	}

	/**
	 * 微信登录注册 使用实例调用IWXAPI中的方法
	 */
	private void regToWx() {
		// The API is created and registered here so the WeChat button can send its request at
		// once.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/** 微博登录注册 */
	private void regToWb() {
		// The scope argument is empty; mSsoHandler built from this is what the Weibo button calls
		// to authorize.
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
	}

	@Override
	public void onClick(View view) {
		Map<String, Object> map = new HashMap<String, Object>();
		switch (view.getId()) {
			// 注册
			case R.id.tv_login_register:
				// Registration always passes source "noticeWindow" and target "goCampaign" with
				// the current targetID, whatever this screen's own source is.
				Intent registerintent = new Intent(this, RegisterActivity.class);
				registerintent.putExtra("source", "noticeWindow");
				registerintent.putExtra("target", "goCampaign");
				registerintent.putExtra("targetID", targetID);
				startActivity(registerintent);
				break;
			/* 正常登录 */
			case R.id.btn_login:
				// With no network the branch returns before the fields are read or any request is
				// made.
				if (!AndroidTools.netWorkAvailable(mContext)) {
					return;
				}
				final String username = edt_login_mobile.getText().toString();
				final String password = edt_login_pwd.getText().toString();
				// Nothing is sent unless both fields pass CheckEditText and the number passes the
				// phone check; a number that fails the phone check only shows an error.
				if (AndroidTools.CheckEditText(edt_login_mobile) && AndroidTools.CheckEditText(edt_login_pwd)) {
					if (AppTools.isPhone(edt_login_mobile)) {
						// Shows the progress dialog; onPostExecute sends message 1 to close it
						// whatever the result.
						handler.sendEmptyMessage(0);
						new AsyncTask<Void, Void, Integer>() {
							@Override
							protected Integer doInBackground(Void... params) {
								Map<String, Object> map = new HashMap<String, Object>();
								// The server account name is the typed number plus "@" + TID, the
								// same suffix initData strips when prefilling.
								map.put("username", username + "@" + SystemConfig.TID);
								map.put("password", password);
								map.put("client_id", "mobile_1");
								map.put("client_secret", "YOUR_CLIENT_SECRET");
								map.put("grant_type", "password");
								map.put("mobileId", SystemConfig.mobileID);
								return AccountService.getInstance().doLogin(map, LoginActivity.this.getApplicationContext(), getApplication());
							}

							@Override
							protected void onPostExecute(Integer result) {
								handler.sendEmptyMessage(1);
								// Only a result of exactly 0 counts as success; null or any other
								// code falls to the error branch.
								if (result != null && result == 0) {
									if (source.length() > 0) {
										loginFinish();
										finish();
									} else {
										// With no source, the screen also selects tab 4 of the
										// express tabs when that screen is alive; both paths then
										// run loginFinish and close.
										if (ExpressTabActivity.instance != null) {
											ExpressTabActivity.instance.setTabSelected(4, false);
										}
										loginFinish();
										finish();
									}
								} else {
									// An empty error message shows nothing at all.
									if (AccountService.errorMessage.length() > 0) {
										String msg = AccountService.errorMessage;
										// Two specific server messages are swapped for resource
										// strings; any other message is shown as received.
										if (msg.equals("帐号不存在")) {
											msg = getString(R.string.login_error_un_known_account);
										} else if (msg.equals("用户名密码错误")) {
											msg = getString(R.string.login_error_wrong_password);
										}
										Waiter.alertErrorMessage(msg, getApplicationContext());
									}
								}
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						Waiter.alertErrorMessage("手机号码格式错误", getApplicationContext());
					}
				}
				map.put("type", "normallogin");
				break;
			/** 微信登录 */
			case R.id.login_wechat:
				map.put("type", "wechatlogin");
				// The screen finishes right after sending, so nothing here waits for the WeChat
				// reply.
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "none";
				api.sendReq(req);
				finish();
				break;
			/** 微博登录 */
			case R.id.login_sina:
				map.put("type", "sinalogin");
				// The outcome arrives in AuthListener, not as a return value.
				mSsoHandler.authorize(new AuthListener());
				break;
			/** QQ登录 */
			case R.id.login_qq:
				map.put("type", "qqlogin");
				qqLogin();
				break;
			/** 查看show密码 */
			case R.id.check_pwd:
				if (check_pwd.isChecked()) {
					// Switching the transformation shows or masks the password; the following
					// setSelection keeps the cursor at the end of the text.
					edt_login_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					edt_login_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				edt_login_pwd.setSelection(edt_login_pwd.getText().length());
				break;
			/** 忘记密码 */
			case R.id.tv_login_findpwd:
				Intent forgetintent = new Intent(this, ForgetActivity.class);
				startActivity(forgetintent);
				break;
			/** 上一页 */
			case R.id.backButton:
				finish();
				break;
		}
	}

	/**
	 * Empty, so activity results are not passed on to anything here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Receives the Weibo authorization outcome and turns a valid token into a server login through
	 * weibo_callback.
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// Parsing and any follow-up are moved onto the UI thread, since the invalid-token
			// branch shows a Toast.
			LoginActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 从 Bundle 中解析 Token
					mAccessToken = Oauth2AccessToken.parseAccessToken(values);
					// Both "uid" and "openid" carry the Weibo uid; weibo_callback later reads
					// "uid" for the bind flow.
					if (mAccessToken.isSessionValid()) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("token", mAccessToken.getToken());
						map.put("uid", mAccessToken.getUid());
						map.put("openid", mAccessToken.getUid()); // 保存登录信息及下次启动自动登录按 openid
						weibo_callback(map);
					} else {
						// On an invalid session, any "code" in the bundle is appended to the
						// failure message shown to the user.
						String code = values.getString("code");
						String message = "微博授权失败";
						if (!TextUtils.isEmpty(code)) {
							message = message + "\nObtained the code: " + code;
						}
						Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, "微博授权取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 使用第三方QQ登录的示例
	 */
	public void qqLogin() {
		// Gets the QQ platform, attaches the listener, then calls authorize, so authorization
		// callbacks land in that listener.
		Platform plat = ShareSDK.getPlatform(QQ.NAME);

		ShareSDK.setActivity(this);
		plat.showUser(null);

		/* 登录回调接口 */
		plat.setPlatformActionListener(new PlatformActionListener() {
			// 取消登录
			@Override
			public void onCancel(Platform platform, int action) {
			}

			// 登录成功
			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				// 登录成功后得到相关授权信息

				String basicinfo = plat.getDb().exportData();

				// 将上面的String 化成 JSON并 获取相关参数送回服务器
				JSONObject json;
				try {
					// Reads "token" and "userID" from the exported platform data; if either is
					// missing, the JSONException is only printed and no server login happens.
					json = new JSONObject(basicinfo);
					String t = json.getString("token");
					String openid = json.getString("userID");
					String token = t;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("token", token);
					map.put("openid", openid);
					qq_callback(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 登录失败
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				// Failures and cancels are only logged or ignored; the user sees no message.
				throwable.printStackTrace();
			}
		});
		plat.authorize();
	}

	/**
	 * Sends the Weibo token to the server. Result 0 completes login and closes the screen. Result
	 * 40006 opens MyinfoModifyActivity in "bind" mode with the uid as openid inside bundle "b",
	 * leaving this screen open. Any other result shows a failure toast.
	 */
	public void weibo_callback(final Map<String, Object> callback_map) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return AccountService.getInstance().doWeiboLogin(callback_map, LoginActivity.this.getApplicationContext(), getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result == 0) {
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					loginFinish();
					finish();
				} else if (result == 40006) {
					Intent intent = new Intent(getApplicationContext(), MyinfoModifyActivity.class);
					Bundle bundle = new Bundle();// 这里用bundle传值，那么接收方一样的
					bundle.putString("modifytype", "bind");
					bundle.putString("openid", callback_map.get("uid").toString());
					// Routing extras are forwarded only when this screen came from "noticeWindow",
					// so the bind screen can continue the same flow.
					if (source.equals("noticeWindow")) {
						intent.putExtra("source", source);
						intent.putExtra("target", target);
						intent.putExtra("targetID", targetID);
					}
					intent.putExtra("b", bundle);
					startActivity(intent);
				} else {
					Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Same flow as weibo_callback for QQ, except the bind openid comes from the "openid" entry.
	 */
	public void qq_callback(final Map<String, Object> callback_map) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return AccountService.getInstance().doQQLogin(callback_map, LoginActivity.this.getApplicationContext(), getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result == 0) {
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					loginFinish();
					finish();
				} else if (result == 40006) {
					Intent intent = new Intent(getApplicationContext(), MyinfoModifyActivity.class);
					Bundle bundle = new Bundle();// 这里用bundle传值，那么接收方一样的
					bundle.putString("modifytype", "bind");
					bundle.putString("openid", callback_map.get("openid").toString());
					if (source.equals("noticeWindow")) {
						intent.putExtra("source", source);
						intent.putExtra("target", target);
						intent.putExtra("targetID", targetID);
					}
					intent.putExtra("b", bundle);
					startActivity(intent);
				} else {
					Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Acts only when source is "noticeWindow": "goCampaign" opens BrowserActivity with targetID as
	 * the url, "getCoupon" requests a coupon with targetID as the campaign id, and any other
	 * target does nothing. Callers call finish() right after it.
	 */
	private void loginFinish() {
		if (source.equals("noticeWindow")) {
			if (target.equals("goCampaign")) {
				Intent intent = new Intent(this, BrowserActivity.class);
				intent.putExtra("title", this.getResources().getString(R.string.home_take_part_in));
				intent.putExtra("url", targetID);
				intent.putExtra("fromandroid", true);
				startActivity(intent);
			} else if (target.equals("getCoupon")) {
				getCoupon(targetID);
			}
		}
	}

	/**
	 * Uses the application context stored in mContext, so the request and its messages work even
	 * though the calling screen has already finished.
	 */
	private void getCoupon(final String campaignID) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("campaignID", campaignID);
				return ScService.getInstance().doGetCampaignCouponOff(map, mContext, null);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The service's error message is shown for every result, success included; code
				// 40003 adds a second message, while 200 and any other code add none.
				Waiter.alertErrorMessage(ScService.errorMessage, mContext);
				if (result != null) {
					switch (result) {
						case 200:
							break;
						case 40003:
							Waiter.alertErrorMessage("验证码错误", mContext);
							break;
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Built at field initialisation on the main thread, so handleMessage runs there and can touch
	 * the dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// The dialog is kept in a field so message 1 dismisses the same one shown
					// here.
					dialog = Waiter.initProgressDialog(LoginActivity.this, "登录中，请稍后...");
					dialog.show();
					break;
				case 1:
					// Dismisses only while showing, so a repeated message 1 has no effect.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};
}
