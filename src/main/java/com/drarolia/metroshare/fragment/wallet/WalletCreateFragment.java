/*
 * Runs a wallet screen with two uses: it creates a wallet from a password, or it shows a given
 * text (a mnemonic, private key or keystore) so the user can copy it. Callers set walletaction,
 * words and linkType before the view is built, because onCreateView reads them to choose which of
 * three panels is visible: create, backup prompt or words. Tapping create checks the two password
 * fields and calls createWallet. createWallet posts to WalletService off the main thread. On a
 * code-0 reply it saves the returned addresses and the decrypted mnemonic, then switches to the
 * backup panel. The handler shows a loading dialog before the request and hides it after.
 */
package com.drarolia.metroshare.fragment.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.DES;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.dialog.NormalDialog;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.WalletService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletCreateFragment extends ExpressFragment implements View.OnClickListener {

	LinearLayout lin_wallet_backup,lin_wallet_create,lin_wallet_words;
	TextView tv_wallat_create,tv_wallet_import, tv_wallat_backup, tv_wallat_words;
	EditText edt_wallet_pwd, edt_wallet_repwd, edt_wallet_pwdnote;
	View topView;
	private Dialog dialog;
	/**
	 * 0 is the create flow. Values above 2 open straight on the words panel, with 3 titled as
	 * private key export and 4 as keystore export. Values 1 and 2 lay out like 0 but skip the back
	 * confirmation.
	 */
	private int walletaction = 0;
	/**
	 * Shown in the words panel only when walletaction is above 2. In the create flow that panel
	 * gets the decrypted mnemonic instead.
	 */
	private String words = "";
	/**
	 * Sent to the server as "linktype". createWallet refuses to start while this is null or empty.
	 */
	private String linkType = "";

	public int getWalletaction() {
		return walletaction;
	}

	public void setWalletaction(int walletaction) {
		this.walletaction = walletaction;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The panel lookups below run against this inflated layout before contentView is
		// reassigned to the wrapping FrameLayout at the end.
		contentView = inflater.inflate(R.layout.activity_wallet_create, container, false);
		FrameLayout fl = new FrameLayout(mainActivity);
		fl.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// A 45dp bar height, reused below as the top offset so the content starts under the bar
		// rather than behind it.
		int defaultHeight = UnitsUtils.dip2px(mainActivity, 45);
		TopBar.OnTopBarEventListener callbacks = new TopBar.OnTopBarEventListener() {
			@Override
			public void onBackAction(View v) {
				// Confirmation applies only to a new wallet (action 0) once its mnemonic panel is
				// showing. Export screens and earlier create steps close the activity directly.
				if (lin_wallet_words.getVisibility() == View.VISIBLE && getWalletaction() == 0) {
					showBackDialog();
				}else{
					mainActivity.finish();
				}
			}
		};
		topBar = new TopBar(mainActivity, "创建钱包", null, true, callbacks, null);
		FrameLayout.LayoutParams topBarLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight);
		fl.addView(topBar, topBarLayoutParams);
		topBar.bringToFront();
		topBar.setBackgroundResource(R.drawable.qb_bg);

		// A WebView gets only its top moved. Any other view also gets its Y translated by the bar
		// height.
		if (contentView instanceof WebView) {
			webView = (WebView) contentView;
			webView.setTop(defaultHeight);// 头部占位
		} else {
			contentView.setTop(defaultHeight);
			contentView.setY(defaultHeight);
		}

		lin_wallet_backup = (LinearLayout) contentView.findViewById(R.id.lin_wallet_backup);
		lin_wallet_create = (LinearLayout) contentView.findViewById(R.id.lin_wallet_create);
		lin_wallet_words = (LinearLayout) contentView.findViewById(R.id.lin_wallet_words);
		tv_wallat_create = (TextView) contentView.findViewById(R.id.tv_wallat_create);
		tv_wallet_import = (TextView) contentView.findViewById(R.id.tv_wallet_import);
		tv_wallat_backup = (TextView) contentView.findViewById(R.id.tv_wallat_backup);
		tv_wallat_words = (TextView) contentView.findViewById(R.id.tv_wallat_words);
		// Lets a long mnemonic or keystore scroll inside the text view instead of being clipped.
		tv_wallat_words.setMovementMethod(ScrollingMovementMethod.getInstance());
		edt_wallet_pwd = (EditText) contentView.findViewById(R.id.edt_wallet_pwd);
		edt_wallet_repwd = (EditText) contentView.findViewById(R.id.edt_wallet_repwd);
		edt_wallet_pwdnote = (EditText) contentView.findViewById(R.id.edt_wallet_pwdnote);
		TextView tv_wallat_backup_title = (TextView) contentView.findViewById(R.id.tv_wallat_backup_title);
		TextView tv_wallat_backup_content = (TextView) contentView.findViewById(R.id.tv_wallat_backup_content);

		tv_wallat_create.setOnClickListener(this);
		tv_wallat_backup.setOnClickListener(this);
		tv_wallat_words.setOnClickListener(this);
		((GradientDrawable) tv_wallat_backup.getBackground()).setColor(getResources().getColor(R.color.blue_483ed6));
		((GradientDrawable) tv_wallat_create.getBackground()).setColor(getResources().getColor(R.color.blue_483ed6));

		// Export or backup actions skip password entry and show the words panel with the
		// caller-supplied text. The titles set below override the default backup title for actions
		// 3 and 4.
		if (getWalletaction() > 2) {
			lin_wallet_create.setVisibility(View.GONE);
			lin_wallet_backup.setVisibility(View.GONE);
			lin_wallet_words.setVisibility(View.VISIBLE);
			topBar.setTitle(getString(R.string.backup_wallet));
			tv_wallat_words.setText(getWords());
			if (getWalletaction() == 3) {
				topBar.setTitle(getString(R.string.export_privatekey));
				tv_wallat_backup_title.setText(getString(R.string.copy_your_privatekey));
				tv_wallat_backup_content.setText(getString(R.string.privatekey_important));
			} else if (getWalletaction() == 4) {
				// Only the keystore view gets 50dp side margins and a 45dp top margin. The cast
				// requires the panel's parent to be a LinearLayout.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lin_wallet_words.getLayoutParams();
				lp.setMargins(UnitsUtils.dip2px(mainActivity, 50), UnitsUtils.dip2px(mainActivity, 45), UnitsUtils.dip2px(mainActivity, 50), 0);
				lin_wallet_words.setLayoutParams(lp);
				topBar.setTitle(getString(R.string.export_keystore));
				tv_wallat_backup_title.setText(getString(R.string.copy_your_keystore));
				tv_wallat_backup_content.setText(getString(R.string.keystore_important));
			}
		}else{
			// Actions 0 to 2 start on the password form with the other two panels hidden.
			lin_wallet_create.setVisibility(View.VISIBLE);
			lin_wallet_backup.setVisibility(View.GONE);
			lin_wallet_words.setVisibility(View.GONE);
		}

		layoutParams.setMargins(0, defaultHeight, 0, 0);
		fl.addView(contentView, layoutParams);
		// Returning the wrapper makes the top bar part of the fragment's root view, and later uses
		// of contentView see the wrapper too.
		contentView = fl;
		return contentView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_wallat_create:
			// Checks run in order: both fields pass CheckEditText, then they must match, then the
			// length must be at least 8. The first failure shows its message and stops.
			if (AndroidTools.CheckEditText(edt_wallet_pwd) && AndroidTools.CheckEditText(edt_wallet_repwd)) {
				if (!edt_wallet_pwd.getText().toString().equals(edt_wallet_repwd.getText().toString())) {
					AndroidTools.alertErrorMessageCenter(getString(R.string.password_not_match), mainActivity);
					return;
				}
				// For example, "abc1234" (7 chars) is rejected, while "abc12345" (8 chars) goes on
				// to createWallet.
				if (edt_wallet_pwd.getText().toString().length() < 8) {
					Waiter.alertErrorMessage(getString(R.string.password_not_length), mainActivity);
					return;
				}
				createWallet(edt_wallet_pwd.getText().toString());
			}
			break;
		case R.id.tv_wallat_backup:
			lin_wallet_create.setVisibility(View.GONE);
			lin_wallet_backup.setVisibility(View.GONE);
			lin_wallet_words.setVisibility(View.VISIBLE);
			// The back arrow was hidden after creation. With the words panel now visible and
			// action 0, pressing it shows the disclaimer instead of leaving.
			topBar.setShowBackward(true);
			topBar.setTitle(getString(R.string.backup_mnemonic));
			break;
		case R.id.tv_wallat_words:
			ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
			// Copies whatever the words panel shows, so it also serves the private key and
			// keystore exports.
			clipboard.setText(tv_wallat_words.getText());
			Waiter.alertErrorMessage(getString(R.string.copy_success), mainActivity);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示(1)或关闭(0)加载框
	 */
	final Handler handler = new Handler() {
		// createWallet sends 1 before the request and 0 when it finishes. Message 0 relies on
		// message 1 having already created the dialog.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dialog = Waiter.initProgressDialog(mainActivity, getString(R.string.title_loading));
				dialog.show();
				break;
			case 0:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

    /**
     * Stops a second request while one is running. It is cleared when the reply arrives and set
     * again on a code-0 reply, so after a successful creation further create taps return early.
     */
    boolean ispost = false;
	public void createWallet(final String pwd) {
		// This check happens before ispost is set, so a missing type leaves the screen ready for
		// another try.
		if (linkType == null || linkType.length() == 0) {
			Waiter.alertErrorMessage("请选择类别", mainActivity);
			return;
		}
        if(ispost){
          return;
        }
		handler.sendEmptyMessage(1);
        ispost = true;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, Object> pms = new HashMap<String, Object>();
                // The password is passed through DES.encryptDES before it leaves the device. The
                // plain text stays only in the edit fields.
                pms.put("pwd", DES.encryptDES(pwd));
                pms.put("linktype", linkType);
                String resultString = WalletService.getInstance().doCreateWallet(pms, mainActivity, null);
                return resultString;
            }
            @Override
            protected void onPostExecute(String result) {
                // Dialog dismissal and ispost reset happen before parsing, so they also run when
                // the reply is empty or malformed.
                handler.sendEmptyMessage(0);
                ispost = false;
                if (null != result && result.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (!jsonObject.isNull("code") && jsonObject.getInt("code") == 0) {
                            ispost = true;
                            if (!jsonObject.isNull("data")) {
                                JSONObject obj = jsonObject.getJSONObject("data");
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("pwdnote", edt_wallet_pwdnote.getText().toString());
                                if (!obj.isNull("address")) {
                                    // The branches run in order and each overwrites linkType. A
                                    // reply with both address and elaAddress leaves it as "ela".
                                    SystemConfig.linkType = "eth";
                                    map.put("address", obj.getString("address"));
                                    UserInfo.getInstance().setAddress(obj.getString("address"));
                                }
                                if (!obj.isNull("btcAddress")) {
                                    SystemConfig.linkType = "btc";
                                    map.put("btcAddress", obj.getString("btcAddress"));
                                    UserInfo.getInstance().setBtcAddress(obj.getString("btcAddress"));
                                }
                                if (!obj.isNull("elaAddress")) {
                                    SystemConfig.linkType = "ela";
                                    map.put("elaAddress", obj.getString("elaAddress"));
                                    UserInfo.getInstance().setElaAddress(obj.getString("elaAddress"));
                                }
                                if (!obj.isNull("mnemonic")) {
                                    // The mnemonic arrives encrypted and is decrypted twice: once
                                    // for storage and once for display in the words panel.
                                    map.put("mnemonic", DES.decryptDES(obj.getString("mnemonic")));
                                    tv_wallat_words.setText(DES.decryptDES(obj.getString("mnemonic")));
                                }
                                // pwdnote is always in the map, so a size above 1 means at least
                                // one address or the mnemonic came back. With only pwdnote (size
                                // 1), nothing is saved and the form stays on screen.
                                if (map.size() > 1) {
                                    NativeDataService.getInstance().saveWallet(mainActivity, map);
                                    lin_wallet_create.setVisibility(View.GONE);
                                    lin_wallet_words.setVisibility(View.GONE);
                                    lin_wallet_backup.setVisibility(View.VISIBLE);
                                    // Hiding the back arrow keeps the user on the backup prompt
                                    // until they tap backup, which brings the arrow back.
                                    topBar.setShowBackward(false);
                                    topBar.setTitle(getString(R.string.backup_wallet));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shows a disclaimer with confirm and cancel buttons. Confirm closes the activity and cancel
	 * only dismisses the dialog, leaving the mnemonic on screen.
	 */
	private void showBackDialog(){
		ArrayList<String> buttons = new ArrayList<>();
		buttons.add(getString(R.string.title_ensure));
		buttons.add(getString(R.string.title_cancel));
		final NormalDialog confirmDialog = new NormalDialog(mainActivity,"免责声明","请确保已备份钱包至安全的地方，晨光出行不承担任何钱包丢失、被盗、忘记密码等产生的资产损失！",buttons);
		confirmDialog.show();
		confirmDialog.setClicklistener(new NormalDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				confirmDialog.dismiss();
				mainActivity.finish();
			}
			@Override
			public void doCancel() {
				confirmDialog.dismiss();
			}
		});
	}
}
