/*
 * Holds a scanned Bluetooth device's name, address, signal strength and a last-modified timestamp.
 * The timestamp is set at construction and can be updated later. The nested enum lists the
 * connection states.
 */
package com.caltevan.bsbandlib.utils;

/***
 * 定义的一些基本信息
 */
public class BSBluetoothDevice {
    private String mName;
    private String mAddress;
    private int mRssi;
    private String mLabel;
    private long mModTime;

    public BSBluetoothDevice(String name, String address) {
        // With no signal strength given, the RSSI starts at 0.
        this(name, address, 0);
    }

    public BSBluetoothDevice(String name, String address, int rssi) {
        this.mName = name;
        this.mAddress = address;
        this.mRssi = rssi;
        // The timestamp is wall-clock milliseconds taken when the object is created.
        this.mModTime = System.currentTimeMillis();
    }

    public String getmName() {
        return this.mName;
    }

    public String getmAddress() {
        return this.mAddress;
    }

    public int getmRssi() {
        return this.mRssi;
    }

    public void setmRssi(int mRssi) {
        this.mRssi = mRssi;
    }

    public long getmModTime() {
        return this.mModTime;
    }

    public void setmModTime(long mModTime) {
        this.mModTime = mModTime;
    }

    public static BSBluetoothDevice copy(BSBluetoothDevice device) {
        if (device == null) {
            return null;
        }
        // The copy goes through the constructor, so it gets a fresh timestamp instead of the
        // source's mModTime. A null source gives null.
        return new BSBluetoothDevice(device.getmName(), device.getmAddress(), device.getmRssi());
    }


    public enum BSDeviceStatus {
        BLE_DEVICE_DISCONNECTED,
        BLE_DEVICE_SEARCHING,
        BLE_DEVICE_CONNECTING,
        BLE_DEVICE_BLE_CONNECTED,
        BLE_DEVICE_CONNECTED,
    }


}
