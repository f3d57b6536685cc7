/*
 * Checks first and last train times in two ways. The home module with linkId fltime opens the line
 * list, and a line's detail switches direction through its spinner. A station's timetable is
 * opened directly as SubwayBaseActivity, with target BANCITIMESFRAGMENT and the station id, line
 * id and name as extras.
 */
package com.drarolia.metroshare.metro;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.BanciDetailActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** First/last trains from the home module, per direction, and a station's full timetable. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

	@Test
	public void aLinesFirstAndLastTrainsFollowTheChosenDirection() throws Exception {
		Activity main = Metro.main();
		Metro.module(main, "fltime");
		Activity banci = AppHarness.followNext();
		ListView lines = banci.findViewById(R.id.list_banci);
		assertTrue(AppHarness.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 3, 20000));
		assertTrue(AppHarness.describe(banci).contains("2号线"));
		lines.performItemClick(null, 1, 1);
		Activity detail = AppHarness.followNext();
		assertTrue(detail instanceof BanciDetailActivity);
		// line 2 runs 东湖 … 人民广场 … 西郊: toward 西郊 东湖 comes first, toward 东湖 西郊 does
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(detail).contains("往西郊方向") && AppHarness.describe(detail).contains("东湖\n  05:45"), 20000));
		String west = AppHarness.describe(detail);
		// For each station the first time is followed by the last one (05:45, then 22:45 at 东湖),
		// and the terminus the train leaves from must come before 人民广场.
		assertTrue(west, west.indexOf("东湖\n  05:45\n  22:45") > 0 && west.indexOf("东湖") < west.indexOf("人民广场"));
		((Spinner) detail.findViewById(R.id.spinner)).setSelection(1);
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(detail).contains("往东湖方向")
				&& AppHarness.describe(detail).contains("西郊\n  05:45"), 20000));
		String east = AppHarness.describe(detail);
		assertTrue(east, east.indexOf("西郊\n  05:45") < east.indexOf("人民广场"));
	}

	@Test
	public void aStationsTimetableListsBothDirectionsByHour() throws Exception {
		Activity main = Metro.main();
		// Worked times: a 05:45 start at 东湖 plus 6 minutes gives 05:51 at 人民广场, and every 8
		// minutes after that gives 05:59 and 06:07.
		Intent i = new Intent(main, SubwayBaseActivity.class);
		i.putExtra("target", SystemConfig.BANCITIMESFRAGMENT);
		i.putExtra("sid", "S102");
		i.putExtra("lid", "L2");
		i.putExtra("stationName", "人民广场");
		Activity times = Robolectric.buildActivity(SubwayBaseActivity.class, i).setup().get();
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(times).contains("西郊方向"), 20000));
		String shown = AppHarness.describe(times);
		assertTrue(shown, shown.contains("东湖方向"));
		// line 2 starts 05:45 at 东湖, 6 minutes on to 人民广场, every 8 minutes
		assertTrue(shown, shown.contains("05:51") && shown.contains("05:59") && shown.contains("06:07"));
	}
}
