/*
 * Sends ETH from an imported wallet through the coin's transfer log and the send screen. It then
 * follows the transfer to its detail, the coin log, the home balance and the transfer records. The
 * send is refused first for a wrong password, then for an amount above the balance, before a send
 * of 1 ETH goes through. The detail's hash is kept and used to check that each later list opens
 * that same transfer.
 */
package com.drarolia.metroshare.wallet;

import android.app.Activity;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.WalletActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.TransferDetailActivity;
import com.drarolia.metroshare.activity.wallet.WalletAccountLogActivity;
import com.drarolia.metroshare.activity.wallet.WalletSendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sending from a coin's transfer log (wallet home → coin → out): gas fee, password, the transfer's detail, the log. */
@RunWith(RobolectricTestRunner.class)
public class WalletSendTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
		AppHarness.logIn("13800000000");
	}

	@Test
	public void sendBehindThePasswordShowsTheTransferAndItsLog() throws Exception {
		WalletActivity home = WalletSteps.importEthWallet(WalletSteps.openWallet());
		ListView coins = (ListView) home.findViewById(R.id.list_type);
		// Row 0 of the coin list is ETH, which the log's title confirms.
		coins.performItemClick(null, 0, 0);
		Activity log = AppHarness.followNext();
		assertTrue(log instanceof SubwayBaseActivity);
		assertEquals("ETH", WalletSteps.text(log, R.id.topbar_title));
		log.findViewById(R.id.btn_wallet_out).performClick();
		Activity send = AppHarness.followNext();
		assertTrue(send instanceof WalletSendActivity);
		// The gas fee is filled in later, so the test waits for it before typing any input.
		assertTrue(AppHarness.waitFor(() -> "0.00042 ETH".equals(WalletSteps.text(send, R.id.wallet_send_gas)), 20000));

		String to = "0x1111111111111111111111111111111111111111";
		WalletSteps.type(send, R.id.wallet_send_to, to);
		WalletSteps.type(send, R.id.wallet_send_value, "1");
		WalletSteps.type(send, R.id.wallet_send_pwd, "wrongpass");
		send.findViewById(R.id.wallet_send_next).performClick();
		assertTrue(AppHarness.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// 3 ETH exceeds the 2.5 held, so even with the right password the send is refused for
		// insufficient balance.
		WalletSteps.type(send, R.id.wallet_send_value, "3");
		WalletSteps.type(send, R.id.wallet_send_pwd, "walletpass1");
		send.findViewById(R.id.wallet_send_next).performClick();
		assertTrue(AppHarness.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()), 20000));

		WalletSteps.type(send, R.id.wallet_send_value, "1");
		send.findViewById(R.id.wallet_send_next).performClick();
		// 1 ETH plus the 0.00042 fee fits within 2.5, so the send screen finishes and starts the
		// detail.
		assertTrue(AppHarness.waitFor(send::isFinishing, 20000));
		Activity detail = AppHarness.followNext();
		assertTrue(detail instanceof TransferDetailActivity);
		// The age field fills in once the detail has loaded, and the other fields are read only
		// after that.
		assertTrue(AppHarness.waitFor(() -> WalletSteps.text(detail, R.id.tv_transfer_age).length() > 0, 20000));
		assertEquals("1 ETH", WalletSteps.text(detail, R.id.tv_transfer_value));
		assertEquals(to, WalletSteps.text(detail, R.id.tv_transfer_to));
		assertEquals("成功", WalletSteps.text(detail, R.id.tv_transfer_state));

		String hash = WalletSteps.text(detail, R.id.tv_transfer_hash);

		// the coin's log lists the transfer (newest first); its row opens the transfer
		coins.performItemClick(null, 0, 0);
		Activity log2 = AppHarness.followNext();
		android.support.v7.widget.RecyclerView logs2 = (android.support.v7.widget.RecyclerView) log2.findViewById(R.id.refreshListView);
		// The log must hold two entries, the new transfer included. The wait also needs a laid-out
		// child, because getChildAt reads only the views the RecyclerView has attached.
		assertTrue(AppHarness.waitFor(() -> logs2.getAdapter().getItemCount() == 2 && logs2.getChildCount() > 0, 20000));
		android.view.View first = logs2.getChildAt(0);
		assertEquals(hash, ((android.widget.TextView) first.findViewById(R.id.tv_log_address)).getText().toString());
		assertEquals(to, ((android.widget.TextView) first.findViewById(R.id.tv_log_toaddress)).getText().toString());
		first.performClick();
		Activity detail2 = AppHarness.followNext();
		assertTrue(detail2 instanceof TransferDetailActivity);
		assertEquals(hash, WalletSteps.text(detail2, R.id.tv_transfer_hash));

		// the balance on the wallet home: 2.5 - 1 - 0.00042
		home.getblance();
		// Only the prefix is matched, because the rest of the row is the fiat value.
		assertTrue(AppHarness.waitFor(() -> WalletSteps.rows(coins).startsWith("ETH 1.49958 "), 20000));

		// the transfer records (menu → records) list it; its row opens the same transfer
		home.findViewById(R.id.tr_transaction_records).performClick();
		Activity records = AppHarness.followNext();
		assertTrue(records instanceof WalletAccountLogActivity);
		ListView logs = (ListView) records.findViewById(R.id.refreshListView);
		assertTrue(AppHarness.waitFor(() -> WalletSteps.rows(logs).contains("-1 ETH"), 20000));
		// Header rows come first in the list, so the header count is the position of the first
		// record.
		int row = logs.getHeaderViewsCount();
		logs.performItemClick(null, row, 0);
		Activity again = AppHarness.followNext();
		assertTrue(again instanceof TransferDetailActivity);
		assertEquals(hash, WalletSteps.text(again, R.id.tv_transfer_hash));
	}
}
