package com.drarolia.metroshare.express;

import com.drarolia.metroshare.AppHarness;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.robolectric.util.ReflectionHelpers;

/** What a page's script does: cordova.exec(ok, fail, service, action, args), and what reaches it back. */
final class PageJs {

	private static int ids;

	private PageJs() {
	}

	/** Calls the plug-in action as cordova.exec does and returns the callback the page gets ("S… id …" or "F… id …"), or null if none comes. */
	static String exec(CordovaWebView view, String service, String action, String jsonArgs, long timeoutMs) {
		NativeToJsMessageQueue queue = ReflectionHelpers.getField(view, "nativeToJsMessageQueue");
		queue.setBridgeMode(0); // the page polls the queue
		String id = service + (++ids);
		view.getPluginManager().exec(service, action, id, jsonArgs);
		StringBuilder got = new StringBuilder();
		AppHarness.waitFor(() -> {
			String m = queue.popAndEncode(false);
			if (m != null) {
				got.append(m);
			}
			return got.indexOf(" " + id + " ") >= 0;
		}, timeoutMs);
		int at = got.indexOf(" " + id + " ");
		if (at < 0) {
			return null;
		}
		int keep = got.lastIndexOf(" ", at - 1); // "<length> S<status> <keep> <id> <payload>"
		return got.substring(keep + 1);
	}
}
