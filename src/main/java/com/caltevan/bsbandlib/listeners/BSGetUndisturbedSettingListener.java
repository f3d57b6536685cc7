/*
 * Callback giving the status and a BSUndisturbedSetting holding the do-not-disturb configuration.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSUndisturbedSetting;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取勿扰模式的回调接口
 */
public interface BSGetUndisturbedSettingListener {
    void onGetUndisturbedSetting(EnumCmdStatus status, BSUndisturbedSetting setting);
}
