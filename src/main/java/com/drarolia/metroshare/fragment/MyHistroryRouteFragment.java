/*
 * Shows the user's past route searches in a list under a top bar, loading them from the user
 * service in pages of up to ten on a background task. onCreateView builds the view only once, but
 * on every call it resets the shared UserCollectionLine cursor and starts a new fetch. Scrolling
 * to the end of the list calls getCollectionRoute again. Each response fills the static
 * UserCollectionLine result list, and onPostExecute appends that to this fragment's list. Tapping
 * a row opens the route screen for its start and end stations, and a long-press menu removes a row
 * on the server before removing it here.
 */
package com.drarolia.metroshare.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.XianluActivity;
import com.drarolia.metroshare.adapter.MyCollectRouteAdapter;
import com.drarolia.metroshare.entity.po.UserCollectionLine;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.express.views.RefreshListView;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyHistroryRouteFragment extends ExpressFragment {

	MyCollectRouteAdapter adapter;
	RefreshListView refreshListView;
	private String title;
	LinearLayout lin_null;

	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Row index taken from the long-press menu and used to choose the entry to delete.
	 */
	int cid = 0;

	private ArrayList<UserCollectionLine> list;
	/**
	 * Number of extra pages requested by scrolling; only rollbackPage reads it, to decide whether
	 * the list has reached its end.
	 */
	private int page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree is built once and reused through contentView, but the click listener, list
		// reset and fetch below run on every call.
		if (contentView == null) {
			View v = inflater.inflate(R.layout.tab_collect_line, container, false);

			FrameLayout rootView = new FrameLayout(mainActivity);
			rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			title = getString(R.string.mine_history_lines);

			int topBarHeight = UnitsUtils.dip2px(mainActivity, 45);

			topBar = new TopBar(mainActivity, title, null, true, null, null);
			rootView.addView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeight));
			topBar.bringToFront();

			// The body is moved down by the bar's height so the bar, added first and brought to
			// front, does not cover the top of the list.
			v.setTop(topBarHeight);
			v.setY(topBarHeight);

			lin_null = (LinearLayout) v.findViewById(R.id.lin_route_null);

			ImageView image = (ImageView) v.findViewById(R.id.img_null);
			image.setImageResource(R.drawable.nothing_content);

			refreshListView = (RefreshListView) v.findViewById(R.id.list_collect_line);
			adapter = new MyCollectRouteAdapter(mainActivity, null);
			refreshListView.setAdapter(adapter);
			refreshListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					// onContextItemSelected switches on these ids: item 1 deletes the row and item
					// 0 only closes the menu.
					menu.add(0, 1, 0, "删除");
					menu.add(0, 0, 0, "取消");
				}
			});

			fparams.setMargins(0, topBarHeight, 0, 0);
			rootView.addView(v, fparams);

			contentView = rootView;
		}
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserCollectionLine collection = (UserCollectionLine) (parent.getItemAtPosition(position));
				Intent intent = new Intent(mainActivity, XianluActivity.class);
				intent.putExtra("ssid", collection.getStartStationId());
				intent.putExtra("esid", collection.getEndStationId());
				mainActivity.startActivity(intent);
			}
		});
		// Clearing the last time before the first fetch makes the request start from the newest
		// records instead of continuing an earlier cursor.
		list = UserCollectionLine.prepareList();
		UserCollectionLine.getInstance().setLast_time(null);
		setViewData();
		setUpListener();
		getCollectionRoute();

		return contentView;
	}

	// 路线操作点击事件
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The menu info id is used as the index into list, both to find the record id and to
		// remove the row later.
		cid = (int) info.id;
		switch (item.getItemId()) {
		case 1:
			deleteCollectionRoute(list.get(cid).getId(), cid);
			break;
		case 0:
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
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
				page++;
				getCollectionRoute();
			}
		});

	}

	/**
	 * 获取用户历史搜索路线
	 */
	private void getCollectionRoute() {
		// The shared result list is cleared first, so a failed request cannot leave the previous
		// page behind to be appended a second time.
		UserCollectionLine.setUserCollectionLineArrayList(null);
		// A last time equal to -1 is treated as having no more records, so no request is sent and
		// loading more is switched off.
		if (UserCollectionLine.getInstance().getLast_time() == null || !UserCollectionLine.getInstance().getLast_time().equals(-1L)) {
			new AsyncTask<Void, Void, Integer>() {

				@Override
				protected Integer doInBackground(Void... params) {
					Map<String, Object> queryDatas = new HashMap<String, Object>();
					// n is the page size, and the same 10 is used below to decide whether another
					// page may exist.
					queryDatas.put("n", 10);
					queryDatas.put("time", UserCollectionLine.getInstance().getLast_time());
					return UserService.getInstance().doGetHistroryRoutes(queryDatas, mainActivity, mainActivity.getApplication());
				}

				protected void onPostExecute(Integer result) {
					if (result != null) {
						refreshListView.onRefreshComplete();
						refreshListView.onGetMoreComplete();
						if (result == 0) {
							ArrayList<UserCollectionLine> mcArrayList = UserCollectionLine.getUserCollectionLineArrayList();
							if (mcArrayList != null && mcArrayList.size() > 0) {
								list.addAll(mcArrayList);
								adapter.list = list;
								adapter.notifyDataSetChanged();
								// A short page ends paging: 7 rows gives 7 < 10 and turns loading
								// more off, while exactly 10 rows leaves it on.
								if (mcArrayList.size() < 10) {
									refreshListView.isGetMoreable = false;
								} else {
									refreshListView.isGetMoreable = true;
								}
							} else {
								refreshListView.isGetMoreable = false;
							}
							rollbackPage();
						} else if (result == 40001) {
							// 重新登录
							String user = NativeDataService.getInstance().loadLoginInfo(mainActivity, mainActivity.getApplication());
							// Result 40001 reloads the saved login from local data and repeats the
							// same request only if a non-empty user comes back; otherwise the
							// request is dropped.
							if (user != null && !user.equals("")) {
								getCollectionRoute();
							}
						}
					}
				};
			}.execute();
		} else {
			refreshListView.isGetMoreable = false;
		}
	}

	/**
	 * 去除历史路线
	 */
	private void deleteCollectionRoute(final String id, final int position) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> queryDatas = new HashMap<String, Object>();
				queryDatas.put("id", id);
				return UserService.getInstance().doDeleteHistroryRoute(queryDatas, mainActivity, mainActivity.getApplication());
			}

			protected void onPostExecute(Integer result) {
				if (result != null) {
					if (result == 0) {
						// position is the index captured when the menu opened, and the local row
						// is removed only after the server returns 0.
						list.remove(position);
						adapter.list = list;
						adapter.notifyDataSetChanged();
						// When the last row is gone, the list is hidden and the empty-state layout
						// is shown instead.
						if (list.size() > 0) {
							lin_null.setVisibility(View.GONE);
						} else {
							lin_null.setVisibility(View.VISIBLE);
							refreshListView.setVisibility(View.GONE);
						}

					} else if (result == 40001) {
						// 重新登录
						String user = NativeDataService.getInstance().loadLoginInfo(mainActivity, mainActivity.getApplication());
						if (user != null && !user.equals("")) {
							deleteCollectionRoute(id, position);
						}
					}
				}
			};
		}.execute();
	}


	/**
	 * Switches between the empty-state layout and the list. Once at least one extra page has been
	 * requested, a list that can no longer load more is marked as over.
	 */
	private void rollbackPage() {
		if(list==null||list.size()==0){
			lin_null.setVisibility(View.VISIBLE);
			refreshListView.setVisibility(View.GONE);
		}else{
			if(!refreshListView.isGetMoreable&&page>0){
				refreshListView.isOver = true;
			}
			refreshListView.setVisibility(View.VISIBLE);
			lin_null.setVisibility(View.GONE);
		}
	}
}
