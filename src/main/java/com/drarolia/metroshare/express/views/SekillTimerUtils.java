/*
 * Shows the time left in a countdown across three TextViews as two-digit hours, minutes and
 * seconds, updated on each tick. onFinish does nothing, so the last tick's values stay on screen.
 */
package com.drarolia.metroshare.express.views;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 计时器
 */
public class SekillTimerUtils extends CountDownTimer {
    private TextView textH;
    private TextView textM;
    private TextView textS;
    private boolean fromMain = false;

    public SekillTimerUtils(TextView textH, TextView textM, TextView textS, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);

        this.textH = textH;
        this.textM = textM;
        this.textS = textS;

    }


    @Override
    public void onTick(long millisUntilFinished) {

        //小时计算
        long h = (millisUntilFinished / (1000 * 60 * 60));
        //分钟计算
        long m = (millisUntilFinished / (1000 * 60) - h * 60);
        //秒计算
        long s = ((millisUntilFinished / 1000) - h * 60 * 60 - m * 60);

        if (h > 0) {
            textH.setText(String.format("%02d", h)+"");
        } else {
            textH.setText(String.format("%02d", h)+"" );
        }

        textM.setText(String.format("%02d",m)+"");
        textS.setText(String.format("%02d",s)+"");
    }

    @Override
    public void onFinish() {

    }
}
