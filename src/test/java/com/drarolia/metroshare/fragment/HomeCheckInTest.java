/*
 * Signs the user in through the check-in button, then checks the dialog, the card bonus and the
 * repeat tap against what the server records. After sign-in, main is resumed by hand so the app
 * reacts to the tap it was holding.
 */
package com.drarolia.metroshare.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.express.dialog.CheckinDialog;
import com.drarolia.metroshare.service.NativeDataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab's daily check-in: login-gated, then the check-in dialog with its flip-a-card bonus. */
@RunWith(RobolectricTestRunner.class)
public class HomeCheckInTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
	}

	@Test
	public void checkInAfterLoginShowsTheDialogAndTheFlippedCardAddsItsScore() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		AppHarness.waitFor(() -> false, 1000);
		main.findViewById(R.id.topbar_checkin).performClick();
		// The tap queued a login screen; followNext starts it and logIn completes it.
		AppHarness.logIn(AppHarness.followNext(), "13800000000");
		AppHarness.resume(main);
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownDialog() instanceof CheckinDialog, 20000));
		Dialog d = AppHarness.shownDialog();
		assertTrue(((TextView) d.findViewById(R.id.tv_checkin_days)).getText().toString().contains("1"));
		// The server must have recorded the check-in, not only the dialog showing it.
		assertTrue(FragmentSteps.serverGet("user/signin/check").contains("\"result\":true"));

		// flip a card: its number is the bonus the server adds
		d.findViewById(R.id.img_fanpai_btn).performClick();
		GridView cards = d.findViewById(R.id.gv_fanpai);
		assertEquals(6, cards.getCount());
		int pos = 0;
		// Skips cards worth 0. With numbers 0, 0, 5, … the loop stops at position 2.
		while (Integer.parseInt(((Map<?, ?>) cards.getItemAtPosition(pos)).get("num").toString()) == 0) {
			pos++;
		}
		String num = ((Map<?, ?>) cards.getItemAtPosition(pos)).get("num").toString();
		cards.performItemClick(cards.getChildAt(pos), pos, pos);
		assertEquals(View.VISIBLE, d.findViewById(R.id.lin_fanpai_result).getVisibility());
		assertEquals("+" + num, ((TextView) d.findViewById(R.id.tv_fanpai_result)).getText().toString());
		// The bonus reaches the server on a background call, so the server is polled until its
		// randomScore equals the card's number.
		assertTrue(AppHarness.waitFor(() -> {
			try {
				return FragmentSteps.serverGet("user/signin/check").contains("\"randomScore\":" + num);
			} catch (Exception e) {
				return false;
			}
		}, 20000));

		// already checked in today: the tap asks the server (done: kept on the phone), then a tap shows the
		// dialog from the phone; no second check-in reaches the server
		d.dismiss();
		main.findViewById(R.id.topbar_checkin).performClick();
		AppHarness.waitFor(() -> false, 2000);
		// The first repeat tap only asks the server and shows no dialog; the phone's store then
		// records isCheckIn.
		assertTrue(AppHarness.shownDialog() == null);
		assertTrue(AppHarness.waitFor(() -> Boolean.TRUE.equals(NativeDataService.getInstance().loadCheckInDays(main).get("isCheckIn")), 20000));
		main.findViewById(R.id.topbar_checkin).performClick();
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownDialog() instanceof CheckinDialog, 20000));
		// The second tap shows a new dialog instance, built from the phone's data.
		assertTrue(AppHarness.shownDialog() != d);
		String scores = FragmentSteps.serverGet("user/scores");
		// Counts occurrences of the check-in marker in the points history. One entry "…签到第1天…"
		// splits into 2 pieces, giving 1, so a second check-in would give 2.
		assertEquals(scores, 1, scores.split("签到第").length - 1);
	}
}
