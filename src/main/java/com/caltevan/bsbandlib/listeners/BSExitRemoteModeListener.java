/*
 * Callback reporting only the status of leaving remote control mode.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 退出遥控模式的回调接口
 */
public interface BSExitRemoteModeListener {
    void onExitRemoteMode(EnumCmdStatus status);
}
