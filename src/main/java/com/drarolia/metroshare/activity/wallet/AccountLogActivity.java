/*
 * Shows the transfer history of the wallet at SystemConfig.address in a RefreshListView, with an
 * empty-state panel when nothing comes back. getLog drives each load: it posts code 1 to the
 * handler to show a progress dialog and queries WalletService on a background thread. In
 * onPostExecute it posts code 0 to dismiss the dialog, then reads the records from the
 * MetroCoinLog singleton. Fetched records are appended to the list that the adapter also holds.
 * The list's get-more listener calls getLog again, and a row tap opens the detail screen for that
 * record.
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
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.activity.TransferDetailActivity;
import com.drarolia.metroshare.adapter.MetroAccountLogAdapter;
import com.drarolia.metroshare.entity.MetroWallet;
import com.drarolia.metroshare.entity.po.MetroCoinLog;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.express.views.RefreshListView;
import com.drarolia.metroshare.service.WalletService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountLogActivity extends BaseFragmentActivity implements View.OnClickListener{

    AccountLogActivity mainActivity;
    LinearLayout topbar_back;
    LinearLayout topbar_back0;
    RefreshListView refreshListView;
    MetroAccountLogAdapter adapter;
    MetroWallet obj;
    ArrayList<MetroCoinLog> list;
    private Dialog dialog;
    LinearLayout lin_null;
    LinearLayout lin_menu;
    TextView topbar_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_log);
        mainActivity = this;

        topbar_back =  findViewById(R.id.topbar_back);
        topbar_back0 =  findViewById(R.id.topbar_back0);
        lin_null =  findViewById(R.id.lin_common_null);
        lin_menu=findViewById(R.id.lin_menu);
        topbar_title = findViewById(R.id.topbar_title);


        refreshListView =  findViewById(R.id.refreshListView);
        // The adapter starts with no data; setViewData hands it the activity's list, and a
        // successful getLog keeps adapter.list pointing at that list.
        adapter = new MetroAccountLogAdapter(getApplicationContext(),null,SystemConfig.address);
        refreshListView.setAdapter((ListAdapter) adapter);
        // Hidden until a successful load either shows it or leaves the empty panel in its place.
        refreshListView.setVisibility(View.GONE);

        topbar_title.setText(SystemConfig.walletName);

        topbar_back.setOnClickListener(this);
        topbar_back0.setOnClickListener(this);

        list = new ArrayList<>();
        setViewData();
        setUpListener();
        getLog();
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Rows are MetroCoinLog records, which go to TransferDetailActivity as a
                // Serializable under the key "log".
                MetroCoinLog log = (MetroCoinLog) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(AccountLogActivity.this,TransferDetailActivity.class);
                Bundle bundle= new Bundle();
                bundle.putSerializable("log",log);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


    /**
     * Binds the current list to the adapter. Paging is switched on only when the list already has
     * entries, so on creation, with an empty list, isGetMoreable is left as it was.
     */
    private void setViewData(){
        adapter.list = list;
        adapter.notifyDataSetChanged();
        if(list != null && list.size() > 0){
            if(!refreshListView.isGetMoreable){
                refreshListView.isGetMoreable = true;
            }
        }
    }


    /**
     * Starts a fresh list and reloads only when an address is set. The adapter keeps showing the
     * old list until a successful load reassigns it.
     */
    private void init(){
        if(SystemConfig.address != null && SystemConfig.address.length() > 0){
            list = new ArrayList<>();
            topbar_title.setText(SystemConfig.walletName);
            getLog();
            lin_menu.setVisibility(View.GONE);

        }
    }

    private void setUpListener(){
        refreshListView.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {
            @Override
            public void getMoreList() {
                getLog();
            }
        });
    }

    /**
     * Runs on the thread that created the activity. Code 1 creates and shows the progress dialog,
     * code 0 dismisses it, and code 2 dismisses it and shows the load error message. Codes 0 and 2
     * rely on code 1 having run first, since dialog is assigned only there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                    break;
                case 1:
                    dialog = Waiter.initProgressDialog(mainActivity, getString(R.string.title_loading));
                    dialog.show();
                    break;
                case 2:
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Waiter.alertErrorMessage(getString(R.string.title_get_error), mainActivity);
                    break;
            }
        }
    };

    private int pageNo = 1;
    private void getLog(){
        // Code 1 is queued before the task starts, so it is handled before the code 0 that
        // onPostExecute sends.
        this.handler.sendEmptyMessage(1);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                Map<String, Object> params = new HashMap<>();
                params.put("address",SystemConfig.address);
                // The result is only a status code; the records themselves are read afterwards
                // from MetroCoinLog.getInstance().
                Integer ret = WalletService.getInstance().doWalletAddressTransfers(params, getApplicationContext(), null);
                return ret;
            }

            @Override
            protected void onPostExecute(Integer ret) {
                handler.sendEmptyMessage(0);
                // A null status only dismisses the dialog and changes nothing else on screen.
                if(ret != null){
                    if(ret.intValue() == 0){
                        refreshListView.onRefreshComplete();
                        refreshListView.onGetMoreComplete();
                        ArrayList<MetroCoinLog> actList =  MetroCoinLog.getInstance().getMetroCoinLogList();
                        if(actList != null && actList.size() > 0){
                            // Each successful load appends to list rather than replacing it, and
                            // paging is turned off whether or not records arrived.
                            list.addAll(actList);
                            adapter.list = list;
                            adapter.notifyDataSetChanged();
                            refreshListView.isGetMoreable = false;
                        }else{
                            // On an empty result the adapter gets a new empty list while list
                            // keeps any earlier records. The visibility choice below goes by list,
                            // not by what the adapter holds.
                            adapter.list = new ArrayList<>();
                            adapter.notifyDataSetChanged();
                            refreshListView.isGetMoreable = false;
                        }

                        if(list.size() == 0){
                            lin_null.setVisibility(View.VISIBLE);
                            refreshListView.setVisibility(View.GONE);
                        }else{
                            refreshListView.setVisibility(View.VISIBLE);
                            lin_null.setVisibility(View.GONE);
                        }

                    }else{
                        // A nonzero status empties the adapter and shows the empty panel but
                        // leaves the list view's visibility as it was.
                        adapter.list = new ArrayList<>();
                        adapter.notifyDataSetChanged();
                        lin_null.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.topbar_back:
                finish();
                break;
            case R.id.topbar_back0:
                // Hides the menu panel without leaving the screen.
                lin_menu.setVisibility(View.GONE);
                break;
            case R.id
                    .btn_wallet_in:
                Intent intent = new Intent(AccountLogActivity.this,WalletAddressActivity.class);
                intent.putExtra("target","WalletAddressFragment");
                startActivity(intent);
                break;
            case R.id.btn_wallet_out:
                Intent send = new Intent(AccountLogActivity.this,WalletSendActivity.class);
                Bundle bundle= new Bundle();
                // Passes the obj field to WalletSendActivity as a Serializable under the key
                // "obj".
                bundle.putSerializable("obj",obj);
                send.putExtras(bundle);
                startActivity(send);
                break;
        }
    }
}
