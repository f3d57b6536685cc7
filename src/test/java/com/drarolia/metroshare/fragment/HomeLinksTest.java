package com.drarolia.metroshare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.SubwayBaseActivity;
import com.drarolia.metroshare.express.core.ExpressTabActivity;
import com.drarolia.metroshare.express.views.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** The home tab's station info and banner, the news tab, and the station coupons screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
	}

	@Test
	public void stationInfoBannerNewsTabAndStationCoupons() throws Exception {
		Activity main = AppHarness.startToMain(MainActivity.class);
		// the nearest station's info: its nearest entrance first, its first/last trains
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(main).contains("8号口"), 20000));
		String home = AppHarness.describe(main);
		assertTrue(home, home.contains("1号线") && home.contains("广场地下停车库"));

		// a banner picture opens its ad's campaign
		ViewGroup banner = main.findViewById(R.id.banner);
		// Both banner pictures must be added before the first one is clicked.
		assertTrue(AppHarness.waitFor(() -> banner.getChildCount() == 2, 20000));
		banner.getChildAt(0).performClick();
		// followNext is polled until the browser opens; an exception counts as not yet.
		assertTrue(AppHarness.waitFor(() -> {
			try {
				Activity a = AppHarness.followNext();
				return a instanceof BrowserActivity && "http://metro.example/campaign/C1/android".equals(a.getIntent().getStringExtra("url"));
			} catch (Exception e) {
				return false;
			}
		}, 20000));

		// the news tab
		ExpressTabActivity.instance.setTabSelected(1, false);
		// the news tab: its first category 早报, five news
		assertTrue(AppHarness.waitFor(() -> main.findViewById(R.id.refreshListView) != null, 20000));
		// Found only after the news tab has built its view.
		RefreshListView news = main.findViewById(R.id.refreshListView);
		// The adapter also counts the pull-to-refresh header and the footer; 5 counts only news
		// rows.
		assertTrue(AppHarness.waitFor(() -> news.getAdapter() != null
				&& news.getAdapter().getCount() - news.getHeaderViewsCount() - news.getFooterViewsCount() == 5, 20000));
		assertTrue(AppHarness.describe(main).contains("地铁1号线今起延长运营半小时"));

		// the station coupons screen (SubwayBaseActivity, target ADcouponFragment, sid): the coupons of 人民广场
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubwayBaseActivity.class);
		// "target" picks the fragment the screen hosts, and "sid" picks the station.
		intent.putExtra("target", SystemConfig.ADCOUPON_FRAGMENT);
		intent.putExtra("sid", "S102");
		// Built directly rather than through a tap; setup runs create, start and resume.
		Activity coupons = Robolectric.buildActivity(SubwayBaseActivity.class, intent).setup().get();
		ListView list = coupons.findViewById(R.id.list_lable);
		// Waits for the station's two coupons to load.
		assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 2, 20000));
		assertTrue(AppHarness.describe(coupons).contains("咖啡立减5元"));
	}
}
