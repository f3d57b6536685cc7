package com.drarolia.metroshare.express;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.activity.WalletActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TabBar;
import com.drarolia.metroshare.express.dialog.JifenMetroRemindDialog;
import com.drarolia.metroshare.service.NativeDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The METRO points reminder the "my" tab opens for a signed-in user whose points reach the exchange quota. */
@RunWith(RobolectricTestRunner.class)
public class JifenMetroRemindTest {

	@Test
	public void theMyTabRemindsAUserWithPointsOverTheQuotaAndItsButtonsGoToTheWallet() throws Exception {
		AppHarness.server();
		Activity main = AppHarness.startToMain(MainActivity.class);
		// Both fields are read by reflection, so renaming them in MainActivity breaks this test
		// only when it runs.
		TabBar tabBar = ReflectionHelpers.getField(main, "tabBar");
		List<ExpressFragment> tabs = ReflectionHelpers.getField(main, "tabFragments");

		// not signed in: the "my" tab's name opens the login screen
		tabBar.getChildAt(4).performClick();
		// The tab's fragment has no view until the tab is first selected and built.
		assertTrue(AppHarness.waitFor(() -> tabs.get(4).getView() != null, 20000));
		tabs.get(4).getView().findViewById(R.id.tv_nickname).performClick();
		Activity login = AppHarness.followNext();
		assertTrue(login instanceof LoginActivity);
		AppHarness.logIn(login, "13900000001"); // 1200 METRO points

		// back on the "my" tab: its data reloads, 1200 >= the quota 1000
		Dialog remind = reopen(tabBar, null);
		assertEquals("1200", ((TextView) remind.findViewById(R.id.tv_total_full)).getText().toString());
		assertEquals(android.view.View.VISIBLE, remind.findViewById(R.id.ra_full).getVisibility());

		remind.findViewById(R.id.go_wallet_full).performClick();
		assertFalse(remind.isShowing());
		assertTrue(AppHarness.followNext() instanceof WalletActivity);

		// shown once for these points; again once the reminder's record is cleared (as an exchange clears it)
		NativeDataService.getInstance().saveMetroNumClear(main);
		// The last dialog is passed so the wait skips it and returns only a newly shown reminder.
		remind = reopen(tabBar, remind);
		((CheckBox) remind.findViewById(R.id.jifen_remind_checkbox)).setChecked(true); // "don't remind"
		// Ticking the box saves "true" at once, before any button is pressed.
		assertEquals("true", main.getSharedPreferences("native_metro_remind_private", Context.MODE_PRIVATE)
				.getString("noRemind", ""));
		remind.findViewById(R.id.login_receive_btn_full).performClick(); // exchange: no address kept, so the wallet
		assertFalse(remind.isShowing());
		assertTrue(AppHarness.followNext() instanceof WalletActivity);

		NativeDataService.getInstance().saveMetroNumClear(main);
		remind = reopen(tabBar, remind);
		remind.findViewById(R.id.img_close).performClick(); // give up
		assertFalse(remind.isShowing());
		// Closing opens no screen, so no next activity follows.
		assertNull(AppHarness.followNext());
	}

	/** Leaves the "my" tab and comes back to it; waits for a reminder other than the last one. */
	private static Dialog reopen(TabBar tabBar, Dialog last) {
		// Going to the first tab before the "my" tab makes selecting it again reload its data.
		tabBar.getChildAt(0).performClick();
		// A condition that is never true makes waitFor a plain 300 ms pause.
		AppHarness.waitFor(() -> false, 300);
		tabBar.getChildAt(4).performClick();
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownDialog() instanceof JifenMetroRemindDialog
				&& AppHarness.shownDialog() != last, 20000));
		return AppHarness.shownDialog();
	}
}
