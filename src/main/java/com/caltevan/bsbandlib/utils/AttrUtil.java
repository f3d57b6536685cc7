/*
 * Converts between device-style encodings and plain Java values. It turns decimal numbers to and
 * from packed BCD bytes, and turns a seven-bit weekday repeat mask into a boolean array and back.
 * It also renders such a mask as a Chinese weekday label and checks whether text is made only of
 * digits.
 */
package com.caltevan.bsbandlib.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 各种类型的数据转换
 */

public class AttrUtil {


    /**
     * int to BCD
     *
     * @param value 需要转换的数字
     * @return BCD
     */
    public static byte Int2BCD(int value) {
        // The decimal text is parsed as hexadecimal, so 45 becomes "45" and then 0x45. A value
        // above 99 keeps only its low two digits after masking: 123 becomes 0x123 and then 0x23.
        return (byte) (Integer.parseInt(Integer.toString(value), 16) & 0xff);
    }

    /**
     * 数字转成7位数组 每一位0/1
     *
     * @param bt 字节
     * @return boolean[]
     */
    public static boolean[] getRepeatByte2Bool(byte bt) {
        // Index i holds bit i, so index 0 is the lowest bit and bit 7 is dropped. For example,
        // 0x15 gives true at indices 0, 2 and 4.
        boolean[] value = new boolean[]{
                ((bt >> 0) & 0x01) == 1,
                (((bt >> 1) & 0x01)) == 1,
                (((bt >> 2) & 0x01)) == 1,
                (((bt >> 3) & 0x01)) == 1,
                (((bt >> 4) & 0x01)) == 1,
                (((bt >> 5) & 0x01)) == 1,
                (((bt >> 6) & 0x01)) == 1,
        };
        return value;
    }

    /**
     * boolean[7] 转成byte
     *
     * @param bools 长度必须是7
     * @return byte
     */
    public static byte getRepeatBool2Byte(boolean[] bools) {
        byte value = 0x00;
        // Each flag owns a distinct bit, so adding the weights gives the same result as OR-ing
        // them. A true entry past index 6 would index beyond this table.
        byte[] arr = new byte[]{0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40};
        int count = bools.length;
        for (int i = 0; i < count; i++) {
            if (bools[i]) {
                value += arr[i] & 0xff;
            }
        }
        return (byte) (value & 0xff);
    }


    /**
     * 重复
     *
     * @param num num
     * @return String
     */
    public static String formatRepeatWeek(byte num) {
        return formatRepeatWeek(getRepeatByte2Bool(num));
    }

    /**
     * 重复
     *
     * @param bool boolean[] 长度必须为7
     * @return String
     */
    public static String formatRepeatWeek(boolean[] bool) {
        // A null array or one whose length is not 7 yields an empty string, and so does an
        // all-false mask.
        if (bool == null || bool.length != 7) return "";

        boolean invalid = (!bool[0] && !bool[1] && !bool[2] && !bool[3] && !bool[4] && !bool[5] && !bool[6]);
        if (invalid) return "";
        boolean isAll = (bool[0] && bool[1] && bool[2] && bool[3] && bool[4] && bool[5] && bool[6]);
        if (isAll) return "每天";
        // Index 0 is Monday and index 6 is Sunday, as the labels below show. Indices 0–4 therefore
        // count as workdays and indices 5–6 as the weekend.
        boolean isWorkDay = (bool[0] && bool[1] && bool[2] && bool[3] && bool[4] && !bool[5] && !bool[6]);
        if (isWorkDay) return "工作日";
        boolean isWeekend = (!bool[0] && !bool[1] && !bool[2] && !bool[3] && !bool[4] && bool[5] && bool[6]);
        if (isWeekend) return "周末";
        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < 7; i++) {
            if (bool[i]) {
                // The dot goes only between labels, so Monday, Wednesday and Friday render as
                // "一.三.五".
                if (strBuffer.length() != 0) {
                    strBuffer.append(".");
                }
                switch (i) {
                    case 0:
                        strBuffer.append("一");
                        break;
                    case 1:
                        strBuffer.append("二");
                        break;
                    case 2:
                        strBuffer.append("三");
                        break;
                    case 3:
                        strBuffer.append("四");
                        break;
                    case 4:
                        strBuffer.append("五");
                        break;
                    case 5:
                        strBuffer.append("六");
                        break;
                    case 6:
                        strBuffer.append("日");
                        break;
                }
            }
        }
        return strBuffer.toString();
    }


    /**
     * 判断是否是数字
     *
     * @param content 需要判断的数字
     * @return boolean
     */
    public static boolean isAllNumber(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // matches() must consume the whole string, so a sign, a space or a decimal point fails.
        // The empty string is already rejected above.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(content);
        return isNum.matches();
    }


    /**
     * BCD TO int
     *
     * @param bcd BCD code
     * @return int
     */
    public static int BCD2Int(byte bcd) {
        // The high nibble is the tens digit and the low nibble is the units digit: 0x45 gives
        // 4*10+5 = 45.
        return (((bcd >> 4) & 0x0f) * 10) + (bcd & 0x0f);
    }
}
