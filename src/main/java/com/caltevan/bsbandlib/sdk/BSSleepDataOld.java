/*
 * Holds one sleep motion sample from the older protocol: a time in milliseconds and a quantity of
 * motion, plus a validity flag and the text line it was read from. toString writes the
 * "[yyyy-MM-dd HH:mm:ss]: quantity" form that BSOldProtocolDataParser.parseSleepLine reads back.
 * The setters for time and quantity return this so that calls can be chained.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手环睡眠活动数据。
 */
public class BSSleepDataOld {
    /**
     * Milliseconds since the epoch, as passed to Date in toString.
     */
    protected long time;
    private int quantityOfMotion;

    public BSSleepDataOld() {}

    public BSSleepDataOld(int qMotion) {
        quantityOfMotion = qMotion;
    }

    /**
     * 获取运动量。
     * @return quantityOfMotion 运动量。
     */
    public  int getmQuantityOfMotion() {
        return quantityOfMotion;
    }

    /** 设置运动量 */
    public BSSleepDataOld setmQuantityOfMotion(int qMotion) {
        quantityOfMotion = qMotion;
        return this;
    }

    /** 有效标志 */
    protected boolean valid;

    /** 原始数据*/
    protected String originalLine;

    /**
     * 睡眠数据是否有效。
     * @return valid 数据是否有效。
     */
    boolean isValid() {
        return valid;
    }

    /**
     * 设置有效标志
     * @param flag
     */
    void setValid(boolean flag) {
        this.valid = flag;
    }

    /**
     * 设置原始数据。
     * @param data 原始数据。
     */
    void setOriginalLine(String data) {
        this.originalLine = data;
    }

    /**
     * 设置时间
     * @param time 时间。
     */
    public BSSleepDataOld setmTime(long time) {
        this.time = time;
        return this;
    }

    /**
     * 获取时间
     * @return time 时间
     */
    public long getmTime() {
        return time;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Uses the default time zone and drops milliseconds, so a round trip through
        // parseSleepLine loses any sub-second part.
        buff.append("[" + sdf.format(new Date(time)) + "]: " + quantityOfMotion);

        return buff.toString();
    }

    public String toStringInner() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer buff = new StringBuffer("[" + getClass().getSimpleName() + "]:");
        buff.append("\t[time]:" + sdf.format(new Date(time)));
        buff.append("\t[quantity]:" + quantityOfMotion);

        return buff.toString();
    }

    /**
     * 复制睡眠数据
     * @param info 睡眠数据
     * @return 复制的睡眠数据
     */
    public static BSSleepDataOld copy(BSSleepDataOld info) {
        // Copies only time and quantity; in the result, valid stays false and originalLine stays
        // null.
        if(null == info) {
            return null;
        }

        BSSleepDataOld temp = new BSSleepDataOld();
        temp.setmTime(info.getmTime());
        temp.setmQuantityOfMotion(info.getmQuantityOfMotion());

        return temp;
    }
}
