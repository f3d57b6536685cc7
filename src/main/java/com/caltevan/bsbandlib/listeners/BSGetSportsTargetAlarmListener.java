/*
 * Callback giving the status, whether the step goal alert is on, and the goal steps.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取运动目标提醒的回调接口
 */
public interface BSGetSportsTargetAlarmListener {
    void onGetSportsTargetAlarm(EnumCmdStatus status, boolean isOpen, int steps);
}
