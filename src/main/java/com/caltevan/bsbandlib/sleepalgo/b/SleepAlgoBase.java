/*
 * Declares the shared contract for sleep-analysis implementations: a set of named integer tuning
 * constants plus abstract hooks for feeding motion samples, detecting and marking non-wear,
 * closing a night's sleep, resetting state, reporting versions and change logs, and returning the
 * resulting sleep events. Every hook except reset has package-private access, so a concrete
 * subclass must sit in this package to override them.
 */
package com.caltevan.bsbandlib.sleepalgo.b;

import com.caltevan.bsbandlib.sleepalgo.AlgoVersion;

import java.util.List;

/**
 * 手环睡眠原始数据处理类
 */

public abstract class SleepAlgoBase {

    /**
     * Several constants share values (ARTIFACT_WINDOW, SHORT_WINDOW and SMOOTH_WINDOW are all 5;
     * HISTORY_LENGTH and LONG_WINDOW are both 19; HR_UPPER and HR_CEILING are both 200). Because
     * each is a separate name, changing one leaves the others untouched.
     */
    protected static final int ARTIFACT_WINDOW = 5;
    protected static final int BASE_LEVEL = 1;
    protected static final int DEEP_SLEEP_LIMIT = 25;
    protected static final int EPOCH_SECONDS = 30;
    protected static final int FILTER_ORDER = 3;
    protected static final int FRAME_COUNT = 3;
    protected static final int GAP_LIMIT = 6;
    protected static final int HISTORY_LENGTH = 19;
    protected static final int HRV_LIMIT = 280;
    protected static final int HR_CEILING = 200;
    protected static final int HR_LOWER = 25;
    protected static final int HR_UPPER = 200;
    protected static final int LONG_WINDOW = 19;
    protected static final int LOOKBACK_EPOCHS = 24;
    protected static final int MAX_HEART_RATE_BASE = 220;
    protected static final int MAX_SEGMENT_SECONDS = 360;
    protected static final int MAX_WAKE_EPOCHS = 60;
    protected static final int MIN_PEAK_COUNT = 2;
    protected static final int MIN_REST_EPOCHS = 2;
    protected static final int MIN_SLEEP_EPOCHS = 18;
    protected static final int MOTION_LIMIT = 35;
    protected static final int REM_THRESHOLD = 180;
    protected static final int ROUND_DIGITS = 10;
    protected static final int SCALE_FACTOR = 3;
    protected static final int SEGMENT_COUNT = 12;
    protected static final int SHORT_WINDOW = 5;
    protected static final int SLEEP_ONSET_EPOCHS = 18;
    protected static final int SMOOTH_WINDOW = 5;
    protected static final int SPAN_LENGTH = 3;
    protected static final int STEP_SIZE = 1;
    protected static final int ACTIVITY_THRESHOLD = 75;

    abstract String getVersionName(AlgoVersion type);

    abstract void closeSleepAtNight(int mode);

    abstract void detectNoWear(int sequence, MoveSample move, float value);

    /**
     * Each MoveSample is handed to the implementation through this hook, and the events it builds
     * are read back through getAlgoResult.
     */
    abstract void processSample(MoveSample move);

    protected abstract void reset();

    abstract void markNoWear(int level);

    abstract void printChangeLog(AlgoVersion type);

    abstract List<SleepEvent> getAlgoResult();

    abstract void ensureWakeupMarked();
}
