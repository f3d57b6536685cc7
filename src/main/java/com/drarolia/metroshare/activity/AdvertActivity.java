/*
 * Shows the current and past ads in one list and opens the tapped one. getAds fetches the current
 * period and, only if that succeeds, the past period; both calls fill the shared AdPeriodDto
 * singleton, from which onPostExecute builds one list with the current items first. openAd chooses
 * a target from the item's fields: a campaign page in BrowserActivity, a seckill page in
 * SkillActivity, or a plain web page. Before launching, it sets the static share fields of
 * BrowserFragment.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.adapter.AdvertAdapter;
import com.drarolia.metroshare.adapter.AdvertTypeAdapter;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.biz.dto.AdDto;
import com.drarolia.metroshare.entity.biz.dto.AdPeriodDto;
import com.drarolia.metroshare.fragment.BrowserFragment;
import com.drarolia.metroshare.service.AdService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 活动(广告)列表: 本期 + 往期
 */
public class AdvertActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Context mContext;
	private ListView list_advert;
	private AdvertAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advert);
		mContext = this;

		LinearLayout topbar_back = (LinearLayout) findViewById(R.id.topbar_back);
		topbar_back.setOnClickListener(this);

		list_advert = (ListView) findViewById(R.id.list_advert);
		AdvertTypeAdapter.selectIndex = 0; // 列表为本期(0)，往期随后
		adapter = new AdvertAdapter(mContext, new ArrayList<AdDto>());
		list_advert.setAdapter(adapter);
		list_advert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openAd((AdDto) parent.getItemAtPosition(position));
			}
		});

		// Offline, no request is sent and the list stays empty.
		if (AndroidTools.netWorkAvailable(mContext)) {
			getAds();
		} else {
			AndroidTools.toastError(mContext, "网络异常,请检查");
		}
	}

	/**
	 * 本期活动，然后往期活动
	 */
	private void getAds() {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The result of the past-ads call is ignored; only the current-ads result decides
				// success.
				int result = AdService.getInstance().doGetCurAd(map, mContext, getApplication());
				if (result == 0) {
					Map<String, Object> lastmap = new HashMap<String, Object>();
					AdService.getInstance().doGetLastAd(lastmap, mContext, getApplication());
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null && result == 0) {
					ArrayList<AdDto> list = new ArrayList<AdDto>();
					if (AdPeriodDto.getInstance().getAdList() != null) {
						list.addAll(AdPeriodDto.getInstance().getAdList());
					}
					ArrayList<AdDto> lastList = AdPeriodDto.getInstance().getLastadList();
					if (lastList != null && lastList.size() > 0) {
						// Flags the first past item, which is where the past group begins in the
						// merged list.
						lastList.get(0).setIsfirstone(true);
						list.addAll(lastList);
					}
					adapter.list = list;
					adapter.notifyDataSetChanged();
				} else {
					AndroidTools.toastError(mContext, AdService.errorMessage != null && AdService.errorMessage.length() > 0
							? AdService.errorMessage : "内容加载失败");
				}
			}
		}.execute();
	}

	/**
	 * 打开活动页
	 */
	private void openAd(AdDto item) {
		if (item == null) {
			return;
		}
		// Cleared first, so a tapped item that opens nothing does not leave the title of an
		// earlier ad.
		BrowserFragment.sharetitle = "";
		// A null hasCampaign counts as false.
		if (item.getHasCampaign() != null && item.getHasCampaign()) {
			// The default is the ad's campaign list; fromandroid stays true for this URL and for
			// the direct-campaign URL.
			String url = "http://metro.example/" + "ad/" + item.getId() + "/campaigns/android";
			boolean fromandroid = true;
			// visitUrl takes priority over directCampaignId and is opened with fromandroid false.
			if (item.getVisitUrl() != null) {
				url = item.getVisitUrl();
				fromandroid = false;
			} else if (item.getDirectCampaignId() != null) {
				String header = "http://metro.example/";
				// With a non-empty access token, an api/ segment is added after the host.
				if (Login.getInstance().getAccess_token() != null && Login.getInstance().getAccess_token().length() > 0) {
					header += "api/";
				}
				url = header + "campaign/" + item.getDirectCampaignId() + "/android";
			}
			Intent intent = new Intent(mContext, BrowserActivity.class);
			intent.putExtra("title", getResources().getString(R.string.home_take_part_in));
			intent.putExtra("url", url);
			intent.putExtra("fromandroid", fromandroid);
			BrowserFragment.sharetitle = item.getTitle();
			// The share link drops "/android" and "/api" and adds tid and mobilefrom query
			// parameters, e.g. host/api/campaign/7/android becomes
			// host/campaign/7?tid=…&mobilefrom=web.
			BrowserFragment.sharelinkurl = url.replace("/android", "").replace("/api", "") + "?tid=" + SystemConfig.TID + "&mobilefrom=web";
			// Falls back to the title when there is no summary.
			BrowserFragment.sharetext = item.getSummary() == null ? item.getTitle() : item.getSummary();
			startActivity(intent);
		} else if (item.getAdUrl() != null && item.getAdUrl().contains("http")) {
			Intent intent;
			String url = item.getAdUrl();
			// Seckill URLs open the native screen without url extras or share fields.
			if (url.contains("campaigns/seckill")) {
				intent = new Intent(mContext, SkillActivity.class);
			} else {
				intent = new Intent(mContext, BrowserActivity.class);
				intent.putExtra("title", getResources().getString(R.string.home_take_part_in));
				intent.putExtra("url", url);
				BrowserFragment.sharetitle = item.getTitle();
				BrowserFragment.sharelinkurl = url.replace("/android", "").replace("/api", "") + "?tid=" + SystemConfig.TID + "&mobilefrom=web";
				BrowserFragment.sharetext = item.getSummary() == null ? item.getTitle() : item.getSummary();
			}
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		}
	}
}
