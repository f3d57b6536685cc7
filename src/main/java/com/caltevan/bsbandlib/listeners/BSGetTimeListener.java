/*
 * Callback giving the status, the device time as a long, and its time zone.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import java.util.TimeZone;

/**
 * 获取设备时间的回调接口
 */
public interface BSGetTimeListener {
    void onGetDeviceTime(EnumCmdStatus status, long time, TimeZone timeZone);
}
