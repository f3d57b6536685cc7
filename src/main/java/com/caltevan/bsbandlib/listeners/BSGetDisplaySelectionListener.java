/*
 * Callback giving the status and a BSDeviceDisplay describing the display screen selection.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSDeviceDisplay;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取显示界面的回调接口
 */
public interface BSGetDisplaySelectionListener {
    void onGetDisplaySelection(EnumCmdStatus status, BSDeviceDisplay display);
}
