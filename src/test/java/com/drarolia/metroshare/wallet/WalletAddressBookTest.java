package com.drarolia.metroshare.wallet;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.wallet.WalletAddressBookActivity;
import com.drarolia.metroshare.activity.wallet.WalletAddressBookEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet address book (wallet home → menu → contacts): contacts per chain, each chain's address check. */
@RunWith(RobolectricTestRunner.class)
public class WalletAddressBookTest {

	/** Adds a contact on the edit screen the book's add button opens; true when it was saved and the book shows it. */
	private static boolean add(Activity book, int chain, String name, String address) throws Exception {
		book.findViewById(R.id.img_add).performClick();
		// The request is peeked before followNext consumes it; receiveResult needs it.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity edit = AppHarness.followNext();
		assertTrue(edit instanceof WalletAddressBookEditActivity);
		((android.widget.RadioGroup) edit.findViewById(R.id.radiogroup_linktype)).check(chain);
		WalletSteps.type(edit, R.id.adress_name, name);
		WalletSteps.type(edit, R.id.adress_address, address);
		// A toast shown by save means the address was refused.
		int toasts = ShadowToast.shownToastCount();
		edit.findViewById(R.id.topbar_save).performClick();
		if (ShadowToast.shownToastCount() > toasts) {
			// A refused edit screen stays open, so this wait comes back false.
			return AppHarness.waitFor(edit::isFinishing, 3000); // refused: the edit screen stays
		}
		assertTrue(AppHarness.waitFor(edit::isFinishing, 20000));
		// The result is handed back by hand, as Robolectric does not deliver it.
		shadowOf(book).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// the book switches to the contact's chain and reloads: wait for that list before the next step
		ListView list = (ListView) book.findViewById(R.id.swipeListView);
		// Exactly one row: after switching chains the book lists only that chain's contacts.
		assertTrue(AppHarness.waitFor(() -> WalletSteps.rows(list).equals(name + " " + address + " 删除 编辑\n"), 20000));
		return true;
	}

	@Test
	public void contactsAreKeptPerChainAfterTheChainsAddressCheck() throws Exception {
		Activity book = Robolectric.buildActivity(WalletAddressBookActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WalletAddressBookActivity.class)).setup().get();
		// Each refusal toast is the chain's name followed by these two strings.
		String error = book.getString(R.string.receive_wallet_address) + book.getString(R.string.input_mnemonic_error);

		assertFalse(add(book, R.id.radio_eth, "小王", "74bf20f876ffc474c0251908fcdce4b314f68d9d"));
		assertEquals("ETH" + error, ShadowToast.getTextOfLatestToast());
		assertFalse(add(book, R.id.radio_btc, "小李", "mipcBbFg9gMiCh81Kj8tqqdgoZub1ZJRfn"));
		assertEquals("BTC" + error, ShadowToast.getTextOfLatestToast());
		// one character changed: the checksum no longer holds
		assertFalse(add(book, R.id.radio_ela, "小张", WalletSteps.ELA_ADDRESS.replace('T', 'U')));
		assertEquals("ELA" + error, ShadowToast.getTextOfLatestToast());

		// The same names pass once each chain gets a valid address.
		assertTrue(add(book, R.id.radio_eth, "小王", WalletSteps.ETH_ADDRESS));
		assertTrue(add(book, R.id.radio_btc, "小李", WalletSteps.BTC_ADDRESS));
		assertTrue(add(book, R.id.radio_ela, "小张", WalletSteps.ELA_ADDRESS));

		ListView list = (ListView) book.findViewById(R.id.swipeListView);
		((android.widget.RadioGroup) book.findViewById(R.id.radiogroup_linktype)).check(R.id.radio_btc);
		assertTrue(AppHarness.waitFor(() -> WalletSteps.rows(list).equals("小李 " + WalletSteps.BTC_ADDRESS + " 删除 编辑\n"), 20000));

		// the row's buttons: edit opens the contact, delete removes it
		list.getChildAt(0).findViewById(R.id.edit).performClick();
		// The edit screen may start later, so it is awaited before it is followed.
		assertTrue(AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
		assertEquals("小李", WalletSteps.text(AppHarness.followNext(), R.id.adress_name));
		// Row 0 is still 小李's; opening the edit screen changed nothing in the book.
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 0, 20000));
	}
}
