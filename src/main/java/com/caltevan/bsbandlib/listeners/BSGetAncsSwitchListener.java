/*
 * Callback giving the status and whether call and SMS notifications are shown.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取消息提醒开关的回调接口
 */
public interface BSGetAncsSwitchListener {
    void onGetAncsSwitch(EnumCmdStatus status, boolean isShowCall, boolean isShowSms);
}
