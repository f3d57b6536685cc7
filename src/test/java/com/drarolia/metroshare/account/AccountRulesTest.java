/*
 * Checks AppTools' phone and ID card rules and a round trip through the DES helper. phone wraps a
 * string in an EditText, because isPhone reads its input from a view.
 */
package com.drarolia.metroshare.account;

import android.widget.EditText;

import com.drarolia.metroshare.common.AppTools;
import com.drarolia.metroshare.common.DES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The account screens' input rules (phone, ID card) and the DES the captcha token and wallet passwords use. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	private static boolean phone(String s) {
		EditText e = new EditText(RuntimeEnvironment.getApplication());
		e.setText(s);
		return AppTools.isPhone(e);
	}

	@Test
	public void phoneNumbersAreElevenDigitsStartingWith13To19() {
		assertTrue(phone("13800000000"));
		// Passes despite the surrounding spaces, so the phone check ignores them.
		assertTrue(phone(" 19912345678 "));
		assertFalse(phone("12800000000"));
		assertFalse(phone("1380000000"));
		assertFalse(phone("138000000001"));
		assertFalse(phone("1380000000a"));
		assertFalse(phone(""));
	}

	@Test
	public void idCardsAreFifteenDigitsOrEighteenWithTheRightCheckCode() {
		assertTrue(AppTools.isIdCard("11010519491231002X"));
		assertTrue(AppTools.isIdCard("11010519491231002x"));
		assertTrue(AppTools.isIdCard("110105491231002"));
		// These are the same first 17 digits as the valid number, with check code 1 instead of X,
		// so only the check code is wrong.
		assertFalse(AppTools.isIdCard("110105194912310021"));
		assertFalse(AppTools.isIdCard("11010519491231002"));
		assertFalse(AppTools.isIdCard(null));
	}

	@Test
	public void desRoundTripsAndHidesThePlainText() {
		String plain = "13800000000_192.168.1.1_android_1700000000000";
		String secret = DES.encryptDES(plain);
		assertNotEquals(plain, secret);
		// The encrypted text must contain no line break.
		assertFalse(secret.contains("\n"));
		assertEquals(plain, DES.decryptDES(secret));
		// Text that is not valid DES output decrypts to null rather than throwing.
		assertEquals(null, DES.decryptDES("not des"));
	}
}
