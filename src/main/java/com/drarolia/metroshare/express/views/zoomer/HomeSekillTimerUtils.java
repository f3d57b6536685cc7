/*
 * Counts down and writes the remaining time as zero-padded hours, minutes and seconds into the
 * three given TextViews on each tick.
 */
package com.drarolia.metroshare.express.views.zoomer;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 首页秒杀倒计时(时、分、秒)
 */
public class HomeSekillTimerUtils extends CountDownTimer {
    private TextView textH;
    private TextView textM;
    private TextView textS;

    public HomeSekillTimerUtils(TextView textH, TextView textM, TextView textS, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);

        this.textH = textH;
        this.textM = textM;
        this.textS = textS;
    }

    /**
     * For 3,723,500 ms left: h = 1, m = 62 - 60 = 2, s = 3723 - 3600 - 120 = 3, shown as 01, 02,
     * 03; hours beyond 99 print with more digits.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        //小时计算
        long h = (millisUntilFinished / (1000 * 60 * 60));
        //分钟计算
        long m = (millisUntilFinished / (1000 * 60) - h * 60);
        //秒计算
        long s = ((millisUntilFinished / 1000) - h * 60 * 60 - m * 60);

        textH.setText(String.format("%02d", h));
        textM.setText(String.format("%02d", m));
        textS.setText(String.format("%02d", s));
    }

    /**
     * 倒计时结束;首页换一个秒杀商品前也调用它来停止旧的倒计时
     */
    @Override
    public void onFinish() {
        cancel();
    }
}
