/*
 * Callback giving the status and whether location broadcasting is on.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取定位广播开关的回调接口
 */
public interface BSGetLocBroadcastSwitchListener {
    void onGetLocBroadcastSwitch(EnumCmdStatus status, boolean isOpen);
}
