/*
 * Drives registration end to end in Robolectric. The test opens the "my" tab of MainActivity,
 * follows the nickname tap to the login screen, and goes from there to RegisterActivity. It then
 * presses the code and register buttons in an order that meets each refusal before the success.
 * After each code request it reads the server from AppHarness.server(), so it can type the code
 * that was actually issued. Answers come back asynchronously, so each step is checked by polling
 * the latest toast for up to 20 s.
 */
package com.drarolia.metroshare.account;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.RegisterActivity;
import com.drarolia.metroshare.express.core.view.TabBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register with an SMS code the stand-in server issues, from the "my" tab's login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Set again before every test. Its smsCodeFor shows which code, if any, was issued for a
	 * phone.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.server();
	}

	/**
	 * Tab index 4 is the "my" tab. While nobody is logged in, its nickname row opens the login
	 * screen, and followNext returns the activity that tap started.
	 */
	private static Activity loginFromMyTab(Activity main) throws Exception {
		TabBar bar = ReflectionHelpers.getField(main, "tabBar");
		((View) bar.getTabBarItems().get(4)).performClick();
		// The condition never holds, so this call only serves as a 500 ms pause for the tab's
		// content to appear.
		AppHarness.waitFor(() -> false, 500);
		main.findViewById(R.id.tv_nickname).performClick();
		return AppHarness.followNext();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Polls because the toast follows a server reply. Returns true once the latest toast matches
	 * exactly, or false after 20 s.
	 */
	private static boolean toasted(String text) {
		return AppHarness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
	}

	@Test
	public void registerWithTheSmsCodeLogsTheNewUserIn() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		Activity login = loginFromMyTab(main);
		login.findViewById(R.id.tv_login_register).performClick();
		Activity reg = AppHarness.followNext();
		assertTrue(reg instanceof RegisterActivity);
		// the agreements come from the server
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(reg).contains("用户注册协议"), 20000));

		// a phone already registered gets no code
		type(reg, R.id.tv_login_mobile, "13800000000");
		reg.findViewById(R.id.btn_vercode).performClick();
		// 13800000000 is an account the server already holds, so the code request is refused and
		// no code is stored for it.
		assertTrue(toasted(reg.getString(R.string.login_error_user_exists)));
		assertNull(server.smsCodeFor("13800000000"));

		type(reg, R.id.tv_login_mobile, "13912345678");
		reg.findViewById(R.id.btn_vercode).performClick();
		assertTrue(toasted("验证码已发送"));
		String code = server.smsCodeFor("13912345678");
		assertNotNull(code);
		type(reg, R.id.tv_login_pwd, "abc123");

		// not agreed, then a field missing, then a wrong code
		reg.findViewById(R.id.btn_rigister).performClick();
		assertTrue(toasted("请同意注册协议"));
		((CheckBox) reg.findViewById(R.id.check_register)).setChecked(true);
		reg.findViewById(R.id.btn_rigister).performClick();
		assertTrue(toasted("信息填写不完整"));
		// Picks a code sure to differ from the issued one. If the server issued 000000, the test
		// types 111111; otherwise it types 000000.
		type(reg, R.id.tv_login_verficode, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.btn_rigister).performClick();
		assertTrue(toasted(reg.getString(R.string.login_error_sms_code_error)));
		// A refused code must leave the screen open so the user can type again.
		assertFalse(reg.isFinishing());

		type(reg, R.id.tv_login_verficode, code);
		reg.findViewById(R.id.btn_rigister).performClick();
		// A successful registration closes both the register screen and the login screen under it.
		assertTrue(AppHarness.waitFor(reg::isFinishing, 20000));
		assertTrue(login.isFinishing());
		// logged in as the new user: the "my" tab shows the account the server holds
		assertTrue(AppHarness.waitFor(() -> "13912345678".equals(((TextView) main.findViewById(R.id.tv_nickname)).getText().toString()), 20000));
	}
}
