/*
 * Robolectric tests of how the app starts. One test checks that the launcher path reaches
 * MainActivity showing the station name the server sends. The other checks that IndexActivity
 * stays open when the invite screen starts it, but finishes at once when a launcher intent starts
 * it while it is not the task root.
 */
package com.drarolia.metro.best.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		// The station arrives asynchronously, so the test polls the screen text for up to 20000 ms
		// before it checks the exact view.
		AppHarness.waitFor(() -> AppHarness.describe(screen).contains("人民广场"), 20000);
		assertEquals("人民广场", ((TextView) screen.findViewById(R.id.tv_site)).getText().toString());
	}

	@Test
	public void theInviteScreenOpensTheStartInItsTaskWhileALauncherRelaunchEndsIt() throws Exception {
		Activity invite = Robolectric.buildActivity(LoginInviteActivity.class).setup().get();
		((TextView) invite.findViewById(R.id.login_invite_code)).setText("starry2017");
		invite.findViewById(R.id.btn_login).performClick();
		// This is the intent the login click sent, so IndexActivity is built with the same extras
		// the invite screen gave it.
		Intent next = shadowOf(invite).getNextStartedActivity();
		ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class, next);
		// Both starts are marked as not task root, so the only difference between them is the
		// intent. That makes the intent the thing that decides whether the activity finishes.
		shadowOf(index.get()).setIsTaskRoot(false);
		assertFalse(index.setup().get().isFinishing());

		// the launcher's icon tapped while the app runs: the running task comes forward, this second start ends
		Intent launcher = invite.getPackageManager().getLaunchIntentForPackage(invite.getPackageName());
		ActivityController<IndexActivity> again = Robolectric.buildActivity(IndexActivity.class, launcher);
		shadowOf(again.get()).setIsTaskRoot(false);
		assertTrue(again.setup().get().isFinishing());
	}
}
