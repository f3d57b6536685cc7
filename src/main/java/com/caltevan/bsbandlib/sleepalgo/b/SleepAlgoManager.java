/*
 * Turns a day's band records into sleep totals. analyzeSleep converts each record into a
 * MoveSample and feeds the samples in list order to the tracker chosen in the constructor. It then
 * walks the tracker's event list once: a GOTO_SLEEP event opens a new SleepAlgoResult, and each
 * later event credits the time since the previous event to the previous event's state. The result
 * opened by the last GOTO_SLEEP is returned only when it has a positive get-up point; otherwise,
 * or on any exception, the answer is null.
 */
package com.caltevan.bsbandlib.sleepalgo.b;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.sdk.BSSleepDataParser;
import com.caltevan.bsbandlib.sleepalgo.AlgoVersion;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData;
import com.caltevan.bsbandlib.sleepalgo.SleepState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * 睡眠算法类
 *
 */
public class SleepAlgoManager {

    private static final String TAG = "SleepAlgoManager_V2";

    /**
     * Used here only in the log line of analyzeSleep.
     */
    private AlgoVersion algoVersion = AlgoVersion.VCOMB_NEW_V002;
    private SleepAlgoBase algorithm = null;
    //格式化时间
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d HH:mm:ss");

    /**
     * Type 0 selects SleepStateTracker. Any other value leaves algorithm null, so analyzeSleep
     * fails inside its try block and returns null.
     */
    public SleepAlgoManager(int iType) {
        switch (iType) {
            case 0:
                algorithm = SleepStateTracker.create();
                break;

            default:
                algorithm = null;
                break;

        }
    }

    /**
     *
     *  @param dayDataList 运动数据
     *
     */
    public SleepAlgoResult analyzeSleep(List<BSSleepDataParser.Data> dayDataList) {
        // Null or empty input gives null before the tracker is used.
        if (dayDataList == null || dayDataList.isEmpty()) {
            return null;
        }
        LogUtil.d(TAG, "getSleepAlgoData--->data ok--111111");
        try {
            LogUtil.d(TAG, "mAlgoType=" + algoVersion.name());

            for (BSSleepDataParser.Data data : dayDataList) {
                if(data == null ) continue;
                // 计算睡眠状态
                long timestamp = ((long)data.getTimestamp()) * 1000;
                // The record time is in seconds. Widening to long before multiplying keeps a value
                // such as 1,700,000,000 s from overflowing int when it becomes milliseconds.
                MoveSample sample = MoveSample.create(timestamp, data.getQuantity(), data.getPosture());
                // A posture byte outside 0..10 makes create return null, so that record is
                // skipped.
                if(sample == null) continue;
                // Nothing here resets the tracker, so events from an earlier call on the same
                // manager stay in its list.
                algorithm.processSample(sample);
            }

            // getAlgoResult may first relabel the final event as WAKEUP, and the list it returns
            // is the tracker's own.
            List<SleepEvent> res  = algorithm.getAlgoResult();
            if(res == null || res.isEmpty()) return null;
            LogUtil.d(TAG, "getSleepAlgoData--->res ok--222222--->[res.size]:" + res.size());
            SleepAlgoResult bsSleepData = null;
            List<BSSleepAlgoOriData> oriDataList = null;//算法原始数据
            int count = res.size();
            for (int i = 0; i < count; i++) {
                SleepEvent out = res.get(i);
                // last is null only for the first event. Every case that reads it first requires
                // bsSleepData, which only an earlier GOTO_SLEEP creates, so last is set by then.
                SleepEvent last = null;
                if(i > 0) {
                    last = res.get(i - 1);
                }
                LogUtil.d(TAG, "out = null? " + (out == null) + " " + dateFormat.format(new Date(out.getTimestamp()))
                        + " ---> " + out.getSleepState());
                switch (out.getSleepState()) {
                    case GOTO_SLEEP: {
                        // Any earlier result is dropped, so only the last sleep period in the list
                        // can be returned.
                        bsSleepData = new SleepAlgoResult();
                        oriDataList = new ArrayList<>();
                        bsSleepData.setGotoSleepPoint(out.getTimestamp());
                        oriDataList.add(new BSSleepAlgoOriData(out.getTimestamp(), BSSleepAlgoOriData.SleepStatus.BSSleepStateGotoSleep));
                    }
                    break;
                    case WAKEUP: {
                        if (bsSleepData == null) {
                            // continue moves on to the next event, not just out of the switch.
                            continue;
                        }
                        bsSleepData.setGetUpPoint(out.getTimestamp());
                        //计算最后一个睡眠状态的时间差
                        if (last.getSleepState() == SleepState.LOW_SLEEP) {
                            // Unlike addLastStateTime, a GOTO_SLEEP just before WAKEUP adds
                            // nothing. Example: LOW_SLEEP at 1,000,000 ms then WAKEUP at 1,120,000
                            // ms adds 120,000 ms of light sleep.
                            bsSleepData.setLightSleepTime(bsSleepData.getLightSleepTime() + out.getTimestamp() - last.getTimestamp());
                        } else if (last.getSleepState() == SleepState.DEEP_SLEEP) {
                            bsSleepData.setDeepSleepTime(bsSleepData.getDeepSleepTime() + out.getTimestamp() - last.getTimestamp());
                        } else if (last.getSleepState() == SleepState.NIGHT_MOVE) {
                            bsSleepData.setWakeupTime(bsSleepData.getWakeupTime() + out.getTimestamp() - last.getTimestamp());
                        }
                        oriDataList.add(new BSSleepAlgoOriData(out.getTimestamp(), BSSleepAlgoOriData.SleepStatus.BSSleepStateGetUp));
                    }
                    break;
                    case LOW_SLEEP: {
                        if (bsSleepData == null) {
                            continue;
                        }
                        addLastStateTime(bsSleepData, last, out);
                        oriDataList.add(new BSSleepAlgoOriData(out.getTimestamp(), BSSleepAlgoOriData.SleepStatus.BSSleepStateLightSleep));
                    }
                    break;
                    case DEEP_SLEEP: {
                        if (bsSleepData == null) {
                            continue;
                        }
                        addLastStateTime(bsSleepData, last, out);
                        oriDataList.add(new BSSleepAlgoOriData(out.getTimestamp(), BSSleepAlgoOriData.SleepStatus.BSSleepStateDeepSleep));
                    }
                    break;
                    case NIGHT_MOVE: {
                        if (bsSleepData == null) {
                            continue;
                        }
                        addLastStateTime(bsSleepData, last, out);
                        // A night movement is reported with the wakeup status, and its duration is
                        // credited as wakeup time when the next event arrives.
                        oriDataList.add(new BSSleepAlgoOriData(out.getTimestamp(), BSSleepAlgoOriData.SleepStatus.BSSleepStateWakeup));
                    }
                    break;
                    default:
                        break;
                }
            } // end for

            // The result is returned only when its get-up point is positive, and a WAKEUP event
            // sets that point to the event's time.
            if(bsSleepData != null && bsSleepData.getGetUpPoint() > 0) {
                StringBuilder builder = new StringBuilder("\n");
                builder.append("入睡：").append(dateFormat.format(new Date(bsSleepData.getGotoSleepPoint()))).append("\n");
                builder.append("起床：").append(dateFormat.format(new Date(bsSleepData.getGetUpPoint()))).append("\n");
                // Durations are in milliseconds; dividing by 1000 and 60 truncates to whole
                // minutes, so 5,430,000 ms shows as 90.
                builder.append("浅睡：").append((bsSleepData.getLightSleepTime()/1000/60)).append("\n");
                builder.append("深睡：").append((bsSleepData.getDeepSleepTime()/1000/60)).append("\n");
                builder.append("起夜：").append(bsSleepData.getWakeupTime()/1000/60).append("\n");
                LogUtil.info(TAG, String.format(builder.toString(),
                        dateFormat.format(new Date(bsSleepData.getGotoSleepPoint())),
                        dateFormat.format(new Date(bsSleepData.getGetUpPoint())),
                        (bsSleepData.getLightSleepTime()/1000/60),
                        (bsSleepData.getDeepSleepTime()/1000/60),
                        bsSleepData.getWakeupTime()/1000/60));
                // oriDataList has one entry per GOTO_SLEEP, WAKEUP, LOW_SLEEP, DEEP_SLEEP or
                // NIGHT_MOVE event since the last GOTO_SLEEP. WAKE_S and other states add none.
                bsSleepData.setOriDataList(oriDataList);
                return bsSleepData;
            }
        } catch (Exception e) {
            // Any exception, including one from a missing tracker, is only printed, and the method
            // falls through to return null.
            e.printStackTrace();
        }
        LogUtil.d(TAG, "getSleepAlgoData--->data error--111111");
        return null;
    }

    //把上一个状态到当前状态的时间差累加到上一个状态
    private void addLastStateTime(SleepAlgoResult bsSleepData, SleepEvent last, SleepEvent out) {
        // A GOTO_SLEEP predecessor counts as light sleep, while a WAKE_S, NO_WEAR or WAKEUP
        // predecessor adds nothing. Example: DEEP_SLEEP at 0 and this event at 240,000 ms add four
        // minutes of deep sleep.
        if (last.getSleepState() == SleepState.LOW_SLEEP || last.getSleepState() == SleepState.GOTO_SLEEP) {
            bsSleepData.setLightSleepTime(bsSleepData.getLightSleepTime() + out.getTimestamp() - last.getTimestamp());
        } else if (last.getSleepState() == SleepState.DEEP_SLEEP) {
            bsSleepData.setDeepSleepTime(bsSleepData.getDeepSleepTime() + out.getTimestamp() - last.getTimestamp());
        } else if (last.getSleepState() == SleepState.NIGHT_MOVE) {
            bsSleepData.setWakeupTime(bsSleepData.getWakeupTime() + out.getTimestamp() - last.getTimestamp());
        }
    }
}
