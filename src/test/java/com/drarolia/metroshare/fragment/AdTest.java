/*
 * Runs a first start to the main screen, then launches again and steps through the started
 * activities until the start-up ad appears, with a 20 s limit. Tapping the ad's cover makes the ad
 * screen finish and open a BrowserActivity with the campaign address. The home tab's "more ads"
 * link then opens a list of three ads, and the ad with id AD2 is found by id and clicked to reach
 * SkillActivity.
 */
package com.drarolia.metroshare.fragment;

import android.app.Activity;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.IndexADActivity;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.activity.AdvertActivity;
import com.drarolia.metroshare.activity.BrowserActivity;
import com.drarolia.metroshare.activity.SkillActivity;
import com.drarolia.metroshare.entity.biz.dto.AdDto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Ads: the start-up ad's detail, the home tab's ad list. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
	}

	@Test
	public void theStartUpAdOpensItsCampaignAndTheAdListOpensEachAd() throws Exception {
		// first start (privacy, guide) to the main screen; the next start shows the start-up ad
		Activity main = AppHarness.startToMain(MainActivity.class);
		// A launch may pass through other screens first; every 200 ms the next started activity,
		// if any, becomes current, and after 20 s the assertion reports whichever was reached
		// last.
		Activity current = AppHarness.launch();
		long end = System.currentTimeMillis() + 20000;
		while (!(current instanceof IndexADActivity) && System.currentTimeMillis() < end) {
			AppHarness.waitFor(() -> false, 200);
			Activity next = AppHarness.followNext();
			if (next != null) {
				current = next;
			}
		}
		assertTrue(String.valueOf(current), current instanceof IndexADActivity);
		current.findViewById(R.id.img_cover).performClick();
		Activity ad = current;
		// The browser is only taken once the ad screen is finishing, so followNext returns the
		// activity the cover click started.
		assertTrue(AppHarness.waitFor(ad::isFinishing, 20000));
		Activity campaign = AppHarness.followNext();
		assertTrue(campaign instanceof BrowserActivity);
		assertEquals("http://app.example/campaign/C1/android", campaign.getIntent().getStringExtra("url"));

		// the home tab's "more ads": this period's ads, then the last period's
		main.findViewById(R.id.lin_advert_more).performClick();
		Activity adverts = AppHarness.followNext();
		assertTrue(adverts instanceof AdvertActivity);
		ListView list = adverts.findViewById(R.id.list_advert);
		// The list fills asynchronously; three rows means this period's ads plus the last
		// period's.
		assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 3, 20000));
		String shown = AppHarness.describe(adverts);
		assertTrue(shown, shown.contains("春季出行节") && shown.contains("本期") && shown.contains("往期"));
		assertEquals("AD3", ((AdDto) list.getAdapter().getItem(2)).getId()); // the last period
		// The AD2 row is searched for by id, so the test does not depend on where that ad sits in
		// the list.
		int seckill = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("AD2".equals(((AdDto) list.getAdapter().getItem(i)).getId())) {
				seckill = i;
				break;
			}
		}
		list.performItemClick(null, seckill, seckill);
		assertTrue(AppHarness.followNext() instanceof SkillActivity);
	}
}
