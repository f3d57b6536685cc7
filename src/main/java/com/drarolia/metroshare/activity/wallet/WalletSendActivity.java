/*
 * Sends coins or a token from the current wallet. onCreate reads the MetroWallet and the resend
 * hash, prefills the recipient from an address extra or a scanned "address_amount" string, and
 * requests the network fee for display. On confirm, send posts the transfer on a background
 * thread. On success it records the resent hash when one was given, builds a MetroCoinLog from the
 * entered values and the returned hash, then opens TransferDetailActivity and closes. The ispost
 * flag keeps one transfer in flight.
 */
package com.drarolia.metroshare.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.activity.TransferDetailActivity;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.common.DES;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.MetroWallet;
import com.drarolia.metroshare.entity.po.MetroCoinLog;
import com.drarolia.metroshare.service.WalletService;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 钱包转账(fragment_wallet_send)
 * extras: obj(MetroWallet，转出的币/代币)，address(收款地址)，scanResult("收款地址_金额"，重发)，old_tx_hash(重发的原交易)
 * 打开时 WalletService.doGetGasFee {linktype} → data 手续费；
 * 确认 → WalletService.doWalletTransaction {from,to,value,pwd(DES),linktype,token,remarks} → data{txHash}
 * → TransferDetailActivity{log,linktype}(详情页以 doWalletTransactionInfo 取回执)
 */
public class WalletSendActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Context mContext;
    /**
     * The coin or token to send. It may be null; then no token address is sent and the log's token
     * name is empty.
     */
    private MetroWallet obj;
    private EditText wallet_send_to, wallet_send_value, wallet_send_remarks, wallet_send_pwd;
    private TextView wallet_send_gas;
    private String oldTxHash;
    private boolean ispost = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_wallet_send);
        mContext = this;
        Intent intent = getIntent();
        obj = (MetroWallet) intent.getSerializableExtra("obj");
        oldTxHash = intent.getStringExtra("old_tx_hash");

        findViewById(R.id.topbar_back).setOnClickListener(this);
        findViewById(R.id.wallet_send_next).setOnClickListener(this);
        findViewById(R.id.wallet_send_amount).setOnClickListener(this);
        wallet_send_to = (EditText) findViewById(R.id.wallet_send_to);
        wallet_send_value = (EditText) findViewById(R.id.wallet_send_value);
        wallet_send_remarks = (EditText) findViewById(R.id.wallet_send_remarks);
        wallet_send_pwd = (EditText) findViewById(R.id.wallet_send_pwd);
        wallet_send_gas = (TextView) findViewById(R.id.wallet_send_gas);

        // The address extra wins over scanResult, so when both are present the scanned amount is
        // ignored.
        if (intent.getStringExtra("address") != null) {
            wallet_send_to.setText(intent.getStringExtra("address"));
        } else if (intent.getStringExtra("scanResult") != null) {
            // Split on "_": "A_1.5" fills the recipient with "A" and the amount with "1.5".
            // "A_1.5_x" also gives "1.5", since parts after the second are ignored. "A" alone
            // fills only the recipient.
            String[] scan = intent.getStringExtra("scanResult").split("_");
            wallet_send_to.setText(scan[0]);
            if (scan.length > 1) {
                wallet_send_value.setText(scan[1]);
            }
        }
        getGasFee();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topbar_back:
            finish();
            break;
        case R.id.wallet_send_amount:
            if (obj != null) {
                // Fills the amount with the wallet's whole balance string as given.
                wallet_send_value.setText(obj.getBalance());
            }
            break;
        case R.id.wallet_send_next:
            // Recipient, amount and password must each pass CheckEditText; remarks are optional.
            if (AndroidTools.CheckEditText(wallet_send_to) && AndroidTools.CheckEditText(wallet_send_value)
                    && AndroidTools.CheckEditText(wallet_send_pwd)) {
                send();
            }
            break;
        }
    }

    private void getGasFee() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("linktype", SystemConfig.linkType);
                return WalletService.getInstance().doGetGasFee(map, mContext, getApplication());
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0) {
                        // Shows the fee followed by the upper-cased link type, e.g. data "0.0004"
                        // with link type "eth" reads "0.0004 ETH".
                        wallet_send_gas.setText(json.getString("data") + " " + SystemConfig.linkType.toUpperCase());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void send() {
        if (ispost) {
            return;
        }
        // Set on the UI thread before the task starts and cleared only in onPostExecute, so
        // repeated taps during a request do nothing.
        ispost = true;
        // Values are read on the UI thread and captured as finals, so edits made while the request
        // runs are not sent.
        final String to = wallet_send_to.getText().toString().trim();
        final String value = wallet_send_value.getText().toString().trim();
        final String pwd = wallet_send_pwd.getText().toString();
        final String remarks = wallet_send_remarks.getText().toString();
        new AsyncTask<Void, Void, Integer>() {
            String msg = "";
            String txHash;

            @Override
            protected Integer doInBackground(Void... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("from", SystemConfig.address);
                map.put("to", to);
                map.put("value", value);
                map.put("pwd", DES.encryptDES(pwd));
                map.put("linktype", SystemConfig.linkType);
                map.put("token", obj == null ? null : obj.getTokenAddress());
                map.put("remarks", remarks);
                String result = WalletService.getInstance().doWalletTransaction(map, mContext, getApplication());
                try {
                    JSONObject json = new JSONObject(result);
                    // A non-zero code is passed through with the server's message, if any.
                    // onPostExecute shows that message, or WalletService.errorMessage when it is
                    // empty.
                    if (json.getInt("code") != 0) {
                        msg = json.isNull("msg") ? "" : json.getString("msg");
                        return json.getInt("code");
                    }
                    txHash = json.getJSONObject("data").getString("txHash");
                    return 0;
                } catch (JSONException e) {
                    // Unparseable JSON, or a zero code without data or txHash, maps to -2. Because
                    // msg stays empty, the fallback message is shown.
                    return -2;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                ispost = false;
                if (result == null || result != 0) {
                    Waiter.alertErrorMessage(msg.length() > 0 ? msg : WalletService.errorMessage, mContext);
                    return;
                }
                // The old hash is recorded only after a successful resend, dated as yyyyMMdd.
                // Single quotes in it are doubled so the SQL string literal stays intact.
                if (oldTxHash != null) {
                    // 已重发的交易不再重发(WalletLogFragment 查 resendtransfer)
                    ArrayList<String> sql = new ArrayList<String>();
                    sql.add("insert into " + DBHelper.TABLE_RESENDTRANSFER + "(tx_hash,age) values('"
                            + oldTxHash.replace("'", "''") + "','" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "')");
                    new DBHelper(mContext).executeTransactionSQLBoolean(sql);
                }
                MetroCoinLog log = new MetroCoinLog();
                log.setTxHash(txHash);
                log.setFrom(SystemConfig.address);
                log.setTo(to);
                log.setValue(value);
                // Strips the "Erc20(" wrapper, e.g. "Erc20(ABC)" becomes "ABC"; every ")" in the
                // name is removed.
                log.setToken(obj == null || obj.getName() == null ? "" : obj.getName().replace("Erc20(", "").replace(")", ""));
                Intent intent = new Intent(mContext, TransferDetailActivity.class);
                intent.putExtra("log", log);
                intent.putExtra("linktype", SystemConfig.linkType);
                startActivity(intent);
                // Closing here means Back from the detail page skips this form.
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
