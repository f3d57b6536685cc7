/*
 * Mutable pair of a timestamp and a SleepState, used by staging code to record phase changes in a
 * sleep algorithm's sleepStates list. Every member is protected or private except toString, so
 * only this package and subclasses can create or change records.
 */
package com.caltevan.bsbandlib.sleepalgo.staging;

import com.caltevan.bsbandlib.sleepalgo.SleepState;

public class SleepStateRecord
{
	private long timestamp;
	
	private SleepState sleepPhase;
	
	/**
	 * Leaves sleepPhase null, so it must be set before toString is called.
	 */
	protected SleepStateRecord(){}
	
	protected SleepStateRecord(long timestamp, SleepState sleepPhase)
	{
		this.timestamp = timestamp;
		this.sleepPhase = sleepPhase;
	}

	protected long getTimestamp()
	{
		return timestamp;
	}
	
	protected void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	protected SleepState getSleepPhase()
	{
		return sleepPhase;
	}

	protected void setSleepPhase(SleepState sleepPhase)
	{
		this.sleepPhase = sleepPhase;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// Prints the raw timestamp number unformatted and calls name() on the phase, which throws
		// NullPointerException when no phase is set.
		sb.append("[dateTimeOut]:" + timestamp).append("\t[mSleepState]:" + sleepPhase.name());
		
		return sb.toString();
	}
}
