/*
 * Shows wallet management for one of three chain types ("btc", "eth", "ela") chosen by a radio
 * group. From here the user can change the password, export a private key or keystore behind a
 * password prompt, and view or edit a locally stored password hint. The chain selection fills the
 * shared fields linkType and address, which every later click, save and export reads. An export
 * runs a background request and then posts to the handler: 1 shows a progress dialog, 0 opens the
 * creation screen with the result in words, and 2 reports failure. onResume refreshes the
 * unread-message badge and reloads the hint for the current chain.
 */
package com.drarolia.metroshare.fragment.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.MerchantIndexActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.setting.SettingUnitActivity;
import com.drarolia.metroshare.activity.wallet.WalletAccountLogActivity;
import com.drarolia.metroshare.activity.wallet.WalletAddressBookActivity;
import com.drarolia.metroshare.activity.wallet.WalletMessageListActivity;
import com.drarolia.metroshare.activity.wallet.WalletUpdateActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.DES;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.WalletService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletManageFragment extends ExpressFragment implements View.OnClickListener {
	View topView;
	TableRow wallet_password_row, wallet_privatekey_row, wallet_keystore_row, tr_wallet_note;
	LinearLayout lin_alert_pwd, lin_alert_pwd_bg, lin_manage;
	Button btn_pwd_cencel, btn_pwd_ensure;
	EditText edt_wallet_pwd;
	EditText edt_wallet_pwdnote;
	CheckBox check_pwd;
	TextView tv_nowallet;
	TextView tv_msgcount;
	LinearLayout topbar_back;
	TextView topbar_save;
	/**
	 * Records which export the password prompt will confirm, "privatekey" or "keystore". The row
	 * clicks set it, and the confirm button and handler case 0 read it.
	 */
	String action = "";
	/**
	 * Holds the export result passed to the next screen: either the decrypted private key or the
	 * keystore string exactly as returned.
	 */
	String words = "";
	/**
	 * linkType is set to lowercase "btc", "eth" or "ela" by the radio listener. address is the
	 * selected chain's address from UserInfo and stays empty until a chain that has an address is
	 * selected.
	 */
	String linkType = "", address = "";

	RadioGroup radiogroup_linktype;

	RadioButton radio_btc, radio_eth, radio_ela;

	/**
	 * Created only in handler case 1; cases 0 and 2 dismiss it.
	 */
	private Dialog dialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is wrapped in a full-size FrameLayout, which is stored in contentView
		// and returned.
		View view = inflater.inflate(R.layout.fragment_wallet_manage, container, false);
		FrameLayout layout = new FrameLayout(mainActivity);
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		if (view instanceof WebView) {
			webView = (WebView) view;
			webView.setTop(0);
		} else {
			view.setTop(0);
			view.setY(0);
		}

		topbar_back = (LinearLayout) view.findViewById(R.id.topbar_back);

		topbar_save = (TextView) view.findViewById(R.id.topbar_save);
		topbar_save.setText(getString(R.string.public_save));
		topbar_save.setOnClickListener(this);
		topbar_save.setVisibility(view.VISIBLE);

		lin_alert_pwd = (LinearLayout) view.findViewById(R.id.lin_alert_pwd);
		lin_alert_pwd_bg = (LinearLayout) view.findViewById(R.id.lin_alert_pwd_bg);
		lin_manage = (LinearLayout) view.findViewById(R.id.lin_manage);
		wallet_password_row = (TableRow) view.findViewById(R.id.tr_wallet_password);
		wallet_privatekey_row = (TableRow) view.findViewById(R.id.tr_wallet_privatekey);
		wallet_keystore_row = (TableRow) view.findViewById(R.id.tr_wallet_keystore);
		tv_nowallet = (TextView) view.findViewById(R.id.tv_nowallet);

		check_pwd = (CheckBox) view.findViewById(R.id.check_pwd);
		check_pwd.setOnClickListener(this);

		tv_nowallet.setOnClickListener(this);
		tr_wallet_note = (TableRow) view.findViewById(R.id.tr_wallet_note);

		btn_pwd_cencel = (Button) view.findViewById(R.id.btn_pwd_cencel);
		btn_pwd_ensure = (Button) view.findViewById(R.id.btn_pwd_ensure);
		edt_wallet_pwd = (EditText) view.findViewById(R.id.edt_wallet_pwd);
		edt_wallet_pwdnote = (EditText) view.findViewById(R.id.edt_wallet_pwdnote);
		wallet_password_row.setOnClickListener(this);
		wallet_privatekey_row.setOnClickListener(this);

		wallet_keystore_row.setOnClickListener(this);
		btn_pwd_cencel.setOnClickListener(this);
		btn_pwd_ensure.setOnClickListener(this);
		// The backgrounds are cast to GradientDrawable so that recoloring keeps their shape. Both
		// layout backgrounds must be shape drawables, or the cast throws ClassCastException.
		GradientDrawable bgDrable = (GradientDrawable) btn_pwd_ensure.getBackground();
		bgDrable.setColor(getResources().getColor(R.color.blue_483ed6));
		GradientDrawable bgDrable1 = (GradientDrawable) lin_alert_pwd_bg.getBackground();
		bgDrable1.setColor(getResources().getColor(R.color.white));

		tv_msgcount = (TextView) view.findViewById(R.id.tv_msgcount);
		Map<String, String> map = NativeDataService.getInstance().loadWallet(mainActivity);
		// This is the first pass at the hint. It shows the stored eth-style "pwdnote" only when it
		// is non-empty and the stored "address" equals SystemConfig.address. Otherwise the hint
		// row and the save button are hidden.
		if (map != null && map.get("pwdnote") != null && map.get("pwdnote").length() > 0 && map.get("address").equals(SystemConfig.address)) {
			edt_wallet_pwdnote.setText(map.get("pwdnote"));
		} else {
			tr_wallet_note.setVisibility(tr_wallet_note.GONE);
			topbar_save.setVisibility(view.GONE);
		}
		topbar_back.setOnClickListener(this);

		radiogroup_linktype = (RadioGroup) view.findViewById(R.id.radiogroup_linktype);

		radio_btc = (RadioButton) view.findViewById(R.id.radio_btc);
		radio_eth = (RadioButton) view.findViewById(R.id.radio_eth);
		radio_ela = (RadioButton) view.findViewById(R.id.radio_ela);

		// On each selection the stored wallet map is reloaded, the management block is shown
		// again, and the branch picks the address and hint key for that chain. A chain with no
		// address hides the block and shows a create prompt.
		radiogroup_linktype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Map<String, String> map = NativeDataService.getInstance().loadWallet(mainActivity);
				lin_manage.setVisibility(View.VISIBLE);
				tv_nowallet.setVisibility(View.GONE);
				switch (group.getCheckedRadioButtonId()) {
				case R.id.radio_btc:
					linkType = "btc";
					if (UserInfo.getInstance().getBtcAddress() != null && UserInfo.getInstance().getBtcAddress().length() > 0) {
						address = UserInfo.getInstance().getBtcAddress();
						edt_wallet_pwdnote.setText(map.get("btcPwdnote"));
						wallet_keystore_row.setVisibility(View.GONE);
					} else {
						lin_manage.setVisibility(View.GONE);
						// For example, with linkType "btc" each "N" in the resource text becomes
						// "BTC" and each ">" is removed. The ela and eth branches replace "N" but
						// keep ">".
						tv_nowallet.setText(getString(R.string.wallet_create_chain).replace("N", linkType.toUpperCase()).replace(">", ""));
						tv_nowallet.setVisibility(View.VISIBLE);
					}

					break;
				case R.id.radio_ela:
					linkType = "ela";
					if (UserInfo.getInstance().getElaAddress() != null && UserInfo.getInstance().getElaAddress().length() > 0) {
						address = UserInfo.getInstance().getElaAddress();
						edt_wallet_pwdnote.setText(map.get("elaPwdnote"));
						wallet_keystore_row.setVisibility(View.GONE);
					} else {
						lin_manage.setVisibility(View.GONE);
						tv_nowallet.setText(getString(R.string.wallet_create_chain).replace("N", linkType.toUpperCase()));
						tv_nowallet.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.radio_eth:
					linkType = "eth";
					if (UserInfo.getInstance().getAddress() != null && UserInfo.getInstance().getAddress().length() > 0) {
						address = UserInfo.getInstance().getAddress();
						edt_wallet_pwdnote.setText(map.get("pwdnote"));
						// The keystore row is shown only for eth; the btc and ela branches hide
						// it.
						wallet_keystore_row.setVisibility(View.VISIBLE);
					} else {
						lin_manage.setVisibility(View.GONE);
						tv_nowallet.setText(getString(R.string.wallet_create_chain).replace("N", linkType.toUpperCase()));
						tv_nowallet.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.tv_nowallet:
					Intent intent = new Intent(mainActivity, SubwayBaseActivity.class);
					intent.putExtra("target", "WalletCreateFragment");
					intent.putExtra("linkType", linkType);
					startActivity(intent);
					break;
				}
				init();
			}

		});

		// The initial chain comes from SystemConfig.linkType, and any value other than "btc" or
		// "ela" falls through to eth. check() fires the listener above when it changes the
		// selection, and that call sets address.
		linkType = SystemConfig.linkType;
		// The keystore row is hidden first and then shown again only in the eth branch.
		wallet_keystore_row.setVisibility(View.GONE);
		if (linkType.equals("btc")) {
			radiogroup_linktype.check(R.id.radio_btc);

		} else if (linkType.equals("ela")) {
			radiogroup_linktype.check(R.id.radio_ela);
		} else {
			radiogroup_linktype.check(R.id.radio_eth);
			wallet_keystore_row.setVisibility(View.VISIBLE);
		}

		lp.setMargins(0, 0, 0, 0);
		layout.addView(view, lp);
		contentView = layout;

		return contentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_nowallet:
			// 该链还没有钱包：去创建(原写在 RadioGroup 的 onCheckedChanged 里，点击时不会走到)
			Intent create = new Intent(mainActivity, SubwayBaseActivity.class);
			create.putExtra("target", "WalletCreateFragment");
			create.putExtra("linkType", linkType);
			startActivity(create);
			break;
		case R.id.topbar_back0:
			getActivity().finish();
			break;
		case R.id.btn_pwd_cencel:
			lin_alert_pwd.setVisibility(LinearLayout.GONE);

			edt_wallet_pwd.setText("");
			break;
		case R.id.btn_pwd_ensure:
			// The export starts only if AndroidTools.CheckEditText accepts the password field; if
			// it does not, the prompt stays open.
			if (AndroidTools.CheckEditText(edt_wallet_pwd)) {
				lin_alert_pwd.setVisibility(LinearLayout.GONE);
				if (action.equals("privatekey")) {
					exportPrivateKey(edt_wallet_pwd.getText().toString());
				} else if (action.equals("keystore")) {
					exportKeyStore(edt_wallet_pwd.getText().toString());
				}
				// The typed password is cleared after it has been handed to the export task, so
				// reopening the prompt starts empty.
				edt_wallet_pwd.setText("");
				// Message 1 shows the progress dialog that handler cases 0 and 2 later dismiss.
				handler.sendEmptyMessage(1);
			}
			break;

		case R.id.tr_contacts:
			Intent intent0 = new Intent(mainActivity, WalletAddressBookActivity.class);
			mainActivity.startActivity(intent0);
			break;

		case R.id.tr_msg_center:
			Intent intent3 = new Intent(mainActivity, WalletMessageListActivity.class);
			mainActivity.startActivity(intent3);

			break;

		case R.id.tr_setting_unit:
			Intent intent2 = new Intent(mainActivity, SettingUnitActivity.class);
			mainActivity.startActivity(intent2);
			break;

		case R.id.tr_transaction_records:
			Intent intent1 = new Intent(mainActivity, WalletAccountLogActivity.class);
			mainActivity.startActivity(intent1);
			break;

		case R.id.topbar_back:
			getActivity().finish();
			break;

		// The password change screen receives the selected chain's address and linkType, so it
		// acts on whichever chain is currently checked.
		case R.id.tr_wallet_password:
			Intent intent4 = new Intent(mainActivity, WalletUpdateActivity.class);
			intent4.putExtra("action", "password");
			intent4.putExtra("address", address);
			intent4.putExtra("linkType", linkType);
			mainActivity.startActivity(intent4);
			break;
		case R.id.tr_wallet_privatekey:
			// The export rows only record the action and open the prompt; the export itself begins
			// at btn_pwd_ensure.
			action = "privatekey";
			lin_alert_pwd.setVisibility(LinearLayout.VISIBLE);
			break;
		case R.id.tr_wallet_keystore:
			action = "keystore";
			lin_alert_pwd.setVisibility(LinearLayout.VISIBLE);
			break;
		case R.id.topbar_save:
			// The hint is saved under the current chain's keys before the host activity is
			// finished.
			savepwdNote(edt_wallet_pwdnote.getText().toString());
			mainActivity.finish();
			break;
		case R.id.check_pwd:

			// When checked, the hint is shown in plain text and can be focused by touch. When
			// unchecked, it is masked and loses touch focusability, so it can only be edited while
			// visible.
			if (check_pwd.isChecked()) {
				edt_wallet_pwdnote.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
				edt_wallet_pwdnote.setFocusableInTouchMode(true);

			} else {
				edt_wallet_pwdnote.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
				edt_wallet_pwdnote.setFocusableInTouchMode(false);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Keys depend on the chain: eth uses "address"/"pwdnote", ela uses "elaAddress"/"elaPwdnote",
	 * and btc uses "btcAddress"/"btcPwdnote". The comparison is case-insensitive through
	 * toLowerCase, and any other linkType passes an empty map to saveWallet.
	 */
	private void savepwdNote(String pwdnote) {
		Map<String, String> map = new HashMap<>();

		if (linkType.toLowerCase().equals("eth")) {

			map.put("address", address);
			map.put("pwdnote", pwdnote);
		} else if (linkType.toLowerCase().equals("ela")) {
			map.put("elaAddress", address);
			map.put("elaPwdnote", pwdnote);
		} else if (linkType.toLowerCase().equals("btc")) {
			map.put("btcAddress", address);
			map.put("btcPwdnote", pwdnote);
		}

		NativeDataService.getInstance().saveWallet(mainActivity, map);
	}

	@Override
	public void onResume() {
		super.onResume();

		// tv_msgcount is non-null only after onCreateView has run, so this whole refresh is
		// skipped before the view exists.
		if (tv_msgcount != null) {
			DBHelper db = new DBHelper(mainActivity);
			// The count is cached in SystemConfig.msgCount. The badge caps its text: 150 shows
			// "99+", 7 shows "7", and 0 hides the badge.
			SystemConfig.msgCount = db.querySysNewsCount(SystemConfig.address);
			if (SystemConfig.msgCount > 0) {
				if (SystemConfig.msgCount > 99) {
					tv_msgcount.setText("99+");
				} else {
					tv_msgcount.setText(SystemConfig.msgCount + "");
				}
				tv_msgcount.setVisibility(tv_msgcount.VISIBLE);

			} else {
				tv_msgcount.setVisibility(tv_msgcount.GONE);
			}

			Map<String, String> map = NativeDataService.getInstance().loadWallet(mainActivity);
			// eth compares against SystemConfig.address, while btc and ela compare against the
			// address field set by the radio listener. For example, with linkType "ela" and
			// address "X", the stored elaPwdnote is shown only if the stored elaAddress is "X".
			String noteKey = "pwdnote", addrKey = "address", addrValue = SystemConfig.address;
			if (linkType.toLowerCase().equals("btc")) {
				noteKey = "btcPwdnote";
				addrKey = "btcAddress";
				addrValue = address;
			} else if (linkType.toLowerCase().equals("ela")) {
				noteKey = "elaPwdnote";
				addrKey = "elaAddress";
				addrValue = address;
			}
			if (map != null && map.get(noteKey) != null && map.get(noteKey).length() > 0 && addrValue != null && addrValue.equals(map.get(addrKey))) {
				edt_wallet_pwdnote.setText(map.get(noteKey));
				tr_wallet_note.setVisibility(tr_wallet_note.VISIBLE);
				topbar_save.setVisibility(View.VISIBLE);
			} else {
				tr_wallet_note.setVisibility(tr_wallet_note.GONE);
				topbar_save.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The password is DES-encrypted and sent together with linktype. A response with code 0 and
	 * non-null data has that data DES-decrypted into words and posts message 0. A non-zero code
	 * first shows the server's "msg" if present, then posts 2, and a null or empty response posts
	 * 2. A JSONException is only printed.
	 */
	public void exportPrivateKey(String password) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String resTxt = "";
				Map<String, Object> param = new HashMap<String, Object>();
				String pwdTxt = DES.encryptDES(password);
				param.put("pwd", pwdTxt);
				param.put("linktype", linkType);
				resTxt = WalletService.getInstance().doWalletPrivatekey(param, mainActivity, null);
				return resTxt;
			}

			@Override
			protected void onPostExecute(String res) {
				if (res != null && res.length() > 0) {
					try {
						JSONObject jsonObj = new JSONObject(res);
						if (jsonObj.getInt("code") == 0) {
							if (!jsonObj.isNull("data")) {
								String privateKey = DES.decryptDES(jsonObj.getString("data"));
								words = privateKey;
								handler.sendEmptyMessage(0);
							}
						} else {
							if (!jsonObj.isNull("msg")) {
								Waiter.alertErrorMessage(jsonObj.getString("msg"), mainActivity);
							}
							handler.sendEmptyMessage(2);

						}
					} catch (JSONException e) {

						e.printStackTrace();
					}

				} else {
					handler.sendEmptyMessage(2);
				}
			}

		};
		// THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's default serial
		// executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * This follows the same flow as exportPrivateKey, but the returned data is stored in words
	 * without decryption, and a response without "code" counts as a failure.
	 */
	public void exportKeyStore(String password) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String resTxt = "";
				Map<String, Object> param = new HashMap<String, Object>();
				String pwdTxt = DES.encryptDES(password);
				param.put("pwd", pwdTxt);
				param.put("linktype", linkType);
				resTxt = WalletService.getInstance().doWalletExportkeystore(param, mainActivity, null);
				return resTxt;
			}

			@Override
			protected void onPostExecute(String res) {
				if (res != null && res.length() > 0) {
					try {
						JSONObject jsonObj = new JSONObject(res);

						// A missing code posts message 2 directly, so getInt is never reached on a
						// missing key.
						if (!jsonObj.isNull("code")) {
							if (jsonObj.getInt("code") == 0) {
								if (!jsonObj.isNull("data")) {
									words = jsonObj.getString("data");
									handler.sendEmptyMessage(0);

								}
							} else {
								if (!jsonObj.isNull("msg")) {
									Waiter.alertErrorMessage(jsonObj.getString("msg"), mainActivity);
								}
								handler.sendEmptyMessage(2);
							}
						} else {
							handler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * With no argument the Handler binds to the looper of the thread that constructs the fragment.
	 * Its message codes are 0 for success, 1 to show progress and 2 for failure.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Intent createWallet = new Intent(mainActivity, MerchantIndexActivity.class);
				createWallet.putExtra("target", "WalletCreateFragment");

				// The "action" extra is 3 for a private-key export and 4 for a keystore export.
				// Any other action value adds no extra, and words is sent in every case.
				if (action == "privatekey") {
					createWallet.putExtra("action", 3);
				} else if (action == "keystore") {
					createWallet.putExtra("action", 4);
				}
				createWallet.putExtra("words", words);
				mainActivity.startActivity(createWallet);
				break;
			case 1:
				// A new progress dialog is created on every export and replaces the dialog field.
				dialog = Waiter.initProgressDialog(mainActivity, "请稍后...");
				dialog.show();
				break;
			case 2:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// This generic failure alert appears after any server "msg" alert already shown by
				// the export task.
				Waiter.alertErrorMessage("导出失败", mainActivity);
				break;
			default:
				break;
			}
		}
	};

}
