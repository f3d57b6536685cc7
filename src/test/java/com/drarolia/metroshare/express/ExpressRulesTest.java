package com.drarolia.metroshare.express;

import android.widget.ImageView;
import android.widget.TextView;

import com.drarolia.metroshare.common.CheckElaAddress;
import com.drarolia.metroshare.entity.mall.ShoppingCartBean;
import com.drarolia.metroshare.express.core.engine.ExpressOption;
import com.drarolia.metroshare.express.utils.TransformUtils;
import com.drarolia.metroshare.listener.ShoppingCartBiz;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the express jobs rest on: ELA address checksum, cart selection and totals, JSON⇄object mapping. */
@RunWith(RobolectricTestRunner.class)
public class ExpressRulesTest {

	/** Base58Check of prefix + 20 bytes, as an ELA wallet writes its addresses. */
	private static String address(int prefix, byte fill) throws Exception {
		// The 21 bytes are the version prefix followed by 20 fill bytes.
		byte[] data = new byte[21];
		Arrays.fill(data, fill);
		data[0] = (byte) prefix;
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		// The checksum is the first 4 bytes of a double SHA-256 over those 21 bytes.
		byte[] sum = sha.digest(sha.digest(data));
		// 25 = 21 data bytes + 4 checksum bytes.
		byte[] all = Arrays.copyOf(data, 25);
		System.arraycopy(sum, 0, all, 21, 4);
		StringBuilder sb = new StringBuilder();
		// Signum 1 reads the bytes as unsigned. A leading byte of 0x80 or more would otherwise
		// make n negative.
		BigInteger n = new BigInteger(1, all);
		BigInteger b58 = BigInteger.valueOf(58);
		// Digits come out least significant first, hence the reverse at the end. The prefix byte
		// is never zero here, so no leading '1' digits are needed.
		while (n.signum() > 0) {
			BigInteger[] qr = n.divideAndRemainder(b58);
			sb.append(CheckElaAddress.ALPHABET[qr[1].intValue()]);
			n = qr[0];
		}
		return sb.reverse().toString();
	}

	@Test
	public void elaAddressesNeedTheirChecksumAndAStandardOrMultisigPrefix() throws Exception {
		// The asserts show prefix 0x21 gives addresses starting with 'E' and 0x12 gives '8'.
		String standard = address(0x21, (byte) 7);
		assertTrue(standard, standard.startsWith("E") && CheckElaAddress.checkAddress(standard));
		String multisig = address(0x12, (byte) 9);
		assertTrue(multisig, multisig.startsWith("8") && CheckElaAddress.checkAddress(multisig));
		assertFalse(CheckElaAddress.checkAddress(address(0x17, (byte) 7))); // another chain's prefix
		char last = standard.charAt(standard.length() - 1);
		// Changing the last character breaks the checksum. A 'z' is changed to 'y' so the string
		// really differs.
		assertFalse(CheckElaAddress.checkAddress(standard.substring(0, standard.length() - 1) + (last == 'z' ? 'y' : 'z')));
		// '0', 'O', 'I' and 'l' are outside the Base58 alphabet.
		assertFalse(CheckElaAddress.checkAddress("0OIl"));
		assertFalse(CheckElaAddress.checkAddress(""));
	}

	/**
	 * Arguments alternate price and quantity. An odd count throws when the quantity is read.
	 * Product IDs run P0, P2, and so on.
	 */
	private static ShoppingCartBean shop(String... pricesAndNums) {
		ShoppingCartBean shop = new ShoppingCartBean();
		ArrayList<ShoppingCartBean.Goods> goods = new ArrayList<>();
		for (int i = 0; i < pricesAndNums.length; i += 2) {
			ShoppingCartBean.Goods g = new ShoppingCartBean.Goods();
			g.setProductID("P" + i);
			g.setPrice(pricesAndNums[i]);
			g.setNum(Integer.valueOf(pricesAndNums[i + 1]));
			goods.add(g);
		}
		shop.setGoods(goods);
		return shop;
	}

	@Test
	public void cartSelectionFollowsLinesShopsAndAllAndTotalsTheCheckedLines() {
		// Shop 0 holds 12.5×2 and 3×1. Shop 1 holds 0.1×3.
		List<ShoppingCartBean> cart = new ArrayList<>(Arrays.asList(shop("12.5", "2", "3", "1"), shop("0.1", "3")));
		assertFalse(ShoppingCartBiz.hasSelectedGoods(cart));

		// one line of a shop: the shop is selected only once all its lines are
		assertFalse(ShoppingCartBiz.selectOne(cart, 0, 0));
		assertFalse(cart.get(0).isGroupSelected());
		assertArrayEquals(new String[]{"1", "25"}, trim(ShoppingCartBiz.getShoppingCount(cart)));
		assertFalse(ShoppingCartBiz.selectOne(cart, 0, 1));
		assertTrue(cart.get(0).isGroupSelected());

		// a whole shop: all shops selected means all selected
		assertTrue(ShoppingCartBiz.selectGroup(cart, 1));
		assertTrue(cart.get(1).getGoods().get(0).isChecked());
		// Three checked lines give 25 + 3 + 0.3 = 28.3. The first value counts lines (3), not
		// items (6).
		assertArrayEquals(new String[]{"3", "28.3"}, trim(ShoppingCartBiz.getShoppingCount(cart)));

		// all, then none
		ImageView all = new ImageView(RuntimeEnvironment.getApplication());
		// The flag is the current all-selected state. Passing true clears everything and returns
		// false.
		assertFalse(ShoppingCartBiz.selectAll(cart, true, all));
		assertFalse(ShoppingCartBiz.hasSelectedGoods(cart));
		// Passing false selects every line and shop and returns true.
		assertTrue(ShoppingCartBiz.selectAll(cart, false, all));
		assertTrue(cart.get(1).isGroupSelected() && cart.get(0).getGoods().get(1).isChecked());

		// quantity: up, down, never below 1
		TextView num = new TextView(RuntimeEnvironment.getApplication());
		ShoppingCartBean.Goods g = cart.get(1).getGoods().get(0);
		// The quantity goes from 3 to 4.
		ShoppingCartBiz.addOrReduceGoodsNum(true, g, num);
		assertEquals(Integer.valueOf(4), g.getNum());
		g.setNum(1);
		ShoppingCartBiz.addOrReduceGoodsNum(false, g, num);
		// At 1, a decrease leaves the quantity at 1 and the label shows "1".
		assertEquals(Integer.valueOf(1), g.getNum());
		assertEquals("1", num.getText().toString());
	}

	/** Numbers as written, without trailing zeros ("25.00" is 25). */
	private static String[] trim(String[] v) {
		String[] out = new String[v.length];
		for (int i = 0; i < v.length; i++) {
			out[i] = new java.math.BigDecimal(v[i]).stripTrailingZeros().toPlainString();
		}
		return out;
	}

	@Test
	public void pageJsonMapsToBeansAndMapsAndBack() throws Exception {
		// changePage's options and params, as a page sends them
		JSONObject options = new JSONObject("{\"title\":\"详情\",\"target\":\"gopay\",\"hasLogin\":true,\"pageId\":\"img|desc\"}");
		// Page JSON keys fill the ExpressOption fields of the same name.
		ExpressOption o = TransformUtils.transform(options, ExpressOption.class);
		assertEquals("详情", o.getTitle());
		assertEquals("gopay", o.getTarget());
		assertTrue(o.getHasLogin());
		JSONObject back = TransformUtils.jsonWithObject(o, false);
		// The '|' in pageId survives the round trip.
		assertEquals("img|desc", back.getString("pageId"));
		assertEquals("gopay", back.getString("target"));

		Map<String, Object> params = TransformUtils.transform2Map(
				new JSONObject("{\"_controller\":{\"_target\":\"sku.html\",\"_type\":\"html\"},\"ids\":[1,2],\"n\":3}"), true);
		assertEquals("sku.html", ((Map<?, ?>) params.get("_controller")).get("_target"));
		// Whole numbers in arrays come back as Integer, not Long.
		assertEquals(Arrays.asList(1, 2), params.get("ids"));
		JSONObject again = TransformUtils.jsonWithMap(params);
		assertEquals("html", again.getJSONObject("_controller").getString("_type"));
		assertEquals(2, again.getJSONArray("ids").length());

		JSONArray pair = TransformUtils.jsonArrayWithValues("a", 1);
		// Values keep their order and types.
		assertEquals("[\"a\",1]", pair.toString());
		assertEquals("{\"message\":\"参数错误\"}", TransformUtils.jsonWithKeysAndValues("message", "参数错误").toString());
	}
}
