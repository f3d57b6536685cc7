/*
 * Reads the server's JSON for the signed-in user, so tests can check what the app sent to it and
 * not only what the screen shows.
 */
package com.drarolia.metroshare.fragment;

import com.drarolia.metroshare.entity.Login;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Small helpers of the home/news/ads/messages/chat-bot tests. */
final class FragmentSteps {

	private FragmentSteps() {
	}

	/** What the stand-in server now answers the signed-in user for a GET of path (through the same proxy setting). */
	static String serverGet(String pathAndQuery) throws Exception {
		// "user/tasks" gets "?" and "a?b=1" gets "&", so the token is always added as one more
		// query parameter.
		String sep = pathAndQuery.contains("?") ? "&" : "?";
		// The host is never resolved here: the request goes through the proxy set by
		// AppHarness.server(), which must have run first.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/" + pathAndQuery + sep + "access_token="
				+ Login.getInstance().getAccess_token()).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}
}
