/*
 * Callback giving the asynchronous status of an SE switch and its on/off state.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 切换SE的回调接口
 */
public interface BSSeListener {
    void onSwitchSE_Async(EnumCmdStatus status, boolean isOn);
}
