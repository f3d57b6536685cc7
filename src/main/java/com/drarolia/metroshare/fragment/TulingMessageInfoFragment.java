/*
 * Lists the articles attached to one entry of the shared TulingMessage list, chosen by mposition,
 * under a fixed top bar. The view is built once and cached in contentView. Because of that,
 * mposition must be set before the first onCreateView; changing it later does not change the shown
 * list. Tapping an article that has a detail URL opens it in TulingBrowserActivity.
 */
package com.drarolia.metroshare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.TulingBrowserActivity;
import com.drarolia.metroshare.adapter.TulingMessageInfoAdapter;
import com.drarolia.metroshare.entity.TulingMessage;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TopBar;
import com.drarolia.metroshare.express.utils.UnitsUtils;

import java.util.ArrayList;

public class TulingMessageInfoFragment extends ExpressFragment {

    ListView list_message;

    ArrayList<TulingMessage.ArticleList> list;

    TulingMessageInfoAdapter adapter;

    String title;

    /**
     * This is an index into TulingMessage.getTulingMessageList(); it defaults to the first message
     * and is read only while building the view.
     */
    private int mposition = 0;

    public int getMposition() {
        return mposition;
    }

    public void setMposition(int mposition) {
        this.mposition = mposition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String temp1;
        if (contentView == null) {

            View view = inflater.inflate(R.layout.fragment_tuling_info, container, false);
            FrameLayout.LayoutParams fpa = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            FrameLayout contentHolder = new FrameLayout(mainActivity);
            contentHolder.setLayoutParams(fpa);

            // The bar height in pixels also serves as the content's top margin below.
            int top1 = UnitsUtils.dip2px(mainActivity, 45);

            // The title comes from the app_name string resource rather than a fixed literal.
            temp1 = getResources().getString(com.mob.guard.R.string.app_name);
            title = temp1;

            topBar = new TopBar(mainActivity, title, null, true, null, null);


            contentHolder.addView(topBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, top1));

            topBar.bringToFront();

            view.setTop(top1);
            view.setY(top1);

            // Starts empty, so a click has nothing to index when no entry matches.
            list = new ArrayList<>();

            list_message = (ListView) view.findViewById(R.id.list_message);

            // The adapter starts without a list and is filled below only when the chosen entry
            // exists and has articles.
            adapter = new TulingMessageInfoAdapter(mainActivity, null);

            // The size check skips positions out of range: with 3 messages, an mposition of 3
            // leaves the adapter unfilled and the screen empty.
            if (TulingMessage.getTulingMessageList() != null && TulingMessage.getTulingMessageList().size() > mposition) {
                TulingMessage message = TulingMessage.getTulingMessageList().get(mposition);
                if (message.getList() != null) {
                    // The field and the adapter share the message's own ArrayList, so a click
                    // position maps directly into it.
                    list = message.getList();
                    adapter.list = message.getList();
                }
            }

            list_message.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            list_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads from the field rather than the adapter; both point to the same list
                    // whenever it was filled.
                    TulingMessage.ArticleList list1 = list.get(position);
                    if (list1.getDetailurl() != null) {
                        Intent intent = new Intent(mainActivity, TulingBrowserActivity.class);
                        intent.putExtra("title", "详情");
                        intent.putExtra("url", list1.getDetailurl());
                        // Clears the static share title before the browser screen opens.
                        BrowserFragment.sharetitle = "";
                        intent.putExtra("fromandroid", false);
                        mainActivity.startActivity(intent);
                    }
                }
            });


            fp.setMargins(0, top1, 0, 0);

            contentHolder.addView(view, fp);

            this.contentView = contentHolder;
        }
        return contentView;
    }

}
