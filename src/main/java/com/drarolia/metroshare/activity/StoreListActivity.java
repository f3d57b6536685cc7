/*
 * Lets the user pick a store from the list held by the OrderTrade singleton and hands the choice
 * back to the calling screen. The list is read once in onCreate. Tapping a row returns that
 * store's ID and name with result code 2 and closes the screen, while the back button closes it
 * without setting a result.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.adapter.StoreListAdapter;
import com.drarolia.metroshare.entity.mall.OrderTrade;
import com.drarolia.metroshare.express.views.RefreshListView;

import java.util.ArrayList;

public class StoreListActivity extends BaseFragmentActivity implements View.OnClickListener{

	private final String mPageName = getClass().getName();
	public Handler handler=null;
	private Context mcontext;
	RefreshListView refreshListView;
	StoreListAdapter adapter;
	private ArrayList<OrderTrade.Store> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext=this.getApplicationContext();
		setContentView(R.layout.activity_store_list);
		FrameLayout frame = new FrameLayout(getApplicationContext());
		frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
		
		((TextView)findViewById(R.id.topbar_title)).setText("选择门店");
		((LinearLayout)findViewById(R.id.topbar_back)).setOnClickListener(this);
		refreshListView=(RefreshListView) findViewById(R.id.refreshListView);
		// The adapter starts with a null list, which stays null if the singleton has no store
		// list.
		adapter=new StoreListAdapter(this, null);
		refreshListView.setAdapter(adapter);
		
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		// Getting the item through parent.getAdapter() resolves the position against the
	    		// adapter the list actually uses, which on a ListView with header views is a
	    		// wrapper.
	    		OrderTrade.Store item = (OrderTrade.Store) parent.getAdapter().getItem(position);
				Intent intent=new Intent(mcontext,OrderTradeActivity.class);
	    		intent.putExtra("id", item.getID());
	    		intent.putExtra("storeName", item.getStoreName());
	    		// Result code 2 with the "id" and "storeName" extras is how the caller learns the
	    		// chosen store; only the extras carry data back.
	    		setResult(2,intent);
				finish();
			}
		});
		
		// Both the singleton and its list are checked, because either may be absent.
		if (OrderTrade.getInstance()!=null && OrderTrade.getInstance().getStorelist()!=null) {
			list=OrderTrade.getInstance().getStorelist();
			adapter.list=list;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		}
	}

}
