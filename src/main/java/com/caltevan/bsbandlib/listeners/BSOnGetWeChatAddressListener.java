/*
 * Callback that receives a BLE address as a raw byte array.
 */
package com.caltevan.bsbandlib.listeners;

/**
 * 读取微信地址的回调接口
 */
public interface BSOnGetWeChatAddressListener {
    void onGetWeChatBleAddress(byte[] address);
}
