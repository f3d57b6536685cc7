/*
 * Decrypts a byte array with AES in ECB mode with PKCS5 padding. The key string's UTF-8 bytes are
 * the raw key, and any bad input or failure comes back as null instead of an exception.
 */
package com.caltevan.bsbandlib.common;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具类
 */
public class CryptoUtil {

    private static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * AES解密
     * @param key  密钥字符串（UTF-8字节作为密钥，AES-256为32字节）
     * @param data 密文
     * @return 明文，密钥或数据无效时返回null
     */
    public static byte[] aesDecrypt(String key, byte[] data) {
        if (key == null || data == null || data.length == 0) {
            return null;
        }
        byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));
        // AES accepts only 16, 24 or 32 byte keys. The count is of UTF-8 bytes, not characters, so
        // a 16-character key holding a three-byte character is 18 bytes and is rejected.
        if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // A wrong key or padding that does not verify lands here; the stack trace is printed
            // and the caller sees null.
            e.printStackTrace();
            return null;
        }
    }
}
