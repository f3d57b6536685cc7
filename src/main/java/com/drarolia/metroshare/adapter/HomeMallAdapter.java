/*
 * Renders recommended mall products as cells with a Glide-loaded logo, a name, a combined price
 * label and an optional award-token line. getView inflates a fresh item_home_mall view per
 * position. The price text is built from two string fields of RecommendProduct: a minimum SKU
 * price and a points price.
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
import com.drarolia.metroshare.entity.mall.RecommendProduct;

import java.util.List;

public class HomeMallAdapter extends BaseAdapter {

    Context context;
    public List<RecommendProduct> list;
    private LayoutInflater inflater;
    private Item itemClass;

    class Item {
        TextView tv_mall_name, tv_mallprice, skill_awordtoken;
        LinearLayout lin_skill_awordtoken;
    }

    public HomeMallAdapter(Context context, List<RecommendProduct> list) {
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
        convertView = inflater.inflate(R.layout.item_home_mall,
                null);
        ImageView mallImg = (ImageView) convertView.findViewById(R.id.img_mall);
        itemClass = new Item();
        itemClass.tv_mall_name = (TextView) convertView.findViewById(R.id.tv_mall_name);
        itemClass.tv_mallprice = (TextView) convertView.findViewById(R.id.tv_mallprice);
        itemClass.skill_awordtoken = (TextView) convertView.findViewById(R.id.skill_awordtoken);
        itemClass.lin_skill_awordtoken = (LinearLayout) convertView.findViewById(R.id.lin_skill_awordtoken);

        RecommendProduct rp = list.get(position);
        Glide.with(context).load(rp.getLogoUrl_300()).
                into(mallImg);
        itemClass.tv_mall_name.setText(rp.getName());
        // The cash part is left out when the minimum price is null, empty or the string "0";
        // otherwise it gets a ￥ prefix, so "12" becomes "￥12".
        String priceStr = "";
        if (rp.getSkuMinPrice() == null || rp.getSkuMinPrice().equals("") ||
                rp.getSkuMinPrice().equals("0")) {
            priceStr = "";
        } else {
            priceStr = "￥" + rp.getSkuMinPrice();
        }
        // A points value other than null or "0" is joined with a plus sign when a cash part
        // exists. Price "12" with points "100" gives "￥12+100积分", and price "0" with points "100"
        // gives "100积分". If both are absent the label is empty.
        if (rp.getPoint() != null && !rp.getPoint().equals("0")) {
            if (priceStr.length() > 0) {
                priceStr = priceStr + "+" + rp.getPoint() + "积分";
            } else {
                priceStr = rp.getPoint() + "积分";
            }
        }
        itemClass.tv_mallprice.setText(priceStr);
        // The award line is filled only for a non-null token other than "0"; otherwise its whole
        // container is hidden rather than showing an empty label.
        if (rp.getAwardToken() != null && !rp.getAwardToken().equals("0")) {
            itemClass.skill_awordtoken.setText("奖" + rp.getAwardToken() + "METRO积分");
        } else {
            itemClass.lin_skill_awordtoken.setVisibility(View.GONE);
        }

        return convertView;
    }
}
