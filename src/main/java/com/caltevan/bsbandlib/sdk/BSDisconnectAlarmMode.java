/*
 * Disconnect-alarm modes, each carrying the one-byte time value sent to the device; the default
 * mode carries 0.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * 防丢提醒模式
 */
public enum BSDisconnectAlarmMode {
    DISCONN_ALARM_MODE_DEFALUT(0);  // 默认模式

    private int time;

    BSDisconnectAlarmMode(int time) {
        this.time = time;
    }

    /**
     * @return 提醒时间参数（发送给设备的1字节）
     */
    public int getTime() {
        return time;
    }
}
