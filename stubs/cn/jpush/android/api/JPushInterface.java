// Stand-in for the JPush SDK (not served by any registry): push is not rebuilt; getUdid gives the device's Android id (or "").
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

public class JPushInterface {
	public static String getUdid(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId == null ? "" : androidId;
	}
}
