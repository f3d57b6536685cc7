/*
 * Builds a cached screen listing four location-rate choices, 15, 30, 45 and 60. Tapping one saves
 * it at once to SystemConfig.locationRate and through NativeDataService, with no confirm step. The
 * list is redrawn after each tap, and the built view is kept in the inherited contentView so later
 * onCreateView calls reuse it.
 */
package com.drarolia.metroshare.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.adapter.SettingLoactionRateAdapter;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.NativeDataService;

import java.util.ArrayList;

public class SettingLocationRateFragment extends ExpressFragment {
	ListView list_rate;
	ArrayList<Integer> list;
	String title;
	SettingLoactionRateAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// Setup runs only while contentView is null; afterwards the cached root is returned
		// unchanged.
		if (contentView == null) {
			
			View view = inflater.inflate(R.layout.fragment_setting_locationrate, container, false);
			
			FrameLayout rootLayout = new FrameLayout(mainActivity);
			rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			
			
			// Offset taken from 0 dp; the result is used as the top margin, top and Y of the
			// inflated view.
			int topBarHeight = UnitsUtils.dip2px(mainActivity, 0.0F);
			
			// 标题
			title = this.getString(R.string.mine_set_rate);
			
			// 获取UI元素
			TextView tv_title = (TextView) view.findViewById(R.id.topbar_title);
			
			 // 设置标题
			tv_title.setText(title);
			
			// 设置按钮事件
			LinearLayout topbarBack = (LinearLayout) view.findViewById(R.id.topbar_back);
			topbarBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 点击返回按钮事件
					mainActivity.finish();
				}
			});
			
			view.setTop(topBarHeight);
			view.setY(topBarHeight);
			
			list = new ArrayList<Integer>();
			
			// Insertion order is display order; each value is parsed back from its item's text on
			// tap.
			list.add(15);
			list.add(30);
			list.add(45);
			list.add(60);
			
			list_rate = (ListView)view.findViewById(R.id.list_rate);
			list_rate.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// Tapping the row whose item prints as 30 sets locationRate to 30 and persists
					// it before the list refreshes; adapter is already set by the time clicks can
					// arrive.
					String timeStr = parent.getItemAtPosition(position).toString();
					SystemConfig.locationRate = Integer.parseInt(timeStr);
					NativeDataService.getInstance().saveLocRate(mainActivity, SystemConfig.locationRate);
					adapter.notifyDataSetChanged();
				}
				
			});
			adapter = new SettingLoactionRateAdapter(mainActivity,list);
			list_rate.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			lp.setMargins(0, topBarHeight, 0, 0);
			rootLayout.addView(view,lp);
			
			// 缓存到全局内容
			contentView = rootLayout;
		}
		
		return contentView;
	}
	
}
