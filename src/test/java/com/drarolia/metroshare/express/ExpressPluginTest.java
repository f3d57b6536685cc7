package com.drarolia.metroshare.express;

import android.app.Activity;
import android.widget.TextView;

import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.LoginActivity;
import com.drarolia.metroshare.activity.OrderTradeActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.express.cache.Cache;
import com.drarolia.metroshare.express.core.ExpressActivity;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.fragment.SkuFragment;
import com.drarolia.metroshare.activity.ZhantaiActivity;
import com.drarolia.metroshare.express.core.engine.ExpressBundle;
import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.IndexActivity;
import android.content.Intent;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.BrowserH5Activity;
import com.drarolia.metroshare.fragment.BrowserFragment;
import org.robolectric.RuntimeEnvironment;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ExpressPlugin's actions, called as a page's cordova.exec calls them, on the screens of the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ExpressPluginTest {

	private Activity main;
	private CordovaWebView home;

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
		main = AppHarness.startToMain(MainActivity.class);
		List<ExpressFragment> tabs = ReflectionHelpers.getField(main, "tabFragments");
		home = ReflectionHelpers.getField(tabs.get(0), "appView");
	}

	/**
	 * Every ExpressPlugin call here waits up to 5 seconds.
	 */
	private String exec(CordovaWebView view, String action, String args) {
		return PageJs.exec(view, "ExpressPlugin", action, args, 5000);
	}

	@Test
	public void changePageOpensAWebScreenThatGetsItsArgumentsAndGoesBack() throws Exception {
		// The arguments are url, params, then options.
		assertTrue(exec(home, "changePage", "[\"detail.html\",{\"id\":\"7\"},{\"title\":\"详情\"}]").startsWith("S"));
		Activity page = AppHarness.followNext();
		assertTrue(page instanceof ExpressActivity);
		// The title from the options shows on the TopBar.
		assertTrue(AppHarness.describe(page).contains("详情")); // the TopBar
		// mainArguments hands back exactly what changePage was given.
		String args = exec(AppHarness.webView(page), "mainArguments", "[]");
		assertTrue(args, args.contains("\"url\":\"detail.html\"") && args.contains("\"params\":{\"id\":\"7\"}")
				&& args.contains("\"title\":\"详情\""));
		exec(AppHarness.webView(page), "back", "[]");
		// back finishes the web screen.
		assertTrue(page.isFinishing());
	}

	@Test
	public void storageKeepsPageValuesPerStoreAndTheTokenInTheAppCache() {
		assertTrue(exec(home, "storage", "[\"local\",\"set\",\"cart\",{\"n\":2}]").startsWith("S"));
		// get answers with the stored JSON at its end.
		assertTrue(exec(home, "storage", "[\"local\",\"get\",\"cart\"]").endsWith("{\"n\":2}"));
		assertTrue(exec(home, "storage", "[\"session\",\"set\",\"s\",{\"x\":1}]").startsWith("S"));
		// all returns each value as a JSON string, so {"x":1} comes back escaped.
		assertTrue(exec(home, "storage", "[\"session\",\"all\"]").endsWith("{\"s\":\"{\\\"x\\\":1}\"}"));
		assertTrue(exec(home, "storage", "[\"session\",\"clear\"]").startsWith("S"));
		assertTrue(exec(home, "storage", "[\"session\",\"all\"]").endsWith("{}"));
		assertTrue(exec(home, "storage", "[\"local\",\"remove\",\"cart\"]").startsWith("S"));
		assertTrue(exec(home, "storage", "[\"local\",\"all\"]").endsWith("{}"));
		// a key with no value: the page still gets its answer
		assertTrue("no answer to a get of an unset key", String.valueOf(exec(home, "storage", "[\"local\",\"get\",\"nope\"]")).startsWith("S"));

		// the token goes to the app's token store, and removing it marks the member screens to reload
		exec(home, "storage", "[\"local\",\"set\",\"access_token\",\"T1\"]");
		// An access_token set from the page lands in the app's Cache token.
		assertEquals("T1", Cache.getToken(main));
		assertTrue(exec(home, "storage", "[\"local\",\"get\",\"access_token\"]").endsWith("T1"));
		// The flag is cleared first, so the check below proves the remove set it.
		SystemConfig.tokenchange_member = false;
		exec(home, "storage", "[\"local\",\"remove\",\"access_token\"]");
		// After the remove, the cached token is null, not empty.
		assertNull(Cache.getToken(main));
		assertTrue(SystemConfig.tokenchange_member);

		// wrong arguments
		assertTrue(exec(home, "storage", "[\"disk\",\"get\",\"k\"]").contains("参数错误"));
		// A get without a key is an argument error.
		assertTrue(exec(home, "storage", "[\"local\",\"get\"]").contains("参数错误"));
		// An unknown operation is an argument error.
		assertTrue(exec(home, "storage", "[\"local\",\"move\",\"k\"]").contains("参数错误"));
	}

	@Test
	public void routeStartEndAndArrivalReminderReachTheTabsAndTheServer() {
		// setstart reads poiid1/pname1, and setend reads poiid2/pname2.
		exec(home, "setstart", "[{\"poiid1\":\"S101\",\"pname1\":\"北站\"}]");
		exec(home, "setend", "[{\"poiid2\":\"S204\",\"pname2\":\"西郊\"}]");
		// setend also selects tab 2. The update is asynchronous, so it is polled.
		assertTrue(AppHarness.waitFor(() -> "S204".equals(SystemConfig.homeesid) && ExpressTabActivity.selectIndex == 2, 20000));
		assertEquals("北站", SystemConfig.homesname);
		exec(home, "cancelstart", "[]");
		// cancelstart leaves the start sid as an empty string, not null.
		assertTrue(AppHarness.waitFor(() -> "".equals(SystemConfig.homessid), 20000));

		// The id is cleared first so the wait below sees one made by setnotice.
		SystemConfig.remindStationID = "";
		// (not the station the phone is at: arriving there ends the reminder)
		exec(home, "setnotice", "[{\"poiid2\":\"S204\",\"pname2\":\"西郊\"}]");
		assertTrue(AppHarness.waitFor(() -> SystemConfig.remindStationID.startsWith("R"), 20000));
		// setnotice also keeps the target station's sid in noticesid.
		assertEquals("S204", SystemConfig.noticesid);
		exec(home, "removenotice", "[]");
		assertTrue(AppHarness.waitFor(() -> "".equals(SystemConfig.remindStationID), 20000));
		assertEquals("", SystemConfig.noticesid);
	}

	@Test
	public void orderingLoginAndAddToCartGoToTheirScreens() throws Exception {
		exec(home, "ordering", "[{\"merchantID\":\"M1\",\"orderid\":\"O1\",\"delivery\":\"1\"}]");
		// ordering starts its screen later, so the start is polled for.
		assertTrue(AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
		Activity order = AppHarness.followNext();
		assertTrue(order instanceof OrderTradeActivity);
		// The order map travels in bundle "b" as a serializable under "map", and its contents are
		// read through getMap.
		assertEquals("O1", ReflectionHelpers.<java.util.Map<?, ?>>callInstanceMethod(
				order.getIntent().getBundleExtra("b").getSerializable("map"), "getMap").get("orderid"));

		exec(home, "login", "[]");
		assertTrue(AppHarness.followNext() instanceof LoginActivity);

		// a product page (goskudetail) adds to the cart
		assertTrue(exec(home, "changePage", "[\"sku\",{\"_controller\":{\"_target\":\"sku.html\"}},{\"target\":\"goskudetail\"}]").startsWith("S"));
		// goskudetail opens a SubwayBaseActivity that holds a SkuFragment with its own web view.
		Activity sub = AppHarness.followNext();
		assertTrue(sub instanceof SubwayBaseActivity);
		SkuFragment sku = ReflectionHelpers.getField(sub, "skufragment");
		// The count is reset so that one add reads as exactly 1.
		SystemConfig.shopcartnum = 0;
		exec(ReflectionHelpers.getField(sku, "appView"), "addtoshopcart", "[]");
		assertEquals(1, SystemConfig.shopcartnum);
		// Adding to the cart leaves the product screen open.
		assertFalse(sub.isFinishing());
	}

	@Test
	public void changePageRoutesTargetsToTheirScreensAndAsksForSignInWhereNeeded() throws Exception {
		// a signed-in-only page without a token: the sign-in screen instead, and the page is told the switch failed
		assertTrue(exec(home, "changePage", "[\"orders.html\",{},{\"hasLogin\":true}]").contains("页面切换失败"));
		// The sign-in screen opens even though the page gets a failure answer.
		assertTrue(AppHarness.followNext() instanceof LoginActivity);
		// the cart needs a sign-in too
		exec(home, "changePage", "[\"cart.html\",{},{\"target\":\"goshopcart\"}]");
		assertTrue(AppHarness.followNext() instanceof LoginActivity);
		// a station page
		exec(home, "changePage", "[\"station.html\",{\"sid\":\"S102\"},{\"target\":\"gostationinfo\"}]");
		// This start is taken from the queue without being followed, since only its intent is
		// checked.
		Intent station = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ZhantaiActivity.class.getName(), station.getComponent().getClassName());
		// The page URL travels inside the ExpressBundle extra.
		assertEquals("station.html", ((ExpressBundle) station.getSerializableExtra("expressBundle")).getUrl());
		// a campaign on another site goes to the phone's browser
		exec(home, "changePage", "[\"https://campaign.example/c1\",{},{\"target\":\"campaignlink\"}]");
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// An outside campaign link goes out as ACTION_VIEW with the URL as data.
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://campaign.example/c1", web.getDataString());
		// any other target is a new web screen; "app_name" as title is the app's name
		exec(home, "changePage", "[\"about.html\",{},{\"target\":\"nosuch\",\"title\":\"app_name\"}]");
		Activity page = AppHarness.followNext();
		assertTrue(page instanceof ExpressActivity);
		// The title "app_name" is swapped for the R.string.app_name text.
		assertTrue(AppHarness.describe(page).contains(main.getString(R.string.app_name)));
	}

	@Test
	public void thePageScriptBridgeSetsTheTitleAndOpensBrowsers() throws Exception {
		exec(home, "changePage", "[\"news.html\",{},{\"title\":\"资讯\"}]");
		Activity page = AppHarness.followNext();
		android.webkit.WebView web = (android.webkit.WebView) AppHarness.webView(page).getView();
		// The page's script bridge is registered under __ExpressJSEngine__. Its methods are called
		// by reflection.
		Object bridge = shadowOf(web).getJavascriptInterface("__ExpressJSEngine__");
		ReflectionHelpers.callInstanceMethod(bridge, "setPageTitle",
				ReflectionHelpers.ClassParameter.from(String.class, "今日资讯"));
		// setPageTitle replaces the title the screen opened with.
		assertTrue(AppHarness.describe(page).contains("今日资讯"));

		ReflectionHelpers.callInstanceMethod(bridge, "gonewdetail",
				ReflectionHelpers.ClassParameter.from(String.class, "http://news-app.example/n1.html"),
				ReflectionHelpers.ClassParameter.from(String.class, "新线开通"));
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), detail.getComponent().getClassName());
		// ".html" is dropped from the URL: "n1.html" becomes "n1".
		assertEquals("http://news-app.example/n1", detail.getStringExtra("url"));
		// The share title is kept in the static BrowserFragment.sharetitle.
		assertEquals("新线开通", BrowserFragment.sharetitle);

		ReflectionHelpers.callInstanceMethod(bridge, "newbrowser",
				ReflectionHelpers.ClassParameter.from(String.class, "http://app.example/ad/AD1"));
		Intent h5 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BrowserH5Activity.class.getName(), h5.getComponent().getClassName());
		// The extra defaults to true here, so a missing extra fails the check.
		assertFalse(h5.getBooleanExtra("fromandroid", true));
	}
}
