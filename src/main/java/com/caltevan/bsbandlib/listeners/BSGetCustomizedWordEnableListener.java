/*
 * Callback giving the status and whether custom text is enabled.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取自定义文字开关的回调接口
 */
public interface BSGetCustomizedWordEnableListener {
    void onGetCustomizedWordEnable(EnumCmdStatus status, boolean enable);
}
