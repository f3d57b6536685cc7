/*
 * Encrypts and decrypts UTF-8 strings with DES in CBC mode with PKCS5 padding, carrying the
 * ciphertext as Base64. Each call builds a new Cipher from the fixed key, whose bytes also serve
 * as the IV. Either direction prints and returns null on any failure, including null input.
 */
package com.drarolia.metroshare.common;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加解密(DES/CBC/PKCS5Padding,密钥与向量相同,密文Base64)
 * 用于与服务器交换密码、助记词、私钥、验证码令牌
 */
public class DES {

	private static final String KEY = "drarolia";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static Cipher getCipher(int mode) throws Exception {
		byte[] keyBytes = KEY.getBytes(UTF8);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// DESKeySpec takes the first 8 key bytes, and CBC needs an 8-byte IV, so the key string
		// must give at least 8 UTF-8 bytes and exactly 8 for the IV.
		cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(keyBytes));
		return cipher;
	}

	/**
	 * 加密
	 *
	 * @return Base64密文,失败返回null
	 */
	public static String encryptDES(String encryptString) {
		try {
			byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE).doFinal(encryptString.getBytes(UTF8));
			// NO_WRAP keeps the output on one line with no trailing newline.
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解密
	 *
	 * @return 明文,失败返回null
	 */
	public static String decryptDES(String decryptString) {
		try {
			// DEFAULT decoding accepts wrapped or unwrapped Base64. Text produced under a
			// different key usually fails the padding check, and the method then returns null.
			byte[] decrypted = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(decryptString, Base64.DEFAULT));
			return new String(decrypted, UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
