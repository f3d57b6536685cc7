package com.drarolia.metroshare.wallet;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.WalletActivity;
import com.drarolia.metroshare.AppHarness;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

/** Steps the wallet tests share: open the wallet as the "my" tab does, type. */
final class WalletSteps {

	/** A chain wallet in the stand-in's data file (eth: ETH 2.5, METRO 300). */
	static final String ETH_WORDS = "river tower park gate light road square market metro city line station";
	/**
	 * The address ETH_WORDS imports to, compared with the text the screens show.
	 */
	static final String ETH_ADDRESS = "0x74bf20f876ffc474c0251908fcdce4b314f68d9d";
	static final String BTC_ADDRESS = "1Q2WxHFLeap5mTatqVKELh8fvWgthAjr8H";
	static final String ELA_ADDRESS = "EHHjT7zokW5SvQLkTFU2u1b8d1ANFrWdr8";

	private WalletSteps() {
	}

	/** Imports the data file's eth wallet through the import screen the wallet home opens, then shows the home again. */
	static WalletActivity importEthWallet(ActivityController<WalletActivity> c) throws Exception {
		WalletActivity home = c.get();
		// The import entry is reached from the no-wallet panel, so the test waits for it to show.
		assertTrue(AppHarness.waitFor(() -> home.findViewById(R.id.lin_no_wallet).getVisibility() == android.view.View.VISIBLE, 20000));
		home.findViewById(R.id.tv_wallet_import).performClick();
		Activity imp = AppHarness.followNext();
		type(imp, R.id.edt_import_words, ETH_WORDS);
		// The send test unlocks this wallet with the same password.
		type(imp, R.id.edt_import_pwd, "walletpass1");
		type(imp, R.id.edt_import_repwd, "walletpass1");
		imp.findViewById(R.id.tv_import).performClick();
		// The import screen finishes only on success.
		assertTrue(AppHarness.waitFor(imp::isFinishing, 20000));
		// Pausing and resuming the home makes it reload. Two coin rows, ETH and METRO, show the
		// imported wallet.
		c.pause().resume();
		assertTrue(AppHarness.waitFor(() -> ((android.widget.ListView) home.findViewById(R.id.list_type)).getAdapter().getCount() == 2, 20000));
		return home;
	}

	/** The wallet home as MyFragment opens it (new Intent(mainActivity, WalletActivity.class)). */
	static ActivityController<WalletActivity> openWallet() {
		// setup() runs create, start and resume, so the home begins loading at once.
		return Robolectric.buildActivity(WalletActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class)).setup();
	}

	/**
	 * Replaces the whole text, so typing into a field again overwrites it.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		// Throws if the id is not a TextView in that activity's layout.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows of a list as its adapter draws them: the visible texts of each row, one row a line. */
	static String rows(android.widget.ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder row = new StringBuilder();
			// A fresh row view is built for every item, so rows off screen are read too.
			texts(list.getAdapter().getView(i, null, list), row);
			// Rows are trimmed and put one to a line, so tests match them with contains or
			// startsWith.
			sb.append(row.toString().trim()).append('\n');
		}
		return sb.toString();
	}

	private static void texts(android.view.View v, StringBuilder sb) {
		// A view that is not visible is skipped together with all its children.
		if (v.getVisibility() != android.view.View.VISIBLE) {
			return;
		}
		// Empty texts add nothing. Each other text gets one trailing space, in depth-first child
		// order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				texts(((android.view.ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
