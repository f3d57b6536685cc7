// Stand-in for ShareSDK (not served by any registry): hands out platforms by name.
package cn.sharesdk.framework;

import android.app.Activity;

public class ShareSDK {
	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	public static void setActivity(Activity a) {
	}
}
