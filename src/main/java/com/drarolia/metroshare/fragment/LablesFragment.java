/*
 * Shows the label types fetched from the account service in a list, lets the user save a chosen
 * set of label IDs through the user service, and reports back to the calling activity. The view is
 * built once and cached, and building it starts the label fetch. The top-bar right button starts
 * the save, and the back button finishes the activity. Only a successful save sets issave, and
 * only then does the back button attach the static labelstr as a result before finishing;
 * otherwise the activity finishes with no result set here.
 */
package com.drarolia.metroshare.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.MyinfoActivity;
import com.drarolia.metroshare.adapter.LablesAdapter;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.biz.dto.LabelTypeDto;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.service.AccountService;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LablesFragment extends ExpressFragment{
	ListView list_lable;
	ArrayList<LabelTypeDto> typelist;
	LablesAdapter adapter;
	LinearLayout lin_common_null,topbar_rightbtn;
	/**
	 * Becomes true only after a save returns 0; the back handler checks it to decide whether to
	 * return labelstr.
	 */
	private boolean issave = false;
	/**
	 * Static, so the values are shared by every instance and survive fragment recreation; labelIds
	 * is expected to end with one separator character, which saveLables strips before sending.
	 */
	public static String labelIds = "",labelstr="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the cached layout when the view is recreated, so the labels are not fetched
		// again.
		if (null == this.contentView) {
			View sysView = inflater.inflate(R.layout.fragment_lables, container, false);
			//View-Re-Styling and Layouting
			FrameLayout tmpRootLayout = new FrameLayout(this.mainActivity);
			tmpRootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			FrameLayout.LayoutParams tmpParamSysView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			list_lable =(ListView) sysView.findViewById(R.id.list_lable);
			lin_common_null =(LinearLayout) sysView.findViewById(R.id.lin_common_null);

			TextView topbar_title = (TextView) sysView.findViewById(R.id.topbar_title);
			topbar_title.setText(getString(R.string.mine_mine_labels));
			topbar_rightbtn = (LinearLayout) sysView.findViewById(R.id.topbar_rightbtn);
			topbar_rightbtn.setVisibility(View.VISIBLE);
			topbar_rightbtn.setOnClickListener(new View.OnClickListener() {	@Override
				public void onClick(View v) {
					saveLables();
				}
			});
			LinearLayout tv_back = (LinearLayout) sysView.findViewById(R.id.topbar_back);
			tv_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Result code 5, with the bundle stored under key "b", is set only after a
					// successful save; otherwise the activity just finishes.
					if(issave){
						Intent inten = new Intent(mainActivity, MyinfoActivity.class);
						Bundle buder = new Bundle();
						buder.putString("labelstr", labelstr);
						inten.putExtra("b", buder);
						mainActivity.setResult(5, inten);
					}
					mainActivity.finish();
				}
			});
			typelist = new ArrayList<LabelTypeDto>();
			// The adapter starts on an empty list so the ListView can be bound before the fetch
			// completes.
			adapter = new LablesAdapter(mainActivity, typelist);
			list_lable.setAdapter(adapter);
			getLables();
			tmpRootLayout.addView(sysView, tmpParamSysView);
			this.contentView = tmpRootLayout;
		}
		return this.contentView;
	}
	private void getLables() {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> param = new HashMap<String, Object>();

				return AccountService.getInstance().doGetLables(param, mainActivity, null);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A null or nonzero result leaves the list empty and the save button visible, with
				// no message.
				if (null != result) {
					if (result == 0) {
						// Reads the list the service call is expected to have filled; an empty or
						// null list hides the save button and shows the empty-state layout
						// instead.
						typelist = LabelTypeDto.getList();
						if (typelist != null && typelist.size() > 0) {
							adapter.typelist = typelist;
							adapter.notifyDataSetChanged();
						} else{
							topbar_rightbtn.setVisibility(View.GONE);
							lin_common_null.setVisibility(View.VISIBLE);
						}
					} 
				}
			}
		}.execute();
	}
	/**
	 * 保存标签信息
	 */
	private void saveLables() {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// For example, "3,7," is sent as "3,7"; an empty labelIds sends an empty string
				// rather than calling substring with -1.
				Map<String, Object> param = new HashMap<String, Object>();
				// drop the trailing separator
				if(labelIds.length()>0)
					param.put("labelIds", labelIds.substring(0, labelIds.length()-1));
				else
					param.put("labelIds", "");
				return UserService.getInstance().doSaveLables(param, mainActivity, null);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Only 0 counts as success; a nonzero or null result shows the failure alert and
				// leaves issave unchanged, so an earlier success still holds.
				if (null != result) {
					if (result == 0) {
						issave = true;
		        		Waiter.alertErrorMessage("保存成功", mainActivity);
					} else {
						Waiter.alertErrorMessage("保存失败", mainActivity);
					}
				} else {
					Waiter.alertErrorMessage("保存失败", mainActivity);
				}
			}
		}.execute();

	}
}
