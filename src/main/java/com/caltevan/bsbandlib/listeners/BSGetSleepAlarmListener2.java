package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取闹钟信息的回调接口
 */
public interface BSGetSleepAlarmListener2 extends BSGetSleepAlarmListener{
    /**
     * 读取闹钟信息
     * @param array 闹钟信息
     */
    void onGetSleepAlarmByIndex(EnumCmdStatus status, int index, BSSleepAlarm array);

    /**
     * 读取闹钟信息
     * @param array 闹钟信息
     */
    void onGetSleepAlarmArray(EnumCmdStatus status, BSSleepAlarm[] array);
}
