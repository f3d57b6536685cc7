/*
 * Lists the SKU lines of an order, each with its title, price, quantity and logo, and recycles row
 * views through the Item holder kept in each view's tag. The data arrives through addAll, which
 * replaces the list and asks the view to redraw; until then getCount is 0 and no rows show.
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
import com.drarolia.metroshare.entity.mall.OrderTrade;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderTradeSkuAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    public ArrayList<OrderTrade.ShopCart> list;
    DecimalFormat df;

    public OrderTradeSkuAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The pattern gives at least one integer digit and exactly two decimals, so 0.5 formats as
        // 0.50 and 12 as 12.00.
        df = new DecimalFormat("######0.00");
    }

    /**
     * Replaces the current list reference instead of appending to it.
     */
    public void addAll(ArrayList<OrderTrade.ShopCart> list) {
        this.list = list;
        notifyDataSetChanged();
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
    public View getView(int position, View view, ViewGroup parent) {
        Item item;
        // A row is inflated only when no view is offered for reuse; otherwise its stored Item is
        // read back, and every field is set again below.
        if (view == null) {
            view = inflater.inflate(R.layout.item_ordertrade_sku, null);
            item = new Item();
            item.tv_sku_title = (TextView) view.findViewById(R.id.tv_sku_title);
            item.tv_sku_price = (TextView) view.findViewById(R.id.tv_sku_price);
            item.tv_sku_num = (TextView) view.findViewById(R.id.tv_sku_num);
            item.img_sku = (ImageView) view.findViewById(R.id.img_sku);
            view.setTag(item);
        } else {
            item = (Item) view.getTag();
        }
        OrderTrade.ShopCart s = list.get(position);
        item.tv_sku_title.setText(s.getTitle());
        // The price text joins cash and points: price 12.5 with point 100 gives ￥12.50+100.00积分,
        // points alone give +100.00积分, and if both are zero the text is empty.
        String price = "";
        if (s.getPrice() > 0.0) {
            price = "￥" + df.format(s.getPrice());
        }
        if (s.getPoint() > 0.0) {
            price += "+" + df.format(s.getPoint()) + "积分";
        }
        item.tv_sku_price.setText(price);
        // Every ".0" in the text is removed, so a quantity that prints as 2.0 shows as ×2.
        String num = "×" + String.valueOf(s.getQuantity());
        num = num.replace(".0", "");
        item.tv_sku_num.setText(num);
        String img = s.getLogoUrl();
        // Glide is called only for a non-empty logo URL.
        if (img.length() > 0) {
            Glide.with(context).load(img).into(item.img_sku);
        }
        return view;
    }

    class Item {
        TextView tv_sku_title;
        TextView tv_sku_price;
        TextView tv_sku_num;
        ImageView img_sku;
    }

}
