/*
 * Lets the signed-in user change one account item: the nickname, the password, the ID card number,
 * or binding a mobile phone. The modify type set before the view is built decides which section is
 * shown. onCreateView reveals that section and wraps the layout in a frame under a top bar.
 * onClick sends the submit button to update_userInfo, update_passward or bind, and each of these
 * checks its input and then calls a service inside an AsyncTask. The shared handler turns message
 * codes into showing or dismissing the single dialog field, starting the code countdown and
 * switching the bind form to its password step, while source, target and targetID steer
 * loginFinish after a successful bind.
 */
package com.drarolia.metroshare.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.MyinfoActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.common.DES;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.po.Article;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.express.views.CountDownTimerUtils;
import com.drarolia.metroshare.service.AccountService;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.ScService;
import com.drarolia.metroshare.service.UserService;

import java.util.HashMap;
import java.util.Map;

public class MyInfoModifyFragment extends ExpressFragment implements View.OnClickListener {	  
	
	/**
	 * Every field is looked up in onCreateView, whichever section is visible, so initData and the
	 * keyboard hiding in onClick can touch them all without null checks.
	 */
	EditText edt_myinfo_nickname, edt_myinfo_oldpwd, edt_myinfo_pwd, edt_myinfo_repwd, edt_myinfo_mobile,
		edt_myinfo_vercode, edt_myinfo_bindpwd, edt_myinfo_bindpwd_re, edt_myinfo_idcard;

	TableRow btn_myinfo_update;
	TextView btn_vercode;
	ImageView tabbar_close_s, tabbar_close_s_idcard;
	LinearLayout lin_bind_pwd, lin_bind_mobile, lin_xieyi;


	/**
	 * One progress dialog shared by all handler messages: codes 0, 2 and 3 replace it with a new
	 * instance, and codes 1, 5 and 6 dismiss whichever instance is current.
	 */
	private Dialog dialog;

	/**
	 * Must be set before onCreateView runs. It is compared against "nickanme", "pwd", "idcard" and
	 * "bind"; any other value leaves every section hidden, the title empty and the submit button
	 * inert.
	 */
	private String modifyType = "";
	CheckBox check_oldpwd, check_newpwd, check_repwd, check_pwd, check_pwd_bind_re, check_register;
	private int vercode_state = 0; // 验证码计数状态  
	/**
	 * Built in onCreateView to run 60000 ms in 1000 ms ticks on btn_vercode, and started by
	 * handler message 3.
	 */
	CountDownTimerUtils mCountDownTimerUtils;
	/**
	 * Sent as "openid" in the bind request.
	 */
	private String openID = "";
	/**
	 * source, target and targetID are read only by loginFinish, after a successful bind.
	 */
	private String source = "";
	private String target = "";
	private String targetID = "";
	/**
	 * Recomputed on each bind() call: true while the password rows are hidden (first step: phone
	 * plus code), false once message 6 has revealed them (second step: set a password).
	 */
	private Boolean binding = false;
	
	public String getModifyType() {
		return modifyType;
	}
	public String getOpenID() {
		return openID;
	}
	public void setOpenID(String openID) {
		this.openID = openID;
	}
	
	public void setModifyType(String modifyType) {
		this.modifyType = modifyType;
	}
	
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	
	public String getTargetID() {
		return targetID;
	}
	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// The layout is built once; later calls return the cached frame, so the lookups, listeners
		// and initData are not repeated.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_my_info_modify, container, false);

			FrameLayout frame = new FrameLayout(mainActivity);
			FrameLayout.LayoutParams  frameParams = new FrameLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			frame.setLayoutParams(frameParams);

			FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			LinearLayout lin_myinfo_nickname = (LinearLayout) contentView.findViewById(R.id.lin_myinfo_nickname);
			LinearLayout lin_myinfo_pwd = (LinearLayout) contentView.findViewById(R.id.lin_myinfo_pwd);
			LinearLayout lin_myinfo_bind = (LinearLayout) contentView.findViewById(R.id.lin_myinfo_bind);
			LinearLayout lin_myinfo_idcard = (LinearLayout) contentView.findViewById(R.id.lin_myinfo_idcard);
			lin_bind_pwd = (LinearLayout) contentView.findViewById(R.id.lin_bind_pwd);
			lin_bind_mobile = (LinearLayout) contentView.findViewById(R.id.lin_bind_mobile);


			// All four sections start hidden so that only the one matched by modifyType below
			// becomes visible.
			lin_myinfo_nickname.setVisibility(View.GONE);
			lin_myinfo_pwd.setVisibility(View.GONE);
			lin_myinfo_bind.setVisibility(View.GONE);
			lin_myinfo_idcard.setVisibility(View.GONE);

			edt_myinfo_nickname = (EditText)contentView.findViewById(R.id.edt_myinfo_nickname);
			tabbar_close_s=(ImageView) contentView.findViewById(R.id.tabbar_close_s);
			tabbar_close_s.setOnClickListener(this);
			tabbar_close_s_idcard=(ImageView) contentView.findViewById(R.id.tabbar_close_s_idcard);
			tabbar_close_s_idcard.setOnClickListener(this);
			edt_myinfo_oldpwd = (EditText)contentView.findViewById(R.id.edt_myinfo_oldpwd);
			edt_myinfo_pwd = (EditText)contentView.findViewById(R.id.edt_myinfo_pwd);
			edt_myinfo_repwd = (EditText)contentView.findViewById(R.id.edt_myinfo_repwd);

			edt_myinfo_mobile = (EditText)contentView.findViewById(R.id.edt_myinfo_mobile);
			edt_myinfo_vercode = (EditText)contentView.findViewById(R.id.edt_myinfo_vercode);
			edt_myinfo_bindpwd = (EditText)contentView.findViewById(R.id.edt_myinfo_bindpwd);
			edt_myinfo_bindpwd_re = (EditText)contentView.findViewById(R.id.edt_myinfo_bindpwd_re);
			edt_myinfo_idcard = (EditText)contentView.findViewById(R.id.edt_myinfo_idcard);
			
			btn_myinfo_update=(TableRow)contentView.findViewById(R.id.btn_myinfo_update);
			lin_xieyi=(LinearLayout) contentView.findViewById(R.id.lin_xieyi);
			
			check_pwd=(CheckBox) contentView.findViewById(R.id.check_pwd);
			check_pwd_bind_re=(CheckBox) contentView.findViewById(R.id.check_pwd_bind_re);
			check_oldpwd=(CheckBox) contentView.findViewById(R.id.check_oldpwd);
			check_newpwd=(CheckBox) contentView.findViewById(R.id.check_newpwd);
			check_repwd=(CheckBox) contentView.findViewById(R.id.check_repwd);
			check_register=(CheckBox) contentView.findViewById(R.id.check_register);
			
			check_pwd.setOnClickListener(this);
			check_pwd_bind_re.setOnClickListener(this);
			
			check_newpwd.setOnClickListener(this);
			check_repwd.setOnClickListener(this);
			check_oldpwd.setOnClickListener(this);
			check_register.setOnClickListener(this);
			
			btn_myinfo_update.setOnClickListener(this);
			
			btn_vercode= (TextView) contentView.findViewById(R.id.btn_vercode);
			btn_vercode.setOnClickListener(this);
			
			mCountDownTimerUtils = new CountDownTimerUtils(mainActivity, btn_vercode, 60000, 1000);

			String topBarTitle = "";

			// The chosen branch sets both the top bar title and the visible section; only "bind"
			// also loads the agreement articles for lin_xieyi.
			if(getModifyType().equals("nickanme")){
				topBarTitle = "修改昵称";
				lin_myinfo_nickname.setVisibility(View.VISIBLE);
			} else if(getModifyType().equals("pwd")){
				topBarTitle = "修改密码";
				lin_myinfo_pwd.setVisibility(View.VISIBLE);
			} else if(getModifyType().equals("idcard")){
				topBarTitle = "身份证号";
				lin_myinfo_idcard.setVisibility(View.VISIBLE);
			} else if(getModifyType().equals("bind")){
				topBarTitle = "绑定手机";
				lin_myinfo_bind.setVisibility(View.VISIBLE);
				getArticleType();
			}


			// The bar height in pixels is used three times: for the bar itself, to shift the
			// content down, and as the top and bottom margins of the content inside the frame.
			int height = UnitsUtils.dip2px(mainActivity, 45);
			topBar=new TopBar(mainActivity, topBarTitle, null, true, null, null);
			frame.addView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			topBar.bringToFront();
			contentView.setTop(height);
			contentView.setY(height);

			initData();

			params.setMargins(0, height, 0, height);
			frame.addView(contentView,params);
			// contentView now refers to the wrapper frame, so both the cached value and the
			// returned view include the top bar.
			contentView = frame;
		}
		return contentView;
	}
	
	@Override
	public void initData(){
		 // Both fields are filled from the UserInfo singleton in every mode, because the views
		 // exist even when their section is hidden.
		 UserInfo userInfo=UserInfo.getInstance();
		 edt_myinfo_nickname.setText(userInfo.getNickName());
		 edt_myinfo_idcard.setText(userInfo.getIdCard());
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Submit dispatches on modifyType. Afterwards the keyboard is hidden through each listed
		// field's window token, whether or not the action started a request.
		case R.id.btn_myinfo_update:
			
			if(getModifyType().equals("nickanme") || getModifyType().equals("idcard") ){
				update_userInfo();
			}else if(getModifyType().equals("pwd")){
				update_passward();
			}else if(getModifyType().equals("bind")){
				bind();
			}
			
			InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(mainActivity.INPUT_METHOD_SERVICE); 
		    imm.hideSoftInputFromWindow(edt_myinfo_nickname.getWindowToken(), 0); 
		    imm.hideSoftInputFromWindow(edt_myinfo_oldpwd.getWindowToken(), 0); 
		    imm.hideSoftInputFromWindow(edt_myinfo_pwd.getWindowToken(), 0); 
		    imm.hideSoftInputFromWindow(edt_myinfo_repwd.getWindowToken(), 0); 
		    imm.hideSoftInputFromWindow(edt_myinfo_mobile.getWindowToken(), 0); 
		    imm.hideSoftInputFromWindow(edt_myinfo_vercode.getWindowToken(), 0); 
		    imm.hideSoftInputFromWindow(edt_myinfo_bindpwd.getWindowToken(), 0); 
		    imm.hideSoftInputFromWindow(edt_myinfo_bindpwd_re.getWindowToken(), 0); 
		    
			break;
		case R.id.btn_vercode:

			// The phone is checked here for the alert message; getVercode checks it again and does
			// nothing if it fails.
			if(AppTools.isPhone(edt_myinfo_mobile)){
				getVercode();
			}else{
				Waiter.alertErrorMessage("手机号码有误!", mainActivity);
			}

			break;
		case R.id.tabbar_close_s:
			edt_myinfo_nickname.setText("");
			break;
		case R.id.tabbar_close_s_idcard:
			edt_myinfo_idcard.setText("");
			break;
		// Each eye checkbox works the same way: checked shows plain text through
		// HideReturnsTransformationMethod, unchecked masks it again. The cursor is then placed
		// back at the end of the existing text.
		case R.id.check_oldpwd:
			if(check_oldpwd.isChecked()){
				edt_myinfo_oldpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				edt_myinfo_oldpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			edt_myinfo_oldpwd.setSelection(edt_myinfo_oldpwd.getText().length());
			break;
		case R.id.check_newpwd:
			if(check_newpwd.isChecked()){
				edt_myinfo_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				edt_myinfo_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			edt_myinfo_pwd.setSelection(edt_myinfo_pwd.getText().length());
		break;
		case R.id.check_repwd:
			if(check_repwd.isChecked()){
				edt_myinfo_repwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				edt_myinfo_repwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			edt_myinfo_repwd.setSelection(edt_myinfo_repwd.getText().length());
			break;
		case R.id.check_pwd:
			if(check_pwd.isChecked()){
				edt_myinfo_bindpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				edt_myinfo_bindpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			edt_myinfo_bindpwd.setSelection(edt_myinfo_bindpwd.getText().length());
			break;
		case R.id.check_pwd_bind_re:
			if(check_pwd_bind_re.isChecked()){
				edt_myinfo_bindpwd_re.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				edt_myinfo_bindpwd_re.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			edt_myinfo_bindpwd_re.setSelection(edt_myinfo_bindpwd_re.getText().length());
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * 修改个人信息
	 */
	private void update_userInfo(){
		// In nickname mode an empty nickname returns with no message. In idcard mode an empty
		// value and one rejected by AppTools.isIdCard give the same alert.
		final String nickename=edt_myinfo_nickname.getText().toString();
		 if(getModifyType().equals("nickanme") && nickename.length()==0){
			 return;
		 }
		
		 final String idCard=edt_myinfo_idcard.getText().toString();
		 if(getModifyType().equals("idcard")){
			 if(idCard.length() > 0){
				 if (!AppTools.isIdCard(idCard)) {
					 Waiter.alertErrorMessage("身份证号码有误!", mainActivity);
					 return;
				 }
			 }else{
				 if(idCard.length()==0){
					 Waiter.alertErrorMessage("身份证号码有误!", mainActivity);
					 return;
				 }
			 }
			 
		 }
		 
		 new AsyncTask<Void, Void, Integer>(){
				@Override
				protected Integer doInBackground(Void... params) {

					// Only non-empty values are sent, so in idcard mode a prefilled nickname
					// travels along with the ID card number.
					Map<String, Object> map = new HashMap<String, Object>();
					if(nickename.length()>0){
						map.put("nickName", nickename);
					}
					if(idCard.length()>0){
						map.put("idCard", idCard);
					}
					
					Integer status = UserService.getInstance().doUpdateUserInfo(map, mainActivity, mainActivity.getApplication());
					return status;
				}

				@Override
				protected void onPostExecute(Integer status) {
					// A null status ends here with no feedback to the user.
					if (status != null) {
						if (status == 0) {
							
							// On success the flag is raised and the cached UserInfo is updated.
							// The nickname goes back to the caller in bundle "b" with result code
							// 4, and the activity closes.
							SystemConfig.tokenchange_member = true;
							UserInfo.getInstance().setIdCard(idCard);
							UserInfo.getInstance().setNickName(nickename);
							
							Intent it = new Intent(mainActivity,MyinfoActivity.class);
							Bundle b = new Bundle();
							b.putString("nickname", nickename);
							it.putExtra("b", b);
							mainActivity.setResult(4, it);
							mainActivity.finish();

						} else if (status == 40001) {
							String username=NativeDataService.getInstance().loadLoginInfo(mainActivity,mainActivity.getApplication());
							if(username!=null && !username.equals("")){
								update_userInfo();
							}
						}else{
							AndroidTools.toastError(mainActivity, "修改个人信息失败");
						}
					}
				}
		 }.execute();
			 
	}
	
	
	
	/**
	 * 修改密码
	 */
	private void update_passward(){
		// Checks run in a fixed order: the new password must equal the repeat, then the old one
		// must match the locally stored value from loadoldpwd. Only then is the request sent. Two
		// empty new fields are equal and pass the first check.
		final String oldPwd=edt_myinfo_oldpwd.getText().toString();
		final String newPwd=edt_myinfo_pwd.getText().toString();
		final String renewPwd=edt_myinfo_repwd.getText().toString();
		
		if(!newPwd.equals(renewPwd)){
			AndroidTools.toastError(mainActivity, "新密码与重复密码不一致");
			return;
		}
		
		String pwd=NativeDataService.getInstance().loadoldpwd(mainActivity);
		if(!oldPwd.equals(pwd)){
			AndroidTools.toastError(mainActivity, "原密码错误");
			return;
		}
		 
		 new AsyncTask<Void, Void, Integer>(){
				@Override
				protected Integer doInBackground(Void... params) {

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("oldPwd", oldPwd);
					map.put("newPwd", newPwd);

					Integer status = AccountService.getInstance().doUpdatePwd(map, mainActivity, mainActivity.getApplication());
					return status;
				}

				@Override
				protected void onPostExecute(Integer status) {
					// Status 0 toasts success and closes; 40001 re-runs the method when a saved
					// username loads; any other non-null status toasts a failure; null does
					// nothing.
					if (status != null) {
						if (status == 0) {
							AndroidTools.toastError(mainActivity, "修改密码成功");
							mainActivity.finish();
						} else if (status == 40001) {
							String username=NativeDataService.getInstance().loadLoginInfo(mainActivity,mainActivity.getApplication());
							if(username!=null && !username.equals("")){
								update_passward();
							}
						}else{
							AndroidTools.toastError(mainActivity, "修改密码失败");
						}
					}
				}
		 }.execute();
		
	}

	/**
	 * Builds a token by passing phone, a fixed address segment, "android" and the current
	 * milliseconds, joined with underscores, to DES.encryptDES. The token is sent with sendType
	 * "bind" to request a code.
	 */
	private void getVercode() {  
	  
	    if(AppTools.isPhone(edt_myinfo_mobile)){  	    	
	    	final String phone=edt_myinfo_mobile.getText().toString();

	    	String signString =  phone + "_192.168.1.1_android_" + System.currentTimeMillis();
	    	final String token = DES.encryptDES(signString);
	    	
	    	new AsyncTask<Void, Void, Integer>() {
	    		
				@Override
				protected Integer doInBackground(Void... params) {
					
					// The dialog and countdown are started through the handler, not from this
					// worker thread. The countdown starts before the request returns and keeps
					// running even if the request fails.
					handler.sendEmptyMessage(3);
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("phone",phone );
					// Line breaks are stripped from the encrypted token before it goes into the
					// request.
					map.put("token", token.replace("\n", ""));
					map.put("sendType", "bind");
					Integer status = AccountService.getInstance().doVerify(map,mainActivity ,mainActivity.getApplication());

					return status;
				}
				@Override
				protected void onPostExecute(Integer status) {
					// Both outcomes dismiss the dialog through message 5. On failure the static
					// AccountService.errorMessage is alerted only when it is non-empty.
					if (status != null && status == 0) {
						
						handler.sendEmptyMessage(5);
						vercode_state = 1;
						AndroidTools.toastError(mainActivity, "验证码已发送");
						
					} else {
						
						handler.sendEmptyMessage(5);
						if (AccountService.errorMessage.length() > 0) {												
							Waiter.alertErrorMessage(AccountService.errorMessage, mainActivity);
						}
						
					}
				}
		    }.execute();	    	
	    }

	 }
	
	/**
	 * Sends the phone to doUserCheck between progress message 2 and dismiss message 1. A null or
	 * non-zero status alerts the service's error message if one exists.
	 */
	private void getUserCheck(){
	    if(AppTools.isPhone(edt_myinfo_mobile)){  	    	
	    	final String phone=edt_myinfo_mobile.getText().toString();

	    	new AsyncTask<Void, Void, Integer>() {
	    		
				@Override
				protected Integer doInBackground(Void... params) {
					
					handler.sendEmptyMessage(2);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("phone", phone);
					Integer status = AccountService.getInstance().doUserCheck(map, mainActivity, mainActivity.getApplication());

					return status;
				}

				@Override
				protected void onPostExecute(Integer status) {
					handler.sendEmptyMessage(1);
					if (status == null || status != 0) {
					
						if (AccountService.errorMessage.length() > 0) {												
							Waiter.alertErrorMessage(AccountService.errorMessage, mainActivity);
						}
						
					}
				}
		    }.execute();	    	
	    }

	 }
	
	
	 private void bind() {

		 final String username=edt_myinfo_mobile.getText().toString();
		 final String password=edt_myinfo_bindpwd.getText().toString();
		 final String repassword=edt_myinfo_bindpwd_re.getText().toString();
		 final String captcha=edt_myinfo_vercode.getText().toString();

		 // Which step is running comes from the visibility of the password rows, not from any
		 // stored state. This is why message 6 switching the layout is enough to move the flow on.
		 if(lin_bind_pwd.getVisibility()==View.GONE){
			 binding=true;
		 }else{
			 binding=false;
		 }
		 
		 Boolean stays= true;
		 
		 // Step one needs the agreement checkbox ticked and both phone and code filled. Step two
		 // needs both password fields filled and equal. For example, "abc" and "abd" make noequal
		 // true, so stays is true and the incomplete-info toast appears.
		 if (binding && !check_register.isChecked()){
				AndroidTools.toastError(mainActivity, "请同意注册协议");
			    return;
		 }else if(binding){
			 stays=!(AndroidTools.CheckEditText(edt_myinfo_mobile) && AndroidTools.CheckEditText(edt_myinfo_vercode));
		 }else{
			 Boolean noequal=!password.equals(repassword);
			 stays=!(AndroidTools.CheckEditText(edt_myinfo_bindpwd) && AndroidTools.CheckEditText(edt_myinfo_bindpwd_re));
			 stays=stays || noequal;
		 }
		 
		 if(stays){
			 AndroidTools.toastError(mainActivity, "信息填写不完整");
			 return;
		 }
		 
		 // An invalid phone ends the call here with no message.
		 if(AppTools.isPhone(edt_myinfo_mobile)){
			     
			 handler.sendEmptyMessage(0);
			 new AsyncTask<Void, Void, Integer>() {
				    
	    		
					@Override
					protected Integer doInBackground(Void... params) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("phone", username);
						// Step one sends an empty password. Step two sends the typed one together
						// with the same phone and code, which are still read from their fields
						// even though the mobile rows are hidden.
						if(binding){
							map.put("password","" );
						}else{
							map.put("password", password);
						}
						map.put("captcha", captcha);
						map.put("openid", getOpenID());
						Integer status = AccountService.getInstance().doBind(map, mainActivity, mainActivity.getApplication());
						return status;
					}
					
	

					@Override
					protected void onPostExecute(Integer status) {
			
						// On success: dismiss the dialog, run the notice-window follow-up, alert
						// success, close any LoginActivity instance held in its static field, then
						// close this activity.
						if (status != null && status == 0) {
							
							 handler.sendEmptyMessage(1);
							 loginFinish();
							 Waiter.alertErrorMessage("绑定成功", mainActivity);
							 
							 if(LoginActivity.instance!=null){
								 LoginActivity.instance.finish();
							 }
							 mainActivity.finish();	
						}else if(status != null && status == 40005){
							handler.sendEmptyMessage(6);
						}else{
							handler.sendEmptyMessage(1);							
							if (AccountService.errorMessage.length() > 0) {												
								Waiter.alertErrorMessage(AccountService.errorMessage, mainActivity);
							}
							
						}
							
					}			
				}.execute();
			 
		 }
		 
	 }
	 
	 /**
	  * Requests the agreement articles with null context and application. On status 0 it turns the
	  * loaded Article list into links.
	  */
	 private void getArticleType() {

			 new AsyncTask<Void, Void, Integer>() {
		    		
						@Override
						protected Integer doInBackground(Void... params) {

							HashMap<String, Object> dataMap = new HashMap<String, Object>();
							Integer status = AccountService.getInstance().dogetArticleType(dataMap, null, null);
							return status;
						}
						

						@Override
						protected void onPostExecute(Integer status) {
							if (status != null && status == 0) {
								setLin_xieyi();
							}			
						}
			 }.execute();
		 }
	 
	 private void setLin_xieyi(){
			// Each article becomes an underlined 13sp TextView appended to lin_xieyi. Links are
			// added to the layout, not replaced.
			if(Article.getList()!= null && Article.getList().size() >0) {
				for(int i = 0; i < Article.getList().size(); i++){
					final Article obj = Article.getList().get(i);
					TextView btn = new TextView(mainActivity);
				    btn.setText(Html.fromHtml("<u>"+obj.getTitle()+"</u>  "));
				    btn.setTextColor(Color.parseColor("#333333"));
					btn.setTextSize(13);
					lin_xieyi.addView(btn);
					btn.setOnClickListener(new View.OnClickListener() {
		        		@Override
		        		public void onClick(View v) {
		        			
		        			Intent intent = new Intent(mainActivity, BrowserActivity.class);
		    				 
		    				// The page URL comes from the article id. It opens in BrowserActivity
		    				// with an empty title and the top bar hidden, after clearing
		    				// BrowserFragment.sharetitle.
		    				String url = "http://app.example/article/" + obj.getId() + "/android";
		    				 intent.putExtra("title", "");
		    				 intent.putExtra("fromandroid", true);
		    				 intent.putExtra("url", url);
		    				 intent.putExtra("hidetop", true);
		    				 BrowserFragment.sharetitle = "";
		    				 MyInfoModifyFragment.this.startActivity(intent);	
		        			
		        			
		        		}
		        	});
				}
			}
	}
	/**
	 * Acts only when source is "noticeWindow". "goCampaign" opens targetID as a URL in the
	 * browser, "getCoupon" requests a coupon for targetID, and any other target does nothing.
	 */
	private void loginFinish(){
		
		if(source.equals("noticeWindow")){
			
			if(target.equals("goCampaign")){
				Intent intent = new Intent(mainActivity, BrowserActivity.class);
				intent.putExtra("title",getResources().getString(R.string.home_take_part_in));
				intent.putExtra("url", targetID);
				intent.putExtra("fromandroid", true);
				startActivity(intent);
			}else if(target.equals("getCoupon")){
				
				getCoupon(targetID);
				
			}
		}
	}
	 
	 /**
	  * Sends the campaign id to doGetCampaignCouponOff. Whatever the status,
	  * ScService.errorMessage is alerted first, and 40003 adds a second alert.
	  */
	 private void getCoupon(final String campaignID) {
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {

					Map<String, Object> objectMap = new HashMap<String, Object>();
					objectMap.put("campaignID",campaignID);
					Integer status = ScService.getInstance().doGetCampaignCouponOff(objectMap,mainActivity,null);
					return status;
				}

				@Override
				protected void onPostExecute(Integer status) {
					Waiter.alertErrorMessage(ScService.errorMessage,mainActivity);
					if (status != null) {
						if (status == 40003) {
							Waiter.alertErrorMessage("验证码错误",mainActivity);
						} else if (status == 0) {
						}
					}
				}
			}.execute();
		}
	 
		/**
		 * 进度对话框与绑定界面切换
		 */

	 Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message codes: 0 is the bind progress dialog, 2 the phone-check dialog, 3 the
				// code-request dialog plus the countdown start, 1 and 5 dismiss, and 6 dismisses
				// and switches bind to its password step.
				switch (msg.what) {
				case 0:
					String progressBarMessage = "正在绑定";
					dialog = Waiter.initProgressDialog(mainActivity, progressBarMessage);
					dialog.show();
					break;
					case 1:
						if (dialog.isShowing()) 
							dialog.dismiss();
					break;
				case 2:
					dialog = Waiter.initProgressDialog(mainActivity, getString(R.string.login_loading_check_phone));
					dialog.show();					
					break;
				case 3:
					dialog = Waiter.initProgressDialog(mainActivity, getString(R.string.login_loading_get_VerificationCode));
					dialog.show();
			        mCountDownTimerUtils.start();			
					
					break;
				case 5:
					if (dialog.isShowing()) 
					dialog.dismiss();					
					
					break;	
				case 6:
					
					if (dialog.isShowing()) 
						dialog.dismiss();					
						// These two lines run whether or not the dialog was showing; only the
						// dismiss depends on the check. Showing the password rows makes the next
						// bind() call treat binding as false.
						lin_bind_pwd.setVisibility(View.VISIBLE);
						lin_bind_mobile.setVisibility(View.GONE);	
					break;	
					
				default:
					break;
				}
			}
		};
	

}
