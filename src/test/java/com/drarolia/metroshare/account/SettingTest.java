/*
 * Covers the settings screen reached from the "my" tab, the About screen, and the currency unit
 * page. Each switch is clicked, and its effect is read back both from SystemConfig's static fields
 * and from the SharedPreferences files native_info_private and native_info_user_private. Renaming
 * a key or file therefore breaks these checks. Screens the app opens are obtained with
 * AppHarness.followNext or with Robolectric's record of started intents. Returning from a child
 * page is mimicked by calling onResume directly.
 */
package com.drarolia.metroshare.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.AboutActivity;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.activity.SettingActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.setting.SettingUnitActivity;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and About, from the "my" tab; the currency unit page. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() throws Exception {
		// Only the server's setup is needed here, so the returned object is not kept.
		AppHarness.server();
	}

	/**
	 * Starts MainActivity, taps tab index 4 and then its settings row. It fails at once if the
	 * opened screen is not SettingActivity.
	 */
	private static Activity settingsFromMyTab() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		TabBar bar = ReflectionHelpers.getField(main, "tabBar");
		((View) bar.getTabBarItems().get(4)).performClick();
		AppHarness.waitFor(() -> false, 500);
		main.findViewById(R.id.tr_my_setting).performClick();
		Activity settings = AppHarness.followNext();
		assertTrue(settings instanceof SettingActivity);
		return settings;
	}

	@Test
	public void switchesAndLocationRateAreKept() throws Exception {
		Activity settings = settingsFromMyTab();
		// The switches write to this file. The location rate is read from native_info_user_private
		// further down.
		SharedPreferences prefs = settings.getSharedPreferences("native_info_private", Context.MODE_PRIVATE);

		// auto-accumulated distance
		ToggleButton distance = settings.findViewById(R.id.switch_gender);
		assertFalse(distance.isChecked());
		distance.performClick();
		assertTrue(SystemConfig.noticeauto);
		// The default here is false, so the assertion passes only if the key was written as true.
		assertTrue(prefs.getBoolean("boolnotice", false));
		assertEquals(settings.getString(R.string.mine_auto_accumulat_distance_desc),
				((TextView) settings.findViewById(R.id.tv_myinfo_noticeinfo)).getText().toString());

		// the float-window notice and the voice need the overlay permission: the app asks for it, a person cancels
		settings.findViewById(R.id.switch_windownotice).performClick();
		Dialog ask = AppHarness.shownDialog();
		assertNotNull(ask);
		ask.findViewById(R.id.dialog_cancel).performClick();
		// Cancelling the permission dialog still leaves the float-window notice stored as on.
		assertTrue(prefs.getBoolean("boolwindownotice", false));
		// voice is on from the start; off is kept, on again asks for the permission
		assertTrue(((ToggleButton) settings.findViewById(R.id.switch_voice)).isChecked());
		settings.findViewById(R.id.switch_voice).performClick();
		assertFalse(SystemConfig.setvoice);
		// The default here is true, so only a stored false passes.
		assertFalse(prefs.getBoolean("boolsetvoice", true));
		settings.findViewById(R.id.switch_voice).performClick();
		AppHarness.shownDialog().findViewById(R.id.dialog_cancel).performClick();
		assertTrue(prefs.getBoolean("boolsetvoice", false));

		// the phone has no fingerprint sensor: the start left the switch off; turning it on is kept
		ToggleButton finger = settings.findViewById(R.id.switch_finger);
		assertFalse(finger.isChecked());
		finger.performClick();
		assertTrue(SystemConfig.openedFinger);

		// location rate: 15 s at first, 30 s chosen on its page
		assertEquals("每15秒定位一次", ((TextView) settings.findViewById(R.id.tv_setting_rate)).getText().toString());
		settings.findViewById(R.id.lin_setting_rate).performClick();
		Activity rate = AppHarness.followNext();
		assertTrue(rate instanceof SubwayBaseActivity);
		AppHarness.waitFor(() -> false, 300);
		ListView list = rate.findViewById(R.id.list_rate);
		// Position 1 in the rate list is the 30 s entry, as the next assertion checks.
		shadowOf(list).performItemClick(1);
		assertEquals(30, SystemConfig.locationRate);
		rate.findViewById(R.id.topbar_back).performClick();
		assertTrue(rate.isFinishing());
		((SettingActivity) settings).onResume(); // back on the settings screen
		assertEquals("每30秒定位一次", ((TextView) settings.findViewById(R.id.tv_setting_rate)).getText().toString());
		// The rate is stored in seconds under locRate. The default 0 keeps a missing key from
		// passing.
		assertEquals(30, settings.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE).getInt("locRate", 0));

		// the privacy row opens the privacy page the server named at the start
		settings.findViewById(R.id.tr_privacy).performClick();
		// The privacy intent is taken from the settings activity's shadow. The push row's intent
		// below is taken from the application's shadow instead.
		Intent privacy = shadowOf(settings).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), privacy.getComponent().getClassName());
		assertTrue(privacy.getStringExtra("url").startsWith("http"));

		// push notices are switched in the system's page for the app
		settings.findViewById(R.id.tr_my_pushnotice).performClick();
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, push.getAction());
		assertEquals("package:" + settings.getPackageName(), push.getDataString());
	}

	@Test
	public void aboutShowsTheVersionAndTheServersDownloadLink() throws Exception {
		Activity settings = settingsFromMyTab();
		// The version shown on the settings row and the one on About must both be 1.8.6.
		assertEquals("1.8.6", ((TextView) settings.findViewById(R.id.tv_myinfo_about)).getText().toString());
		settings.findViewById(R.id.tr_my_about).performClick();
		Activity about = AppHarness.followNext();
		assertTrue(about instanceof AboutActivity);
		assertEquals("1.8.6", ((TextView) about.findViewById(R.id.tv_vername)).getText().toString());
		about.findViewById(R.id.tv_check_version).performClick();
		// This toast is read straight after the click, before any server answer is awaited.
		assertEquals("正在检测新版本...", ShadowToast.getTextOfLatestToast());
		TextView link = about.findViewById(R.id.tv_link);
		// The link text is filled in once the version check answers. The toast after it reports
		// that no newer version exists, because the versions match.
		assertTrue(AppHarness.waitFor(() -> link.getText().toString().startsWith("http://app.example/download/metro.apk"), 20000));
		// the server's version is the app's: the check says so
		assertEquals("目前已是最新版本!", ShadowToast.getTextOfLatestToast());
		link.performClick();
		ClipboardManager cm = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		// Clicking the link copies the exact URL to the clipboard and shows the copy-success
		// toast.
		assertEquals("http://app.example/download/metro.apk", cm.getText().toString());
		assertEquals(about.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCurrencyUnitChosenIsSaved() throws Exception {
		// the units page, as the wallet's menu opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingUnitActivity.class);
		// Built directly from an intent rather than reached through the app's menus.
		Activity units = Robolectric.buildActivity(SettingUnitActivity.class, intent).setup().get();
		ListView list = units.findViewById(R.id.list_rate);
		// Position 1 holds USD. Choosing it and tapping save stores it in SystemConfig and under
		// currencyUnit, then closes the page.
		assertEquals("USD", list.getItemAtPosition(1));
		shadowOf(list).performItemClick(1);
		units.findViewById(R.id.topbar_save).performClick();
		assertEquals("USD", SystemConfig.currencyUnit);
		assertEquals("USD", units.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE).getString("currencyUnit", ""));
		assertEquals(units.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
		assertTrue(units.isFinishing());
	}
}
