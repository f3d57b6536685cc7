/*
 * Builds a cached language picker: a list of three integer language codes whose tapped item is
 * held in the static newlanguage until the top-bar confirm button commits it. Confirming writes
 * the choice to SystemConfig.appLanguage, applies it through LanguageUtil, persists it via
 * NativeDataService and relaunches MainActivity in a fresh task. The view is built once and kept
 * in the inherited contentView for later onCreateView calls.
 */
package com.drarolia.metroshare.fragment.setting;

import android.content.Intent;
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
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.adapter.SettingLanguageAdapter;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.languagelib.LanguageUtil;
import com.drarolia.metroshare.service.NativeDataService;

import java.util.ArrayList;

public class SettingLanguageFragment extends ExpressFragment {
	ListView list_rate;
	ArrayList<Integer> list;
	String title;
	int currentlanguage;
	/**
	 * Static so the list click handler and the confirm handler share one pending choice.
	 */
	public static int newlanguage;
	SettingLanguageAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// Built only once; later calls skip all setup and return the cached root.
		if (contentView == null) {
			
			View view = inflater.inflate(R.layout.fragment_setting_locationrate, container, false);
			
			FrameLayout rootLayout = new FrameLayout(mainActivity);
			rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			
			// currentlanguage stays fixed for the later change check, while newlanguage starts
			// equal to it, so confirming without tapping a row reapplies the current language.
			currentlanguage = SystemConfig.appLanguage;
			newlanguage = SystemConfig.appLanguage;
			int topBarHeight = UnitsUtils.dip2px(mainActivity, 0.0F);
			
			// 标题
			title = this.getString(R.string.language);
			
			// 获取UI元素
			TextView tv_title = (TextView) view.findViewById(R.id.topbar_title);
			LinearLayout topbarRightBtn = (LinearLayout) view.findViewById(R.id.topbar_rightbtn);
			// This layout is shared with the location-rate screen, so its item description is
			// hidden and the right button is shown to act as the confirm button.
			TextView tv_itemdesc = (TextView) view.findViewById(R.id.tv_itemdesc);
			tv_itemdesc.setVisibility(View.GONE);
			 // 设置标题
			tv_title.setText(title);
			
			topbarRightBtn.setVisibility(View.VISIBLE);
			// 设置按钮事件
			LinearLayout topbarBack = (LinearLayout) view.findViewById(R.id.topbar_back);
			topbarBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 点击返回按钮事件
					
					mainActivity.finish();
				}
			});
			
			topbarRightBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 点击确认按钮：保存并应用所选语言，然后重启主界面
					
					SystemConfig.appLanguage = newlanguage;
					
					// Applying and saving run before MainActivity is started, and the clear-task
					// flags drop the existing back stack so only the relaunched activity remains.
					LanguageUtil.applyLanguage(mainActivity, Waiter.getlanguageKey(newlanguage));
						
					
					NativeDataService.getInstance().saveLanguage(mainActivity, newlanguage);
					Intent intent = new Intent(mainActivity, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					mainActivity.startActivity(intent);
					
					// Skipped when the confirmed language equals the one captured when the view
					// was built.
					if(currentlanguage != newlanguage){//真的切换了语言
						mainActivity.getApplication().onTerminate();
					}
					SystemConfig.tokenchange_member =true;
				}
			});
			view.setTop(topBarHeight);
			view.setY(topBarHeight);
			
			list = new ArrayList<Integer>();
			
			list.add(0);
			list.add(2);
			list.add(1);
			list_rate = (ListView)view.findViewById(R.id.list_rate);
			list_rate.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					
					// The tapped item's text is parsed as an int, so each item must print as a
					// plain integer such as 2; adapter is already set by the time a click can
					// arrive.
					String timeStr = parent.getItemAtPosition(position).toString();
					SettingLanguageFragment.newlanguage = Integer.parseInt(timeStr);
					adapter.notifyDataSetChanged();
				}
				
			});
			
			adapter = new SettingLanguageAdapter(mainActivity,list);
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
