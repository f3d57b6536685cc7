/*
 * Callback giving the status, whether the disconnect alarm is on, and its configured mode.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSDisconnectAlarmMode;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取防丢提醒的回调接口
 */
public interface BSGetDisconnectAlarmSwitchListener {
    void onGetDisconnectAlarmSwitch(EnumCmdStatus status, boolean isOpen, BSDisconnectAlarmMode mode);
}
