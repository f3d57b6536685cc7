package com.drarolia.metroshare.express;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.XianluActivity;
import com.drarolia.metroshare.common.DBHelper;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.core.view.TabBar;
import com.drarolia.metroshare.express.dialog.JifenDialog;
import com.drarolia.metroshare.express.dialog.NormalDialog;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab main screen (ExpressTabActivity as MainActivity): tab bar, top bar, route search bar, the ride log's points. */
@RunWith(RobolectricTestRunner.class)
public class ExpressTabActivityTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
		// The cast holds because startToMain was asked for MainActivity.
		main = (MainActivity) AppHarness.startToMain(MainActivity.class);
	}

	@Test
	public void tabsShowTheirBarsAndTheSearchBarPlansARoute() throws Exception {
		List<ExpressFragment> tabs = ReflectionHelpers.getField(main, "tabFragments");
		TabBar tabBar = ReflectionHelpers.getField(main, "tabBar");
		tabBar.getChildAt(1).performClick();
		// A condition that is never true turns waitFor into a 300 ms pause for the tab switch.
		AppHarness.waitFor(() -> false, 300);
		assertEquals(1, tabBar.getSelectedIndex());
		assertTrue(tabs.get(1).isVisible() && !tabs.get(0).isVisible());

		// The route ends are set in SystemConfig before tab 2 opens, so its search bar shows them.
		SystemConfig.homessid = "S101";
		SystemConfig.homesname = "北站";
		SystemConfig.homeesid = "S204";
		SystemConfig.homeename = "西郊";
		tabBar.getChildAt(2).performClick();
		AppHarness.waitFor(() -> false, 300);
		// the route tab's search bar (top_search; XlghFragment builds it as SearchBar does)
		View search = tabs.get(2).getView();
		// Exchange swaps both the station names and the sids.
		search.findViewById(R.id.btn_exchange).performClick();
		assertEquals("西郊", ((EditText) search.findViewById(R.id.edt_start_site)).getText().toString());
		assertEquals("S204", SystemConfig.homessid);
		assertEquals("S101", SystemConfig.homeesid);
		search.findViewById(R.id.btn_chaxun).performClick();
		// The route screen gets the start in "ssid" and the end in "esid".
		Intent route = shadowOf(main).getNextStartedActivity();
		assertEquals(XianluActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("S204", route.getStringExtra("ssid"));
		assertEquals("S101", route.getStringExtra("esid"));

		// With the same start and end, the search shows a toast and starts no screen.
		SystemConfig.homeesid = "S204";
		search.findViewById(R.id.btn_chaxun).performClick();
		assertEquals("请选择不同的起点和终点", ShadowToast.getTextOfLatestToast());
		search.findViewById(R.id.edt_end_site).performClick();
		// Tapping the end field opens the search screen with the SEARCH_FRAGMENT target.
		assertEquals(SystemConfig.SEARCH_FRAGMENT, shadowOf(main).getNextStartedActivity().getStringExtra("target"));
	}

	@Test
	public void theRideLogIsUploadedAndItsPointsShown() throws Exception {
		List<ExpressFragment> tabs = ReflectionHelpers.getField(main, "tabFragments");
		CordovaWebView home = ReflectionHelpers.getField(tabs.get(0), "appView");
		PageJs.exec(home, "ExpressPlugin", "login", "[]", 2000);
		AppHarness.logIn(AppHarness.followNext(), "13800000000");

		// an arrival reminder set from the page starts the reminder service
		PageJs.exec(home, "ExpressPlugin", "setnotice", "[{\"poiid2\":\"S103\",\"pname2\":\"中山公园\"}]", 2000);
		// serviceIntent is set once the reminder service starts.
		assertTrue(AppHarness.waitFor(() -> SystemConfig.serviceIntent != null, 20000));
		// the stations the reminder service logged on the ride, then its "check riding log" message
		new DBHelper(main).executeTransactionSQLBoolean(new ArrayList<>(Arrays.asList(
				"insert into ridinglog(sid,sname,location,offtime) values('S101','北站','','2026-12-10 08:00:00')",
				"insert into ridinglog(sid,sname,location,offtime) values('S103','中山公园','','2026-12-10 08:06:00')")));
		// The message goes to the screen's handler as the service would send it. The log rows must
		// already be in the table.
		ExpressTabActivity.instance.handler.sendEmptyMessage(9);
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownDialog() instanceof NormalDialog, 20000));
		Dialog ask = AppHarness.shownDialog();
		TextView end = null;
		for (View b : new View[]{ask.getWindow().getDecorView()}) {
			end = findText(b, "结束");
		}
		assertNotNull(end);
		// Ending the ride uploads the log and opens the points dialog.
		end.performClick();
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownDialog() instanceof JifenDialog, 20000));
		String shown = AppHarness.describe(main) + texts(AppHarness.shownDialog());
		// The two logged stations show as "2站" and "2 积分".
		assertTrue(shown, shown.contains("2站") && shown.contains("2 积分"));
		// Once the ride is uploaded, ridinglog is emptied.
		assertTrue(new DBHelper(main).querySQL("select * from ridinglog", null).isEmpty());
	}

	/**
	 * This searches depth first and returns the first TextView whose text equals the given text,
	 * or null.
	 */
	private static TextView findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * This gathers every TextView's text in the dialog, one per line, so the checks can search it
	 * as one string.
	 */
	private static String texts(Dialog d) {
		StringBuilder sb = new StringBuilder();
		collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
