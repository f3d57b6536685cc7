/*
 * Turns a list of raw band sleep samples into a summary of one sleep session. The constructor maps
 * a version code to an AlgoVersion and creates a SleepStager. analyzeSleepData feeds every sample
 * to that stager, asks it for stage records, and walks them in list order. Each stage record
 * closes the interval begun by the record before it, and that interval's length is added to the
 * light, deep or night-move total of the earlier stage. The result also carries the list of
 * stage-change points, and it is returned only when a session has a start and a positive get-up
 * point.
 */
package com.caltevan.bsbandlib.sleepalgo.staging;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.sdk.BSSleepDataOld;
import com.caltevan.bsbandlib.sleepalgo.AlgoVersion;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData;
import com.caltevan.bsbandlib.sleepalgo.SleepState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepAlgoManager
{
	/**
	 * Version codes accepted by the constructor: A and C both select VCOMB_NEW_V001, and B selects
	 * VCOMB_2_AIX.
	 */
	public static final int VERSION_TYPE_A = 2001;
	public static final int VERSION_TYPE_B = 2002;
	public static final int VERSION_TYPE_C = 2003;
	
	private static final String TAG = "SleepAlgoManager_V1";

	private SleepStager algorithm = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
	private AlgoVersion algoType;
	
	/**
	 * Any code other than the three constants leaves algoType null, so every later
	 * analyzeSleepData call returns null.
	 */
	public SleepAlgoManager(int algoVersion)
	{
		switch (algoVersion)
		{
			case VERSION_TYPE_A:
				this.algoType = AlgoVersion.VCOMB_NEW_V001;
				break;
				
			case VERSION_TYPE_B:
				this.algoType = AlgoVersion.VCOMB_2_AIX;
				break;
				
			case VERSION_TYPE_C:
				this.algoType = AlgoVersion.VCOMB_NEW_V001;
				break;
		}
		
		algorithm = SleepStager.create();
	}
	
	/**
	 * Adds the gap between srPreState and sr to the total for srPreState's phase. A GOTO_SLEEP
	 * phase counts as light sleep, NIGHT_MOVE adds to the wakeup total, and any other phase adds
	 * nothing.
	 */
	private static void creditPreviousPhase(MutableSleepData mutableSleepData, SleepStateRecord sr, SleepStateRecord srPreState)
	{
		if(srPreState.getSleepPhase() == SleepState.LOW_SLEEP || srPreState.getSleepPhase() == SleepState.GOTO_SLEEP)
		{
			mutableSleepData.setLightSleepTime(mutableSleepData.getLightSleepTime() + sr.getTimestamp() - srPreState.getTimestamp());
		}
		else if(srPreState.getSleepPhase() == SleepState.DEEP_SLEEP)
		{
			mutableSleepData.setDeepSleepTime(mutableSleepData.getDeepSleepTime() + sr.getTimestamp() - srPreState.getTimestamp());
		}
		else if(srPreState.getSleepPhase() == SleepState.NIGHT_MOVE)
		{
			mutableSleepData.setWakeupTime(mutableSleepData.getWakeupTime() + sr.getTimestamp() - srPreState.getTimestamp());
		}
	}
	
	/**
	 * Returns null for null or empty input, a missing stager or version, empty stager output, a
	 * session without a positive get-up point, or any exception.
	 */
	public MutableSleepData analyzeSleepData(List<BSSleepDataOld> list)
	{
		if(list == null || list.isEmpty())
		{
			return null;
		}
		
		if(algorithm == null || algoType == null)
		{
			return null;
		}
		
		LogUtil.d(TAG, "getSleepAlgoData--->data ok--111111");
		
		try
		{
			LogUtil.d(TAG, "mAlgoType=" + algoType.name());
			
			for (BSSleepDataOld data : list)
			{
				algorithm.feedData(BSSleepDataOld.copy(data), algoType);
			}
			
			List<SleepStateRecord> resList = algorithm.buildResults(algoType);
			
			if(resList == null || resList.isEmpty())
			{
				return null;
			}
			
			LogUtil.d(TAG, "getSleepAlgoData--->data ok--222222");
			
			final int size = resList.size();
			
			MutableSleepData mutableSleepData = null;
			
			List<BSSleepAlgoOriData> tempOriSleepList = null;
			
			// Example: GOTO_SLEEP at 0 min, LOW_SLEEP at 10, DEEP_SLEEP at 40, WAKEUP at 70. At
			// LOW_SLEEP, light becomes 10 min. At DEEP_SLEEP, light becomes 40. At WAKEUP, deep
			// becomes 30.
			for(int i=0; i<size; i++)
			{
				SleepStateRecord sr = resList.get(i);
				
				SleepStateRecord srPreState = null;
				
				if(i > 0)
				{
					srPreState = resList.get(i - 1);
				}

				LogUtil.d(TAG, dateFormat.format(new Date(sr.getTimestamp())) + " ---> " + sr.getSleepPhase());
				
				switch (sr.getSleepPhase())
				{
					// Each GOTO_SLEEP starts a new summary and point list and drops any earlier
					// one, so only the last session in the results is returned.
					case GOTO_SLEEP:
						mutableSleepData = new MutableSleepData();
						
						tempOriSleepList = new ArrayList<>();
						
						mutableSleepData.setGotoSleepPoint(sr.getTimestamp());
						tempOriSleepList.add(new BSSleepAlgoOriData(sr.getTimestamp(), BSSleepAlgoOriData.SleepStatus.BSSleepStateGotoSleep));
						break;
						
					case WAKEUP:
					{
						// Skips stage records that come before the first GOTO_SLEEP. Because a
						// summary exists only after an earlier record, srPreState is non-null past
						// this check.
						if(mutableSleepData == null)
						{
							continue;
						}
							
						mutableSleepData.setGetUpPoint(sr.getTimestamp());
							
						// Unlike creditPreviousPhase, this does not count a GOTO_SLEEP just before
						// WAKEUP as light sleep.
						if(srPreState.getSleepPhase() == SleepState.LOW_SLEEP)
						{
							mutableSleepData.setLightSleepTime(mutableSleepData.getLightSleepTime() + sr.getTimestamp() - srPreState.getTimestamp());
						}
						else if(srPreState.getSleepPhase() == SleepState.DEEP_SLEEP)
						{
							mutableSleepData.setDeepSleepTime(mutableSleepData.getDeepSleepTime() + sr.getTimestamp() - srPreState.getTimestamp());
						}
						else if(srPreState.getSleepPhase() == SleepState.NIGHT_MOVE)
						{
							mutableSleepData.setWakeupTime(mutableSleepData.getWakeupTime() + sr.getTimestamp() - srPreState.getTimestamp());
						}
							
						tempOriSleepList.add(new BSSleepAlgoOriData(sr.getTimestamp(), BSSleepAlgoOriData.SleepStatus.BSSleepStateGetUp));
					}
					break;
						
					case LOW_SLEEP:
					{
						if(mutableSleepData == null)
						{
							continue;
						}
							
						creditPreviousPhase(mutableSleepData, sr, srPreState);
						tempOriSleepList.add(new BSSleepAlgoOriData(sr.getTimestamp(), BSSleepAlgoOriData.SleepStatus.BSSleepStateLightSleep));
					}
					break;
						
					case DEEP_SLEEP:
					{
						if(mutableSleepData == null)
						{
							continue;
						}
							
						creditPreviousPhase(mutableSleepData, sr, srPreState);
						tempOriSleepList.add(new BSSleepAlgoOriData(sr.getTimestamp(), BSSleepAlgoOriData.SleepStatus.BSSleepStateDeepSleep));
					}
					break;
						
					case NIGHT_MOVE:
					{
						if(mutableSleepData == null)
						{
							continue;
						}
							
						creditPreviousPhase(mutableSleepData, sr, srPreState);
						tempOriSleepList.add(new BSSleepAlgoOriData(sr.getTimestamp(), BSSleepAlgoOriData.SleepStatus.BSSleepStateWakeup));
					}
					break;
				}
			}
			
			// A session that never reached a WAKEUP record setting a positive get-up point is
			// rejected.
			if(mutableSleepData == null || mutableSleepData.getGetUpPoint() <= 0)
			{
				LogUtil.d(TAG, "getSleepAlgoData--->data error--111111");
				return null;
			}
			else
			{
				// Logs the start and get-up times and the three totals, converted from
				// milliseconds to whole minutes (2,400,000 ms gives 40).
				LogUtil.info(TAG, String.format("\n\u5165\u7761\uff1a%s\n\u8d77\u5e8a\uff1a%s\n\u6d45\u7761\uff1a%d\n\u6df1\u7761\uff1a%d\n\u8d77\u591c\uff1a%d\n", dateFormat.format(new Date(mutableSleepData.getGotoSleepPoint())), dateFormat.format(new Date(mutableSleepData.getGetUpPoint())), mutableSleepData.getLightSleepTime() / 1000 / 60, mutableSleepData.getDeepSleepTime() / 1000 / 60, mutableSleepData.getWakeupTime() / 1000 / 60));
				
				mutableSleepData.setListSleepData(tempOriSleepList);
				
				return mutableSleepData;
			}
		}
		catch (Exception e)
		{
			// Any exception from the stager or the walk is printed here, and control falls through
			// to the null return below.
			e.printStackTrace();
		}
		
		LogUtil.d(TAG, "getSleepAlgoData--->data error--111111");
		
		return null;
	}
}
