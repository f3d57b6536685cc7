/*
 * Edits an existing consignee address or creates a new one, depending on whether the launching
 * intent carries a serialized UserAddress under "obj". The form is filled from that object, the
 * region is picked in AdressChooseActivity and returned through onActivityResult, and save or
 * delete runs on an AsyncTask that calls ScService. The ispost flag allows only one request at a
 * time, and each request's result is routed through the handler. Message 1 reports and closes the
 * screen; message 2 reports and keeps it open.
 */
package com.drarolia.metroshare.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.mall.Region;
import com.drarolia.metroshare.entity.mall.UserAddress;
import com.drarolia.metroshare.service.ScService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 收货地址修改
 */
public class AdressEditActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	TableRow tr_adr_del, tr_adr_default, tr_adr_regionname;
	private TextView tv_adr_regionname;
	private EditText tv_adr_name, tv_adr_consigneeaddress, tv_adr_consigneezipcode, tv_adr_consigneemobile;

	// 设置顶部Nav
	private LinearLayout topbar_rightbtn;
	// 设置顶部Nav

	private InputStream file;
	/**
	 * The region values sent with a save come from obj or from the chooser result; an empty
	 * regionID stops saveAddress before any request is made.
	 */
	private String regionID = "", regionName = "";

	/**
	 * Null means a new address is being created; when set, its ID is added to both save and remove
	 * requests.
	 */
	private UserAddress obj = null;
	private final String mPageName = getClass().getName();
	public Handler handler = null;
	/**
	 * Sent as "major" on save; it takes obj's value and becomes 1 when the set-as-default row is
	 * tapped.
	 */
	public int major = 0;
	/**
	 * True while a save or delete request is in flight; it is cleared in onPostExecute, so later
	 * taps return early until the server answers.
	 */
	private boolean ispost = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adress_edit);

		FrameLayout layout = new FrameLayout(getApplicationContext());
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		// 以下设置头部TOP
		TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
		topbar_title.setText(getString(R.string.shop_edit_consignee_address));

		LinearLayout toptab_back = (LinearLayout) findViewById(R.id.topbar_back);
		toptab_back.setOnClickListener(this);
		// 右侧保存
		topbar_rightbtn = (LinearLayout) findViewById(R.id.topbar_rightbtn);
		topbar_rightbtn.setVisibility(View.VISIBLE);
		topbar_rightbtn.setOnClickListener(this);
		// 以上设置头部TOP

		// 以下初始化控件TABLE
		tr_adr_regionname = (TableRow) findViewById(R.id.tr_adr_regionname);
		tr_adr_regionname.setOnClickListener(this);
		tr_adr_default = (TableRow) findViewById(R.id.tr_adr_default);
		tr_adr_default.setOnClickListener(this);
		tr_adr_del = (TableRow) findViewById(R.id.tr_adr_del);
		tr_adr_del.setOnClickListener(this);

		tv_adr_name = (EditText) findViewById(R.id.tv_adr_name);
		tv_adr_regionname = (TextView) findViewById(R.id.tv_adr_regionname);
		tv_adr_consigneeaddress = (EditText) findViewById(R.id.tv_adr_consigneeaddress);
		tv_adr_consigneezipcode = (EditText) findViewById(R.id.tv_adr_consigneezipcode);

		tv_adr_consigneemobile = (EditText) findViewById(R.id.tv_adr_consigneemobile);
		// 以上初始化控件TABLE

		Intent intent = getIntent();
		// For example, opening from the list with an address fills every field, keeps the delete
		// row, and copies the region and major flag into fields so an unchanged save resends them.
		if (intent.getSerializableExtra("obj") != null) {
			obj = (UserAddress) intent.getSerializableExtra("obj");
			tv_adr_name.setText(obj.getConsigneeName());
			tv_adr_regionname.setText(obj.getRegionName());
			tv_adr_consigneeaddress.setText(obj.getConsigneeAddress());
			tv_adr_consigneezipcode.setText(obj.getConsigneeZipcode());
			tv_adr_consigneemobile.setText(obj.getConsigneeMobile());

			regionID = obj.getRegionID();
			regionName = obj.getRegionName();
			major = obj.getMajor();

			// An address whose major is already 1 has no use for the set-as-default row, so the
			// row is hidden.
			if (obj.getMajor() == 1) {
				tr_adr_default.setVisibility(View.GONE);
			}
		} else {
			// Without obj there is nothing on the server to delete, so the delete row is hidden
			// and removeAddress cannot be reached.
			tr_adr_del.setVisibility(View.GONE);
		}
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Both cases pass ScService.errorMessage to Waiter.alertErrorMessage; only case 1,
				// sent when the request returned 0, also finishes the activity.
				switch (msg.what) {
				case 1:
					Waiter.alertErrorMessage(ScService.errorMessage,
							getApplicationContext());
					finish();
					break;
				case 2:
					Waiter.alertErrorMessage(ScService.errorMessage,
							getApplicationContext());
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
		// 保存
		case R.id.topbar_rightbtn:
			saveAddress();
			break;
		// 设为默认
		case R.id.tr_adr_default:
			// Major is set before validation, so if saveAddress returns early, the value 1 stays
			// for the next save as well.
			major = 1;
			saveAddress();
			break;
		// 删除
		case R.id.tr_adr_del:
			removeAddress();
			break;
		// 省
		case R.id.tr_adr_regionname:
			Intent intent = new Intent(AdressEditActivity.this,
					AdressChooseActivity.class);
			// Request code 1 is the value that onActivityResult checks before reading the chosen
			// region.
			intent.putExtra("requestCode", 1);
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && !data.equals("")) {
			if (requestCode == 1) {
				if (data.getBundleExtra("b") != null) {
					Bundle b = data.getBundleExtra("b");
					// The region is taken only when both the ID and the name are present, so a
					// partial result leaves the previous choice in place.
					if (b.getString("regionID") != null && b.getString("regionName") != null) {
						tv_adr_regionname.setText(b.getString("regionName"));
						regionID = b.getString("regionID");
						regionName = b.getString("regionName");
					}
				}
			}
		}
	}

	private void saveAddress() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for each editable field before validating, so that hints and
		// alerts are not covered.
		imm.hideSoftInputFromWindow(tv_adr_name.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(tv_adr_consigneeaddress.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(tv_adr_consigneezipcode.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(tv_adr_consigneemobile.getWindowToken(), 0);

		final String name = tv_adr_name.getText().toString();
		final String consigneeaddress = tv_adr_consigneeaddress.getText()
				.toString();
		final String consigneemobile = tv_adr_consigneemobile.getText()
				.toString();
		final String consigneezipcode = tv_adr_consigneezipcode.getText()
				.toString();

		// Name, address and mobile must pass AndroidTools.CheckEditText; the zip code is not
		// checked and may be sent empty.
		if (!AndroidTools.CheckEditText(tv_adr_name)
				|| !AndroidTools.CheckEditText(tv_adr_consigneeaddress)
				|| !AndroidTools.CheckEditText(tv_adr_consigneemobile))
			return;
		if (regionID.length() < 1) {
			tv_adr_regionname.setHint("不能为空");
			return;
		}
		if (!AppTools.isPhone(tv_adr_consigneemobile)) {
			Waiter.alertErrorMessage("手机号码格式错误", getApplicationContext());
			return;
		}
		if (ispost)
			return;
		ispost = true;

		// Resets the static region list held by Region before the save request starts.
		Region.setRegionList(null);
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> requestDataMap = new HashMap<String, Object>();
				// A missing ID key is how a new address is sent, as opposed to an update of obj.
				if (obj != null) {
					requestDataMap.put("ID", obj.getID());
				}
				requestDataMap.put("consigneeName", name);
				requestDataMap.put("consigneeMobile", consigneemobile);
				requestDataMap.put("regionName", regionName);
				requestDataMap.put("consigneeAddress", consigneeaddress);
				requestDataMap.put("consigneeZipcode", consigneezipcode);

				requestDataMap.put("regionID", regionID);
				requestDataMap.put("major", major);

				return ScService.getInstance().doSaveAddress(requestDataMap,
						getApplicationContext(), getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Clearing the flag before dispatching lets the user retry after a failure. A
				// result of 0 sends message 1; any other value, or null, sends message 2.
				ispost = false;
				if (result != null) {
					if (result == 0) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}.execute();
	}

	private void removeAddress() {
		if (ispost)
			return;
		ispost = true;

		Region.setRegionList(null);
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> requestDataMap = new HashMap<String, Object>();
				// The delete row is visible only when obj was given, so in practice the ID is
				// always present here.
				if (obj != null) {
					requestDataMap.put("ID", obj.getID());
				}

				return ScService.getInstance().doRomoveAddress(requestDataMap,
						getApplicationContext(), getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				ispost = false;
				if (result != null) {
					if (result == 0) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}.execute();
	}
}
