/*
 * Turns a stream of movement samples into a list of SleepEvents and rewrites earlier entries once
 * later samples decide them. Each processSample call drops samples from 13:00 to 18:59 and
 * replaces the sample's scale with the mean of the last three. It then checks for an off-wrist run
 * through detectNoWear and for a strong movement that cancels the evening's sleep through
 * closeSleepAtNight, advances currentState and appends an event. Confirming sleep relabels the run
 * before it, and a WAKEUP relabels a short window before it and clears sleep periods under 30
 * events. getAlgoResult should come after the last sample, since it may mark a final WAKEUP.
 */
package com.caltevan.bsbandlib.sleepalgo.b;

import com.caltevan.bsbandlib.common.LogUtil;
import com.caltevan.bsbandlib.sleepalgo.AlgoVersion;
import com.caltevan.bsbandlib.sleepalgo.SleepState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 *
 * 睡眠算法
 *
 */
public class SleepStateTracker extends SleepAlgoBase {

    private final String logTag = getClass().getSimpleName();

    /**
     * Hour of the latest sample. It is set even for afternoon samples that are then dropped, and
     * ensureWakeupMarked reads it.
     */
    private int hourOfDay;
    /**
     * Index in algoOutputs of the GOTO_SLEEP event. It is only ever set to at least 1, so 0 means
     * no sleep has started.
     */
    private int gotoSleepIndex;
    private SleepState currentState;

    /**
     * These three counters track consecutive samples whose averaged scale is at most 25, and any
     * larger sample clears all three together.
     */
    private int stillCount;     // 静止次数
    private int flipCount;      // 快速翻身次数
    private int sampleCount;

    /**
     * Consecutive samples at or below 25 while falling asleep; three in a row confirm sleep.
     */
    private int quietCount;                 // 安静状态次数
    /**
     * Starts as zeros, so the first averages are low: a first sample of 90 averages to 30.
     */
    private float[] recentValues;           // 最近值

    private boolean active;

    /**
     * Its meaning depends on the state: samples since night settling began in WAKE_S and
     * GOTO_SLEEP_ENSURE, and consecutive samples under 25 in LOW_SLEEP.
     */
    private int stateCounter;               // 状态计数
    /**
     * Set when a WAKEUP is emitted and cleared in the same processSample call after the relabeling
     * it triggers.
     */
    private int wakeupFlag;                 // 夜间唤醒状态标记
    private int pendingCount;               // 未定集合
    /**
     * Once it is 1, the relabel paths write WAKE_S instead of WAKEUP; only reset clears it.
     */
    private int wakeupEmitted;             // 是否出现了第一个unsure_wake_up
    private int spareCount;

    /**
     * Holds the events in sample order, and later samples relabel them in place.
     */
    private List<SleepEvent> algoOutputs;

    private SleepStateTracker() {
        this.reset();
    }

    static SleepStateTracker create() {
        return new SleepStateTracker();
    }

    /**
     * 重置变量
     */
    @Override
    protected void reset() {
        // The constructor also calls this, so a new tracker starts awake with an empty output
        // list.
        algoOutputs = new ArrayList<>();
        recentValues = new float[3];
        currentState = SleepState.WAKE_S;
        stateCounter = 0;                // 状态计数
        sampleCount = 0;                 // 采点次数
        flipCount = 0;                   // 快速翻身次数
        stillCount = 0;                  // 静止次数
        quietCount = 0;                  // 安静状态次数
        pendingCount = 0;                // 未定条集合
        wakeupFlag = 0;                  // 夜间唤醒状态标记
        gotoSleepIndex = 0;              // 第一个shallow_sleep_line的索引值
        hourOfDay = 0;
        active = false;
        wakeupEmitted = 0;               // 是否出现了第一个unsure_wake_up
    }

    @Override
    void processSample(MoveSample sample) {
        SleepState emitted = SleepState.WAKE_S;

        // The hour comes from the JVM's default time zone, and it decides day and night below.
        GregorianCalendar time = new GregorianCalendar();
        time.setTimeInMillis(sample.getTimestamp());
        int weekday = time.get(Calendar.DAY_OF_WEEK) - 1;
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);
        this.hourOfDay = hour;

        // 下午 13-18 点的数据不参与计算
        if (hour < 19 && hour > 12) {
            // Afternoon samples leave no event and do not enter the three-sample average.
            return;
        }

        // 保存最近三个 movescale
        for (int i = 0; i < 2; ++i) {
            // The slide must happen before the average, or the current value would be left out.
            recentValues[i] = recentValues[i + 1];
        }
        recentValues[2] = sample.getMoveScale();  // 当前movescale

        // ( mov5 + mov6 + mov7 ) / 3
        float movementScale = 0;
        for (int i = 0; i < 3; ++i) {
            movementScale += recentValues[i];
        }
        movementScale /= 3;
        sample.moveScale = movementScale;

        // 体动幅度小于等于25次数加1, 大于25则赋值0
        if (movementScale <= 25) {
            // Only low averages can build up an off-wrist run; a larger one restarts all three
            // counters.
            detectNoWear(hour, sample, movementScale);
        } else {
            sampleCount = 0;
            flipCount = 0;
            stillCount = 0;
        }

        // 当movementScale 大于等于360时，sleepStatus置为唤醒状态; 电子手环姿态识别
        if (movementScale >= 360
                || (movementScale >= 220 && (sample.getAttitude() == MoveSample.AttitudeType.ATTI_01
                || sample.getAttitude() == MoveSample.AttitudeType.ATTI_02 || sample.getAttitude() == MoveSample.AttitudeType.ATTI_07
                || sample.getAttitude() == MoveSample.AttitudeType.ATTI_08))) {
            // Reached at 360 or more, or at 220 or more with posture 1, 2, 7 or 8.
            // closeSleepAtNight does nothing outside 19:00 to 23:59 or before sleep has started.
            closeSleepAtNight(hour);
        }

        switch (currentState) {
            case WAKE_S: {
                // 如果是夜间
                if(hour < 6 || hour > 19) {
                    // Night for starting sleep is before 06:00 or from 20:00, while the sleep
                    // states below also treat 19:00 as night.
                    stateCounter++;
                    if (movementScale < 180) {
                        emitted = SleepState.WAKE_S;
                        // The triggering sample already counts in stateCounter and may count
                        // toward quietCount.
                        currentState = SleepState.GOTO_SLEEP_ENSURE;

                        if (movementScale <= 25) {
                            quietCount++;
                        } else {
                            quietCount = 0;
                        }
                    } else {
                        stateCounter = 0;
                        emitted = SleepState.WAKE_S;
                    }
                } else {
                    // 白天 6-19
                    emitted = SleepState.WAKE_S;
                }
            }
            break;
            case GOTO_SLEEP_ENSURE: {     // 入睡条件
                // A value of 180 or more, or posture 1, 2, 7 or 8, abandons the attempt and clears
                // both counters.
                if (movementScale >= 180 || sample.attitude == MoveSample.AttitudeType.ATTI_01
                        || sample.attitude == MoveSample.AttitudeType.ATTI_02 || sample.attitude == MoveSample.AttitudeType.ATTI_07
                        || sample.attitude == MoveSample.AttitudeType.ATTI_08) {
                    stateCounter = 0;
                    quietCount = 0;
                    emitted = SleepState.WAKE_S;
                    currentState = SleepState.WAKE_S;
                } else {
                    stateCounter++;
                    if (movementScale <= 25) {
                        quietCount++;
                    } else {
                        quietCount = 0;
                    }
                    if (quietCount >= 3) {   // 连续移动幅度小于等于25
                        // 发生了入睡，返回入睡状态，同时对前面的状态赋值
                        SleepEvent output = new SleepEvent(sample.timestamp, SleepState.LOW_SLEEP);
                        algoOutputs.add(output);

                        // 前一个状态设置为醒
                        int fromIndex = 0;
                        // Example: sample A above 25 enters from WAKE_S with stateCounter 1, then
                        // B, C and D at or below 25 give stateCounter 4 and quietCount 3. With D's
                        // event at index 9, fromIndex is 10 - 4 = 6, stepped back to 5. Index 5
                        // becomes WAKE_S, A at 6 becomes GOTO_SLEEP and gotoSleepIndex, and 7 to 9
                        // become LOW_SLEEP.
                        int goSleepSize = stateCounter + 1;
                        fromIndex = algoOutputs.size() >= stateCounter ? algoOutputs.size() - stateCounter : 0;
                        if(fromIndex >= 1) {
                            fromIndex -= 1;
                            goSleepSize = stateCounter + 1;
                        } else {
                            goSleepSize = stateCounter;
                        }

                        if (goSleepSize > 0) {
                            for (int i = 0; i < goSleepSize; ++i) {
                                SleepEvent outStatus = algoOutputs.get(fromIndex + i);
                                if (i == 0) {
                                    outStatus.setSleepState(SleepState.WAKE_S);
                                } else if (i == 1) {
                                    outStatus.setSleepState(SleepState.GOTO_SLEEP);
                                    gotoSleepIndex = fromIndex + i;
                                } else {
                                    outStatus.setSleepState(SleepState.LOW_SLEEP);
                                }
                            }
                        }
                        //上述算法添加第一个Shallow_Sleep状态
                        fromIndex = algoOutputs.size() >= quietCount ? algoOutputs.size() - quietCount + 1 : 1;
                        // Then the last quietCount - 1 events, 8 and 9 in that example, become
                        // DEEP_SLEEP.
                        goSleepSize = algoOutputs.size() >= quietCount ? quietCount - 1 : algoOutputs.size() - 1;
                        if (goSleepSize >= 1) {
                            for (int i = 0; i < goSleepSize; ++i) {
                                SleepEvent output1 = algoOutputs.get(fromIndex + i);
                                output1.setSleepState(SleepState.DEEP_SLEEP);
                            }
                        }
                        stateCounter = 0;   // 睡眠状态下开始算
                        currentState = SleepState.DEEP_SLEEP;
                        // This sample's event was appended above, so the common append at the end
                        // is skipped.
                        return;
                    } else {
                        emitted = SleepState.WAKE_S;
                    }
                }
            }
            break;
            case LOW_SLEEP: {
                if (movementScale >= 200) {
                    stateCounter = 0;
                    // Hours 13 to 18 never reach here, so the daytime branch in effect covers
                    // 06:00 to 12:59.
                    if (hour <= 5 || hour >= 19) {
                        // At night a large movement becomes NIGHT_MOVE without leaving the sleep
                        // state. Below 280 with any other posture, it stays LOW_SLEEP.
                        if (movementScale >= 280
                                || (movementScale >= 200 && (sample.getAttitude() == MoveSample.AttitudeType.ATTI_01
                                || sample.getAttitude() == MoveSample.AttitudeType.ATTI_02
                                || sample.getAttitude() == MoveSample.AttitudeType.ATTI_07
                                || sample.getAttitude() == MoveSample.AttitudeType.ATTI_08))) {
                            emitted = SleepState.NIGHT_MOVE;
                        } else {
                            emitted = SleepState.LOW_SLEEP;
                        }
                    } else {
                        // In the morning a large movement ends sleep: WAKEUP is emitted and
                        // triggers the relabeling after the append.
                        emitted = SleepState.WAKEUP;
                        currentState = SleepState.WAKE_S;
                    }
                    break;
                } else if (movementScale < 25) {
                    stateCounter++;   // 移动幅度<25的次数加1
                    // The fourth consecutive value under 25 moves to deep sleep. This test is
                    // strictly below 25, while the off-wrist and falling-asleep tests use at most
                    // 25.
                    if (stateCounter > 3) {  // 连续超过3次小于25切换至深睡
                        emitted = SleepState.DEEP_SLEEP;
                        currentState = SleepState.DEEP_SLEEP;
                        break;
                    }
                } else {
                    stateCounter = 0;
                }
                emitted = SleepState.LOW_SLEEP;
            }
            break;
            case DEEP_SLEEP: {
                if (movementScale >= 200) {
                    stateCounter = 0;
                    if (hour <= 5 || hour >= 19) {
                        if (movementScale >= 280
                                || (movementScale >= 200 && (sample.getAttitude() == MoveSample.AttitudeType.ATTI_01
                                || sample.getAttitude() == MoveSample.AttitudeType.ATTI_02
                                || sample.getAttitude() == MoveSample.AttitudeType.ATTI_07
                                || sample.getAttitude() == MoveSample.AttitudeType.ATTI_08))) {
                            emitted = SleepState.NIGHT_MOVE;
                        } else {
                            emitted = SleepState.LOW_SLEEP;
                        }
                    } else {
                        emitted = SleepState.WAKEUP;
                        currentState = SleepState.WAKE_S;
                    }
                } else if(movementScale >= 25) {
                    // A moderate value from 25 to 199 drops back to light sleep.
                    stateCounter = 0;
                    currentState = SleepState.LOW_SLEEP;
                    emitted = SleepState.LOW_SLEEP;
                } else {
                    stateCounter = 0;
                    emitted = SleepState.DEEP_SLEEP;
                }
            }
            break;
            case NO_WEAR:
                // Stays off-wrist while the average is at most 35, a looser bound than the 25 that
                // started the run.
                if (movementScale <= 35) {
                    emitted = SleepState.NO_WEAR;
                } else {
                    emitted = SleepState.WAKE_S;
                    currentState = SleepState.WAKE_S;
                }
                break;
        }

        SleepEvent output = new SleepEvent(sample.timestamp, emitted);
        algoOutputs.add(output);

        if (emitted == SleepState.WAKEUP) {
            wakeupFlag = 1;
        }

        if (1 == wakeupFlag) {
            // 参数reverseCount倒序连续出现不定状态的个数 一含连续移动
            int reverseCount;
            // Counts the NIGHT_MOVE events directly before the new WAKEUP, so the window reaches
            // back over them.
            for (reverseCount = 0; ; ++reverseCount) {
                if ((algoOutputs.size() - 2 - reverseCount) < 0) {
                    break;
                }
                SleepEvent status = algoOutputs.get(algoOutputs.size() - 2 - reverseCount);
                if ((status.getSleepState() == SleepState.NIGHT_MOVE) == false) {
                    break;
                }
            }

            // Example with 10 events and no NIGHT_MOVE before them: index is 6 and size is 4.
            // Event 6 becomes WAKEUP, or WAKE_S if one was already placed, and 7 to 9, including
            // the new event, become WAKE_S.
            int size = algoOutputs.size() > (3 + reverseCount) ? (3 + reverseCount) + 1 : algoOutputs.size() + 1;
            int index = algoOutputs.size() > (3 + reverseCount) ? algoOutputs.size() - (3 + reverseCount) - 1 : 0;
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    SleepEvent out = algoOutputs.get(index + i);
                    if (i == 0) {
                        if (wakeupEmitted == 0) {
                            out.setSleepState(SleepState.WAKEUP);
                            wakeupEmitted = 1;
                        } else {
                            out.setSleepState(SleepState.WAKE_S);
                        }
                    } else {
                        out.setSleepState(SleepState.WAKE_S);
                    }
                }
            }
            wakeupFlag = 0;  // 唤醒标记归0

            // 解决唤醒与入睡间隔太短,之间的数据置为WAKE_S状态
            index = 0;
            // Uses the first WAKEUP in the whole list and the last GOTO_SLEEP before it. With no
            // WAKEUP, wakeIndex stays 0 and nothing changes.
            int shallowIndex = 0;
            for (int i = 0; i < algoOutputs.size(); ++i) {
                SleepEvent out = algoOutputs.get(i);
                if (out.getSleepState() == SleepState.GOTO_SLEEP) {   // 入睡索引值
                    shallowIndex = i;
                }
                if (out.getSleepState() == SleepState.WAKEUP) {  // 找到唤醒状态则跳出
                    index = i;
                    break;
                }
            }

            int wakeIndex = index;  // 醒索引值
            if (wakeIndex > shallowIndex) {  // 入睡索引值小于醒时间索引值
                int intervalIndex = wakeIndex - shallowIndex;  // 入睡时间和醒时间索引值差值。
                // Example: GOTO_SLEEP at 10 and WAKEUP at 35 differ by 25, so events 10 to 35
                // inclusive become WAKE_S.
                if (intervalIndex < 30) { // 间隔不足30次，入睡到醒之间的状态均置为醒
                    int tmp = 0;
                    for (int i = 0; i < intervalIndex + 1; ++i) {
                        tmp = shallowIndex + i;
                        SleepEvent insertOut = algoOutputs.get(tmp);
                        insertOut.setSleepState(SleepState.WAKE_S);
                    }
                }
            }
        }
    }

    @Override
    List<SleepEvent> getAlgoResult() {
        // Runs on each fetch, so the last event may be relabeled, and the internal list itself is
        // returned.
        ensureWakeupMarked();

        LogUtil.d(logTag, "getAlgoResult--->_algoOutAry size = " + algoOutputs.size());
        return algoOutputs;
    }

    @Override
    String getVersionName(AlgoVersion version) {
        return version.getVersionName();
    }

    @Override
    void printChangeLog(AlgoVersion version) {
        LogUtil.verbose(logTag, "版本号：" + getVersionName(version));
        LogUtil.verbose(logTag, "修改纪录：");
        LogUtil.verbose(logTag, "1、姿态3取消特殊判定，增加了姿态9，手环需要升级效果更好，不升级也可以兼容");
        LogUtil.verbose(logTag, "2、每个时间戳的时间改为了2分钟");
        LogUtil.verbose(logTag, "3、每个事件戳加入了手环的姿态信息");
    }

    /**
     * 闭合睡眠
     *
     * @param hour 小时
     */
    @Override
    void closeSleepAtNight(int hour) {
        // HOUR_OF_DAY never exceeds 23, so this acts from 19:00 to 23:59, and only after a sleep
        // has started.
        if (gotoSleepIndex != 0 && hour >= 19 && hour <= 24 ) {
            int index, size = 0;
            size = algoOutputs.size() - gotoSleepIndex;
            // Every event from GOTO_SLEEP to the end becomes WAKE_S, the state and counters
            // restart as if awake, and gotoSleepIndex returns to 0.
            for (int i = 0; i < size; ++i) {
                index = gotoSleepIndex + i;
                algoOutputs.get(index).setSleepState(SleepState.WAKE_S);
            }

            currentState = SleepState.WAKE_S;
            stateCounter = 0;
            quietCount = 0;
            pendingCount = 0;
            wakeupFlag = 0;
            gotoSleepIndex = 0;
        }
    }

    @Override
    void markNoWear(int hour) {
        int index, size = 0;
        // detectNoWear calls this only when gotoSleepIndex is non-zero; with 0 the whole list
        // would be relabeled NO_WEAR.
        size = algoOutputs.size() - gotoSleepIndex;
        for (int i = 0; i < size; ++i) {
            index = gotoSleepIndex + i;
            algoOutputs.get(index).setSleepState(SleepState.NO_WEAR);
        }

        currentState = SleepState.NO_WEAR;
        stateCounter = 0;
        quietCount = 0;
        pendingCount = 0;
        wakeupFlag = 0;
        gotoSleepIndex = 0;
    }

    /**
     * 探测脱手
     *
     * @param hour  小时
     * @param move  手环测量数据
     * @param moveScale 体动幅度
     */
    @Override
    void detectNoWear(int hour, MoveSample move, float moveScale) {
        sampleCount++;
        if (move.attitude == MoveSample.AttitudeType.ATTI_07 || move.attitude == MoveSample.AttitudeType.ATTI_08) {
            flipCount++;
        } else {
            flipCount = 0;
        }
        if (move.attitude == MoveSample.AttitudeType.ATTI_03 && moveScale <= 1) {
            stillCount++;
        } else {
            stillCount = 0;
        }
        // Marking needs 75 low samples, 5 consecutive samples in posture 7 or 8, or 18 consecutive
        // samples in posture 3 with scale at most 1.
        if(sampleCount < 75 && flipCount < 5 && stillCount < 18) {
            return;
        }
        int pendingSize = algoOutputs.size() - gotoSleepIndex;
        // Sleep counts as established once at least 60 events follow gotoSleepIndex in a sleep
        // state. After that, only 18 consecutive samples in posture 7 or 8 can mark it off-wrist.
        boolean isSleeping = (currentState == SleepState.LOW_SLEEP || currentState == SleepState.DEEP_SLEEP)
                && pendingSize >= 60;

        // 若为夜间防脱手计算
        if (isSleeping && flipCount < 18) {
            return;
        }

        // && binds before ||. The sleep is relabeled only if one started, and either fewer than 30
        // events came before this low run or the hour is 02 or earlier or after 12.
        if (gotoSleepIndex != 0
                && (algoOutputs.size() > sampleCount && algoOutputs.size() - sampleCount < 30 || hour <= 2 || hour > 12)) {
            markNoWear(hour);
        }

        // This extra NO_WEAR event comes on top of the one processSample appends for the same
        // sample.
        SleepEvent output = new SleepEvent(move.timestamp, SleepState.NO_WEAR);
        algoOutputs.add(output);
        //index1 为最近 sampleCount 帧的起始位置
        int index1 = algoOutputs.size() >= sampleCount ? algoOutputs.size() - sampleCount : 0;
        //插入倒数第二帧状态->睡醒状态
        if (index1 >= 1) {
            // Example: 100 events and sampleCount 75 give index1 25, stepped back to 24, the event
            // just before the run. At index1 0 there is no such event and nothing is relabeled.
            index1 -= 1;
            pendingSize = 1;
        } else {
            pendingSize = index1;
        }
        if (pendingSize > 0) {
            SleepEvent preOut;
            // From 06:00 to 12:59 that event becomes the WAKEUP once, if sleep started and it is
            // not already WAKE_S. At other hours it becomes WAKE_S unless it is off-wrist.
            if (hour >= 6 && hour <= 12) { //早晨 6-12 点
                preOut = algoOutputs.get(index1);
                if (gotoSleepIndex != 0 && preOut.getSleepState() != SleepState.WAKE_S && wakeupEmitted == 0) {
                    preOut.setSleepState(SleepState.WAKEUP);
                    wakeupEmitted = 1;
                }
            } else {
                for (int i = 0; i < pendingSize; ++i) {
                    preOut = algoOutputs.get(index1 + i);
                    //(移动脚步检测时，将不可分类集合里各个状态置为醒（除了未带手环)
                    if (preOut.getSleepState() != SleepState.NO_WEAR) {
                        preOut.setSleepState(SleepState.WAKE_S);
                    }
                }
            }
        }

        // 最近 sampleCount 次状态更新为 不带手环
        pendingSize = algoOutputs.size() >= sampleCount ? sampleCount : algoOutputs.size();
        // In the same example, events 25 to 99 become NO_WEAR: the whole run, including the new
        // event.
        index1 = algoOutputs.size() >= sampleCount ? algoOutputs.size() - sampleCount : 0;
        for (int i = 0; i < pendingSize; ++i) {
            algoOutputs.get(index1 + i).setSleepState(SleepState.NO_WEAR);
        }

        // gotoSleepIndex is left as it is unless markNoWear ran above.
        currentState = SleepState.NO_WEAR;
        sampleCount = 0;                 // 采点次数
        flipCount = 0;                   // 快速翻身次数
        stillCount = 0;                  // 静止次数
    }

    @Override
    void ensureWakeupMarked() {
        // If sleep started, the latest sample came before 13:00 and the tracker is still in a
        // sleep state, the final event becomes the WAKEUP unless one was already placed.
        if(gotoSleepIndex != 0
                && this.hourOfDay <= 12 && currentState != SleepState.WAKE_S
                && currentState != SleepState.NO_WEAR && currentState != SleepState.WAKEUP) {
            SleepEvent lastEvent = algoOutputs.get(algoOutputs.size() - 1);
            if(wakeupEmitted == 0) {
                lastEvent.setSleepState(SleepState.WAKEUP);
                wakeupEmitted = 1;
            }
        }
    }
}
