/*
 * Callback that receives a remote control event as a BSRemoteMode.RemoteEvent.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSRemoteMode;

/**
 * 遥控事件的回调接口
 */
public interface BSRemoteEventListener {
    void onRemoteEvent(BSRemoteMode.RemoteEvent event);
}
