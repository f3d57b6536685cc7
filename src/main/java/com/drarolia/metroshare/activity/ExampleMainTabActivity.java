/*
 * Example tab screen that fills the inherited tab bar item list and tab fragment list with five
 * entries each, every fragment loading a local HTML page under html/example.
 */
package com.drarolia.metroshare.activity;

import android.os.Bundle;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metroshare.express.core.view.TabBarItemImpl;

import java.util.ArrayList;
import java.util.List;

public class ExampleMainTabActivity extends ExpressTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds five tab items indexed 0 to 4 and appends them in a single addAll, then appends one
     * ExpressFragment per tab in the same order, so the nth item and the nth fragment sit at the
     * same position in their lists.
     */
    @Override
    protected void initTabData() {

        TabBarItemImpl item1 = new TabBarItemImpl(getApplicationContext(), R.drawable.tab_home, "首页", 0);
        TabBarItemImpl item2 = new TabBarItemImpl(getApplicationContext(), R.drawable.tab_zx, "资讯", 1);
        TabBarItemImpl item3 = new TabBarItemImpl(getApplicationContext(), R.drawable.tab_xlgh, "线路规划", 2);
        // The last two items are built with the activity as context, while the first three use the
        // application context.
        TabBarItemImpl item4 = new TabBarItemImpl(this, R.drawable.tab_sc, "商城", 3);
        TabBarItemImpl item5 = new TabBarItemImpl(this, R.drawable.tab_my, "我的", 4);

        List items = new ArrayList<>();
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        items.add(item5);
        this.tabBarItems.addAll(items);

        ExpressFragment ef0 = new ExpressFragment();
        // Each bundle carries a title, a page path relative to the app's HTML root and a false
        // flag, and is passed to the fragment before it is added to the list.
        ef0.initialize(new ExpressBundle("首页", "html/example/home.html", false));
        this.tabFragments.add(ef0);

        ExpressFragment ef1 = new ExpressFragment();
        ef1.initialize(new ExpressBundle("分类", "html/example/category.html", false));
        this.tabFragments.add(ef1);

        ExpressFragment ef2 = new ExpressFragment();
        ef2.initialize(new ExpressBundle("发现", "html/example/find.html", false));
        this.tabFragments.add(ef2);

        ExpressFragment ef3 = new ExpressFragment();
        ef3.initialize(new ExpressBundle("购物车", "html/example/cart.html", false));
        this.tabFragments.add(ef3);

        ExpressFragment ef4 = new ExpressFragment();
        ef4.initialize(new ExpressBundle("我的", "html/example/my.html", false));
        this.tabFragments.add(ef4);
    }
}
