/*
 * Callback for a combined read, giving the status, the list of sports records and the sleep
 * algorithm result in one call.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSportsData;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import java.util.List;

/**
 * 获取运动和睡眠数据的回调接口
 */
public interface BSGetSportsAndSleepDataListener {
    void onGetSportsAndSleepData(EnumCmdStatus status, List<BSSportsData> sportsDataList, BSSleepAlgoData sleepAlgoData);
}
