/*
 * Keeps at most one tracked RadioButton checked among RadioButtons anywhere inside the group, not
 * just among direct children. Each added view is searched recursively, and every button found gets
 * the shared CheckedStateTracker as its checked-change listener. Both the tracker and check()
 * uncheck the previous button by id and record the new id. mProtectFromCheckedChange stops the
 * tracker from reacting to the group's own setChecked calls.
 */
package com.drarolia.metroshare.express.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可以包含嵌套RadioButton的单选组(RadioButton不必是直接子View)
 */
public class XRadioGroup extends LinearLayout {

    /**
     * -1 means nothing is checked, the same value as View.NO_ID.
     */
    private int mCheckedId = -1;
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = new CheckedStateTracker();

    public XRadioGroup(Context context) {
        super(context);
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's other addView overloads, including those used during inflation, end up here,
        // so every added subtree is scanned. Buttons added later inside an already added group are
        // not tracked.
        super.addView(child, index, params);
        trackRadioButtons(child);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Clears the selection without notifying the listener.
        mCheckedId = -1;
    }

    private void trackRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // When several added buttons start out checked, the last one found stays checked and
            // the earlier one is unchecked. This path records the id without calling the listener.
            if (button.isChecked()) {
                mProtectFromCheckedChange = true;
                if (mCheckedId != -1 && mCheckedId != button.getId()) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                mCheckedId = button.getId();
            }
            // Replaces any listener the button already had.
            button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                trackRadioButtons(group.getChildAt(i));
            }
        }
    }

    /**
     * 选中id为checkedId的RadioButton
     */
    public void check(int id) {
        // Checking the current id again does nothing; check(-1) unchecks the current button and
        // reports -1 to the listener.
        if (id != -1 && id == mCheckedId) {
            return;
        }
        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != -1) {
            setCheckedStateForView(id, true);
        }
        setCheckedId(id);
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // The button is found by findViewById, so buttons need distinct ids; an id that does not
        // belong to a RadioButton is ignored.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            // setChecked fires the tracker at once, and this flag makes the tracker return early.
            mProtectFromCheckedChange = true;
            ((RadioButton) checkedView).setChecked(checked);
            mProtectFromCheckedChange = false;
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(XRadioGroup group, int checkedId);
    }

    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks are ignored because the group clears the previous button itself; only a
            // newly checked button updates the selection and notifies the listener.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            mProtectFromCheckedChange = true;
            if (mCheckedId != -1 && mCheckedId != buttonView.getId()) {
                setCheckedStateForView(mCheckedId, false);
            }
            mProtectFromCheckedChange = false;
            setCheckedId(buttonView.getId());
        }
    }
}
