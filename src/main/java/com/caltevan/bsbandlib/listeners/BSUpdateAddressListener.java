/*
 * Callback reporting only the status of an address update.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * 更新地址的回调接口
 */
public interface BSUpdateAddressListener {
    void onUpdateAddress(EnumCmdStatus status);
}
