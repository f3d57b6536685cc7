/*
 * Lets the user pick a region by drilling down one level at a time. Each tap loads the children of
 * the tapped region through getRegion, which reuses one list and one adapter, and the tapped
 * region's name is appended to regionName. When a tapped region has no children, chooseFinish
 * returns its ID and the joined name to the caller. The ispost flag allows only one load at a
 * time.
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
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.entity.mall.Region;
import com.drarolia.metroshare.service.ScService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择所在地区(省/市/区逐级选择)
 * 返回: RESULT_OK, Bundle "b" {regionID, regionName}
 */
public class AdressChooseActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Context mcontext;
	private ListView list_region;
	private TextView topbar_title;
	private ArrayAdapter<String> adapter;
	/**
	 * Holds the regions behind the adapter rows in the same order, so a row position indexes
	 * straight into it.
	 */
	private List<Region> regions = new ArrayList<Region>();
	/**
	 * Built by concatenation, e.g. tapping province A, then city B, then district C with no
	 * children gives "ABC".
	 */
	private String regionName = "";
	private boolean ispost = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adress_choose);
		mcontext = this;

		topbar_title = (TextView) findViewById(R.id.topbar_title);
		topbar_title.setText("选择地区");
		LinearLayout topbar_back = (LinearLayout) findViewById(R.id.topbar_back);
		topbar_back.setOnClickListener(this);

		list_region = (ListView) findViewById(R.id.list_region);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list_region.setAdapter(adapter);
		list_region.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Region region = regions.get(position);
				getRegion(region);
			}
		});

		// A null parent sends no parentID, which loads the top level.
		getRegion(null);
	}

	/**
	 * 加载下级地区；没有下级时返回所选地区
	 */
	private void getRegion(final Region parent) {
		// Taps made while a load is in flight are dropped, so a quick double tap cannot append the
		// same name twice.
		if (ispost)
			return;
		ispost = true;
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Clears the shared static list first, so a list left over from an earlier call is
				// not read as this call's result.
				Region.setRegionList(null);
				Map<String, Object> map = new HashMap<String, Object>();
				if (parent != null) {
					map.put("parentID", parent.getID());
				}
				return ScService.getInstance().doGetRegion(map, mcontext, getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				ispost = false;
				if (result != null && result == 0) {
					if (parent != null) {
						// Appended only after a successful request, so a failed load adds nothing
						// to the name.
						regionName += parent.getName();
					}
					List<Region> list = Region.getRegionList();
					if (list != null && list.size() > 0) {
						regions = list;
						adapter.clear();
						for (Region r : list) {
							adapter.add(r.getName());
						}
						adapter.notifyDataSetChanged();
					} else if (parent != null) {
						chooseFinish(parent);
					}
				} else {
					AndroidTools.toastError(mcontext, ScService.errorMessage != null && ScService.errorMessage.length() > 0
							? ScService.errorMessage : "内容加载失败");
				}
			}
		}.execute();
	}

	private void chooseFinish(Region region) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// This is the ID of the last tapped region, the one found to have no children.
		b.putString("regionID", region.getID());
		b.putString("regionName", regionName);
		intent.putExtra("b", b);
		setResult(RESULT_OK, intent);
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
