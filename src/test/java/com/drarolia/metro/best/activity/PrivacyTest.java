/*
 * Checks the privacy consent flow. The first launch shows a PrivacyDialog, and agreeing closes it
 * without finishing the start screen. A later start then reaches MainActivity without that dialog,
 * which depends on the agreement from the first half being stored.
 */
package com.drarolia.metro.best.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.express.dialog.PrivacyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
	}

	@Test
	public void aNewPrivacyVersionIsAskedOnceAndAgreeingGoesOn() throws Exception {
		Activity index = AppHarness.launch();
		// The dialog appears only after start-up work, so the test polls for up to 20 seconds
		// instead of checking once.
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownDialog() instanceof PrivacyDialog, 20000));
		Dialog dialog = AppHarness.shownDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString().contains("隐私"));
		dialog.findViewById(R.id.dialog_sure).performClick();
		// Agreeing must close the dialog and leave the start screen running, so the app carries on
		// rather than quitting.
		assertFalse(dialog.isShowing());
		assertFalse(index.isFinishing());

		// the stored version is not asked again: the next start goes on to the main screen by itself
		index.finish();
		// Clearing the recorded dialogs makes the loop below see only dialogs shown by the second
		// start.
		ShadowDialog.reset();
		Activity screen = AppHarness.startToMain(MainActivity.class);
		assertTrue(screen instanceof MainActivity);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof PrivacyDialog);
		}
		assertNotNull(screen.findViewById(R.id.tv_site));
	}
}
