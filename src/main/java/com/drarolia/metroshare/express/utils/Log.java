/*
 * Wraps android.util.Log with one process-wide threshold held in the static level field. Each v,
 * d, i, w and e call forwards to the platform only when level is at or below that method's
 * priority, so raising the threshold silences the lower priorities for every caller at once. The
 * priority constants have the same values as android.util.Log's, so either set can be passed to
 * setLevel. The wtf methods, println and the two query helpers forward without checking the
 * threshold.
 */
package com.drarolia.metroshare.express.utils;

public class Log {
  
    /**
     * Priority constant for the println method; use android.util.Log.d.
     */
    public static final int DEBUG = 3;

    /**
     * Priority constant for the println method; use android.util.Log.i.
     */
    public static final int INFO = 4;

    /**
     * Priority constant for the println method; use android.util.Log.w.
     */
    public static final int WARN = 5;

    /**
     * Priority constant for the println method; use android.util.Log.e.
     */
    public static final int ERROR = 6;

    /**
     * Priority constant for the println method.
     */
    public static final int ASSERT = 7;
    
    /**
     * Priority constant for the println method.
     */
    public static final int VERBOSE = 2;
    
    /**
     * Defaults to VERBOSE (2), the lowest priority, so until setLevel is called every message
     * passes the checks below.
     */
    private static int level = android.util.Log.VERBOSE;

    
    /**
     * Example: setLevel(ERROR) stores 6; then d tests 6 <= 3 and drops the message, while e tests
     * 6 <= 6 and logs it. Passing ASSERT (7) suppresses v through e entirely.
     */
    public static void setLevel(int level) {
        Log.level = level;
    }
    
    
    public static void v(String tag, String msg)
    {
        if(level <= android.util.Log.VERBOSE)
        {
            android.util.Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr)
    {
        if(level <= android.util.Log.VERBOSE)
        {
            android.util.Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg)
    {
        if(level <= android.util.Log.DEBUG)
        {
            android.util.Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr)
    {
        if(level <= android.util.Log.DEBUG)
        {
            android.util.Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg)
    {
        if(level <= android.util.Log.INFO)
        {
            android.util.Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr)
    {
        if(level <= android.util.Log.INFO)
        {
            android.util.Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg)
    {
        if(level <= android.util.Log.WARN)
        {
            android.util.Log.w(tag, msg);
        }
    }
    
    public static void w(String tag, Throwable tr)
    {
        if(level <= android.util.Log.WARN)
        {
            android.util.Log.w(tag, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr)
    {
        if(level <= android.util.Log.WARN)
        {
            android.util.Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg)
    {
        if(level <= android.util.Log.ERROR)
        {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        if(level <= android.util.Log.ERROR)
        {
            android.util.Log.e(tag, msg, tr);
        }
    }

    /**
     * The threshold is not checked for wtf, so these messages are forwarded even after
     * setLevel(ASSERT).
     */
    public static void wtf(String tag, String msg) {
		android.util.Log.wtf(tag, msg);
	}

	public static void wtf(String tag, Throwable tr) {
		android.util.Log.wtf(tag, tr);
	}

	public static void wtf(String tag, String msg, Throwable tr) {
		android.util.Log.wtf(tag, msg, tr);
	}

	public static void getStackTraceString(Throwable tr) {
		android.util.Log.getStackTraceString(tr);
	}

	public static void isLoggable(String tag, int level) {
		android.util.Log.isLoggable(tag, level);
	}

	/**
	 * The priority argument goes straight to the platform, and the level threshold does not filter
	 * it.
	 */
	public static void println(int priority, String tag, String msg) {
		android.util.Log.println(priority, tag, msg);
	}
}
