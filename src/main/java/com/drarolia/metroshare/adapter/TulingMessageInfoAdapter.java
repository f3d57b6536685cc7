/*
 * Feeds a list widget with article rows taken from a list of TulingMessage.ArticleList entries.
 * getCount and getItem treat a null list as empty. getView inflates item_tuling_info only when no
 * recycled view is offered, caches its three child views in an Item holder kept as the view tag,
 * then binds article text, source text and an optional icon loaded by Glide. The list field is
 * public and read on every call, so callers that replace or change it must call
 * notifyDataSetChanged before the rows reflect it.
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
import com.drarolia.metroshare.entity.TulingMessage;

import java.util.ArrayList;

/**
 * @description 图灵回复的新闻/菜谱等列表adapter
 */
public class TulingMessageInfoAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    /**
     * getView indexes this without a null check; that holds because getCount reports 0 rows when
     * it is null.
     */
    public ArrayList<TulingMessage.ArticleList> list;

    public TulingMessageInfoAdapter(Context context, ArrayList<TulingMessage.ArticleList> list) {
        super();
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Item item;
        if (view == null) {
            // Inflated with a null parent, so layout params on the root of item_tuling_info are
            // not applied against the list.
            view = inflater.inflate(R.layout.item_tuling_info, null);
            item = new Item();
            item.img_icon = (ImageView) view.findViewById(R.id.img_icon);
            item.tv_article = (TextView) view.findViewById(R.id.tv_article);
            item.tv_source = (TextView) view.findViewById(R.id.tv_source);
            // The holder rides on the tag so a recycled view skips the three findViewById lookups.
            view.setTag(item);
        } else {
            item = (Item) view.getTag();
        }
        TulingMessage.ArticleList a = list.get(position);
        item.tv_article.setText(a.getArticle());
        item.tv_source.setText(a.getSource());
        String img = a.getIcon();
        // The GONE branch matters for recycled rows: a view that showed an icon for an earlier
        // position would otherwise stay VISIBLE with the old image.
        if (img != null && img.length() > 0) {
            item.img_icon.setVisibility(View.VISIBLE);
            Glide.with(context).load(img).into(item.img_icon);
        } else {
            item.img_icon.setVisibility(View.GONE);
        }
        return view;
    }

    class Item {
        ImageView img_icon;
        TextView tv_article;
        TextView tv_source;
    }

}
