/*
 * Adds protected setters to BSSleepAlgoData so staging code in this package or subclasses can fill
 * a result, while callers holding it as BSSleepAlgoData see only getters.
 */
package com.caltevan.bsbandlib.sleepalgo.staging;

import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData;

import java.util.List;

public class MutableSleepData extends BSSleepAlgoData
{
	private final String  className = this.getClass().getSimpleName();
	
	protected void setGotoSleepPoint(long gotoSleepPoint)
	{
		this.gotoSleepPoint = gotoSleepPoint;
	}

	protected void setGetUpPoint(long getUpPoint)
	{
		this.getUpPoint = getUpPoint;
	}

	protected void setLightSleepTime(long lightSleepTime)
	{
		this.lightSleepTime = lightSleepTime;
	}

	protected void setDeepSleepTime(long deepSleepTime)
	{
		this.deepSleepTime = deepSleepTime;
	}

	protected void setWakeupTime(long wakeupTime)
	{
		this.wakeupTime = wakeupTime;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through
	 * getListSleepData.
	 */
	protected void setListSleepData(List<BSSleepAlgoOriData> oriDataList)
	{
		this.oriDataList = oriDataList;
	}
}
