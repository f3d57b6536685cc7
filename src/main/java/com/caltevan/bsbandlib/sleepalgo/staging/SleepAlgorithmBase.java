/*
 * Skeleton for sleep staging algorithms: tuning constants, counters shared across subclass steps,
 * and abstract steps that take sample indices, raw BSSleepDataOld records and an AlgoVersion. A
 * concrete subclass keeps its per-run state in the protected fields and implements feeding data,
 * per-sample and per-epoch handling, state updates, finalizing and building results. Every step
 * receives the version, so one instance can serve any AlgoVersion. The order in which the steps
 * run is left to the subclass.
 */
package com.caltevan.bsbandlib.sleepalgo.staging;

import com.caltevan.bsbandlib.sdk.BSSleepDataOld;
import com.caltevan.bsbandlib.sleepalgo.AlgoVersion;
import com.caltevan.bsbandlib.sleepalgo.SleepState;

import java.util.List;

@SuppressWarnings({"rawtypes"})
public abstract class SleepAlgorithmBase {
    // These are compile-time constants, so code that reads them gets the value inlined when it is
    // compiled, and changing one means recompiling those readers.
    public static final int ALGO_PARAM_1 = 128;
    public static final int ALGO_PARAM_10 = 5;
    public static final int ALGO_PARAM_11 = 5;
    public static final int ALGO_PARAM_12 = 19;
    public static final int ALGO_PARAM_13 = 5;
    public static final int ALGO_PARAM_14 = 12;
    public static final int ALGO_PARAM_15 = 6;
    public static final int ALGO_PARAM_16 = 19;
    public static final int ALGO_PARAM_17 = 24;
    public static final int ALGO_PARAM_18 = 2000;
    public static final int ALGO_PARAM_19 = 0;
    public static final int ALGO_PARAM_2 = 10;
    public static final int ALGO_PARAM_20 = 1;
    public static final int ALGO_PARAM_21 = 36;
    public static final int ALGO_PARAM_22 = 5;
    public static final int ALGO_PARAM_23 = 3;
    public static final int ALGO_PARAM_24 = 45;
    public static final int ALGO_PARAM_25 = 25;
    public static final int ALGO_PARAM_26 = 35;
    public static final int ALGO_PARAM_27 = 27;
    public static final int ALGO_PARAM_28 = 10;
    public static final int ALGO_PARAM_29 = 180;
    public static final int ALGO_PARAM_3 = 500;
    public static final int ALGO_PARAM_30 = 200;
    public static final int ALGO_PARAM_31 = 25;
    public static final int ALGO_PARAM_32 = 280;
    public static final int ALGO_PARAM_33 = 3;
    public static final int ALGO_PARAM_34 = 1;
    public static final int ALGO_PARAM_35 = 3;
    public static final int ALGO_PARAM_36 = 32;
    public static final int ALGO_PARAM_37 = 100;
    public static final int ALGO_PARAM_38 = 3;
    public static final int ALGO_PARAM_39 = 19;
    public static final int ALGO_PARAM_4 = 900;
    public static final int ALGO_PARAM_40 = 5;
    public static final int ALGO_PARAM_41 = 12;
    public static final int ALGO_PARAM_42 = 6;
    public static final int ALGO_PARAM_43 = 19;
    public static final int ALGO_PARAM_44 = 24;
    public static final int ALGO_PARAM_45 = 360;
    public static final int ALGO_PARAM_46 = 0;
    public static final int ALGO_PARAM_47 = 0;
    public static final int ALGO_PARAM_48 = 54;
    public static final int ALGO_PARAM_49 = 2;
    public static final int ALGO_PARAM_5 = 200;
    public static final int ALGO_PARAM_50 = 5;
    public static final int ALGO_PARAM_51 = 3;
    public static final int ALGO_PARAM_52 = 12;
    public static final int ALGO_PARAM_53 = 100;
    public static final int ALGO_PARAM_54 = 10;
    public static final int ALGO_PARAM_55 = 1000;
    public static final int ALGO_PARAM_56 = 1000;
    public static final int ALGO_PARAM_57 = 200;
    public static final int ALGO_PARAM_58 = 3;
    public static final int ALGO_PARAM_59 = 0;
    public static final int ALGO_PARAM_6 = 3;
    public static final int ALGO_PARAM_60 = 3;
    public static final int ALGO_PARAM_61 = 3;
    public static final int ALGO_PARAM_62 = 10;
    public static final int ALGO_PARAM_63 = 12;
    public static final int ALGO_PARAM_64 = 5;
    public static final int ALGO_PARAM_65 = 19;
    public static final int ALGO_PARAM_66 = 5;
    public static final int ALGO_PARAM_67 = 12;
    public static final int ALGO_PARAM_68 = 6;
    public static final int ALGO_PARAM_69 = 19;
    public static final int ALGO_PARAM_7 = 1;
    public static final int ALGO_PARAM_70 = 24;
    public static final int ALGO_PARAM_71 = 1000;
    public static final int ALGO_PARAM_72 = 0;
    public static final int ALGO_PARAM_73 = 1;
    public static final int ALGO_PARAM_74 = 36;
    public static final int ALGO_PARAM_75 = 5;
    public static final int ALGO_PARAM_76 = 3;
    public static final int ALGO_PARAM_77 = 27;
    public static final int ALGO_PARAM_8 = 3;
    public static final int ALGO_PARAM_9 = 10;
    // Shared mutable state with no synchronization, so an instance should serve one run at a time.
    // epochCounter and stateChangeCounter have no initializer but Java starts them at zero too.
    // This class never resets any of them; any clearing between runs falls to the subclass's
    // resetState and resetCounters.
    protected int deepSleepCounter = 0;
    protected int epochCounter;
    protected int gotoSleepCounter = 0;
    protected int idleCounter = 0;
    protected int lightSleepCounter = 0;
    protected int motionCounter = 0;
    // Fixed length of three; any index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
    protected int[] recentValues = new int[3];
    protected int sampleCount = 0;
    protected boolean sleepStarted = false;
    // Left null here, so a subclass has to create the list before adding records.
    protected List<SleepStateRecord> sleepStates;
    protected int stateChangeCounter;
    // Null until a subclass sets a phase.
    protected SleepState currentPhase;
    protected int windowCounter = 0;
    protected int wakeupCounter = 0;

    
    // Package-private abstract: a class in another package cannot override it, so every concrete
    // subclass has to live in this staging package. It returns a raw List, which is why rawtypes
    // warnings are suppressed on the class.
    abstract List buildResults(AlgoVersion version);

    abstract void feedData(BSSleepDataOld data, AlgoVersion version);

    abstract String getAlgoName(AlgoVersion version);

    protected abstract void resetState();

    // Protected, unlike the package-private steps, so these hooks are open to overriding from any
    // package, though a subclass still needs the package-private ones to be concrete.
    protected abstract void handleEpoch(int sampleIndex, AlgoVersion version);

    abstract void finalizeSleep(AlgoVersion version);

    protected abstract void processSample(int sampleIndex, BSSleepDataOld bsSleepDataOld, AlgoVersion algoVersion);

    protected abstract void resetCounters(AlgoVersion version);

    protected abstract void updateState(int sampleIndex, AlgoVersion version);


}
