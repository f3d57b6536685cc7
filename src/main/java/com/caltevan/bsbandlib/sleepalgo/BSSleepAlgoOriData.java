/*
 * One sampled point of sleep data, an epoch-millisecond time paired with a SleepStatus, which
 * BSSleepAlgoData keeps as a list.
 */
package com.caltevan.bsbandlib.sleepalgo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BSSleepAlgoOriData
{
	private long time = 0;
	
	private SleepStatus status;
	
	public BSSleepAlgoOriData(final long time, final SleepStatus status)
	{
		this.time = time;
		this.status = status;
	}
	
	public long getTime()
	{
		return time;
	}
	
	public SleepStatus getStatus()
	{
		return status;
	}
	
	@Override
	public String toString()
	{
		// Formats the time in the default time zone, with unpadded month and day.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		
		StringBuffer sb = new StringBuffer(this.getClass().getSimpleName() + "--->");
		
		sb.append("[time]:" + sd.format(new Date(time)) + " [status]:" + status);
		
		return sb.toString();
	}
	
	/**
	 * Five statuses, from going to sleep through getting up.
	 */
	public enum SleepStatus
	{
		BSSleepStateGotoSleep,
		BSSleepStateLightSleep,
		BSSleepStateDeepSleep,
		BSSleepStateWakeup,
		BSSleepStateGetUp
	}
}
