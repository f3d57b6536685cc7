/*
 * Callback reporting only the status of setting the step goal alert.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置运动目标提醒的回调接口
 */
public interface BSSetSportsTargetAlarmListener {
    void onSetSportsTargetAlarm(EnumCmdStatus status);
}
