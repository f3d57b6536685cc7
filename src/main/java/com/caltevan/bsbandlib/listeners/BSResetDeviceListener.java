/*
 * Callback reporting only the status of a factory reset request.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 恢复出厂设置的回调接口
 */
public interface BSResetDeviceListener {
    void onResetDevice(EnumCmdStatus status);
}
