/*
 * Holds the shopping cart's selection and quantity logic over a list of ShoppingCartBean groups,
 * each with its own Goods list. The select methods flip checked flags on goods and groups and keep
 * each group's flag in step with its goods. They return whether every group is now selected, so
 * the caller can update its select-all control, and checkItem swaps that control's image.
 * getShoppingCount sums the checked goods into a count and a price, kept as strings and combined
 * with AppTools arithmetic. Quantity changes go to the bean and the given TextView at once, then
 * to ScService on a background AsyncTask whose result is not read.
 */
package com.drarolia.metroshare.listener;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.entity.mall.ShoppingCartBean;
import com.drarolia.metroshare.express.application.MainApplication;
import com.drarolia.metroshare.service.ScService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主要功能:购物车业务类
 *
 */
public class ShoppingCartBiz {



    public static boolean selectAll(List<ShoppingCartBean> shopCaptList, boolean curIsSelected, ImageView imageView) {
        boolean isSelect = false;
        // The flag is inverted first and that new value goes to the image, every group and every
        // good. The result is therefore the opposite of the argument, and an empty list only
        // changes the image.
        curIsSelected = !curIsSelected;
        isSelect = curIsSelected;
        checkItem(curIsSelected, imageView);
        for (int x = 0; x < shopCaptList.size(); x++) {
            shopCaptList.get(x).setIsGroupSelected(curIsSelected);
            for (int y = 0; y < shopCaptList.get(x).getGoods().size(); y++) {
                shopCaptList.get(x).getGoods().get(y).setChecked(curIsSelected);
            }
        }
        return isSelect;
    }

    /**
     * True when each group is selected, and also for an empty list, since the loop never runs.
     */
    private static boolean isSelectAllGroup(List<ShoppingCartBean> shopCaptList) {
        boolean isSelectAllGroup = true;
        for (int i = 0; i < shopCaptList.size(); i++) {
            if (!shopCaptList.get(i).isGroupSelected()) {
                isSelectAllGroup = false;
                break;
            }
        }
        return isSelectAllGroup;
    }

    /**
     * True when each good is checked, and also for an empty list, so a group with no goods counts
     * as fully selected.
     */
    private static boolean isSelectAllChild(List<ShoppingCartBean.Goods> shopCaptList) {
        boolean isSelectAllChild = true;
        for (int i = 0; i < shopCaptList.size(); i++) {
            if (!shopCaptList.get(i).isChecked()) {
                isSelectAllChild = false;
                break;
            }
        }
        return isSelectAllChild;
    }

    public static boolean selectOne(List<ShoppingCartBean> shopCaptList, int groupPosition, int childPosition) {
        boolean isSelect = false;
        // Only the one good is toggled. The group flag is then recomputed instead of flipped, so
        // unchecking any good clears its group, and checking the last unchecked good sets it.
        boolean curChecked = !shopCaptList.get(groupPosition).getGoods().get(childPosition).isChecked();
        shopCaptList.get(groupPosition).getGoods().get(childPosition).setChecked(curChecked);
        boolean isChildAll = isSelectAllChild(shopCaptList.get(groupPosition).getGoods());
        shopCaptList.get(groupPosition).setIsGroupSelected(isChildAll);
        // The return tells the caller whether the select-all control should now show as selected.
        isSelect = isSelectAllGroup(shopCaptList);

        return isSelect;
    }

    public static boolean selectGroup(List<ShoppingCartBean> shopCaptList, int groupPosition) {
        boolean isSelect = false;
        boolean curIsSelectGroup = shopCaptList.get(groupPosition).isGroupSelected();

        // The group's own flag decides the new value, which is copied to all its goods. A partly
        // checked group has its flag false, so this call checks all of its goods.
        curIsSelectGroup = !curIsSelectGroup;
        shopCaptList.get(groupPosition).setIsGroupSelected(curIsSelectGroup);
        for (int y = 0; y < shopCaptList.get(groupPosition).getGoods().size(); y++) {
            shopCaptList.get(groupPosition).getGoods().get(y).setChecked(curIsSelectGroup);
        }
        isSelect = isSelectAllGroup(shopCaptList);
        return isSelect;
    }

    /**
     * btn_opt1 is shown for selected and btn_opt2 otherwise. The argument is returned unchanged so
     * the call can be used inline.
     */
    public static boolean checkItem(boolean isSelectAll, ImageView imageView) {
        if (isSelectAll) {
            imageView.setImageResource(R.drawable.btn_opt1);
        } else {
            imageView.setImageResource(R.drawable.btn_opt2);
        }
        return isSelectAll;
    }

    /**
     * 计算选中项的总价及数量
     *
     * @param shopCaptList
     * @return 返回值[ 总数量;总金额; ]
     */
    public static String[] getShoppingCount(List<ShoppingCartBean> shopCaptList) {
        // Index 0 holds the count and index 1 the price. Both start as "0", so an empty or
        // unchecked cart returns {"0", "0"}.
        String[] shopNumAndPrice = new String[2];
        String totalPrice = "0";
        String totalNum = "0";
        for (int i = 0; i < shopCaptList.size(); i++) {
            for (int j = 0; j < shopCaptList.get(i).getGoods().size(); j++) {
                if (shopCaptList.get(i).getGoods().get(j).isChecked()) {
                    // Each checked good adds its price multiplied by its quantity. getNum is
                    // turned into a string because AppTools works on string operands.
                    totalPrice = AppTools.add(totalPrice, AppTools.multiply(shopCaptList.get(i).getGoods().get(j).getPrice(), shopCaptList.get(i).getGoods().get(j).getNum().toString()));
                    // The count rises by "1" per checked good, not by its num. Two checked goods
                    // with quantities 3 and 5 give a count of 2.
                    totalNum = AppTools.add(totalNum, "1");
                }
            }
        }
        shopNumAndPrice[0] = totalNum;
        shopNumAndPrice[1] = totalPrice;
        return shopNumAndPrice;
    }

    /**
     * 判断用户是否至少选择了一项商品
     *
     * @param shopCaptList
     * @return
     */
    public static boolean hasSelectedGoods(List<ShoppingCartBean> shopCaptList) {
        // True once any good is checked, judged by the count string differing from its starting
        // "0".
        return !"0".equals(getShoppingCount(shopCaptList)[0]);
    }

    /**
     * @param isAddOrSub 是否增加 true为增加 false 为减少
     * @param goods      购物车Item对象
     * @param curGoodNum textView
     */
    public static void addOrReduceGoodsNum(boolean isAddOrSub, ShoppingCartBean.Goods goods, TextView curGoodNum) {
        Integer goodNum = goods.getNum();
        Integer goodsTemp = 1;
        if (isAddOrSub) {
            goodNum = goodNum + 1;
        } else {
            // Decrements stop at 1, because goodsTemp starts at 1 and only takes goodNum - 1 when
            // goodNum is above 1. So 3 becomes 2, and 1 stays 1.
            if (goodNum > 1) {
                goodsTemp = goodNum;
                goodsTemp = goodsTemp - 1;
            }
            goodNum = goodsTemp;
        }
        String productId = goods.getProductID();
        // The view and bean are updated before the server call. The local quantity therefore
        // changes even if the background update fails.
        curGoodNum.setText(goodNum.toString());
        goods.setNum(goodNum);
        updateGoodsNumber(productId, goodNum.toString());
    }

    /**
     * 添加商品到购物车
     *
     * @param productId 商品编号
     * @param num        商品数量
     */
    public static void addGoodToCart(String productId, String num) {

    }


    /**
     * 清空购物车
     */
    public static void delAllGoods() {

    }

    /**
     * 删除购物车中某商品
     *
     * @param productId 商品编号
     */
    public static void delGood(final String productId) {
        // doRemoveShopcart's result is dropped, since no onPostExecute is defined. The local cart
        // list is not touched by this method.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("ID", productId);
                // MainApplication's instance is passed as both the context and the application
                // argument.
                return ScService.getInstance().doRemoveShopcart(map, MainApplication.getInstance(), MainApplication.getInstance());
            }
        }.execute();
    }

    /**
     * 获取所有商品编号
     *
     */
    public static List<String> getAllProductID() {
        return null;
    }


    /**
     * 更新购物车中的商品数量
     *
     * @param productId 商品编号
     * @param num        商品数量
     */
    public static void updateGoodsNumber(final String productId, final String num) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                // The product ID and the new quantity are sent under "ID" and "quantity". The
                // quantity is a string, as it came from addOrReduceGoodsNum.
                map.put("ID", productId);
                map.put("quantity", num);
                return ScService.getInstance().doUpdateShopcart(map, MainApplication.getInstance(), MainApplication.getInstance());
            }
        }.execute();
    }

    /**
     * 更新购物车
     *
     */
    public static void updateShopList(List<ShoppingCartBean> shopCaptList) {
    }


    /**
     * 获取购物车中的商品数量
     *
     * @return
     */
    public static int getGoodsCount() {
        int count = 0;
        return count;
    }
}
