/*
 * Lists the user's tickets from order details, where each row shows a logo, a title, a merchant
 * name and a validity text. Rows are inflated only when none can be reused, and a holder of their
 * four views is kept in the tag. Glide loads the logo into the row's ImageView.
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
import com.drarolia.metroshare.entity.mall.OrderDetail;

import java.util.ArrayList;

/**
 * @description 我的票券列表adapter
 */
public class MyticketAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    public ArrayList<OrderDetail> list;

    public MyticketAdapter(Context context, ArrayList<OrderDetail> list) {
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
        // Every ticket row reports id 0, so selection has to go by position.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A local holder taken from the view's tag, so each call works on the views of the row it
        // is binding.
        Item item;
        if (view == null) {
            view = inflater.inflate(R.layout.item_myticket, null);
            item = new Item();
            item.img_ticket = (ImageView) view.findViewById(R.id.img_ticket);
            item.tv_ticket_title = (TextView) view.findViewById(R.id.tv_ticket_title);
            item.tv_ticket_merchant = (TextView) view.findViewById(R.id.tv_ticket_merchant);
            item.tv_ticket_period = (TextView) view.findViewById(R.id.tv_ticket_period);
            view.setTag(item);
        } else {
            item = (Item) view.getTag();
        }
        OrderDetail o = list.get(position);
        // The text fields are set unconditionally, so every rebind replaces what a recycled row
        // showed.
        item.tv_ticket_title.setText(o.getTitle());
        item.tv_ticket_merchant.setText(o.getMerchantName());
        item.tv_ticket_period.setText(o.getPeriodTimeView());
        String img = o.getLogoUrl();
        // Loading is skipped for a null or empty URL, and in that case a reused row keeps its
        // earlier image.
        if (img != null && img.length() > 0) {
            Glide.with(context).load(img).into(item.img_ticket);
        }
        return view;
    }

    class Item {
        ImageView img_ticket;
        TextView tv_ticket_title;
        TextView tv_ticket_merchant;
        TextView tv_ticket_period;
    }

}
