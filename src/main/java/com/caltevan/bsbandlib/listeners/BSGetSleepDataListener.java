/*
 * Callback giving the status, the sleep algorithm result and a list of parsed
 * BSSleepDataParser.Data sleep records.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSleepDataParser;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import java.util.List;

/**
 * 获取睡眠数据的回调接口
 */
public interface BSGetSleepDataListener {
    void onGetSleepData(EnumCmdStatus status, BSSleepAlgoData sleepAlgoData, List<BSSleepDataParser.Data> sleepDataList);
}
