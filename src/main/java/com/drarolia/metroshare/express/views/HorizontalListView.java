/*
 * Lays out an adapter's items in one horizontal row and scrolls them by drag, fling and
 * setSelection. resetViews inflates every adapter item at once, with no view reuse, and runs again
 * whenever the adapter is replaced or reports a change. Scrolling does not use the View scroll
 * offset; instead onLayout places the children shifted left by mScrollX. A GestureDetector sees
 * every touch first and drives drags, flings and item taps.
 */
package com.drarolia.metroshare.express.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表(栏目标签等少量数据,全部子View一次创建)
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Content offset in pixels. scrollToX clamps it to 0..getMaxScrollX(), and setAdapter resets
     * it to 0.
     */
    private int mScrollX = 0;
    private int mSelectedPosition = INVALID_POSITION;
    private Scroller mScroller;
    private GestureDetector mGesture;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetViews();
        }

        @Override
        public void onInvalidated() {
            resetViews();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Stops a parent, such as a vertical list, from taking over the gesture once a
                // horizontal scroll starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the old finger x minus the new one, so a leftward swipe adds to the
                // offset and reveals later items.
                scrollToX(mScrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling has negative velocity but must
                // increase the offset. The Scroller's bounds keep the fling within
                // 0..getMaxScrollX().
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Child bounds already include the scroll shift, so they are compared directly
                // with the touch point. The child index equals the adapter position because every
                // item is added in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, so only changes in the current
        // adapter rebuild the row.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mScrollX = 0;
        resetViews();
    }

    private void resetViews() {
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // No convertView is passed, so each rebuild inflates every item again.
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        if (mSelectedPosition >= 0 && mSelectedPosition < getChildCount()) {
            return getChildAt(mSelectedPosition);
        }
        return null;
    }

    /**
     * 滚动使第position项可见
     */
    @Override
    public void setSelection(int position) {
        mSelectedPosition = position;
        if (position >= 0 && position < getChildCount()) {
            View child = getChildAt(position);
            // getLeft is already shifted by -mScrollX, so adding mScrollX gives the content
            // position. For example, a child at content x 300 with an offset of 100 has getLeft
            // 200, so left is 300.
            int left = child.getLeft() + mScrollX;
            int right = child.getRight() + mScrollX;
            // Scrolls only when the child sticks out: it aligns the child's left edge if the child
            // is cut off on the left, otherwise its right edge if it is cut off on the right.
            if (left < mScrollX) {
                scrollToX(left);
            } else if (right > mScrollX + getWidth()) {
                scrollToX(right - getWidth());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child gets its natural width; child heights are capped by the parent's height
            // unless that height is unspecified.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // An exact height wins; otherwise the row is as tall as its tallest child plus vertical
        // padding. The width takes the spec size as given.
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : maxChildHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft() - mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
            x += w;
        }
    }

    private int getContentWidth() {
        int w = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            w += getChildAt(i).getMeasuredWidth();
        }
        return w;
    }

    /**
     * For example, content 1200 px wide in an 800 px view allows 400 px of scroll; content
     * narrower than the view gives 0.
     */
    private int getMaxScrollX() {
        return Math.max(0, getContentWidth() - getWidth());
    }

    private void scrollToX(int x) {
        // Clamps the target; for example, -50 becomes 0 and 600 becomes 400 when the maximum is
        // 400. An unchanged offset skips the relayout.
        int target = Math.max(0, Math.min(getMaxScrollX(), x));
        if (target != mScrollX) {
            mScrollX = target;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollToX(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = mGesture.onTouchEvent(ev);
        // The non-short-circuit | always lets children see the event, and the touch counts as
        // handled if either side used it.
        return super.dispatchTouchEvent(ev) | handled;
    }
}
