/*
 * Callback reporting only the status of pushing an activity notification.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 推送活动通知的回调接口
 */
public interface BSPushActivityNotificationListener {
    void onPushActivityNotification(EnumCmdStatus status);
}
