/*
 * Callback for the older sleep protocol, giving the status, the sleep algorithm result and a list
 * of BSSleepDataOld records.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSleepDataOld;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import java.util.List;

/**
 * 获取睡眠数据(旧协议)的回调接口
 */
public interface BSGetOldSleepDataListener {
    void onGetSleepData(EnumCmdStatus status, BSSleepAlgoData sleepAlgoData, List<BSSleepDataOld> sleepDataList);
}
