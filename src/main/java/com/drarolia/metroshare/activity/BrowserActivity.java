/*
 * Hosts a BrowserFragment built from intent extras and lets other fragments be pushed over it. A
 * news ID given without a URL becomes a news detail URL plus share fields. The static instance and
 * the public handler let other code reach this page, and message 0 reloads the fragment. A back
 * press first goes back in the web history, then runs a callback set by a fragment if there is
 * one, and otherwise uses normal activity back handling.
 */
package com.drarolia.metroshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.callback.OnCallback;
import com.drarolia.metroshare.callback.OnFragmentCallback;
import com.drarolia.metroshare.fragment.BrowserFragment;

/**
 * 内部浏览器页面
 * extras: title, url, fromandroid(默认true), hidetop(默认false); 或 newsID/newsTitle(资讯详情)
 */
public class BrowserActivity extends BaseFragmentActivity implements OnFragmentCallback {
	/**
	 * Points to the most recently created page; it is set in onCreate.
	 */
	public static BrowserActivity instance = null;
	public Handler handler;

	private FragmentManager fm;
	private int containerViewId;
	/**
	 * Reset to null on every fragment push or pop, so a callback from an earlier fragment does not
	 * handle back for the next one.
	 */
	private OnCallback onFragmentBackPressed = null;
	LinearLayout layout;
	BrowserFragment browserFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subwaybase);
		instance = this;

		fm = getSupportFragmentManager();
		containerViewId = R.id.activity_main_container;
		layout = (LinearLayout) findViewById(containerViewId);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		boolean fromandroid = intent.getBooleanExtra("fromandroid", true);
		boolean hidetop = intent.getBooleanExtra("hidetop", false);

		// 通过链接打开的资讯详情
		String newsID = intent.getStringExtra("newsID");
		// An explicit url takes priority over newsID.
		if (url == null && newsID != null) {
			url = "http://news-app.example/news/detail?id=" + newsID + "&mobileId=" + SystemConfig.mobileID;
			String newsTitle = intent.getStringExtra("newsTitle");
			BrowserFragment.sharetitle = newsTitle == null ? "" : newsTitle;
			// The share link differs from the loaded URL only in using detail.html in place of
			// detail.
			BrowserFragment.sharelinkurl = url.replace("/detail?", "/detail.html?");
			BrowserFragment.sharetext = newsTitle;
		}

		browserFragment = new BrowserFragment();
		browserFragment.setTitle(title == null ? "" : title);
		browserFragment.setUrl(url);
		browserFragment.setFromandroid(fromandroid);
		browserFragment.setHidetop(hidetop);
		setContentView(browserFragment);

		// Null until onCreate reaches this line, so messages cannot be sent through it before
		// then.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0://刷新页面
					if (browserFragment != null) {
						browserFragment.refresh();
					}
					break;
				}
			}
		};
	}

	protected void setContentView(Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerViewId, fragment);
		ft.commit();
	}

	@Override
	public void startFragment(Fragment fragment) {
		onFragmentBackPressed = null;
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerViewId, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Added to the back stack, so back or finishFragment returns to the previous fragment.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void startFragment(Fragment fragment, String tag) {
		onFragmentBackPressed = null;
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(containerViewId, fragment, tag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void finishFragment() {
		onFragmentBackPressed = null;
		// popBackStack is asynchronous, unlike the immediate pops in finishFragment(count).
		fm.popBackStack();
	}

	@Override
	public void finishFragment(int count) {
		onFragmentBackPressed = null;
		// Pops count entries one at a time, each immediately; a count of 0 or less pops none.
		for (int i = count; i > 0; i--) {
			fm.popBackStackImmediate();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 网页可后退时先后退
		if (keyCode == KeyEvent.KEYCODE_BACK && browserFragment != null
				&& browserFragment.getWebView() != null && browserFragment.getWebView().canGoBack()) {
			browserFragment.getWebView().goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (onFragmentBackPressed == null) {
			super.onBackPressed();
		} else {
			onFragmentBackPressed.callback();
		}
	}
}
