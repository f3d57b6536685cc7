/*
 * Builds home-page ad rows from a list of AdDto, inflating a new row on each call. It fills the
 * title and summary, and shows a page indicator when the ad links somewhere. It loads the picture
 * with Glide, prefixing relative paths with SystemConfig.avatarurl, and hides the header area in
 * every row.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.entity.biz.dto.AdDto;

import java.util.List;

public class HomeAdvertAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;
    private Item itemClass;
    public List<AdDto> list;

    public HomeAdvertAdapter(Context context, List<AdDto> list) {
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
        // A fresh row per call means the visibility changes below, which only ever show or only
        // ever hide, start from the layout defaults.
        convertView = inflater.inflate(R.layout.item_home_advert, null);
        Item item = new Item();
        item.lin_advert_head = (LinearLayout) convertView.findViewById(R.id.lin_advert_head);
        item.img_advert = (ImageView) convertView.findViewById(R.id.img_advert);
        item.img_advert_page = (ImageView) convertView.findViewById(R.id.img_advert_page);
        item.tv_advert_name = (TextView) convertView.findViewById(R.id.tv_advert_name);
        item.tv_advert_summary = (TextView) convertView.findViewById(R.id.tv_advert_summary);
        AdDto ad = list.get(position);
        item.tv_advert_name.setText(ad.getTitle());
        item.tv_advert_summary.setText(ad.getSummary());
        // The indicator shows when the URL is non-empty or hasCampaign is Boolean true; a null
        // hasCampaign counts as false.
        if ((ad.getAdUrl() != null && ad.getAdUrl().length() > 0)
                || (ad.getHasCampaign() != null && ad.getHasCampaign())) {
            item.img_advert_page.setVisibility(View.VISIBLE);
        }

        if (ad.getPic() != null && ad.getPic().length() > 0) {
            String url = ad.getPic();
            // This checks whether "http" occurs anywhere in the path, not only at its start. The
            // base URL is used as it stands, because this adapter never fills it.
            if (!ad.getPic().contains("http")) {
                url = SystemConfig.avatarurl + ad.getPic();
            }
            Glide.with(context).load(url)
                    .into(item.img_advert);
        } else {
            // With no picture, the image view is removed from the layout instead of left empty.
            item.img_advert.setVisibility(View.GONE);
        }

        item.lin_advert_head.setVisibility(View.GONE);
        return convertView;
    }

    class Item {
        LinearLayout lin_advert_head;// 中间广告图片区域
        ImageView img_advert;// 中间广告图片区域图片
        ImageView img_advert_page;// 中间广告图片区域下面翻页图片
        TextView tv_advert_name;// 广告标题
        TextView tv_advert_summary;// 广告摘要
    }
}
