/*
 * Callback giving the status and a BSHealthDataCollector carrying the health data read.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSHealthDataCollector;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取健康数据的回调接口
 */
public interface BSGetHealthDataListener {
    void onGetHealthData(EnumCmdStatus status, BSHealthDataCollector healthData);
}
