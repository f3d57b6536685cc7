package com.drarolia.metroshare.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.XianluActivity;
import com.drarolia.metroshare.adapter.FanganAdapter;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.entity.BusList;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.MapService;

import java.util.HashMap;
import java.util.Map;

/**
 * 乘车方案: 两站之间的路线列表，点击进入线路详情
 */
public class FanganFragment extends ExpressFragment {

	ListView list_fangan;
	String title;
	FanganAdapter adapter;
	private String ssid;
	private String esid;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getEsid() {
		return esid;
	}

	public void setEsid(String esid) {
		this.esid = esid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view and the route query are made only on the first creation, so ssid and esid must
		// be set before it.
		if (contentView == null) {
			View view = inflater.inflate(R.layout.fragment_fangan, container,
					false);
			FrameLayout frameLayout = new FrameLayout(mainActivity);
			frameLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			int barheight = UnitsUtils.dip2px(mainActivity, 45);

			title = "乘车方案";
			topBar = new TopBar(mainActivity, title, null, true, null, null);
			frameLayout.addView(topBar, new LayoutParams(
					LayoutParams.MATCH_PARENT, barheight));
			topBar.bringToFront();

			view.setTop(barheight);
			view.setY(barheight);

			list_fangan = (ListView) view.findViewById(R.id.list_fangan);
			// A tap passes the row's BusList as an Intent extra, so BusList has to be Serializable
			// or Parcelable.
			list_fangan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					BusList busList = (BusList) parent.getItemAtPosition(position);
					Intent intent = new Intent(mainActivity, XianluActivity.class);
					intent.putExtra("busList", busList);
					mainActivity.startActivity(intent);
				}
			});

			// Without network at creation nothing is requested, and the list stays empty with no
			// message.
			if (AndroidTools.netWorkAvailable(mainActivity)) {
				initData();
			}

			params.setMargins(0, barheight, 0, 0);
			frameLayout.addView(view, params);

			contentView = frameLayout;
		}

		return contentView;
	}

	/**
	 * 查询路线方案
	 */
	@Override
	public void initData() {
		// Both station ids are needed. If either is missing, no request is made and the list stays
		// empty without a toast.
		if (getSsid() == null || getEsid() == null) {
			return;
		}
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> infos = new HashMap<String, Object>();
				infos.put("ssid", getSsid());
				infos.put("esid", getEsid());
				// The request goes out without userId when there is no user or the user has no id.
				if (UserInfo.getInstance() != null
						&& UserInfo.getInstance().getUserId() != null) {
					infos.put("userId", UserInfo.getInstance().getUserId());
				}
				return MapService.getInstance().doGetRoute(infos, mainActivity,
						mainActivity.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null) {
					// Success with a null list still counts as a failure and shows the toast.
					if (result == 0 && BusList.getBusListList() != null) {
						for (BusList busList : BusList.getBusListList()) {
							// Each route's start and end points get the queried station ids.
							// Routes missing either point keep their own values but are still
							// listed.
							if (busList.getSpoi() != null && busList.getEpoi() != null) {
								busList.getSpoi().setSid(getSsid());
								busList.getEpoi().setSid(getEsid());
							}
						}
						// The adapter shows the static BusList list that the service call fills,
						// not a copy.
						adapter = new FanganAdapter(mainActivity, BusList.getBusListList());
						list_fangan.setAdapter(adapter);
					} else {
						AndroidTools.toastError(mainActivity, "内容加载失败");
					}
				}
			}
		}.execute();
	}

}
