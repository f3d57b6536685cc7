/*
 * Callback reporting only the status of setting the alarm clock.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置闹钟的回调接口
 */
public interface BSSetSleepAlarmListener {
    void onSetSleepAlarm(EnumCmdStatus status);
}
