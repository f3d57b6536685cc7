/*
 * Callback reporting only the status of changing the unread SMS count.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 修改未读短信数的回调接口
 */
public interface BSModifiyUnreadSmsListener {
    void onModifiyUnreadSms(EnumCmdStatus status);
}
