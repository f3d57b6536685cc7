package com.drarolia.metroshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drarolia.metro.best.R;
import com.drarolia.metroshare.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The shopping cart: the server's cart by merchant, selection and totals, counts, delete, and on to the order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen: both merchants of the cart in view
public class ShopCartTest {

	@Before
	public void setUp() throws Exception {
		Mall.login();
		// what the product pages put in the cart: 2 cards and a train model from its flash sale (地铁文创店), a coffee voucher
		// (站台咖啡); the same cart for each test, as a test's changes reach the server
		for (String id : new String[]{"1001", "1002", "1003"}) {
			// Each line is removed first, so every test starts from the same three lines whatever
			// an earlier test left on the server.
			Mall.server("mall/cart/remove", "ID", id);
		}
		Mall.addToCart("1001", 2);
		// Added under promotion PR1, so the train model costs the sale's 59.
		Mall.server("mall/cart/add", "ID", "1002", "quantity", "1", "promotionID", "PR1");
		Mall.addToCart("1003", 1);
	}

	private static Activity openCart() {
		Activity cart = Robolectric.buildActivity(ShopCartActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopCartActivity.class)).setup().get();
		// The first line showing means the cart has loaded.
		assertTrue(AppHarness.waitFor(() -> AppHarness.describe(cart).contains("地铁纪念卡"), 20000));
		return cart;
	}

	private static View at(Activity a, int id, int index) {
		// Only shown views count, in screen order, so an index picks a merchant or a line by its
		// place, and controls hidden outside edit mode are not counted.
		List<View> views = Mall.all(Mall.root(a), id);
		return views.get(index);
	}

	private static String total(Activity a, int merchant) {
		return ((TextView) at(a, R.id.tv_total, merchant)).getText().toString();
	}

	private static void click(Activity a, int id, int index) {
		at(a, id, index).performClick();
		Mall.settle();
	}

	@Test
	public void cartListsTheServersCartSelectsCountsAndDeletes() throws Exception {
		Activity cart = openCart();
		String shown = AppHarness.describe(cart);
		assertTrue(shown.contains("地铁文创店") && shown.contains("地铁纪念卡") && shown.contains("列车模型") && shown.contains("咖啡兑换券"));
		assertTrue(shown.contains("×2"));

		// select the whole merchant: 2 × 20 + the sale's 59
		((CheckBox) at(cart, R.id.check_merchant, 0)).setChecked(true);
		Mall.settle();
		// 2 × 20 + 59 = 99; the other merchant, with nothing selected, shows 0.00.
		assertEquals("￥99.0", total(cart, 0));
		assertEquals("￥0.00", total(cart, 1));

		// edit: one more card, then one less
		click(cart, R.id.btn_cart_edt, 0);
		assertEquals("完成", ((TextView) at(cart, R.id.btn_cart_edt, 0)).getText().toString());
		click(cart, R.id.btn_sku_plus, 0);
		assertEquals("3", ((TextView) at(cart, R.id.tv_sku_editnum, 0)).getText().toString());
		// 3 × 20 + 59 = 119.
		assertEquals("￥119.00", total(cart, 0));
		click(cart, R.id.btn_sku_minus, 0);
		click(cart, R.id.btn_sku_minus, 0);
		// The count stops at 1: three taps from 3 leave 1, and 1 × 20 + 59 = 79.
		click(cart, R.id.btn_sku_minus, 0); // not below 1
		assertEquals("1", ((TextView) at(cart, R.id.tv_sku_editnum, 0)).getText().toString());
		assertEquals("￥79.00", total(cart, 0));

		// deselect the train model: only the card counts, the merchant is no longer all selected
		((CheckBox) at(cart, R.id.check_sku, 1)).setChecked(false);
		Mall.settle();
		assertEquals("￥20.00", total(cart, 0));
		assertTrue(!((CheckBox) at(cart, R.id.check_merchant, 0)).isChecked());

		// delete the train model, then the coffee voucher: its merchant leaves the cart
		click(cart, R.id.btn_sku_delete, 1);
		assertEquals("￥20.00", total(cart, 0));
		assertTrue(!AppHarness.describe(cart).contains("列车模型"));
		// The second merchant needs edit mode for its delete button to show.
		click(cart, R.id.btn_cart_edt, 1);
		click(cart, R.id.btn_sku_delete, 1);
		assertTrue(!AppHarness.describe(cart).contains("站台咖啡"));
		assertTrue(AppHarness.describe(cart).contains("地铁纪念卡"));

		// the server keeps them: the cart opened again holds one card alone, and its order is priced on that count
		Activity again = openCart();
		String held = AppHarness.describe(again);
		assertTrue(held, held.contains("×1") && !held.contains("列车模型") && !held.contains("站台咖啡"));
		((CheckBox) at(again, R.id.check_merchant, 0)).setChecked(true);
		((RadioButton) at(again, R.id.radio_delivery_0, 0)).setChecked(true);
		// Index 0, as only one merchant is left.
		click(again, R.id.btn_sku_submit, 0);
		Activity order = AppHarness.followNext();
		// One card: 1 × 20 = 20.00.
		assertTrue(AppHarness.waitFor(() -> Mall.text(order, R.id.tv_total).equals("￥20.00"), 20000));
	}

	@Test
	public void submitNeedsADeliveryModeAChosenItemAndOneTheItemsSupport() throws Exception {
		Activity cart = openCart();
		// the coffee shop only serves in store: its "delivery" choice is hidden
		assertEquals(1, Mall.all(at(cart, R.id.radiogroup_delivery, 1), R.id.radio_delivery_1).size());
		assertEquals(0, Mall.all(at(cart, R.id.radiogroup_delivery, 1), R.id.radio_delivery_0).size());

		click(cart, R.id.btn_sku_submit, 0);
		// A missing delivery mode is reported before a missing item.
		assertEquals("请选择配送方式", Mall.toast());

		((RadioButton) at(cart, R.id.radio_delivery_1, 0)).setChecked(true);
		click(cart, R.id.btn_sku_submit, 0);
		assertEquals("请选择商品", Mall.toast());

		// the train model is delivered only: in-store is refused and it is deselected
		((CheckBox) at(cart, R.id.check_merchant, 0)).setChecked(true);
		Mall.settle();
		click(cart, R.id.btn_sku_submit, 0);
		assertEquals("列车模型不支持所选的配送方式", Mall.toast());
		// The line that does not support the mode is deselected, and no order screen opens.
		assertTrue(!((CheckBox) at(cart, R.id.check_sku, 1)).isChecked());
		assertNull(AppHarness.followNext());
	}

	@Test
	public void submitOpensTheOrderOfTheChosenItems() throws Exception {
		Activity cart = openCart();
		((CheckBox) at(cart, R.id.check_sku, 1)).setChecked(true); // the train model
		Mall.settle();
		((RadioButton) at(cart, R.id.radio_delivery_0, 0)).setChecked(true); // delivered
		click(cart, R.id.btn_sku_submit, 0);
		Activity order = AppHarness.followNext();
		assertTrue(order instanceof OrderTradeActivity);
		// The train model alone at the sale's 59.
		assertTrue(AppHarness.waitFor(() -> Mall.text(order, R.id.tv_total).equals("￥59.00"), 20000));
		String shown = AppHarness.describe(order);
		assertTrue(shown, shown.contains("地铁文创店") && shown.contains("列车模型") && !shown.contains("地铁纪念卡"));
		assertEquals("配送", Mall.text(order, R.id.tv_delivery));
	}
}
