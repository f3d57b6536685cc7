/*
 * Holds a notification type code and its parameter bytes, with no setters. The byte array is kept
 * and returned by reference, so a change made through either reference shows up in the other.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * 推送给设备的活动通知
 */
public class BSActivityNotification {
    private int type;
    private byte[] paramData;

    /**
     * @param type      通知类型
     * @param paramData 通知参数
     */
    public BSActivityNotification(int type, byte[] paramData) {
        this.type = type;
        this.paramData = paramData;
    }

    public int getType() {
        return type;
    }

    public byte[] getParamData() {
        return paramData;
    }
}
