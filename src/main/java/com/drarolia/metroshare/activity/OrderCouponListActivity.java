/*
 * Lists the coupon codes held by the shared OrderTrade instance and returns the tapped one to the
 * calling screen. onCreate sets up the top bar, binds an adapter created without data, then fills
 * it from OrderTrade's coupon list when one exists. Tapping a row returns the coupon's id and name
 * under result code 3 and closes the screen.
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
import com.drarolia.metroshare.adapter.MycardAdapter;
import com.drarolia.metroshare.entity.mall.OrderTrade;
import com.drarolia.metroshare.entity.mall.UserCouponCode;
import com.drarolia.metroshare.express.views.RefreshListView;

import java.util.ArrayList;

public class OrderCouponListActivity extends BaseFragmentActivity implements View.OnClickListener {

	private final String mPageName = this.getClass().getName();

	private Context mcontext;

	public Handler handler = null;
	
	RefreshListView refreshListView;
	private ArrayList<UserCouponCode> list;
	MycardAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mcontext = getApplicationContext();

		setContentView(R.layout.activity_store_list);
		
		FrameLayout frameLayout = new FrameLayout(getApplicationContext());
		frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		TextView mtitle = (TextView) this.findViewById(R.id.topbar_title);
		mtitle.setText("使用优惠券");

		LinearLayout mbackLayout = (LinearLayout) findViewById(R.id.topbar_back);
		mbackLayout.setOnClickListener(this);
		refreshListView = (RefreshListView) findViewById(R.id.refreshListView);
		
		// The adapter starts with no data; the coupon list is attached further down.
		adapter = new MycardAdapter(this, null);
		refreshListView.setAdapter(adapter);
		
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The item is read through the list view's own adapter, so it comes from the same
				// source that position refers to.
				UserCouponCode item = (UserCouponCode) parent.getAdapter().getItem(position);

				Intent intent = new Intent(mcontext, OrderTradeActivity.class);
				intent.putExtra("id", item.getID());
				intent.putExtra("couponName", item.getCouponName());
				// The caller has to match result code 3 to read the "id" and "couponName" extras.
				setResult(3, intent);
				
				finish();
			}
		});

		// If OrderTrade or its coupon list is null, the list stays empty.
		if (OrderTrade.getInstance() != null
				&& OrderTrade.getInstance().getCouponlist() != null) {
			list =OrderTrade.getInstance().getCouponlist();
			// The adapter now holds the same list object as OrderTrade, so notifyDataSetChanged is
			// what makes the rows redraw.
			adapter.list = list;
			adapter.notifyDataSetChanged();
		}
	
	}
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		

		// Back closes the screen without calling setResult.
		case R.id.topbar_back:

			finish();

			break;

		default:
			break;
		}

	}
}
