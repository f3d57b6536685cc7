/*
 * Holds one raise-to-wake screen window for the band, as a start and end hour and minute plus an
 * on/off flag. The public constructor clamps hours to 0–23 and minutes to 0–59, while the setters
 * store values unchecked. copy rebuilds the object through that constructor.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * 手环抬腕亮屏时间段。
 */
public class BSRaiseAwake {
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private boolean open = false;

    /**
     * This package-only constructor leaves all times at 0 and the flag off.
     */
    BSRaiseAwake() {}

    /**
     * 抬腕亮屏时间段。
     * @param StartHour 开始时间小时。
     * @param StartMin 开始时间分钟。
     * @param EndHour 结束时间小时。
     * @param EndMin 结束时间分钟。
     * @param isOpen 抬腕亮屏开关状态。
     */
    public BSRaiseAwake(int StartHour, int StartMin, int EndHour, int EndMin, boolean isOpen) {
        // Out-of-range input is clamped rather than rejected, e.g. StartHour 25 becomes 23 and -3
        // becomes 0.
        startHour = Math.max(0, Math.min(23, StartHour));
        startMinute = Math.max(0, Math.min(59, StartMin));
        endHour = Math.max(0, Math.min(23, EndHour));
        endMinute = Math.max(0, Math.min(59, EndMin));
        open = isOpen;
    }

    /** 获取抬腕亮屏开始时间小时 */
    public int getmStartHour() {
        return startHour;
    }

    /**
     * 设置抬腕亮屏开始时间小时
     * @param startHour 小时
     */
    public void setmStartHour(int startHour) {
        // Stores the value as given, with no clamping, unlike the constructor.
        this.startHour = startHour;
    }

    /** 获取抬腕亮屏开始时间分钟 */
    public int getmStartMin() {
        return startMinute;
    }

    /**
     * 设置抬腕亮屏开始时间分钟
     * @param startMin 分钟
     */
    public void setmStartMin(int startMin) {
        this.startMinute = startMin;
    }

    /** 获取抬腕亮屏结束时间小时 */
    public int getmEndHour() {
        return endHour;
    }

    /**
     * 设置抬腕亮屏结束时间小时
     * @param endHour 小时
     */
    public void setmEndHour(int endHour) {
        this.endHour = endHour;
    }

    /** 获取抬腕亮屏结束时间分钟 */
    public int getmEndMin() {
        return endMinute;
    }

    /**
     * 设置抬腕亮屏结束时间分钟
     * @param endMin 分钟
     */
    public void setmEndMin(int endMin) {
        this.endMinute = endMin;
    }

    /** 获取抬腕亮屏状态 */
    public boolean isOpen() {
        return open;
    }

    /**
     * 设置抬腕亮屏状态
     * @param open 开关状态
     */
    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        // Each field goes on its own line after a leading newline, so the output starts with a
        // line break.
        sb.append("\n[StartHour]:" + startHour);
        sb.append("\n[StartMin]:" + startMinute);
        sb.append("\n[EndHour]:" + endHour);
        sb.append("\n[EndMin]:" + endMinute);
        sb.append("\n[isOpen]:" + open);

        return sb.toString();
    }

    /**
     * 复制抬腕亮屏设置。
     * @param src 源抬腕亮屏设置。
     */
    public static BSRaiseAwake copy(BSRaiseAwake src) {
        // A null source yields null rather than throwing.
        if(null == src) {
            return null;
        }

        // Going through the constructor clamps the fields again, so an hour set to 30 via a setter
        // is copied as 23.
        return new BSRaiseAwake(src.startHour, src.startMinute, src.endHour, src.endMinute, src.open);
    }
}
