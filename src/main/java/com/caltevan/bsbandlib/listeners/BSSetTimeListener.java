/*
 * Callback reporting only the status of setting the device time.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置设备时间的回调接口
 */
public interface BSSetTimeListener {
    void onSetDeviceTime(EnumCmdStatus status);
}
