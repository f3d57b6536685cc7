package com.drarolia.metroshare.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.entity.Login;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Small helpers of the mall tests: the seed user's sign-in through the login screen, views by id, the server's view. */
final class Mall {

	private Mall() {
	}

	/** Signs the seed user in on the login screen, as the mall's login-gated buttons open it. */
	static void login() throws Exception {
		// The server is reached before the token check, so it also runs when an earlier test's
		// token is kept.
		AppHarness.server();
		// Signs in only when no token is held; an empty token counts as signed out, so a test can
		// force a fresh sign-in by clearing it.
		if (Login.getInstance().getAccess_token() == null || Login.getInstance().getAccess_token().isEmpty()) {
			AppHarness.logIn("13800000000");
		}
	}

	/** Asks the stand-in server as the product page's web code does (query parameters of the signed-in user). */
	static JSONObject server(String path, String... kv) throws Exception {
		StringBuilder q = new StringBuilder("http://api.example/").append(path).append("?access_token=")
				.append(Login.getInstance().getAccess_token());
		// Keys and values are read in pairs, and an odd last key is dropped. Only values are
		// URL-encoded: {"ID","1002","quantity","1"} adds "&ID=1002&quantity=1".
		for (int i = 0; i + 1 < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// The body is read whole and must be one JSON object, or parsing throws; the stream is
		// closed either way.
		try (InputStream in = new URL(q.toString()).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new JSONObject(out.toString("UTF-8"));
		}
	}

	/** The product page's "add to cart". */
	static void addToCart(String productId, int quantity) throws Exception {
		server("mall/cart/add", "ID", productId, "quantity", String.valueOf(quantity));
	}

	/** The shown views with this id under root, in screen order. */
	static List<View> all(View root, int id) {
		List<View> out = new ArrayList<>();
		collect(root, id, out);
		return out;
	}

	private static void collect(View v, int id, List<View> out) {
		// A hidden view is skipped together with all its children. The walk is depth-first, so a
		// parent comes before its children and earlier children before later ones.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		// With no toast shown this gives the text "null", not null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Lets the looper and background tasks run a little. */
	static void settle() {
		// The condition never holds, so this always waits the full 500 ms.
		AppHarness.waitFor(() -> false, 500);
	}

	/** Taps the list's i-th item (after its header rows). */
	static void tapItem(android.widget.ListView list, int i) {
		// Header rows take the first positions: with one header, item 0 is position 1. getChildAt
		// counts from the first visible row, so the item must be on screen.
		int pos = list.getHeaderViewsCount() + i;
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, 0);
		settle();
	}

	/** Hands the result a finished screen set back to the screen that asked for it (the requestCode it asked with). */
	static void returnResult(Activity caller, Activity finished) {
		org.robolectric.shadows.ShadowActivity done = org.robolectric.Shadows.shadowOf(finished);
		// The result is read only from a finished screen. Its starting intent lets the caller
		// match the requestCode it asked with.
		assertTrue(finished.isFinishing());
		org.robolectric.Shadows.shadowOf(caller).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
		settle();
	}
}
