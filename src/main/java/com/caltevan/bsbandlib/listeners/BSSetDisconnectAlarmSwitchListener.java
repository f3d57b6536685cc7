/*
 * Callback giving the status together with the disconnect alarm on/off state and mode after
 * setting.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSDisconnectAlarmMode;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置防丢提醒的回调接口
 */
public interface BSSetDisconnectAlarmSwitchListener {
    void onSetDisconnectAlarmSwitch(EnumCmdStatus status, boolean isOpen, BSDisconnectAlarmMode mode);
}
