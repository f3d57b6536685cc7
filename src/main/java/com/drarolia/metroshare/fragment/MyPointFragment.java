/*
 * Shows the user's point total and a paged log of point changes, with buttons that open the rules
 * page, the point mall and the task screen. onCreateView builds the view once, then on every call
 * clears the shared UserScoreLog cursor and the local list before asking for the first batch.
 * getPoint sends the request on a background task and appends the shared UserScoreLog result list
 * to the local list. Scrolling to the end calls getPoint again, using whatever last time the
 * shared object holds at that moment. getUserInfo fetches the total only when it is not already
 * cached and a login token exists.
 */
package com.drarolia.metroshare.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.MerchantIndexActivity;
import com.drarolia.metroshare.activity.PointMallActivity;
import com.drarolia.metroshare.adapter.MyScoreAdapter;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.UserScoreLog;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.views.RefreshListView;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的积分
 */
public class MyPointFragment extends ExpressFragment {

	MyScoreAdapter adapter;
	LinearLayout lin_null, lin_myscore_head;

	ArrayList<UserScoreLog> list;

	RefreshListView refreshListView;
	TextView tv_my_totalScore;
	TextView btn_pointmall;
	private String title;

	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	int cid = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentView == null) {
			View v = inflater.inflate(R.layout.fragment_myscore, container, false);

			FrameLayout rootView = new FrameLayout(mainActivity);
			rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			title = "我的积分";
			LinearLayout topbar_rightbtn = (LinearLayout) v.findViewById(R.id.topbar_rightbtn);
			((TextView) v.findViewById(R.id.tv_rightbtn)).setText("积分规则");
			LinearLayout topbar_back = (LinearLayout) v.findViewById(R.id.topbar_back);
			topbar_rightbtn.setVisibility(View.VISIBLE);
			topbar_rightbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mainActivity, BrowserActivity.class);
					intent.putExtra("title", "");
					intent.putExtra("fromandroid", true);
					intent.putExtra("url", "http://app.example/article/type/rule/android");
					intent.putExtra("hidetop", true);
					// Clears the static share title on BrowserFragment before the rules page
					// opens.
					BrowserFragment.sharetitle = "";
					mainActivity.startActivity(intent);
				}
			});

			topbar_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mainActivity.finish();
				}
			});

			lin_null = (LinearLayout) v.findViewById(R.id.lin_common_null);

			ImageView img_tasks = (ImageView) v.findViewById(R.id.img_tasks);
			lin_myscore_head = (LinearLayout) v.findViewById(R.id.lin_myscore_head);
			adapter = new MyScoreAdapter(mainActivity, null);
			list = new ArrayList<UserScoreLog>();
			refreshListView = (RefreshListView) v.findViewById(R.id.refreshListView);
			refreshListView.setAdapter(adapter);
			// The list stays hidden until a fetch returns rows, and onPostExecute decides its
			// visibility.
			refreshListView.setVisibility(View.GONE);

			tv_my_totalScore = (TextView) v.findViewById(R.id.tv_my_totalScore);
			btn_pointmall = (TextView) v.findViewById(R.id.btn_pointmall);
			// A cached total is shown at once. Otherwise it is fetched only when a login token is
			// present, and the text keeps its layout value until that fetch succeeds.
			if (UserInfo.getInstance().getTotalScore() != null) {
				tv_my_totalScore.setText(UserInfo.getInstance().getTotalScore().intValue() + "");
			} else {
				if (Login.getInstance().getAccess_token() != null && Login.getInstance().getAccess_token().length() > 0) {
					getUserInfo();
				}
			}
			btn_pointmall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mainActivity, PointMallActivity.class);
					intent.putExtra("target", SystemConfig.MYPOINT_FRAGMENT);
					mainActivity.startActivity(intent);
				}
			});

			img_tasks.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mainActivity, MerchantIndexActivity.class);
					intent.putExtra("target", SystemConfig.TASKS_FRAGMENT);
					mainActivity.startActivity(intent);
					// This screen is finished after the task screen is launched, so going back
					// does not return here.
					mainActivity.finish();
				}
			});

			rootView.addView(v, fparams);

			contentView = rootView;
		}

		// Resetting the cursor and clearing the list on every call keeps rows from doubling when
		// the cached view is shown again.
		UserScoreLog.getInstance().setLast_time(null);
		list.clear();
		setViewData();
		setUpListener();
		getPoint();

		return contentView;
	}

	/**
	 * 设定视图绑定数据
	 */
	private void setViewData() {
		adapter.list = list;
		adapter.notifyDataSetChanged();

		if (list != null && list.size() > 0) {
			if (!refreshListView.isGetMoreable) {
				refreshListView.isGetMoreable = true;
			}
		}
	}

	/**
	 * 列表上拉监听
	 */
	private void setUpListener() {
		refreshListView.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {
			@Override
			public void getMoreList() {
				getPoint();
			}
		});

	}

	/**
	 * 获取用户积分记录
	 */
	private void getPoint() {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> queryDatas = new HashMap<String, Object>();
				queryDatas.put("time", UserScoreLog.getInstance().getLast_time());
				return UserService.getInstance().doGetPoint(queryDatas, mainActivity, null);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null) {
					if (result == 0) {
						// The refresh and load-more indicators are cleared only for result 0, and
						// stay as they are for any other result.
						refreshListView.onRefreshComplete();
						refreshListView.onGetMoreComplete();
						ArrayList<UserScoreLog> pointArrayList = UserScoreLog.getInstance().getUserScoreList();
						if (pointArrayList != null && pointArrayList.size() > 0) {
							list.addAll(pointArrayList);
							adapter.notifyDataSetChanged();
							// A batch of under 4 rows ends paging: 3 rows turns loading more off,
							// while 4 or more leaves it on.
							if (pointArrayList.size() < 4) {
								refreshListView.isGetMoreable = false;
							} else {
								refreshListView.isGetMoreable = true;
							}
						} else {
							refreshListView.isGetMoreable = false;
						}
						// The header and list are shown only when at least one row has loaded;
						// otherwise the empty-state layout takes their place.
						if (list.size() == 0) {
							lin_null.setVisibility(View.VISIBLE);
							refreshListView.setVisibility(View.GONE);
							lin_myscore_head.setVisibility(View.GONE);
						} else {
							refreshListView.setVisibility(View.VISIBLE);
							lin_myscore_head.setVisibility(View.VISIBLE);
							lin_null.setVisibility(View.GONE);
						}

					} else if (result == 40001) {
						// 重新登录
						String user = NativeDataService.getInstance().loadLoginInfo(mainActivity, mainActivity.getApplication());
						// For result 40001 the saved login is reloaded from local data, and the
						// request is repeated only if a non-empty user comes back.
						if (user != null && !user.equals("")) {
							getPoint();
						}
					}
				}
			}
		}.execute();
	}


	/**
	 * Loads the user profile so the total can be shown. It returns at once without a token, and
	 * changes the text only when the service returns 0 and a total is set.
	 */
	public void getUserInfo() {
		if (Login.getInstance().getAccess_token() == null || Login.getInstance().getAccess_token().equals("")) {
			return;
		}
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				HashMap<String, Object> queryData = new HashMap<String, Object>();
				return UserService.getInstance().doUserInfo(queryData, mainActivity, mainActivity.getApplication());
			}

			protected void onPostExecute(Integer result) {
				if (result != null) {
					if (result == 0) {
						if (UserInfo.getInstance().getTotalScore() != null) {
							tv_my_totalScore.setText(UserInfo.getInstance().getTotalScore().intValue() + "");
						}
					}
				}
			};
		}.execute();
	}
}
