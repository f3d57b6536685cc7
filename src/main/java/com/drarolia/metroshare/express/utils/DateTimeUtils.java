/*
 * Formats epoch-millisecond timestamps as text in the default time zone and locale. It offers a
 * full pattern, a pattern without the year, and a chooser that drops the year only for the current
 * year. A new SimpleDateFormat is built on each call, so no formatter is shared between threads.
 */
package com.drarolia.metroshare.express.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateTimeUtils {

	/**
	 * 时间格式化
	 */
	public static String format(long time){
		Date date = new Date(time);
		// Minute precision on a 24-hour clock; seconds and the zone are not shown.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formater.format(date);
	}

	/**
	 * 时间格式化，不显示年份
	 */
	public static String formatShortYear(long time){
		Date date = new Date(time);
		// Same layout as format without the year, so times from different years can give the same
		// text.
		SimpleDateFormat formater = new SimpleDateFormat("MM-dd HH:mm");
		return formater.format(date);
	}

	/**
	 * 时间化，如果是同一年的，不显示年份;如果是今年以前的，则显示完整时间
	 */
	@SuppressWarnings("deprecation")
	public static String formatShortCurrYear(long time){
		Date date = new Date(time);
		Date now = new Date();
		// getYear counts years since 1900 in the default time zone for both dates, so equal values
		// mean the same calendar year. Any other year, past or future, gets the full format.
		if(date.getYear() == now.getYear()){
			return formatShortYear(time);
		}
		return format(time);
	}

}
