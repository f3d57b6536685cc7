/*
 * Drives one long scenario through the app's screens, using Metro for taps, station picks and list
 * reading, and AppHarness for following started screens and polling with timeouts. First a route
 * from 北站 to 机场 is collected after a login, and the home station is collected as well. Both then
 * show up in the collections screen and in the search screen's collected stations and recent
 * routes, where the recent routes are cleared. A history route is then planned and deleted, and
 * the collected station is deleted. Login state, collected items and cleared history carry from
 * step to step, so the steps must run in this order.
 */
package com.drarolia.metroshare.metro;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.MyCollectionActivity;
import com.drarolia.metroshare.activity.XianluActivity;
import com.drarolia.metroshare.fragment.MyHistroryRouteFragment;
import com.drarolia.metroshare.fragment.ZhantaiFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in user's collected routes and stations, recent routes in the search, history routes; deleting them. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Opens the route tab's search screen from the start field and picks both stations there.
	 * Callers then follow the next started screen to reach the route result. The search screen
	 * itself is returned for callers that want to inspect it.
	 */
	private static Activity searchRoute(Activity main, String from, String to) throws Exception {
		Metro.tab(main, 2);
		main.findViewById(R.id.edt_start_site).performClick();
		Activity search = AppHarness.followNext();
		Metro.pick((AutoCompleteTextView) search.findViewById(R.id.edt_start_site), from);
		Metro.pick((AutoCompleteTextView) search.findViewById(R.id.edt_end_site), to);
		return search;
	}

	@Test
	public void collectedAndRecentRoutesAndStationsAreListedAndDeleted() throws Exception {
		Activity main = Metro.main();
		searchRoute(main, "北站", "机场");
		// The controller is kept, rather than only the activity, so the route screen can be paused
		// and resumed after the login below.
		ActivityController<? extends Activity> c = Metro.followNextController();
		Activity route = c.get();
		// Waits for the loaded route, shown as two transfers, before anything is collected from
		// it.
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(route).contains("换乘2次"), 20000));

		// collecting the route asks to log in first, then collects on return
		route.findViewById(R.id.btn_collect).performClick();
		Activity login = AppHarness.followNext();
		assertTrue(login instanceof LoginActivity);
		AppHarness.logIn(login, "13800000000");
		// Pausing and then resuming repeats the return from the login screen; the collect request
		// completes after this, and the success toast confirms it.
		c.pause().resume();
		assertTrue(AppHarness.waitFor(() -> "收藏成功".equals(Metro.toast()), 20000));
		route.finish();

		// collect the home screen's station
		main.findViewById(R.id.tv_site).performClick();
		Activity station = AppHarness.followNext();
		// A condition that never holds makes waitFor act as a one-second pause while the station
		// screen loads; the user is already logged in, so the tap collects directly.
		AppHarness.waitFor(() -> false, 1000);
		station.findViewById(R.id.btn_station_collection).performClick();
		// The station screen's first fragment holds the collect state in its private iscollect
		// flag, which is polled until it becomes true.
		ZhantaiFragment f = (ZhantaiFragment) ((FragmentActivity) station).getSupportFragmentManager().getFragments().get(0);
		assertTrue(AppHarness.waitFor(() -> ReflectionHelpers.<Boolean>getField(f, "iscollect"), 20000));
		station.finish();

		// my collections: both are there
		Metro.tab(main, 4);
		// Fixed pause so the my tab settles before its collections row is tapped.
		AppHarness.waitFor(() -> false, 2000);
		main.findViewById(R.id.tr_my_collection).performClick();
		Activity mine = AppHarness.followNext();
		assertTrue(mine instanceof MyCollectionActivity);
		ListView sites = mine.findViewById(R.id.list_collect_site);
		ListView lines = mine.findViewById(R.id.list_collect_line);
		// Exactly one row is expected in each list: the station and the route collected above.
		assertTrue(AppHarness.waitFor(() -> Metro.rows(sites).getCount() == 1 && Metro.rows(lines).getCount() == 1, 20000));
		assertTrue(Metro.rowsText(sites).contains("人民广场"));
		String line = Metro.rowsText(lines);
		assertTrue(line, line.contains("北站") && line.contains("机场"));

		// the search shows the collected station and the recent route (the one just planned while signed in)
		lines.performItemClick(null, lines.getHeaderViewsCount(), 0);
		Activity again = AppHarness.followNext();
		assertTrue(again instanceof XianluActivity);
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(again).contains("换乘2次"), 20000));
		again.finish();
		Metro.tab(main, 2);
		main.findViewById(R.id.edt_end_site).performClick();
		Activity search = AppHarness.followNext();
		ListView recent = search.findViewById(R.id.lv_use_route);
		// the collected stations and the recent routes load one after the other
		assertTrue(AppHarness.waitFor(() -> search.findViewById(R.id.collect_site).getVisibility() == View.VISIBLE
				&& search.findViewById(R.id.use_site).getVisibility() == View.VISIBLE
				&& Metro.texts(search.findViewById(R.id.lin_collect_site)).contains("人民广场") && Metro.rows(recent).getCount() == 2, 20000));
		// Two rows are expected: the route planned while signed in, and a last row that clears the
		// list.
		String first = Metro.texts(Metro.rows(recent).getView(0, null, recent));
		assertTrue(first, first.contains("北站") && first.contains("机场"));
		// the last row clears the recent routes
		recent.performItemClick(null, 1, 1);
		assertTrue(AppHarness.waitFor(() -> search.findViewById(R.id.use_site).getVisibility() == View.GONE, 20000));
		// with no start station yet, the collected station tapped is the destination the search returns
		SystemConfig.homessid = "";
		search.findViewById(R.id.tv_collect_site).performClick();
		// The search screen returns the tapped collected station as its result, with
		// RESULT_SITE_END and a bundle under "b" holding the name and S102 as esid.
		assertEquals(SystemConfig.RESULT_SITE_END.intValue(), shadowOf(search).getResultCode());
		Bundle end = shadowOf(search).getResultIntent().getBundleExtra("b");
		assertEquals("人民广场", end.getString("name"));
		assertEquals("S102", end.getString("esid"));

		// history routes (cleared above): plan one again, it is listed, then deleted
		searchRoute(main, "北站", "南站");
		Activity third = AppHarness.followNext();
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(third).contains("南站"), 20000));
		third.finish();
		Metro.tab(main, 4);
		main.findViewById(R.id.tr_my_route).performClick();
		Activity history = AppHarness.followNext();
		ListView hl = history.findViewById(R.id.list_collect_line);
		assertTrue(AppHarness.waitFor(() -> Metro.rowsText(hl).contains("南站"), 20000));
		MyHistroryRouteFragment hf = (MyHistroryRouteFragment) ((FragmentActivity) history).getSupportFragmentManager().getFragments().get(0);
		// No real long press happens here: the fragment receives a built menu item with id 1 for
		// row 0, which should remove the entry.
		hf.onContextItemSelected(Metro.contextItem(1, hl, 0));
		assertTrue(AppHarness.waitFor(() -> !Metro.rowsText(hl).contains("南站"), 20000));

		// deleting the collected station
		mine.onContextItemSelected(Metro.contextItem(2, sites, 0));
		assertTrue(AppHarness.waitFor(() -> Metro.rows(sites).getCount() == 0, 20000));
	}
}
