/*
 * Lists announcement themes and saves the tapped one. The current theme id is loaded into
 * SystemConfig before the adapter is built. A tap writes the id to both SystemConfig and local
 * storage, returns it to the caller and finishes.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.adapter.BaozhanThemeAdapter;
import com.drarolia.metroshare.service.NativeDataService;

import java.util.Map;

/**
 * 报站主题
 * 选中后保存主题 id，返回 RESULT_OK(Intent 含 "baozhantheme")
 */
public class BaozhanThemeActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Context mContext;
	private ListView list_theme;
	private BaozhanThemeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baozhan_theme);
		mContext = this;

		LinearLayout topbar_back = (LinearLayout) findViewById(R.id.topbar_back);
		topbar_back.setOnClickListener(this);

		// 加载当前主题 id 到 SystemConfig.baozhantheme
		NativeDataService.getInstance().loadBaozhantheme(mContext);

		list_theme = (ListView) findViewById(R.id.list_theme);
		// initTheme supplies the rows as maps, and each row's "id" value is what gets saved.
		adapter = new BaozhanThemeAdapter(mContext, NativeDataService.initTheme());
		list_theme.setAdapter(adapter);
		list_theme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> theme = adapter.list.get(position);
				// Setting the static field as well as storage keeps the in-memory value current
				// without a reload.
				SystemConfig.baozhantheme = theme.get("id");
				NativeDataService.getInstance().saveBaozhantheme(mContext, theme.get("id"));
				adapter.notifyDataSetChanged();

				Intent intent = new Intent();
				intent.putExtra("baozhantheme", theme.get("id"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			// Leaving by back sets no result, so the caller receives RESULT_CANCELED.
			finish();
			break;
		}
	}
}
