/*
 * Lists system messages in a pull-to-refresh list that pages forward ten at a time. The view and
 * top bar are built once, but every onCreateView call rebuilds the adapter, rebinds the get-more
 * listener and requests the next page. Paging state lives in the SysNews singleton: its last time
 * acts as the cursor and -1 marks the end. Before each request, getMessage clears the static
 * result list, then appends whatever the service call leaves there to this fragment's list.
 * rollbackPage then switches between the empty-state layout and the list.
 */
package com.drarolia.metroshare.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.adapter.MessageAdapter;
import com.drarolia.metroshare.entity.po.SysNews;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.express.views.RefreshListView;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessagesFragment  extends ExpressFragment  {
	
	RefreshListView refreshListView;
	MessageAdapter adapter;
	LinearLayout lin_null;
	String lineId;
	private String title;
	int cid = 0;
	/**
	 * Accumulates every page received; the adapter is pointed at this same list after each append.
	 */
	private ArrayList<SysNews> list;
	 public String getTitle() {
			return title;
		}

		@Override
		public void setTitle(String title) {
			this.title = title;
		}
   /**
    * Counts requests issued; it is not reset when the view is recreated and is read only to decide
    * whether the end marker applies.
    */
   private int page = 0;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			if (null == this.contentView) {
				View sysView = inflater.inflate(R.layout.tab_collect_line, container, false);
				
				//View-Re-Styling and Layouting
				FrameLayout tmpRootLayout = new FrameLayout(this.mainActivity);
				tmpRootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				
				FrameLayout.LayoutParams tmpParamSysView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				 title = getString(R.string.mine_message);
				int topLineOffset = UnitsUtils.dip2px(mainActivity, 45);  // Add 45DP Offset for the TopLine/Bar
				topBar = new TopBar(mainActivity, title, null, true, null,
						null);
				tmpRootLayout.addView(topBar, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, topLineOffset));
				// Brings the bar above the content so the shifted list cannot draw over it.
				topBar.bringToFront();
				// push the content below the top bar
				sysView.setTop(topLineOffset);
				sysView.setY(topLineOffset);
				lin_null =(LinearLayout) sysView.findViewById(R.id.lin_route_null);
				ImageView img_null =(ImageView) sysView.findViewById(R.id.img_null);
				img_null.setImageResource(R.drawable.nothing_content);
				refreshListView =(RefreshListView) sysView.findViewById(R.id.list_collect_line);
				// The list stays hidden until rollbackPage finds data.
				refreshListView.setVisibility(View.GONE);

				// Clearing the cursor here, only on the first build, means the first request sends
				// a null time and the -1 end check cannot fire.
				SysNews.getInstance().setLast_time(null);
				tmpParamSysView.setMargins(0, topLineOffset, 0, 0);
				tmpRootLayout.addView(sysView, tmpParamSysView);
				this.contentView = tmpRootLayout;
	        }
			// Runs on every call, so a recreated view starts from whatever SysNews.prepareList
			// supplies and then appends a fresh page.
			list = SysNews.prepareList();	
			// Constructed with null; setViewData supplies the list right away.
			adapter = new MessageAdapter(mainActivity, null);
			refreshListView.setAdapter(adapter);	
			setViewData();
			setUpListener();
			getMessage();
			return this.contentView;
		}
		private void setViewData() {
			adapter.list = list;
			adapter.notifyDataSetChanged();
			// Re-enables loading more only when there is already data; an empty list leaves the
			// flag as the list view holds it.
			if (list != null && list.size() > 0
					&& !refreshListView.isGetMoreable) {
				refreshListView.isGetMoreable = true;
			}
			
		}
		private void setUpListener() {
			refreshListView.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {	
				@Override
				public void getMoreList() {
                   
					getMessage();
				}
			});
		}
		
		private void getMessage(){
			// Cleared first so that results from an earlier request are not appended again if this
			// one yields nothing.
			SysNews.setSysNewsList(null);
			// a last time of -1 means there is nothing more to load
			if(SysNews.getInstance().getLast_time()!=null && SysNews.getInstance().getLast_time().equals(-1L)){
				refreshListView.isGetMoreable = false;
				return;
			}
			// Incremented before the request is sent, so after the first fetch page is 1.
			page ++;
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("time", SysNews.getInstance().getLast_time());
					// Page size; the fewer-than-10 check in onPostExecute must match it.
					param.put("n", 10);
					if(UserInfo.getInstance()!=null && UserInfo.getInstance().getUserId() != null)
					param.put("userID", UserInfo.getInstance().getUserId());
					// Persists the last news time on the worker thread before each fetch.
					NativeDataService.getInstance().saveLastNewsTime(mainActivity);
					return UserService.getInstance().doGetNews(param, mainActivity, null);
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void onPostExecute(Integer result) {
					// A null result leaves the refresh and get-more indicators running.
					if(null != result){
						refreshListView.onRefreshComplete();
						refreshListView.onGetMoreComplete();
						if(result == 0){
							ArrayList<SysNews>  list = SysNews.getSysNewsList();
							if (list != null
									&& list.size() > 0) {
								// The field is named through MessagesFragment.this because the
								// local list shadows it.
								MessagesFragment.this.list.addAll(list);
								adapter.list = MessagesFragment.this.list;
								adapter.notifyDataSetChanged();
								// For example, a reply of 7 items ends paging, while a reply of 10
								// allows another request.
								if (list.size() < 10) {
									refreshListView.isGetMoreable = false;
								} else {
									refreshListView.isGetMoreable = true;
								}
							} else {
								refreshListView.isGetMoreable = false;
							}
							// Called only on result 0; other codes leave visibility unchanged.
							rollbackPage();
						}
					}
				}
			}.execute();
		}
		private void rollbackPage() {
			if (null == list || list.size() == 0) {
			
				lin_null.setVisibility(View.VISIBLE);
				refreshListView.setVisibility(View.GONE);
			} else {
				// The end marker is set only past the first page: a first page of 4 items sets no
				// marker, but if a first page of 10 is followed by a second page of 3, page is 2
				// and isOver becomes true.
				if (!refreshListView.isGetMoreable && page > 1) {
					refreshListView.isOver = true;
				}
				refreshListView.setVisibility(View.VISIBLE);
				lin_null.setVisibility(View.GONE);

			}
		}
}
