/*
 * Covers logging in from the my tab, including the stored session, and then the login screen's
 * checks one by one. The first test reaches LoginActivity through the fifth tab, logs in through
 * AppHarness.logIn, and waits for the tab to show the name the server returns for the new token.
 * It then reads the preferences where the username and token are kept. The second test starts
 * LoginActivity directly and goes from an empty phone to a malformed one, a wrong password and an
 * unknown account.
 */
package com.drarolia.metroshare.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.express.core.view.TabBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in with phone and password against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
	}

	private static boolean toasted(String text) {
		return AppHarness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
	}

	@Test
	public void logInFromTheMyTabShowsTheUserAndKeepsTheSession() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		TabBar bar = ReflectionHelpers.getField(main, "tabBar");
		((View) bar.getTabBarItems().get(4)).performClick();
		// A fixed wait lets the tab's views exist before they are read.
		AppHarness.waitFor(() -> false, 500);
		assertEquals(main.getString(R.string.mine_login), ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
		main.findViewById(R.id.tv_nickname).performClick();
		Activity login = AppHarness.followNext();
		assertTrue(login instanceof LoginActivity);
		AppHarness.logIn(login, "13800000000");
		// the "my" tab asks the server for the user with the token it got
		assertTrue(AppHarness.waitFor(() -> "示例用户".equals(((TextView) main.findViewById(R.id.tv_nickname)).getText().toString()), 20000));
		SharedPreferences prefs = main.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		// The stored username is the phone joined to SystemConfig.TID with "@", that is
		// 13800000000@ followed by that value.
		assertEquals("13800000000@" + com.drarolia.metro.best.config.SystemConfig.TID, prefs.getString("username", ""));
		assertFalse(prefs.getString("access_token", "").isEmpty());
	}

	@Test
	public void theLoginChecksEmptyFieldsPhoneFormatAndTheServersAnswer() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("b", new Bundle());
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		EditText phone = login.findViewById(R.id.edt_login_mobile);
		EditText pwd = login.findViewById(R.id.edt_login_pwd);
		phone.setText("");
		login.findViewById(R.id.btn_login).performClick();
		// An empty phone is reported through the field's hint rather than a toast.
		assertEquals(login.getString(R.string.message_notnull), phone.getHint().toString());

		phone.setText("12345");
		pwd.setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(toasted("手机号码格式错误"));

		phone.setText("13800000000");
		pwd.setText("wrong1");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(toasted(login.getString(R.string.login_error_wrong_password)));

		// pwd still holds wrong1, and only the phone changes, so this refusal comes from the
		// unknown number.
		phone.setText("13600000009");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(toasted(login.getString(R.string.login_error_un_known_account)));
		// None of these failures finishes the screen.
		assertFalse(login.isFinishing());
	}
}
