package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.utils.AttrUtil;

/**
 * 手环闹钟。
 */
public class BSSleepAlarm {
    public static final int MAX_ALARM_SIZE = 3;
    public static final int MAX_MUTIPLE_ALARM_SIZE = 2;

    private boolean alarmOpen;
    private int alarmHour; // hour
    private int alarmMinute; // min
    private boolean[] alarmRepeatWeek;

    BSSleepAlarm() {}

    /**
     * 闹钟结构。
     * @param isOpen 闹钟状态
     * @param mClockHour 闹钟小时
     * @param mClockMin 闹钟分钟
     * @param days 重复日期
     */
    public BSSleepAlarm(boolean isOpen, int mClockHour, int mClockMin, boolean[] days) {
        alarmOpen = isOpen;
        alarmHour = Math.max(0, Math.min(23, mClockHour));
        alarmMinute = Math.max(0, Math.min(59, mClockMin));
        alarmRepeatWeek = days;
    }

    /**
     * 获取闹钟开关状态。
     * @return alarmOpen 闹钟开关状态。
     */
    public boolean isSleepAlarmOpen() {
        return alarmOpen;
    }

    /**
     * 设置闹钟开关状态。
     * @param alarmOpen 闹钟开关状态。
     */
    public void setSleepAlarmOpen(boolean alarmOpen) {
        this.alarmOpen = alarmOpen;
    }

    /**
     * 获取闹钟小时。
     * @return alarmHour 闹钟小时。
     */
    public int getmSleepAlarmHour() {
        return alarmHour;
    }

    /**
     * 设置闹钟小时。
     * @param alarmHour 闹钟小时。
     */
    public void setmSleepAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    /**
     * 获取闹钟分钟。
     * @return alarmMinute 闹钟分钟。
     */
    public int getmSleepAlarmMinute() {
        return alarmMinute;
    }

    /**
     * 设置闹钟分钟。
     * @param alarmMinute 闹钟分钟。
     */
    public void setmSleepAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }

    /**
     * 获取闹钟重复日期。
     * @return alarmRepeatWeek 闹钟重复日期。
     */
    public boolean[] getmSleepAlarmRepeat_week() {
        return alarmRepeatWeek;
    }

    /**
     * 设置闹钟重复日期。
     * @param alarmRepeatWeek 闹钟重复日期。
     */
    public void setmSleepAlarmRepeat_week(boolean[] alarmRepeatWeek) {
        this.alarmRepeatWeek = alarmRepeatWeek;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n[AlarmHour]:" + alarmHour);
        sb.append("\n[AlarmMinute]:" + alarmMinute);
        sb.append("\n[AlarmRepeat]:" + (alarmRepeatWeek == null ? "null" : AttrUtil.formatRepeatWeek(alarmRepeatWeek)));
        sb.append("\n[AlarmOpen]:" + alarmOpen);

        return sb.toString();
    }

    /**
     * 复制闹钟。
     * @param src 源闹钟。
     */
    public static BSSleepAlarm copy(BSSleepAlarm src) {
        if(null == src) {
            return null;
        }

        return new BSSleepAlarm(src.alarmOpen, src.alarmHour, src.alarmMinute, src.alarmRepeatWeek);
    }
}
