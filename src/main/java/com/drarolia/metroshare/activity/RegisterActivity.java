/*
 * Drives phone-number sign-up: the user asks for an SMS code, fills in the form and registers,
 * then the app signs them in and returns to the main tabs. Button taps start chained AsyncTasks
 * that call AccountService, and the results come back through a shared Handler. Message codes from
 * 0 to 6 tell the Handler which progress dialog to show or dismiss, or when to build the agreement
 * links. The code request runs in order: validate the phone, check the account with doUserCheck,
 * and only on status 0 call doVerify. After a successful registration, auto-login and any pending
 * action from LoginActivity's static fields follow.
 */
package com.drarolia.metroshare.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.common.DES;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.po.Article;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.views.CountDownTimerUtils;
import com.drarolia.metroshare.fragment.BrowserFragment;
import com.drarolia.metroshare.service.AccountService;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.ScService;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener {
	EditText tv_login_mobile, tv_login_verficode, tv_login_pwd;
	Button btn_rigister;
	TextView btn_vercode, btn_login;
	CheckBox check_pwd, check_register;
	LinearLayout backButton;
	TextView tv_xieyi;
	LinearLayout lin_xieyi;
	/**
	 * Holds one progress dialog at a time. Codes 0, 2 and 3 replace it, and codes 1 and 5 dismiss
	 * whichever one is current.
	 */
	private Dialog dialog;
	private int vercode_state = 0;
	private final String mPageName = getClass().getName();
	private Context mContext;
	CountDownTimerUtils mCountDownTimerUtils;

	/**
	 * Built with the no-argument constructor on the UI thread, so handleMessage runs on the main
	 * looper. That is what lets doInBackground post codes 2 and 3 without touching views from the
	 * worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialog = Waiter.initProgressDialog(RegisterActivity.this, "正在注册");
				dialog.show();
				break;
			case 1:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:
				dialog = Waiter.initProgressDialog(RegisterActivity.this, getString(R.string.login_loading_check_phone));
				dialog.show();
				break;
			case 3:
				dialog = Waiter.initProgressDialog(RegisterActivity.this, getString(R.string.login_loading_get_VerificationCode));
				dialog.show();
				// The 60-second countdown on the code button starts as soon as the request begins,
				// before the server answers, so the button counts down even if sending fails.
				mCountDownTimerUtils.start();
				break;
			case 5:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 6:
				setLin_xieyi();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mContext = getApplicationContext();
		backButton = (LinearLayout) findViewById(R.id.backButton);
		tv_login_mobile = (EditText) findViewById(R.id.tv_login_mobile);
		tv_login_verficode = (EditText) findViewById(R.id.tv_login_verficode);
		tv_login_pwd = (EditText) findViewById(R.id.tv_login_pwd);
		btn_vercode = (TextView) findViewById(R.id.btn_vercode);
		btn_rigister = (Button) findViewById(R.id.btn_rigister);
		btn_login = (TextView) findViewById(R.id.btn_login);

		btn_vercode.setOnClickListener(this);
		btn_rigister.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		backButton.setOnClickListener(this);
		check_pwd = (CheckBox) findViewById(R.id.check_pwd);
		check_pwd.setOnClickListener(this);
		check_register = (CheckBox) findViewById(R.id.check_register);
		// Counts down 60000 ms in 1000 ms ticks on btn_vercode, using the application context kept
		// in mContext.
		mCountDownTimerUtils = new CountDownTimerUtils(mContext, btn_vercode, 60000, 1000);
		lin_xieyi = (LinearLayout) this.findViewById(R.id.lin_xieyi);
		getArticleType();

	}

	@Override
	public void onClick(View v) {
		Map<String, Object> map = new HashMap<String, Object>();
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.btn_login:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_vercode:
			map.put("type", "register_vercode");
			// Checks the phone once here and again in getUserCheck and getVercode. An invalid
			// number only shows this alert and sends no request.
			if (AppTools.isPhone(tv_login_mobile)) {
				getUserCheck();
			} else {
				Waiter.alertErrorMessage("手机号码有误!", getApplicationContext());
			}
			break;
		case R.id.btn_rigister:
			map.put("type", "normal_register");
			register();
			break;
		case R.id.check_pwd:
			if (check_pwd.isChecked()) {
				// 设置EditText文本为可见的
				tv_login_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				// 设置EditText文本为隐藏的
				tv_login_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			// Changing the transformation method moves the cursor, so it is put back at the end of
			// the current text.
			tv_login_pwd.setSelection(tv_login_pwd.getText().length());
			break;
		}
	}

	private void getUserCheck() {
		final String phone = tv_login_mobile.getText().toString();
		if (AppTools.isPhone(tv_login_mobile)) {
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					handler.sendEmptyMessage(2);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("phone", phone);
					// Status 0 means the number is free to register. Any other result stops the
					// flow before a code is requested.
					return AccountService.getInstance().doUserCheck(map,
							getApplicationContext(), getApplication());
				}

				@Override
				protected void onPostExecute(Integer status) {
					handler.sendEmptyMessage(1);
					if (status != null && status == 0) {
						getVercode();
					} else {
						// The "user exists" message appears only when AccountService has set a
						// non-empty errorMessage. A failure with an empty message shows nothing at
						// all.
						if (AccountService.errorMessage.length() > 0) {
							Waiter.alertErrorMessage(getString(R.string.login_error_user_exists),
									getApplicationContext());
						}
					}
				}
			}.execute();
		}

	}

	private void getVercode() {
		if (AppTools.isPhone(tv_login_mobile)) {
			final String phone = tv_login_mobile.getText().toString();
			final String token = DES.encryptDES(phone + "_" + "192.168.1.1"
					+ "_android_" + System.currentTimeMillis());
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					handler.sendEmptyMessage(3);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("phone", phone);
					map.put("ip", "192.168.1.1");
					// Any newline characters in the encrypted token are removed before it is put
					// in the request map.
					map.put("token", token.replace("\n", ""));
					map.put("sendType", "register");
					return AccountService.getInstance().doVerify(map,
							getApplicationContext(), getApplication());
				}

				@Override
				protected void onPostExecute(Integer status) {
					handler.sendEmptyMessage(5);
					if (status != null && status == 0) {
						AndroidTools.toastError(getApplicationContext(), "验证码已发送");
					} else {
						if (AccountService.errorMessage.length() > 0) {
							Waiter.alertErrorMessage(AccountService.errorMessage,
									getApplicationContext());
						}
					}
				}
			}.execute();
		}
	}

	private void register() {
		// The agreement checkbox is checked before the fields, so an unchecked box is reported
		// even when the form is empty.
		if (!check_register.isChecked()) {
			AndroidTools.toastError(getApplicationContext(), "请同意注册协议");
			return;
		}
		final String username = tv_login_mobile.getText().toString();
		final String password = tv_login_pwd.getText().toString();
		final String captcha = tv_login_verficode.getText().toString();

		if (!AndroidTools.CheckEditText(tv_login_mobile)
				|| !AndroidTools.CheckEditText(tv_login_pwd)
				|| !AndroidTools.CheckEditText(tv_login_verficode)) {
			AndroidTools.toastError(getApplicationContext(), "信息填写不完整");
			return;
		}

		// A phone number that fails validation here returns without a message or a request, unlike
		// the code button.
		if (AppTools.isPhone(tv_login_mobile)) {
			handler.sendEmptyMessage(0);
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("phone", username);
					map.put("password", password);
					map.put("captcha", captcha);
					return AccountService.getInstance().doRegedit(map,
							getApplicationContext(), getApplication());
				}

				@Override
				protected void onPostExecute(Integer status) {
					handler.sendEmptyMessage(1);
					if (status != null && status == 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("username", username);
						map.put("password", password);
						// The entered credentials are stored locally before the automatic login
						// starts.
						NativeDataService.getInstance().saveRegisterInfo(getApplicationContext(), map);
						login(username, password);
					} else if (status != null && status == 10000) {
						Waiter.alertErrorMessage(getString(R.string.login_error_sms_code_error),
								getApplicationContext());
					} else {
						if (AccountService.errorMessage.length() > 0) {
							Waiter.alertErrorMessage(AccountService.errorMessage,
									getApplicationContext());
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * 自动登录方法
	 */
	private void login(final String username, final String password) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map map = new HashMap();
				// The login name is the phone number with "@" and SystemConfig.TID appended, for
				// example "<phone>@<TID>".
				map.put("username", username + "@" + SystemConfig.TID);
				map.put("password", password);
				map.put("client_id", "mobile_1");
				map.put("client_secret", "1");
				map.put("grant_type", "password");
				return AccountService.getInstance().doLogin(map, getApplicationContext(), getApplication());
			}

			@Override
			protected void onPostExecute(Integer status) {
				// A failed auto-login shows nothing and leaves this screen open, while the account
				// has already been created.
				if (status != null && status == 0) {
					SystemConfig.tokenchange_member=true;
					// Relies on ExpressTabActivity.instance and LoginActivity.instance having been
					// set. Tab 4 is selected and the login screen is closed before this one
					// finishes.
					ExpressTabActivity.instance.setTabSelected(4, false);
					LoginActivity.instance.finish();
					loginFinish();
					finish();
				}
			}
		}.execute();
	}
	/**
	 * 登录完成后执行逻辑
	 */
	private void loginFinish() {
		// LoginActivity.source, target and targetID are static values set elsewhere. Only the
		// "noticeWindow" source triggers a follow-up, and targetID serves as a URL for
		// "goCampaign" or as a campaign id for "getCoupon".
		if(LoginActivity.source.equals("noticeWindow")){
			if(LoginActivity.target.equals("goCampaign")){
				Intent intent = new Intent(this, BrowserActivity.class);
				intent.putExtra("title", getResources().getString(R.string.home_take_part_in));
				intent.putExtra("url", LoginActivity.targetID);
				intent.putExtra("fromandroid", true);
				startActivity(intent);
			}else if(LoginActivity.target.equals("getCoupon")){
				getCoupon(LoginActivity.targetID);
			}
		}
	
		
	}

	/**
	 * 获取优惠券
	 */
	private void getCoupon(final String campaignID) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("campaignID", campaignID);
				return ScService.getInstance().doGetCampaignCouponOff(map,
						RegisterActivity.this, null);
			}

			@Override
			protected void onPostExecute(Integer status) {
				// ScService.errorMessage is shown on every result, including success. Status 40003
				// then adds a second, separate alert.
				Waiter.alertErrorMessage(ScService.errorMessage,RegisterActivity.this);
				if (status != null) {
					if (status == 40003){
						Waiter.alertErrorMessage("验证码错误", RegisterActivity.this);
					}else if (status == 0) {
					}
				}
			}
		}.execute();
	}
	
	/**
	 * 获取文章类型、注册协议
	 * 
	 */
	private void getArticleType() {

		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				return AccountService.getInstance().dogetArticleType(map, getApplicationContext(), getApplication());
			}

			@Override
			protected void onPostExecute(Integer status) {
				// A null status means no result and is ignored. Only 0 and -9 lead to any visible
				// effect.
				if (status == null) {
					return;
				}

				if (status == 0) {// 获取文章类型成功
					// Building the links is sent through the Handler as code 6 rather than done
					// here. setLin_xieyi reads the static Article list that dogetArticleType is
					// expected to have filled.
					handler.sendEmptyMessage(6);

				}else if(status == -9){
					AndroidTools.alertErrorMessageCenter("网络链接失败",
							RegisterActivity.this);
				}
			}
		}.execute();
	}

	private void setLin_xieyi() {
		// A null or empty Article list adds no links, and existing children of lin_xieyi are never
		// removed.
		if(Article.getList()!=null&&Article.getList().size()>0){
			for(int i =0;i < Article.getList().size();i++){
				final Article obj = Article.getList().get(i);
				TextView tv = new TextView(this);
				// Each title is underlined so it reads as a link, and the non-breaking space keeps
				// a gap between adjacent titles in the row.
				tv.setText(Html.fromHtml("<u>"+obj.getTitle()+"</u>" + "   &nbsp;"));
				tv.setTextColor(Color.parseColor("#ffffff"));
				tv.setTextSize(17f);
				lin_xieyi.addView(tv);
				tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RegisterActivity.this,
								BrowserActivity.class);
						// The article id is placed between the fixed article path and the
						// "/android" suffix, so an id of 7 yields a path ending in
						// "/article/7/android".
						String url = "http://articles.example/article/"+obj.getId()+"/android";
						intent.putExtra("title","");
						intent.putExtra("fromandroid", true);
						intent.putExtra("url",url);
						intent.putExtra("hidetop", true);
						// Clears the shared share title so BrowserFragment does not reuse one left
						// over from an earlier page.
						BrowserFragment.sharetitle = "";
						startActivity(intent);
					}
				});
			}
		}
	}

}
