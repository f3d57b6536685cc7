/*
 * Lists past station-to-station queries from UserCollectionLine entries, and uses the last
 * position as a clear-history row instead of a query. Rows are recycled through a holder in the
 * view's tag. Each bind switches between the query area and the clear area.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.po.UserCollectionLine;

import java.util.ArrayList;

public class HistorySearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private SubweySiteItem itemClass;
    public ArrayList<UserCollectionLine> list;

    public HistorySearchAdapter(Context context, ArrayList<UserCollectionLine> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_use_site, null);
            itemClass = new SubweySiteItem();
            itemClass.tv_start = (TextView) convertView.findViewById(R.id.tv_start);
            itemClass.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
            itemClass.lin_use_site = (LinearLayout) convertView.findViewById(R.id.lin_use_site);
            itemClass.lin_clear = (LinearLayout) convertView.findViewById(R.id.lin_clear);
            convertView.setTag(itemClass);
        } else {
            itemClass = (SubweySiteItem) convertView.getTag();
        }
        // The entry at the last index is never displayed. With four entries, positions 0 to 2 show
        // start and end stations, and position 3 shows only the clear area.
        if (position == list.size() - 1) {
            itemClass.lin_use_site.setVisibility(View.GONE);
            itemClass.lin_clear.setVisibility(View.VISIBLE);
        } else {
            // Both areas are set in each branch because a recycled view may have been the clear
            // row before.
            itemClass.lin_use_site.setVisibility(View.VISIBLE);
            itemClass.lin_clear.setVisibility(View.GONE);
            UserCollectionLine userCollectionLine = list.get(position);
            itemClass.tv_start.setText(userCollectionLine.getStartStationName());
            itemClass.tv_end.setText(userCollectionLine.getEndStationName());
        }

        return convertView;
    }

    class SubweySiteItem {
        TextView tv_start;
        TextView tv_end;
        LinearLayout lin_use_site;// 历史查询区
        LinearLayout lin_clear;// 清除历史区
    }
}
