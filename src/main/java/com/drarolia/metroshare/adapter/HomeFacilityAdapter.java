/*
 * Supplies a list or grid widget with one icon cell per MetroStationFacility, showing the facility
 * logo loaded by Glide over a recoloured background. getView inflates a new item_home_facility
 * cell for every position, and getCount and getItem read the public list directly, so a caller can
 * replace or edit that list and then refresh the widget.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.po.MetroStationFacility;

import java.util.List;

public class HomeFacilityAdapter extends BaseAdapter {

    Context context;
    public List<MetroStationFacility> list;
    private LayoutInflater inflater;
    private Item itemClass;

    class Item {
        ImageView img_facility;
    }

    public HomeFacilityAdapter(Context context, List<MetroStationFacility> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the widget shows no cells instead of failing.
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
        convertView = inflater.inflate(R.layout.item_home_facility,
                null);
        itemClass = new Item();
        itemClass.img_facility = (ImageView) convertView.findViewById(R.id.img_facility);
        convertView.setTag(itemClass);
        String logo = list.get(position).getFacility().getLogo();
        Glide.with(context).load(logo).into(itemClass.img_facility);
        // The cast requires the image view's background in item_home_facility to be a
        // GradientDrawable, whose fill is then set to the same fixed colour for every cell.
        GradientDrawable gd = (GradientDrawable) itemClass.img_facility.getBackground();
        gd.setColor(Color.parseColor("#5777e3"));
        return convertView;
    }
}
