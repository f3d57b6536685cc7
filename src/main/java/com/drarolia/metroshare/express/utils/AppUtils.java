/*
 * Static helpers that ask ActivityManager about the current process and task stack. The process
 * name lookup scans running app processes for this process's pid. The three running checks share
 * getRunningTaskList, which fetches up to MAX_TASK tasks, and compare this app's package name
 * against each task's top or base activity. Nothing is cached, so each call queries the system
 * again.
 */
package com.drarolia.metroshare.express.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUtils {

	/**
	 * Upper bound on the tasks that the three running checks request; getTopActivityName asks for
	 * one task on its own.
	 */
	private static final int MAX_TASK = 500;

	public static String getPackageName(Context context){
		return context.getPackageName();
	}

	/**
	 * Returns the list exactly as ActivityManager gives it, and each caller tests it for null
	 * before iterating.
	 */
	private static List<ActivityManager.RunningTaskInfo> getRunningTaskList(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getRunningTasks(MAX_TASK);
	}

	/**
	 * Returns the processName of the running process whose pid equals this one's, or null when
	 * none matches. The loop keeps scanning after a hit, so a later entry with the same pid would
	 * win.
	 */
	public static String getFullProcessName(Context context) {
		String pname = null;
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo i : am.getRunningAppProcesses()) {
			if (i.pid == pid) {
				pname = i.processName;
			}
		}
		return pname;
	}

	/**
	 * Looks only at the first task from getRunningTasks(1) and returns its top activity's class
	 * name, or null when the list is null or empty.
	 */
	public static String getTopActivityName(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
			return runningTaskInfos.get(0).topActivity.getClassName();
		}
		return null;
	}

	/**
	 * True when any fetched task has this package as its top or its base activity, so a task this
	 * app started still counts after another app's activity covers it.
	 */
	public static boolean isAppRunning(Context context){
		List<ActivityManager.RunningTaskInfo> runningTaskList = getRunningTaskList(context);
		boolean flag = false;
		if(runningTaskList != null){
			String packageName = getPackageName(context);
			for(ActivityManager.RunningTaskInfo info : runningTaskList){
				if(packageName.equals(info.topActivity.getPackageName()) || packageName.equals(info.baseActivity.getPackageName())){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * True when any fetched task, not just the first, has an activity of this package on top, so a
	 * background task whose top activity is ours also matches.
	 */
	public static boolean isAppRunningForeground(Context context){
		List<ActivityManager.RunningTaskInfo> runningTaskList = getRunningTaskList(context);
		boolean flag = false;
		if(runningTaskList != null){
			String packageName = getPackageName(context);
			for(ActivityManager.RunningTaskInfo info : runningTaskList){
				if(packageName.equals(info.topActivity.getPackageName())){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Matches on the base activity only, so a task rooted in this app counts whichever activity is
	 * on top, including when that task is in the foreground.
	 */
	public static boolean isAppRunningBackground(Context context){
		List<ActivityManager.RunningTaskInfo> runningTaskList = getRunningTaskList(context);
		boolean flag = false;
		if(runningTaskList != null){
			String packageName = getPackageName(context);
			for(ActivityManager.RunningTaskInfo info : runningTaskList){
				if(packageName.equals(info.baseActivity.getPackageName())){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
}
