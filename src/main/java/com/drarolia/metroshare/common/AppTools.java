/*
 * Stateless helpers for dp/px conversion, regex checks on phone, email, numeric and ID-card
 * strings, exact decimal arithmetic on numeric strings, and date and timestamp formatting. The
 * date helpers build a new SimpleDateFormat on every call in the default locale and time zone.
 * StringForDate2timestamp returns seconds, while the formatting methods take milliseconds.
 */
package com.drarolia.metroshare.common;

import android.content.Context;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用工具: 单位换算、校验、金额计算、时间转换
 */
public class AppTools {

	/** 日期时间格式 */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
		// density 2.75 gives 27.5 + 0.5 = 28.0, so 28px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 手机号码校验(11位,1开头)
	 */
	public static boolean isPhone(EditText editText) {
		String phone = editText.getText().toString().trim();
		// Needs exactly 11 digits, a leading 1 and a second digit from 3 to 9; surrounding spaces
		// are trimmed first.
		return Pattern.matches("^1[3-9]\\d{9}$", phone);
	}

	/**
	 * 邮箱校验
	 */
	public static boolean isEmail(String email) {
		if (email == null) {
			return false;
		}
		return Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email.trim());
	}

	/**
	 * 是否为数字(可带小数)
	 */
	public static boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}
		// Optional leading minus and at least one digit on each side of any point: "-3.5" passes,
		// ".5" and "3." fail.
		return Pattern.matches("^-?\\d+(\\.\\d+)?$", str.trim());
	}

	/**
	 * 身份证号校验(15位,或18位含校验码)
	 */
	public static boolean isIdCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		// Uppercasing lets a lowercase x in the last position match the check table.
		String id = idCard.trim().toUpperCase(Locale.ROOT);
		// 15-digit numbers pass on format alone, with no checksum.
		if (Pattern.matches("^\\d{15}$", id)) {
			return true;
		}
		if (!Pattern.matches("^\\d{17}[\\dX]$", id)) {
			return false;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		char[] checkCodes = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
		int sum = 0;
		// Each of the first 17 digits is multiplied by its weight. The sum mod 11 indexes
		// checkCodes, so for example a remainder of 2 requires a final X.
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		return checkCodes[sum % 11] == id.charAt(17);
	}

	/**
	 * 加法(字符串形式的数字)
	 */
	public static String add(String v1, String v2) {
		// Exact decimal math: add("0.1", "0.2") gives "0.3"; toPlainString avoids exponent
		// notation. Non-numeric input throws NumberFormatException.
		return new BigDecimal(v1).add(new BigDecimal(v2)).toPlainString();
	}

	/**
	 * 乘法(字符串形式的数字)
	 */
	public static String multiply(String v1, String v2) {
		return new BigDecimal(v1).multiply(new BigDecimal(v2)).toPlainString();
	}

	/**
	 * 日期字符串(yyyy-MM-dd HH:mm:ss)转为时间戳(秒)
	 */
	public static long StringForDate2timestamp(String date) {
		try {
			// Parsed in the default time zone. A parse failure returns 0, which looks the same as
			// the epoch itself.
			Date d = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).parse(date);
			return d.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 时间戳(毫秒)转为 HH:mm
	 */
	public static String timestamp2StringForHour(Long timestamp) {
		// Expects milliseconds; a null Long throws NullPointerException when unboxed.
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timestamp));
	}

	/**
	 * 时间戳(毫秒)按格式转为字符串
	 */
	public static String timestamp2StringForDate(long timestamp, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timestamp));
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String nowdate() {
		return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).format(new Date());
	}

	/**
	 * 年月日拼成 yyyy-MM-dd
	 */
	public static String buildDate(int year, int month, int day) {
		// Zero-padded: (7, 3, 5) gives "0007-03-05". The month is used as given, so a 0-based
		// Calendar month must be incremented first.
		return String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day);
	}
}
