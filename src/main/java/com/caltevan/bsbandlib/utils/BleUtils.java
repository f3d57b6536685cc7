/*
 * Turns a GATT characteristic's property bits into readable names.
 */
package com.caltevan.bsbandlib.utils;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * BLE工具类
 */
public class BleUtils {

    /**
     * 特征的属性描述
     * @param properties BluetoothGattCharacteristic.getProperties()
     * @return 以"|"分隔的属性名称，如"READ|NOTIFY"
     */
    public static String getCharPropertie(int properties) {
        // Tests eight property bits in a fixed order and appends each name with a '|'. READ (0x02)
        // plus NOTIFY (0x10) gives "READ|NOTIFY". PROPERTY_WRITE is labelled WRITE_WITH_RESPONSE,
        // unlisted bits are ignored, and 0 gives "".
        StringBuilder sb = new StringBuilder();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_BROADCAST) != 0) {
            sb.append("BROADCAST|");
        }
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
            sb.append("READ|");
        }
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            sb.append("WRITE_NO_RESPONSE|");
        }
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
            sb.append("WRITE_WITH_RESPONSE|");
        }
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            sb.append("NOTIFY|");
        }
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            sb.append("INDICATE|");
        }
        if ((properties & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) != 0) {
            sb.append("SIGNED_WRITE|");
        }
        if ((properties & BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) != 0) {
            sb.append("EXTENDED_PROPS|");
        }
        if (sb.length() > 0) {
            // Drops the trailing '|'; the length guard leaves an empty result empty.
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }
}
