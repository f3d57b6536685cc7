/*
 * Lays out TabBarItem views in a horizontal row, sorted through Collections.sort, with an optional
 * divider view between neighbouring items. Every mutator changes the shared item list and then
 * calls notifyTabBarItemsChanged, which removes all children, re-adds items and dividers in sorted
 * order, rebinds click handlers and reapplies the selection. A click stores the clicked position
 * in selectedIndex after the listener has been told. getTabBarItems returns the same list the bar
 * works on.
 */
package com.drarolia.metroshare.express.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarolia.metroshare.express.utils.UnitsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabBar extends LinearLayout {

    /**
     * 保存TABBAR每一个具体项
     */
    protected List<TabBarItem> tabBarItems;
    /**
     * 当前选中的TABBAR项索引
     */
    protected int selectedIndex;
    /**
     * TAB操作监听器，由用户自实现
     */
    protected OnTabBarActionListener tabBarActionListener;
    /**
     * 每个TABBAR项分隔线
     */
    protected View divide;

    /**
     * TABBAR每个项样式
     */
    private LayoutParams itemLayoutParams;
    /**
     * TABBAR每个分隔线样式
     */
    private LayoutParams divideLayoutParams;

    /**
     * Kept for converting the divider width and for creating divider copies.
     */
    private Context context;

    public TabBar(final Context context) {
        this(context, null);
    }

    public TabBar(final Context context, final List<TabBarItem> tabBarItems) {
        this(context, tabBarItems, null);
    }

    public TabBar(final Context context, final List<TabBarItem> tabBarItems, final View divide) {

        super(context);

        this.context = context;
        // The caller's list is stored as given, so sorting and the add and remove methods reorder
        // and change that same list.
        this.tabBarItems = tabBarItems;
        this.divide = divide;
        init();
    }

    /**
     * 初始化TABBAR的布局
     */
    private void init() {

        if (this.tabBarItems == null) {
            this.tabBarItems = new ArrayList<TabBarItem>();
        }

        // TABBAR每个项布局只能平分，每个项沾满每个格子
        this.itemLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0F);
        // Dividers are 2 dp wide and full height; these params are used only for a divider that
        // has no layout params of its own.
        this.divideLayoutParams = new LayoutParams(UnitsUtils.dip2px(this.context, 2), LayoutParams.MATCH_PARENT);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        // 横向布局
        setOrientation(HORIZONTAL);
        // 子组件不按基线对齐
        setBaselineAligned(false);

        // Builds the children right away, so items passed to the constructor appear without a
        // further call.
        notifyTabBarItemsChanged();
    }

    /**
     * 将TABBAR的每一个项和每一个分隔线动态配置放入当前视图
     */
    private synchronized void notifyTabBarItemsChanged() {

        // Clearing first keeps a rebuild from adding the same items and dividers twice.
        removeAllViews();

        // With an empty list no handlers are bound, but the selection below is still reset, to
        // index 0.
        if (this.tabBarItems != null && this.tabBarItems.size() > 0) {

            // 按顺序排列TABBAR项
            Collections.sort(this.tabBarItems);

            final int length = this.tabBarItems.size();
            // Dividers go only between items: three items give item, divider, item, divider, item.
            for (int i = 0; i < length; ++i) {

                // 重新布局TABBAR的每个项
                addView(this.tabBarItems.get(i), this.itemLayoutParams);
                // 添加自定义分隔线
                if (this.divide != null && (i >= 0 && i < length - 1)) {

                    // The first gap uses the supplied divider itself and later gaps use copies,
                    // because one view can sit in only one parent.
                    final View divideView = i == 0 ? this.divide : copyDivide();
                    // Copies carry the original's layout params, so either every divider uses its
                    // own params or every divider gets the default 2 dp params.
                    if (divideView.getLayoutParams() == null) {
                        addView(divideView, this.divideLayoutParams);
                    } else {
                        addView(divideView);
                    }


                }

            }
            // 改变TAB每个项后必须重新绑定事件到点击事件监听器
            bindTabBarActionListener();

        }

        // 设置选择TABBAR项
        setSelectedIndex(this.selectedIndex);

    }


    /**
     * 按分隔线的背景和样式生成一条新的分隔线
     */
    private View copyDivide() {
        // newDrawable gives each copy its own drawable built from the same constant state, instead
        // of sharing one drawable instance; the layout params object itself is shared.
        final View view = new View(this.context);
        final Drawable background = this.divide.getBackground();
        if (background != null && background.getConstantState() != null) {
            view.setBackgroundDrawable(background.getConstantState().newDrawable());
        }
        view.setLayoutParams(this.divide.getLayoutParams());
        return view;
    }

    /**
     * 绑定到点击事件监听器
     */
    private void bindTabBarActionListener() {

        // Handlers are set only when a listener exists; each captures the item's position at bind
        // time, which is why a rebuild that resorts the items must rebind.
        if (this.tabBarActionListener != null && this.tabBarItems != null && this.tabBarItems.size() > 0) {
            final int length = this.tabBarItems.size();

            for (int i = 0; i < length; ++i) {
                final int index = i;
                this.tabBarItems.get(i).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(final View view) {

                        // The check is needed because setting a null listener later does not
                        // remove handlers already bound.
                        if (TabBar.this.tabBarActionListener != null) {
                            TabBar.this.tabBarActionListener.onClickItemAction((TabBarItem) view, index);
                        }

                        // Set after the callback, so the listener still sees the previous index
                        // through getSelectedIndex; the items' selected state is not changed here
                        // and is applied by the next setSelectedIndex or rebuild.
                        TabBar.this.selectedIndex = index;
                    }
                });

            }

        }

    }


    /**
     * 添加TABBAR项
     *
     * @param tabBarItem
     */
    public void addTabBarItem(final TabBarItem tabBarItem) {
        // A null item is ignored; the new item takes its place by sort order, not at the end.
        if (tabBarItem != null) {
            this.tabBarItems.add(tabBarItem);
            this.notifyTabBarItemsChanged();
        }
    }

    /**
     * 添加TABBAR项
     *
     * @param tabBarItems
     */
    public void addTabBarItems(final List<TabBarItem> tabBarItems) {
        if (tabBarItems != null && tabBarItems.size() > 0) {
            this.tabBarItems.addAll(tabBarItems);
            this.notifyTabBarItemsChanged();
        }
    }

    /**
     * 设置分隔线
     *
     * @param divide
     */
    public void setDivide(final View divide) {

        // A null argument is ignored, so this method cannot remove a divider.
        if (divide != null) {
            this.divide = divide;
            this.notifyTabBarItemsChanged();
        }
    }

    /**
     * 移除TABBAR项
     *
     * @param tabBarItem
     */
    public void removeTabBarItem(final TabBarItem tabBarItem) {
        if (tabBarItem != null) {
            // The selection is kept as a position, so after a removal the same index may point at
            // another item or fall back to 0.
            this.tabBarItems.remove(tabBarItem);
            this.notifyTabBarItemsChanged();
        }
    }

    /**
     * 移除所有TABBAR项
     */
    public void removeAllTabBarItems() {
        this.tabBarItems.clear();
        this.notifyTabBarItemsChanged();
    }

    /**
     * 设置点击事件监听器
     *
     * @param tabBarActionListener 点击事件监听器
     */
    public void setOnTabBarActionListener(final OnTabBarActionListener tabBarActionListener) {
        // Binds at once to the current items, so a listener can be set before or after they are
        // added.
        this.tabBarActionListener = tabBarActionListener;
        bindTabBarActionListener();
    }

    /**
     * 得到所有TABBAR项
     *
     * @return tabBarItems
     */
    public List<TabBarItem> getTabBarItems() {
        // The live list; changing it directly does not rebuild the views until a mutator runs.
        return this.tabBarItems;
    }

    /**
     * 得到当前选中的TABBAR项索引
     *
     * @return selectedIndex 当前选中的TABBAR项索引
     */
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * 设置当前选中TABBAR项
     *
     * @param selectedIndex 当前选中的TABBAR项索引 设置当前选中的TABBAR项的索引
     */
    public synchronized void setSelectedIndex(int selectedIndex) {

        // Out-of-range indexes become 0: with three items, index 5 selects the first item, and
        // with no items any index is stored as 0.
        if (selectedIndex < 0 || selectedIndex >= this.tabBarItems.size()) {
            selectedIndex = 0;
        }

        this.selectedIndex = selectedIndex;

        if (this.tabBarItems != null && this.tabBarItems.size() > 0) {

            final int size = this.tabBarItems.size();
            for (int i = 0; i < size; ++i) {
                final TabBarItem tabBarItem = this.tabBarItems.get(i);
                if (selectedIndex == i) {
                    // 设置为选中
                    tabBarItem.setSelected(true);
                } else {
                    // 设置为不选
                    tabBarItem.setSelected(false);
                }
            }

        }
    }


    /**
     * TAB动作监听器接口
     */
    public interface OnTabBarActionListener {

        /**
         * 当点击TAB的事件
         *
         * @param item  TABBAR点击的项
         * @param index TABBAR索引
         */
        void onClickItemAction(TabBarItem item, int index);

    }

}
