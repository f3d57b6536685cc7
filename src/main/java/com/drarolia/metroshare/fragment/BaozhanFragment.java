/*
 * Shows a station-announcement screen: a fixed-height top bar sits above a web page of station
 * data, and a panel of controls and a message strip is added into the web view. On first creation,
 * and whenever changeTag runs, it starts HomeLocationService with source "2" if the network is up,
 * and keeps that intent in the shared SystemConfig.serviceIntentHome. The page URL is built from
 * SystemConfig values. initData reloads the page whenever a location is known and sets the message
 * strip from shared state. The finished layout is cached in contentView, so later onCreateView
 * calls return the same view.
 */
package com.drarolia.metroshare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.MerchantIndexActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.engine.WebPageInfo;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.HomeLocationService;

import java.util.HashMap;
import java.util.Map;

public class BaozhanFragment extends ExpressFragment implements
		android.view.View.OnClickListener {
	TextView tv_home_msg;
	ImageView img_home_msg, img_bluetooth, img_refresh, img_location;
	View topView;
	LinearLayout lin_location_bluetooth, lin_home_msg, lin_location_refresh;
	String title;
	/**
	 * Passed to TopBar only when the layout is first built, so changing it afterwards does not
	 * affect an existing bar.
	 */
	private boolean fromDetail=false;

	public boolean isFromDetail() {
		return fromDetail;
	}

	public void setFromDetail(boolean fromDetail) {
		this.fromDetail = fromDetail;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is built only once; later calls return the cached frame without restarting
		// the service or reloading the page.
		if (contentView == null) {
			// network available
			if (AndroidTools.netWorkAvailable(mainActivity)) {
				SystemConfig.serviceIntentHome = new Intent(mainActivity,HomeLocationService.class);
				SystemConfig.serviceIntentHome.putExtra("source", "2");
				mainActivity.startService(SystemConfig.serviceIntentHome);
			}
			View view = appView.getView();

			FrameLayout frameLayout = new FrameLayout(mainActivity);
			frameLayout
					.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));

			title = "报站";
			// 45 dp converted to pixels, used both as the bar height and as the web view's top
			// margin, so the page starts just below the bar.
			int barheight = UnitsUtils.dip2px(mainActivity, 45);
			topBar = new TopBar(mainActivity, title, null, isFromDetail(), null, null);
			frameLayout.addView(topBar, new LayoutParams(
					LayoutParams.MATCH_PARENT, barheight));
			topBar.bringToFront();

			topView = inflater.inflate(R.layout.fragment_location, container,
					false);
			// The control panel is placed inside webView, not in frameLayout.
			webView.addView(topView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			img_bluetooth = (ImageView) topView.findViewById(R.id.img_bluetooth);
			img_refresh = (ImageView) topView.findViewById(R.id.img_refresh);
			img_location = (ImageView) topView.findViewById(R.id.img_location);
			img_location.setVisibility(View.GONE);
			lin_location_bluetooth = (LinearLayout) topView
					.findViewById(R.id.lin_location_bluetooth);
			lin_home_msg = (LinearLayout) topView
					.findViewById(R.id.lin_home_msg);
			lin_location_refresh = (LinearLayout) topView
					.findViewById(R.id.lin_location_refresh);
			lin_location_refresh.setVisibility(View.VISIBLE);
			tv_home_msg = (TextView) topView.findViewById(R.id.tv_home_msg);

			img_home_msg = (ImageView) topView.findViewById(R.id.img_home_msg);

			lin_location_bluetooth.setVisibility(View.GONE);
			img_bluetooth.setOnClickListener(this);
			img_home_msg.setOnClickListener(this);
			img_refresh.setOnClickListener(this);

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(0, barheight, 0, 0);
			frameLayout.addView(view, layoutParams);

			// Without a location the page loads without a location parameter; otherwise initData
			// loads it with one and also sets the message strip.
			if (SystemConfig.location == null
					|| SystemConfig.location.equals("")) {
				loadhomepage();
			} else {
				initData();
			}

			contentView = frameLayout;
		}
		return contentView;
	}

	@Override
	public void initData() {
		super.initData();
		if (SystemConfig.location != null && SystemConfig.location.length() > 0) {
			// isLoadedUrl is reset before each load from here, as the refresh click does.
			isLoadedUrl = false;
			loadhomepage();
		}

		// The strip is hidden whenever HomeFragment.flag_location is set; otherwise it is shown
		// only for a non-empty currentMessage.
		if (HomeFragment.flag_location) {
			lin_home_msg.setVisibility(View.GONE);
		} else {
			if (SystemConfig.currentMessage.length() > 0) {
				tv_home_msg.setText(SystemConfig.currentMessage);
				lin_home_msg.setVisibility(View.VISIBLE);
			} else {
				lin_home_msg.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void changeTag() {
		if (AndroidTools.netWorkAvailable(mainActivity)) {
			SystemConfig.serviceIntentHome = new Intent(mainActivity, HomeLocationService.class);
			SystemConfig.serviceIntentHome.putExtra("source", "2");
			mainActivity.startService(SystemConfig.serviceIntentHome);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_home_msg:
			// Hidden only until the next initData call, which may show it again.
			lin_home_msg.setVisibility(View.GONE);
			break;
		case R.id.img_bluetooth:
			Map<String, String> control = new HashMap<String, String>();
			control.put("type", "img_bluetooth");
			Intent intent = new Intent(mainActivity,
					MerchantIndexActivity.class);
			intent.putExtra("target", SystemConfig.ACTIVITY_BAOZHAN);
			mainActivity.startActivity(intent);
			break;

		case R.id.img_refresh:
			// Refresh clears isLoadedUrl and restarts the location service but does not load the
			// page itself.
			isLoadedUrl = false;
			changeTag();
			break;
		default:
			break;
		}
	}

	private void loadhomepage() {
		if (AndroidTools.netWorkAvailable(mainActivity)) {

			// Gives the form "…map/station?cityCode=C&location=L&sid=S", with the location part
			// left out when the location is null or empty.
			String url = SystemConfig.getURL("map/station");
			url += "?cityCode=" + SystemConfig.CITYCODE;
			if (SystemConfig.location != null && SystemConfig.location.length() > 0) {
				url += "&location=" + SystemConfig.location;
			}
			url += "&sid=" + SystemConfig.noticesid;
			initialize(new ExpressBundle("", new WebPageInfo(url)));
			reloadURL();
		} else {
			// Offline, this only sets expressBundle to the local error page; unlike the online
			// branch it does not call initialize or reloadURL.
			expressBundle = new ExpressBundle("",
					"neterror_refresh.html");
		}
	}

}
