/*
 * Callback reporting only the status of sending an incoming call alert.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 来电提醒的回调接口
 */
public interface BSNoticeCallListener {
    void onNoticeCall(EnumCmdStatus status);
}
