/*
 * Logs in through the my tab and then edits the profile step by step: nickname, ID card, password,
 * and finally logs out and back in with the new password. Each edit opens MyinfoModifyActivity
 * from a MyinfoActivity row through modify. Robolectric does not deliver activity results by
 * itself, so the test passes the finished screen's result back to the profile by hand before
 * reading the updated field. All steps share one server account and must run in this order,
 * because the final login only works if the password change succeeded.
 */
package com.drarolia.metroshare.account;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.MyinfoActivity;
import com.drarolia.metroshare.activity.MyinfoModifyActivity;
import com.drarolia.metroshare.express.core.view.TabBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile from the "my" tab: summary, nickname, ID card, password, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
	}

	private static boolean toasted(String text) {
		return AppHarness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(View root, int id, String s) {
		((EditText) root.findViewById(id)).setText(s);
	}

	/** Opens a modify screen from the profile and returns it with its content view. */
	private static Activity modify(Activity info, int row) throws Exception {
		info.findViewById(row).performClick();
		Activity m = AppHarness.followNext();
		assertTrue(m instanceof MyinfoModifyActivity);
		// A fixed wait lets the modify screen's views appear before anything is typed.
		AppHarness.waitFor(() -> false, 300);
		return m;
	}

	private static void logIn(Activity main, String pwd) throws Exception {
		main.findViewById(R.id.tv_nickname).performClick();
		Activity login = AppHarness.followNext();
		assertTrue(login instanceof LoginActivity);
		type(login.getWindow().getDecorView(), R.id.edt_login_mobile, "13800000000");
		type(login.getWindow().getDecorView(), R.id.edt_login_pwd, pwd);
		login.findViewById(R.id.btn_login).performClick();
		// Only a successful login finishes the screen, so a wrong password fails here once the
		// wait runs out.
		assertTrue(AppHarness.waitFor(login::isFinishing, 20000));
	}

	@Test
	public void editTheProfileChangeThePasswordAndLogOut() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		TabBar bar = ReflectionHelpers.getField(main, "tabBar");
		((View) bar.getTabBarItems().get(4)).performClick();
		AppHarness.waitFor(() -> false, 500);
		logIn(main, "123456");
		// The name appears once the my tab has loaded the user with the new token.
		assertTrue(AppHarness.waitFor(() -> "示例用户".equals(text(main, R.id.tv_nickname)), 20000));

		main.findViewById(R.id.tv_nickname).performClick();
		Activity info = AppHarness.followNext();
		assertTrue(info instanceof MyinfoActivity);
		assertEquals("13800000000", text(info, R.id.tv_myinfo_account));
		assertEquals("示例用户", text(info, R.id.tv_myinfo_nickname));

		// nickname
		Activity m = modify(info, R.id.lin_myinfo_nickname);
		View v = m.getWindow().getDecorView();
		assertEquals("示例用户", ((EditText) v.findViewById(R.id.edt_myinfo_nickname)).getText().toString());
		type(v, R.id.edt_myinfo_nickname, "小地铁");
		v.findViewById(R.id.btn_myinfo_update).performClick();
		assertTrue(AppHarness.waitFor(m::isFinishing, 20000));
		ShadowActivity sm = shadowOf(m);
		// Hands the modify screen's result code and intent to the request the profile started, as
		// the system would when the screen returns.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, sm.getResultCode(), sm.getResultIntent());
		assertEquals("小地铁", text(info, R.id.tv_myinfo_nickname));

		// ID card: a wrong check digit is refused on the phone, a 15-digit one is kept by the server
		m = modify(info, R.id.lin_myinfo_idcard);
		v = m.getWindow().getDecorView();
		// This number has a wrong check digit and is refused before submitting, so the modify
		// screen stays open.
		type(v, R.id.edt_myinfo_idcard, "110105194912310021");
		v.findViewById(R.id.btn_myinfo_update).performClick();
		assertTrue(toasted("身份证号码有误!"));
		assertFalse(m.isFinishing());
		// A 15-digit number passes the check and is saved, then shown on the profile once the
		// result is passed back.
		type(v, R.id.edt_myinfo_idcard, "110105491231002");
		v.findViewById(R.id.btn_myinfo_update).performClick();
		assertTrue(AppHarness.waitFor(m::isFinishing, 20000));
		sm = shadowOf(m);
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, sm.getResultCode(), sm.getResultIntent());
		assertEquals("110105491231002", text(info, R.id.tv_myinfo_idcard));

		// password: repeat differs, old one wrong, then changed
		m = modify(info, R.id.lin_myinfo_pwd);
		v = m.getWindow().getDecorView();
		type(v, R.id.edt_myinfo_oldpwd, "123456");
		type(v, R.id.edt_myinfo_pwd, "newpw1");
		type(v, R.id.edt_myinfo_repwd, "newpw2");
		// Mismatched new and repeat passwords are refused, even though the old password is right.
		v.findViewById(R.id.btn_myinfo_update).performClick();
		assertTrue(toasted("新密码与重复密码不一致"));
		// The new passwords now match but the old one is wrong, so the refusal concerns the old
		// password.
		type(v, R.id.edt_myinfo_oldpwd, "000000");
		type(v, R.id.edt_myinfo_repwd, "newpw1");
		v.findViewById(R.id.btn_myinfo_update).performClick();
		assertTrue(toasted("原密码错误"));
		type(v, R.id.edt_myinfo_oldpwd, "123456");
		v.findViewById(R.id.btn_myinfo_update).performClick();
		assertTrue(toasted("修改密码成功"));
		// No result is passed back for the password; it is proven later by logging in with it.
		assertTrue(m.isFinishing());

		// log out: the "my" tab asks to log in again, and the new password is the one that works
		info.findViewById(R.id.btn_myinfo_logout).performClick();
		// Logging out finishes the profile, and the my tab goes back to the login prompt.
		assertTrue(AppHarness.waitFor(info::isFinishing, 20000));
		assertTrue(AppHarness.waitFor(() -> main.getString(R.string.mine_login).equals(text(main, R.id.tv_nickname)), 20000));
		logIn(main, "newpw1");
		// The name shown after logging in again is the one saved earlier, so the nickname edit
		// lasted past the logout.
		assertTrue(AppHarness.waitFor(() -> "小地铁".equals(text(main, R.id.tv_nickname)), 20000));
	}
}
