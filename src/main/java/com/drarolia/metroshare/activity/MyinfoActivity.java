/*
 * Shows the logged-in user's profile and routes edits to other screens. The fields are read from
 * the UserInfo singleton. Nickname, ID card and password edits open MyinfoModifyActivity with
 * request code 4, and labels open SubwayBaseActivity with code 5. onActivityResult refreshes the
 * views from the returned bundle according to the result code. Logout calls the server, clears the
 * stored registration data and closes the page.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.service.AccountService;
import com.drarolia.metroshare.service.NativeDataService;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料
 * extras: b(空 Bundle)、source("tasks")
 * 昵称/身份证/密码 → MyinfoModifyActivity b{modifytype}(requestCode 4，返回 resultCode 4 + b{nickname})
 * 标签 → SubwayBaseActivity Lable_FRAGMENT(requestCode 5，返回 resultCode 5 + b{labelstr})
 */
public class MyinfoActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Context mContext;
	private ImageView mg_my_head;
	private TextView tv_myinfo_account, tv_myinfo_nickname, tv_myinfo_idcard, tv_myinfo_labels;
	/**
	 * Blocks a second logout request while one is still running.
	 */
	private boolean ispost = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		mContext = this;

		((LinearLayout) findViewById(R.id.topbar_back)).setOnClickListener(this);
		findViewById(R.id.lin_myinfo_nickname).setOnClickListener(this);
		findViewById(R.id.lin_myinfo_idcard).setOnClickListener(this);
		findViewById(R.id.lin_myinfo_pwd).setOnClickListener(this);
		findViewById(R.id.lin_myinfo_labels).setOnClickListener(this);
		findViewById(R.id.btn_myinfo_logout).setOnClickListener(this);

		mg_my_head = (ImageView) findViewById(R.id.mg_my_head);
		tv_myinfo_account = (TextView) findViewById(R.id.tv_myinfo_account);
		tv_myinfo_nickname = (TextView) findViewById(R.id.tv_myinfo_nickname);
		tv_myinfo_idcard = (TextView) findViewById(R.id.tv_myinfo_idcard);
		tv_myinfo_labels = (TextView) findViewById(R.id.tv_myinfo_labels);

		setUserinfo();
	}

	private void setUserinfo() {
		UserInfo info = UserInfo.getInstance();
		tv_myinfo_account.setText(info.getAccount());
		tv_myinfo_nickname.setText(info.getNickName());
		tv_myinfo_idcard.setText(info.getIdCard());
		if (info.getAvatar() != null && info.getAvatar().length() > 0) {
			String avatar = info.getAvatar();
			// Values containing "http" are used as they are; any other value is joined to
			// SystemConfig.avatarurl, e.g. "a.png" becomes avatarurl + "a.png".
			if (!avatar.contains("http")) {
				avatar = SystemConfig.avatarurl + avatar;
			}
			Glide.with(mContext).load(avatar).into(mg_my_head);
		}
	}

	private void modify(String modifytype) {
		Intent intent = new Intent(mContext, MyinfoModifyActivity.class);
		Bundle b = new Bundle();
		b.putString("modifytype", modifytype);
		intent.putExtra("b", b);
		startActivityForResult(intent, 4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		case R.id.lin_myinfo_nickname:
			modify("nickanme");
			break;
		case R.id.lin_myinfo_idcard:
			modify("idcard");
			break;
		case R.id.lin_myinfo_pwd:
			modify("pwd");
			break;
		case R.id.lin_myinfo_labels:
			Intent intent = new Intent(mContext, SubwayBaseActivity.class);
			intent.putExtra("target", SystemConfig.Lable_FRAGMENT);
			startActivityForResult(intent, 5);
			break;
		case R.id.btn_myinfo_logout:
			logout();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without a "b" bundle change nothing on screen.
		if (data == null || data.getBundleExtra("b") == null) {
			return;
		}
		Bundle b = data.getBundleExtra("b");
		// Branches on resultCode rather than requestCode, so the called screens must return 4 or 5
		// themselves.
		if (resultCode == 4) {
			if (b.getString("nickname") != null) {
				tv_myinfo_nickname.setText(b.getString("nickname"));
			}
			// The ID card is re-read from UserInfo rather than from the bundle, so the view shows
			// whatever the edit stored there.
			tv_myinfo_idcard.setText(UserInfo.getInstance().getIdCard());
		} else if (resultCode == 5) {
			if (b.getString("labelstr") != null) {
				tv_myinfo_labels.setText(b.getString("labelstr"));
			}
		}
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		if (ispost)
			return;
		ispost = true;
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				return AccountService.getInstance().doLoginOut(map, mContext, getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Local registration data is deleted and the page closed whatever the server
				// returned, including a failure.
				ispost = false;
				NativeDataService.getInstance().deleteRegisterInfo(mContext);
				finish();
			}
		}.execute();
	}
}
