/*
 * Lists location-update intervals as whole numbers followed by "s", and shows a check image on the
 * row whose value equals the global SystemConfig.locationRate. Rows reuse convertView, with a
 * CityItem holder kept in the view tag.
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
import com.drarolia.metro.best.config.SystemConfig;

import java.util.ArrayList;

public class SettingLoactionRateAdapter extends BaseAdapter{
    Context context;
    private LayoutInflater inflater;
    /**
     * Interval values in seconds as displayed. A null list yields zero rows.
     */
    public ArrayList<Integer> list;
    private CityItem itemClass;
    public SettingLoactionRateAdapter(Context context,ArrayList<Integer> list){
        super();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    class CityItem {
        TextView tv_rate;
        ImageView img_yes;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Integer getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A row is inflated and its holder stored in the tag only when no recycled view is given.
        // Otherwise the stored holder is fetched back.
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.item_setting_locationrate, null);
            itemClass = new CityItem();
            itemClass.tv_rate = (TextView) convertView.findViewById(R.id.tv_rate);
            itemClass.img_yes = (ImageView) convertView.findViewById(R.id.img_yes);
            convertView.setTag(itemClass);
        }else {
            itemClass = (CityItem)convertView.getTag();
        }
        // A null element in the list would throw here when it is unboxed.
        int bean = list.get(position).intValue();
        itemClass.tv_rate.setText(bean+"s");
        // Checked against SystemConfig.locationRate at bind time, so a change shows only after a
        // redraw. For example, value 5 with locationRate 5 shows the check. INVISIBLE resets
        // recycled rows and keeps the row width steady.
        if(bean == SystemConfig.locationRate){
            itemClass.img_yes.setVisibility(View.VISIBLE);
        }else{
            itemClass.img_yes.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
