/*
 * Callback reporting only the status of a data clear request.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 清除数据的回调接口
 */
public interface BSClearDataListener {
    void onClearData(EnumCmdStatus status);
}
