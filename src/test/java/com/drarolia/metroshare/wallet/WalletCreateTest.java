/*
 * Drives wallet creation through the wallet home and the create screen against the local server,
 * with a test user logged in. It checks the refusals in order: no chain chosen, mismatched
 * passwords, a password that is too short. It then submits a valid pair and ends on the backup
 * step, where the mnemonic must have twelve words.
 */
package com.drarolia.metroshare.wallet;

import android.app.Activity;
import android.view.View;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.WalletActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.SubwayBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Creating wallets from the wallet home: the chain choice and the password checks, then the mnemonic. */
@RunWith(RobolectricTestRunner.class)
public class WalletCreateTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
		AppHarness.logIn("13800000000");
	}

	@Test
	public void createAsksAChainAndMatchingLongPasswordsThenShowsTheMnemonic() throws Exception {
		WalletActivity home = WalletSteps.openWallet().get();
		assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.lin_no_wallet).getVisibility() == View.VISIBLE, 20000));
		home.findViewById(R.id.tv_wallat_create).performClick();
		// No checkbox is ticked yet, so the create button only toasts a request to choose at least
		// one wallet type and opens nothing.
		assertEquals("请至少选择一种钱包类型", ShadowToast.getTextOfLatestToast());

		for (int box : new int[]{R.id.check_btc, R.id.check_ela}) {
			// A click on a hidden or disabled box would not show that a user can tick it, so both
			// states are asserted before each click.
			assertTrue(home.findViewById(box).isShown() && home.findViewById(box).isEnabled());
			home.findViewById(box).performClick();
		}
		home.findViewById(R.id.tv_wallat_create).performClick();
		Activity create = AppHarness.followNext();
		assertTrue(create instanceof SubwayBaseActivity);
		WalletSteps.type(create, R.id.edt_wallet_pwd, "abc12345");
		WalletSteps.type(create, R.id.edt_wallet_repwd, "abc12346");
		create.findViewById(R.id.tv_wallat_create).performClick();
		assertEquals(create.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
		// Both fields now match at six characters, so this refusal must come from the length
		// check; the eight-character pair below is accepted.
		WalletSteps.type(create, R.id.edt_wallet_pwd, "abc123");
		WalletSteps.type(create, R.id.edt_wallet_repwd, "abc123");
		create.findViewById(R.id.tv_wallat_create).performClick();
		assertEquals(create.getString(R.string.password_not_length), ShadowToast.getTextOfLatestToast());

		WalletSteps.type(create, R.id.edt_wallet_pwd, "abc12345");
		WalletSteps.type(create, R.id.edt_wallet_repwd, "abc12345");
		create.findViewById(R.id.tv_wallat_create).performClick();
		assertTrue(AppHarness.waitFor(() -> create.findViewById(R.id.lin_wallet_backup).getVisibility() == View.VISIBLE, 20000));
		create.findViewById(R.id.tv_wallat_backup).performClick();
		String words = WalletSteps.text(create, R.id.tv_wallat_words);
		// The mnemonic is split on single spaces, and the words are passed as the failure message
		// so that a wrong count shows them.
		assertEquals(words, 12, words.split(" ").length);
	}
}
