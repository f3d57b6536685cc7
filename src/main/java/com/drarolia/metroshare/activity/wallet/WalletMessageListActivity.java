/*
 * Shows the wallet messages for SystemConfig.address. initNews loads the locally stored messages
 * when a saved newest-message time exists, or clears them when it doesn't, and then calls getNews.
 * getNews asks WalletService for messages newer than the latest known send time and puts any new
 * ones ahead of the current list. The list and sendTime fields are shared by these steps, and the
 * adapter is pointed at list after each load. Tapping a message parses its JSON into a
 * MetroCoinLog, marks it read, and either reloads or opens TransferDetailActivity; the top-right
 * button and onResume also reload.
 */
package com.drarolia.metroshare.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BaseFragmentActivity;
import com.drarolia.metroshare.activity.TransferDetailActivity;
import com.drarolia.metroshare.adapter.WalletMessageAdapter;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.entity.WalletMessage;
import com.drarolia.metroshare.entity.po.MetroCoinLog;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.express.views.SwipeListView;
import com.drarolia.metroshare.service.NativeDataService;
import com.drarolia.metroshare.service.WalletService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletMessageListActivity extends BaseFragmentActivity implements View.OnClickListener {
    //消息
    View topView;
    LinearLayout topbar_back;
    LinearLayout lin_null;
    TextView topbar_title;
    TextView topbar_save;
    WalletMessageAdapter adapter;
    SwipeListView refreshListView;
    /**
     * Messages in display order, newest first; getNews relies on the first element having the
     * largest send time.
     */
    ArrayList<WalletMessage> list;
    /**
     * Lower bound sent to the server; initNews and getNews overwrite it before each use.
     */
    long sendTime = 0;
    SwipeRefreshLayout swipeRefreshLayout; // 刷新

    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        getIntent();
        context = this;

        topbar_back = (LinearLayout) findViewById(R.id.topbar_back);
        lin_null = (LinearLayout) findViewById(R.id.lin_common_null);
        topbar_title = (TextView) findViewById(R.id.topbar_title);
        topbar_save = (TextView) findViewById(R.id.topbar_save);
        refreshListView = (SwipeListView) findViewById(R.id.refreshListView);

        // The adapter starts with no data; later loads assign its list field directly and call
        // notifyDataSetChanged.
        adapter = new WalletMessageAdapter(getApplicationContext(),
                null);
        refreshListView.setAdapter(adapter);
        topbar_title.setText(getString(R.string.message));
        topbar_save.setText(getString(R.string.message_read_all));
        topbar_back.setOnClickListener(this);
        topbar_save.setOnClickListener(this);
        topbar_save.setVisibility(View.VISIBLE);

        // Starts empty so getNews can read its size before any load finishes.
        list = new ArrayList<WalletMessage>();
        //刷新器
        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh waits two seconds before starting the request.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getNews();
                        // The spinner stops as soon as the request is started, while its AsyncTask
                        // may still be running.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });

        //读取消息
        initNews(context);

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                WalletMessage obj = (WalletMessage) parent.getItemAtPosition(position);
                //先解析成MetroCoinLog
                if (obj.getJson() != null) {
                    try {
                        MetroCoinLog log = new MetroCoinLog();
                        JSONObject json = new JSONObject(obj.getJson());
                        // Only messages whose JSON has a txHash open anything; other messages are
                        // ignored and keep their read state.
                        if (!json.isNull("txHash")) {
                            log.setTxHash(json.getString("txHash"));
                            // Without tokenName, the token comes from the alias. An alias starting
                            // with "E" gives ELA with elaValue, one starting with "1" gives BTC
                            // with btcValue, and any other alias leaves token and value unset.
                            if (json.isNull("tokenName")) {
                                if (obj.getAlias().startsWith("E")) {
                                    log.setToken("ELA");
                                    if (!json.isNull("elaValue"))
                                        log.setValue(json.getString("elaValue"));
                                } else if (obj.getAlias().startsWith("1")) {
                                    log.setToken("BTC");
                                    if (!json.isNull("btcValue"))
                                        log.setValue(json.getString("btcValue"));
                                }
                            } else
                                log.setToken(json.getString("tokenName"));
                            // toAddress, fromAddress and isError are read with getString, so if
                            // one is missing a JSONException is thrown and the tap ends in the
                            // catch below.
                            log.setTo(json.getString("toAddress"));
                            log.setFrom(json.getString("fromAddress"));
                            // When present, transferValue replaces any elaValue or btcValue set
                            // above.
                            if (!json.isNull("transferValue"))
                                log.setValue(json.getString("transferValue"));
                            log.setIsError(json.getString("isError"));
                            log.setAge(Waiter.timestamp2StringForTime(obj.getSendTime()));
                            // Updates both the database row and the in-memory flag, so the read
                            // state holds across reloads.
                            if (!obj.isRead()) {
                                //改为已读
                                DBHelper helper = new DBHelper(context);
                                helper.newsUpdateSql(obj, false);
                                obj.setRead(true);
                            }
                            // When isError is "1", no detail screen opens and the list is reloaded
                            // instead.
                            if (json.getString("isError").equals("1")) {
                                //失败改变状态
                                initNews(context);
                            } else {
                                Intent intent = new Intent(WalletMessageListActivity.this, TransferDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("log", log);
                                intent.putExtras(bundle);
                                // The chain passed on is the app-wide SystemConfig.linkType, not
                                // one taken from the message.
                                intent.putExtra("linktype", SystemConfig.linkType);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //本地加载信息
    private void initNews(Context context) {
        // A saved time above 0 means local messages are used; at 0 the local store for this
        // address is cleared and list is left as it was for getNews.
        sendTime = NativeDataService.getInstance().loadNativeNewsTime(context, SystemConfig.address);
        if (sendTime > 0) {
            list = new DBHelper(context).querySysNews(SystemConfig.address);
            adapter.list = list;
            adapter.notifyDataSetChanged();
        } else {
            //清除本地消息
            new DBHelper(context).newsDeleteAllSql(SystemConfig.address);
        }

        //加载数据
        getNews();
    }

    //获取服务器消息
    private void getNews() {
        //流水记录,从大到小组
        if (list != null && list.size() > 0)
            sendTime = list.get(0).getSendTime();
        else
            sendTime = NativeDataService.getInstance().loadNativeNewsTime(context, SystemConfig.address);
        // sendTime now holds the newest loaded message's time, or the saved time when nothing is
        // loaded, so only newer messages are requested.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Map<String, Object> parmasMap = new HashMap<>();
                parmasMap.put("alias", SystemConfig.address);
                parmasMap.put("sendtime", sendTime);
                // A result of 0 counts as success, after which the fetched messages are read from
                // WalletMessage.getWalletMessageArrayList().
                return WalletService.getInstance().doGetNews(parmasMap, WalletMessageListActivity.this, null);
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != null && result == 0) {
                    ArrayList<WalletMessage> resultList = WalletMessage.getWalletMessageArrayList();
                    // New messages are merged only when the list is empty or the fetched head is
                    // newer than the local head. For example, fetched 1700 against local 1600
                    // merges, but 1600 against 1600 does not. On a merge the saved time moves to
                    // the fetched head, and fetched items go first so the list stays newest first.
                    if (resultList != null && resultList.size() > 0
                            && (list.size() == 0 || resultList.get(0).getSendTime() > list.get(0).getSendTime())) {
                        //保存最新消息时间
                        NativeDataService.getInstance().saveNativeNewsTime(context, SystemConfig.address, resultList.get(0).getSendTime());
                        //本地消息插入列表
                        resultList.addAll(list);
                        list = resultList;
                    }
                    adapter.list = list;
                    adapter.notifyDataSetChanged();
                    // An empty list shows the placeholder instead of the list view; a non-zero
                    // result leaves both views as they were.
                    if (adapter.list.size() == 0) {
                        lin_null.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    } else {
                        refreshListView.setVisibility(View.VISIBLE);
                        lin_null.setVisibility(View.GONE);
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
            case R.id.topbar_save:
                // Nothing to update when no messages are loaded.
                if (list == null || list.size() == 0)
                    return;
                DBHelper helper = new DBHelper(context);
                // Passes the newest message with true to newsUpdateSql, then reloads so the
                // changed state shows.
                helper.newsUpdateSql(list.get(0), true);
                initNews(context);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first start as well, so the screen loads twice at launch and
        // again on each return, for example from TransferDetailActivity.
        initNews(context);
    }
}
