/*
 * Callback reporting only the status of stopping the incoming call alert.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 停止来电提醒的回调接口
 */
public interface BSStopNoticeCallListener {
    void onStopNoticeCall(EnumCmdStatus status);
}
