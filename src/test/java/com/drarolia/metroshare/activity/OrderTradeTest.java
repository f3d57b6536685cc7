/*
 * Walks the order confirmation screen from one cart line to the payment screen, and checks the
 * payment screen's paid branch. openOrder first adds the product to the server's cart, then builds
 * the same serialized map the cart passes in the "b" bundle, so the screen prices that single line
 * from the server. Address regions, stores and coupons are picked on child screens, and
 * Mall.returnResult hands their results back to the order screen. After each submit, the tests
 * read the saved order back from the server to check its state, address, cash amount and the used
 * coupon.
 */
package com.drarolia.metroshare.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.entity.SerializableMap;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Confirming and placing an order: address, store and coupon, then the payment screen (its stand-in answers unpaid). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OrderTradeTest {

	@Before
	public void setUp() throws Exception {
		Mall.login();
		// PayActivity.paid is static, so without this reset a value set by
		// paidPaymentOpensTheOrderPage would carry into the tests that run after it.
		PayActivity.paid = false;
	}

	/** The order screen as the cart's "结算" opens it for one chosen cart line. */
	private static Activity openOrder(String productId, String merchantId, int delivery) throws Exception {
		Mall.addToCart(productId, 1);
		// An IdentityHashMap compares keys by reference, and new String gives a key that is not
		// the shared literal, so repeated keys such as several "shopcart[]" lines can coexist as
		// the cart builds them.
		IdentityHashMap<String, Object> map = new IdentityHashMap<>();
		// Cart line format "sku_<product>|<merchant>|0", for example sku_1002|MC1|0.
		map.put(new String("shopcart[]"), "sku_" + productId + "|" + merchantId + "|0");
		map.put(new String("merchantID"), merchantId);
		// In these tests 2 gives the delivered form with address rows, and 3 gives the in-store
		// form with store and contact.
		map.put("delivery", delivery);
		SerializableMap m = new SerializableMap();
		m.setMap(map);
		Bundle b = new Bundle();
		b.putSerializable("map", m);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), OrderTradeActivity.class).putExtra("b", b);
		Activity order = Robolectric.buildActivity(OrderTradeActivity.class, it).setup().get();
		// The total starts with ￥ only once the server's trade has loaded, so later reads see
		// priced data.
		assertTrue(AppHarness.waitFor(() -> Mall.text(order, R.id.tv_total).startsWith("￥"), 20000));
		return order;
	}

	private static String dialogText() {
		Dialog d = AppHarness.shownDialog();
		// Returns null when no dialog is showing; otherwise it returns the dialog's content text.
		return d == null ? null : ((TextView) d.findViewById(R.id.dialog_content)).getText().toString();
	}

	private static void submit(Activity order) {
		order.findViewById(R.id.btn_sku_submit).performClick();
		// Lets the submit's server request and any screen it starts run before the test checks the
		// result.
		Mall.settle();
	}

	@Test
	public void deliveredOrderNeedsAnAddressThenGoesToAnUnpaidPayment() throws Exception {
		Activity order = openOrder("1002", "MC1", 2);
		// One unit of 1002 without the promotion id the cart tests add.
		assertEquals("￥88.00", Mall.text(order, R.id.tv_total));
		assertEquals(View.VISIBLE, order.findViewById(R.id.lin_addresslist_0).getVisibility());

		submit(order);
		// Without an address the submit shows this dialog and starts no screen.
		assertEquals("请选择收货地址", dialogText());
		AppHarness.shownDialog().dismiss();
		assertNull(AppHarness.followNext());

		// the address typed on the order screen, its region chosen on the region screen
		((EditText) order.findViewById(R.id.tv_adr_name)).setText("张三");
		((EditText) order.findViewById(R.id.tv_adr_consigneeaddress)).setText("人民大道1号");
		((EditText) order.findViewById(R.id.tv_adr_consigneemobile)).setText("13900000001");
		// The region row opens the region chooser, and its choice comes back as a result.
		order.findViewById(R.id.tr_adr_regionname).performClick();
		Activity regions = AppHarness.followNext();
		assertTrue(regions instanceof AdressChooseActivity);
		ListView list = regions.findViewById(R.id.list_region);
		// Two regions come from the server; tapping the first selects it and finishes the chooser.
		assertTrue(AppHarness.waitFor(() -> list.getAdapter().getCount() == 2, 20000));
		Mall.tapItem(list, 0);
		assertTrue(AppHarness.waitFor(regions::isFinishing, 20000));
		// returnResult asserts that the chooser finished and delivers its result code and data to
		// the order screen.
		Mall.returnResult(order, regions);
		assertEquals("中心区", Mall.text(order, R.id.tv_adr_regionname));
		// Saving the typed address fills the address card; its full address is the region name
		// followed by the street.
		order.findViewById(R.id.tv_addaddress).performClick();
		assertTrue(AppHarness.waitFor(() -> Mall.text(order, R.id.tv_name).equals("张三"), 20000));
		assertEquals("中心区人民大道1号", Mall.text(order, R.id.tv_consigneeAddress));

		submit(order);
		// The order screen finishes only after the server has saved the order and the payment
		// screen is started.
		assertTrue(AppHarness.waitFor(order::isFinishing, 20000)); // the server saved the order: the payment opens
		Activity pay = AppHarness.followNext();
		assertTrue(pay instanceof PayActivity);
		// The payment screen's order id is used below to read the order back from the server.
		String orderID = Mall.text(pay, R.id.tv_pay_orderid);
		assertTrue(order.isFinishing());
		assertEquals("待支付", Mall.text(pay, R.id.tv_pay_state));

		// the payment stand-in answers unpaid: the screen stays, the server's order stays unpaid
		pay.findViewById(R.id.btn_pay).performClick();
		// With paid false, the click leaves the screen open and shows only a toast.
		Mall.settle();
		assertEquals("支付未完成", Mall.toast());
		assertTrue(!pay.isFinishing());
		// The server's copy stays unpaid and keeps the typed consignee.
		JSONObject held = Mall.server("mall/order/trade", "orderID", orderID).getJSONObject("obj");
		assertEquals("unpaid", held.getString("state"));
		assertEquals("张三", held.getJSONObject("userAddress").getString("consigneeName"));
		// Saving the order removed its line from the server's cart, so the count is 0.
		assertEquals(0, Mall.server("mall/cart/num").getInt("num"));
	}

	@Test
	public void paidPaymentOpensTheOrderPage() throws Exception {
		// Opened directly with the extras the order screen passes: order id and merchant id.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("orderID", "O42").putExtra("mid", "MC1");
		Activity pay = Robolectric.buildActivity(PayActivity.class, it).setup().get();
		// Set after setup and before the click, so the click takes the paid branch.
		PayActivity.paid = true; // the test's own call: the billing service says paid
		pay.findViewById(R.id.btn_pay).performClick();
		Activity page = AppHarness.followNext();
		assertTrue(page instanceof BrowserActivity);
		// The order page's url embeds the order id: O42 gives .../order/O42/android.
		assertEquals("http://shop.example/api/user/order/O42/android", page.getIntent().getStringExtra("url"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void inStoreOrderTakesAStoreAContactAndACoupon() throws Exception {
		// a coupon of the coffee shop, taken as the station's coupon list takes it
		Map<String, Object> take = new HashMap<>();
		// Takes coupon C1 for the coffee shop; the call must return 0 for the test to go on.
		take.put("campaignID", "C1");
		assertEquals(0, (int) ScService.getInstance().doGetCampaignCouponOff(take, RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication()));

		// Product 1003 of MC2 in store: the screen fills in a default store and the user's number
		// as the contact.
		Activity order = openOrder("1003", "MC2", 3);
		assertEquals("到店消费", Mall.text(order, R.id.tv_delivery));
		assertEquals("北站咖啡", Mall.text(order, R.id.edt_adr_store));
		assertEquals("13800000000", Mall.text(order, R.id.edt_mobile));
		// 15.00 before any coupon; after the 5-off coupon the total drops to 10.0, which the
		// screen shows with one decimal place.
		assertEquals("￥15.00", Mall.text(order, R.id.tv_total));

		// the store from the store list
		order.findViewById(R.id.tr_adr_store).performClick();
		Activity stores = AppHarness.followNext();
		assertTrue(stores instanceof StoreListActivity);
		// Picks the first store in the list; choosing a store raises no dialog.
		Mall.tapItem(stores.findViewById(R.id.refreshListView), 0);
		Mall.returnResult(order, stores);
		assertEquals("北站咖啡", Mall.text(order, R.id.edt_adr_store));
		assertNull(AppHarness.shownDialog());

		// the coupon from the coupon list: 5 yuan off
		assertEquals("选择优惠券", Mall.text(order, R.id.tv_coupon));
		// The coupon row opens the list of the user's usable coupons, and the first one is C1's.
		order.findViewById(R.id.tr_coupon).performClick();
		Activity coupons = AppHarness.followNext();
		assertTrue(coupons instanceof OrderCouponListActivity);
		Mall.tapItem(coupons.findViewById(R.id.refreshListView), 0);
		Mall.returnResult(order, coupons);
		assertEquals("咖啡立减5元", Mall.text(order, R.id.tv_coupon));
		assertTrue(AppHarness.waitFor(() -> Mall.text(order, R.id.tv_total).equals("￥10.0"), 20000));

		// the contact is required
		((EditText) order.findViewById(R.id.edt_mobile)).setText("");
		submit(order);
		assertNull(AppHarness.followNext());
		((EditText) order.findViewById(R.id.edt_mobile)).setText("13800000000");
		submit(order);
		assertTrue(AppHarness.waitFor(order::isFinishing, 20000)); // the server saved the order: the payment opens
		Activity pay = AppHarness.followNext();
		assertTrue(pay instanceof PayActivity);
		JSONObject held = Mall.server("mall/order/trade", "orderID", Mall.text(pay, R.id.tv_pay_orderid)).getJSONObject("obj");
		assertEquals("unpaid", held.getString("state"));
		// The saved cash amount matches the shown total after the coupon, within 0.001.
		assertEquals(10.0, held.getJSONObject("ordertradeJson").getDouble("cashPay"), 0.001);
		// the coupon is used up
		assertEquals(0, Mall.server("mall/coupons", "state", "0", "deadlineSearch", "2").getInt("total"));
	}
}
