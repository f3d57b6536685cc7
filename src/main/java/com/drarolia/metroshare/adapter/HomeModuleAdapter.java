/*
 * Shows the home-screen shortcut modules, one cell per CommonAD, with a cover image loaded by
 * Glide and a caption taken from the ad name. getView inflates a new item_home_module view for
 * every position. When SystemConfig.appLanguage is 1, it swaps six known Chinese module names for
 * fixed English captions before setting the text.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.entity.po.CommonAD;

import java.util.List;

public class HomeModuleAdapter extends BaseAdapter {

    Context context;
    public List<CommonAD> list;
    private LayoutInflater inflater;
    private Item itemClass;

    class Item {
        ImageView img_home_module;
        TextView tv_home_module;
    }

    public HomeModuleAdapter(Context context, List<CommonAD> list) {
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
        convertView = inflater.inflate(R.layout.item_home_module,
                null);
        itemClass = new Item();
        itemClass.img_home_module = (ImageView) convertView.findViewById(R.id.img_home_module);
        itemClass.tv_home_module = (TextView) convertView.findViewById(R.id.tv_home_module);
        convertView.setTag(itemClass);

        CommonAD ad = list.get(position);
        String url = ad.getCover();
        // The cover string is handed straight to Glide as the load source, and Glide fills the
        // image view once the load completes.
        Glide.with(context).load(url).into(itemClass.img_home_module);

        String name = ad.getName();
        // Matching is exact string equality on the ad name, so "报站" becomes "Report". A name not
        // in this chain, or any appLanguage other than 1, keeps the name exactly as received.
        if (SystemConfig.appLanguage == 1) {
            if (ad.getName().equals("赚积分")) {
                name = "Points";
            } else if (ad.getName().equals("有奖调查")) {
                name = "Survey";
            } else if (ad.getName().equals("报站")) {
                name = "Report";
            } else if (ad.getName().equals("首末班")) {
                name = "Routes";
            } else if (ad.getName().equals("有问必答")) {
                name = "Robot";
            } else if (ad.getName().equals("健康码")) {
                name = "GreenPass";
            }
        }

        itemClass.tv_home_module.setText(name);
        return convertView;
    }
}
