/*
 * Callback giving the command status and the device battery level.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取电量的回调接口
 */
public interface BSGetDeviceBatteryListener {
    void onGetDeviceBattery(EnumCmdStatus status, int battery);
}
