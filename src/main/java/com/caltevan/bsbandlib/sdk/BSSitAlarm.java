/*
 * Holds one sedentary-reminder setting: on/off state, start and end hours, per-day repeat flags
 * and a reminder interval in minutes. The public constructor clamps the hours to 0..23 and rounds
 * the interval to a multiple of 10 within 10..120, while the setters store values unchanged. copy
 * rebuilds an object through that constructor.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.utils.AttrUtil;

/**
 * 手环久坐时间段。
 */
public class BSSitAlarm {

    private boolean sportAlarmOpen;
    private int sportStartHour;
    private int sportEndHour;
    private boolean[] sportRepeatWeek;
    private int sportInterval; // minute

    /**
     * Leaves every field at its default, with no clamping: closed, hours 0, no repeat array and
     * interval 0.
     */
    BSSitAlarm() {}

    /**
     * 久坐时间段。
     * @param isOpen 久坐状态
     * @param mStartHour 开始时间小时
     * @param mEndHour 结束时间小时
     * @param days 重复日期
     * @param mInterval 间隔时间分钟
     */
    public BSSitAlarm(boolean isOpen, int mStartHour, int mEndHour, boolean[] days, int mInterval) {
        sportAlarmOpen = isOpen;
        // Hours outside 0..23 are clamped, so -3 becomes 0 and 30 becomes 23; the start is not
        // required to be before the end.
        sportStartHour = Math.max(0, Math.min(23, mStartHour));
        sportEndHour = Math.max(0, Math.min(23, mEndHour));
        // The array is stored as given, so later changes the caller makes to it show up here; null
        // is accepted, and toString prints it as "null".
        sportRepeatWeek = days;
        sportInterval = toSportInterval(mInterval);
    }

    /**
     * Rounds half-up to the nearest 10, then clamps to 10..120: 44 gives 40, 45 gives 50, 3 gives
     * 0 and then 10, and 200 gives 120. Integer division truncates toward zero, so -7 also ends at
     * 10.
     */
    private int toSportInterval(int min) {
        int minimum = 10;
        int maximun = 120;

        int temp = min / 10;
        float minFl = temp * 10.0f;
        if (min - minFl >= 5) {
            temp += 1;
        }
        int minRe = Math.min(temp * 10, maximun);

        return Math.max(minRe, minimum);
    }

    /**
     * 获取久坐状态。
     * @return sportAlarmOpen 久坐状态。
     */
    public boolean isSportAlarmOpen() {
        return sportAlarmOpen;
    }

    /**
     * 设置久坐状态。
     * @param sportAlarmOpen 久坐状态。
     */
    public void setSportAlarmOpen(boolean sportAlarmOpen) {
        this.sportAlarmOpen = sportAlarmOpen;
    }

    /**
     * 获取久坐结束时间。
     * @return sportEndHour 久坐结束小时。
     */
    public int getmEndTimeOfSportAlarm_24H() {
        return sportEndHour;
    }

    /**
     * 设置久坐结束时间小时。
     * @param sportEndHour 结束小时
     */
    public void setmEndTimeOfSportAlarm_24H(int sportEndHour) {
        this.sportEndHour = sportEndHour;
    }

    /**
     * 获取久坐报警重复日期。
     * @return sportRepeatWeek 久坐报警重复日期。
     */
    public boolean[] getmSportAlarmRepeat_week() {
        return sportRepeatWeek;
    }

    /**
     * 设置久坐报警重复日期。
     * @param sportRepeatWeek 久坐报警重复日期。
     */
    public void setmSportAlarmRepeat_week(boolean[] sportRepeatWeek) {
        this.sportRepeatWeek = sportRepeatWeek;
    }

    /**
     * 获取久坐提醒间隔时间。
     * @return sportInterval 久坐提醒间隔时间。
     */
    public int getmSportInterval() {
        return sportInterval;
    }

    /**
     * 设置久坐提醒间隔时间。
     * @param sportInterval 久坐提醒间隔时间。
     */
    public void setmSportInterval(int sportInterval) {
        // Stores the value as is, with no rounding or clamping.
        this.sportInterval = sportInterval;
    }

    /**
     * 获取久坐开始时间。
     * @return sportStartHour 久坐开始小时。
     */
    public int getmStartTimeOfSportAlarm_24H() {
        return sportStartHour;
    }

    /**
     * 设置久坐开始时间小时。
     * @param sportStartHour 开始小时。
     */
    public void setmStartTimeOfSportAlarm_24H(int sportStartHour) {
        this.sportStartHour = sportStartHour;
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append("[SitStart_24H]:" + sportStartHour);
        sb.append("\n[SitEnd_24H]:" + sportEndHour);
        sb.append("\n[SitInterval]:" + sportInterval);
        sb.append("\n[SitRepeat]:" + (sportRepeatWeek == null ? "null" : AttrUtil.formatRepeatWeek(sportRepeatWeek)));
        sb.append("\n[SitOpen]:" + sportAlarmOpen);

        return sb.toString();
    }

    /**
     * 复制久坐对象。
     * @param src 源久坐对象。
     */
    public static BSSitAlarm copy(BSSitAlarm src) {
        if(src == null) {
            return null;
        }

        // Shares the repeat array with src and runs the interval through toSportInterval again, so
        // an interval of 7 stored by setmSportInterval comes back as 10 in the copy.
        return new BSSitAlarm(src.sportAlarmOpen, src.sportStartHour, src.sportEndHour, src.sportRepeatWeek, src.sportInterval);
    }
}
