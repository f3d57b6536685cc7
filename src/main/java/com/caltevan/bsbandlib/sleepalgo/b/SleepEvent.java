/*
 * Pairs one timestamp with one SleepState as a single sleep-algorithm output point; constructors
 * and accessors are protected, so only this package or subclasses can build or change it, and
 * toString prints both fields.
 */
package com.caltevan.bsbandlib.sleepalgo.b;

import com.caltevan.bsbandlib.sleepalgo.SleepState;

/**
 *
 * 睡眠算法输出结构
 *
 * @param timestamp 日志时间
 * @param sleepState 睡眠状态
 */
public class SleepEvent {

    private long timestamp;
    private SleepState sleepState;

    /**
     * Leaves timestamp at 0 and sleepState null; toString calls name() on the state, so it throws
     * NullPointerException until setSleepState runs.
     */
    protected SleepEvent(){

    }

    protected SleepEvent(long timestamp, SleepState sleepState){
        this.timestamp = timestamp;
        this.sleepState = sleepState;
    }

    protected long getTimestamp() {
        return timestamp;
    }

    protected void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    protected SleepState getSleepState() {
        return sleepState;
    }

    protected void setSleepState(SleepState sleepState) {
        this.sleepState = sleepState;
    }

    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("[dateTimeOut]:" + timestamp);
        buffer.append("\t[mSleepState]:" + sleepState.name());
        return buffer.toString();
    }
}
