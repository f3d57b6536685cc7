/*
 * Lets code in this package or a subclass fill a sleep-algorithm result by writing fields
 * inherited from BSSleepAlgoData: go-to-sleep and get-up points, light, deep and wake times, and
 * the raw input list.
 */
package com.caltevan.bsbandlib.sleepalgo.b;

import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData;

import java.util.List;

/**
 * 睡眠算法输出数据
 */
public class SleepAlgoResult extends BSSleepAlgoData {

    private final String className = getClass().getSimpleName();

    protected void setGotoSleepPoint(long gotoSleepPoint) {
        this.gotoSleepPoint = gotoSleepPoint;
    }

    protected void setGetUpPoint(long getUpPoint) {
        this.getUpPoint = getUpPoint;
    }

    protected void setLightSleepTime(long lightSleepTime) {
        this.lightSleepTime = lightSleepTime;
    }

    protected void setDeepSleepTime(long deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    protected void setWakeupTime(long wakeupTime) {
        this.wakeupTime = wakeupTime;
    }

    /**
     * Keeps the given list reference rather than a copy, so later changes to that list show
     * through this result.
     */
    protected void setOriDataList(List<BSSleepAlgoOriData> oriDataList) {
        this.oriDataList = oriDataList;
    }

}
