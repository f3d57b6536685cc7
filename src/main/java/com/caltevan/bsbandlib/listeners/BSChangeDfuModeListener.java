/*
 * Callback reporting only the status of switching into firmware update mode.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 切换升级模式的回调接口
 */
public interface BSChangeDfuModeListener {
    void onChangeDfuMode(EnumCmdStatus status);
}
