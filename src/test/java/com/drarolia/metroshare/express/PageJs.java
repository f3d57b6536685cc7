package com.drarolia.metroshare.express;

import com.drarolia.metroshare.AppHarness;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** What a page's script does: cordova.exec(ok, fail, service, action, args), and what reaches it back. */
final class PageJs {

	/**
	 * Static and only ever incremented, so every call id stays unique across tests in the same
	 * JVM.
	 */
	private static int ids;
	/**
	 * Never cleared: messages popped while waiting for one id are kept for later waits on other
	 * ids.
	 */
	private static final List<String> received = new ArrayList<>();

	private PageJs() {
	}

	/** Calls the plug-in action as cordova.exec does and returns the callback the page gets ("S… id …" or "F… id …"), or null if none comes. */
	static String exec(CordovaWebView view, String service, String action, String jsonArgs, long timeoutMs) {
		return await(view, call(view, service, action, jsonArgs), timeoutMs);
	}

	/** Calls the plug-in action; returns the callback id. */
	static String call(CordovaWebView view, String service, String action, String jsonArgs) {
		// In polling mode the messages stay queued until popAndEncode below takes them.
		queue(view).setBridgeMode(0); // the page polls the queue
		// For example, the third call for service "Foo" gets the id "Foo3".
		String id = service + (++ids);
		view.getPluginManager().exec(service, action, id, jsonArgs);
		return id;
	}

	/** The callback the page gets for the call id: "S<status><keep> id payload" or "F…", or null if none comes in time. */
	static String await(CordovaWebView view, String id, long timeoutMs) {
		NativeToJsMessageQueue queue = queue(view);
		String[] found = new String[1];
		AppHarness.waitFor(() -> {
			String packed = queue.popAndEncode(false);
			// packed messages: "<length> <message>" one after another
			for (int pos = 0; packed != null && pos < packed.length(); ) {
				int sp = packed.indexOf(' ', pos);
				// For example, "3 abc2 de" gives "abc" (pos 0, sp 1, end 5), then "de" (pos 5, sp
				// 6, end 9).
				int end = sp + 1 + Integer.parseInt(packed.substring(pos, sp));
				received.add(packed.substring(sp + 1, end));
				pos = end;
			}
			for (String m : received) {
				// The match starts at the first space, after the status prefix; the trailing space
				// keeps "Foo1" from matching "Foo12".
				if (m.startsWith(" " + id + " ", m.indexOf(' '))) {
					// No break: the last matching message wins.
					found[0] = m;
				}
			}
			return found[0] != null;
		}, timeoutMs);
		return found[0];
	}

	private static NativeToJsMessageQueue queue(CordovaWebView view) {
		return ReflectionHelpers.getField(view, "nativeToJsMessageQueue");
	}
}
