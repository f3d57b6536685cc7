/*
 * Callback giving the status and the location broadcast state after setting.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置定位广播开关的回调接口
 */
public interface BSSetLocBroadcastSwitchListener {
    void onSetLocBroadcastSwitch(EnumCmdStatus status, boolean isOpen);
}
