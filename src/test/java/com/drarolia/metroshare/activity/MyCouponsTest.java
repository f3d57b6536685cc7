package com.drarolia.metroshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.entity.Login;
import com.drarolia.metroshare.entity.mall.OrderTrade;
import com.drarolia.metroshare.service.ScService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My coupons and tickets (from paid orders), with their details and codes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MyCouponsTest {

	/**
	 * Static, so the two coupons are taken once for the whole class rather than before each test.
	 */
	private static boolean taken;

	@Before
	public void setUp() throws Exception {
		Mall.login();
		if (!taken) {
			// two coupons, taken as the station's coupon list takes them
			for (String campaign : new String[]{"C1", "C2"}) {
				Map<String, Object> take = new HashMap<>();
				take.put("campaignID", campaign);
				// The test expects 0 from the service for a take that succeeds.
				assertEquals(0, (int) ScService.getInstance().doGetCampaignCouponOff(take, RuntimeEnvironment.getApplication(),
						RuntimeEnvironment.getApplication()));
			}
			taken = true;
		}
	}

	private static Activity openMine() {
		// as "my coupons" on the "my" tab opens it
		Activity mine = Robolectric.buildActivity(MycartActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MycartActivity.class)).setup().get();
		// its coupons shown before the next tap (a tap while they load is ignored)
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(mine).contains("文创9折券"), 20000));
		return mine;
	}

	@Test
	public void couponsListedWithTheirDetailAndCode() throws Exception {
		// signed in on this device (a test before leaves the token but not the saved account); then the token runs out:
		// the list's first request is refused and the app signs in again with the saved account
		Login.getInstance().setAccess_token("");
		Mall.login();
		String old = Login.getInstance().getAccess_token();
		// From here on, the server refuses the token just issued.
		AppHarness.server().expireAccessTokens();
		Robolectric.buildActivity(MycartActivity.class, new Intent(RuntimeEnvironment.getApplication(), MycartActivity.class)).setup();
		// Only a non-empty token that differs from the refused one shows that the app signed in
		// again.
		assertTrue(AppHarness.waitFor(() -> Login.getInstance().getAccess_token().length() > 0
				&& !old.equals(Login.getInstance().getAccess_token()), 20000));

		Activity mine = openMine();
		assertTrue(AppHarness.describe(mine).contains("咖啡立减5元"));

		Mall.tapItem(mine.findViewById(R.id.refreshListView), 0);
		Activity detail = AppHarness.followNext();
		assertTrue(detail instanceof MycartDetailActivity);
		String name = Mall.text(detail, R.id.tv_couponName);
		JSONObject held = null;
		// The detail is matched to the server's coupon by name, as the two lists need not share an
		// order. If no name matches, held stays null and reading the code throws.
		for (int i = 0; i < 2; i++) {
			JSONObject c = Mall.server("mall/coupons").getJSONArray("rows").getJSONObject(i);
			if (c.getString("couponName").equals(name)) held = c;
		}
		String code = held.getString("code");
		assertTrue(AppHarness.waitFor(() -> Mall.text(detail, R.id.code).equals(code), 20000));

		// none has expired
		mine.findViewById(R.id.tv_state2).performClick();
		// The empty-state view showing means the expired tab loaded with no rows.
		assertTrue(AppHarness.waitFor(() -> mine.findViewById(R.id.lin_common_null).getVisibility() == View.VISIBLE, 20000));
		assertTrue(!AppHarness.describe(mine).contains("咖啡立减5元"));
	}

	@Test
	public void ticketsListedFromPaidOrdersWithTheirCode() throws Exception {
		// an in-store order of a coffee voucher, placed through the mall service as the order screen does
		Mall.addToCart("1003", 1);
		// Identity keys let a parameter name occur more than once; new String keeps this key apart
		// from any equal literal.
		Map<String, Object> cart = new IdentityHashMap<>();
		// A cart line is given as "sku_<product>|<merchant>|0".
		cart.put(new String("shopcart[]"), "sku_1003|MC2|0");
		// Delivery 3 is the in-store mode, as the order screen's in-store test shows.
		cart.put("delivery", 3);
		assertEquals(0, (int) ScService.getInstance().doGetOrderTrade(cart, RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication()));
		Map<String, Object> save = new HashMap<>();
		save.put("orderID", OrderTrade.getInstance().getOrdertradeJson().getOrderID());
		save.put("delivery", 3);
		save.put("storeID", OrderTrade.getInstance().getStorelist().get(0).getID());
		save.put("act", "save_order");
		JSONObject saved = new JSONObject(ScService.getInstance().doSaveOrderTrade(save, RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication()));
		String orderID = saved.getString("id");
		// A payState of "0" means the order is saved but not paid.
		assertEquals("0", saved.getString("payState"));

		// unpaid (the payment stand-in's answer): the tickets list stays empty
		Activity mine = openMine();
		mine.findViewById(R.id.card_goods).performClick();
		assertTrue(AppHarness.waitFor(() -> mine.findViewById(R.id.lin_common_null).getVisibility() == View.VISIBLE, 20000));
		assertTrue(!AppHarness.describe(mine).contains("咖啡兑换券"));

		// the payment service tells the server the order is paid: its ticket is listed with its code
		AppHarness.server().orderPaid(orderID);
		// A fresh screen, because the first one loaded its tickets before the order was paid.
		Activity paid = openMine();
		paid.findViewById(R.id.card_goods).performClick();
		ListView list = paid.findViewById(R.id.refreshListView);
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(paid).contains("咖啡兑换券"), 20000));
		Mall.tapItem(list, 0);
		Activity detail = AppHarness.followNext();
		assertTrue(detail instanceof MyTicketDetailActivity);
		assertEquals("站台咖啡", Mall.text(detail, R.id.tv_couponName0));
		// A ticket's code is the order id, a dash and the product: order O7 of product 1003 gives
		// "O7-1003".
		assertTrue(AppHarness.waitFor(() -> Mall.text(detail, R.id.code).equals(orderID + "-1003"), 20000));
	}
}
