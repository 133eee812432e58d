/*
 * Encrypts text with AES (ECB mode, PKCS5 padding) and returns the ciphertext as Base64 text,
 * using either a key from the caller or a fixed built-in one.
 */
package com.velnorel.android.utils.http;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.net.util.Base64;

public class AesEncryptor {

	/**
	 * 使用AES加密字符串
	 */
	public static String encrypt(String content) {
		return encryptWithKey(content, "REPLACE_WITH_KEY");
	}

	/**
	 * 加密
	 * 
	 * @param content
	 *            需要加密的内容
	 * @param key
	 *            加密密码
	 */
	public static String encryptWithKey(String content, String key) {
		byte[] encryptedBytes;
		try {
			// The key string's default-charset bytes become the raw AES key, so they must be 16,
			// 24 or 32 bytes long; otherwise init throws, and that surfaces as the
			// RuntimeException below.
			SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES"); // 生成加密秘钥
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); // 创建密码器
			cipher.init(Cipher.ENCRYPT_MODE, secretKey); // 初始化
			encryptedBytes = cipher.doFinal(content.getBytes());
		} catch (Exception e) {
			throw new RuntimeException("加密失败", e);
		}
		return new String(Base64.encodeBase64(encryptedBytes));
	}

}
