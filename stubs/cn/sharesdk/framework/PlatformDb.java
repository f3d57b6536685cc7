// Stand-in for ShareSDK (not served by any registry): a platform's stored sign-in data; no sign-in happens, so it is empty.
package cn.sharesdk.framework;

import org.json.JSONObject;

public class PlatformDb {
	private final JSONObject data = new JSONObject();

	public String exportData() {
		return data.toString();
	}
}
