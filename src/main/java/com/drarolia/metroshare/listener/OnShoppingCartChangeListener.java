/*
 * Callback for cart changes: new totals passed as strings, and a change in an item's selection.
 */
package com.drarolia.metroshare.listener;

/**
 * 购物车
 */
public interface OnShoppingCartChangeListener {

    void onDataChange(String goodsNum, String goodsPrice);

    void onSelectItem(boolean isSelected);

}
