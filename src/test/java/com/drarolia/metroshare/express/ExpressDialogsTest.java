package com.drarolia.metroshare.express;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TabBar;
import com.drarolia.metroshare.express.dialog.CheckinDialog;
import com.drarolia.metroshare.express.dialog.YindaoDialog;
import com.drarolia.metroshare.service.NativeDataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Dialogs the home screen opens: the daily check-in with its flip-a-card bonus, the guide overlays. */
@RunWith(RobolectricTestRunner.class)
public class ExpressDialogsTest {

	/**
	 * Each test gets a fresh main screen from setUp.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
		main = AppHarness.startToMain(MainActivity.class);
	}

	@Test
	public void checkingInShowsTheDialogAndAFlippedCardAddsItsPoints() throws Exception {
		List<ExpressFragment> tabs = ReflectionHelpers.getField(main, "tabFragments");
		// The user signs in first, through the page's login action and the sign-in screen it
		// opens.
		PageJs.exec(ReflectionHelpers.getField(tabs.get(0), "appView"), "ExpressPlugin", "login", "[]", 2000);
		AppHarness.logIn(AppHarness.followNext(), "13800000000");
		// The check-in button is in the home tab's own layout, not in its web page.
		tabs.get(0).getView().findViewById(R.id.topbar_checkin).performClick();
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownDialog() instanceof CheckinDialog, 20000));
		Dialog checkin = AppHarness.shownDialog();

		// Flipping opens the card grid.
		checkin.findViewById(R.id.img_fanpai_btn).performClick();
		assertEquals(View.VISIBLE, checkin.findViewById(R.id.lin_fanpai).getVisibility());
		GridView cards = checkin.findViewById(R.id.gv_fanpai);
		// The grid holds six cards.
		assertEquals(6, cards.getAdapter().getCount());
		// Card 2's points are read from the adapter so the result label and the stored score can
		// both be compared with them.
		int score = Integer.parseInt(((Map<?, ?>) cards.getAdapter().getItem(2)).get("num").toString());
		cards.performItemClick(null, 2, 2);
		// Only a positive score has a "+N" label to check. For example, 5 must show "+5".
		if (score > 0) {
			assertEquals("+" + score, ((TextView) checkin.findViewById(R.id.tv_fanpai_result)).getText().toString());
		}
		// the server took the bonus: today's flip is kept
		assertTrue(AppHarness.waitFor(() -> Integer.valueOf(score).equals(
				NativeDataService.getInstance().loadCheckInScore(main).get("fanpaiScore")), 20000));
		cards.performItemClick(null, 3, 3); // one flip a day
		assertEquals(Integer.valueOf(score), NativeDataService.getInstance().loadCheckInScore(main).get("fanpaiScore"));

		// Closing must dismiss the dialog, not just hide its views.
		checkin.findViewById(R.id.btn_close).performClick();
		assertFalse(checkin.isShowing());
	}

	@Test
	public void theGuideOverlaysShowOnceEachInTurn() {
		TabBar tabBar = ReflectionHelpers.getField(main, "tabBar");
		// seen[i] holds the guide type shown in round i.
		int[] seen = new int[2];
		for (int round = 0; round < 2; round++) {
			// The test leaves the home tab first, so the click on tab 0 is a switch back.
			tabBar.getChildAt(1).performClick();
			tabBar.getChildAt(0).performClick(); // back on the home tab: its data reloads
			assertTrue(AppHarness.waitFor(() -> AppHarness.shownDialog() instanceof YindaoDialog, 20000));
			Dialog guide = AppHarness.shownDialog();
			// The first round must show type 1 and the second type 2. Each guide shows once.
			seen[round] = ReflectionHelpers.getField(guide, "type");
			// Tapping the guide image must close it.
			guide.findViewById(R.id.img_yindao).performClick();
			assertFalse(guide.isShowing());
		}
		assertEquals(1, seen[0]);
		assertEquals(2, seen[1]);
		// After both guides, "isqd" is stored true in native_info_private.
		assertTrue(main.getSharedPreferences("native_info_private", Context.MODE_PRIVATE).getBoolean("isqd", false));
	}
}
