/*
 * Callback giving the status and a BSSitAlarm with the sit reminder settings.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSSitAlarm;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取久坐提醒的回调接口
 */
public interface BSGetSitAlarmListener {
    void onGetSitAlarm(EnumCmdStatus status, BSSitAlarm sitAlarm);
}
