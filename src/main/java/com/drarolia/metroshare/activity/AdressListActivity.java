/*
 * Lists the user's saved addresses in a RefreshListView and routes taps. Data is fetched on a
 * background AsyncTask through ScService.doGetAdressList, then read from the static
 * UserAddress.getUserAddressList. The list reloads in onCreate, on every onResume and on get-more.
 * When opened with "from" equal to "order", tapping an address returns it to the caller; otherwise
 * the address opens in AdressEditActivity, and the add row opens that editor in create mode.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.adapter.AdressListAdapter;
import com.drarolia.metroshare.entity.mall.UserAddress;
import com.drarolia.metroshare.express.views.RefreshListView;
import com.drarolia.metroshare.service.ScService;

import java.util.HashMap;
import java.util.List;

public class AdressListActivity extends BaseFragmentActivity implements View.OnClickListener {
	private final String mPageName = getClass().getName();
	RefreshListView refreshListView;
	AdressListAdapter adapter;
	public Handler handler = null;
	private Context mcontext;
	private LinearLayout lin_null, lin_add_adr;
	private List<UserAddress> list;
	/**
	 * Filled from the "from" extra after the first load is started; it is read only when an item
	 * is tapped, so the order does not matter.
	 */
	private String openfrom = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext = getApplicationContext();
		setContentView(R.layout.activity_adress_list);

		FrameLayout layout = new FrameLayout(getApplicationContext());
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		// 以下设置头部TOP
		TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
		topbar_title.setText(getString(R.string.shop_consignee_address));

		LinearLayout toptab_back = (LinearLayout) findViewById(R.id.topbar_back);
		toptab_back.setOnClickListener(this);
		// 以上设置头部TOP

		lin_null = (LinearLayout) findViewById(R.id.lin_common_null);
		lin_add_adr = (LinearLayout) findViewById(R.id.lin_add_adr);
		lin_add_adr.setOnClickListener(this);

		// 初始化下拉视图控件
		refreshListView = (RefreshListView) findViewById(R.id.refreshListView);
		// The adapter starts with no list; getAdressList later sets adapter.list directly and
		// notifies it.
		adapter = new AdressListAdapter(this, null);
		refreshListView.setAdapter(adapter);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				UserAddress obj = (UserAddress) parent.getAdapter().getItem(position);
				if (openfrom.equals("order")) {
					Intent intent = new Intent(mcontext, OrderTradeActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("obj", obj);
					intent.putExtras(b);
					// Result code 1 with the address under "obj" is what the order screen receives
					// when an address is picked.
					setResult(1, intent);
					finish();
				} else {
					Intent intent = new Intent(mcontext, AdressEditActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("obj", obj);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});

		list = null;
		setViewData();
		setUpListener();
		getAdressList();
		Intent intent = getIntent();
		if (intent.getStringExtra("from") != null) {
			openfrom = intent.getStringExtra("from");
		}
	}

	private void setViewData() {
		adapter.list = list;
		adapter.notifyDataSetChanged();

		// Get-more is enabled only once a non-empty list is present; with the initial null list it
		// stays as the view set it.
		if (list != null && list.size() > 0) {
			if (!refreshListView.isGetMoreable) {
				refreshListView.isGetMoreable = true;
			}
		}
	}

	private void setUpListener() {
		refreshListView.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {
			@Override
			public void getMoreList() {
				// A get-more request runs the full load again, which replaces the list instead of
				// appending to it.
				getAdressList();
			}
		});
	}

	/**
	 * 获得数据
	 */
	private void getAdressList() {
		// Clearing the static list first ensures that onPostExecute reads only data stored by this
		// request.
		UserAddress.setUserAddressList(null);
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				HashMap<String, Object> requestDataMap = new HashMap<String, Object>();

				return ScService.getInstance().doGetAdressList(requestDataMap, getApplicationContext(), getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The refresh and get-more indicators are completed only for a non-null result; a
				// non-zero result leaves the list and empty view unchanged.
				if (result != null) {
					refreshListView.onRefreshComplete();
					refreshListView.onGetMoreComplete();
					if (result == 0) {
						List<UserAddress> upolist = UserAddress.getUserAddressList();
						// A successful but empty response hides the list and shows the shared
						// empty view, lin_common_null.
						if (upolist != null && upolist.size() > 0) {
							list = upolist;
							adapter.list = list;
							adapter.notifyDataSetChanged();

							refreshListView.setVisibility(View.VISIBLE);
							lin_null.setVisibility(View.GONE);
						} else {
							refreshListView.setVisibility(View.GONE);
							lin_null.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		// 添加地址
		case R.id.lin_add_adr:
			Intent intent = new Intent(mcontext, AdressEditActivity.class);
			// AdressEditActivity reads "obj", not "ID", so this intent opens the editor with the
			// delete row hidden as a new address.
			intent.putExtra("ID", "");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here shows additions, edits and deletions made in AdressEditActivity when the
		// user returns to this screen.
		getAdressList();
	}
}
