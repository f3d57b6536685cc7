/*
 * Robolectric tests of the mall screens: points mall, merchant page, product page and flash sale.
 * Each test builds its activity from an explicit intent whose "target" extra names a SystemConfig
 * screen. The test then waits for server data to show, or for the next started activity via
 * AppHarness.followNext. Every test runs after Mall.login().
 */
package com.drarolia.metroshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.config.SystemConfig;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.entity.mall.CampaignSekill;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.fragment.MerchantIndexFragment;
import com.drarolia.metroshare.fragment.PointMallFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The points mall, a merchant's page, a product page and the flash sale, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MallScreensTest {

	@Before
	public void setUp() throws Exception {
		Mall.login();
	}

	/**
	 * setup() drives the activity through create, start and resume, so its views and fragments
	 * exist when this returns.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	@Test
	public void pointMallShowsTheUserAndItsPointsAndOpensTheCart() throws Exception {
		Intent it = intent(PointMallActivity.class).putExtra("target", SystemConfig.MYPOINT_FRAGMENT);
		Activity mall = start(PointMallActivity.class, it);
		assertTrue(AppHarness.waitFor(() -> Mall.text(mall, R.id.tv_nickname).equals("示例用户"), 20000));
		// The points line ends with a full-width colon followed by 0, so this seed user has no
		// points.
		assertTrue(Mall.text(mall, R.id.tv_point).endsWith("：0"));
		// the shop page is asked for with the user's token
		PointMallFragment shop = (PointMallFragment) ((PointMallActivity) mall).getSupportFragmentManager()
				.findFragmentById(R.id.activity_main_container);
		// The URL is passed as the assertion message so a failure shows what was requested.
		assertTrue(shop.getUrl(), shop.getUrl().endsWith("&access_token=" + Login.getInstance().getAccess_token()));
		mall.findViewById(R.id.img_cart).performClick();
		assertTrue(AppHarness.followNext() instanceof ShopCartActivity);
	}

	@Test
	public void merchantPageShowsTheMerchantFromTheServer() throws Exception {
		Intent it = intent(MerchantIndexActivity.class).putExtra("target", SystemConfig.ACTIVITY_MERCHANT_INDEX)
				.putExtra("merchantID", "MC2");
		Activity page = start(MerchantIndexActivity.class, it);
		assertTrue(AppHarness.waitFor(() -> Mall.text(page, R.id.topbar_title).equals("站台咖啡"), 20000));
		MerchantIndexFragment shop = (MerchantIndexFragment) ((MerchantIndexActivity) page).getSupportFragmentManager()
				.findFragmentById(R.id.activity_main_container);
		// The merchantID extra "MC2" becomes the mid query value of the page URL.
		assertEquals("http://merchant-portal.example/merchant/index/android?mid=MC2", shop.getUrl());
	}

	@Test
	public void productPageOpensTheCart() throws Exception {
		Intent it = intent(SubwayBaseActivity.class).putExtra("target", SystemConfig.SKU_FRAGMENT)
				.putExtra("url", "http://metro.example/shop/product/1001/android").putExtra("shareImg", "product/1001.jpg")
				.putExtra("shareDesc", "地铁纪念卡\n优惠价:￥20.00");
		Activity page = start(SubwayBaseActivity.class, it);
		Mall.settle();
		page.findViewById(R.id.img_shopcart).performClick();
		assertTrue(AppHarness.followNext() instanceof ShopCartActivity);
	}

	@Test
	public void flashSaleListsTheSaleAndOpensARunningOne() throws Exception {
		Activity sale = start(SkillActivity.class, intent(SkillActivity.class));
		ListView list = sale.findViewById(R.id.list_starting);
		// The adapter is filled asynchronously, so the test polls until it holds exactly the one
		// sale.
		assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 1, 20000));
		assertTrue(AppHarness.describe(sale).contains("列车模型限时秒杀"));
		boolean running = CampaignSekill.getCampaignSekill().getStarting() != null;
		// the countdown: hours to the sale's end, or to its start when it has not begun
		long until = running ? CampaignSekill.getCampaignSekill().getStarting().getEndTime()
				: CampaignSekill.getCampaignSekill().getNotBegin().getStartTime();
		long hours = (until - System.currentTimeMillis()) / 3600000L;
		String shownHours = ((android.widget.TextView) sale.findViewById(R.id.skill_timeh)).getText().toString();
		// %02d pads to two digits, so 5 must appear as "05" or "06".
		assertTrue(shownHours, shownHours.equals(String.format("%02d", hours)) || shownHours.equals(String.format("%02d", hours + 1)));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity next = AppHarness.followNext();
		// A running sale opens the product screen for its sid and promotion. One not yet begun
		// starts nothing, so followNext gives null.
		if (running) {
			assertTrue(next instanceof SubwayBaseActivity);
			assertTrue(next.getIntent().getStringExtra("url").contains("sid=1002&promotionID=PR1"));
		} else {
			assertEquals(null, next);
		}
	}
}
