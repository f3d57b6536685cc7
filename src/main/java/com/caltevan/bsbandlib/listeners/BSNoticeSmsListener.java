/*
 * Callback reporting only the status of sending an SMS alert.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 短信提醒的回调接口
 */
public interface BSNoticeSmsListener {
    void onNoticeSms(EnumCmdStatus status);
}
