/*
 * Read-only result of one sleep staging run: sleep onset and get-up instants plus light sleep,
 * deep sleep and wakeup durations, all in milliseconds, and the per-point status list behind them.
 * Its fields are protected and have no setters here, so values are filled in by a subclass and
 * callers only read them.
 */
package com.caltevan.bsbandlib.sleepalgo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BSSleepAlgoData
{
	private final String  className = this.getClass().getSimpleName();
	
	protected long gotoSleepPoint = 0;
	protected long getUpPoint = 0;
	protected long lightSleepTime = 0;
	protected long deepSleepTime = 0;
	protected long wakeupTime = 0;
	
	/**
	 * Stays null until a subclass assigns it; the getter returns this same list reference rather
	 * than a copy.
	 */
	protected List<BSSleepAlgoOriData> oriDataList;

	public long getGotoSleepPoint()
	{
		return gotoSleepPoint;
	}
	
	public long getGetUpPoint()
	{
		return getUpPoint;
	}
	
	public long getLightSleepTime()
	{
		return lightSleepTime;
	}
	
	public long getDeepSleepTime()
	{
		return deepSleepTime;
	}
	
	public long getWakeupTime()
	{
		return wakeupTime;
	}
	
	public List<BSSleepAlgoOriData> getListSleepData()
	{
		return oriDataList;
	}
	
	@Override
	public String toString()
	{
		// Two separator lines wrap a single formatted block of text.
		StringBuffer tempSb = new StringBuffer();
		tempSb.append("==========================\r\n");
		
		// A new formatter per call, using the default time zone, because SimpleDateFormat is not
		// thread-safe to share.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		
		// Durations are shown in whole minutes, with integer division truncating: 5,400,000 ms
		// divided by 1000 and then by 60 gives 90, and 119,999 ms gives 1.
		String msg = String.format("\u5165\u7761\uff1a%s\n\u8d77\u5e8a\uff1a%s\n\u6d45\u7761\uff1a%d\u5206\u949f\n\u6df1\u7761\uff1a%d\u5206\u949f\n\u8d77\u591c\uff1a%d\u5206\u949f\r\n", sd.format(new Date(gotoSleepPoint)), sd.format(new Date(getUpPoint)), lightSleepTime / 1000 / 60, deepSleepTime / 1000 / 60, wakeupTime / 1000 / 60);
		
		tempSb.append(msg);
		
		tempSb.append("==========================\r\n");
		
		return tempSb.toString();
	}
}
