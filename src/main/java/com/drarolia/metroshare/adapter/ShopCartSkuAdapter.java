/*
 * Shows one merchant's goods in the shopping cart and lets the user tick items, change quantities
 * and delete items. It shares state with ShopCartActivity: entries of the static
 * ShoppingCartBean.getmListGoods() list are updated in place, and changes are reported through
 * ShopCartActivity.instance.handler. Each change to selection or quantity runs refreshMerchant,
 * which recomputes the merchant's subtotal and all-selected flag and posts message 0. Deleting the
 * last item posts message 3 with the merchant's position instead. addAll must run before any
 * listener fires, because the listeners index into list.
 */
package com.drarolia.metroshare.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.ShopCartActivity;
import com.drarolia.metroshare.entity.mall.ShoppingCartBean;
import com.drarolia.metroshare.listener.ShoppingCartBiz;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * @description 购物车中某个商家下的单品列表adapter
 */
public class ShopCartSkuAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    public ArrayList<ShoppingCartBean.Goods> list;
    /**
     * Index into ShoppingCartBean.getmListGoods(); refreshMerchant writes the totals to that
     * entry, so the index must stay valid while this adapter is in use.
     */
    public int groupPosition;// 商家在购物车中的位置

    public ShopCartSkuAdapter(Context context, String merchantID, int groupPosition) {
        super();
        this.context = context;
        this.groupPosition = groupPosition;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list reference itself, so changes made here to checkbox state,
     * quantities or removals are seen by whoever else holds that list.
     */
    public void addAll(ArrayList<ShoppingCartBean.Goods> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class Item {
        CheckBox check_sku;
        TextView tv_sku_title, tv_sku_price, tv_sku_num;
        LinearLayout lin_sku_edit;
        TextView btn_sku_minus, tv_sku_editnum, btn_sku_plus, btn_sku_delete;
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

    /**
     * 重新计算商家的合计金额及全选状态,并刷新购物车
     */
    private void refreshMerchant() {
        // Sums price times quantity over checked goods only, e.g. checked items at "12.50" x2 and
        // "3" x1 give 28.0, stored as "28.00". allChecked starts false for an empty list, and any
        // unchecked item clears it. A price that is not a number makes Double.parseDouble throw.
        ShoppingCartBean bean = ShoppingCartBean.getmListGoods().get(groupPosition);
        double total = 0;
        boolean allChecked = list.size() > 0;
        for (int i = 0; i < list.size(); i++) {
            ShoppingCartBean.Goods good = list.get(i);
            if (good.isChecked()) {
                total += Double.parseDouble(good.getPrice()) * good.getNum();
            } else {
                allChecked = false;
            }
        }
        bean.setTotal(new DecimalFormat("0.00").format(total));
        bean.setIsGroupSelected(allChecked);
        // Notifies the cart activity's handler with what 0; ShopCartActivity.instance must be set
        // at this point or this line throws.
        ShopCartActivity.instance.handler.sendEmptyMessage(0);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getView stores the row position as each button's tag, and String.valueOf then
            // parseInt turns the Integer tag back into an index.
            int position = Integer.parseInt(String.valueOf(v.getTag()));
            ShoppingCartBean.Goods good = list.get(position);
            switch (v.getId()) {
                case R.id.btn_sku_minus:
                case R.id.btn_sku_plus:
                    // true is passed for the plus button and false for minus, together with the
                    // tv_sku_editnum sibling found through the button's parent view; the merchant
                    // totals are then recomputed.
                    ShoppingCartBiz.addOrReduceGoodsNum(v.getId() == R.id.btn_sku_plus, good,
                            (TextView) ((View) v.getParent()).findViewById(R.id.tv_sku_editnum));
                    refreshMerchant();
                    break;
                case R.id.btn_sku_delete:
                    // The good is removed through ShoppingCartBiz and from this list. When the
                    // list becomes empty, message 3 with groupPosition is sent and refreshMerchant
                    // is skipped.
                    ShoppingCartBiz.delGood(good.getProductID());
                    list.remove(position);
                    if (list.size() == 0) {
                        // 商家下已没有商品,从购物车移除该商家
                        Message msg = new Message();
                        msg.what = 3;
                        msg.arg1 = groupPosition;
                        ShopCartActivity.instance.handler.sendMessage(msg);
                    } else {
                        refreshMerchant();
                    }
                    break;
            }
        }
    };

    CompoundButton.OnCheckedChangeListener skuChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = Integer.parseInt(String.valueOf(buttonView.getTag()));
            ShoppingCartBean.Goods good = list.get(position);
            // A recycled checkbox may still show the previous row's state, so setChecked in
            // getView can fire this listener. Comparing with the model first stops that rebind
            // from recomputing totals or changing the good.
            if (good.isChecked() == isChecked) {
                return;
            }
            good.setChecked(isChecked);
            refreshMerchant();
        }
    };

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Item item;
        if (view == null) {
            view = inflater.inflate(R.layout.item_shopcart_sku, null);
            item = new Item();
            item.check_sku = (CheckBox) view.findViewById(R.id.check_sku);
            item.tv_sku_title = (TextView) view.findViewById(R.id.tv_sku_title);
            item.tv_sku_price = (TextView) view.findViewById(R.id.tv_sku_price);
            item.tv_sku_num = (TextView) view.findViewById(R.id.tv_sku_num);
            item.lin_sku_edit = (LinearLayout) view.findViewById(R.id.lin_sku_edit);
            item.btn_sku_minus = (TextView) view.findViewById(R.id.btn_sku_minus);
            item.tv_sku_editnum = (TextView) view.findViewById(R.id.tv_sku_editnum);
            item.btn_sku_plus = (TextView) view.findViewById(R.id.btn_sku_plus);
            item.btn_sku_delete = (TextView) view.findViewById(R.id.btn_sku_delete);
            view.setTag(item);
        } else {
            item = (Item) view.getTag();
        }
        ShoppingCartBean.Goods good = list.get(position);
        item.tv_sku_title.setText(good.getTitle());
        item.tv_sku_price.setText("￥" + good.getPrice());
        item.tv_sku_num.setText("×" + good.getNum());
        // Both the read-only "×n" label and the editing count are filled, so switching modes needs
        // only the visibility changes below.
        item.tv_sku_editnum.setText(String.valueOf(good.getNum()));
        // 编辑状态显示数量增减及删除
        if (good.isEditing()) {
            // The editing controls and the plain count replace each other, so exactly one of them
            // is visible in any row.
            item.lin_sku_edit.setVisibility(View.VISIBLE);
            item.tv_sku_num.setVisibility(View.GONE);
        } else {
            item.lin_sku_edit.setVisibility(View.GONE);
            item.tv_sku_num.setVisibility(View.VISIBLE);
        }
        // The tag and listener are set before setChecked, so a callback raised by setChecked reads
        // this row's position, not the recycled row's old one.
        item.check_sku.setTag(position);
        item.check_sku.setOnCheckedChangeListener(skuChangeListener);
        item.check_sku.setChecked(good.isChecked());
        item.btn_sku_minus.setTag(position);
        item.btn_sku_plus.setTag(position);
        item.btn_sku_delete.setTag(position);
        item.btn_sku_minus.setOnClickListener(listener);
        item.btn_sku_plus.setOnClickListener(listener);
        item.btn_sku_delete.setOnClickListener(listener);
        // The button tags and listeners are rebound on each call for the same reason, so a click
        // always refers to the row's current position.
        return view;
    }

}
