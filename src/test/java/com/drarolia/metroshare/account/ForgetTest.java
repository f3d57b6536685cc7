/*
 * Resets a password through the forgot-password screen and then logs in with the new one. The
 * server from setUp is kept so the test can read the SMS code it issued for the phone, which the
 * screen needs before it will submit. loginFromMyTab reaches the login screen the way a user does,
 * through the fifth tab's nickname. After the reset, both the forget and login screens finish, and
 * a fresh login screen opens with the phone already filled in.
 */
package com.drarolia.metroshare.account;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.ForgetActivity;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.express.core.view.TabBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Reset the password with an SMS code the stand-in server issues, from the "my" tab's login screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgetTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.server();
	}

	private static Activity loginFromMyTab(Activity main) throws Exception {
		// tabBar is a private field of MainActivity, read by reflection; index 4 is the fifth tab.
		TabBar bar = ReflectionHelpers.getField(main, "tabBar");
		((View) bar.getTabBarItems().get(4)).performClick();
		// A fixed half-second wait lets the tab's content appear before its nickname view is
		// clicked.
		AppHarness.waitFor(() -> false, 500);
		main.findViewById(R.id.tv_nickname).performClick();
		return AppHarness.followNext();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static boolean toasted(String text) {
		return AppHarness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
	}

	@Test
	public void resetThePasswordWithTheSmsCodeThenLogInWithIt() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		Activity login = loginFromMyTab(main);
		login.findViewById(R.id.tv_login_findpwd).performClick();
		Activity forget = AppHarness.followNext();
		assertTrue(forget instanceof ForgetActivity);

		// A number that is too short is refused on the phone; the next one is well formed, but the
		// server does not know it.
		type(forget, R.id.tv_login_mobile, "1380000");
		forget.findViewById(R.id.btn_vercode).performClick();
		assertTrue(toasted("手机号码有误!"));
		type(forget, R.id.tv_login_mobile, "13700000001");
		forget.findViewById(R.id.btn_vercode).performClick();
		assertTrue(toasted("手机号码不存在"));

		type(forget, R.id.tv_login_mobile, "13800000000");
		forget.findViewById(R.id.btn_vercode).performClick();
		assertTrue(toasted("验证码已发送"));
		// A null code would mean the server recorded no code for this number.
		String code = server.smsCodeFor("13800000000");
		assertNotNull(code);
		// The new password without the code is refused as incomplete.
		type(forget, R.id.tv_login_pwd, "654321");
		forget.findViewById(R.id.btn_forgetpwd).performClick();
		assertTrue(toasted("信息填写不完整"));
		type(forget, R.id.tv_login_verficode, code);
		forget.findViewById(R.id.btn_forgetpwd).performClick();
		assertTrue(AppHarness.waitFor(forget::isFinishing, 20000));
		assertTrue(login.isFinishing());

		// a new login screen, with the phone filled in: the new password logs in
		Activity relogin = AppHarness.followNext();
		assertTrue(relogin instanceof LoginActivity);
		assertEquals("13800000000", ((EditText) relogin.findViewById(R.id.edt_login_mobile)).getText().toString());
		type(relogin, R.id.edt_login_pwd, "654321");
		relogin.findViewById(R.id.btn_login).performClick();
		assertTrue(AppHarness.waitFor(relogin::isFinishing, 20000));
		// The main screen's nickname changes only once the user has been loaded with the new
		// session.
		assertTrue(AppHarness.waitFor(() -> "示例用户".equals(((TextView) main.findViewById(R.id.tv_nickname)).getText().toString()), 20000));
	}
}
