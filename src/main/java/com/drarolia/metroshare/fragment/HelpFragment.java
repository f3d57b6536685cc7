/*
 * Shows a help screen with a top bar above a list of the user's saved routes, and an empty-state
 * layout when there are none. The screen is built once and cached in contentView. Long-pressing a
 * row opens a two-item context menu, and item id 1 deletes that route. getMessage fills the list
 * and deleteCollectionRoute removes one entry, each calling UserService on a background thread and
 * then updating the shared UserCollectionLine list and the adapter on the UI thread. Both start
 * again when the service returns 40001 and saved login info is present.
 */
package com.drarolia.metroshare.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.adapter.BanciDetailAdapter;
import com.drarolia.metroshare.adapter.MyCollectRouteAdapter;
import com.drarolia.metroshare.entity.po.UserCollectionLine;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HelpFragment  extends ExpressFragment  {
	
	ListView list_collect_line;
	MyCollectRouteAdapter collectLineAdapter;
	BanciDetailAdapter adapter;
	LinearLayout lin_null;
	String lineId;
	private String title;
	/**
	 * Index into the shared route list of the last row picked from the context menu.
	 */
	int cid = 0;
	 public String getTitle() {
			return title;
		}

		@Override
		public void setTitle(String title) {
			this.title = title;
		}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built only on the first call; later calls reuse the cached contentView, so the layout
		// and its listeners are not created twice.
		if (null == this.contentView) {
			View sysView = inflater.inflate(R.layout.tab_collect_line, container, false);
			
			//View-Re-Styling and Layouting
			FrameLayout tmpRootLayout = new FrameLayout(this.mainActivity);
			tmpRootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			
			FrameLayout.LayoutParams tmpParamSysView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			 title = "帮助";
			// 45dp is converted to pixels once and used both as the top bar height and as the
			// content's top and bottom margins.
			int topLineOffset = UnitsUtils.dip2px(mainActivity, 45);  // Add 45DP Offset for the TopLine/Bar
			topBar = new TopBar(mainActivity, title, null, true, null,
					"反馈");
			tmpRootLayout.addView(topBar, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, topLineOffset));
			// The bar is added before sysView, so without this the later child would draw over it
			// in the FrameLayout.
			topBar.bringToFront();
			// push the content below the top bar
			sysView.setTop(topLineOffset);
			sysView.setY(topLineOffset);
			
			lin_null =(LinearLayout) sysView.findViewById(R.id.lin_route_null);
			list_collect_line =(ListView) sysView.findViewById(R.id.list_collect_line);
			// Stays hidden until a load returns result 0 with at least one route.
			list_collect_line.setVisibility(View.GONE);
			list_collect_line.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						android.view.ContextMenu.ContextMenuInfo menuInfo) {
					// Item id 1 goes to the delete branch of onContextItemSelected; id 0 falls to
					// the default branch, which does nothing.
					menu.add(0, 1, 0, "删除");
					menu.add(0, 0, 0, "取消");
				}
			});
			tmpParamSysView.setMargins(0, topLineOffset, 0, topLineOffset);
			tmpRootLayout.addView(sysView, tmpParamSysView);
			this.contentView = tmpRootLayout;
		}
		// Set on every call, outside the cached block, so it relies on the first call having
		// assigned list_collect_line.
		list_collect_line.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		return this.contentView;
	}
	 /**
	  * 菜单、右键菜单、上下文菜单的事件响应
	  */
	 @Override
	 public boolean onContextItemSelected(MenuItem item)
	 {
	 
		 AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		 // The adapter's row id is used as an index into the shared list, so ids must match list
		 // positions.
		 cid =(int) info.id;
		 switch (item.getItemId())
		 {
		 
		 case 1:
			 ArrayList<UserCollectionLine> list = UserCollectionLine.getUserCollectionLineArrayList();
			 deleteCollectionRoute(list.get(cid).getId(),cid);
			 break;
		 default:
			
			 break;
			
		 }
		 // The superclass result is returned whatever branch ran.
		 return super.onContextItemSelected(item);
	 }
	 
	 private void getMessage(){
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					Map<String, Object> param = new HashMap<String, Object>();
				
					// The request map is empty; onPostExecute reads the routes from
					// UserCollectionLine rather than from this return value.
					return UserService.getInstance().doGetHistroryRoutes(param, mainActivity, mainActivity.getApplication());
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void onPostExecute(Integer result) {
					// Only result 0 changes the list; null or any code other than 0 and 40001
					// leaves the screen as it was.
					if(null != result){
						if(result == 0){
							ArrayList<UserCollectionLine> list = UserCollectionLine.getUserCollectionLineArrayList();
							if (list != null
									&& list.size() > 0) {
								
								list_collect_line.setVisibility(View.VISIBLE);
								lin_null.setVisibility(View.GONE);
								collectLineAdapter = new MyCollectRouteAdapter(
										mainActivity, list);
								list_collect_line.setAdapter(collectLineAdapter);

							} else {
								lin_null.setVisibility(View.VISIBLE);
								list_collect_line.setVisibility(View.GONE);
							
							}
						} else if (result == 40001) {
							// With result 40001 the load restarts only if the stored login string
							// is non-null and non-empty; otherwise nothing more happens.
							String login = NativeDataService.getInstance().loadLoginInfo(mainActivity,mainActivity.getApplication());
							if (null != login && !login.equals("")) {
								getMessage();
							}
						}
					}
					
				}
			}.execute();
	 }
	 
	 private void deleteCollectionRoute(final String id, final int position) {
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					Map<String, Object> param = new HashMap<String, Object>();
					// The route's id is the only request parameter.
					param.put("id", id);
					return UserService.getInstance().doDeleteHistroryRoute(param, mainActivity,mainActivity.getApplication());
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void onPostExecute(Integer result) {
					if (null != result) {
						if (result == 0) {
							ArrayList<UserCollectionLine> list = UserCollectionLine .getUserCollectionLineArrayList();
							// Removal is by position so the shared list stays aligned with the
							// rows; deleting row 2 of 5 leaves 4 entries.
							list.remove(position);
							list = UserCollectionLine
									.getUserCollectionLineArrayList();
							// Setting the adapter again makes the ListView redraw from the
							// shortened list.
							collectLineAdapter.list = list;
							list_collect_line.setAdapter(collectLineAdapter);
							if (list.size() > 0) {
								lin_null.setVisibility(View.GONE);
							}else{
							
								lin_null.setVisibility(View.VISIBLE);
								list_collect_line.setVisibility(View.GONE);
							
							}
						} else if (result == 40001) {
							String login = NativeDataService.getInstance().loadLoginInfo(mainActivity,mainActivity.getApplication());
							if (null != login && !login.equals("")) {
								// Retried with the same id and position, which assumes the list
								// has not changed since the menu was opened.
								deleteCollectionRoute(id, position);
							}
						}
					}
				}
			}.execute();
		}
}
