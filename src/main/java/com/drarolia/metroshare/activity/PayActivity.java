/*
 * Shows an order's ID and payment state and handles the pay button. onCreate reads the order ID,
 * fills the views and routes clicks to onClick, which asks pay() for the result. On success it
 * marks the order paid, clears BrowserFragment's shared title, opens BrowserActivity on the
 * order-detail page for that ID and closes itself. Otherwise it resets the state text and shows an
 * error toast.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.fragment.BrowserFragment;

/**
 * 订单支付
 * extras: orderID, mid[, expressBundle]
 * 支付渠道(计费服务)未接入: 支付按钮的替身回答"未支付"；只有测试可把 paid 设为 true，
 * 此时按支付成功处理(打开订单详情页并关闭本页)
 */
public class PayActivity extends BaseFragmentActivity implements View.OnClickListener {

	/** 支付替身的结果，默认未支付；仅供测试设置 */
	static boolean paid = false;

	private Context mContext;
	/**
	 * Defaults to an empty string, so the ID label and the detail URL never receive null when the
	 * extra is absent.
	 */
	private String orderID = "";
	private TextView tv_pay_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		mContext = this;

		Intent intent = getIntent();
		if (intent.getStringExtra("orderID") != null) {
			orderID = intent.getStringExtra("orderID");
		}

		((LinearLayout) findViewById(R.id.topbar_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_pay_orderid)).setText(orderID);
		tv_pay_state = (TextView) findViewById(R.id.tv_pay_state);
		tv_pay_state.setText("待支付");
		findViewById(R.id.btn_pay).setOnClickListener(this);
	}

	/**
	 * 支付(替身): 返回是否已支付
	 */
	protected boolean pay() {
		return paid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		case R.id.btn_pay:
			if (pay()) {
				tv_pay_state.setText("已支付");
				// Static field shared with BrowserFragment, cleared so the detail page starts with
				// an empty share title.
				BrowserFragment.sharetitle = "";
				Intent intent = new Intent(mContext, BrowserActivity.class);
				intent.putExtra("title", "订单详情");
				intent.putExtra("url", String.format("http://shop.example/api/user/order/%s/android", orderID));
				intent.putExtra("fromandroid", true);
				startActivity(intent);
				// Closing here keeps the pay screen off the back stack, so Back from the detail
				// page skips it.
				finish();
			} else {
				tv_pay_state.setText("待支付");
				AndroidTools.toastError(mContext, "支付未完成");
			}
			break;
		}
	}
}
