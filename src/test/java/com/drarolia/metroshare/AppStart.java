package com.drarolia.metroshare;

import android.app.Activity;

import com.drarolia.metro.best.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the launcher runs: the app from its start to the screen it reaches, printed. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHarness.server();
		Activity screen = AppHarness.startToMain(MainActivity.class);
		// Three more seconds, so late server answers reach the screen before it is printed.
		AppHarness.waitFor(() -> false, 3000);
		System.out.println(AppHarness.describe(screen));
	}
}
