/*
 * Holds one decoded health record: a timestamp in milliseconds, a measurement type and three raw
 * bytes whose meaning depends on the type. The health parser fills it through the package-private
 * chained setters, and the collector reads the getters and treats the bytes as unsigned values
 * when it builds typed readings.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BSHealthData {
	public enum BSHealthType{
		HEALTH_TYPE_OTHER,
		HEALTH_TYPE_HEART_RATE,
		HEALTH_TYPE_BLOOD_OXYGEN,
		HEALTH_TYPE_BLOOD_PRESSURE
	}
	
	/**
	 * Milliseconds since the epoch, as toString formats it; the parser stores the record's seconds
	 * value multiplied by 1000.
	 */
	private long timestamp = 0;
	private BSHealthType type = null;
	private byte quantity1 = 0;
	private byte quantity3 = 0;
	private byte quantity2 = 0;
	
	BSHealthData(){
		
	}
	
	BSHealthData setTimestamp(long val){
		this.timestamp = val;
		return this;
	}
	
	BSHealthData setType(BSHealthType val){
		this.type = val;
		return this;
	}
	
	BSHealthData setQuantity1(byte val){
		this.quantity1 = val;
		return this;
	}
	
	BSHealthData setQuantity3(byte val){
		this.quantity3 = val;
		return this;
	}
	
	BSHealthData setQuantity2(byte val){
		this.quantity2 = val;
		return this;
	}
	
	long getTimestamp(){
		return this.timestamp;
	}
	
	BSHealthType getType(){
		return this.type;
	}
	
	byte getQuantity1(){
		return this.quantity1;
	}
	
	byte getQuantity3(){
		return this.quantity3;
	}
	
	byte getQuantity2(){
		return this.quantity2;
	}
	
    @Override
    public String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer strBuf = new StringBuffer("[" + getClass().getSimpleName() + "]:");
        strBuf.append("\t[time]:" + sdf.format(new Date(timestamp)));
        strBuf.append("\t[type]:" + type.name());
        // Each quantity prints as two hex digits of the raw byte, so a stored -106 shows as 96.
        strBuf.append("\t[quantity1]:" + String.format("%02X", quantity1));
        strBuf.append("\t[quantity3]:" + String.format("%02X", quantity3));
        strBuf.append("\t[quantity2]:" + String.format("%02X", quantity2));
        return strBuf.toString();
    }
}
