/*
 * Builds a chat screen that sends typed text to a remote reply service and shows the conversation
 * in a list. onCreateView assembles the screen once and caches it in contentView: a fixed-height
 * top bar above the inflated layout, with an opening request sent right away. The message list is
 * also registered as TulingMessage's static list and is shared across threads, so the adapter only
 * ever shows a copy of it. sendMessage runs each request in the background and, on a zero result,
 * refreshes that copy and scrolls to the newest row.
 */
package com.drarolia.metroshare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.MerchantIndexActivity;
import com.drarolia.metroshare.adapter.TulingMessageAdapter;
import com.drarolia.metroshare.common.AndroidTools;
import com.drarolia.metroshare.entity.TulingMessage;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;
import com.drarolia.metroshare.service.NewsService;

import java.util.ArrayList;

public class TulingFragment extends ExpressFragment {

    ListView list_message;
    EditText edt_message;

    /**
     * Conversation in send order; sendMessage may later re-point this field at whatever
     * TulingMessage's static getter returns.
     */
    ArrayList<TulingMessage> list;

    TulingMessageAdapter adapter;

    LinearLayout linearLayout;
    LinearLayout lin_tuling;

    String title;

    TextView tv_null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String temp1;
        // Built only on the first call; later calls return the cached holder unchanged.
        if (contentView == null) {

            View view = inflater.inflate(R.layout.fragment_tuling, container, false);
            FrameLayout.LayoutParams fpa = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            FrameLayout contentHolder = new FrameLayout(mainActivity);
            contentHolder.setLayoutParams(fpa);

            // Bar height is 45 dp in pixels, about 90 px on a 2x-density screen; the same value
            // offsets the chat layout below the bar.
            int top1 = UnitsUtils.dip2px(mainActivity, 45);

            temp1 = "最地铁";
            title = temp1;

            topBar = new TopBar(mainActivity, title, null, true, null, null);


            contentHolder.addView(topBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, top1));

            topBar.bringToFront();

            view.setTop(top1);
            view.setY(top1);

            // initData runs only when the network is reachable; offline, the screen is still
            // built.
            if (AndroidTools.netWorkAvailable(mainActivity)) {
                initData();
            }

            linearLayout = (LinearLayout) view.findViewById(R.id.rootview);
            list_message = (ListView) view.findViewById(R.id.list_message);
            edt_message = (EditText) view.findViewById(R.id.edt_message);


            list_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the adapter's copy, so the position matches the row as displayed even
                    // if the shared list has grown since.
                    TulingMessage message = adapter.list.get(position);
                    // A message with a link opens in the browser activity; otherwise one carrying
                    // a list opens the merchant screen with the row position; a message with
                    // neither does nothing.
                    if (message.getUrl() != null) {
                        Intent intent = new Intent(mainActivity, BrowserActivity.class);
                        intent.putExtra("title", "详情");
                        intent.putExtra("url", message.getUrl());
                        intent.putExtra("fromandroid", false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        mainActivity.startActivity(intent);
                    } else if (message.getList() != null) {
                        Intent intent = new Intent(mainActivity, MerchantIndexActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("target", SystemConfig.TULINGINFO_FRAGMENT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        mainActivity.startActivity(intent);
                    }
                }
            });

            list = new ArrayList<>();

            // The reply is handled on the UI thread only after onCreateView returns, so the static
            // list and adapter set up below already exist by then.
            sendMessage("聊机帮助");
            TulingMessage.setTulingMessageList(list);
            // 适配器显示列表的副本: 回复是在请求的线程里加入列表的
            adapter = new TulingMessageAdapter(mainActivity, new ArrayList<>(list));

            list_message.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            fp.setMargins(0, top1, 0, 0);

            contentHolder.addView(view, fp);

            edt_message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the key-down of Enter sends; the matching key-up and actions without a
                    // KeyEvent return false, so one press sends once.
                    if (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                            && KeyEvent.ACTION_DOWN == event.getAction()) {

                        InputMethodManager im = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (im.isActive()) {
                            im.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }

                        TulingMessage message = new TulingMessage();
                        message.setFromtuling(false);
                        message.setText(edt_message.getText().toString());
                        message.setCode(1);
                        synchronized (list) { // 回复在请求的线程里加入同一列表
                            list.add(message);
                            // The adapter gets a fresh copy so it never iterates a list another
                            // thread may be appending to.
                            adapter.list = new ArrayList<>(list);
                        }
                        adapter.notifyDataSetChanged();

                        // The text is read again before the next line clears it; swapping the two
                        // lines would send an empty string.
                        sendMessage(edt_message.getText().toString());
                        edt_message.setText("");
                        // The list holds at least the message just added, so the index is never
                        // negative.
                        list_message.setSelection(list.size() - 1);
                        return true;
                    }
                    return false;
                }
            });

            this.contentView = contentHolder;
        }
        return contentView;
    }

    public void sendMessage(final String info) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                // Request parameters: the API key, the user's text and the device id as user id.
                java.util.Map<String, Object> paramMap = new java.util.HashMap<String, Object>();
                {
                    paramMap.put("key", "YOUR_TULING_API_KEY");
                    paramMap.put("info", info);
                    paramMap.put("userid", SystemConfig.mobileID);
                }

                // Returns a status code; onPostExecute treats 0 as success and reads the new
                // messages from TulingMessage's static list.
                Integer result = NewsService.getInstance().doGetTuling(paramMap,
                        mainActivity, null);

                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // A null result leaves the screen unchanged without an error; any non-zero code
                // shows a load-failure toast.
                if (result != null) {
                    if (result == 0) {
                        if (TulingMessage.getTulingMessageList() != null) {
                            // Re-points the field at the static list so later sends append to the
                            // same object the adapter is refreshed from.
                            list = TulingMessage.getTulingMessageList();
                            synchronized (list) {
                                adapter.list = new ArrayList<>(list);
                            }
                            adapter.notifyDataSetChanged();
                            list_message.setSelection(list.size() - 1);
                        }
                    } else {
                        AndroidTools.toastError(mainActivity, "内容加载失败");
                    }
                }
            }
        }.execute();
    }

}
