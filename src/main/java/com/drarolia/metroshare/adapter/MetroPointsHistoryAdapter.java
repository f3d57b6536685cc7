/*
 * Lists points history entries, one row per MetroPointsHistoryModel, with a description, a signed
 * amount and a formatted time. getView reuses a recycled row through the ItemClass holder stored
 * in its tag. It rewrites all three text fields for the current position.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.MetroPointsHistoryModel;
import com.drarolia.metroshare.common.Waiter;

import java.util.ArrayList;

public class MetroPointsHistoryAdapter extends BaseAdapter {

    Context context;
    public ArrayList<MetroPointsHistoryModel> mphmList;
    private LayoutInflater inflater;
    class ItemClass {
        TextView actionname_textview;
        TextView metrocoin_textview;
        TextView time_textview;
    }
    private ItemClass itemClass;

    public MetroPointsHistoryAdapter(Context context, ArrayList<MetroPointsHistoryModel> mphmList) {
        this.context = context;
        this.mphmList = mphmList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mphmList == null ? 0 : mphmList.size();
    }

    @Override
    public Object getItem(int position) {
        return mphmList == null ? null : mphmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_metro_points_history,
                    null);
            itemClass = new ItemClass();
            itemClass.actionname_textview = (TextView) convertView.findViewById(R.id.id_actionname_textview);
            itemClass.time_textview = (TextView) convertView.findViewById(R.id.id_time_textview);
            itemClass.metrocoin_textview = (TextView) convertView.findViewById(R.id.id_metrocoin_textview);
            convertView.setTag(itemClass);
        }
        // The holder is read from the tag on both paths, which works because a newly inflated view
        // had its tag set just above.
        itemClass = (ItemClass) convertView.getTag();
        MetroPointsHistoryModel mphm = mphmList.get(position);

        itemClass.actionname_textview.setText(mphm.getDescription());
        // Any amount string containing a minus sign is shown as received, and all others get a
        // plus prefix, so "5" shows "+5" while "-3" stays "-3".
        if (mphm.getMetrocoin().contains("-")) {
            itemClass.metrocoin_textview.setText(mphm.getMetrocoin());
        } else {
            itemClass.metrocoin_textview.setText("+" + mphm.getMetrocoin());
        }
        // The creation time is turned into display text by Waiter.timestamp2StringForTime, so the
        // shown format is decided by that helper.
        String timeStr = Waiter.timestamp2StringForTime(mphm.getCreateTime());
        itemClass.time_textview.setText(timeStr);
        return convertView;
    }
}
