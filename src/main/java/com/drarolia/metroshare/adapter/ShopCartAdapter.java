/*
 * Renders one shopping-cart row per merchant, each with a nested sku list, a select-all checkbox,
 * delivery radio buttons, an edit toggle and a checkout button. A merchant's delivery mode is a
 * number: divisibility by 2 enables the first option and divisibility by 3 the second, and the
 * user's choice is stored as 2 or 3. Three shared listener instances find their merchant through
 * the integer position that getView writes into each view tag. They change the beans in list, then
 * call notifyDataSetChanged or post message 0 to ShopCartActivity.instance.handler. Checkout
 * gathers the checked goods and opens OrderTradeActivity with them.
 */
package com.drarolia.metroshare.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.activity.OrderTradeActivity;
import com.drarolia.metroshare.activity.ShopCartActivity;
import com.drarolia.metroshare.common.Waiter;
import com.drarolia.metroshare.entity.SerializableMap;
import com.drarolia.metroshare.entity.mall.ShoppingCartBean;
import com.drarolia.metroshare.express.views.ChildListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class ShopCartAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    public List<ShoppingCartBean> list;
    private Item itemClass;
    /**
     * Replaced on every getView, so it holds only the most recently bound row's adapter.
     */
    public ShopCartSkuAdapter skuAdapter;
    int delivery = 0;
    boolean editing = false;

    public ShopCartAdapter(Context context, List<ShoppingCartBean> list) {
        super();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    class Item {
        CheckBox check_merchant;
        ChildListView skuListView;
        LinearLayout lin_shopcart_sku, lin_shopcart_youhui, lin_shopcart_delivery, lin_shopcart_submit;
        TextView tv_merchant_name, btn_cart_edt, tv_total, btn_sku_submit;
        RadioGroup radiogroup_promotion, radiogroup_delivery;
        RadioButton radio_delivery_0, radio_delivery_1;

    }

    /**
     * Progress dialog shown while a checkout is checked. It is created anew on each submit.
     */
    public Dialog dialog;
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the Integer position set in getView, so it parses back to the row
            // index.
            int position = Integer.parseInt(String.valueOf(v.getTag()));
            ShoppingCartBean bean = list.get(position);
            switch (v.getId()) {
                case R.id.btn_cart_edt:
                    // Flips edit mode for the merchant and every one of its goods. Leaving edit
                    // mode sends message 0 to ShopCartActivity's handler.
                    boolean isEditing = !list.get(position).isEditing();
                    list.get(position).setIsEditing(isEditing);

                    for (int i = 0; i < list.get(position).getGoods().size(); i++) {
                        list.get(position).getGoods().get(i).setIsEditing(isEditing);
                    }
                    notifyDataSetChanged();
                    if (!isEditing) {
                        ShopCartActivity.instance.handler.sendEmptyMessage(0);
                    }

                    break;
                case R.id.btn_sku_submit:
                    // A null choice means no delivery radio is selected. The submit stops here,
                    // before the dialog is shown.
                    if (bean.getChooseDeliveryMode() == null) {
                        Waiter.alertErrorMessage("请选择配送方式", context);
                        return;
                    }
                    dialog = Waiter.initProgressDialog(ShopCartActivity.instance, "提交中...");
                    dialog.show();

                    IdentityHashMap<String, Object> hmParams = new IdentityHashMap<String, Object>();

                    // check if can deliver and get params
                    boolean enableDelivery = true;
                    int count = 0;
                    for (int i = 0; i < bean.getGoods().size(); i++) {
                        ShoppingCartBean.Goods good = bean.getGoods().get(i);
                        if (good.isChecked()) {
                            // can deliver
                            int dMode = good.getDelivery() % bean.getChooseDeliveryMode();
                            // An item fits when its delivery value is divisible by the chosen
                            // mode. For example, delivery 6 with mode 3 leaves 0 and is accepted,
                            // while delivery 2 with mode 3 leaves 2 and is rejected.
                            if(dMode != 0 ){
                                enableDelivery = false;
                                Waiter.alertErrorMessage(good.getTitle() + "不支持所选的配送方式",context);
                                list.get(position).getGoods().get(i).setChecked(false);
                                // A rejected item is unchecked and its price times quantity is
                                // taken off the merchant total, kept to two decimals. For example,
                                // "30.00" minus 12.50 times 2 gives "5.00".
                                double total_d = Double.parseDouble(bean.getTotal()) - Double.parseDouble(good.getPrice()) * good.getNum();
                                bean.setTotal(new DecimalFormat("0.00").format(total_d));
                            }else{
                                String promotionID = "sku";
                                // Goods with a non-empty promotion list are sent with the
                                // "promotion" prefix, and all others with "sku".
                                if (good.getSkuPromotionList() != null && good.getSkuPromotionList().size() > 0) {
                                    promotionID = "promotion";
                                }
                                String shopcartItem = promotionID + "_" + good.getShopCartID() + "|" + bean.getMerchantID() + "|" + "0";// 代金劵固定为0
                                // new String gives each entry a distinct key object.
                                // IdentityHashMap compares keys by reference, so several
                                // "shopcart[]" entries can coexist.
                                hmParams.put(new String("shopcart[]"), shopcartItem);
                                count++;
                            }
                        }
                    }
                    // Every checked item is examined before this point, so each rejected item gets
                    // its own alert. Any rejection then aborts the whole submit and asks the
                    // activity to refresh.
                    if(!enableDelivery){
                        dialog.dismiss();
                        Message msg = new Message();
                        msg.what = 0;
                        ShopCartActivity.instance.handler.sendMessage(msg);
                        return;
                    }
                    // No accepted item means nothing to order, for example when all goods are
                    // unchecked.
                    if (count < 1) {
                        Waiter.alertErrorMessage("请选择商品", context);
                        dialog.dismiss();
                        return;
                    }

                    dialog.dismiss();
                    // 构造下单页面传值对象
                    hmParams.put(new String("merchantID"), bean.getMerchantID());
                    hmParams.put("delivery", bean.getChooseDeliveryMode());
                    Intent oIntent = new Intent(context, OrderTradeActivity.class);
                    Bundle mBundle = new Bundle();
                    SerializableMap m = new SerializableMap();
                    m.setMap(hmParams);
                    mBundle.putSerializable("map", m);
                    oIntent.putExtra("b", mBundle);
                    // This flag lets the activity start from a context that is not an Activity.
                    oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(oIntent);

                    break;
            }
        }
    };

    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // radio_delivery_0 stores mode 2 and radio_delivery_1 stores mode 3. Any other id,
            // such as -1 after a clear, leaves the stored choice unchanged.
            int position = Integer.parseInt(String.valueOf(group.getTag()));
            switch (checkedId) {
                case R.id.radio_delivery_0:
                    list.get(position).setChooseDeliveryMode(2);
                    break;
                case R.id.radio_delivery_1:
                    list.get(position).setChooseDeliveryMode(3);
                    break;
            }
        }
    };

    CompoundButton.OnCheckedChangeListener merchantChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = Integer.parseInt(String.valueOf(buttonView.getTag()));
            ShoppingCartBean bean = list.get(position);
            if (bean.isChecking()) {
                return;// 避免造成死循环
            }
            // The total is rebuilt from scratch. Checking sums price times quantity over every
            // item, and unchecking gives 0. For example, 3.5×2 plus 1×1 is stored as "8.0".
            double total = 0;
            for (int i = 0; i < bean.getGoods().size(); i++) {
                list.get(position).getGoods().get(i).setChecked(isChecked);
                if (isChecked) {
                    ShoppingCartBean.Goods good = list.get(position).getGoods().get(i);
                    total += Double.parseDouble(good.getPrice()) * good.getNum();
                }
            }
            bean.setTotal(String.valueOf(total));
            list.get(position).setIsGroupSelected(isChecked);
            notifyDataSetChanged();
        }
    };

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Cleared so a holder from an earlier row is never reused by mistake.
        itemClass = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shopcart, null);
            itemClass = new Item();
            itemClass.check_merchant = (CheckBox) convertView.findViewById(R.id.check_merchant);
            itemClass.lin_shopcart_sku = (LinearLayout) convertView.findViewById(R.id.lin_shopcart_sku);
            itemClass.lin_shopcart_youhui = (LinearLayout) convertView.findViewById(R.id.lin_shopcart_youhui);
            itemClass.lin_shopcart_delivery = (LinearLayout) convertView.findViewById(R.id.lin_shopcart_delivery);
            itemClass.lin_shopcart_submit = (LinearLayout) convertView.findViewById(R.id.lin_shopcart_submit);
            itemClass.tv_merchant_name = (TextView) convertView.findViewById(R.id.tv_merchant_name);
            itemClass.btn_cart_edt = (TextView) convertView.findViewById(R.id.btn_cart_edt);
            itemClass.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
            itemClass.btn_sku_submit = (TextView) convertView.findViewById(R.id.btn_sku_submit);
            itemClass.skuListView = (ChildListView) convertView.findViewById(R.id.skuListView);
            itemClass.radiogroup_promotion = (RadioGroup) convertView.findViewById(R.id.radiogroup_promotion);
            itemClass.radiogroup_delivery = (RadioGroup) convertView.findViewById(R.id.radiogroup_delivery);
            itemClass.radio_delivery_0 = (RadioButton) convertView.findViewById(R.id.radio_delivery_0);
            itemClass.radio_delivery_1 = (RadioButton) convertView.findViewById(R.id.radio_delivery_1);
            convertView.setTag(itemClass);
        } else {
            itemClass = (Item) convertView.getTag();
        }

        ShoppingCartBean bean = list.get(position);
        // 设置单品信息
        ArrayList<ShoppingCartBean.Goods> goodsList = bean.getGoods();
        // A new sku adapter is built on each bind, with this merchant's ID and row position, and
        // filled with its goods.
        skuAdapter = new ShopCartSkuAdapter(context, bean.getMerchantID(), position);
        skuAdapter.addAll(goodsList);
        itemClass.skuListView.setAdapter(skuAdapter);

        itemClass.check_merchant.setOnCheckedChangeListener(null);// 复用的行: 旧监听器不可改别的商家
        itemClass.check_merchant.setChecked(bean.isGroupSelected());// 全选状态
        itemClass.tv_merchant_name.setText(bean.getMerchantName());
        itemClass.tv_total.setText("￥" + bean.getTotal());
        // In edit mode the submit area is hidden but keeps its layout space.
        if (bean.isEditing()) {
            itemClass.btn_cart_edt.setText("完成");
            itemClass.lin_shopcart_submit.setVisibility(View.INVISIBLE);
        } else {
            itemClass.btn_cart_edt.setText("编辑");
            itemClass.lin_shopcart_submit.setVisibility(View.VISIBLE);
        }
        // The listener is detached so that clearing and restoring the radios below does not write
        // back into the bean.
        itemClass.radiogroup_delivery.setOnCheckedChangeListener(null);
        itemClass.radiogroup_delivery.clearCheck();
        itemClass.radio_delivery_0.setVisibility(View.VISIBLE);
        itemClass.radio_delivery_1.setVisibility(View.VISIBLE);
        // Mode 6 shows both options, 2 only the first and 3 only the second. A null mode leaves
        // both visible and restores no choice.
        if (bean.getDeliveryMode() != null) {
            Integer deliveryMode = bean.getDeliveryMode();
            if (deliveryMode % 2 != 0) {
                itemClass.radio_delivery_0.setVisibility(View.GONE);
            }
            if (deliveryMode % 3 != 0) {
                itemClass.radio_delivery_1.setVisibility(View.GONE);
            }
            // 设置用户配送选择
            if (bean.getChooseDeliveryMode() != null) {
                if (bean.getChooseDeliveryMode() == 2) {
                    itemClass.radio_delivery_0.setChecked(true);
                } else if (bean.getChooseDeliveryMode() == 3) {
                    itemClass.radio_delivery_1.setChecked(true);
                }
            }
        }

        // Listeners and position tags are rewritten on every bind so a recycled row routes its
        // events to the merchant it now shows.
        itemClass.radiogroup_delivery.setOnCheckedChangeListener(checkedChangeListener);// 商家配送方式监听
        itemClass.btn_sku_submit.setOnClickListener(listener);// 设置结算监听器
        itemClass.btn_cart_edt.setTag(position);
        itemClass.radiogroup_delivery.setTag(position);// 配送方式设置tag
        itemClass.btn_sku_submit.setTag(position);
        itemClass.btn_cart_edt.setOnClickListener(listener);// 编辑监听
        itemClass.check_merchant.setTag(position);
        itemClass.check_merchant.setOnCheckedChangeListener(merchantChangeListener);// 设置单品全选
        return convertView;
    }
}
