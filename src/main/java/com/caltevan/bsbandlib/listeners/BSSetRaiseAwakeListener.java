/*
 * Callback reporting only the status of changing the raise-to-wake setting.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置抬手亮屏的回调接口
 */
public interface BSSetRaiseAwakeListener {
    void onSetRaise2AwakeSetting(EnumCmdStatus status);
}
