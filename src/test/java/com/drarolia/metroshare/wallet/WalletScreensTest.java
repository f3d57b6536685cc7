/*
 * Checks two screens that the wallet home of an imported ETH wallet opens. Receive shows and
 * copies the address. The notice list lists an incoming transfer and opens its detail. setUp logs
 * in and opens the home before each test, but imports the wallet only the first time.
 */
package com.drarolia.metroshare.wallet;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.WalletActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.TransferDetailActivity;
import com.drarolia.metroshare.activity.wallet.WalletMessageListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Screens the wallet home opens for its wallet: receive, the wallet notices. */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

	/**
	 * The field is static, so it outlives each test instance. Once it is set, setUp skips the
	 * import and relies on the wallet already being there, which the address wait then checks.
	 */
	private static boolean imported;
	private ActivityController<WalletActivity> c;
	private WalletActivity home;

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
		AppHarness.logIn("13800000000");
		c = WalletSteps.openWallet();
		if (!imported) {
			WalletSteps.importEthWallet(c);
			imported = true;
		}
		home = c.get();
		// Each test starts only once the home shows the imported address.
		assertTrue(AppHarness.waitFor(() -> WalletSteps.ETH_ADDRESS.equals(WalletSteps.text(home, R.id.tv_address)), 20000));
	}

	@Test
	public void receiveShowsAndCopiesTheAddress() throws Exception {
		home.findViewById(R.id.img_qb_icon_ewm).performClick();
		Activity receive = AppHarness.followNext();
		assertTrue(receive instanceof SubwayBaseActivity);
		assertEquals(WalletSteps.ETH_ADDRESS, WalletSteps.text(receive, R.id.tv_wallet_address));
		receive.findViewById(R.id.btn_wallet_copy).performClick();
		ClipboardManager cm = (ClipboardManager) receive.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button must put exactly the address on the system clipboard.
		assertEquals(WalletSteps.ETH_ADDRESS, cm.getText().toString());
	}

	@Test
	public void noticesListTransfersInAndOpenTheirDetail() throws Exception {
		home.findViewById(R.id.img_wallet_manage).performClick();
		home.findViewById(R.id.tr_msg_center).performClick();
		Activity messages = AppHarness.followNext();
		assertTrue(messages instanceof WalletMessageListActivity);
		ListView list = (ListView) messages.findViewById(R.id.refreshListView);
		assertTrue(AppHarness.waitFor(() -> WalletSteps.rows(list).contains("收到 2.5 ETH"), 20000));
		assertEquals(1, list.getAdapter().getCount());
		// Header rows come first in the list, so the header count is the position of the first
		// notice.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Activity detail = AppHarness.followNext();
		assertTrue(detail instanceof TransferDetailActivity);
		assertEquals("2.5 ETH", WalletSteps.text(detail, R.id.tv_transfer_value));
		assertEquals(WalletSteps.ETH_ADDRESS, WalletSteps.text(detail, R.id.tv_transfer_to));
		// Both screens are finished so that the next click on the home's menu row starts a fresh
		// notice list.
		detail.finish();
		messages.finish();

		// opened again, with no newer notice on the server: the stored notice is still listed, once
		home.findViewById(R.id.tr_msg_center).performClick();
		Activity again = AppHarness.followNext();
		ListView stored = (ListView) again.findViewById(R.id.refreshListView);
		assertTrue(AppHarness.waitFor(() -> again.findViewById(R.id.lin_common_null).getVisibility() == View.GONE
				&& WalletSteps.rows(stored).contains("收到 2.5 ETH"), 20000));
		// Exactly one row shows that the stored notice is not listed twice when the list loads
		// again.
		assertEquals(1, stored.getAdapter().getCount());
	}
}
