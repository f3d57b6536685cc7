/*
 * Lists saved address book entries for the selected chain (btc, eth or ela) and lets the user add,
 * edit or delete them, or, in choose mode, pick one. getAdress loads entries for linkType on a
 * background task through WalletService, then posts message 0 to the static handler. That message
 * binds the entries to the adapter and switches between the list and the empty view. The handler's
 * other messages act on the entry at the static position: 1 opens the editor, 2 deletes the entry
 * from the database and the list, and 3 returns its address to the caller. The add and edit
 * screens both return with request code 2, after which the chain is reselected and the list
 * reloaded.
 */
package com.drarolia.metroshare.activity.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.adapter.AddressBookAdapter;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.entity.AddressBook;
import com.drarolia.metroshare.express.views.SwipeListView;
import com.drarolia.metroshare.service.WalletService;

import java.util.ArrayList;

/**
 * 地址簿
 */
public class WalletAddressBookActivity extends BaseFragmentActivity implements View.OnClickListener {

    LinearLayout topbar_back, lin_null, lin_top_linktype;
    TextView topbar_title;
    ArrayList<AddressBook> list;
    SwipeListView swipeListView;
    AddressBookAdapter adapter;
    View topView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static so other classes can post to it; messages 1 to 3 read the entry at the static
     * position, which must index the current list when they are sent.
     */
    public static Handler handler;
    public static int position;

    ImageView img_add;
    RadioGroup radiogroup_linktype;
    RadioButton radio_btc, radio_eth, radio_ela;
    /**
     * Set when the screen is started with ischoose true; the chain selector is then hidden, and
     * message 3 returns the chosen address instead of doing nothing.
     */
    boolean ischoose = false;
    private String linkType = "";

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressbook);
        topbar_back = (LinearLayout) this.findViewById(R.id.topbar_back);
        lin_null = (LinearLayout) findViewById(R.id.lin_common_null);
        lin_top_linktype = (LinearLayout) findViewById(R.id.lin_top_linktype);
        topbar_title = (TextView) this.findViewById(R.id.topbar_title);
        swipeListView = (SwipeListView) this.findViewById(R.id.swipeListView);

        img_add = (ImageView) this.findViewById(R.id.img_add);
        adapter = new AddressBookAdapter(getApplicationContext(), null);
        swipeListView.setAdapter(adapter);

        img_add.setVisibility(View.VISIBLE);
        topbar_title.setText(getString(R.string.addressbook));
        topbar_back.setOnClickListener(this);
        img_add.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        //设置进度条的颜色样式
        swipeRefreshLayout.setColorSchemeColors(0xffff0000);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 2000 ms after the pull, and the spinner is turned off as soon
                // as the load is started, not when it completes.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAdress();
                        //关闭刷新
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });

        list = new ArrayList<AddressBook>();

        radiogroup_linktype = (RadioGroup) findViewById(R.id.radiogroup_linktype);
        radio_btc = (RadioButton) findViewById(R.id.radio_btc);
        radio_eth = (RadioButton) findViewById(R.id.radio_eth);
        radio_ela = (RadioButton) findViewById(R.id.radio_ela);
        // Lowercased so the comparisons below match whatever the case in the config; any value
        // other than btc or ela selects eth.
        linkType = SystemConfig.linkType.toLowerCase();

        // The buttons are checked before the listener is attached, so this starts no load; the
        // explicit getAdress call below does the first one.
        if (linkType.equals("btc")) {
            radiogroup_linktype.check(R.id.radio_btc);
        } else if (linkType.equals("ela")) {
            radiogroup_linktype.check(R.id.radio_ela);
        } else {
            radiogroup_linktype.check(R.id.radio_eth);
        }
        radiogroup_linktype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_btc:
                        linkType = "btc";
                        break;
                    case R.id.radio_eth:
                        linkType = "eth";
                        break;
                    case R.id.radio_ela:
                        linkType = "ela";
                        break;
                }
                // Clearing the adapter first removes the previous chain's rows while the new ones
                // load.
                adapter.list = null;
                adapter.notifyDataSetChanged();
                getAdress();
            }
        });
        if (this.getIntent().getBooleanExtra("ischoose", false)) {
            ischoose = true;
            lin_top_linktype.setVisibility(View.GONE);
        }
        // handler is assigned just after this call, which works because onPostExecute is posted to
        // the main thread and runs only after onCreate returns.
        getAdress();
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        adapter.list = list;
                        adapter.notifyDataSetChanged();
                        if (list != null && list.size() > 0) {
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            lin_null.setVisibility(View.GONE);
                        } else {
                            lin_null.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        AddressBook bean = list.get(position);
                        Intent intent = new Intent(WalletAddressBookActivity.this, WalletAddressBookEditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("obj", bean);
                        intent.putExtras(bundle);
                        // Request code 2 is shared with the add screen, so onActivityResult
                        // handles both.
                        startActivityForResult(intent, 2);
                        break;
                    case 2:
                        AddressBook addressBook = list.get(position);
                        if (addressBook != null && addressBook.getAddress() != null) {
                            ArrayList<String> sqlList = new ArrayList<String>();
                            DBHelper dbHelper = new DBHelper(WalletAddressBookActivity.this);
                            // Deletes every row with this address; single quotes are doubled, so
                            // an address like a'b becomes 'a''b' inside the SQL string.
                            sqlList.add("delete from " + DBHelper.TABLE_ADDRESSBOOK + " where address='" + addressBook.getAddress().replace("'", "''") + "'");
                            // The entry leaves the list only after the database transaction
                            // reports success.
                            if (dbHelper.executeTransactionSQLBoolean(sqlList)) {
                                list.remove(position);
                                adapter.list = list;
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 3:
                        if (ischoose) {
                            AddressBook obj = list.get(position);
                            Intent intent2 = new Intent(WalletAddressBookActivity.this, WalletSendActivity.class);
                            intent2.putExtra("address", obj.getAddress());
                            // The address goes back with result code 0; the intent's target class
                            // plays no part in delivering a result.
                            setResult(0, intent2);
                            finish();
                        }
                        break;
                }
            }
        };

    }

    /**
     * 获取通讯录
     */
    private void getAdress() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // The key is lowercased again because onActivityResult may set linkType from the
                // returned extra.
                if (WalletService.getInstance().initAddressbook(getApplicationContext(), linkType.toLowerCase())) {
                    return 0;
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == 0) {
                    // On success a null shared list is replaced with an empty one before it is
                    // read.
                    if (AddressBook.getAddressbookList() == null) {
                        AddressBook.setAddressbookList(new ArrayList<AddressBook>());
                    }
                    list = AddressBook.getAddressbookList();
                    WalletAddressBookActivity.handler.sendEmptyMessage(0);
                } else {
                    // On failure the list view is hidden, but the adapter's rows are left
                    // unchanged.
                    swipeRefreshLayout.setVisibility(View.GONE);
                    lin_null.setVisibility(View.VISIBLE);
                }
            }

        }.execute(); // 依次加载: check() 会先为原来的链回调监听器,并行时旧链的结果可能最后写入共用的列表
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                finish();
                break;
            case R.id.img_add:
                Intent intent = new Intent(WalletAddressBookActivity.this, WalletAddressBookEditActivity.class);
                // The editor receives the current chain, so a new entry is filed under it.
                intent.putExtra("linkType", linkType);
                startActivityForResult(intent, 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying a linkType extra reload. If check() moves the selection, the
        // listener also starts a load, so two loads run; if the chain is unchanged, check() does
        // nothing and only the explicit call below loads.
        if (requestCode == 2 && data != null && data.getStringExtra("linkType") != null) {
            linkType = data.getStringExtra("linkType");
            if (linkType.equals("btc")) {
                radiogroup_linktype.check(R.id.radio_btc);
            } else if (linkType.equals("ela")) {
                radiogroup_linktype.check(R.id.radio_ela);
            } else {
                radiogroup_linktype.check(R.id.radio_eth);
            }
            getAdress();
        }
    }

}
