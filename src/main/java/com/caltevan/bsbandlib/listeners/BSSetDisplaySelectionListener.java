/*
 * Callback reporting only the status of setting the display selection.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置显示界面的回调接口
 */
public interface BSSetDisplaySelectionListener {
    void onSetDisplaySelection(EnumCmdStatus status);
}
