/*
 * Callback reporting only the status of clearing the live sport data.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 清除实时运动数据的回调接口
 */
public interface BSClearActualSportDataListener {
    void onClearActualSportData(EnumCmdStatus status);
}
