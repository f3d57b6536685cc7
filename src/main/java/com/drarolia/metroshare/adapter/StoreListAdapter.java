/*
 * Lists the stores to choose from when placing an order, by name, one row per OrderTrade.Store.
 * The row's TextView is cached in an Item tag after the first inflation.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.mall.OrderTrade;

import java.util.ArrayList;

/**
 * @description 下单选择门店列表adapter
 */
public class StoreListAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    /**
     * Public; a null list gives zero rows, and after a change the caller must call
     * notifyDataSetChanged.
     */
    public ArrayList<OrderTrade.Store> list;

    public StoreListAdapter(Context context, ArrayList<OrderTrade.Store> list) {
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
        // All stores share id 0, so a click handler has to use the position.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Item item;
        // Inflation happens only when there is no view to recycle; otherwise the Item in the tag
        // supplies the TextView.
        if (view == null) {
            view = inflater.inflate(R.layout.item_store, null);
            item = new Item();
            item.tv_store_name = (TextView) view.findViewById(R.id.tv_store_name);
            view.setTag(item);
        } else {
            item = (Item) view.getTag();
        }
        OrderTrade.Store s = list.get(position);
        item.tv_store_name.setText(s.getStoreName());
        return view;
    }

    class Item {
        TextView tv_store_name;
    }

}
