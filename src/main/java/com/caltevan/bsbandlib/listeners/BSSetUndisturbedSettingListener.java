/*
 * Callback reporting only the status of setting do-not-disturb mode.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置勿扰模式的回调接口
 */
public interface BSSetUndisturbedSettingListener {
    void onSetUndisturbedSetting(EnumCmdStatus status);
}
