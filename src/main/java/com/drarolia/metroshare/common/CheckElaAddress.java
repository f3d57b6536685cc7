/*
 * Validates an address string in several steps. It Base58-decodes the string with the listed
 * alphabet. It checks that the last four bytes equal the first four bytes of a double SHA-256 of
 * the rest. It then requires the payload's first byte to be one of two accepted values. A bad
 * character, short input, checksum mismatch or payload under 21 bytes all end in an exception that
 * checkAddress turns into false.
 */
package com.drarolia.metroshare.common;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class CheckElaAddress {
	/**
	 * 字母表
	 */
	public static final char[] ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".toCharArray();
	private static final char ENCODED_ZERO;
	private static final int[] INDEXES;
	
	static {
		
		ENCODED_ZERO = ALPHABET[0];

		// Maps an ASCII code to its digit value, for example '1' to 0 and 'A' to 9; characters
		// outside the alphabet stay -1.
		INDEXES = new int[128];

		Arrays.fill(INDEXES, -1);

		for (int i = 0; i < ALPHABET.length; i++) {

			INDEXES[ALPHABET[i]] = i;
		}
	}
	
	/**
	 * 校验地址规则是否正确
	 * 
	 * @param address
	 * 
	 * @return
	 */
	public static boolean checkAddress(String address) {
		boolean result = false;
		try {
			byte[] data = ToScriptHash(address);
			result = (data[0] == 33 || data[0] == 18);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * 地址转换
	 * 
	 * @param address
	 * @return
	 */
	private static byte[] ToScriptHash(String address) {

		byte[] data = new byte[0];
		try {
			data = decodeChecked(address);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If decoding failed, data is empty and BigInteger rejects it with an exception. The round
		// trip through toByteArray yields the minimal signed form, which can drop a redundant
		// leading zero byte.
		BigInteger bigInteger = new BigInteger(data);

		byte[] ds = bigInteger.toByteArray();

		byte[] bys = new byte[21];

		// Throws when fewer than 21 bytes remain. checkAddress catches that and returns false.
		System.arraycopy(ds, 0, bys, 0, 21);

		return bys;
	}
	
	/**
	 * 解码并校验
	 * 
	 * @param input
	 * @return
	 * @throws Exception
	 */
	private static byte[] decodeChecked(String input) throws Exception {
		byte[] decoded = decode(input);

		if (decoded.length < 4) {

			throw new Exception("Input too short");
		}

		// The last four bytes are the stored checksum and the rest is the payload.
		byte[] data = Arrays.copyOfRange(decoded, 0, decoded.length - 4);
		byte[] checksum = Arrays.copyOfRange(decoded, decoded.length - 4, decoded.length);

		byte[] hash = hashTwice(data);
		byte[] expectedChecksum = Arrays.copyOfRange(hash, 0, 4);

		if (!Arrays.equals(checksum, expectedChecksum)) {
			throw new Exception("Checksum does not validate");
		}

		return data;
	}

	/**
	 * 两次SHA-256哈希
	 * 
	 * @param data
	 * @return
	 */
	private static byte[] hashTwice(byte[] data) {

		return hashTwice(data, 0, data.length);
	}
	
	/**
	 * hash值
	 * 
	 * @param data
	 * @param offset
	 * @param length
	 * @return
	 */
	private static byte[] hashTwice(byte[] data, int offset, int length) {

		MessageDigest digest = newDigest();

		digest.update(data, offset, length);

		// The inner digest() finishes the first hash and resets the digest, so the outer call
		// hashes the 32-byte result.
		return digest.digest(digest.digest());
	}
	
	/**
	 * 创建SHA-256摘要
	 * 
	 * @return
	 */
	private static MessageDigest newDigest() {
		try {
			// Every Java platform must provide SHA-256, so the checked exception is only rethrown
			// unchecked.
			return MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 地址解码
	 * 
	 * @param input
	 * @return
	 * @throws Exception
	 */
	private static byte[] decode(String input) throws Exception {

		if (input.length() == 0) {

			return new byte[0];
		}

		byte[] input58 = new byte[input.length()];

		for (int i = 0; i < input.length(); i++) {

			char c = input.charAt(i);

			// Characters at or above 128 are rejected before indexing, which keeps lookups inside
			// the 128-entry table.
			int digit = c < 128 ? INDEXES[c] : -1;

			if (digit < 0) {

				throw new Exception("Illegal character " + c + " at position " + i);
			}

			input58[i] = (byte) digit;
		}

		// Each leading '1' encodes a zero byte that the numeric division would lose, so they are
		// counted here and restored at the end.
		int zeros = 0;

		while (zeros < input58.length && input58[zeros] == 0) {

			++zeros;
		}

		// Each base-58 digit needs less than one byte, so the input length is always room enough.
		byte[] decoded = new byte[input.length()];

		int outputStart = decoded.length;

		// Repeatedly divides the base-58 number by 256 in place, filling bytes from the right. For
		// "21", digits [1,0] are 58: the first pass yields 58, the second yields 0, and the
		// stripped result is [58].
		for (int inputStart = zeros; inputStart < input58.length;) {

			decoded[--outputStart] = divmod(input58, inputStart, 58, 256);

			if (input58[inputStart] == 0) {

				++inputStart;
			}
		}

		while (outputStart < decoded.length && decoded[outputStart] == 0) {

			++outputStart;
		}

		// Steps back by zeros so one zero byte precedes the value for each leading '1'.
		return Arrays.copyOfRange(decoded, outputStart - zeros, decoded.length);
	}
	
	/**
	 * 取余
	 * 
	 * @param number58
	 * @param startAt
	 * @param base
	 * @param divisor
	 * @return
	 */
	private static byte divmod(byte[] number58, int startAt, int base, int divisor) {

		int remainder = 0;

		for (int i = startAt; i < number58.length; i++) {

			int digit58 = (int) number58[i] & 0xFF;

			// Long division step: the carried remainder times 58 plus this digit. The quotient
			// replaces the digit and the remainder carries to the next digit.
			int temp = remainder * base + digit58;

			number58[i] = (byte) (temp / divisor);

			remainder = temp % divisor;
		}

		return (byte) remainder;
	}
}
