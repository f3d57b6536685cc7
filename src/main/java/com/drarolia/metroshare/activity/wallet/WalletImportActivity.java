/*
 * Imports a wallet from a mnemonic phrase and a new password. onClick validates the three fields,
 * then importWallet posts the DES-encrypted phrase and password with the current link type on a
 * background thread. On a zero code, the returned addresses are copied into UserInfo and saved
 * with the plain phrase through NativeDataService, and then the screen closes. A non-zero code
 * shows the server's message. The ispost flag, read and written only on the UI thread, keeps one
 * request in flight at a time.
 */
package com.drarolia.metroshare.activity.wallet;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.DES;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.service.HttpService;
import com.drarolia.metroshare.service.NativeDataService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 导入钱包(助记词 + 新密码)
 * 校验同 WalletCreateFragment；POST api/wallet/import {mnemonic(DES), pwd(DES), linktype}，
 * 返回 data{address|btcAddress|elaAddress} 按创建钱包的方式保存
 */
public class WalletImportActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Context mContext;
    private EditText edt_import_words, edt_import_pwd, edt_import_repwd;
    /**
     * Set when a request starts and cleared in onPostExecute whatever the outcome, so taps made
     * during a request are ignored.
     */
    private boolean ispost = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_import);
        mContext = this;

        ((LinearLayout) findViewById(R.id.topbar_back)).setOnClickListener(this);
        edt_import_words = (EditText) findViewById(R.id.edt_import_words);
        edt_import_pwd = (EditText) findViewById(R.id.edt_import_pwd);
        edt_import_repwd = (EditText) findViewById(R.id.edt_import_repwd);
        ((TextView) findViewById(R.id.tv_import)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topbar_back:
            finish();
            break;
        case R.id.tv_import:
            // All three fields must pass CheckEditText before the match and length checks run.
            if (AndroidTools.CheckEditText(edt_import_words) && AndroidTools.CheckEditText(edt_import_pwd)
                    && AndroidTools.CheckEditText(edt_import_repwd)) {
                if (!edt_import_pwd.getText().toString().equals(edt_import_repwd.getText().toString())) {
                    AndroidTools.alertErrorMessageCenter(getString(R.string.password_not_match), mContext);
                    return;
                }
                // Length is counted on the untrimmed text, so spaces count: "abc 1234" has 8
                // characters and passes.
                if (edt_import_pwd.getText().toString().length() < 8) {
                    Waiter.alertErrorMessage(getString(R.string.password_not_length), mContext);
                    return;
                }
                // The phrase is trimmed, but the password is sent exactly as typed.
                importWallet(edt_import_words.getText().toString().trim(), edt_import_pwd.getText().toString());
            }
            break;
        }
    }

    private void importWallet(final String words, final String pwd) {
        if (ispost)
            return;
        ispost = true;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, Object> pms = new HashMap<String, Object>();
                pms.put("mnemonic", DES.encryptDES(words));
                pms.put("pwd", DES.encryptDES(pwd));
                pms.put("linktype", SystemConfig.linkType);
                return HttpService.getPostJson(pms, mContext, getApplication(), "api/wallet/import");
            }

            @Override
            protected void onPostExecute(String result) {
                // Cleared first so the user can retry after an empty response or a parse error.
                ispost = false;
                // A null or empty response ends quietly, with no message shown.
                if (result == null || result.length() == 0) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (!jsonObject.isNull("code") && jsonObject.getInt("code") == 0) {
                        if (!jsonObject.isNull("data")) {
                            JSONObject obj = jsonObject.getJSONObject("data");
                            Map<String, String> map = new HashMap<String, String>();
                            // The map passed to saveWallet holds the plain phrase, not the
                            // encrypted form sent to the server.
                            map.put("mnemonic", words);
                            // Each address is stored only when the server returns it. A missing
                            // one leaves the earlier UserInfo value in place.
                            if (!obj.isNull("address")) {
                                map.put("address", obj.getString("address"));
                                UserInfo.getInstance().setAddress(obj.getString("address"));
                            }
                            if (!obj.isNull("btcAddress")) {
                                map.put("btcAddress", obj.getString("btcAddress"));
                                UserInfo.getInstance().setBtcAddress(obj.getString("btcAddress"));
                            }
                            if (!obj.isNull("elaAddress")) {
                                map.put("elaAddress", obj.getString("elaAddress"));
                                UserInfo.getInstance().setElaAddress(obj.getString("elaAddress"));
                            }
                            NativeDataService.getInstance().saveWallet(mContext, map);
                        }
                        // A zero code closes the screen even without data, in which case nothing
                        // is saved.
                        finish();
                    } else if (!jsonObject.isNull("msg")) {
                        Waiter.alertErrorMessage(jsonObject.getString("msg"), mContext);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the user sees no message.
                    e.printStackTrace();
                }
            }
        }.execute();
    }
}
