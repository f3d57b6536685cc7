/*
 * Lists cities and switches the app to the tapped one. The list comes from the static City cache,
 * which is fetched once through AccountService when empty, and row positions index straight into
 * that cache. chooseCity clears many static location and station fields, drops the loaded lines
 * and saves the city. It then starts MainActivity, finishing the running instance first when the
 * page was opened from settings.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.entity.po.City;
import com.drarolia.metroshare.entity.web.dto.MetroLineWebDto;
import com.drarolia.metroshare.service.AccountService;
import com.drarolia.metroshare.service.HomeLocationService;
import com.drarolia.metroshare.service.NativeDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择城市
 * extras: from("setting" 从设置进入；否则为启动时选择城市)
 * 选中后保存城市并(重新)打开主界面
 */
public class CityActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Context mContext;
	private ListView list_city;
	private ArrayAdapter<String> adapter;
	/**
	 * Stays "" when no extra is given, so the equals check in chooseCity never meets null.
	 */
	private String from = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		mContext = this;

		if (getIntent().getStringExtra("from") != null) {
			from = getIntent().getStringExtra("from");
		}

		LinearLayout topbar_back = (LinearLayout) findViewById(R.id.topbar_back);
		topbar_back.setOnClickListener(this);

		list_city = (ListView) findViewById(R.id.list_city);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list_city.setAdapter(adapter);
		list_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on the rows being in the same order as City.getCityList(), which
				// setCityList keeps.
				chooseCity(City.getCityList().get(position));
			}
		});

		// A loaded cache skips the network request.
		if (City.getCityList() != null && City.getCityList().size() > 0) {
			setCityList();
		} else {
			getCities();
		}
	}

	private void getCities() {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				return AccountService.getInstance().dogetCities(map, mContext, getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null && result == 0) {
					setCityList();
				} else {
					AndroidTools.toastError(mContext, "内容加载失败");
				}
			}
		}.execute();
	}

	private void setCityList() {
		adapter.clear();
		if (City.getCityList() != null) {
			for (City city : City.getCityList()) {
				adapter.add(city.getName());
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 切换城市(同 ExpressTabActivity.showChangeCityDialog)
	 */
	private void chooseCity(City city) {
		// Every city-dependent static value is reset, so nothing from the previous city carries
		// over.
		SystemConfig.CITYCODE = city.getCode();
		SystemConfig.locationcity = city.getName();
		SystemConfig.homessid = "";
		SystemConfig.homesname = "";
		SystemConfig.homeesid = "";
		SystemConfig.homeename = "";
		SystemConfig.location = "";
		SystemConfig.currentStation = "";
		SystemConfig.currentStation_home = "";
		SystemConfig.currentStationID = "";
		SystemConfig.currentMessage = "";
		SystemConfig.topnews = "";
		HomeLocationService.locationstr = "";
		MainActivity.haslocationRequest = false;
		// With the list null, code that checks it for null, as BanciDetailActivity does, finds no
		// lines from the old city.
		MetroLineWebDto.setMetroLineWebDtoList(null);
		NativeDataService.getInstance().saveCitycode(mContext, city.getCode(), city.getName());

		// From settings, the existing MainActivity is finished before a new one starts, so the old
		// city's screen is not left underneath.
		if (from.equals("setting") && MainActivity.instance != null) {
			MainActivity.instance.finish();
		}
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
		finish();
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
