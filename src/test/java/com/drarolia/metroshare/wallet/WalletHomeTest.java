/*
 * Imports the fixed ETH wallet from an empty wallet home. It then checks the total, the unit sign,
 * the address and each coin row in CNY. After switching the unit to USD on the settings screen, it
 * checks them again. Each change is followed by pause and resume of the home before its views are
 * read.
 */
package com.drarolia.metroshare.wallet;

import android.app.Activity;
import android.view.View;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.WalletActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.setting.SettingUnitActivity;
import com.drarolia.metroshare.activity.wallet.WalletImportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wallet home ("my" tab → wallet): create a wallet, import one, balances and total per chain. */
@RunWith(RobolectricTestRunner.class)
public class WalletHomeTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
		AppHarness.logIn("13800000000");
	}

	@Test
	public void importedWalletShowsItsBalancesAndTotalInTheChosenUnit() throws Exception {
		ActivityController<WalletActivity> c = WalletSteps.openWallet();
		WalletActivity home = c.get();
		assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.lin_no_wallet).getVisibility() == View.VISIBLE, 20000));

		home.findViewById(R.id.tv_wallet_import).performClick();
		Activity imp = AppHarness.followNext();
		assertTrue(imp instanceof WalletImportActivity);
		WalletSteps.type(imp, R.id.edt_import_words, WalletSteps.ETH_WORDS);
		WalletSteps.type(imp, R.id.edt_import_pwd, "walletpass1");
		WalletSteps.type(imp, R.id.edt_import_repwd, "walletpass1");
		imp.findViewById(R.id.tv_import).performClick();
		assertTrue(AppHarness.waitFor(imp::isFinishing, 20000));

		// Pausing and resuming the home acts as returning to it after the import screen has
		// finished.
		c.pause().resume();
		// ETH 2.5 × 250 + METRO 300 × 0.1 = 655 USD, shown in CNY (× 7.1)
		assertTrue(AppHarness.waitFor(() -> "4650.50".equals(WalletSteps.text(home, R.id.tv_home_totalassets)), 20000));
		assertEquals("￥", WalletSteps.text(home, R.id.tv_home_unit));
		assertEquals(WalletSteps.ETH_ADDRESS, WalletSteps.text(home, R.id.tv_address));
		String rows = WalletSteps.rows((android.widget.ListView) home.findViewById(R.id.list_type));
		// Each row is the coin, its amount and its value in the unit: 2.5 × 250 × 7.1 = 4437.50
		// and 300 × 0.1 × 7.1 = 213.00, which add up to the total above.
		assertEquals("ETH 2.5 ￥4437.50\nMETRO 300.0 ￥213.00\n", rows);

		// menu → unit: USD
		home.findViewById(R.id.img_wallet_manage).performClick();
		home.findViewById(R.id.tr_setting_unit).performClick();
		Activity unit = AppHarness.followNext();
		assertTrue(unit instanceof SettingUnitActivity);
		((android.widget.ListView) unit.findViewById(R.id.list_rate)).performItemClick(null, 1, 0);
		unit.findViewById(R.id.topbar_save).performClick();
		// Saving finishes the unit screen at once, so this is asserted without waiting.
		assertTrue(unit.isFinishing());
		c.pause().resume();
		assertTrue(AppHarness.waitFor(() -> "655.00".equals(WalletSteps.text(home, R.id.tv_home_totalassets)), 20000));
		assertEquals("$", WalletSteps.text(home, R.id.tv_home_unit));
		// In USD the row values are the plain products: 2.5 × 250 = 625.00 and 300 × 0.1 = 30.00.
		assertEquals("ETH 2.5 $625.00\nMETRO 300.0 $30.00\n", WalletSteps.rows((android.widget.ListView) home.findViewById(R.id.list_type)));
	}
}
