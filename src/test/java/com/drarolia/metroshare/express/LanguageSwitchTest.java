/*
 * Walks from the main screen's fifth tab to settings and then to the language list, under an
 * English device configuration, and picks the second entry. It checks that the choice reaches
 * SystemConfig.appLanguage and NativeDataService, that the screen's locale becomes simplified
 * Chinese and that MainActivity is started again. It then resets the application locale to US and
 * relaunches, so a Chinese locale at that point can only come from the saved choice.
 */
package com.drarolia.metroshare.express;

import android.app.Activity;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.activity.SettingActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.view.TabBar;
import com.drarolia.metroshare.service.NativeDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The language switch of the settings screen (languagelib.LanguageUtil), from the "my" tab. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {

	/**
	 * The qualifier makes the device locale en-US, so "follow the system" yields English and any
	 * Chinese locale later must come from the choice.
	 */
	@Test
	@Config(qualifiers = "en-rUS") // the phone is set to English
	public void choosingSimplifiedChineseAppliesItsLocaleKeepsTheChoiceAndRestartsTheMainScreen() throws Exception {
		AppHarness.server();
		Activity main = AppHarness.startToMain(MainActivity.class);
		TabBar tabBar = ReflectionHelpers.getField(main, "tabBar");
		tabBar.getChildAt(4).performClick();
		// A condition that is never true just lets the looper run for 300 ms, so the tab's
		// fragment has a view before findViewById.
		AppHarness.waitFor(() -> false, 300);
		List<ExpressFragment> tabs = ReflectionHelpers.getField(main, "tabFragments");
		tabs.get(4).getView().findViewById(R.id.tr_my_setting).performClick();
		Activity settings = AppHarness.followNext();
		assertTrue(settings instanceof SettingActivity);
		assertTrue(AppHarness.describe(settings).contains("Settings")); // following the system: English
		settings.findViewById(R.id.tv_setting_language).performClick();
		Activity language = AppHarness.followNext();
		assertTrue(language instanceof SubwayBaseActivity);
		AppHarness.waitFor(() -> false, 300);

		ListView choices = language.findViewById(R.id.list_rate);
		assertEquals(3, choices.getAdapter().getCount()); // follow the system, 中文, English
		// Position 1 is the second row, 中文 in the order above; nothing is applied until the top
		// bar's right button confirms it.
		choices.performItemClick(null, 1, 1);
		language.findViewById(R.id.topbar_rightbtn).performClick();

		// Choosing row 1 is expected to store the value 2, both in the static config and in the
		// persisted data.
		assertEquals(2, SystemConfig.appLanguage);
		assertEquals(2, NativeDataService.getInstance().loadLanguage(language));
		assertEquals(Locale.SIMPLIFIED_CHINESE, language.getResources().getConfiguration().getLocales().get(0));
		assertTrue(AppHarness.followNext() instanceof MainActivity);

		// the next start reads the saved choice back
		RuntimeEnvironment.getApplication().getResources().getConfiguration().setLocale(Locale.US);
		// The application locale was just forced back to US, so this start must reapply the stored
		// choice itself.
		AppHarness.launch();
		assertEquals(Locale.SIMPLIFIED_CHINESE, RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
	}
}
