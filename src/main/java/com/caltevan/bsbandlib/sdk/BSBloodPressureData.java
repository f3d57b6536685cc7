/*
 * Holds one blood pressure reading, with its systolic and diastolic values and a timestamp.
 * Package-private setters fill it, and public getters expose it. toString renders the time in the
 * default time zone as yyyy-MM-dd HH:mm:ss, followed by both pressures.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BSBloodPressureData {
	/**
	 * Milliseconds since the epoch, as consumed by new Date in toString.
	 */
	private long timestamp = 0;
	private int systolicPressure = 0;
	private int diastolicPressure = 0;

	BSBloodPressureData(){

	}

	/**
	 * Each setter returns this, so a reading can be built in one chained expression such as new
	 * BSBloodPressureData().setTimestamp(t).setSystolicPressure(120).
	 */
	BSBloodPressureData setTimestamp(long val){
		this.timestamp = val;
		return this;
	}

	BSBloodPressureData setSystolicPressure(int val){
		this.systolicPressure = val;
		return this;
	}

	BSBloodPressureData setDiastolicPressure(int val){
		this.diastolicPressure = val;
		return this;
	}

	public long getTimestamp(){
		return this.timestamp;
	}

	public int getSystolicPressure(){
		return this.systolicPressure;
	}

	public int getDiastolicPressure(){
		return this.diastolicPressure;
	}

    @Override
    public String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer strBuf = new StringBuffer("[" + getClass().getSimpleName() + "]:");
        strBuf.append("\t[time]:" + sdf.format(new Date(timestamp)));
        strBuf.append("\t[systolicPressure]:" + systolicPressure);
        strBuf.append("\t[diastolicPressure]:" + diastolicPressure);
        return strBuf.toString();
    }
}
