/*
 * Checks that stopping the app while it is in the background shows a floating view with the
 * current station, and that starting it again in front removes that view. The shadowed
 * ActivityManager's process importance, set before each direct onStop or onStart call, tells the
 * app which state it is in. The view is read from FloatView's private static floatView field.
 */
package com.drarolia.metroshare.metro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.express.views.FloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The float window with the current station while the app is in the background (float-window reminder on, overlay allowed). */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	/**
	 * Replaces the shadow's process list with a single entry for this package, so any importance
	 * lookup the app makes finds exactly the given level.
	 */
	private static void importance(Context context, int importance) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
		p.importance = importance;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	@Test
	public void goingToTheBackgroundShowsTheCurrentStationAndComingBackHidesIt() throws Exception {
		Activity main = Metro.main();
		TextView site = main.findViewById(R.id.tv_site);
		assertTrue(AppHarness.waitFor(() -> "人民广场".equals(site.getText().toString()), 20000));
		// Overlay permission is granted up front so the floating view may be added when the app
		// goes to the background.
		ShadowSettings.setCanDrawOverlays(true);

		// my tab → settings: float-window reminder on, the 深海 announcement theme
		Metro.tab(main, 4);
		main.findViewById(R.id.tr_my_setting).performClick();
		Activity settings = AppHarness.followNext();
		((android.widget.CompoundButton) settings.findViewById(R.id.switch_windownotice)).setChecked(true);
		settings.findViewById(R.id.lin_setting_theme).performClick();
		Activity themes = AppHarness.followNext();
		android.widget.ListView list = themes.findViewById(R.id.list_theme);
		// Row 1 is the 深海 theme, as noted above; choosing it finishes the picker, and the text
		// colour checked later depends on this choice.
		list.performItemClick(null, 1, 1);
		assertTrue(themes.isFinishing());
		settings.finish();

		// home button: the app goes to the background
		importance(main, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		AppHarness.waitFor(() -> false, 300);
		// A non-null static floatView means the floating view is currently shown.
		View shown = ReflectionHelpers.getStaticField(FloatView.class, "floatView");
		assertNotNull(shown);
		TextView station = shown.findViewById(R.id.tv_currentstation);
		assertEquals("人民广场", station.getText().toString());
		// The station text colour must match the one for the theme chosen in settings.
		assertEquals(android.graphics.Color.parseColor("#a19fff"), station.getCurrentTextColor());

		// back in front: hidden
		importance(main, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
		AppHarness.waitFor(() -> false, 300);
		assertNull(ReflectionHelpers.getStaticField(FloatView.class, "floatView"));
	}
}
