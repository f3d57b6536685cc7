/*
 * Turns labels into checkboxes and flows them left to right, wrapping when the next one would not
 * fit. onMeasure and onLayout walk the visible children with the same wrap test. A tap writes the
 * checked state back into the label, so the list passed to setTags carries the user's choices.
 */
package com.drarolia.metroshare.express.views.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.drarolia.metroshare.entity.biz.dto.LabelDto;
import com.drarolia.metroshare.express.utils.UnitsUtils;

import java.util.List;

/**
 * 标签列表: 每个标签是一个CheckBox,自动换行排列
 */
public class TagListView extends ViewGroup {

	private int horizontalSpacing;
	private int verticalSpacing;
	private OnTagCheckedChangedListener onTagCheckedChangedListener;

	public TagListView(Context context) {
		super(context);
		init(context);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TagListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		horizontalSpacing = UnitsUtils.dip2px(context, 8);
		verticalSpacing = UnitsUtils.dip2px(context, 8);
	}

	/**
	 * 设置标签,选中状态取自LabelDto.isChecked()
	 */
	public void setTags(List<LabelDto> tags) {
		// Old checkboxes are removed first, so null or an empty list leaves the view empty.
		removeAllViews();
		if (tags == null) {
			return;
		}
		for (final LabelDto tag : tags) {
			final CheckBox checkBox = new CheckBox(getContext());
			checkBox.setText(tag.getName());
			checkBox.setChecked(tag.isChecked());
			checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onTagCheckedChangedListener != null) {
						// The listener runs before the label is updated: inside it the checkbox
						// already shows the new state while tag.isChecked() still holds the old
						// one.
						onTagCheckedChangedListener.onTagCheckedChanged(checkBox, tag);
					}
					tag.setChecked(checkBox.isChecked());
				}
			});
			addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setOnTagCheckedChangedListener(OnTagCheckedChangedListener onTagCheckedChangedListener) {
		this.onTagCheckedChangedListener = onTagCheckedChangedListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit, every tag stays on one line.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int totalHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// The first child of a line never wraps, even if it is wider than the limit. With a
			// 300 px limit, spacing 10 and widths 120, 120, 100, the line reaches 250, then
			// 250+10+100 = 360 exceeds 300, so the 100 starts a new line.
			if (lineWidth > 0 && lineWidth + horizontalSpacing + cw > maxWidth) {
				totalHeight += lineHeight + verticalSpacing;
				usedWidth = Math.max(usedWidth, lineWidth);
				lineWidth = cw;
				lineHeight = ch;
			} else {
				lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + cw;
				lineHeight = Math.max(lineHeight, ch);
			}
		}
		totalHeight += lineHeight;
		usedWidth = Math.max(usedWidth, lineWidth);
		// Under EXACTLY the given width is kept; otherwise the width is the widest line plus
		// padding.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
		int height = totalHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// This is the onMeasure test in absolute coordinates: x already includes the spacing
			// after the previous child, so x + cw past the right padding edge means the line is
			// full.
			if (x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + horizontalSpacing;
			lineHeight = Math.max(lineHeight, ch);
		}
	}

	public interface OnTagCheckedChangedListener {
		public void onTagCheckedChanged(CheckBox checkBox, LabelDto tag);
	}
}
