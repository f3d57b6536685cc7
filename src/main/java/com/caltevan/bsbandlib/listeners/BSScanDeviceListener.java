/*
 * Callback invoked with a BSBluetoothDevice found during scanning.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.utils.BSBluetoothDevice;

/**
 * 扫描到设备的回调接口
 */
public interface BSScanDeviceListener {
    void onScanDevice(BSBluetoothDevice device);
}
