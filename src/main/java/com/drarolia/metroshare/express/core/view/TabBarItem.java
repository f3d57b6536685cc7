/*
 * Abstract base for a tab bar cell. The constructor adds a transparent, centred RelativeLayout
 * that fills the item, and subclasses fill it through getMainView. Subclasses supply the
 * selection, text and image behaviour. Items sort by ascending order.
 */
package com.drarolia.metroshare.express.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class TabBarItem extends LinearLayout implements Comparable<TabBarItem> {

    protected RelativeLayout mainView;

    /**
     * -1 is the value until a subclass assigns one.
     */
    protected Integer order = -1;

    protected int drawableResId = -1;

    protected int barTextColor = -1;
    protected int barTextActiveColor = -1;

    protected String text;
    protected Context context;

    public TabBarItem(final Context context) {

        super(context);

        this.context = context;

        init();
    }

    private void init() {

        this.mainView = new RelativeLayout(this.context);
        this.mainView.setGravity(Gravity.CENTER);
        // Alpha 0 makes the layer fully transparent, so the item's own background shows through.
        this.mainView.setBackgroundColor(Color.argb(0, 255, 255, 255));
        // super.addView calls LinearLayout's version directly, so any addView override in a
        // subclass is bypassed.
        super.addView(this.mainView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    public int compareTo(final TabBarItem tabBarItem) {
        if (tabBarItem == null) {
            return 1;
        }
        // Example: order 2 against 5 gives -3, so this item sorts first. A null argument returns
        // 1, which sorts null before any item.
        return this.order - tabBarItem.order;
    }

    public RelativeLayout getMainView() {
        return this.mainView;
    }

    public String getText() {
        return this.text;
    }

    public abstract void setSelected(boolean selected);

    public abstract void setTextColor(int barTextColor, int barTextActiveColor);

    public abstract void setTextSize(float size);

    public abstract void setImageResource(int resId);

    public abstract void setImageBitmap(Bitmap bitmap);

    public abstract void setImageDrawable(Drawable drawable);

}
