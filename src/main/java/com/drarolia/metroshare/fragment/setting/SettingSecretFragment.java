/*
 * Builds a cached account-settings screen whose back button finishes the host activity and whose
 * close-account row opens AccountCloseActivity. The fragment is itself the row's click listener,
 * so onClick routes by view id. The built root is kept in the inherited contentView and reused on
 * later onCreateView calls.
 */
package com.drarolia.metroshare.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.setting.AccountCloseActivity;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.utils.UnitsUtils;

public class SettingSecretFragment extends ExpressFragment implements View.OnClickListener {
		String title;
		int currentlanguage;
		public static int newlanguage;
		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
			// Inflation and wiring happen only once; later calls return the cached root.
			if (contentView == null) {
				
				View view = inflater.inflate(R.layout.fragment_setting_secret, container, false);
				
				FrameLayout rootLayout = new FrameLayout(mainActivity);
				rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
				
				currentlanguage = SystemConfig.appLanguage;
				newlanguage = SystemConfig.appLanguage;
				int topBarHeight = UnitsUtils.dip2px(mainActivity, 0.0F);
				
				// 标题
				title = this.getString(R.string.setting_account);
				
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
				
				TableRow tr_close_account = (TableRow) view.findViewById(R.id.tr_close_account);
				// The row uses the fragment's own onClick rather than an inner listener, unlike
				// the back button.
				tr_close_account.setOnClickListener(this);

				
				view.setTop(topBarHeight);
				view.setY(topBarHeight);
				
				// Same 0 dp offset as the other setting screens, applied as the top margin before
				// the view is wrapped in a full-size FrameLayout.
				lp.setMargins(0, topBarHeight, 0, 0);
				rootLayout.addView(view,lp);
				
				// 缓存到全局内容
				contentView = rootLayout;
			}
			
			return contentView;
		
		}
		@Override
		public void onClick(View v) {
			// Only the close-account row is registered with this listener, so any other id falls
			// through with no action.
			if(v.getId() == R.id.tr_close_account){
				Intent intent = new Intent(mainActivity, AccountCloseActivity.class);
				mainActivity.startActivity(intent);
			}
		}
	
}
