/*
 * Shows one station's picture in a zoomable view and lets the user share it. onCreate reads the
 * station id and title from the launching Intent and starts a background request through
 * MetroService. The request's status code is turned into a Handler message. The Handler then loads
 * either the first image from the shared MetroLineStationDto singleton or a "nothing" placeholder.
 * The share button builds a link from the station id and reuses whatever image URL was loaded.
 */
package com.drarolia.metroshare.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.biz.dto.MetroLineStationDto;
import com.drarolia.metroshare.express.views.ZoomImageView;
import com.drarolia.metroshare.service.MetroService;

import java.util.HashMap;
import java.util.Map;

public class ZhantaiImgActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private final String mPageName = getClass().getName();
	LinearLayout backButton;
	ZoomImageView img_zhantai_img;
	public static ZhantaiImgActivity instance = null;
	public Handler handler;
	String sid = "";
	/**
	 * Remains empty unless a successful load found at least one image, and the share action passes
	 * it unchanged either way.
	 */
	String imgUrl = "";
	String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhantai_img);
		instance = this;

		TextView titletextview = (TextView) findViewById(R.id.topbar_title);
		titletextview.setText("站点图");
		Intent it = getIntent();
		sid = it.getStringExtra("sid");
		title = it.getStringExtra("title");
		// When no title extra is given, the fixed "站点图" text set above stays.
		if(title!=null){
			titletextview.setText(title);
		}
		backButton = (LinearLayout) findViewById(R.id.topbar_back);
		LinearLayout layout = (LinearLayout) findViewById(R.id.topbar_rightbtn_help);
		ImageView img_help = (ImageView) findViewById(R.id.img_help);
		layout.setVisibility(View.VISIBLE);
		img_help.setImageResource(R.drawable.icon_details_share_w);
		img_help.setOnClickListener(this);
		backButton.setOnClickListener(this);
		img_zhantai_img = (ZoomImageView) findViewById(R.id.img_zhantai_img);
		// The task starts before handler is assigned. This works because onPostExecute runs on the
		// main thread only after onCreate has returned, and by then handler is set.
		initData();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only the first entry of the image list is shown, prefixed with
				// SystemConfig.avatarurl. An empty or null list shows the same placeholder as a
				// failed request.
				case 0:// 加载站台图成功
					if (MetroLineStationDto.getInstance().getImgs() != null
							&& MetroLineStationDto.getInstance().getImgs()
									.size() > 0) {
						imgUrl = SystemConfig.avatarurl
								+ MetroLineStationDto.getInstance()
										.getImgs().get(0);
						Glide.with(ZhantaiImgActivity.this)
								.load(imgUrl).placeholder(R.drawable.placeholder)
								.into(img_zhantai_img);
					} else {
						Glide.with(ZhantaiImgActivity.this)
								.load(R.drawable.nothing_content)
								.into(img_zhantai_img);
					}
					break;
				case 1:// 加载站台图失败
					Glide.with(ZhantaiImgActivity.this)
					.load(R.drawable.nothing_content)
					.into(img_zhantai_img);
					break;
				default:
					break;
				}
			}
		};
	}

	private void initData() {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... voids) {
				Map<String, Object> parameters = new HashMap<String, Object>();
				// With a null or empty sid the request is sent with an empty parameter map.
				if (sid != null && sid.length() > 0) {
					parameters.put("sid", sid);
				}
				return MetroService.getInstance().doStationImg(parameters,
						getApplicationContext(), getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A null status sends no message, so the view keeps whatever it showed before.
				if (result != null) {
					if (result == 0) {// 成功
						handler.sendEmptyMessage(0);
					} else {// 失败
						handler.sendEmptyMessage(1);
					}
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.img_help:
			// The share link embeds the raw sid and SystemConfig.TID.
			String url = "http://stations.example/station/" + sid
					+ "/pic.html?tid=" + SystemConfig.TID;
			String shareTitle = title+" ，有了它不怕迷路";
			String shareText = "坐地铁必备神器，为你提供详细的站点信息。省心的好应用，不来看看吗？";
			Waiter.showShare(this, shareTitle, url, shareText,imgUrl,"");
			break;
		case R.id.topbar_back:
			finish();
			break;
		}

	}

}
