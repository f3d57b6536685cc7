/*
 * Shows saved stations as one-line rows, each holding the station name of one CollectStationDto. A
 * row is inflated once and its TextView is cached in a SiteItem tag. The row id equals the list
 * index for long-press lookups.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.CollectStationDto;

import java.util.ArrayList;

/**
 * @description 收藏站点列表adapter
 */
public class MyCollectSiteAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private SiteItem itemClass;
    /**
     * Public and read on every call; a caller that replaces or edits it must call
     * notifyDataSetChanged, and a null list yields zero rows.
     */
    public ArrayList<CollectStationDto> list;

    public MyCollectSiteAdapter(Context context, ArrayList<CollectStationDto> list) {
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
        // Example: id 0 is the first station, so a context-menu handler can index list with the id
        // directly.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are built only when there is nothing to recycle; a reused row brings its
        // SiteItem in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_collect_site, null);
            itemClass = new SiteItem();
            itemClass.tv_site_name = (TextView) convertView.findViewById(R.id.tv_site_name);
            convertView.setTag(itemClass);
        } else {
            itemClass = (SiteItem) convertView.getTag();
        }
        CollectStationDto dto = list.get(position);
        itemClass.tv_site_name.setText(dto.getStationName());

        return convertView;
    }

    class SiteItem {
        TextView tv_site_name;
    }
}
