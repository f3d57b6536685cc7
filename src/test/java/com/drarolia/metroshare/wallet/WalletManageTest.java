/*
 * Exercises the manage screen for an imported ETH wallet. It covers exporting the private key and
 * keystore behind the wallet password, changing that password, renaming the wallet, and the create
 * offer on a chain with no wallet. A refused export yields null and a granted one yields the
 * export screen. The password change is proven by exporting again with the old and the new
 * password, so those steps must stay after the change.
 */
package com.drarolia.metroshare.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.WalletActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.MerchantIndexActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.wallet.WalletUpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Managing a wallet (wallet home → menu → manage): export behind the password, change the password, rename. */
@RunWith(RobolectricTestRunner.class)
public class WalletManageTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
		AppHarness.logIn("13800000000");
	}

	/**
	 * Opens the password prompt from the given export row, submits the password, and waits until a
	 * new toast or a started activity shows the server's answer. The wait's result is not
	 * asserted; the next started activity is returned, and it is null when the export was refused.
	 */
	private static Activity export(Activity manage, int row, String pwd) throws Exception {
		manage.findViewById(row).performClick();
		assertEquals(View.VISIBLE, manage.findViewById(R.id.lin_alert_pwd).getVisibility());
		WalletSteps.type(manage, R.id.edt_wallet_pwd, pwd);
		int toasts = ShadowToast.shownToastCount();
		manage.findViewById(R.id.btn_pwd_ensure).performClick();
		// the server's answer: the exported screen, or a refusal
		AppHarness.waitFor(() -> ShadowToast.shownToastCount() > toasts
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
		return AppHarness.followNext();
	}

	@Test
	public void exportNeedsThePasswordAndAChangedPasswordIsTheOneAsked() throws Exception {
		WalletActivity home = WalletSteps.importEthWallet(WalletSteps.openWallet());
		home.findViewById(R.id.img_wallet_manage).performClick();
		home.findViewById(R.id.tr_manage).performClick();
		Activity manage = AppHarness.followNext();
		assertTrue(manage instanceof SubwayBaseActivity);

		// A wrong password starts no screen, so export returns null, and the refusal is a toast
		// saying the password is wrong.
		assertEquals(null, export(manage, R.id.tr_wallet_privatekey, "wrongpass"));
		assertTrue(ShadowToast.showedToast("密码错误"));
		Activity key = export(manage, R.id.tr_wallet_privatekey, "walletpass1");
		assertTrue(key instanceof MerchantIndexActivity);
		assertEquals("cbd7a085a368932ff2b2d409dd311ca871902316d9841aab4ccec38d79d89a0d", WalletSteps.text(key, R.id.tv_wallat_words));
		Activity keystore = export(manage, R.id.tr_wallet_keystore, "walletpass1");
		// The keystore text must contain the address without its 0x prefix, which substring(2)
		// removes.
		assertTrue(WalletSteps.text(keystore, R.id.tv_wallat_words).contains(WalletSteps.ETH_ADDRESS.substring(2)));

		manage.findViewById(R.id.tr_wallet_password).performClick();
		Activity update = AppHarness.followNext();
		assertTrue(update instanceof WalletUpdateActivity);
		WalletSteps.type(update, R.id.edt_wallet_oldpwd, "walletpass1");
		WalletSteps.type(update, R.id.edt_wallet_newpwd, "newpass22");
		// The repeat differs from the new password by one character, so the first save is refused
		// with the mismatch message.
		WalletSteps.type(update, R.id.edt_wallet_repwd, "newpass23");
		update.findViewById(R.id.topbar_save).performClick();
		assertEquals(update.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
		// Now the new passwords match but the old one is wrong. That refusal arrives later, as a
		// toast saying the original password is wrong, so the test waits for it.
		WalletSteps.type(update, R.id.edt_wallet_oldpwd, "notmypass");
		WalletSteps.type(update, R.id.edt_wallet_repwd, "newpass22");
		update.findViewById(R.id.topbar_save).performClick();
		assertTrue(AppHarness.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
		WalletSteps.type(update, R.id.edt_wallet_oldpwd, "walletpass1");
		update.findViewById(R.id.topbar_save).performClick();
		assertTrue(AppHarness.waitFor(update::isFinishing, 20000));
		assertEquals(update.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());

		// After the change the old password no longer exports, and the new one does.
		assertEquals(null, export(manage, R.id.tr_wallet_privatekey, "walletpass1"));
		assertTrue(export(manage, R.id.tr_wallet_privatekey, "newpass22") instanceof MerchantIndexActivity);

		// a chain without a wallet offers to create one for that chain
		((android.widget.RadioGroup) manage.findViewById(R.id.radiogroup_linktype)).check(R.id.radio_btc);
		assertEquals(View.VISIBLE, manage.findViewById(R.id.tv_nowallet).getVisibility());
		manage.findViewById(R.id.tv_nowallet).performClick();
		Activity create = AppHarness.followNext();
		assertTrue(create instanceof SubwayBaseActivity);
		// The create screen receives the chosen chain as the lower-case linkType extra and opens
		// directly on its create step.
		assertEquals("btc", create.getIntent().getStringExtra("linkType"));
		assertEquals(View.VISIBLE, create.findViewById(R.id.lin_wallet_create).getVisibility());
	}

	@Test
	public void renameKeepsTheNameOnThePhone() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantIndexActivity.class);
		intent.putExtra("target", "WalletUpdateNameFragment");
		Activity rename = Robolectric.buildActivity(MerchantIndexActivity.class, intent).setup().get();
		rename.findViewById(R.id.topbar_save).performClick();
		// Saving with an empty name leaves the screen open.
		assertTrue(!rename.isFinishing());
		WalletSteps.type(rename, R.id.edt_wallet_name, "出行钱包");
		rename.findViewById(R.id.topbar_save).performClick();
		assertTrue(rename.isFinishing());
		// A fresh activity built from the same intent must read the saved name back, which shows
		// that the name is stored and not just held by the first instance.
		Activity again = Robolectric.buildActivity(MerchantIndexActivity.class, intent).setup().get();
		assertEquals("出行钱包", WalletSteps.text(again, R.id.edt_wallet_name));
	}
}
