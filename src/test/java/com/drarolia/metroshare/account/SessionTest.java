/*
 * Checks that a login is saved so the app can recover both from a refused token and at a fresh
 * start. The test logs in as the known account, opens the nickname editor, makes the server expire
 * every access token, and saves. It then expects Login's token to change and a second save to
 * succeed. Finally it clears the in-memory token and UserInfo, and expects MainActivity's start to
 * obtain another token and show the nickname saved earlier. Login.getInstance() and
 * UserInfo.getInstance() are the shared state read and reset here.
 */
package com.drarolia.metroshare.account;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.MyinfoActivity;
import com.drarolia.metroshare.activity.MyinfoModifyActivity;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.po.UserInfo;
import com.drarolia.metroshare.express.core.view.TabBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The session: saved at login, used again when the server no longer takes the token and at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.server();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void anExpiredTokenAndANewStartLogInAgainWithTheSavedAccount() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		TabBar bar = ReflectionHelpers.getField(main, "tabBar");
		((View) bar.getTabBarItems().get(4)).performClick();
		// The condition never holds, so this is only a pause for the "my" tab to load.
		AppHarness.waitFor(() -> false, 500);
		main.findViewById(R.id.tv_nickname).performClick();
		Activity login = AppHarness.followNext();
		// 13800000000 is an account the server already holds. The nickname awaited next is that
		// account's.
		AppHarness.logIn(login, "13800000000");
		assertTrue(AppHarness.waitFor(() -> "示例用户".equals(text(main, R.id.tv_nickname)), 20000));
		main.findViewById(R.id.tv_nickname).performClick();
		Activity info = AppHarness.followNext();
		assertTrue(info instanceof MyinfoActivity);
		info.findViewById(R.id.lin_myinfo_nickname).performClick();
		Activity m = AppHarness.followNext();
		assertTrue(m instanceof MyinfoModifyActivity);
		AppHarness.waitFor(() -> false, 300);

		// the token runs out: the first save is refused, the app logs in again with the saved account
		String oldToken = Login.getInstance().getAccess_token();
		server.expireAccessTokens();
		((EditText) m.findViewById(R.id.edt_myinfo_nickname)).setText("过期后");
		m.findViewById(R.id.btn_myinfo_update).performClick();
		// A non-empty token unlike oldToken means the app logged in again after the refused save.
		assertTrue(AppHarness.waitFor(() -> {
			String t = Login.getInstance().getAccess_token();
			return t != null && !t.isEmpty() && !t.equals(oldToken);
		}, 20000));
		// The refused save leaves the editor open. The second click, made with the new token, is
		// the one that closes it.
		assertFalse(m.isFinishing());
		m.findViewById(R.id.btn_myinfo_update).performClick();
		assertTrue(AppHarness.waitFor(m::isFinishing, 20000));

		// a new process: nothing in memory; the start logs in with the saved account and the "my" tab shows the user
		Login.getInstance().setAccess_token(null);
		UserInfo.setInstance();
		String before = oldToken;
		Activity main2 = AppHarness.startToMain(MainActivity.class);
		assertTrue(AppHarness.waitFor(() -> Login.getInstance().getAccess_token() != null && !Login.getInstance().getAccess_token().isEmpty(), 20000));
		assertNotEquals(before, Login.getInstance().getAccess_token());
		TabBar bar2 = ReflectionHelpers.getField(main2, "tabBar");
		((View) bar2.getTabBarItems().get(4)).performClick();
		AppHarness.waitFor(() -> false, 500);
		// The nickname set after the retry shows up in the new start, so the profile was loaded
		// from the server and not from memory.
		assertTrue(AppHarness.waitFor(() -> "过期后".equals(text(main2, R.id.tv_nickname)), 20000));
		assertEquals("过期后", UserInfo.getInstance().getNickName());
	}
}
