/*
 * Callback reporting only the status of setting the sit reminder.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置久坐提醒的回调接口
 */
public interface BSSetSitAlarmListener {
    void onSetSitAlarm(EnumCmdStatus status);
}
