/*
 * Callback giving the status plus live steps, distance and kilocalorie values.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取实时运动数据的回调接口
 */
public interface BSGetActualSportDataListener {
    void onGetActualSportData(EnumCmdStatus status, int steps, int distance, int kCalorie);
}
