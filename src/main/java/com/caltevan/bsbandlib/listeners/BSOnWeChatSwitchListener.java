/*
 * Callbacks giving success and on/off state, for switching and for checking.
 */
package com.caltevan.bsbandlib.listeners;

/**
 * 微信开关的回调接口
 */
public interface BSOnWeChatSwitchListener {
    void onSwitchWeChat(boolean isSucceed, boolean isOn);

    void onCheckWeChatSwitch(boolean isSucceed, boolean isOn);
}
