/*
 * Callback giving the status and a BSSleepAlarm holding the alarm clock settings.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取闹钟信息的回调接口
 */
public interface BSGetSleepAlarmListener {
    void onGetSleepAlarm(EnumCmdStatus status, BSSleepAlarm sleepAlarm);
}
