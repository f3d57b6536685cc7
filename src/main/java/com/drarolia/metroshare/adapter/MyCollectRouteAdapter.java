/*
 * Shows saved or past routes as rows of start and end station names, one row per
 * UserCollectionLine. Rows are inflated once, and their two TextViews are cached in a RouteItem
 * tag. Each row id equals its list index, so a long-press menu can map the id back to the entry.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.po.UserCollectionLine;

import java.util.ArrayList;

/**
 * @description 收藏路线/历史路线列表adapter
 */
public class MyCollectRouteAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private RouteItem itemClass;
    public ArrayList<UserCollectionLine> list;

    public MyCollectRouteAdapter(Context context, ArrayList<UserCollectionLine> list) {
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

    // 长按菜单以id作为list下标
    @Override
    public long getItemId(int position) {
        // Example: the third row has id 2, so list.get((int) id) returns its entry; this holds
        // only while the list is unchanged between display and lookup.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and view lookup happen only when no recycled row is passed in; otherwise the
        // cached RouteItem is reused and only the text is rebound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_collect_route, null);
            itemClass = new RouteItem();
            itemClass.tv_start = (TextView) convertView.findViewById(R.id.tv_start);
            itemClass.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
            convertView.setTag(itemClass);
        } else {
            itemClass = (RouteItem) convertView.getTag();
        }
        UserCollectionLine userCollectionLine = list.get(position);
        itemClass.tv_start.setText(userCollectionLine.getStartStationName());
        itemClass.tv_end.setText(userCollectionLine.getEndStationName());

        return convertView;
    }

    class RouteItem {
        TextView tv_start;// 起点
        TextView tv_end;// 终点
    }
}
