/*
 * Shows a bought ticket or coupon from the OrderDetail passed in the "obj" extra: title, merchant,
 * validity period and logo. How the redemption code is shown depends on getDeliveryMode. Mode 3
 * shows the order's code, or fetches it through ScService when no virtual product id is set. Mode
 * 13 shows the codeID as text and hides the QR image, and any other mode hides both. After a
 * fetch, the code text and QR image URL are read from static fields on MycartDetailActivity.
 */
package com.drarolia.metroshare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.mall.OrderDetail;
import com.drarolia.metroshare.entity.mall.Region;
import com.drarolia.metroshare.service.ScService;

import java.util.HashMap;
import java.util.Map;

public class MyTicketDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	private OrderDetail obj;
	Context mContext;
	ImageView img_coupon, coupon_qrcode;
	TextView tv_couponPriceName, tv_couponName, tv_periodDateView, code, tv_couponName0, tv_periodDateView0,
			tv_brief;
	private String codeID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_detail);
		mContext = getApplicationContext();

		((LinearLayout) findViewById(R.id.topbar_back)).setOnClickListener(this);

		tv_couponPriceName = (TextView) findViewById(R.id.tv_couponPriceName_tihuo);
		tv_couponName = (TextView) findViewById(R.id.tv_couponName_tihuo);
		tv_periodDateView = (TextView) findViewById(R.id.tv_periodDateView_tihuo);
		code = (TextView) findViewById(R.id.code);

		tv_couponName0 = (TextView) findViewById(R.id.tv_couponName0);
		tv_periodDateView0 = (TextView) findViewById(R.id.tv_periodDateView0);
		tv_brief = (TextView) findViewById(R.id.tv_brief);

		coupon_qrcode = (ImageView) findViewById(R.id.coupon_qrcode);
		img_coupon = (ImageView) findViewById(R.id.img_coupon);

		Intent intent = getIntent();
		// Without the extra, every view keeps its layout default and no request is made.
		if (intent.getSerializableExtra("obj") != null) {
			obj = (OrderDetail) intent.getSerializableExtra("obj");
			// The title is parsed as HTML for the price-name view but set as plain text for the
			// name view.
			tv_couponPriceName.setText(Html.fromHtml(obj.getTitle()));

			tv_couponName.setText(obj.getTitle());

			// 使用期限
			tv_periodDateView.setText(obj.getPeriodTimeView());
			tv_couponName0.setText(obj.getMerchantName()); 
			tv_periodDateView0.setText(obj.getPeriodTimeView());


			tv_brief.setText("");

			// The logo loads only for a non-empty URL; otherwise img_coupon keeps its layout
			// image.
			if (obj.getLogoUrl() != null && obj.getLogoUrl().length() > 0) {
				String IMG_DOWNURL = obj.getLogoUrl();
				Glide.with(this).load(IMG_DOWNURL).into(img_coupon);
			}

			if (obj.getDeliveryMode().equals(3)) {
				codeID = obj.getCodeID();
				// A null or empty virtual product id is the only case that triggers the network
				// lookup by codeID.
				if (obj.getVirtualProductID() == null || obj.getVirtualProductID().length() == 0) {
					getCouponDetail();
				} else {
					code.setText(obj.getCode());
				}
			} else if (obj.getDeliveryMode().equals(13)) {
				coupon_qrcode.setVisibility(View.GONE);
				code.setText(obj.getCodeID());
			} else {
				coupon_qrcode.setVisibility(View.GONE);
				code.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.topbar_back == v.getId()) {
			this.finish();
		}
	}

	/**
	 * 获取优惠券显示信息
	 */
	private void getCouponDetail() {
		// Clears Region's shared list before the request, then sends codeID to doGetCouponDetail
		// in the background.
		Region.setRegionList(null);
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {

				Map<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("codeID", codeID);
				Integer result = ScService.getInstance().doGetCouponDetail(requestMap, getApplicationContext(),
						getApplication());

				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {

				if (result == null) {
					return;
				}

				if (result == 0) {
					// On success the code text and QR URL come from MycartDetailActivity's static
					// codestr and codeurl, not from the result value.
					code.setText(MycartDetailActivity.codestr);
					String codeurl = MycartDetailActivity.codeurl;

					// The QR image loads only for a non-empty URL, so an empty codeurl leaves
					// coupon_qrcode as it is.
					if (codeurl.length() > 0) {
						Glide.with(getApplicationContext())
					    .load(codeurl)
					    .into(coupon_qrcode);
					}
				}
			}

		}.execute();
	}
}
