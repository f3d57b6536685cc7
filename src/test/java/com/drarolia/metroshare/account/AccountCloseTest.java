/*
 * Logs a user in, opens the account settings page directly, and walks through the account-closing
 * screen. That covers the server-supplied explanation, the confirm dialog that reveals the
 * password step, an empty password, a wrong one and finally the right one. After closing, the
 * local token and user id are empty and the same credentials no longer log in. toasted only looks
 * at the latest toast, which is why logIn resets ShadowToast before each attempt.
 */
package com.drarolia.metroshare.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.setting.AccountCloseActivity;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.po.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Close the account, from the account settings page (SubwayBaseActivity target "SettingSecretFragment": nothing in the
 * app opens it, so the test starts it with the target the app's host reads).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCloseTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
	}

	private static boolean toasted(String text) {
		// The toast follows a server reply, so this polls for up to 20 seconds; only the latest
		// toast is compared.
		return AppHarness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
	}

	private static boolean logIn(String phone, String pwd) {
		// The intent carries an empty Bundle under "b", the same way LoginTest starts this screen
		// directly.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("b", new Bundle());
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.edt_login_mobile)).setText(phone);
		((EditText) login.findViewById(R.id.edt_login_pwd)).setText(pwd);
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		// Waits for either outcome, the screen finishing on success or any toast on failure; the
		// return value says which one happened.
		AppHarness.waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 20000);
		return login.isFinishing();
	}

	@Test
	public void closingTheAccountAsksForThePasswordThenRemovesTheUser() throws Exception {
		assertTrue(logIn("13800000000", "123456"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubwayBaseActivity.class).putExtra("target", "SettingSecretFragment");
		Activity secret = Robolectric.buildActivity(SubwayBaseActivity.class, intent).setup().get();
		// A fixed 300 ms wait lets the settings page build its views before tr_close_account is
		// clicked.
		AppHarness.waitFor(() -> false, 300);
		secret.findViewById(R.id.tr_close_account).performClick();
		Activity close = AppHarness.followNext();
		assertTrue(close instanceof AccountCloseActivity);
		// what closing means comes from the server
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(close).contains("注销后，账号中的积分"), 20000));

		// The password step stays hidden until the confirm dialog is accepted, which the check
		// after the click confirms.
		assertEquals(View.GONE, close.findViewById(R.id.lin_next).getVisibility());
		close.findViewById(R.id.tv_cancel_account).performClick();
		Dialog confirm = AppHarness.shownDialog();
		assertEquals(close.getString(R.string.setting_close_account_dialogtitle),
				((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
		confirm.findViewById(R.id.dialog_sure).performClick();
		assertEquals(View.VISIBLE, close.findViewById(R.id.lin_next).getVisibility());

		EditText pwd = close.findViewById(R.id.edt_pwd);
		close.findViewById(R.id.tv_commit).performClick();
		// With an empty field, commit puts the not-null message into the hint instead of sending
		// anything.
		assertEquals(close.getString(R.string.message_notnull), pwd.getHint().toString());
		pwd.setText("999999");
		close.findViewById(R.id.tv_commit).performClick();
		assertTrue(toasted(close.getString(R.string.login_error_wrong_password)));
		// A wrong password leaves the screen open so the user can try again.
		assertFalse(close.isFinishing());

		pwd.setText("123456");
		close.findViewById(R.id.tv_commit).performClick();
		assertTrue(AppHarness.waitFor(close::isFinishing, 20000));
		assertTrue(AppHarness.followNext() instanceof MainActivity);
		// After closing, both values are empty strings rather than null.
		assertEquals("", Login.getInstance().getAccess_token());
		assertEquals("", UserInfo.getInstance().getUserId());
		// the server no longer knows the account
		assertFalse(logIn("13800000000", "123456"));
		assertTrue(toasted(close.getString(R.string.login_error_un_known_account)));
	}
}
