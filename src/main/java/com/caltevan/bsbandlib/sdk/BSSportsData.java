/*
 * Holds one decoded activity record: start time, length, activity kind, step or lap count,
 * calories and distance. The constructor and setters are package-private, so instances are filled
 * inside the sdk package and read elsewhere through the public getters. Each setter returns the
 * same object, so calls can be chained.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据实体
 *
 */
public class BSSportsData {

    BSSportsData() {}

    /**
     * Epoch milliseconds: the parser multiplies the device's seconds by 1000 before storing the
     * value here.
     */
    private long timestamp    = 0;                    // 记录时间
    /**
     * Milliseconds, also converted from device seconds, so a 90-second record holds 90000.
     */
    private int duration    = 0;                    // 记录时长(ms)
    private BSSportsType type       = null;                    // 类型
    private int quantity   = 0;                    // 步数or圈数
    /**
     * Kilocalories, after the parser scales the device's tenths value by 0.1.
     */
    private float kCalorie    = 0;                    // 大卡(kCal)
    private int distance_m  = 0;                    // 米(m)

    /**
     * 返回值为绝对时间，单位为（ms）
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 参数timestamp以ms为基本单位，当获取到其时使用“new Date(BSSportsData.timestamp)”
     * 即可获取年月日时分秒信息
     */
    BSSportsData setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    BSSportsData setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public BSSportsType getType() {
        return type;
    }

    BSSportsData setType(BSSportsType type) {
        this.type = type;
        return this;
    }

    public int getQuantity() {
        return quantity;
    }

    BSSportsData setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public float getkCalorie() {
        return kCalorie;
    }

    BSSportsData setkCalorie(float kCalorie) {
        this.kCalorie = kCalorie;
        return this;
    }

    public int getDistance_m() {
        return distance_m;
    }

    BSSportsData setDistance_m(int distance_m) {
        this.distance_m = distance_m;
        return this;
    }

    @Override
    public String toString() {
        // The pattern uses a 24-hour clock and the JVM's default time zone, so the same timestamp
        // prints differently on devices set to different zones; a new formatter is built on every
        // call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return new StringBuffer("[").append(this.getClass().getSimpleName()).append("]:")
                .append("\t[time]:").append(dateFormat.format(new Date(timestamp)))
                .append("\t[duration]:").append(duration)
                .append("\t[type]:").append(type.name())
                .append("\t[quantity]:").append(quantity)
                .append("\t[kCalorie]:").append(kCalorie)
                .append("\t[distance_m]:").append(distance_m)
                .toString();
    }

    public enum BSSportsType {
        SPORTS_TYPE_OTHER , SPORTS_TYPE_WALK , SPORTS_TYPE_RUN
    }
}
