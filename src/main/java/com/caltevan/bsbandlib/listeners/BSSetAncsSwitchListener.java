/*
 * Callback giving the status and the call and SMS switch values that were set.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置消息提醒开关的回调接口
 */
public interface BSSetAncsSwitchListener {
    void onSetAncsSwitch(EnumCmdStatus status, boolean callSwitch, boolean smsSwitch);
}
