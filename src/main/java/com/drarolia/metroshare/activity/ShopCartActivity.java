/*
 * Shows the shopping cart as a list. On creation it clears the cart list shared through
 * ShoppingCartBean and fetches it on a background thread through ScService. On success it posts
 * message 0 to its handler, which binds the shared list to the adapter. The handler also closes
 * the screen on message 2 and removes one item on message 3. Whenever the list ends up empty, it
 * hides the list and shows the empty-state layout.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.adapter.ShopCartAdapter;
import com.drarolia.metroshare.entity.mall.ShoppingCartBean;
import com.drarolia.metroshare.express.views.RefreshListView;
import com.drarolia.metroshare.service.ScService;

import java.util.HashMap;

public class ShopCartActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static ShopCartActivity instance;
	RefreshListView refreshListView;
	private boolean refreshloading = false;
	ShopCartAdapter adapter;
	Context mContext;
	public Handler handler;
	private final String mPageName = getClass().getName();
	LinearLayout lin_loading, lin_null;
	private WebView web_loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcart);
		instance = this;
		mContext = getApplicationContext();
		((TextView)findViewById(R.id.topbar_title)).setText("购物车");
		((LinearLayout)findViewById(R.id.topbar_back)).setOnClickListener(this);
		lin_null = (LinearLayout) findViewById(R.id.lin_common_null);
		lin_loading = (LinearLayout) findViewById(R.id.lin_loading);
		web_loading = (WebView) findViewById(R.id.web_loading);
		web_loading.loadUrl("file:///android_asset/www/loading.html");

		refreshListView = (RefreshListView) findViewById(R.id.refreshListView);
		// Starts with no data; the list is filled once the fetch succeeds.
		adapter = new ShopCartAdapter(mContext, null);
		refreshListView.setAdapter(adapter);
		// The result arrives in onPostExecute on the main thread, which runs only after onCreate
		// returns, so the handler assigned below already exists by then.
		getShopcart();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					refreshListView.setAdapter(adapter);
					adapter.list = ShoppingCartBean.getmListGoods();
					adapter.notifyDataSetChanged();
					if (adapter.list == null || adapter.list.size() == 0) {
						lin_null.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					}
					break;
				case 2:
					finish();
					break;
				case 3:
					refreshListView.setAdapter(adapter);
					// arg1 is the position to drop from the shared list, and the adapter is then
					// pointed at that same list. Reaching zero items also resets the cart count in
					// SystemConfig.
					ShoppingCartBean.getmListGoods().remove(msg.arg1);
					adapter.list = ShoppingCartBean.getmListGoods();
					adapter.notifyDataSetChanged();
					if (adapter.list == null || adapter.list.size() == 0) {
						lin_null.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
						SystemConfig.shopcartnum = 0;
					}
					break;
					
				}
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.topbar_back:
				finish();
				break;
		}	
	}
	private void getShopcart(){
		// Clearing first means a non-null list after the fetch cannot be left over from an earlier
		// load.
		ShoppingCartBean.setmListGoods(null);
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				return ScService.getInstance().doGetShopcart(map, getApplicationContext(),
						getApplication());
			}

			@Override
			protected void onPostExecute(Integer status) {
				lin_loading.setVisibility(View.GONE);
				// Only status 0 with a non-null list updates the screen. Any other result just
				// hides the loading view and does not show the empty-state layout.
				if (status != null && status == 0 && ShoppingCartBean.getmListGoods()!=null) {
					handler.sendEmptyMessage(0);
				}
			}
		}.execute();
	}
}
