package com.drarolia.metroshare.metro;

import android.app.Activity;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** HomeLocationService: the station nearest the AMap position, the default station when none is near, locating from the route tab. */
@RunWith(RobolectricTestRunner.class)
public class NearestStationTest {

	/**
	 * Stores the position as JVM system properties, so it stays set across the later steps of this
	 * test until the next call.
	 */
	private static void at(double lng, double lat) {
		System.setProperty("amap.longitude", String.valueOf(lng));
		System.setProperty("amap.latitude", String.valueOf(lat));
	}

	@SuppressWarnings("unchecked")
	private static String mapUrl(ExpressFragment f) {
		// Answers "" while the bundle or its params are not there yet, so the polling wait keeps
		// trying instead of failing.
		ExpressBundle b = ReflectionHelpers.getField(f, "expressBundle");
		return b == null || b.getParams() == null ? "" : String.valueOf(((Map<String, Object>) b.getParams().get("_controller")).get("_target"));
	}

	@Test
	public void theNearestStationOrTheDefaultOneWhenNoneIsNear() throws Exception {
		AppHarness.server();
		at(121.3410, 31.2010); // by 机场
		Activity main = Metro.main();
		TextView site = main.findViewById(R.id.tv_site);
		assertTrue(AppHarness.waitFor(() -> "机场".equals(site.getText().toString()), 20000));

		// far from every station: "no station" and the server's default station (人民广场)
		at(121.0, 31.0);
		PullToRefreshBase<android.widget.ScrollView> pull = main.findViewById(R.id.pull_refresh_scrollview);
		// The listener is read from the private field so a refresh can run without simulating a
		// drag.
		PullToRefreshBase.OnRefreshListener<android.widget.ScrollView> refresh = ReflectionHelpers.getField(pull, "onRefreshListener");
		refresh.onRefresh(pull); // the pull-down gesture
		assertTrue(AppHarness.waitFor(() -> "人民广场".equals(site.getText().toString()), 20000));
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("暂时无法定位到地铁站"));

		// the route tab's locate button: its map starts at the station by the phone (北站)
		at(121.4555, 31.2495);
		Metro.tab(main, 2);
		main.findViewById(R.id.img_location).performClick();
		assertEquals("定位中,请稍后...", Metro.toast());
		List<ExpressFragment> tabs = ReflectionHelpers.getField(main, "tabFragments");
		// Index 2 is the same route tab chosen by Metro.tab above.
		assertTrue(AppHarness.waitFor(() -> mapUrl(tabs.get(2)).contains("ssid=S101"), 20000));
	}
}
