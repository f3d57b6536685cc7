/*
 * Wraps android.util.Log behind one static switch that silences verbose, debug, info and warning
 * output while errors are always written. The long-named methods forward to the short ones, so
 * they follow the same switch. It also formats byte arrays and byte lists as hex text for log
 * messages.
 */
package com.caltevan.bsbandlib.common;

import android.util.Log;

import java.util.ArrayList;

/**
 * 日志工具类，默认关闭（loadConfig打开）
 */
public class LogUtil {

    /**
     * Shared by every level check below. It starts false, so only errors reach the log until
     * setEnabled(true) is called.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void v(String tag, String msg) {
        // String.valueOf makes a null message print as the text null.
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    /**
     * Errors skip the enabled check and are always written, as is logError below.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void detail(String tag, String msg) {
        v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * 字节数组格式化为 "label[len]: 01 02 ..."
     */
    public static String formatBytes(byte[] data, String label) {
        // For data {0x01, 0xAB} and label "rx" this yields "rx[2]: 01 AB"; an empty array gives
        // "rx[0]:" and a null array gives "rx: null".
        StringBuilder sb = new StringBuilder();
        sb.append(label);
        if (data == null) {
            return sb.append(": null").toString();
        }
        sb.append('[').append(data.length).append("]:");
        for (byte b : data) {
            // Masking with 0xFF keeps a negative byte to two hex digits, so -1 prints FF rather
            // than FFFFFFFF.
            sb.append(' ').append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String printByteArray(byte[] data, String label) {
        return formatBytes(data, label);
    }

    public static String formatByteList(ArrayList<Byte> data, String label) {
        if (data == null) {
            return formatBytes(null, label);
        }
        // Unboxes into a plain array so the list shares the array formatter; a null element would
        // throw during unboxing.
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        return formatBytes(bytes, label);
    }

    public static String formatList(ArrayList<Byte> data, String label) {
        return formatByteList(data, label);
    }
}
