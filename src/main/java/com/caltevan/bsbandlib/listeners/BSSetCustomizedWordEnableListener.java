/*
 * Callback reporting only the status of enabling or disabling custom text.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置自定义文字开关的回调接口
 */
public interface BSSetCustomizedWordEnableListener {
    void onSetCustomizedWordEnable(EnumCmdStatus status);
}
