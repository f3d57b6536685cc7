/*
 * Installed per test class through @Config(shadows = ...), as WalkTest does, so only tests that
 * name it see web views with a real size.
 */
package com.drarolia.metroshare;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host stand-in for the part of the WebView renderer (Chromium) that takes the frame its parent lays it out in:
 * Robolectric's WebView hands setFrame to a provider that does nothing, so the view and the native views the app puts
 * in it stay 0 px. Here the web view keeps the frame it is given, as on a phone; the page itself is still not drawn.
 */
@Implements(WebView.class)
public class LaidOutWebView extends ShadowWebView {

	@RealObject
	private WebView webView;

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// Computed before the bounds are written, so the return value tells whether the frame
		// moved.
		boolean changed = webView.getLeft() != left || webView.getTop() != top || webView.getRight() != right || webView.getBottom() != bottom;
		webView.setLeft(left);
		webView.setTop(top);
		webView.setRight(right);
		webView.setBottom(bottom);
		return changed;
	}
}
