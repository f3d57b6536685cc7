/*
 * Callback pair for a firmware version check. One method receives the check result, and the other
 * receives an error kind from the nested enum together with a message text.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSDfuCheckResult;

/**
 * 检查固件版本的回调接口
 */
public interface BSDfuCheckListener {
    /**
     * 检查固件版本错误类型
     */
    enum EnumDfuCheckErr {
        ERR_CHECK_DFU_INVALID_APP_ID_KEY,
        ERR_CHECK_DFU_IS_DOING_DFU,
        ERR_CHECK_DFU_DEVICE_IN_REMOTE_MODE,
        ERR_CHECK_DFU_UNSUPPORT_DEVICE,
        ERR_CHECK_DFU_FIRMWARE_IS_NEW,
        ERR_CHECK_DFU_SERVER_ERROR,
        ERR_CHECK_DFU_NETWORK_ERR
    }

    void onCheckFirmwareVersion(BSDfuCheckResult result);

    void onCheckFirmwareError(EnumDfuCheckErr err, String msg);
}
