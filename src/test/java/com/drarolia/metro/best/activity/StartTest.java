/*
 * Starts the app from its launcher to MainActivity against the test server, and checks that
 * tv_site shows the station name the server returns.
 */
package com.drarolia.metro.best.activity;

import android.app.Activity;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start, each test class in a new process (surefire reuseForks=false), as the app starts on a phone. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
	}

	@Test
	public void launcherGoesOnToTheMainScreenWithTheNearestStationFromTheServer() throws Exception {
		Activity screen = AppHarness.startToMain(MainActivity.class);
		assertTrue(screen instanceof MainActivity);
		// The wait's result is not asserted; if the name never comes, the assertEquals after it
		// reports the text that was actually shown.
		AppHarness.waitFor(() -> AppHarness.describe(screen).contains("人民广场"), 20000);
		assertEquals("人民广场", ((TextView) screen.findViewById(R.id.tv_site)).getText().toString());
	}
}
