// Stand-in for the Tencent GDT ad SDK's string helper (not served by any registry).
package com.qq.e.comm.util;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
