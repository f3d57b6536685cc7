/*
 * Conversions between byte arrays and hex strings, and between small ints and one-byte BCD.
 */
package com.caltevan.bsbandlib.utils;

/**
 * 基础工具类
 */
public class BaseUtil {

    /**
     * 十六进制字符串转字节数组，如"0a1B"转为{0x0a, 0x1b}
     * @param hexString 十六进制字符串（长度应为偶数）
     * @return 字节数组，格式错误返回null
     */
    public static byte[] formatHexString2ByteArray(String hexString) {
        // Null or odd-length input gives null, and so does any non-hex character. For "0a1B", the
        // pairs (0,10) and (1,11) give 0x0a and 0x1b.
        if (hexString == null || hexString.length() % 2 != 0) {
            return null;
        }
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int high = Character.digit(hexString.charAt(2 * i), 16);
            int low = Character.digit(hexString.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * 字节数组转十六进制字符串
     * @param bytes     字节数组
     * @param upperCase 是否大写
     * @return 十六进制字符串
     */
    public static String formatByteArray2HexString(byte[] bytes, boolean upperCase) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF makes negative bytes print as two digits: (byte)-1 gives "ff", not
            // "ffffffff".
            sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * int转BCD码
     * @param value 0~99
     * @return BCD码
     */
    public static byte Int2BCD(int value) {
        // Packs the tens digit into the high nibble and the units digit into the low nibble: 42
        // gives 0x42. Hundreds are dropped, so 123 gives 0x23.
        return (byte) ((((value / 10) % 10) << 4) | (value % 10));
    }

    /**
     * BCD码转int
     * @param bcd BCD码
     * @return int值
     */
    public static int BCD2Int(byte bcd) {
        // 0x42 gives 4*10+2 = 42. The & 0x0f after the shift removes sign extension, so 0x99 gives
        // 99.
        return (((bcd >> 4) & 0x0f) * 10) + (bcd & 0x0f);
    }
}
