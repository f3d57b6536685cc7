/*
 * Adds pull-to-refresh and load-more to a ListView through a header row and a footer row that the
 * class builds itself. A negative top padding equal to the header's height hides the header. While
 * the list is at the top, touch moves shrink that padding and step a state machine from STATE_PULL
 * to STATE_RELEASE, and lifting the finger in STATE_RELEASE calls onRefresh. onScroll calls
 * getMoreList when the footer row comes into view and isGetMoreable is set. Each action stays in
 * progress until the caller reports back through onRefreshComplete or onGetMoreComplete.
 */
package com.drarolia.metroshare.express.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarolia.metroshare.express.utils.UnitsUtils;

/**
 * 下拉刷新、滑到底部加载更多的ListView
 * <p>
 * isGetMoreable: 是否还有更多数据(为true时滑到底部会调用OnGetMoreListener.getMoreList)
 * isOver: 数据已全部加载(底部显示"没有更多了")
 * <p>
 * 调用者若自己设置了OnScrollListener,需在其onScroll中调用本类的onScroll
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /** 下拉刷新 */
    private static final int STATE_PULL = 0;
    /** 松开刷新 */
    private static final int STATE_RELEASE = 1;
    /** 正在刷新 */
    private static final int STATE_REFRESHING = 2;
    /** 完成 */
    private static final int STATE_DONE = 3;

    /** 下拉距离与头部padding的比例 */
    private static final int RATIO = 3;

    /**
     * The caller sets these flags; the footer shows the new state on the next onScroll or on
     * onGetMoreComplete.
     */
    public boolean isGetMoreable = false;
    public boolean isOver = false;

    /**
     * Blocks further getMoreList calls until onGetMoreComplete clears it.
     */
    private boolean isGettingMore = false;

    private LinearLayout headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    private int headerHeight;

    private LinearLayout footerView;
    private TextView footerText;
    private ProgressBar footerProgress;

    private int state = STATE_DONE;
    private int firstVisibleItem = 0;
    private boolean isRecorded = false;
    private float startY;

    private OnRefreshListener refreshListener;
    private OnGetMoreListener getMoreListener;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 头部
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        // Header height in pixels. It is used both as the hiding padding and as the pull distance
        // needed to reach STATE_RELEASE.
        headerHeight = UnitsUtils.dip2px(context, 50);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerText = new TextView(context);
        headerText.setText("下拉刷新");
        headerView.addView(headerProgress);
        headerView.addView(headerText);
        headerText.setMinimumHeight(headerHeight);
        headerText.setGravity(Gravity.CENTER_VERTICAL);
        headerView.setPadding(0, -headerHeight, 0, 0);
        // The header and footer are not selectable but count as list rows, so the header is
        // position 0 and the footer is the last position.
        addHeaderView(headerView, null, false);

        // 底部
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER);
        footerView.setMinimumHeight(UnitsUtils.dip2px(context, 45));
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerText = new TextView(context);
        footerView.addView(footerProgress);
        footerView.addView(footerText);
        footerView.setVisibility(View.GONE);
        addFooterView(footerView, null, false);

        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 记录第一个可见项,滑到底部时加载更多
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        updateFooter();
        // totalItemCount includes the header and footer, so the check passes when the footer row
        // is among the visible rows; totalItemCount > 0 skips a list that reports no rows.
        if (isGetMoreable && !isGettingMore && getMoreListener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            isGettingMore = true;
            updateFooter();
            getMoreListener.getMoreList();
        }
    }

    /**
     * The footer shows loading first, then more available, then all loaded; when none of these
     * applies it is hidden.
     */
    private void updateFooter() {
        if (isGettingMore) {
            footerView.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText("正在加载...");
        } else if (isGetMoreable) {
            footerView.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
            footerText.setText("加载更多");
        } else if (isOver) {
            footerView.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
            footerText.setText("没有更多了");
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull is tracked only when the header row is the first visible row; if the
                    // list reaches the top later, tracking can also start on a move.
                    if (firstVisibleItem == 0 && !isRecorded) {
                        isRecorded = true;
                        startY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isRecorded && firstVisibleItem == 0) {
                        isRecorded = true;
                        startY = event.getY();
                    }
                    // Moves are ignored during a refresh, so the header stays open until
                    // onRefreshComplete.
                    if (isRecorded && state != STATE_REFRESHING) {
                        // Finger travel is divided by RATIO. With headerHeight 150, a 240 px drag
                        // gives offset 80 and padding -70 (STATE_PULL), and a 450 px drag gives
                        // offset 150, padding 0 and STATE_RELEASE.
                        int offset = (int) ((event.getY() - startY) / RATIO);
                        if (offset > 0) {
                            // Keeps the list pinned to the header while it is pulled into view.
                            setSelection(0);
                            headerView.setPadding(0, offset - headerHeight, 0, 0);
                            state = offset >= headerHeight ? STATE_RELEASE : STATE_PULL;
                            changeHeaderView();
                        } else if (state == STATE_PULL || state == STATE_RELEASE) {
                            state = STATE_DONE;
                            changeHeaderView();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a release past the threshold starts a refresh; a shorter pull hides the
                    // header again, and tracking resets so the next pull measures from its own
                    // start.
                    if (state == STATE_RELEASE) {
                        state = STATE_REFRESHING;
                        changeHeaderView();
                        refreshListener.onRefresh();
                    } else if (state == STATE_PULL) {
                        state = STATE_DONE;
                        changeHeaderView();
                    }
                    isRecorded = false;
                    break;
            }
        }
        // The parent handler always runs, so normal list scrolling continues alongside the pull.
        return super.onTouchEvent(event);
    }

    private void changeHeaderView() {
        switch (state) {
            case STATE_PULL:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("下拉刷新");
                break;
            case STATE_RELEASE:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                // Zero padding holds the full header open while the refresh runs.
                headerView.setPadding(0, 0, 0, 0);
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText("正在刷新...");
                break;
            case STATE_DONE:
                headerView.setPadding(0, -headerHeight, 0, 0);
                headerProgress.setVisibility(View.GONE);
                headerText.setText("下拉刷新");
                break;
        }
    }

    /**
     * 刷新完成
     */
    public void onRefreshComplete() {
        // Call this after the onRefresh work ends; until then the header stays in STATE_REFRESHING
        // and ignores pulls.
        state = STATE_DONE;
        changeHeaderView();
    }

    /**
     * 加载更多完成
     */
    public void onGetMoreComplete() {
        // Re-enables load-more; if isGetMoreable is still set, scrolling to the footer triggers
        // getMoreList again.
        isGettingMore = false;
        updateFooter();
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnGetMoreListener(OnGetMoreListener getMoreListener) {
        this.getMoreListener = getMoreListener;
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    public interface OnGetMoreListener {
        public void getMoreList();
    }
}
