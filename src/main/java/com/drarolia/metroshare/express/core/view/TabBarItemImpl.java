/*
 * Concrete tab item that inflates a fixed layout, takes its image view and adds the inflated view
 * into the inherited mainView. Selection is passed to the image view, so a state-aware drawable
 * there can show the active look. Text colour and size act only when a text view is present; the
 * colours are kept either way.
 */
package com.drarolia.metroshare.express.core.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;

public class TabBarItemImpl extends TabBarItem {

    /**
     * The layout resource and image view id are fixed for this class, and init uses them to find
     * the image.
     */
    private int layoutResId = R.layout.express_tab_bar_item;
    private int imageItemId = R.id.express_tab_bar_item_image;

    public View itemView;

    /**
     * 创建TABBAR项
     *
     * @param context          上下文
     * @param barDrawableResId 图片资源
     * @param barText          TABBAR上显示的文字
     * @param order            TABBAR上显示顺序
     */
    public TabBarItemImpl(final Context context, final int barDrawableResId, final String barText, final int order) {

        // The inherited context, drawableResId, text and order fields are assigned before init,
        // which reads them.
        super(context);

        this.context = context;

        this.drawableResId = barDrawableResId;

        this.text = barText;

        this.order = order;

        init();

    }

    /**
     * Private shortcut with no image resource (-1) and no text.
     */
    private TabBarItemImpl(final Context context) {
        this(context, -1, null, 0);
    }

    /**
     * 初始化TABBAR每一项布局
     */
    private void init() {


        // Inflated with a null root, so layout params from the layout file's root are not applied
        // and the RelativeLayout params below take their place.
        this.itemView = ((LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layoutResId, null);
        this.itemView.setBackgroundColor(getResources().getColor(R.color.gray_f2f2f2));

        this.itemImageView = (ImageView) this.itemView.findViewById(this.imageItemId);

        // The image resource and content description are set only for non-empty text; otherwise
        // the image view keeps whatever the layout file defines.
        if (this.text.length() > 0) {
            this.itemImageView.setImageResource(this.drawableResId);
            this.itemImageView.setContentDescription(this.text);
        }

        // 设置填充整个父TABBAR项
        final RelativeLayout.LayoutParams itemViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        this.mainView.addView(this.itemView, itemViewLayoutParams);

    }

    private ImageView itemImageView;
    private TextView itemTextView;

    /**
     * 创建一个具有颜色的背景
     *
     * @param color
     *            正常颜色
     * @param activeColor
     *            按下或选中时颜色
     * @return 返回带有可切换颜色背景对象
     */
    private static ColorStateList createColorStateList(final int color, final int activeColor) {

        // ColorStateList uses the first state set that matches, so order matters: pressed, focused
        // or selected while enabled give activeColor, and plain enabled gives color. For a
        // selected, enabled view states[2] matches first, giving activeColor; an enabled view that
        // is not pressed, focused or selected falls to states[3], giving color, and the empty set
        // at the end matches any state.
        final int[] colors = new int[] { activeColor, activeColor, activeColor, color, color, color, color };
        final int[][] states = new int[7][];
        states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
        states[1] = new int[] { android.R.attr.state_focused, android.R.attr.state_enabled };
        states[2] = new int[] { android.R.attr.state_selected, android.R.attr.state_enabled };
        states[3] = new int[] { android.R.attr.state_enabled };
        states[4] = new int[] { android.R.attr.state_focused };
        states[5] = new int[] { android.R.attr.state_window_focused };
        states[6] = new int[] {};
        final ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    @Override
    public void setSelected(final boolean selected) {

        // Only the image view is marked selected.
        this.itemImageView.setSelected(selected);

    }

    @Override
    public void setTextColor(final int barTextColor, final int barTextActiveColor) {

        // The colours are stored even when there is no text view.
        this.barTextColor = barTextColor;
        this.barTextActiveColor = barTextActiveColor;
        if (this.itemTextView != null) {
            this.itemTextView.setTextColor(createColorStateList(this.barTextColor, this.barTextActiveColor));
        }

    }

    @Override
    public void setImageResource(final int resId) {
        this.itemImageView.setImageResource(resId);
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        this.itemImageView.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        this.itemImageView.setImageDrawable(drawable);
    }

    @Override
    public void setTextSize(final float size) {
        if (this.itemTextView != null) {
            // The size is taken in scaled pixels (sp), so it follows the user's font scale
            // setting.
            this.itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

}
