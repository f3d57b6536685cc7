/*
 * Decodes the device-type query reply into a BSDevFunc of identity fields and per-feature flags,
 * and holds the static manufacturer list from the license. parse reads fixed big-endian offsets,
 * unpacks one 32-bit feature word against the FUNC_* masks and adds the optional alarm count.
 * BSDevFunc keeps most fields package-private, so SDK classes read the flags directly. Outside the
 * package, only the type and version getters and toString are visible.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.List;

/**
 * 设备功能管理：解析设备类型查询(0xAC)的回复，并保存牌照允许的设备制造商
 *
 * 回复数据格式（大端）：
 * [0-1] 设备类型  [2] 主版本号  [3] 次版本号  [4-5] 制造商ID  [6] 芯片类型(3 YiChip, 4 ZhuoSheng, 其他 Nordic)
 * [7] 协议标志(发送帧第4字节)  [8-11] 功能位(见 FUNC_*)  [12] 多组闹钟个数(可选)
 */
public class BSDevFuncManager {

    /**
     * 牌照允许连接的设备制造商ID；null为不允许任何设备，空表示不限制
     */
    static List<Integer> MANUFACTURER_SUPPORT = null;

    /**
     * Bytes 0-11 are required; byte 12, the multiple-alarm count, is read only when len is larger
     * than this.
     */
    private static final int MIN_LENGTH = 12;

    /**
     * Masks for the 32-bit feature word built from bytes 8-11. Bit 0 is the lowest bit of byte 11,
     * so FUNC_WECHAT at bit 17 is bit 1 of byte 9.
     */
    static final int FUNC_SE = 1;
    static final int FUNC_SINGLE_SLEEP_ALARM = 1 << 1;
    static final int FUNC_MULTIPLE_SLEEP_ALARM = 1 << 2;
    static final int FUNC_SIT_ALARM = 1 << 3;
    static final int FUNC_SPORTS_DATA = 1 << 4;
    static final int FUNC_SLEEP_DATA = 1 << 5;
    static final int FUNC_HEALTH_DATA = 1 << 6;
    static final int FUNC_ANCS = 1 << 7;
    static final int FUNC_REMOTE_MODE = 1 << 8;
    static final int FUNC_DISCONNECT_ALARM = 1 << 9;
    static final int FUNC_LOC_BROADCAST = 1 << 10;
    static final int FUNC_RAISE_AWAKE = 1 << 11;
    static final int FUNC_DISPLAY_SELECTION = 1 << 12;
    static final int FUNC_RESET = 1 << 13;
    static final int FUNC_UNDISTURBED = 1 << 14;
    static final int FUNC_SPORTS_TARGET = 1 << 15;
    static final int FUNC_CUSTOMIZED_WORD = 1 << 16;
    static final int FUNC_WECHAT = 1 << 17;

    /**
     * 设备功能
     */
    public static class BSDevFunc {
        /**
         * parse sets this true unless the device type is 0xFFFF.
         */
        boolean supported = false;

        /**
         * The -1 defaults show only on an instance that did not come from parse, because parse
         * overwrites all three.
         */
        private int deviceType = -1;
        private int verMajor = -1;
        private int verMinor = -1;

        /**
         * Package-private and filled from bytes 4-5, so SDK classes read it directly.
         */
        int manufacturerID = -1;
        int chipType = 0;
        /**
         * Kept as the raw signed byte; describe prints it through & 0xff, so 0x80 shows as 128.
         */
        byte protocolType = 0;
        /**
         * Stays 0 when the reply has only 12 bytes, so multiple alarms then add nothing to the
         * total.
         */
        private int multipleSleepAlarmSize = 0;

        boolean weChatSupported = false;
        boolean supportSE = false;
        boolean supportSingleSleepAlarm = false;
        /**
         * Derived rather than read: it is true when either alarm bit is set.
         */
        boolean supportSleepAlarm = false;
        boolean supportMultipleSleepAlarm = false;
        boolean supportSitAlarm = false;
        boolean supportSportsData = false;
        boolean supportSleepData = false;
        boolean supportHealthData = false;
        boolean supportAncs = false;
        boolean supportRemoteMode = false;
        boolean supportDisconnectAlarm = false;
        boolean supportLocBroadcast = false;
        boolean supportRaiseAwake = false;
        boolean supportDisplaySelection = false;
        boolean supportReset = false;
        boolean supportUndisturbed = false;
        boolean supportSportsTarget = false;
        boolean supportCustomizedWord = false;

        BSDevFunc() {
        }

        public int getDeviceType() {
            return deviceType;
        }

        public int getVerMajor() {
            return verMajor;
        }

        public int getVerMinor() {
            return verMinor;
        }

        /**
         * 闹钟总个数：单个闹钟(序号0) + 多组闹钟
         */
        int sleepAlarmMaxSupportSize() {
            // Single and multiple bits set with byte 12 = 4 gives 1 + 4 = 5. With the multiple bit
            // clear, byte 12 is ignored and the total is 1.
            return (supportSingleSleepAlarm ? 1 : 0) + (supportMultipleSleepAlarm ? multipleSleepAlarmSize : 0);
        }

        String describe() {
            // Log summary of the identity fields, the alarm total and some of the flags.
            // manufacturerID is padded to four lowercase hex digits, so 0x1A2 prints as 01a2.
            return new StringBuffer()
                    .append("[deviceType]:").append(deviceType)
                    .append("\t[version]:").append(verMajor).append('.').append(verMinor)
                    .append("\t[manufacturerID]:").append(String.format("%04x", manufacturerID))
                    .append("\t[chipType]:").append(chipType)
                    .append("\t[protocolType]:").append(protocolType & 0xff)
                    .append("\t[sleepAlarmSize]:").append(sleepAlarmMaxSupportSize())
                    .append("\t[SE]:").append(supportSE)
                    .append("\t[sportsData]:").append(supportSportsData)
                    .append("\t[sleepData]:").append(supportSleepData)
                    .append("\t[healthData]:").append(supportHealthData)
                    .append("\t[ancs]:").append(supportAncs)
                    .append("\t[weChat]:").append(weChatSupported)
                    .toString();
        }

        @Override
        public String toString() {
            return describe();
        }
    }

    /**
     * 解析设备类型查询的回复
     * @param raw 回复数据
     * @param len 回复数据长度
     * @return 设备功能，数据无效时返回null
     */
    static BSDevFunc parse(byte[] raw, int len) {
        // Rejects null, a len under 12, and a len that runs past the array; bytes after index 12
        // are ignored.
        if (raw == null || len < MIN_LENGTH || raw.length < len) {
            return null;
        }
        BSDevFunc func = new BSDevFunc();
        // Two-byte fields are big-endian: bytes 0x12 0x34 give 0x1234 = 4660.
        func.deviceType = (raw[0] & 0xff) << 8 | (raw[1] & 0xff);
        func.verMajor = raw[2] & 0xff;
        func.verMinor = raw[3] & 0xff;
        func.manufacturerID = (raw[4] & 0xff) << 8 | (raw[5] & 0xff);
        func.chipType = raw[6] & 0xff;
        func.protocolType = raw[7];
        // Bytes 8-11 = 00 00 01 81 give 0x181, which sets FUNC_SE, FUNC_ANCS and FUNC_REMOTE_MODE.
        int bits = (raw[8] & 0xff) << 24 | (raw[9] & 0xff) << 16 | (raw[10] & 0xff) << 8 | (raw[11] & 0xff);
        // Masked to 0-255, so a count byte of 0xFF reads as 255.
        func.multipleSleepAlarmSize = len > MIN_LENGTH ? raw[12] & 0xff : 0;

        func.supportSE = (bits & FUNC_SE) != 0;
        func.supportSingleSleepAlarm = (bits & FUNC_SINGLE_SLEEP_ALARM) != 0;
        func.supportMultipleSleepAlarm = (bits & FUNC_MULTIPLE_SLEEP_ALARM) != 0;
        // Either alarm style counts as alarm support, so callers can test one flag before looking
        // at sleepAlarmMaxSupportSize.
        func.supportSleepAlarm = func.supportSingleSleepAlarm || func.supportMultipleSleepAlarm;
        func.supportSitAlarm = (bits & FUNC_SIT_ALARM) != 0;
        func.supportSportsData = (bits & FUNC_SPORTS_DATA) != 0;
        func.supportSleepData = (bits & FUNC_SLEEP_DATA) != 0;
        func.supportHealthData = (bits & FUNC_HEALTH_DATA) != 0;
        func.supportAncs = (bits & FUNC_ANCS) != 0;
        func.supportRemoteMode = (bits & FUNC_REMOTE_MODE) != 0;
        func.supportDisconnectAlarm = (bits & FUNC_DISCONNECT_ALARM) != 0;
        func.supportLocBroadcast = (bits & FUNC_LOC_BROADCAST) != 0;
        func.supportRaiseAwake = (bits & FUNC_RAISE_AWAKE) != 0;
        func.supportDisplaySelection = (bits & FUNC_DISPLAY_SELECTION) != 0;
        func.supportReset = (bits & FUNC_RESET) != 0;
        func.supportUndisturbed = (bits & FUNC_UNDISTURBED) != 0;
        func.supportSportsTarget = (bits & FUNC_SPORTS_TARGET) != 0;
        func.supportCustomizedWord = (bits & FUNC_CUSTOMIZED_WORD) != 0;
        func.weChatSupported = (bits & FUNC_WECHAT) != 0;

        // A device type of 0xFFFF marks the device as unsupported, yet every flag is still filled
        // in and the object is still returned rather than null.
        func.supported = func.deviceType != 0xFFFF;
        return func;
    }
}
