/*
 * Waits until the main screen shows 人民广场 as its station, then opens the home module "map" and
 * takes the first fragment, a BaozhanFragment, together with its CordovaWebView. The address
 * handed to the framework page must carry the phone's position. The test then calls
 * ExpressPlugin's setnotice and removenotice through the plug-in manager, as the page would, and
 * follows SystemConfig.remindStationID and noticesid. Last, it sets the reminder again, moves the
 * position to 图书馆 and expects the get-off notice, after which noticesid is empty.
 */
package com.drarolia.metroshare.metro;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.fragment.BaozhanFragment;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The station-announcement screen (home module "到站提醒"): its map at the phone's position, a one-station reminder. */
@RunWith(RobolectricTestRunner.class)
public class BaozhanTest {

	/**
	 * Reads notification id 0; "" when none exists, so the waits below keep polling.
	 */
	private static String lastNotice() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/**
	 * The address is read from the fragment's expressBundle params, under "_controller" and then
	 * "_target"; it is "" while the bundle or its params are still unset, which lets waitFor poll
	 * without a null failure.
	 */
	@SuppressWarnings("unchecked")
	private static String mapUrl(Fragment f) {
		com.drarolia.metroshare.express.core.engine.ExpressBundle b = ReflectionHelpers.getField(f, "expressBundle");
		if (b == null || b.getParams() == null) {
			return "";
		}
		return String.valueOf(((java.util.Map<String, Object>) b.getParams().get("_controller")).get("_target"));
	}

	@Test
	public void aStationReminderSetOnTheMapIsToldOnArrivalAndCanBeRemoved() throws Exception {
		Activity main = Metro.main();
		android.widget.TextView site = main.findViewById(com.drarolia.metro.best.R.id.tv_site);
		// The nearest station must be known before the map opens, otherwise the address would lack
		// the position.
		assertTrue(AppHarness.waitFor(() -> "人民广场".equals(site.getText().toString()), 20000));
		Metro.module(main, "map");
		Activity screen = AppHarness.followNext();
		Fragment f = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0);
		assertTrue(f instanceof BaozhanFragment);
		CordovaWebView web = ReflectionHelpers.getField(f, "appView");
		// the framework page (index.html) is given the station map's address at the phone's position
		assertTrue(AppHarness.waitFor(() -> mapUrl(f).contains("location=121.4751,31.2321"), 20000));
		assertTrue(mapUrl(f), mapUrl(f).startsWith("http://api.example/map/station?cityCode=3100"));

		// the page sets a reminder for 图书馆, then removes it: the server closes it
		web.getPluginManager().exec("ExpressPlugin", "setnotice", "cb1", "[{\"poiid2\":\"S203\",\"pname2\":\"图书馆\"}]");
		// The id assigned by the server starts with "R"; noticesid holds the station id taken from
		// the arguments.
		assertTrue(AppHarness.waitFor(() -> SystemConfig.remindStationID.startsWith("R"), 20000));
		assertEquals("S203", SystemConfig.noticesid);
		web.getPluginManager().exec("ExpressPlugin", "removenotice", "cb2", "[]");
		// Removal empties both fields once the server has closed the reminder.
		assertTrue(AppHarness.waitFor(() -> SystemConfig.remindStationID.isEmpty(), 20000));
		assertEquals("", SystemConfig.noticesid);

		// set again; the phone reaches 图书馆: told to get off, the reminder is done
		web.getPluginManager().exec("ExpressPlugin", "setnotice", "cb3", "[{\"poiid2\":\"S203\",\"pname2\":\"图书馆\"}]");
		assertTrue(AppHarness.waitFor(() -> SystemConfig.remindStationID.startsWith("R"), 20000));
		// Coordinates for 图书馆, set through the same properties the position is read from.
		System.setProperty("amap.longitude", "121.4450");
		System.setProperty("amap.latitude", "31.2150");
		assertTrue(AppHarness.waitFor(() -> lastNotice().contains("图书馆"), 60000));
		assertEquals("即将到达图书馆站，请准备下车", lastNotice());
		// After the get-off notice the station id is cleared, so the reminder counts as done.
		assertEquals("", SystemConfig.noticesid);
	}
}
