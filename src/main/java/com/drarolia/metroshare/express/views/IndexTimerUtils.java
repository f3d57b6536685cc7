package com.drarolia.metroshare.express.views;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.drarolia.metro.best.activity.IndexADActivity;

/**
 * 计时器
 */
public class IndexTimerUtils extends CountDownTimer {
    private TextView textH;
    private boolean fromMain = false;

    public IndexTimerUtils(TextView textH, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textH = textH;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        textH.setText("跳过广告"+millisUntilFinished / 1000 + "");
    }


    @Override
    public void onFinish() {
        IndexADActivity.handler.sendEmptyMessage(IndexADActivity.GOTOMAIN);

    }
}
