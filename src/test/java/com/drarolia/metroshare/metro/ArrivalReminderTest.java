/*
 * Two tests of the route screen's arrival reminder. The phone's position is set through the
 * amap.longitude and amap.latitude system properties, which the reminder code is expected to read.
 * The first test turns a setting on, plans 北站 to 机场, switches the reminder on and checks the
 * shared SystemConfig fields and the main screen's remind bar. It then moves the position through
 * three stations in order, waiting for each notification, and finally checks that the reminder
 * list is cleared and what the ridinglog table holds. The second test picks both ends from the
 * all-lines list, switches the reminder on and off, and expects the server-side id to be emptied.
 */
package com.drarolia.metroshare.metro;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.XianluActivity;
import com.drarolia.metroshare.entity.BusList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The arrival reminder of a planned route: set on the route screen, followed by RemindService along the ride, cleared. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalReminderTest {

	/**
	 * The position travels only as the text of these two properties, and a new value replaces the
	 * last one.
	 */
	private static void at(double lng, double lat) {
		System.setProperty("amap.longitude", String.valueOf(lng));
		System.setProperty("amap.latitude", String.valueOf(lat));
	}

	/**
	 * Only notification id 0 is read, so each notice must be posted under that id; when none
	 * exists it returns "", which keeps waitFor polling instead of throwing.
	 */
	private static String lastNotice() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void aRouteReminderTellsEachTransferAndTheDestinationAlongTheRide() throws Exception {
		Activity main = Metro.main();
		// settings: auto-accumulate distance on (the ride's stations are logged on the phone)
		Metro.tab(main, 4);
		main.findViewById(R.id.tr_my_setting).performClick();
		Activity settings = AppHarness.followNext();
		((android.widget.CompoundButton) settings.findViewById(R.id.switch_gender)).setChecked(true);
		settings.finish();
		Metro.tab(main, 2);
		main.findViewById(R.id.edt_start_site).performClick();
		Activity search = AppHarness.followNext();
		Metro.pick((AutoCompleteTextView) search.findViewById(R.id.edt_start_site), "北站");
		Metro.pick((AutoCompleteTextView) search.findViewById(R.id.edt_end_site), "机场");
		Activity route = AppHarness.followNext();
		assertTrue(route instanceof XianluActivity);
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(route).contains("开启到站提醒"), 20000));

		// on at 北站: the server holds the reminder, the service follows the phone
		at(121.4550, 31.2500);
		// The position is set before the reminder is switched on, so the first station it reads is
		// 北站.
		route.findViewById(R.id.lin_tixing).performClick();
		// The label changes at once, while the server's reminder id arrives later, so it is waited
		// for separately.
		assertEquals("关闭到站提醒", ((TextView) route.findViewById(R.id.tv_tixing)).getText().toString());
		assertTrue(AppHarness.waitFor(() -> SystemConfig.remindLineID.startsWith("R"), 20000));
		assertTrue(AppHarness.waitFor(() -> "北站".equals(SystemConfig.currentStation), 20000));

		// the main screen's remind bar shows while the reminder is on
		Metro.tab(main, 0);
		View bar = ReflectionHelpers.getField(main, "lin_remind");
		assertEquals(View.VISIBLE, bar.getVisibility());
		// its detail opens the reminded route, shown as reminded
		bar.findViewById(R.id.img_tixing).performClick();
		bar.findViewById(R.id.tv_remind_detail).performClick();
		Activity reminded = AppHarness.followNext();
		assertTrue(reminded instanceof XianluActivity);
		// Two transfers, which matches the two changes the ride below makes.
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(reminded).contains("换乘2次"), 20000));
		assertEquals("关闭到站提醒", ((TextView) reminded.findViewById(R.id.tv_tixing)).getText().toString());
		reminded.finish();

		// the ride: 人民广场 (change to line 2), 图书馆 (change to line 3), 机场 (get off)
		at(121.4750, 31.2320);
		// Each step waits up to 60 s and must see its own station before the position moves on;
		// skipping a position would skip that notice.
		assertTrue(AppHarness.waitFor(() -> lastNotice().contains("人民广场"), 60000));
		assertTrue(lastNotice(), lastNotice().contains("换乘"));
		at(121.4450, 31.2150);
		assertTrue(AppHarness.waitFor(() -> lastNotice().contains("图书馆"), 60000));
		at(121.3400, 31.2000);
		assertTrue(AppHarness.waitFor(() -> lastNotice().contains("机场站"), 60000));
		// At the destination the whole text is compared, not just the station name.
		assertEquals("即将到达机场站，请准备下车", lastNotice());
		// After the last station the reminded route is dropped.
		assertNull(BusList.getRemindBuslist());
		StringBuilder log = new StringBuilder();
		// The station names in the table's row order are joined with a trailing space, which the
		// expected string includes.
		for (java.util.HashMap<String, String> row : new com.drarolia.metroshare.common.DBHelper(main).querySQL("select * from ridinglog", null)) {
			log.append(row.get("sname")).append(' ');
		}
		assertEquals("北站 人民广场 图书馆 机场 ", log.toString());
	}

	@Test
	public void turningTheReminderOffClosesItOnTheServer() throws Exception {
		Activity main = Metro.main();
		// start 中山公园 and end 西郊 from the route tab's all-lines list
		Metro.tab(main, 2);
		main.findViewById(R.id.topbar_list).performClick();
		// The request is captured first so that the lines screen's result can be handed back by
		// hand through receiveResult.
		android.content.Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity lines = AppHarness.followNext();
		// Group 0 and group 1 are the line groups of the expandable list that hold the two
		// stations.
		Metro.lineStation((android.widget.ExpandableListView) lines.findViewById(R.id.alllinelist), 0, "中山公园")
				.findViewById(R.id.tv_start_site).performClick();
		shadowOf(main).receiveResult(asked, shadowOf(lines).getResultCode(), shadowOf(lines).getResultIntent());
		main.findViewById(R.id.topbar_list).performClick();
		Activity lines2 = AppHarness.followNext();
		Metro.lineStation((android.widget.ExpandableListView) lines2.findViewById(R.id.alllinelist), 1, "西郊")
				.findViewById(R.id.tv_end_site).performClick();
		Activity route = AppHarness.followNext();
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(route).contains("开启到站提醒"), 20000));
		// remindLineID is static and may be left over from before, so the new id must also differ
		// from this value.
		String before = SystemConfig.remindLineID;
		route.findViewById(R.id.lin_tixing).performClick();
		assertTrue(AppHarness.waitFor(() -> SystemConfig.remindLineID.startsWith("R") && !SystemConfig.remindLineID.equals(before), 20000));
		// A second click on the same button switches the reminder off.
		route.findViewById(R.id.lin_tixing).performClick();
		assertEquals("开启到站提醒", ((TextView) route.findViewById(R.id.tv_tixing)).getText().toString());
		assertTrue(AppHarness.waitFor(() -> SystemConfig.remindLineID.isEmpty(), 20000));
		assertNull(BusList.getRemindBuslist());
	}
}
