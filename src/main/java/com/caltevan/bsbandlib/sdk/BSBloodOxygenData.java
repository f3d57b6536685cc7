/*
 * Holds one blood oxygen reading with its timestamp. Package-private chained setters fill it, and
 * public getters expose it. toString formats the time in the default time zone as yyyy-MM-dd
 * HH:mm:ss.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BSBloodOxygenData {
	/**
	 * Read as milliseconds since the epoch by the Date built in toString; the default 0 prints as
	 * the epoch start in local time.
	 */
	private long timestamp = 0;
	private int bloodOxygen = 0;

	BSBloodOxygenData(){

	}

	BSBloodOxygenData setTimestamp(long val){
		this.timestamp = val;
		return this;
	}

	BSBloodOxygenData setBloodOxygen(int val){
		this.bloodOxygen = val;
		return this;
	}

	public long getTimestamp(){
		return this.timestamp;
	}

	public int getBloodOxygen(){
		return this.bloodOxygen;
	}

    @Override
    public String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer strBuf = new StringBuffer("[" + getClass().getSimpleName() + "]:");
        strBuf.append("\t[time]:" + sdf.format(new Date(timestamp)));
        strBuf.append("\t[bloodOxygen]:" + bloodOxygen);
        return strBuf.toString();
    }
}
