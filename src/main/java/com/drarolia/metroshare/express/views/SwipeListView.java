package com.drarolia.metroshare.express.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表项可左滑的ListView(滑动菜单由列表项自身的布局完成)
 */
public class SwipeListView extends ListView {

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
