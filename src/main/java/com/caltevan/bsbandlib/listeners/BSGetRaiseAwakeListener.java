/*
 * Callback giving the status and a BSRaiseAwake holding the raise-to-wake screen setting.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSRaiseAwake;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取抬手亮屏的回调接口
 */
public interface BSGetRaiseAwakeListener {
    void onGetRaise2AwakeSetting(EnumCmdStatus status, BSRaiseAwake raiseAwake);
}
