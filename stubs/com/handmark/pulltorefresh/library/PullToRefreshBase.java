// Stand-in for the Android-PullToRefresh library (not served by any registry): a LinearLayout wrapping one refreshable
// view; pulling down while it is scrolled to the top and releasing past a threshold calls the OnRefreshListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;

	private final T refreshableView;
	private final int touchSlop;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private boolean beingDragged;
	private float initialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshableView = createRefreshableView(context, attrs);
		// Unlike the library, no header or loading layout is added; the refreshable view is the
		// only child.
		super.addView(refreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		// Only clears the flag; with no header shown, nothing scrolls back as in the library.
		refreshing = false;
	}

	/** Children declared inside this view in a layout go into the refreshable view, as in the original library. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				initialY = event.getY();
				beingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!refreshing && isReadyForPull() && event.getY() - initialY > touchSlop) {
					beingDragged = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				beingDragged = false;
				break;
		}
		return beingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				initialY = event.getY();
				return !refreshing && isReadyForPull();
			case MotionEvent.ACTION_MOVE:
				if (beingDragged || (!refreshing && isReadyForPull() && event.getY() - initialY > touchSlop)) {
					beingDragged = true;
					refreshableView.setTranslationY(Math.max(0, event.getY() - initialY) / FRICTION);
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!beingDragged) {
					return false;
				}
				beingDragged = false;
				float pulled = refreshableView.getTranslationY();
				refreshableView.setTranslationY(0);
				// Refresh starts at four touch slops of pull (after halving by FRICTION), not at
				// the header height as in the library.
				if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= touchSlop * 4 && !refreshing) {
					refreshing = true;
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh(this);
					}
				}
				return true;
		}
		return false;
	}
}
