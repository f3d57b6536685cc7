/*
 * Confirms a shop order before it is submitted. On creation it reads the delivery mode from the
 * launch intent's map and loads the pending order in the background. Handler message 1 then fills
 * the screen from the OrderTrade singleton, showing different sections for each mode. Picking an
 * address, store, region or coupon in a child activity starts a background recalculation that
 * updates the fee and total. Submitting validates the fields for the mode, fills tradeMap and
 * posts it, and message 2 opens payment or the order page. The checkpost, isPost and ispost flags
 * gate submission and address saving.
 */
package com.drarolia.metroshare.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.adapter.OrderTradeSkuAdapter;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.SerializableMap;
import com.drarolia.metroshare.entity.mall.OrderTrade;
import com.drarolia.metroshare.entity.mall.Region;
import com.drarolia.metroshare.entity.mall.UseCoupon;
import com.drarolia.metroshare.entity.mall.UserAddress;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.dialog.NormalDialog;
import com.drarolia.metroshare.express.views.RefreshListView;
import com.drarolia.metroshare.fragment.BrowserFragment;
import com.drarolia.metroshare.service.ScService;
import com.drarolia.metroshare.service.UserService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTradeActivity extends BaseFragmentActivity implements View.OnClickListener {

	Context mContext;
	LinearLayout lin_loading;
	private WebView web_loading;
	
	RefreshListView refreshListView;
	/**
	 * Delivery mode taken from the launch map's delivery entry. It is compared by its toString
	 * text against 2, 3, 11 and 13, so a value of any type whose text matches selects that mode.
	 * Handler message 1 stops early while it is null.
	 */
	private Object delivery;
	LinearLayout lin_ticketattention;
	LinearLayout lin_addresslist;
	LinearLayout lin_addresslist_0;
	LinearLayout lin_addresslist_1;
	LinearLayout lin_contact;
	LinearLayout lin_ordertrade;
	LinearLayout lin_couponlist;
	private OrderTradeSkuAdapter adapter;
	TextView tv_addaddress;
	TextView tv_ticketattention;
	TextView tv_merchant_name;
	TextView tv_deliveryfee;
	TextView tv_point;
	TextView tv_coupon;
	ImageView img_coupon_arrow;
	TextView tv_delivery;
	TextView tv_HoldTime;
	TextView tv_name;
	TextView tv_consigneeMobile;
	TextView tv_consigneeAddress;
	TextView btn_sku_submit;
	TextView tv_adr_regionname;
	EditText tv_adr_name;
	EditText tv_adr_consigneeaddress;
	EditText tv_adr_consigneemobile;
	EditText edt_adr_name;
	EditText edt_mobile;
	EditText edt_adr_email;
	TextView edt_adr_store;
	EditText edt_appointmentBeginTime;
	TextView tv_total;
	TextView tv_discount;
	LinearLayout lin_discount;
	TableRow tr_adr_name;
	TableRow tr_adr_mobile;
	TableRow tr_adr_email;
	TableRow tr_adr_store;
	TableRow tr_adr_regionname;
	TableRow tr_appointmentBeginTime;
	TableRow tr_coupon;
	TableRow tr_point;
	TableRow tr_deliveryfee;
	ListView list_order_trade;
	ImageView img_image_qrdd_mail;
	private String regionName = "";
	
	/**
	 * Required for submission. It is cleared when the order costs more points than the user holds,
	 * or when a coupon or address recalculation fails. It is set again when a later recalculation
	 * succeeds.
	 */
	private boolean checkpost = true;
	/**
	 * Blocks a second save request. Only a failed save sets it back to false, so after a
	 * successful save the submit button does nothing.
	 */
	private boolean isPost = false;
	private final String mPageName =  getClass().getName();
	private Dialog dialog;
	/**
	 * Sent as the act field of the save request. Handler message 1 replaces it for ticket orders.
	 */
	private String act  = "save_order";
	/**
	 * The ids here may hold numeric text with a trailing .0, so it is removed before sending; for
	 * example "42.0" is sent as "42".
	 */
	private String addressID = "";
	private String storeID = "";
	private String regionID = "";
	private String couponID = "";
	private String point = "";
	/**
	 * Builds up the save request across attempts. checkPost adds id or storeID, and onClick adds
	 * the order and contact fields; entries are overwritten but never removed.
	 */
	private Map<String, Object> tradeMap = new HashMap<String, Object>();
	
	/**
	 * Holds the OrderTrade singleton once message 1 arrives. Until then it is null, and onClick
	 * sends only what checkPost put into tradeMap.
	 */
	private OrderTrade trade;
	private String errorMessage = "";
	private String orderID = "";
	private String payState = "";
	private String mid = "";
	/**
	 * Read from the save response. Message 2 opens PayActivity when this is 2 and payState is not
	 * 1.
	 */
	private int payMode = 0;
	private Dialog dateDialog;
	private Dialog timeDialog;
	/**
	 * Appointment date and time chosen in the pickers. The month is zero-based, as the date picker
	 * reports it.
	 */
	int year = 0;
	int month = 0;
	int day = 0;
	int houre = 0;
	int minute = 0;
	
	/**
	 * Prevents overlapping address saves. It stays true after a successful save.
	 */
	boolean ispost = false;
	
	/**
	 * Binds the views, reads the delivery mode, starts the points and order loads, and sets up the
	 * pickers. The intent must carry a bundle named b that holds a SerializableMap under the key
	 * map.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_order_trade);
		// The application context is used for the adapter and the service calls. Dialogs are given
		// the activity itself.
		mContext = getApplicationContext();
		TextView title = (TextView) this.findViewById(R.id.topbar_title);
		title.setText(getString(R.string.shop_confirm_order));
		LinearLayout back = (LinearLayout) this.findViewById(R.id.topbar_back);
		back.setOnClickListener(this);
		
		refreshListView = (RefreshListView) this.findViewById(R.id.refreshListView);
		lin_ticketattention = (LinearLayout) this.findViewById(R.id.lin_ticketattention);
		lin_addresslist = (LinearLayout) this.findViewById(R.id.lin_addresslist);
		lin_addresslist_0 = (LinearLayout) this.findViewById(R.id.lin_addresslist_0);
		lin_addresslist_1 = (LinearLayout) this.findViewById(R.id.lin_addresslist_1);
		lin_contact = (LinearLayout) this.findViewById(R.id.lin_contact);
		lin_ordertrade = (LinearLayout) this.findViewById(R.id.lin_ordertrade);
		lin_couponlist = (LinearLayout) this.findViewById(R.id.lin_couponlist);
		tv_addaddress = (TextView) this.findViewById(R.id.tv_addaddress);
		tv_ticketattention = (TextView) this.findViewById(R.id.tv_ticketattention);
		tv_merchant_name = (TextView) this.findViewById(R.id.tv_merchant_name);
		tv_point = (TextView) this.findViewById(R.id.tv_point);
		
		tv_coupon = (TextView) this.findViewById(R.id.tv_coupon);
		img_coupon_arrow = (ImageView) this.findViewById(R.id.img_coupon_arrow);
		tv_delivery = (TextView) this.findViewById(R.id.tv_delivery);
		tv_deliveryfee = (TextView) this.findViewById(R.id.tv_deliveryfee);
		tv_HoldTime = (TextView) this.findViewById(R.id.tv_HoldTime);
		tv_total = (TextView) this.findViewById(R.id.tv_total);
		tv_discount = (TextView) this.findViewById(R.id.tv_discount);
		lin_discount = (LinearLayout) this.findViewById(R.id.lin_discount);
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_consigneeMobile = (TextView) this.findViewById(R.id.tv_consigneeMobile);
		tv_consigneeAddress = (TextView) this.findViewById(R.id.tv_consigneeAddress);
		btn_sku_submit = (TextView) this.findViewById(R.id.btn_sku_submit);
		tv_adr_name = (EditText) this.findViewById(R.id.tv_adr_name);
		tv_adr_regionname = (TextView)this.findViewById(R.id.tv_adr_regionname);
		tv_adr_consigneeaddress = (EditText) this.findViewById(R.id.tv_adr_consigneeaddress);
		tv_adr_consigneemobile = (EditText) this.findViewById(R.id.tv_adr_consigneemobile);
		edt_adr_name = (EditText) this.findViewById(R.id.edt_adr_name);
		edt_mobile = (EditText) this.findViewById(R.id.edt_mobile);
		edt_adr_email = (EditText) this.findViewById(R.id.edt_adr_email);
		edt_adr_store = (TextView) this.findViewById(R.id.edt_adr_store);
		edt_appointmentBeginTime = (EditText) this.findViewById(R.id.edt_appointmentBeginTime);
		tr_adr_name  = (TableRow) this.findViewById(R.id.tr_adr_name);
		tr_adr_mobile  = (TableRow) this.findViewById(R.id.tr_adr_mobile);
		tr_adr_email  = (TableRow) this.findViewById(R.id.tr_adr_email);
		tr_adr_store  = (TableRow) this.findViewById(R.id.tr_adr_store);
		tr_appointmentBeginTime  = (TableRow) this.findViewById(R.id.tr_appointmentBeginTime);
		tr_coupon  = (TableRow) this.findViewById(R.id.tr_coupon);
		tr_deliveryfee  = (TableRow) this.findViewById(R.id.tr_deliveryfee);
		tr_adr_regionname = (TableRow) this.findViewById(R.id.tr_adr_regionname);
		list_order_trade = (ListView) this.findViewById(R.id.list_order_trade);
		img_image_qrdd_mail = (ImageView) this.findViewById(R.id.img_image_qrdd_mail);
		Bundle bundle = getIntent().getBundleExtra("b");
		SerializableMap serializableMap = (SerializableMap) bundle.get("map");
		Map<String, Object> map = serializableMap.getMap();
		// Only the delivery entry is read here. The whole map is passed unchanged to getOrderTrade
		// as the order request.
		Iterator<Entry<String, Object>> entries = map.entrySet().iterator();
		while (entries.hasNext()) {
			Entry<String, Object> entry = entries.next();
			if (entry.getKey().equals("delivery"))
				delivery = entry.getValue();
		}
		// Both loads run at the same time. Message 1 reads the user's score for the point check,
		// and a score that is not loaded yet counts as 0.
		getUserInfo();
		getOrderTrade(map);
		// The adapter is created in onCreate, before any onPostExecute can run on the main thread.
		// So it already exists when message 1 fills it.
		adapter = new OrderTradeSkuAdapter(mContext);
		list_order_trade.setAdapter(adapter);
		tv_addaddress.setOnClickListener(this);
		btn_sku_submit.setOnClickListener(this);
		lin_addresslist_1.setOnClickListener(this);
		tr_adr_store.setOnClickListener(this);
		tr_adr_regionname.setOnClickListener(this);
		lin_loading = (LinearLayout) this.findViewById(R.id.lin_loading);
		web_loading = (WebView) this.findViewById(R.id.web_loading);
		// Loads a loading animation page from the app assets. Its container lin_loading is hidden
		// when the order load finishes, whatever the result.
		web_loading.loadUrl("file:///android_asset/www/loading.html");
		init();
	}

	/**
	 * Chains a date picker and a time picker for the appointment field. Tapping the field opens
	 * the date dialog, choosing a date opens the time dialog, and choosing a time writes the
	 * combined text into the field.
	 */
	private void init()
	{
		
		// The date dialog opens on today's date.
		year = Calendar.getInstance().get(Calendar.YEAR);
		month = Calendar.getInstance().get(Calendar.MONTH);
		day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		dateDialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				OrderTradeActivity.this.year = year;
				OrderTradeActivity.this.month = monthOfYear;
				OrderTradeActivity.this.day = dayOfMonth;
				// Opening the time dialog from here is what chains the two pickers together.
				timeDialog.show();
			}
		}, year, month, day);
		// The time dialog starts at 00:00 in 24-hour mode.
		timeDialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				OrderTradeActivity.this.houre = hourOfDay;
				OrderTradeActivity.this.minute = minute;
				
				// Hour and minute are padded to two digits, so 9 and 5 become 09:05. The month
				// gets +1 because DatePicker months run from 0 to 11: picking March gives
				// monthOfYear 2, and 3 is passed to AppTools.buildDate.
				DecimalFormat df = new DecimalFormat("00");
				String houre = df.format(OrderTradeActivity.this.houre);
				String minute_ = df.format(minute);
				edt_appointmentBeginTime.setText(AppTools.buildDate(OrderTradeActivity.this.year, OrderTradeActivity.this.month+1, OrderTradeActivity.this.day) + " " + houre + ":" + minute_);
			}
		}, 0, 0, true);
		edt_appointmentBeginTime.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The dialog opens only when the finger lifts. Returning false lets the EditText
				// still handle the touch.
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					dateDialog.show();
				}
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sku_submit://提交订单
			// Validation comes first because checkPost also writes the mode's id or storeID into
			// tradeMap. checkpost must also be true, so a point shortfall or a failed
			// recalculation keeps the order from being sent.
			if (checkPost() && checkpost) {
				// This progress dialog is dismissed in the save task's onPostExecute.
				dialog = Waiter.initProgressDialog(this,
						getString(R.string.login_loading_get_save_order));

				if (trade != null) {
					tradeMap.put("orderID", trade.getOrdertradeJson().getOrderID());
					tradeMap.put("delivery",delivery);
					tradeMap.put("point", point);
					tradeMap.put("requireInvoice", 0);
					tradeMap.put("invoiceTitle", "");
					tradeMap.put("addressID", addressID.replace(".0", ""));
					// The getText results are stored as Editable objects, not Strings.
					tradeMap.put("realName", edt_adr_name.getText());
					tradeMap.put("mobile", edt_mobile.getText());
					tradeMap.put("consigneeEmail", edt_adr_email.getText());
					tradeMap.put("appointmentBeginTime", edt_appointmentBeginTime.getText());
					tradeMap.put("act", act);
				}
				
				getSaveOrderTrade();
			}
			break;
		case R.id.tv_addaddress:
			saveAddress();
			break;
			
		case R.id.topbar_back:
			this.finish();
			break;
		// The request codes 1 to 4 used below are handled in onActivityResult.
		case R.id.lin_addresslist_1:
			Intent intent_2 = new Intent(this,AdressListActivity.class);
			intent_2.putExtra("from", "order");
			this.startActivityForResult(intent_2, 1);
			break;
		case R.id.tr_adr_store:
			Intent intent_3 = new Intent(this,StoreListActivity.class);
			this.startActivityForResult(intent_3, 2);
			break;
		// tr_coupon gets this listener only from message 1 or from ChooseStoreAddr, and only when
		// coupons can be used.
		case R.id.tr_coupon:
			Intent intent_1 = new Intent(this,OrderCouponListActivity.class);
			this.startActivityForResult(intent_1, 3);
			break;
		case R.id.tr_adr_regionname:
			startActivityForResult(new Intent(this,AdressChooseActivity.class), 4);
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the input for the delivery mode. On success it writes the mode's target id into
	 * tradeMap and returns true. On failure it returns false, either after showing a dialog or
	 * leaving CheckEditText's own feedback. Modes other than 2, 3 and 11 pass without adding
	 * anything.
	 */
	private boolean checkPost() {
		// Home delivery needs an address. The region id, not the address id, is sent under the key
		// id.
		if (delivery.toString().equals("2")) {
			if (addressID.equals("")) {
				showDialog(this, "请选择收货地址");
				return false;
			} else {
				tradeMap.put("id", regionID.replace(".0", ""));
			}
		} else if (delivery.toString().equals("3")) {
			if (storeID.equals("")) {
				showDialog(this, "请选择门店");
				return false;
			} else if(!AndroidTools.CheckEditText(edt_adr_name) || 
					!AndroidTools.CheckEditText(edt_mobile)){
				return false;
			} else
				tradeMap.put("storeID", storeID.replace(".0", ""));
		} else if (delivery.toString().equals("11")) {
			if (storeID.equals("")) {
				showDialog(this, "请选择门店");
				return false;
			} else if(!AndroidTools.CheckEditText(edt_adr_name) || 
					!AndroidTools.CheckEditText(edt_mobile)|| 
					!AndroidTools.CheckEditText(edt_adr_email) ||
					!AndroidTools.CheckEditText(edt_appointmentBeginTime)){
				return false;
			} else if (delivery.equals("13") && storeID.equals("")) {
				showDialog(this, "商家未配置门店");
				return false;
			} else if (!AppTools.isEmail(edt_adr_email.getText().toString())) {
				edt_adr_email.setText("");
				edt_adr_email.setHint("邮箱格式错误");
				edt_adr_email.requestFocus();
				return false;
			} else
				tradeMap.put("id", storeID.replace(".0", ""));
		}
		return true;
	}
	
	/**
	 * 获取订单信息
	 */
	private void getOrderTrade(final Map<String, Object> map) {
		// Loads the pending order on a background thread. Message 1 reads the order from the
		// OrderTrade singleton. Only a result of 0 refreshes the screen; any other result just
		// hides the loading view.
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				return ScService.getInstance().doGetOrderTrade(map,
						OrderTradeActivity.this.mContext, OrderTradeActivity.this.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				lin_loading.setVisibility(View.GONE);
				if (result != null && result == 0)
					handler.sendEmptyMessage(1);
			}
		}.execute();
	}

	/**
	 * 创建订单
	 */
	private void getSaveOrderTrade() {
		// The first call raises the flag. Later calls return at once until a failed save lowers it
		// again.
		if (isPost) {
			return;
		} else
			isPost = true;
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				return ScService.getInstance().doSaveOrderTrade(tradeMap,
						mContext, getApplication());
			}

			@Override
			protected void onPostExecute(String result) {
				isPost = true;
				if (dialog != null)
					dialog.dismiss();
				if (result != null) {
					try {
						// The response is JSON. message is kept for error dialogs. code 0 means
						// success, and id, payMode and payState are then read if present.
						JSONObject resultJson = new JSONObject(result);
						if (!resultJson.isNull("message")) {
							errorMessage = resultJson.getString("message");
						}
						if (!resultJson.isNull("code")) {
							int code = resultJson.getInt("code");
							// A nonzero code reopens submission and shows the server's message. If
							// the response has no message, errorMessage keeps its earlier value,
							// which starts as empty text.
							if (code != 0) {
								isPost = false;
								showDialog(OrderTradeActivity.this,
										errorMessage);
							} else {
								if (!resultJson.isNull("id"))
									orderID = resultJson.getString("id");
								if (!resultJson.isNull("payMode"))
									payMode = resultJson.getInt("payMode");
								if (!resultJson.isNull("payState"))
									payState = resultJson.getString("payState");
								// Navigation happens in message 2. For delivery and in-store
								// orders, the shopping cart screen is also closed if it is still
								// open.
								handler.sendEmptyMessage(2);
								if ((delivery.toString().equals("2") || delivery.toString().equals("3")) && ShopCartActivity.instance != null)
									ShopCartActivity.instance.finish();
							}
						} else {
							isPost = false;
							showDialog(OrderTradeActivity.this, errorMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						isPost = false;
						showDialog(OrderTradeActivity.this, "提交失败");
					}
				} else {
					isPost = false;
					showDialog(OrderTradeActivity.this, "提交失败");
				}
			}
		}.execute();
	}

	/**
	 * Shows a one-button notice using NormalDialog. Both confirm and cancel just dismiss it.
	 */
	public void showDialog(Context context, String showString) {
		ArrayList<String> btnList = new ArrayList<String>();
		btnList.add("确定");
		final NormalDialog confirmDialog = new NormalDialog(context, "提示",
				showString, btnList);
		confirmDialog.show();
		confirmDialog.setClicklistener(new NormalDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				confirmDialog.dismiss();
			}

			@Override
			public void doCancel() {
				confirmDialog.dismiss();
			}
		});
	}

	/**
	 * Background tasks post here so views are updated on the main thread. Message 1 fills the
	 * order page, message 2 leaves after a save, and message 3 shows the address after a new one
	 * is saved.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {//getOrderTrade执行后自动刷新该页面
				trade = OrderTrade.getInstance();
				if (delivery == null)
					return;
				mid = trade.getMerchantID();
				if (trade.getOrdertradeJson() != null) {
					OrderTrade.OrdertradeJson json = trade.getOrdertradeJson();
					if (json.getPoint() != null) {
						ArrayList<String> btnList = new ArrayList<String>();
						btnList.add(getString(R.string.title_ensure));
						btnList.add(getString(R.string.title_cancel));
						// Point cost of the order. For example, a cost of 500 with a score of 300
						// disables submission, greys the button and offers to close the screen. A
						// score of 800 shows "500", with a trailing .0 removed.
						Double nowPoint = Double.parseDouble(json.getPoint().toString());
						if (nowPoint > 0) {
							// An unknown score counts as 0, so any positive point cost is refused
							// until UserInfo has a score.
							double userCount = UserInfo.getInstance().getTotalScore() != null ? UserInfo.getInstance().getTotalScore() : 0;
							if (nowPoint > userCount) {
								checkpost = false;
								btn_sku_submit.setBackgroundColor(getResources().getColor(R.color.gray_dfdfdf));
								final NormalDialog confirmDialog = new NormalDialog(OrderTradeActivity.this, "提示",
										"积分不足，不可购买", btnList);
								confirmDialog.show();
								confirmDialog.setClicklistener(new NormalDialog.ClickListenerInterface() {
									@Override
									public void doConfirm() {
										confirmDialog.dismiss();
										finish();
									}

									@Override
									public void doCancel() {
										confirmDialog.dismiss();
									}
								});
								// Returning here leaves the rest of the page unfilled.
								return;
							} else {
								tv_point.setText(json.getPoint().toString().replace(".0", ""));
							}
						}
					}
					tv_HoldTime.setText(json.getHoldTimestr());
				}
				// Each mode makes its own section visible; the layout's defaults set everything
				// else.
				if (delivery.toString().equals("2")) {//配送
					lin_addresslist.setVisibility(View.VISIBLE);
					if (trade.getUserAddress() != null) {
						OrderTrade.UserAddress address = trade.getUserAddress();
						lin_addresslist_1.setVisibility(View.VISIBLE);
						lin_addresslist_0.setVisibility(View.GONE);
						tv_name.setText(address.getConsigneeName());
						tv_consigneeMobile.setText(address.getConsigneeMobile());
						tv_consigneeAddress.setText(address.getRegionName()
								+ address.getConsigneeAddress());
						
						// Preloads the user's address into regionID and addressID, so checkPost
						// passes without the user picking one.
						regionID = address.getRegionID();
						addressID = String.valueOf(address.getID());
					} else {
						lin_addresslist_0.setVisibility(View.VISIBLE);
						lin_addresslist_1.setVisibility(View.GONE);
					}
					tv_delivery.setText("配送");
				} else if (delivery.toString().equals("3")) {//到店消费
					lin_contact.setVisibility(View.VISIBLE);
					tr_adr_email.setVisibility(View.GONE);
					tr_deliveryfee.setVisibility(View.GONE);
					tr_appointmentBeginTime.setVisibility(View.GONE);
					tv_delivery.setText("到店消费");
				} else if (delivery.equals(11) || delivery.toString().equals("11")) {//票务
					lin_ticketattention.setVisibility(View.VISIBLE);
					lin_contact.setVisibility(View.VISIBLE);
					tr_adr_email.setVisibility(View.VISIBLE);
					tr_appointmentBeginTime.setVisibility(View.VISIBLE);
					tr_deliveryfee.setVisibility(View.GONE);
					tv_delivery.setText("票务");
					if (trade.getTicketattention() != null && trade.getTicketattention().length() != 0)
						tv_ticketattention.setText("提示：" + trade.getTicketattention());
					else
						lin_ticketattention.setVisibility(View.GONE);
					// Ticket orders are saved with a different act value.
					act = "save_ordering";
				} else if (delivery.toString().equals("13")) {//在线兑换
					lin_contact.setVisibility(View.GONE);
					tr_adr_email.setVisibility(View.GONE);
					tr_deliveryfee.setVisibility(View.GONE);
					tr_appointmentBeginTime.setVisibility(View.GONE);
					img_image_qrdd_mail.setVisibility(View.GONE);
					tv_delivery.setText("在线兑换");
				}
				edt_adr_name.setText(trade.getRealName());
				edt_mobile.setText(trade.getMobile());
				
				adapter.addAll(trade.getOrdertradeJson().getShopCartList());
				// Sets the list's height to fit all of its rows, so every item shows without the
				// list scrolling.
				setListViewHeightBasedOnChildren(list_order_trade);
				tv_merchant_name.setText(trade.getMerchantName());
				// Formats with two decimals; for example, 5 becomes 5.00 and 12.5 becomes 12.50.
				DecimalFormat decimalFormat = new DecimalFormat("######0.00");
				tv_deliveryfee.setText("￥"+decimalFormat.format(trade.getOrdertradeJson().getShippingFee()));
				tv_total.setText("￥"+decimalFormat.format(trade.getOrdertradeJson().getCashPay()));

				// For every mode except delivery, the first store is chosen by default so storeID
				// is set. With no stores it stays empty, and checkPost then asks for one in modes
				// 3 and 11.
				if (!delivery.toString().equals("2")) {
					ArrayList<OrderTrade.Store> storelist = trade.getStorelist();
					if (storelist != null && storelist.size() > 0) {
						OrderTrade.Store store = storelist.get(0);
						edt_adr_store.setText(store.getStoreName());
						storeID = store.getID();
					}
				}
				if (trade.getCouponlist() == null || trade.getCouponlist().size() < 1) {
					tv_coupon.setText("无优惠券可用");
					img_coupon_arrow.setVisibility(View.GONE);
				} else {
					// Coupons are blocked if any cart item has a promotion id above 0. In that
					// case the coupon row gets no click listener.
					boolean flag = false;//含促销商品时不可使用优惠券
					if (trade.getOrdertradeJson().getShopCartList() != null) {
						ArrayList<OrderTrade.ShopCart> sList = trade.getOrdertradeJson().getShopCartList();
						for (int i = 0;i < sList.size();i++) {
							if (sList.get(i).getPromotionID() > 0) {
								flag = true;
								break;
							}
						}
					}
					
					if (flag) {
						tv_coupon.setText("无优惠券可用");
						img_coupon_arrow.setVisibility(View.GONE);
					} else {
						tr_coupon.setOnClickListener(OrderTradeActivity.this);
						tv_coupon.setText("选择优惠券");
					}
				}
			} else if (msg.what == 2) {//getSaveOrderTrade执行后自动刷新该页面
				// Without an order id nothing happens, and the screen stays open.
				if (orderID != null && orderID.length() > 0) {
					// payMode 2 with a payState other than 1 goes to payment. Otherwise the order
					// detail page opens in BrowserActivity. Both are started as a new task kept
					// out of recents, and then this screen closes.
					if (payMode == 2 && !payState.equals("1")) {
						Intent intent = new Intent(OrderTradeActivity.this, PayActivity.class);
						intent.putExtra("orderID", orderID);
						intent.putExtra("mid", mid);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intent);
					} else {
						BrowserFragment.sharetitle = "";
						Intent intent = new Intent(OrderTradeActivity.this, BrowserActivity.class);
						String url = String.format("http://shop.example/api/user/order/%s/android", orderID);
						intent.putExtra("title", "订单详情");
						intent.putExtra("url", url);
						intent.putExtra("fromandroid", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intent);
					}
					finish();
				}
			} else if (msg.what == 3) {//saveAddress执行后自动刷新该页面
				// Shows the address now held in OrderTrade after the save. If it is null, the
				// empty-address prompt is shown again.
				if (OrderTrade.getInstance().getUserAddress() != null) {
					OrderTrade.UserAddress address = OrderTrade.getInstance().getUserAddress();
					tv_name.setText(address.getConsigneeName());
					tv_consigneeMobile.setText(address.getConsigneeMobile());
					tv_consigneeAddress.setText(address.getRegionName()
							+ address.getConsigneeAddress());
					
					regionID = address.getRegionID();
					addressID = String.valueOf(address.getID());
					lin_addresslist_0.setVisibility(View.GONE);
					lin_addresslist_1.setVisibility(View.VISIBLE);
				} else {
					lin_addresslist_0.setVisibility(View.VISIBLE);
					lin_addresslist_1.setVisibility(View.GONE);
				}
			}
		};
	};
	
	/**
	 * Handles the pickers started from onClick: 1 is address, 2 is store, 3 is coupon and 4 is
	 * region. resultCode is not checked, so any returned data is applied. A null data intent does
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null || data.equals("")) {
			return;
		}
		switch (requestCode) {
		case 1:
			if (data.getSerializableExtra("obj") != null) {
				UserAddress address = (UserAddress) data.getSerializableExtra("obj");
				if (address != null) {
					tv_name.setText(address.getConsigneeName());
					tv_consigneeMobile.setText(address.getConsigneeMobile());
					tv_consigneeAddress.setText(address.getRegionName()
							+ address.getConsigneeAddress());
					lin_addresslist_1.setVisibility(View.VISIBLE);
					lin_addresslist_0.setVisibility(View.GONE);
					
					regionID = address.getRegionID();
					// Reprices the order for the chosen address's region, which updates the
					// shipping fee and the total.
					ChooseStoreAddr(address.getRegionID(), address.getConsigneeAddress(), String.valueOf(address.getID()).replace(".0", ""));
					regionID = address.getRegionID();
					addressID = String.valueOf(address.getID()).replace(".0", "");
				}
			}
			break;
		case 2:
			if (data.getStringExtra("id") != null && data.getStringExtra("storeName") != null) {
				// Reprices the order for the chosen store before saving its id and showing its
				// name.
				ChooseStoreAddr(data.getStringExtra("id"), data.getStringExtra("storeName"), "");
				storeID = data.getStringExtra("id");
				edt_adr_store.setText(data.getStringExtra("storeName"));
			}
		case 3:
			// The chosen coupon is applied on the server, and the totals are refreshed through
			// getUserCoupon.
			if (data.getStringExtra("id") != null && data.getStringExtra("couponName") != null) {
				couponID = data.getStringExtra("id");
				tv_coupon.setText(data.getStringExtra("couponName"));
				getUserCoupon();
			}
			break;
		case 4:
			Bundle bundle = null;
			// The region picker returns a bundle named b, and it must hold both regionID and
			// regionName. saveAddress uses both when creating an address.
			if ((bundle = data.getBundleExtra("b")) != null) {
				if (bundle.getString("regionID") != null
						&& bundle.getString("regionName") != null) {
					tv_adr_regionname.setText(bundle.getString("regionName"));
					regionID = bundle.getString("regionID");
					regionName = bundle.getString("regionName");
				}
				
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 计算listview的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// adapter为空时不计算
		if (adapter == null) {
			return;
		}
		// Measures each row with no size limits and adds the dividers between rows. For example,
		// three rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304. It reads the field
		// adapter, not the list's own adapter.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) { // adapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 选优惠券后刷新数据
	 */
	private void getUserCoupon() {
		// Applies couponID to the order on the server, adding cancle=0 when the id is empty. On
		// success, the discount line and total come from UseCoupon.getUseCoupon(). On failure,
		// submission is blocked until a later recalculation succeeds.
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Needs trade to be set. This holds here, since the coupon row becomes clickable
				// only after message 1 has run.
				map.put("orderID", trade.getOrdertradeJson().getOrderID());
				map.put("id", couponID);
				if (couponID.equals(""))
					map.put("cancle", 0);
				map.put("act", "use_coupon");
				return ScService.getInstance().doUseCoupon(map,
						OrderTradeActivity.this.mContext, OrderTradeActivity.this.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A null result counts as success here. In getOrderTrade, by contrast, only 0
				// refreshes the screen.
				if (result != null && result != 0) {
					checkpost = false;
					if (ScService.errorMessage != null)
						showDialog(OrderTradeActivity.this, ScService.errorMessage);
				} else {
					checkpost = true;
					UseCoupon useCoupon = null;
					if ((useCoupon = UseCoupon.getUseCoupon()) != null
							&& useCoupon.getCouponDiscount() != null) {
						lin_discount.setVisibility(View.VISIBLE);
						tv_discount.setText("(优惠￥" + useCoupon.getCouponDiscount() + ")");
						tv_total.setText("￥" + useCoupon.getCashPay());
					}
				}
			}
		}.execute();
	}

	/**
	 * 选地址后刷新数据
	 */
	private void ChooseStoreAddr(final String chooseID, final String address, final String addrID) {
		// Asks the server to reprice the order for a chosen region or store. It sends act
		// get_order_trade through the same doUseCoupon call. On success, the fee and total from
		// UseCoupon.getInstance() are shown if the fee is numeric, and the coupon row is enabled
		// whenever the order has coupons.
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Needs trade to be set, as in getUserCoupon.
				map.put("orderID", trade.getOrdertradeJson().getOrderID());
				map.put("id", chooseID);
				map.put("addressID", addrID);
				map.put("act", "get_order_trade");
				return ScService.getInstance().doUseCoupon(map,
						OrderTradeActivity.this.mContext, OrderTradeActivity.this.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null && result != 0) {
					checkpost = false;
					if (ScService.errorMessage != null)
						showDialog(OrderTradeActivity.this, ScService.errorMessage);
				} else {
					checkpost = true;
					UseCoupon useCoupon = UseCoupon.getInstance();
					if (useCoupon != null && useCoupon.getShippingFee() != null) {
						if (AppTools.isNumeric(useCoupon.getShippingFee())) {
							tv_deliveryfee.setText("￥" + useCoupon.getShippingFee());
							tv_total.setText("￥" + useCoupon.getCashPay());
						}
					}
					if (trade.getCouponlist() != null
							&& trade.getCouponlist().size() >= 1) {
						tr_coupon.setOnClickListener(OrderTradeActivity.this);
						tv_coupon.setText("选择优惠券");
					} else {
						tv_coupon.setText("无优惠券可用");
						img_coupon_arrow.setVisibility(View.GONE);
					}
				}
			}
		}.execute();
	}
	
	/**
	 * 获取我的积分
	 */
	public void getUserInfo() {
		// Fetches the user profile only when no score is cached and a non-empty access token
		// exists. onPostExecute does nothing; message 1 reads the score from UserInfo later.
		if ((UserInfo.getInstance() == null || UserInfo.getInstance().getTotalScore() == null) && Login.getInstance().getAccess_token() != null && !Login.getInstance().getAccess_token().equals("")) {
			new AsyncTask<Void, Void, Integer>() {

				@Override
				protected Integer doInBackground(Void... arg0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("access_token", Login.getInstance().getAccess_token());
					return UserService.getInstance().doUserInfo(map, OrderTradeActivity.this.mContext, OrderTradeActivity.this.getApplication());
				}

				@Override
				protected void onPostExecute(Integer result) {
				}
			}.execute();
		}
	}
	
	/**
	 * 保存地址
	 */
	private void saveAddress() {
		// Hides the keyboard for each address field before validating.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tv_adr_name.getWindowToken(),0);
		imm.hideSoftInputFromWindow(tv_adr_consigneeaddress.getWindowToken(),0);
		imm.hideSoftInputFromWindow(tv_adr_consigneemobile.getWindowToken(),0);
		final String name = tv_adr_name.getText().toString();
		final String consigneeaddress = tv_adr_consigneeaddress.getText()
				.toString();
		final String consigneemobile = tv_adr_consigneemobile.getText().toString();
		// All three fields must pass CheckEditText, and a region must be chosen through request 4.
		// The mobile number must also pass AppTools.isPhone.
		if (AndroidTools.CheckEditText(tv_adr_name)
				&& AndroidTools.CheckEditText(tv_adr_consigneeaddress)
				&& AndroidTools.CheckEditText(tv_adr_consigneemobile)) {
			if (regionID.length() < 1) {
				tv_adr_regionname.setHint("不能为空");
				return;
			} else if (!AppTools.isPhone(tv_adr_consigneemobile)) {
				Waiter.alertErrorMessage("手机号码格式错误", getApplicationContext());
				return;
			}
			// Prevents a second save while one is running.
			if (ispost)return;else ispost = true;
			Region.setRegionList(null);
			new AsyncTask<Void, Void, Integer>() {

				@Override
				protected Integer doInBackground(Void... arg0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("consigneeName", name);
					map.put("consigneeMobile", consigneemobile);
					map.put("regionName", regionName);
					map.put("consigneeAddress", consigneeaddress);
					map.put("consigneeZipcode", "");
					map.put("regionID", regionID);
					// Every address saved here is sent with major set to 1.
					map.put("major", 1);
					return ScService.getInstance().doSaveOrderAddress(map,
							OrderTradeActivity.this.getApplicationContext(), OrderTradeActivity.this.getApplication());
				}

				@Override
				protected void onPostExecute(Integer result) {
					// The flag drops to false and is raised again on success, so only a failed
					// save allows another attempt. Success posts message 3 to show the new
					// address.
					ispost = false;
					if (result != null && result == 0) {
						ispost = true;
						handler.sendEmptyMessage(3);
					}
				}
			}.execute();
		}
	}
}
