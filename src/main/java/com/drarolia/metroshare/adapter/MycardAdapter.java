/*
 * Lists the user's coupons, and its description says coupon choice at checkout uses it too. Each
 * row shows a logo, a price label, a name and a validity text from one UserCouponCode. A holder is
 * built when a row is first inflated, kept in the view's tag and reused. The price label is parsed
 * as HTML, and Glide loads the logo into the row.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarolia.metro.best.R;
import com.drarolia.metroshare.entity.mall.UserCouponCode;

import java.util.ArrayList;

/**
 * @description 我的优惠券列表adapter(下单选择优惠券共用)
 */
public class MycardAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    public ArrayList<UserCouponCode> list;

    public MycardAdapter(Context context, ArrayList<UserCouponCode> list) {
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
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A local holder rather than a field, taken from the tag on each call, so it always
        // belongs to the row being bound.
        Item item;
        if (view == null) {
            view = inflater.inflate(R.layout.item_mycard, null);
            item = new Item();
            item.img_coupon = (ImageView) view.findViewById(R.id.img_coupon);
            item.tv_couponPriceName = (TextView) view.findViewById(R.id.tv_couponPriceName);
            item.tv_couponName = (TextView) view.findViewById(R.id.tv_couponName);
            item.tv_periodDateView = (TextView) view.findViewById(R.id.tv_periodDateView);
            view.setTag(item);
        } else {
            item = (Item) view.getTag();
        }
        UserCouponCode c = list.get(position);
        // Html.fromHtml lets the price name carry markup; a null name clears the text instead of
        // being passed to the parser.
        if (c.getCouponPriceName() != null) {
            item.tv_couponPriceName.setText(Html.fromHtml(c.getCouponPriceName()));
        } else {
            item.tv_couponPriceName.setText("");
        }
        // The name and validity text are set on every call, so a recycled row never keeps the
        // previous coupon's wording.
        item.tv_couponName.setText(c.getCouponName());
        item.tv_periodDateView.setText(c.getPeriodDateView());
        String img = c.getLogoUrl();
        // A null or empty logo URL skips the load, so a recycled row then keeps whatever image it
        // showed before.
        if (img != null && img.length() > 0) {
            Glide.with(context).load(img).into(item.img_coupon);
        }
        return view;
    }

    class Item {
        ImageView img_coupon;
        TextView tv_couponPriceName;
        TextView tv_couponName;
        TextView tv_periodDateView;
    }

}
