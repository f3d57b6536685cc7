/*
 * Drives a countdown on one TextView, such as a resend-code button. Each tick disables clicks and
 * shows the remaining whole seconds inside a string resource, with its first two characters in
 * red. On finish it restores the retry text, re-enables clicks and picks one of two backgrounds by
 * the fromMain flag.
 */
package com.drarolia.metroshare.express.views;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.drarolia.metro.best.R;

/**
 * 计时器
 */
public class CountDownTimerUtils extends CountDownTimer {
    private Context context;
    private TextView mTextView;
    private boolean fromMain = false;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval, boolean fromMain) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        this.fromMain = fromMain;
        // The context is taken from the view so that getString can run in onTick and onFinish; a
        // null view leaves the context null.
        this.context = textView != null ? textView.getContext() : null;
    }

    public CountDownTimerUtils(Context context, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        // fromMain stays false here, so onFinish applies the white background.
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division truncates, so 59400 ms left gives "59", and that replaces every "M" in
        // the resource text.
        String time = millisUntilFinished / 1000 + "";
        mTextView.setText(context.getString(R.string.mine_get_identifying_code_send).replace("M", time));
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());  //获取按钮上的文字
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        spannableString.setSpan(foregroundColorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {
        mTextView.setText(context.getString(R.string.mine_get_identifying_code_again));

        mTextView.setClickable(true);
        if (fromMain) {
            mTextView.setBackgroundResource(R.drawable.bg_shap_grayf5);
        } else {
            mTextView.setBackgroundResource(R.drawable.bg_shap_white_80);
        }

    }
}
