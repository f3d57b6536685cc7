/*
 * Callback reporting only the status of writing user information.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 设置用户信息的回调接口
 */
public interface BSSetUserInfoListener {
    void onSetUserInfo(EnumCmdStatus status);
}
