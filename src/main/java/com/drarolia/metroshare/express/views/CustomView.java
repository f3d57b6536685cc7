/*
 * Implements a bottom sheet: a LinearLayout whose captured child is dragged vertically with
 * ViewDragHelper, changing height as it moves and snapping on release to 130dp, half this layout's
 * height or its full height. The layout also resizes itself through lpt_parent, RelativeLayout
 * params that pin it to its parent's bottom below a 45dp top margin, sized from the screen height
 * read in init. Touches pass from onInterceptTouchEvent and onTouchEvent into the helper, which
 * calls back into ViewDragCallback. intercepttouch, updated at some snaps, decides whether the
 * child receives touches.
 */
package com.drarolia.metroshare.express.views;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.express.utils.UnitsUtils;

public class CustomView extends LinearLayout {

    public CustomView(Context context) {
        super(context);
        init();

    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    private ViewDragHelper mDragHelper;
    public CustomView parentview;
    public View childview;
    RelativeLayout.LayoutParams lpt_parent;
    int parentHeight = 0;
    /**
     * While true, every touch is taken by this layout for dragging; the full-height snap clears it
     * so the child's own content gets touches, and the half-height snap sets it again.
     */
    boolean intercepttouch = true;

    private void init() {
        parentview = this;

        lpt_parent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpt_parent.setMargins(0, UnitsUtils.dip2px(getContext(),45), 0, 0);
        lpt_parent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Screen height in pixels; the parent params use all of it or half of it when the sheet
        // settles at full or half height.
        parentHeight = wm.getDefaultDisplay().getHeight();


        mDragHelper = ViewDragHelper.create(this, 1.f, new ViewDragCallback());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // 按下或取消时重置拖动状态，是否拦截由 intercepttouch 决定
        if (action == MotionEvent.ACTION_DOWN|| action==MotionEvent.ACTION_CANCEL) {
            mDragHelper.cancel();
        }
        return intercepttouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move
        // and up event.
        return true;
    }


    private class ViewDragCallback extends ViewDragHelper.Callback {


        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            childview = child;
            // Keeps the child's left edge between the left padding and the point where its right
            // edge meets this layout's right edge; for example, a width of 1080 and a child of 900
            // clamp a left of 300 to 180.
            return left >= getPaddingLeft() ? (getWidth() - child.getWidth() < left ? getWidth() - child.getWidth() : left) : getPaddingLeft();

        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            ViewGroup.LayoutParams lpt = child.getLayoutParams();
            childview = child;
            //根据拖动位置动态调整view的高度
            if (getPaddingTop()>top){
                return getPaddingTop();

            }
            // The child's height becomes the distance from the drag position to this layout's
            // bottom, but only while that stays above 45dp; for example, a height of 1600 and a
            // top of 400 give 1200.
            if (getHeight() - top>AppTools.dip2px(getContext(),45)){
                lpt.height = getHeight() - top;

            }
            child.findViewById(R.id.middle_xian).setVisibility(VISIBLE);
            child.setLayoutParams(lpt);

            // Returning 0 keeps the child's top pinned, so dragging changes only its height
            // instead of moving it.
            return 0;

        }

        @Override
        public void onViewDragStateChanged(int state) {
            switch (state) {
                case ViewDragHelper.STATE_IDLE: // 空闲状态
                    if (childview != null) {
                        ViewGroup.LayoutParams lpt = childview.getLayoutParams();

                        ScrollView scrollView=(ScrollView)childview.findViewById(R.id.scrollView_detail);

                        View xian_view = childview.findViewById(R.id.middle_xian);
                        // On release the height rounds up to the next of three steps. With a
                        // 1600px layout and 130dp as 390px, 300px becomes 390px, 600px becomes
                        // 800px (half) and 900px becomes 1600px (full).
                        if (lpt.height < AppTools.dip2px(getContext(), 130)) {
                            lpt.height = AppTools.dip2px(getContext(), 130);
                            xian_view.setVisibility(GONE);

                            lpt_parent.height = AppTools.dip2px(getContext(), 130);
                        } else if (lpt.height < getHeight() / 2) {
                            xian_view.setVisibility(VISIBLE);
                            lpt.height = getHeight() / 2;
                            intercepttouch=true;
                            lpt_parent.height = parentHeight / 2;
                        } else {
                            xian_view.setVisibility(VISIBLE);
                            lpt.height = getHeight();
                            intercepttouch=false;
                            lpt_parent.height = parentHeight;
                        }
                        childview.setLayoutParams(lpt);
                    }
                    parentview.setLayoutParams(lpt_parent);
                    break;
                case ViewDragHelper.STATE_DRAGGING: // 滑动中
                    // During a drag the layout spans the whole screen height so the child can be
                    // pulled up to the top.
                    lpt_parent.height = parentHeight;
                    parentview.setLayoutParams(lpt_parent);
                    break;
                case ViewDragHelper.STATE_SETTLING: // 自动滑向某个位置


                    break;
            }
            super.onViewDragStateChanged(state);
        }
    }

}
