/*
 * Shows the transaction history of the wallet address on one of three chains (btc, eth, ela),
 * chosen with radio buttons. Choosing a chain in the radio listener sets address and linktype.
 * initlog then resets list, and getLog fetches records on a background task through WalletService,
 * reading them back from the MetroCoinLog singleton's list. The handler shows a loading dialog
 * before each request and dismisses it afterwards, and isPost stops a second request from starting
 * while one is running. Tapping a record opens TransferDetailActivity with that record and the
 * current chain.
 */
package com.drarolia.metroshare.activity.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.activity.TransferDetailActivity;
import com.drarolia.metroshare.adapter.AccountAdapter;
import com.drarolia.metroshare.adapter.MetroAccountLogAdapter;
import com.drarolia.metroshare.entity.Accounts;
import com.drarolia.metroshare.entity.MetroWallet;
import com.drarolia.metroshare.entity.po.MetroCoinLog;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.express.views.RefreshListView;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.WalletService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 帐户
 *
 */
public class WalletAccountLogActivity extends BaseFragmentActivity implements View.OnClickListener {
    LinearLayout topbar_back, lin_null, lin_menu,topbar_back0;
    TextView topbar_title;
    WalletAccountLogActivity mainActivity;
    /**
     * Records gathered for the current chain; initlog replaces it with an empty list on each chain
     * switch, and getLog appends each loaded page to it.
     */
    ArrayList<MetroCoinLog> list;
    ArrayList<Accounts> listAccount;
    MetroAccountLogAdapter adapter;
    AccountAdapter adapterAccount;
    RadioGroup radiogroup_linktype;
    RadioButton radio_btc, radio_eth, radio_ela;
    MetroWallet obj;
    RefreshListView refreshListView;
    ListView list_accounts;
    /**
     * Address whose history is loaded; it starts as SystemConfig.address and is replaced only when
     * the wallet holds a non-empty address for the chosen chain.
     */
    String address;
    private int pageNo = 1;
    /**
     * Chain key sent with the request and passed to the detail screen; it stays empty until a
     * radio button is checked.
     */
    String linktype = "";

    /**
     * 请求dialog
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_log);
        mainActivity = this;
        topbar_back = (LinearLayout) this.findViewById(R.id.topbar_back);
        lin_null = (LinearLayout) findViewById(R.id.lin_common_null);
        lin_menu = (LinearLayout) findViewById(R.id.lin_menu);
        topbar_title = (TextView) this.findViewById(R.id.topbar_title);

        refreshListView = (RefreshListView) findViewById(R.id.refreshListView);
        list_accounts = (ListView) findViewById(R.id.list_accounts);
        address = SystemConfig.address;
        // The adapter starts with no rows; setViewData and getLog assign its list later, and
        // getLog overwrites the owner address passed here after each load.
        adapter = new MetroAccountLogAdapter(getApplicationContext(), null, address);
        refreshListView.setAdapter(adapter);

        topbar_title.setText(getString(R.string.transaction_records));
        topbar_back.setOnClickListener(this);

        list = new ArrayList<MetroCoinLog>();
        setViewData();
        setUpListener();
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's item is the MetroCoinLog record itself, passed whole as a
                // Serializable under "log".
                MetroCoinLog log = (MetroCoinLog) parent.getItemAtPosition(position);

                Intent intent = new Intent(WalletAccountLogActivity.this, TransferDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("log", log);
                intent.putExtras(bundle);
                intent.putExtra("linktype", linktype);
                WalletAccountLogActivity.this.startActivity(intent);

            }
        });

        radiogroup_linktype = (RadioGroup) findViewById(R.id.radiogroup_linktype);
        radio_btc = (RadioButton) findViewById(R.id.radio_btc);
        radio_eth = (RadioButton) findViewById(R.id.radio_eth);
        radio_ela = (RadioButton) findViewById(R.id.radio_ela);
        radiogroup_linktype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The wallet map is read afresh on every change. A missing or empty entry for the
                // chosen chain leaves address at its previous value, so picking btc with no
                // btcAddress keeps the earlier address while linktype becomes "btc".
                Map<String, String> map = NativeDataService.getInstance().loadWallet(mainActivity);
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_btc:
                        if (map.get("btcAddress") != null && map.get("btcAddress").length() > 0) {
                            address = map.get("btcAddress");
                        }
                        linktype = "btc";
                        break;
                    case R.id.radio_eth:
                        if (map.get("address") != null && map.get("address").length() > 0) {
                            address = map.get("address");
                        }
                        linktype = "eth";
                        break;
                    case R.id.radio_ela:
                        if (map.get("elaAddress") != null && map.get("elaAddress").length() > 0) {
                            address = map.get("elaAddress");
                        }
                        linktype = "ela";
                        break;
                }
                initlog();
            }
        });

        // The listener is attached before this check, so the initial selection fires
        // onCheckedChanged and with it the first load; if the layout already has that button
        // checked, check() changes nothing and no load runs. Any linkType other than btc or ela
        // falls back to eth.
        if (SystemConfig.linkType.equals("btc")) {
            radiogroup_linktype.check(R.id.radio_btc);
        } else if (SystemConfig.linkType.equals("ela")) {
            radiogroup_linktype.check(R.id.radio_ela);
        } else {
            radiogroup_linktype.check(R.id.radio_eth);
        }

    }

    private void setViewData() {
        adapter.list = list;
        adapter.notifyDataSetChanged();
        // More-loading is switched on only when list already has entries and it is off; with the
        // empty list from onCreate nothing changes.
        if (list != null && list.size() > 0 && !refreshListView.isGetMoreable) {
            refreshListView.isGetMoreable = true;
        }
    }

    private void initlog() {
        // With no address nothing is requested and lin_menu stays as it was; otherwise loading
        // restarts from an empty list so the new chain's records do not mix with the old.
        if (address != null && address.length() > 0) {
            list = new ArrayList<MetroCoinLog>();
            getLog();
        } else {
            return;
        }
        lin_menu.setVisibility(View.GONE);
    }

    /**
     * 设置ListView的事件
     */
    private void setUpListener() {
        // 设置滑动监听
        refreshListView.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {
            @Override
            public void getMoreList() {
                // Each pull for more runs the same request and appends its result to list; getLog
                // turns isGetMoreable off after every load.
                getLog();
            }
        });
    }

    // 防止重复请求
    private boolean isPost = false;

    private void getLog() {
        // A call made while a request is running is dropped, not queued; the flag is cleared only
        // in onPostExecute.
        if (isPost) {
            return;
        }
        isPost = true;
        handler.sendEmptyMessage(1);

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("address", address);
                map.put("linktype", linktype);
                // Only address and linktype are sent; a return of 0 means the records are ready in
                // MetroCoinLog's list.
                return WalletService.getInstance().doWalletAddressTransfers(map, getApplicationContext(), null);

            }

            @Override
            protected void onPostExecute(Integer result) {
                isPost = false;
                handler.sendEmptyMessage(0);
                // A null result changes nothing beyond the dialog dismissal above.
                if (result != null) {
                    if (result == 0) {
                        refreshListView.onRefreshComplete();
                        refreshListView.onGetMoreComplete();
                        ArrayList<MetroCoinLog> listPage = MetroCoinLog.getInstance().getMetroCoinLogList();

                        // The adapter gets the current owner address, which may have changed with
                        // the chain.
                        adapter.ownerAddress = address;
                        if (listPage != null && listPage.size() > 0) {
                            // The page is appended to the running list, so with 5 earlier records
                            // and a page of 3 the adapter shows 8.
                            list.addAll(listPage);
                            adapter.list = list;
                            adapter.notifyDataSetChanged();
                            refreshListView.isGetMoreable = false;
                        } else {
                            adapter.list = new ArrayList<MetroCoinLog>();
                            adapter.notifyDataSetChanged();
                            refreshListView.isGetMoreable = false;
                        }
                        // Visibility follows the accumulated list, not only this page.
                        if (list.size() == 0) {
                            lin_null.setVisibility(View.VISIBLE);
                            refreshListView.setVisibility(View.GONE);
                        } else {
                            refreshListView.setVisibility(View.VISIBLE);
                            lin_null.setVisibility(View.GONE);
                        }
                    } else {
                        // On a non-zero result the rows are cleared and the empty view is shown.
                        adapter.list = new ArrayList<MetroCoinLog>();
                        adapter.notifyDataSetChanged();
                        lin_null.setVisibility(View.VISIBLE);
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
            case R.id.btn_wallet_in:
                Intent intent = new Intent(WalletAccountLogActivity.this, WalletAddressActivity.class);
                intent.putExtra("target", "WalletAddressFragment");
                startActivity(intent);

                break;
            case R.id.btn_wallet_out:

                intent = new Intent(WalletAccountLogActivity.this, WalletSendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("obj", obj);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs on the main thread: 1 creates and shows a new loading dialog, 0 dismisses it if one is
     * showing, and 2 dismisses it and shows the load-error alert.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 1:
                    dialog = Waiter.initProgressDialog(mainActivity, getString(R.string.title_loading));
                    dialog.show();
                    break;
                case 2:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Waiter.alertErrorMessage(getString(R.string.title_get_error), mainActivity);
                    break;

            }
        }
    };
}
