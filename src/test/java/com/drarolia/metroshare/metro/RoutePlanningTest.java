/*
 * Covers two ways of planning a route on the route tab. Searching a start and an end opens the
 * route screen with its transfers, stations on the way and fare. The all-lines picker sets the
 * start, refuses the same station as the end, and opens the route when a different station is
 * chosen. In the second test the picker's result is handed back by hand: the request intent is
 * peeked before followNext takes it, then passed with the picker's result code and intent to
 * receiveResult on the main screen.
 */
package com.drarolia.metroshare.metro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.activity.XianluActivity;
import com.drarolia.metroshare.activity.XlAllLineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Route planning from the route tab: station search, the all-lines picker, the route detail. */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanningTest {

	@Test
	public void searchingStartAndEndOpensTheRouteWithItsTransfersAndFare() throws Exception {
		Activity main = Metro.main();
		Metro.tab(main, 2);
		main.findViewById(R.id.edt_start_site).performClick();
		Activity search = AppHarness.followNext();
		assertTrue(search instanceof SubwayBaseActivity);
		Metro.pick((AutoCompleteTextView) search.findViewById(R.id.edt_start_site), "北站");
		Metro.pick((AutoCompleteTextView) search.findViewById(R.id.edt_end_site), "机场");
		// Picking the end station in the search screen is what starts the route screen followed
		// here.
		Activity route = AppHarness.followNext();
		assertTrue(route instanceof XianluActivity);
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(route).contains("换乘2次"), 20000));
		String shown = AppHarness.describe(route);
		// 人民广场 and 图书馆 are expected as stations along the route, and ￥5 as its fare.
		assertTrue(shown, shown.contains("北站") && shown.contains("机场") && shown.contains("人民广场") && shown.contains("图书馆"));
		assertTrue(shown, shown.contains("￥5"));
	}

	@Test
	public void allLinesPicksTheStartAndRefusesItAgainAsEnd() throws Exception {
		Activity main = Metro.main();
		Metro.tab(main, 2);
		main.findViewById(R.id.topbar_list).performClick();
		// Peeking leaves the intent queued for followNext and keeps the request for the
		// receiveResult call below.
		Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity lines = AppHarness.followNext();
		assertTrue(lines instanceof XlAllLineActivity);
		ExpandableListView lv = lines.findViewById(R.id.alllinelist);
		View pop = Metro.lineStation(lv, 0, "北站");
		pop.findViewById(R.id.tv_start_site).performClick();
		// Choosing the start in the popup finishes the picker with its result.
		assertTrue(lines.isFinishing());
		// Robolectric doesn't pass a finished activity's result back on its own, so it is
		// delivered to the main screen here.
		shadowOf(main).receiveResult(asked, shadowOf(lines).getResultCode(), shadowOf(lines).getResultIntent());
		AppHarness.waitFor(() -> false, 300);
		assertEquals("北站", ((TextView) main.findViewById(R.id.edt_start_site)).getText().toString());

		// the same station as end is refused with the code's message; another one opens the route
		main.findViewById(R.id.topbar_list).performClick();
		Activity lines2 = AppHarness.followNext();
		ExpandableListView lv2 = lines2.findViewById(R.id.alllinelist);
		// 北站 is now the start, so choosing it as the end shows the refusal toast and starts
		// nothing.
		Metro.lineStation(lv2, 0, "北站").findViewById(R.id.tv_end_site).performClick();
		assertEquals("请选择不同的起点和终点", Metro.toast());
		assertNull(shadowOf(lines2).getNextStartedActivity());
		// 南站 in the same group opens the route with ssid S101 for 北站 and esid S105 for 南站.
		Metro.lineStation(lv2, 0, "南站").findViewById(R.id.tv_end_site).performClick();
		Intent route = shadowOf(lines2).getNextStartedActivity();
		assertEquals(XianluActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("S101", route.getStringExtra("ssid"));
		assertEquals("S105", route.getStringExtra("esid"));
	}
}
