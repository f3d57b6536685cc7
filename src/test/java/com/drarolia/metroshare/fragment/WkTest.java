/*
 * The detail screen is reached twice, first as a replay of the tap after sign-in and then by a
 * second tap. In between, the home timer's task is run directly, so the counter shown on home and
 * on the detail can be checked and then claimed on the server.
 */
package com.drarolia.metroshare.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.entity.po.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab's "mining" counter: app opens counted by the home timer, shown and claimed on WkDetailFragment. */
@RunWith(RobolectricTestRunner.class)
public class WkTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
	}

	@Test
	public void theCounterGrowsWithTheHomeTimerAndIsClaimed() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		AppHarness.waitFor(() -> false, 1000);
		main.findViewById(R.id.ra_wk).performClick();
		AppHarness.logIn(AppHarness.followNext(), "13800000000");
		AppHarness.resume(main);
		Activity detail0 = AppHarness.followNext(); // the login replays the tap: the detail opens
		assertTrue(detail0 instanceof SubwayBaseActivity);
		detail0.finish();
		HomeFragment home = null;
		// Keeps the last HomeFragment the support fragment manager lists.
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				home = (HomeFragment) f;
			}
		}
		// signed in, the user's info is fetched; then the home timer fires (every 2 minutes) and counts an open
		assertTrue(AppHarness.waitFor(() -> UserInfo.getInstance().getUserId() != null, 20000));
		// Runs the timer's task at once instead of waiting for its schedule.
		home.new ScanTask().run();
		AppHarness.waitFor(() -> false, 300);
		// one open × 2 × the server's rate 0.01/min
		assertEquals("0.02", ((TextView) main.findViewById(R.id.tv_home_wk_num)).getText().toString());

		main.findViewById(R.id.ra_wk).performClick();
		Activity detail = AppHarness.followNext();
		assertTrue(AppHarness.waitFor(() -> "0.02".equals(((TextView) detail.findViewById(R.id.tv_home_wk_num)).getText().toString()), 20000));
		// Claiming hides the claim control once the server replies, and shows the amount claimed.
		detail.findViewById(R.id.lin_wk_get).performClick();
		assertTrue(AppHarness.waitFor(() -> detail.findViewById(R.id.lin_wk_get).getVisibility() == View.GONE, 20000));
		assertTrue(((TextView) detail.findViewById(R.id.tv_get_after)).getText().toString().contains("0.02"));
		// the server credits the amount claimed
		assertTrue(FragmentSteps.serverGet("user/info").contains("\"totalMetrocoin\":0.02,"));
	}
}
