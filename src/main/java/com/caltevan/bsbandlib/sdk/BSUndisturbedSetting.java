/*
 * Carries a do-not-disturb window as an on/off flag plus start and stop hour and minute. Values
 * are stored as given with no range check, and the setters return the same object for chaining.
 * copy builds a separate instance with the same five values.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * @Function:免打扰设置
 
 */
public class BSUndisturbedSetting {

    /**
     * This package-private default leaves the window disabled, with both ends at 0:00.
     */
    BSUndisturbedSetting() {}

    /**
     * Arguments go in the order start hour, start minute, stop hour, stop minute; swapping them
     * silently gives a different window.
     */
    public BSUndisturbedSetting(boolean isEnable, int startHour, int startMin, int stopHour, int stopMin) {
        this.enable = isEnable;
        this.startHour = startHour;
        this.startMin = startMin;
        this.stopHour = stopHour;
        this.stopMin = stopMin;
    }

    private boolean enable    = false;        // 是否开启
    private int    startHour  = 0;            // 开始时间 时
    private int    startMin   = 0;            // 开始时间 分
    private int     stopHour   = 0;            // 结束时间 时
    private int     stopMin    = 0;            // 结束时间 分

    public BSUndisturbedSetting setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }
    public BSUndisturbedSetting setStartHour(int startHour) {
        this.startHour = startHour;
        return this;
    }
    public BSUndisturbedSetting setStartMin(int startMin) {
        this.startMin = startMin;
        return this;
    }
    public BSUndisturbedSetting setStopHour(int stopHour) {
        this.stopHour = stopHour;
        return this;
    }
    public BSUndisturbedSetting setStopMin(int stopMin) {
        this.stopMin = stopMin;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }
    public int getStartHour() {
        return startHour;
    }
    public int getStartMin() {
        return startMin;
    }
    public int getStopHour() {
        return stopHour;
    }
    public int getStopMin() {
        return stopMin;
    }

    @Override
    public String toString() {
        return new StringBuffer("[").append(this.getClass().getSimpleName()).append("]:")
                .append("\t[isEnable]:").append(enable)
                .append("\t[startHour]:").append(startHour)
                .append("\t[startMin]:").append(startMin)
                .append("\t[stopHour]:").append(stopHour)
                .append("\t[stopMin]:").append(stopMin).toString();
    }

    public static BSUndisturbedSetting copy(BSUndisturbedSetting origData) {
        // A null source yields null rather than an empty setting, so callers must check the
        // result.
        if(origData == null) return null;
        // All the fields are primitives, so the copy shares no state, and later setter calls on
        // either object leave the other unchanged.
        return new BSUndisturbedSetting(
                origData.isEnable(),
                origData.getStartHour(),
                origData.getStartMin(),
                origData.getStopHour(),
                origData.getStopMin());
    }
}
