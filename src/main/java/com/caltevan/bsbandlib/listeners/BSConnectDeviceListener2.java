package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSDevFuncManager;

/**
 * 带设备校验的连接设备回调接口
 */
public interface BSConnectDeviceListener2 extends BSConnectDeviceListener {

    /**
     * 设备校验结果的回调接口
     */
    interface BSDeviceConnectCheckListener {
        /**
         * @param ok        校验是否通过
         * @param checkCode 32位十六进制字符串的校验码
         */
        void onDeviceConnectChecked(boolean ok, String checkCode);
    }

    /**
     * 请求校验设备
     * @param devFunc  设备功能信息
     * @param listener 校验结果回调
     */
    void onRequestCheckDevice(BSDevFuncManager.BSDevFunc devFunc, BSDeviceConnectCheckListener listener);
}
