/*
 * Holds one heart-rate reading, a millisecond timestamp and a rate, built by the health data
 * collector through chained setters and read through public getters.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BSHeartRateData {
	private long timestamp = 0;
	/**
	 * Taken from an unsigned byte, so it ranges from 0 to 255.
	 */
	private int heartRate = 0;
	
	BSHeartRateData(){
		
	}
	
	BSHeartRateData setTimestamp(long val){
		this.timestamp = val;
		return this;
	}
	
	BSHeartRateData setHeartRate(int val){
		this.heartRate = val;
		return this;
	}
	
	public long getTimestamp(){
		return this.timestamp;
	}
	
	public int getHeartRate(){
		return this.heartRate;
	}
	
    @Override
    public String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer strBuf = new StringBuffer("[" + getClass().getSimpleName() + "]:");
        strBuf.append("\t[time]:" + sdf.format(new Date(timestamp)));
        strBuf.append("\t[heartRate]:" + heartRate);
        return strBuf.toString();
    }
}
