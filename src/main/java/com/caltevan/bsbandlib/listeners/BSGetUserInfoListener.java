/*
 * Callback giving the status and a BSUserInfo with the stored user profile.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSUserInfo;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 获取用户信息的回调接口
 */
public interface BSGetUserInfoListener {
    void onGetUserInfo(EnumCmdStatus status, BSUserInfo userInfo);
}
