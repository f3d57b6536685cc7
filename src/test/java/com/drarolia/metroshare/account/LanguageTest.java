/*
 * Switches the app language from Chinese to English through the settings, and checks that the
 * choice survives a restart. The phone starts in zh-rCN, and the settings show the follow-system
 * option. Picking list item 2 and applying it starts MainActivity in a new, cleared task. The
 * choice lives in SystemConfig.appLanguage (1 here) and in the "language" preference. The last
 * part resets the static field and the locale, as a new process would start, and checks that
 * launch reads the preference back.
 */
package com.drarolia.metroshare.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.activity.SettingActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.express.core.view.TabBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Language: chosen in the settings, the main screen restarts in it, and the next start keeps it. The phone is set to Chinese. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LanguageTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
	}

	@Test
	public void choosingEnglishRestartsTheMainScreenInItAndTheNextStartKeepsIt() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		assertEquals("zh", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
		// tabBar is private and read by reflection; item 4 is the tab that holds the settings row.
		TabBar bar = ReflectionHelpers.getField(main, "tabBar");
		((View) bar.getTabBarItems().get(4)).performClick();
		AppHarness.waitFor(() -> false, 500);
		main.findViewById(R.id.tr_my_setting).performClick();
		Activity settings = AppHarness.followNext();
		assertTrue(settings instanceof SettingActivity);
		assertEquals("跟随系统", ((TextView) settings.findViewById(R.id.tv_setting_language)).getText().toString());

		settings.findViewById(R.id.tv_setting_language).performClick();
		Activity page = AppHarness.followNext();
		assertTrue(page instanceof SubwayBaseActivity);
		AppHarness.waitFor(() -> false, 300);
		ListView list = page.findViewById(R.id.list_rate);
		// The null guard turns a missing item into a text mismatch rather than a cast error;
		// Waiter.getlanguage maps the list's Integer to its display name.
		assertEquals("English", list.getItemAtPosition(2) == null ? "" : com.drarolia.metroshare.common.Waiter.getlanguage((Integer) list.getItemAtPosition(2)));
		shadowOf(list).performItemClick(2);
		// The top bar's right button applies the choice and starts the restart that is checked
		// next.
		page.findViewById(R.id.topbar_rightbtn).performClick();

		Intent restart = shadowOf(page).peekNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// a new task in place of the old one: the main screen is made anew (MainActivity is singleTask)
		int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masking with both flags checks that each one is set, while ignoring any other flags the
		// intent carries.
		assertEquals(fresh, restart.getFlags() & fresh);
		Activity main2 = AppHarness.followNext();
		assertTrue(main2 instanceof MainActivity);
		assertEquals(1, SystemConfig.appLanguage);
		assertEquals("en", main2.getResources().getConfiguration().getLocales().get(0).getLanguage());
		((View) ((TabBar) ReflectionHelpers.getField(main2, "tabBar")).getTabBarItems().get(4)).performClick();
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(main2).contains("Smart band"), 20000)); // the my tab in English
		assertEquals(1, main2.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE).getInt("language", 0));

		// a new process starts with the defaults; the start reads the saved choice back
		SystemConfig.appLanguage = 0;
		RuntimeEnvironment.getApplication().getResources().getConfiguration().setLocale(java.util.Locale.CHINA);
		AppHarness.launch();
		assertEquals(1, SystemConfig.appLanguage);
		assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
	}
}
