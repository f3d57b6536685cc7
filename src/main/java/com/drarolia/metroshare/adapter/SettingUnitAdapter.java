/*
 * Lists selectable unit names and marks the one equal to SettingUnitActivity.newunit with a check
 * image. The selection is held in that static field, so whoever changes it must call
 * notifyDataSetChanged for the mark to move. Rows are inflated once, and their views are cached in
 * a UnitItem tag.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.setting.SettingUnitActivity;

import java.util.ArrayList;

public class SettingUnitAdapter extends BaseAdapter{
    Context context;
    private LayoutInflater inflater;
    public ArrayList<String> list;
    private UnitItem itemClass;
    public SettingUnitAdapter(Context context, ArrayList<String> list){
        super();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    class UnitItem {
        TextView tv_rate;
        ImageView img_yes;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int position) {
        // Returns String rather than Object, so callers get the unit name without a cast.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView==null) {
            convertView = inflater.inflate(R.layout.item_setting_locationrate, null);
            itemClass = new UnitItem();
            itemClass.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
            itemClass.img_yes = (ImageView) convertView.findViewById(R.id.img_yes);
            convertView.setTag(itemClass);
        }else {
            itemClass = (UnitItem)convertView.getTag();
        }
        String bean = list.get(position);
        itemClass.tv_rate.setText(bean);
        // The list entry is the receiver of equals, so a null entry throws, while a null newunit
        // just leaves every row unmarked. INVISIBLE keeps the image's space, so the row layout
        // does not shift between marked and unmarked rows.
        if(bean.equals(SettingUnitActivity.newunit)){
            itemClass.img_yes.setVisibility(View.VISIBLE);
        }else{
            itemClass.img_yes.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
