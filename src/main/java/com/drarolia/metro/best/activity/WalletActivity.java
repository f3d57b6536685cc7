/*
 * Wallet home screen: the user picks a chain (btc, eth or ela), and the screen shows that chain's
 * address, its token rows and their summed worth. The radio listener writes the static
 * SystemConfig.linkType and reruns init. init reads the address for that chain from UserInfo's
 * JSON, saves every address it finds and switches between the has-wallet and no-wallet panels.
 * When an address exists, init builds the rows, shows them through handler message 0 and starts
 * getblance. getblance posts the address and chain on a background thread. On success it takes the
 * static MetroWallet list and sends message 0 again, which rebinds the adapter and recomputes the
 * total. State is shared through the static SystemConfig fields, the static MetroWallet list and
 * the UserInfo singleton, so other screens can change what this one shows on its next refresh.
 */
package com.drarolia.metro.best.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.setting.SettingUnitActivity;
import com.drarolia.metroshare.activity.wallet.WalletAccountLogActivity;
import com.drarolia.metroshare.activity.wallet.WalletAddressBookActivity;
import com.drarolia.metroshare.activity.wallet.WalletImportActivity;
import com.drarolia.metroshare.activity.wallet.WalletMessageListActivity;
import com.drarolia.metroshare.activity.wallet.WalletMetroRecordsActivity;
import com.drarolia.metroshare.adapter.MetroWalletAdapter;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.MetroWallet;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.views.SwipeListView;
import com.drarolia.metroshare.express.views.rounded.RoundedImageView;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.UserService;
import com.drarolia.metroshare.service.WalletService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Holds this activity so the anonymous listeners, the tasks and the handler can pass it
	 * wherever a Context is needed.
	 */
	WalletActivity context;
	LinearLayout lin_has_wallet, lin_no_wallet, topbar_back, topbar_back0,
			lin_quancun, lin_menu;
	SwipeListView list_type;
	ImageView img_qb_icon_ewm, img_wallet_manage,
			img_metro_points_records;
	TextView btn_wallet_create, btn_wallet_import, tv_wallat_create,
			tv_wallet_import, tv_nowallet, btn_wallet_quancun,
			tv_wallet_quancun_num, tv_wallet_home_unit,tv_wallet_total_assets, tv_address,tv_nickname,
			tv_msgcount;
	MetroWalletAdapter adapter;
	/**
	 * Rows for the current chain. init, the radio listener and getblance replace the whole
	 * reference rather than changing its items. The adapter only sees the new list when message 0
	 * runs.
	 */
	List<MetroWallet> list ;
	/**
	 * Address for the current chain, or empty when the user has none. It is passed to the address,
	 * recharge and manage screens.
	 */
	String address = "";
	/**
	 * init sets this to true once an address is found, and onResume skips getUserInfo while it is
	 * true. The no-wallet, create and import actions clear it, so the next resume fetches the user
	 * info again.
	 */
	boolean haswallet = false;
	private Dialog dialog;
	/**
	 * Sum of getWorth over the list, rebuilt from zero on every message 0.
	 */
	private double totalassets = 0d;
	SwipeRefreshLayout swipeRefreshLayout;
	public static String balancejson = "";
	/**
	 * Guard that allows only one balance request at a time. It is set before the task starts and
	 * cleared in onPostExecute.
	 */
	boolean isPost = false;
	LinearLayout tr_manage;
	LinearLayout wallet_records_row, wallet_msg_row, wallet_contacts_row,
			wallet_unit_row;
	View ra_check_btc, ra_check_eth, ra_check_ela;
	CheckBox check_btc, check_eth, check_ela;
	RadioGroup radiogroup_linktype;
	RadioButton radio_btc, radio_eth, radio_ela;
	RoundedImageView mg_my_head;

	/**
	 * Nothing in this class sets this to true. onResume only reads it and clears it after starting
	 * a balance fetch.
	 */
	public static boolean backformUnit = false;

	/**
	 * Runs on the main thread. Message 0 refreshes the rows and the total, message 1 shows a
	 * progress dialog, and message 2 dismisses it and shows an error.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}

				// The adapter receives the same list object, so a later reassignment of list is
				// not shown until the next message 0.
				adapter.list = list;
				adapter.notifyDataSetChanged();

				// Reset before summing so repeated messages do not add up. Example: worths 1.5 and
				// 2.25 give 3.75; with unit CNY and exchangeRate 7 the label reads 26.25.
				totalassets = 0;
				if (null != list) {
					for (int i = 0; i < list.size(); i++) {
						totalassets += list.get(i).getWorth();
					}
				}
				// The pattern always keeps one integer digit and exactly two decimals, so 3.0
				// shows "3.00" and 0.5 shows "0.50".
				DecimalFormat df = new DecimalFormat("######0.00");
				// Only CNY converts, by multiplying with SystemConfig.exchangeRate. Any other unit
				// shows the raw sum with a dollar sign.
				if (SystemConfig.currencyUnit.equals("CNY")) {
					tv_wallet_home_unit.setText("￥");
					tv_wallet_total_assets.setText(df.format(totalassets *SystemConfig.exchangeRate));
				}else{
					
					tv_wallet_home_unit.setText("$");
					tv_wallet_total_assets.setText(df.format(totalassets ));
				}
			
				break;
			case 1:
				dialog = Waiter.initProgressDialog(context, "加载中，请稍后...");
				dialog.show();
				break;
			case 2:
				// Expects message 1 to have created the dialog first.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Waiter.alertErrorMessage("获取帐户信息失败", context);
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.activity_wallet_index);
		context = this;
		lin_no_wallet = (LinearLayout) this.findViewById(R.id.lin_no_wallet);
		lin_has_wallet = (LinearLayout) this.findViewById(R.id.lin_has_wallet);
		lin_quancun = (LinearLayout) this.findViewById(R.id.lin_quancun);
		this.topbar_back = (LinearLayout) this.findViewById(R.id.topbar_back);
		this.topbar_back0 = (LinearLayout) this.findViewById(R.id.topbar_back0);
		lin_menu = (LinearLayout) this.findViewById(R.id.lin_menu);
		tv_msgcount = (TextView) this
				.findViewById(R.id.tv_msgcount);
		btn_wallet_create = (TextView) this
				.findViewById(R.id.btn_wallet_create);
		btn_wallet_import = (TextView) this
				.findViewById(R.id.btn_wallet_import);
		tv_wallat_create = (TextView) this.findViewById(R.id.tv_wallat_create);
		tv_wallet_import = (TextView) this.findViewById(R.id.tv_wallet_import);
		tv_nowallet = (TextView) this.findViewById(R.id.tv_nowallet);
		check_btc = (CheckBox) this.findViewById(R.id.check_btc);
		check_eth = (CheckBox) this.findViewById(R.id.check_eth);
		check_ela = (CheckBox) this.findViewById(R.id.check_ela);
		ra_check_btc = this.findViewById(R.id.ra_check_btc);
		ra_check_eth = this.findViewById(R.id.ra_check_eth);
		ra_check_ela = this.findViewById(R.id.ra_check_ela);
		tv_wallet_home_unit = (TextView) findViewById(R.id.tv_home_unit);
		tv_wallet_total_assets = (TextView) findViewById(R.id.tv_home_totalassets);
		list_type = (SwipeListView) findViewById(R.id.list_type);
		this.tv_wallat_create.setOnClickListener(this);
		topbar_back.setOnClickListener(this);
		topbar_back0.setOnClickListener(this);
		tv_wallet_import.setOnClickListener(this);
		btn_wallet_quancun = (TextView) findViewById(R.id.btn_wallet_quancun);
		tv_wallet_quancun_num = (TextView) findViewById(R.id.tv_wallet_quancun_num);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_address = (TextView) findViewById(R.id.tv_address);
		img_qb_icon_ewm = (ImageView) findViewById(R.id.img_qb_icon_ewm);
		img_wallet_manage = (ImageView) findViewById(R.id.img_wallet_manage);
		mg_my_head = (RoundedImageView) findViewById(R.id.mg_my_head);
		this.btn_wallet_quancun.setOnClickListener(this);
		this.img_qb_icon_ewm.setOnClickListener(this);
		this.tv_address.setOnClickListener(this);
		this.img_wallet_manage.setOnClickListener(this);
		wallet_records_row = (LinearLayout) findViewById(R.id.tr_transaction_records);
		wallet_msg_row = (LinearLayout) findViewById(R.id.tr_msg_center);
		wallet_contacts_row = (LinearLayout) findViewById(R.id.tr_contacts);
		wallet_unit_row = (LinearLayout) findViewById(R.id.tr_setting_unit);
		tr_manage = (LinearLayout) findViewById(R.id.tr_manage);

		wallet_records_row.setOnClickListener(this);
		wallet_msg_row.setOnClickListener(this);
		wallet_contacts_row.setOnClickListener(this);
		wallet_unit_row.setOnClickListener(this);
		tr_manage.setOnClickListener(this);

		btn_wallet_create.setOnClickListener(this);
		btn_wallet_import.setOnClickListener(this);

		lin_menu.setOnClickListener(this);

		tv_nowallet.setOnClickListener(this);

		img_metro_points_records = (ImageView) findViewById(R.id.metro_point_records);
		img_metro_points_records.setOnClickListener(this);

		// Falls back to the account name when the nickname is null or empty.
		if (UserInfo.getInstance().getNickName() != null
				&& UserInfo.getInstance().getNickName().length() > 0) {
			tv_nickname.setText(UserInfo.getInstance().getNickName());
		} else {
			tv_nickname.setText(UserInfo.getInstance().getAccount());
		}
		// Shows four decimals, so 12.5 displays as 12.5000. A null or non-positive total shows a
		// plain 0.
		if (UserInfo.getInstance().getTotalMetrocoin() != null
				&& UserInfo.getInstance().getTotalMetrocoin() > 0) {
			DecimalFormat df = new DecimalFormat("######0.0000");
			tv_wallet_quancun_num.setText(getString(R.string.quancun_valid)
					+ " "
					+ df.format(UserInfo.getInstance().getTotalMetrocoin())
					+ getString(R.string.mine_point));
		} else {
			tv_wallet_quancun_num.setText(getString(R.string.quancun_valid)
					+ " 0" + getString(R.string.mine_point));
		}

		// An avatar that starts with http is used as is. Otherwise it is appended to
		// SystemConfig.avatarurl, so "a.png" becomes avatarurl + "a.png".
		if (UserInfo.getInstance().getAvatar() != null
				&& UserInfo.getInstance().getAvatar().length() > 0) {
			String imgurl;
			if (UserInfo.getInstance().getAvatar().startsWith("http")) {
				imgurl = UserInfo.getInstance().getAvatar();
			} else {
				imgurl = SystemConfig.avatarurl
						+ UserInfo.getInstance().getAvatar();
			}
			if (imgurl.length() > 0) {
				Glide.with(getApplicationContext()).load(imgurl)
						.into(mg_my_head);
			}
		}
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setColorSchemeColors(Color.RED);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Waits two seconds before fetching. The spinner stops right after
						// getblance returns, which is when the request starts, not when the data
						// arrives.
						swipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								getblance();
								swipeRefreshLayout.setRefreshing(false);
							}
						}, 2000);
					}
				});

		// 颜色
		GradientDrawable gd1 = (GradientDrawable) tv_wallat_create
				.getBackground();
		// Each cast expects the view's background to be a GradientDrawable; any other drawable
		// type throws ClassCastException here.
		gd1.setColor(getResources().getColor(R.color.blue_483ed6));

		GradientDrawable gd2 = (GradientDrawable) btn_wallet_quancun
				.getBackground();
		gd2.setColor(getResources().getColor(R.color.blue_483ed6));

		GradientDrawable gd3 = (GradientDrawable) btn_wallet_import
				.getBackground();
		gd3.setColor(getResources().getColor(R.color.green_21c3aa));

		GradientDrawable gd4 = (GradientDrawable) btn_wallet_create
				.getBackground();
		gd4.setColor(getResources().getColor(R.color.blue_483ed6));

		list = new ArrayList<MetroWallet>();
		adapter = new MetroWalletAdapter(context, list);
		list_type.setAdapter(adapter);
		list_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tapped row opens the host activity with the target fragment name and the row's
				// MetroWallet as the serializable extra "obj".
				MetroWallet walletLog = (MetroWallet) parent
						.getItemAtPosition(position);

				Intent intent = new Intent(context, SubwayBaseActivity.class);
				intent.putExtra("target", "WalletLogFragment");

				Bundle bundle = new Bundle();
				bundle.putSerializable("obj", walletLog);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		radiogroup_linktype = (RadioGroup) findViewById(R.id.radiogroup_linktype);
		radio_btc = (RadioButton) findViewById(R.id.radio_btc);
		radio_eth = (RadioButton) findViewById(R.id.radio_eth);
		radio_ela = (RadioButton) findViewById(R.id.radio_ela);
		radiogroup_linktype
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Every branch sets the static chain, clears the shown total and the list,
						// then reruns init so the address and rows follow the new chain. Only eth
						// shows the recharge row.
						int radioButtonId = group.getCheckedRadioButtonId();
						switch (radioButtonId) {
						case R.id.radio_btc:
							SystemConfig.linkType = "btc";
							lin_quancun.setVisibility(View.GONE);
							tv_wallet_total_assets.setText("0");
							list = new ArrayList<MetroWallet>();
							
							init();
							break;
						case R.id.radio_eth:
							SystemConfig.linkType = "eth";
							lin_quancun.setVisibility(View.VISIBLE);
							tv_wallet_total_assets.setText("0");
							list = new ArrayList<MetroWallet>();
							init();
							break;
						case R.id.radio_ela:
							SystemConfig.linkType = "ela";
							lin_quancun.setVisibility(View.GONE);
							tv_wallet_total_assets.setText("0");
							list = new ArrayList<MetroWallet>();
							init();
							break;
						}
					}
				});
		// Restores the last chain. Any value other than btc or ela falls back to eth. Because the
		// listener is already registered, this check is what runs the first init.
		if (SystemConfig.linkType.equals("btc")) {
			this.radiogroup_linktype.check(R.id.radio_btc);
		} else if (SystemConfig.linkType.equals("ela")) {
			this.radiogroup_linktype.check(R.id.radio_ela);
		} else {
			this.radiogroup_linktype.check(R.id.radio_eth);
		}
		 // Fetches system parameters and loads the currency unit. Neither result is read directly
		 // by this screen.
		 getSysParam();
		NativeDataService.getInstance().loadCurrencyUnit(context); 
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Dispatches every click registered in onCreate. Menu entries also hide lin_menu after
		// starting their screen.
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
			
		case R.id.topbar_back0:
			finish();
			break;
		case R.id.tv_wallat_create:
			// Builds an underscore-terminated list of the checked chains, so btc plus ela gives
			// "btc_ela_". An empty list shows an error and starts nothing.
			String linkType = "";
			if (this.check_btc.isChecked()) {
				linkType += "btc_";
			}
			if (this.check_eth.isChecked()) {
				linkType += "eth_";
			}
			if (this.check_ela.isChecked()) {
				linkType += "ela_";
			}
			if (linkType.length() == 0) {
				Waiter.alertErrorMessage("请至少选择一种钱包类型", context);
				return;
			}

			intent = new Intent(this, SubwayBaseActivity.class);
			intent.putExtra("target", "WalletCreateFragment");
			intent.putExtra("linkType", linkType);
			startActivity(intent);
			break;
		case R.id.tv_wallet_import:

			intent = new Intent(this, WalletImportActivity.class);
			startActivity(intent);
			break;
		// The address text and the QR icon open the same address screen for the current address.
		case R.id.tv_address:
		case R.id.img_qb_icon_ewm:
			intent = new Intent(this, SubwayBaseActivity.class);
			intent.putExtra("target", "WalletAddressFragment");
			intent.putExtra("address", this.address);
			startActivity(intent);

			break;
		case R.id.btn_wallet_quancun:

			intent = new Intent(this, SubwayBaseActivity.class);
			intent.putExtra("target", "WalletQuancunFragment");
			intent.putExtra("address", this.address);
			startActivity(intent);
			break;

		// This branch and btn_wallet_create both switch to the create panel and clear haswallet,
		// so onResume fetches the user info again.
		case R.id.tv_nowallet:
			lin_has_wallet.setVisibility(View.GONE);
			lin_no_wallet.setVisibility(View.VISIBLE);
			lin_menu.setVisibility(View.GONE);
			this.haswallet = false;
			break;
		case R.id.img_wallet_manage:
			lin_menu.setVisibility(View.VISIBLE);
			if (null != tv_msgcount) {
				// Reads the unread count for SystemConfig.address from the database. A count of
				// 150 shows "99+", 7 shows "7", and 0 hides the badge.
				DBHelper dbHelper = new DBHelper(context);
				SystemConfig.msgCount = dbHelper
						.querySysNewsCount(SystemConfig.address);
				if (SystemConfig.msgCount > 0) {
					if (SystemConfig.msgCount > 99) {
						tv_msgcount.setText("99+");
					} else {
						tv_msgcount.setText(""+SystemConfig.msgCount);
					}
					tv_msgcount.setVisibility(View.VISIBLE);
				} else {
					tv_msgcount.setVisibility(View.GONE);
				}

			}
			
			// The create entry is hidden only when btc, eth and ela addresses all exist.
			if (UserInfo.getInstance() != null) {
				if (UserInfo.getInstance().getBtcAddress() != null
						&& UserInfo.getInstance().getAddress() != null
						&& UserInfo.getInstance().getElaAddress() != null) {
					btn_wallet_create.setVisibility(View.GONE );
				}
			}
			
			break;
		case R.id.lin_menu:
			lin_menu.setVisibility(View.GONE);
			break;
		case R.id.tr_transaction_records:
			// 记录
			intent = new Intent(this, WalletAccountLogActivity.class);
			startActivity(intent);
			lin_menu.setVisibility(View.GONE);
			break;
		case R.id.tr_msg_center:
			// 通知
			intent = new Intent(this, WalletMessageListActivity.class);
			startActivity(intent);
			lin_menu.setVisibility(View.GONE);
			break;
		case R.id.tr_contacts:
			// 通讯录
			intent = new Intent(this, WalletAddressBookActivity.class);
			startActivity(intent);
			lin_menu.setVisibility(View.GONE);

			break;
		case R.id.tr_setting_unit:
			// 设置单位
			intent = new Intent(this, SettingUnitActivity.class);
			startActivity(intent);
			lin_menu.setVisibility(View.GONE);

			break;
		case R.id.tr_manage:
			// 帐号管理
			intent = new Intent(this, SubwayBaseActivity.class);
			intent.putExtra("target", "WalletManageFragment");
			intent.putExtra("address", this.address);
			startActivity(intent);
			lin_menu.setVisibility(View.GONE);
			break;
		case R.id.btn_wallet_create:
			// 创建
			lin_has_wallet.setVisibility(View.GONE);
			lin_no_wallet.setVisibility(View.VISIBLE);
			lin_menu.setVisibility(View.GONE);
			this.haswallet = false;
			break;
		case R.id.btn_wallet_import:
			// 导入
			intent = new Intent(this, WalletImportActivity.class);
			startActivity(intent);
			lin_menu.setVisibility(View.GONE);
			this.haswallet = false;
			break;
		case R.id.metro_point_records:
			intent = new Intent(this, WalletMetroRecordsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Main refresh for the selected chain. It is called by the radio listener and by getUserInfo
	 * on success, both on the main thread.
	 */
	private void init() {

		if (UserInfo.getInstance().getJson() != null
				&& UserInfo.getInstance().getJson().length() > 0) {

			try {
				JSONObject jsonObject = new JSONObject(UserInfo.getInstance()
						.getJson());
				// Cleared first so that a chain without an address leaves it empty and the
				// no-wallet branch below runs.
				this.address = "";
				Map<String, String> map = new HashMap<String, String>();
				// Key chosen by chain: btc reads btcAddress, ela reads elaAddress, and anything
				// else reads address.
				if (SystemConfig.linkType.equals("btc")) {
					if (!jsonObject.isNull("btcAddress"))
						this.address = jsonObject.getString("btcAddress");
				} else if (SystemConfig.linkType.equals("ela")) {
					if (!jsonObject.isNull("elaAddress"))
						this.address = jsonObject.getString("elaAddress");
				} else {
					if (!jsonObject.isNull("address"))
						this.address = jsonObject.getString("address");
				}

				// For each address present in the JSON, hides that chain's create checkbox, adds
				// the address to the map saved below and copies it into UserInfo. Keys missing
				// from the JSON leave UserInfo unchanged.
				if (!jsonObject.isNull("btcAddress")) {
					this.check_btc.setVisibility(View.GONE );
					map.put("btcAddress", jsonObject.getString("btcAddress"));
					UserInfo.getInstance().setBtcAddress(jsonObject.getString("btcAddress"));
				}
				if (!jsonObject.isNull("address")) {
					this.check_eth.setVisibility(View.GONE);
					map.put("address", jsonObject.getString("address"));
					UserInfo.getInstance().setAddress(jsonObject.getString("address"));
				}
				if (!jsonObject.isNull("elaAddress")) {
					this.check_ela.setVisibility(View.GONE);
					map.put("elaAddress", jsonObject.getString("elaAddress"));
					UserInfo.getInstance().setElaAddress(jsonObject.getString("elaAddress"));
				}

				NativeDataService.getInstance().saveWallet(context, map);
				// getblance posts SystemConfig.address, so it must be set before the fetch below.
				SystemConfig.address = this.address;
				this.tv_address.setText(this.address);
				tv_wallet_total_assets.setText("0");
				if (this.address.length() > 0) {

					lin_no_wallet.setVisibility(View.GONE);
					lin_has_wallet.setVisibility(View.VISIBLE);
					tv_nowallet.setVisibility(View.GONE);
					swipeRefreshLayout.setVisibility(View.VISIBLE);
					img_qb_icon_ewm.setVisibility(View.VISIBLE);
					this.haswallet = true;
					// Rows from the service are stored in the static MetroWallet list and shown at
					// once through message 0. The balance request then refreshes them.
					list = WalletService.getInstance().initAccountJSON(context,
							this.address);
					MetroWallet.setMetroWalletList(list);

					this.handler.sendEmptyMessage(0);
					getblance();
				} else {
					// Replaces the letter N in the string with the upper-cased chain, for example
					// ETH.
					tv_nowallet.setText(getString(R.string.wallet_create_chain)
							.replace("N",
									SystemConfig.linkType.toUpperCase()));
					tv_nowallet.setVisibility(View.VISIBLE);
					swipeRefreshLayout.setVisibility(View.GONE);
					tv_address.setText("_");
					img_qb_icon_ewm.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				// A parse error is only logged, and the panels keep whatever state they had.
				e.printStackTrace();
			}

		} else {
			// No user JSON means the no-wallet panel and an empty row list, shown through message
			// 0.
			lin_no_wallet.setVisibility(View.VISIBLE);
			lin_has_wallet.setVisibility(View.GONE);
			tv_wallet_total_assets.setText("0");
			list = new ArrayList<MetroWallet>();
			
			this.handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onResume() {
		// Refreshes data that other screens may have changed while this one was hidden.
		super.onResume();

		// Fetches the user info again only while no wallet is shown.
		if (!this.haswallet)
			getUserInfo();

		if (backformUnit) {
			if (null != SystemConfig.address) {
				getblance();
				backformUnit = false;
			}
		}
		// Unlike onCreate, a null total leaves the label's previous text unchanged.
		if (UserInfo.getInstance().getTotalMetrocoin() != null) {
			DecimalFormat df = new DecimalFormat("######0.0000");
			tv_wallet_quancun_num.setText(getString(R.string.quancun_valid)
					+ " "
					+ df.format(UserInfo.getInstance().getTotalMetrocoin())
					+ getString(R.string.mine_point));
		}
		// Disables and greys out the create checkbox of every chain that already has an address.
		if (UserInfo.getInstance() != null && check_btc != null) {
			if (UserInfo.getInstance().getAddress() != null ) {
				check_eth.setEnabled(false);
				ra_check_eth.setBackgroundResource(R.color.gray_eeeeee);
			}

			if (UserInfo.getInstance().getBtcAddress() != null) {
				check_btc.setEnabled(false);
				ra_check_btc.setBackgroundResource(R.color.gray_eeeeee);
			}
			
			if( UserInfo.getInstance().getElaAddress() != null){
				check_ela.setEnabled(false);
				ra_check_ela.setBackgroundResource(R.color.gray_eeeeee);
			}
		}

		
	}

	/**
	 * Returns without a request when there is no access token. A result of 0 reruns init on the
	 * main thread through onPostExecute.
	 */
	public void getUserInfo() {
		if (Login.getInstance().getAccess_token() == null
				|| Login.getInstance().getAccess_token().equals("")) {
			return;
		}
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("access_token", Login.getInstance()
						.getAccess_token());
				return UserService.getInstance().doUserInfo(paramsMap,
						WalletActivity.this, WalletActivity.this.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null && result.intValue() == 0) {
					init();
				}
			}

		}.execute();
	}

	/**
	 * Fetches token balances for the current address and chain. A call made while a request is
	 * pending is dropped, not queued.
	 */
	public void getblance() {
		if (this.isPost) {
			return;
		}
		this.isPost = true;
		
		
		// Runs on the thread pool, so it is not queued behind other AsyncTasks on the serial
		// default executor.
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {

				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("address", SystemConfig.address);
				paramsMap.put("linktype", SystemConfig.linkType);

				return WalletService.getInstance().doGetTokenbalance(paramsMap,
						WalletActivity.this, null);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The guard is cleared before the null check, so a failed request does not block
				// later ones.
				isPost = false;

				if (result == null) {
					return;
				}
				if (result.intValue() == 0) {
					list = MetroWallet.getMetroWalletList();
					
					// Refreshes only when the first row's name matches the current chain, ignoring
					// case. For example, "ETH" passes for linkType eth, so a result that arrives
					// after a chain switch is dropped.
					if( null != list && list.size() > 0 && list.get(0).getName() != null && list.get(0).getName().equalsIgnoreCase(SystemConfig.linkType)){
						handler.sendEmptyMessage(0);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Requests system parameters on the thread pool. onPostExecute ignores the result, so any
	 * effect comes only from what the service call itself stores.
	 */
	public void getSysParam() {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();

				return WalletService.getInstance().dogetSysParam(paramsMap,
						context, null);
			}

			@Override
			protected void onPostExecute(Integer result) {

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	

}
