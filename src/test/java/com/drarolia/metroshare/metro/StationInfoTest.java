/*
 * Opens the station screen from the home screen's nearest station (人民广场) and checks its transfer
 * lines, its station map image address, collecting it after a login, and making it the route
 * start. The station screen is built from a kept controller, so it can be paused and resumed after
 * the login, which lets the pending collect finish.
 */
package com.drarolia.metroshare.metro;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.ZhantaiActivity;
import com.drarolia.metroshare.activity.ZhantaiImgActivity;
import com.drarolia.metroshare.fragment.ZhantaiFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Station info from the home screen's nearest station: lines, intro, station map image, collect, set as start. */
@RunWith(RobolectricTestRunner.class)
public class StationInfoTest {

	@Test
	public void theNearestStationsInfoShowsItsLinesMapImageAndIsCollectedAfterLogin() throws Exception {
		Activity main = Metro.main();
		TextView site = main.findViewById(R.id.tv_site);
		assertTrue(AppHarness.waitFor(() -> "人民广场".equals(site.getText().toString()), 20000));
		site.performClick();
		// The controller is kept for the pause and resume after the login below.
		ActivityController<? extends Activity> c = Metro.followNextController();
		Activity station = c.get();
		assertTrue(station instanceof ZhantaiActivity);
		LinearLayout trans = station.findViewById(R.id.lin_site_trans);
		// Two transfer-line children are expected, with the texts 1 and 2 in that order.
		assertTrue(AppHarness.waitFor(() -> trans.getChildCount() == 2, 20000));
		assertEquals("1", ((TextView) trans.getChildAt(0)).getText().toString());
		assertEquals("2", ((TextView) trans.getChildAt(1)).getText().toString());
		// The map button and the city view are only waited for, because they become visible after
		// the station data loads.
		assertTrue(AppHarness.waitFor(() -> station.findViewById(R.id.btn_station_map).getVisibility() == View.VISIBLE
				&& station.findViewById(R.id.lin_cityview).getVisibility() == View.VISIBLE, 20000));

		station.findViewById(R.id.btn_station_map).performClick();
		Activity img = AppHarness.followNext();
		assertTrue(img instanceof ZhantaiImgActivity);
		// Polls the private imgUrl field until it changes, then compares the full address, which
		// includes the station id S102.
		assertTrue(AppHarness.waitFor(() -> !"".equals(ReflectionHelpers.getField(img, "imgUrl")), 20000));
		assertEquals("http://img.example/station/S102/map.jpg", ReflectionHelpers.getField(img, "imgUrl"));

		// collecting asks to log in first, then collects on return
		station.findViewById(R.id.btn_station_collection).performClick();
		Activity login = AppHarness.followNext();
		assertTrue(login instanceof LoginActivity);
		AppHarness.logIn(login, "13800000000");
		// Pausing and then resuming repeats the return from login; the collect flag on the first
		// fragment is then polled.
		c.pause().resume();
		ZhantaiFragment f = (ZhantaiFragment) ((FragmentActivity) station).getSupportFragmentManager().getFragments().get(0);
		assertTrue(AppHarness.waitFor(() -> ReflectionHelpers.<Boolean>getField(f, "iscollect"), 20000));

		// set as start: back on the route tab with the station as start
		station.findViewById(R.id.btn_start_site).performClick();
		assertTrue(station.isFinishing());
		assertEquals("S102", SystemConfig.homessid);
		assertEquals(2, ((com.drarolia.metroshare.express.core.view.TabBar) ReflectionHelpers.getField(main, "tabBar")).getSelectedIndex());
	}
}
