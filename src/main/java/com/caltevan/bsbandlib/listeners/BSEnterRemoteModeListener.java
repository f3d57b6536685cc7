/*
 * Callback giving the command status and the remote mode that was entered.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSRemoteMode;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 进入遥控模式的回调接口
 */
public interface BSEnterRemoteModeListener {
    void onEnterRemoteMode(EnumCmdStatus status, BSRemoteMode.RemoteMode mode);
}
