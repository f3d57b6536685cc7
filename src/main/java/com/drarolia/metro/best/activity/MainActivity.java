/*
 * Main tabbed screen. It fills the parent's tab bar and fragment lists with five entries in
 * matching order. It asks the parent's handler to open a floating view when the app goes to the
 * background and to close it on start. It also handles returned results: request 12 checks the
 * overlay permission, and station picks store the start or end station in SystemConfig and switch
 * to tab 2.
 */
package com.drarolia.metro.best.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.view.TabBarItemImpl;
import com.drarolia.metroshare.fragment.HomeFragment;
import com.drarolia.metroshare.fragment.MyFragment;
import com.drarolia.metroshare.fragment.NewsFragment;
import com.drarolia.metroshare.fragment.PointMallFragment;
import com.drarolia.metroshare.fragment.XlghFragment;

/**
 * 主界面: 首页、资讯、线路规划、商城、我的
 */
public class MainActivity extends ExpressTabActivity {

	/**
	 * Items and fragments are added in the same order, so tabBarItems at position i pairs with
	 * tabFragments at i, and the last constructor argument repeats that position. Keep both lists
	 * aligned when changing tabs.
	 */
	@Override
	protected void initTabData() {
		this.tabBarItems.add(new TabBarItemImpl(this, R.drawable.tab_home, "首页", 0));
		this.tabBarItems.add(new TabBarItemImpl(this, R.drawable.tab_zx, "资讯", 1));
		this.tabBarItems.add(new TabBarItemImpl(this, R.drawable.tab_xlgh, "线路规划", 2));
		this.tabBarItems.add(new TabBarItemImpl(this, R.drawable.tab_sc, "商城", 3));
		this.tabBarItems.add(new TabBarItemImpl(this, R.drawable.tab_my, "我的", 4));

		HomeFragment home = new HomeFragment();
		home.initialize(new ExpressBundle("首页", "index.html", false));
		this.tabFragments.add(home);

		NewsFragment news = new NewsFragment();
		news.initialize(new ExpressBundle("资讯", "index.html", false));
		this.tabFragments.add(news);

		XlghFragment xlgh = new XlghFragment();
		// This bundle's title is "search", the same string as SystemConfig.SEARCH_TAG.
		xlgh.initialize(new ExpressBundle("search", "index.html", false));
		this.tabFragments.add(xlgh);

		PointMallFragment mall = new PointMallFragment();
		mall.initialize(new ExpressBundle("商城", "index.html", false));
		this.tabFragments.add(mall);

		MyFragment my = new MyFragment();
		my.initialize(new ExpressBundle("我的", "index.html", false));
		this.tabFragments.add(my);
	}

	/**
	 * 到站提醒的窗口通知(由提醒服务调用, 不依赖界面状态)
	 */
	public void showWindowNotice(String content, Context ctx) {
		// Uses the passed context rather than this activity, so a caller outside the activity can
		// supply its own; Toast needs a thread with a Looper.
		Toast.makeText(ctx, content, Toast.LENGTH_LONG).show();
	}

	/**
	 * 应用退到后台时显示当前站悬浮窗(设置中开启悬浮窗提醒时), 回到前台时关闭
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// FLOATVIEW_OPEN is sent only when Waiter.isBackground(this) is true at stop. onStart
		// always sends FLOATVIEW_CLOSE, so coming back undoes it.
		if (Waiter.isBackground(this)) {
			handler.sendEmptyMessage(FLOATVIEW_OPEN);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		handler.sendEmptyMessage(FLOATVIEW_CLOSE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 12 is handled first and returns before data is read, so a null intent there does
		// no harm. canDrawOverlays exists only from API 23 (M), hence the version check.
		if (requestCode == 12) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
				Toast.makeText(this, "权限授予失败,无法开启悬浮窗", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// A null intent or a missing "b" bundle ends handling without any change.
		Bundle b = data != null ? data.getBundleExtra("b") : null;
		if (b == null) {
			return;
		}
		// intValue compares the boxed constant by value. A start pick stores "ssid" and an end
		// pick stores "esid", each with "name", and both then select tab 2, where the `false` is
		// passed to setTabSelected.
		if (resultCode == SystemConfig.RESULT_SITE_START.intValue()) {
			SystemConfig.homessid = b.getString("ssid");
			SystemConfig.homesname = b.getString("name");
			setTabSelected(2, false);
		} else if (resultCode == SystemConfig.RESULT_SITE_END.intValue()) {
			SystemConfig.homeesid = b.getString("esid");
			SystemConfig.homeename = b.getString("name");
			setTabSelected(2, false);
		}
	}
}
