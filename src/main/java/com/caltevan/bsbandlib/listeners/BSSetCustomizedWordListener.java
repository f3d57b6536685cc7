/*
 * Callback reporting only the status of writing the custom text.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置自定义文字的回调接口
 */
public interface BSSetCustomizedWordListener {
    void onSetCustomizedWord(EnumCmdStatus status);
}
