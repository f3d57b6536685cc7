/*
 * Builds one row per NearFirstLastTimeDto with two columns of station times: entries of the first
 * map fill lin_ftime and entries of the last map fill lin_ltime. For each map entry getView
 * inflates an item_home_fltimes_0 TableRow, writes the key as the end-station name and the value
 * as the arrival time, and appends the row. A DTO with two first entries and two last entries
 * therefore yields four sub-rows. The row view is inflated afresh on every call, so sub-rows from
 * an earlier position are never carried over.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.web.dto.NearFirstLastTimeDto;

import java.util.List;
import java.util.Map;

public class HomeFltimesAdapter extends BaseAdapter {

    Context context;
    public List<NearFirstLastTimeDto> list;
    private LayoutInflater inflater;
    private Item itemClass;

    class Item {
        LinearLayout lin_ftime, lin_ltime;
    }

    public HomeFltimesAdapter(Context context, List<NearFirstLastTimeDto> list) {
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
        convertView = inflater.inflate(R.layout.item_home_fltimes,
                null);
        itemClass = new Item();
        itemClass.lin_ftime = (LinearLayout) convertView.findViewById(R.id.lin_ftime);
        itemClass.lin_ltime = (LinearLayout) convertView.findViewById(R.id.lin_ltime);

        NearFirstLastTimeDto dto = list.get(position);
        Map<String, String> firstmap = dto.getFirst();
        Map<String, String> lastmap = dto.getLast();
        // One LayoutParams instance is shared by every sub-row. The weight 3.0 passed here is
        // overwritten with 1.0 on the next line, so each row ends up with weight 1.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f);
        lp.weight = 1.0f;

        // Rows appear in the iteration order of the map returned by getFirst, and both maps must
        // be non-null for these loops to run.
        for (Map.Entry<String, String> entry : firstmap.entrySet()) {
            TableRow tablerow = (TableRow) inflater.
                    inflate(R.layout.item_home_fltimes_0, null);
            tablerow.setLayoutParams(lp);
            TextView endStationName = (TextView) tablerow.findViewById(R.id.tv_endStationName);
            TextView arriveTime = (TextView) tablerow.findViewById(R.id.tv_arriveTime);
            endStationName.setText(entry.getKey());
            arriveTime.setText(entry.getValue());
            itemClass.lin_ftime.addView(tablerow);
        }
        // Mirrors the loop above for the last map, adding its rows to lin_ltime.
        for (Map.Entry<String, String> entry : lastmap.entrySet()) {
            TableRow tablerow = (TableRow) inflater.
                    inflate(R.layout.item_home_fltimes_0, null);
            tablerow.setLayoutParams(lp);
            TextView endStationName = (TextView) tablerow.findViewById(R.id.tv_endStationName);
            TextView arriveTime = (TextView) tablerow.findViewById(R.id.tv_arriveTime);
            endStationName.setText(entry.getKey());
            arriveTime.setText(entry.getValue());
            itemClass.lin_ltime.addView(tablerow);
        }
        convertView.setTag(itemClass);
        return convertView;
    }
}
