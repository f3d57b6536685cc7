/*
 * Launches the app and checks that its first screen, IndexActivity, handles the ExpressPlugin
 * changePage call inside its own web view. The test runs the call in the page, drains every
 * started intent to check that none targets ExpressActivity, and then waits for the web view's url
 * to end with the new page.
 */
package com.drarolia.metroshare.express;

import android.app.Activity;
import android.content.Intent;

import com.drarolia.metro.best.activity.IndexActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.express.core.ExpressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen (IndexActivity) is an ExpressBrowserActivity: a page change loads in the same web view. */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest {

	@Test
	public void theStartScreenIsABrowserThatLoadsAChangedPageInPlace() throws Exception {
		AppHarness.server();
		Activity index = AppHarness.launch();
		assertTrue(index instanceof IndexActivity);
		// PageJs.exec runs the plugin call in the page with the given arguments and returns its
		// answer as a string; the test requires that answer to start with "S".
		assertTrue(PageJs.exec(AppHarness.webView(index), "ExpressPlugin", "changePage", "[\"cover.html\",{},{}]", 20000).startsWith("S"));
		// Drains every intent started so far; an intent with no component passes, and any with one
		// must not name ExpressActivity.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertTrue(next.getComponent() == null || !next.getComponent().getClassName().equals(ExpressActivity.class.getName()));
		}
		// String.valueOf guards a null url while the page is still loading.
		assertTrue(AppHarness.waitFor(() -> String.valueOf(AppHarness.webView(index).getUrl()).endsWith("cover.html"), 20000));
	}
}
