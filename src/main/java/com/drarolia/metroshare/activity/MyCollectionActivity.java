/*
 * Shows the user's saved stations and saved routes in two tabs, each backed by a RefreshListView
 * and its adapter. onCreate builds the tabs, seeds list_site and list_line from prepareList,
 * clears both paging cursors and starts one background fetch per tab; each pull-up for more on a
 * list repeats that tab's fetch. A fetch takes the batch that UserService leaves in a static list
 * on the entity class, appends it to the tab's list and switches between the list and its
 * empty-state view. A long press offers a delete that removes the entry on the server and then
 * from the local list by index; a 40001 reply reloads the stored login and retries the same call.
 */
package com.drarolia.metroshare.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.adapter.MyCollectRouteAdapter;
import com.drarolia.metroshare.adapter.MyCollectSiteAdapter;
import com.drarolia.metroshare.entity.CollectStationDto;
import com.drarolia.metroshare.entity.po.UserCollectionLine;
import com.drarolia.metroshare.express.views.RefreshListView;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCollectionActivity extends BaseFragmentActivity implements View.OnClickListener {

	TabHost tabHost;
	/**
	 * Assigned in onCreate, so it holds the most recently created instance of this screen.
	 */
	public static MyCollectionActivity instance;
	MyCollectRouteAdapter collectLineAdapter;

	MyCollectSiteAdapter collectSiteAdapter;

	/**
	 * Index of the row picked in the last context menu, taken from the adapter item id of that
	 * row.
	 */
	int cid = 0;

	LinearLayout lin_route_null, lin_common_null;
	RefreshListView list_collect_line;
	RefreshListView list_collect_site;
	public ArrayList<UserCollectionLine> list_line;
	public ArrayList<CollectStationDto> list_site;

	private final String mPageName = getClass().getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection);
		instance = this;
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		LayoutInflater inflater = LayoutInflater.from(this);
		View tabview1 = inflater.inflate(R.layout.tabhost_tag, null);
		TextView tv1 = (TextView) tabview1.findViewById(R.id.tab_lable);
		tv1.setText(getString(R.string.plan_collect_stations));

		View tabview2 = inflater.inflate(R.layout.tabhost_tag, null);
		TextView tv2 = (TextView) tabview2.findViewById(R.id.tab_lable);
		tv2.setText(getString(R.string.mine_collect_lines));

		// Both content layouts are inflated straight into the tab content container, so setContent
		// below can find lin_tab_site and lin_tab_line by id.
		View Layout_Content2 = inflater.inflate(R.layout.tab_collect_site,
				tabHost.getTabContentView());
		View Layout_Content3 = inflater.inflate(R.layout.tab_collect_line,
				tabHost.getTabContentView());

		findViewById(R.id.backButton).setOnClickListener(this);

		lin_route_null = (LinearLayout) Layout_Content3
				.findViewById(R.id.lin_route_null);
		lin_common_null = (LinearLayout) Layout_Content3
				.findViewById(R.id.lin_common_null);

		list_collect_site = (RefreshListView) Layout_Content2
				.findViewById(R.id.list_collect_site);
		list_collect_line = (RefreshListView) Layout_Content3
				.findViewById(R.id.list_collect_line);

		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(tabview1)
				.setContent(R.id.lin_tab_site));
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(tabview2)
				.setContent(R.id.lin_tab_line));
		// The tab-change listener is attached only after this, so updateTab is called once by hand
		// to style the initial selection.
		tabHost.setCurrentTab(0);
		updateTab(tabHost);
		tabHost.setOnTabChangedListener(new tabChangedListener());

		// Adapters start with no list; setViewData and the fetch callbacks assign list_site and
		// list_line to them.
		collectSiteAdapter = new MyCollectSiteAdapter(
				getApplicationContext(), null);
		list_collect_site.setAdapter(collectSiteAdapter);
		collectLineAdapter = new MyCollectRouteAdapter(
				getApplicationContext(), null);
		list_collect_line.setAdapter(collectLineAdapter);

		list_site = CollectStationDto.prepareList();
		list_line = UserCollectionLine.prepareList();
		
		// Opening a station keeps this screen on the back stack and tags the intent with the
		// source activity constant.
		list_collect_site.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CollectStationDto dto = (CollectStationDto)parent.getItemAtPosition(position);
				Intent intent = new Intent(getApplicationContext(),ZhantaiActivity.class);
                intent.putExtra("sid", dto.getStationId());
                intent.putExtra("stationName", dto.getStationName());
                intent.putExtra("sourceActivity", SystemConfig.ACTIVITY_MYCOLLECTION);
				startActivity(intent);
			}});
		
		// Menu item ids drive onContextItemSelected: 2 deletes a station, 1 deletes a route, and 0
		// falls through to the default branch.
		list_collect_site.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0,2,0,"删除");
				menu.add(0,0,0,"取消");
			}
		});
		
		list_collect_line.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0,1,0,"删除");
				menu.add(0,0,0,"取消");
			}
		});
		
		// Opening a route passes its start and end station ids and then finishes this screen.
		list_collect_line.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserCollectionLine collectionLine = (UserCollectionLine) parent.getItemAtPosition(position);
				Intent intent1 = new Intent(MyCollectionActivity.this, XianluActivity.class);
				intent1.putExtra("ssid", collectionLine.getStartStationId());
				intent1.putExtra("esid", collectionLine.getEndStationId());
				MyCollectionActivity.this.startActivity(intent1);
				MyCollectionActivity.this.finish();
				
			}});

		// Clearing both cursors makes the first requests start with a null time; a -1 left from an
		// earlier visit would otherwise stop loading at once.
		CollectStationDto.getInstance().setLast_time(null);
		UserCollectionLine.getInstance().setLast_time(null);
		getCollectionSite();
		getCollectionRoute();
		
		// Runs right after the tasks are started and before they finish, so it binds the lists
		// from prepareList and may turn get-more on for non-empty lists.
		setViewData();
		setUpListener();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The adapter item id is used directly as the index into list_line or list_site.
		cid = (int)contextMenuInfo.id;
		switch (item.getItemId()) {
		case 1://删除路线
			deleteCollectionRoute(list_line.get(cid).getId(), cid);
			break;
		case 2://删除站点
			deleteCollectionSite(list_site.get(cid).getStationId(), cid);
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	private class tabChangedListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			tabHost.setCurrentTabByTag(tabId);
			updateTab(tabHost);
		}

	}

	/**
	 * For each tab indicator it sets 14-size text, blue for the selected tab and white for the
	 * others; the background is set on the whole TabWidget, with the site drawable when index 0 is
	 * selected and the line drawable for any other index.
	 */
	private void updateTab(final TabHost tabhost) {
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			View tw = tabhost.getTabWidget();
			TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i)
					.findViewById(R.id.tab_lable);
			tv.setTextSize(14);
			if (tabhost.getCurrentTab() == i) {
				tv.setTextColor(getResources().getColor(R.color.blue_5777e3));
				if (i == 0) {
					tw.setBackground(getResources().getDrawable(
							R.drawable.tab_collect_site));
				} else {
					tw.setBackground(getResources().getDrawable(
							R.drawable.tab_collect_line));
				}

			} else {
				tv.setTextColor(getResources().getColor(R.color.white));

			}

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			// 返回
			finish();

		}
	}

	/**
	 * 获取站点收藏列表
	 */
	private int sitepage = 0;

	/**
	 * Loads the next batch of saved stations, using the time cursor held on CollectStationDto.
	 */
	private void getCollectionSite() {

		// Clears the shared batch so that a result left from an earlier call is not appended a
		// second time.
		CollectStationDto.setCollectStationDtoArrayList(null);
		// A cursor of -1 marks the end of the data: get-more is switched off and no request is
		// sent, so sitepage does not grow.
		if (CollectStationDto.getInstance().getLast_time() != null
				&& CollectStationDto.getInstance().getLast_time()
						.equals((long) (-1))) {
			list_collect_site.isGetMoreable = false;
			return;
		}

		// Counts the requests started; rollbackPageSite reads it to tell a first page from later
		// pages.
		sitepage++;

		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				Map<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("time",
						CollectStationDto.getInstance().getLast_time());
				Integer result = UserService.getInstance()
						.doCollectStationsMore(requestMap,
								getApplicationContext(), getApplication());
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A null result returns before onRefreshComplete and onGetMoreComplete, so the
				// list's loading state is not reset.
				if (result == null) {
					return;
				}
				list_collect_site.onRefreshComplete();
				list_collect_site.onGetMoreComplete();
				if (result == 0) {
					ArrayList<CollectStationDto> addArray = CollectStationDto
							.getCollectStationDtoArrayList();
					if (addArray != null && addArray.size() > 0) {
						list_site.addAll(addArray);
						collectSiteAdapter.list = list_site;
						collectSiteAdapter.notifyDataSetChanged();
						// A batch of fewer than 10 is taken as the last page: 10 rows keep the
						// get-more footer on, while 4 rows switch it off.
						if (addArray.size() < 10) {
							list_collect_site.isGetMoreable = false;
						} else {
							// 显示页脚
							list_collect_site.isGetMoreable = true;
						}
						
					} else {
						list_collect_site.isGetMoreable = false;
					}
					// Runs on every success, even with an empty batch, so the empty-state view
					// reflects the whole list_site.
					rollbackPageSite();
				} else if (result == 40001) {
					// 自动重新登录
					String loginInfo = NativeDataService
							.getInstance()
							.loadLoginInfo(getApplicationContext(),
									getApplication());
					// Retries only when a non-empty stored login comes back; otherwise the 40001
					// reply ends the load silently.
					if (loginInfo != null && !loginInfo.equals("")) {
						// 重新登录成功,再次执行上一次操作
						getCollectionSite();
					}
				}
			}

		}.execute();

	}

	/**
	 * 获取线路收藏列表
	 */
	private int linpage = 0;

	/**
	 * Mirrors getCollectionSite for saved routes, using linpage, list_line, the UserCollectionLine
	 * cursor and doGetCollectRoute.
	 */
	private void getCollectionRoute() {

		UserCollectionLine.setUserCollectionLineArrayList(null);
		if (UserCollectionLine.getInstance().getLast_time() != null
				&& UserCollectionLine.getInstance().getLast_time()
						.equals((long) (-1))) {
			list_collect_line.isGetMoreable = false;
			return;
		}
		linpage++;

		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				Map<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("time",
						UserCollectionLine.getInstance().getLast_time());
				Integer result = UserService.getInstance()
						.doGetCollectRoute(requestMap, getApplicationContext(),
								getApplication());
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result == null) {
					return;
				}
				list_collect_line.onRefreshComplete();
				list_collect_line.onGetMoreComplete();
				if (result == 0) {

					ArrayList<UserCollectionLine> addArray = UserCollectionLine
							.getUserCollectionLineArrayList();
					if (addArray != null && addArray.size() > 0) {
						list_line.addAll(addArray);
						collectLineAdapter.list = list_line;
						collectLineAdapter.notifyDataSetChanged();

						// Same page-size rule as for stations: fewer than 10 rows ends get-more.
						if (addArray.size() < 10) {
							list_collect_line.isGetMoreable = false;
						} else {
							// 显示页脚
							list_collect_line.isGetMoreable = true;
						}
						
					} else {
						list_collect_line.isGetMoreable = false;
					}

					rollbackPageLine();  
				} else if (result == 40001) {
					// 自动重新登录
					String loginInfo = NativeDataService
							.getInstance()
							.loadLoginInfo(getApplicationContext(),
									getApplication());
					if (loginInfo != null && !loginInfo.equals("")) {
						// 重新登录成功,再次执行上一次操作
						getCollectionRoute();
					}
				}
			}

		}.execute();

	}

	/**
	 * 取消站点收藏
	 */
	private void deleteCollectionSite(final String id, final int position) {
		// Sends the station id with iscollect set to true through doCollectStation and, on
		// success, drops the row at the given position.
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {

				Map<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("sid", id);
				requestMap.put("iscollect", true);
				Integer result = UserService.getInstance()
						.doCollectStation(requestMap, getApplicationContext(),
								getApplication());

				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result == null) {
					return;
				}
				if (result == 0) {
					// Removes by the index captured when the menu was used, so list_site must
					// still match the adapter's order at that time.
					list_site.remove(position);
					collectSiteAdapter.list = list_site;
					collectSiteAdapter.notifyDataSetChanged();
					if (list_site.size() > 0) {
						lin_common_null.setVisibility(View.GONE);
					} else {
						// When the last station is removed, the list is hidden and the empty-state
						// view is shown in its place.
						lin_common_null.setVisibility(View.VISIBLE);
						list_collect_site.setVisibility(View.GONE);
					}
				} else if (result == 40001) {
					// 自动重新登录
					String loginInfo = NativeDataService
							.getInstance()
							.loadLoginInfo(getApplicationContext(),
									getApplication());
					if (loginInfo != null && !loginInfo.equals("")) {
						// 重新登录成功,再次执行上一次操作
						deleteCollectionSite(id, position);
					}
				}
			}

		}.execute();
	}

	/**
	 * 取消线路收藏
	 */
	private void deleteCollectionRoute(final String id, final int position) {
		// Sends the route id to doDeleteCollectRoute and, on success, drops the row at the given
		// position from list_line.
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {

				Map<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("id", id);
				Integer result = UserService.getInstance()
						.doDeleteCollectRoute(requestMap,
								getApplicationContext(), getApplication());

				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result == null) {
					return;
				}

				if (result == 0) {
					list_line.remove(position);

					collectLineAdapter.list = list_line;
					collectLineAdapter.notifyDataSetChanged();
					if (list_line.size() > 0) {
						lin_route_null.setVisibility(View.GONE);
					} else {
						lin_route_null.setVisibility(View.VISIBLE);
						list_collect_line.setVisibility(View.GONE);
					}
				} else if (result == 40001) {
					// 自动重新登录
					String loginInfo = NativeDataService
							.getInstance()
							.loadLoginInfo(getApplicationContext(),
									getApplication());
					if (loginInfo != null && !loginInfo.equals("")) {
						// 重新登录成功,再次执行上一次操作
						deleteCollectionRoute(id, position);
					}
				}
			}

		}.execute();
	}

	/**
	 * Binds both lists to their adapters and turns get-more on for any list that already has rows.
	 */
	private void setViewData() {

		collectSiteAdapter.list = list_site;
		collectSiteAdapter.notifyDataSetChanged();
		if (collectSiteAdapter.list != null && collectSiteAdapter.list.size() > 0
				&& !list_collect_site.isGetMoreable) {
			list_collect_site.isGetMoreable = true;
		}

		collectLineAdapter.list = list_line;
		collectLineAdapter.notifyDataSetChanged();
		if (collectLineAdapter.list != null && collectLineAdapter.list.size() > 0
				&& !list_collect_line.isGetMoreable) {
			list_collect_line.isGetMoreable = true;
		}

	}

	/**
	 * Pull-up on the station list calls getCollectionSite directly; the route list goes through
	 * lineRefreshSearchList.
	 */
	private void setUpListener() 
	{

		// 上拉加载更多
		list_collect_site
				.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {
					@Override
					public void getMoreList() {
						getCollectionSite();
					}

				});
		list_collect_line
				.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {
					@Override
					public void getMoreList() {
						lineRefreshSearchList();
					}

				});
	}

	/**
	 * Clears the shared route batch, then asks for the next page through getCollectionRoute.
	 */
	private void lineRefreshSearchList() {
		UserCollectionLine.setUserCollectionLineArrayList(null);
		getCollectionRoute();

	}

	/**
	 * With no rows, shows the empty-state view and hides the list; otherwise shows the list and
	 * marks it over once get-more is off after more than one request, e.g. a full first page
	 * followed by a second page of 4 rows gives sitepage 2 and sets isOver.
	 */
	private void rollbackPageSite()
	{

		if (list_site == null || list_site.size() == 0) 
		{ // 记录为空
			lin_common_null.setVisibility(View.VISIBLE);
			list_collect_site.setVisibility(View.GONE);
		} 
		else
		{

			if (!list_collect_site.isGetMoreable && sitepage > 1) {
				list_collect_site.isOver = true;
			}
			list_collect_site.setVisibility(View.VISIBLE);
			lin_common_null.setVisibility(View.GONE);
		}

	}

	/**
	 * Route version of rollbackPageSite, using list_line, lin_route_null and linpage.
	 */
	private void rollbackPageLine()
	{

		if (list_line == null || list_line.size() == 0) {
			lin_route_null.setVisibility(View.VISIBLE);
			list_collect_line.setVisibility(View.GONE);
		} else {
			if (!list_collect_line.isGetMoreable && linpage > 1) {
				list_collect_line.isOver = true;
			}
			list_collect_line.setVisibility(View.VISIBLE);
			lin_route_null.setVisibility(View.GONE);
		}
	}
}
