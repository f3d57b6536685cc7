/*
 * Follows a user with 1200 METRO points and no wallet, from the points records screen to an ETH
 * wallet and a successful exchange. The app is started to its main screen first so the exchange
 * quota of 1000 is loaded, and only then is the user logged in. An exchange is tried from the
 * records screen without a wallet. More are tried from the wallet home with amounts below, above
 * and at the quota, and then both screens are reloaded to see the points and the tokens move.
 */
package com.drarolia.metroshare.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.activity.WalletActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.wallet.WalletMetroRecordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** METRO points: the records screen, and exchanging points into METRO tokens by the quota (exchangeQuota 1000). */
@RunWith(RobolectricTestRunner.class)
public class WalletPointsTest {

	/**
	 * Clicks the given exchange button, fills in the amount on the screen it opens and submits. It
	 * returns that screen so a caller can wait for it to finish, while the outcome is read from
	 * the toasts.
	 */
	private static Activity exchange(Activity from, int button, String amount) throws Exception {
		from.findViewById(button).performClick();
		Activity q = AppHarness.followNext();
		assertTrue(q instanceof SubwayBaseActivity);
		WalletSteps.type(q, R.id.edt_wallet_bi, amount);
		q.findViewById(R.id.btn_wallet_quancun).performClick();
		return q;
	}

	@Test
	public void pointsAreExchangedIntoTheEthWalletFromTheQuotaOn() throws Exception {
		AppHarness.server();
		AppHarness.startToMain(MainActivity.class);   // the start loads the system parameters (exchangeQuota)
		AppHarness.logIn("13900000001");              // a user with 1200 METRO points and no wallet yet

		// "my" → wallet opens the records when the user has no wallet
		ActivityController<WalletMetroRecordsActivity> rc = Robolectric.buildActivity(WalletMetroRecordsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WalletMetroRecordsActivity.class)).setup();
		WalletMetroRecordsActivity records = rc.get();
		assertTrue(AppHarness.waitFor(() -> "1200.0000".equals(WalletSteps.text(records, R.id.avaliable_textview)), 20000));
		exchange(records, R.id.id_quancungo_textview, "1000");
		// Without an ETH wallet the exchange is refused with a toast asking the user to create one
		// first.
		assertEquals("您还未创建ETH钱包，请创建后提交圈存", ShadowToast.getTextOfLatestToast());

		// create the eth wallet on the wallet home, then exchange from there
		ActivityController<WalletActivity> c = WalletSteps.openWallet();
		WalletActivity home = c.get();
		assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.lin_no_wallet).getVisibility() == View.VISIBLE, 20000));
		((android.widget.CheckBox) home.findViewById(R.id.check_eth)).setChecked(true);
		home.findViewById(R.id.tv_wallat_create).performClick();
		Activity create = AppHarness.followNext();
		WalletSteps.type(create, R.id.edt_wallet_pwd, "abc12345");
		WalletSteps.type(create, R.id.edt_wallet_repwd, "abc12345");
		create.findViewById(R.id.tv_wallat_create).performClick();
		assertTrue(AppHarness.waitFor(() -> create.findViewById(R.id.lin_wallet_backup).getVisibility() == View.VISIBLE, 20000));
		c.pause().resume();
		assertTrue(AppHarness.waitFor(() -> WalletSteps.text(home, R.id.tv_address).startsWith("0x"), 20000));

		String quota = "积分不足，积分需要达到1000才可兑换";
		// 999 is below the quota and 1201 is above the 1200 points held, and both get the same
		// quota toast.
		exchange(home, R.id.btn_wallet_quancun, "999");
		assertEquals(quota, ShadowToast.getTextOfLatestToast());
		exchange(home, R.id.btn_wallet_quancun, "1201");
		assertEquals(quota, ShadowToast.getTextOfLatestToast());
		Activity q = exchange(home, R.id.btn_wallet_quancun, "1000");
		assertTrue(AppHarness.waitFor(q::isFinishing, 20000));
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());

		// the records list the exchange and the points left; the wallet holds the METRO tokens
		rc.pause().resume();
		ListView list = (ListView) records.findViewById(R.id.id_records_listview);
		assertTrue(AppHarness.waitFor(() -> WalletSteps.rows(list).contains("圈存1000积分") && WalletSteps.rows(list).contains("+1000"), 20000));
		// 1200 − 1000 leaves 200.0000, shown to four decimals like the starting 1200.0000.
		assertEquals("200.0000", WalletSteps.text(records, R.id.avaliable_textview));
		// getblance is called directly to reload the balances, and the wait accepts the METRO row
		// once it reads 1000.0.
		home.getblance();
		assertTrue(AppHarness.waitFor(() -> WalletSteps.rows((ListView) home.findViewById(R.id.list_type)).contains("METRO 1000.0"), 20000));
	}
}
