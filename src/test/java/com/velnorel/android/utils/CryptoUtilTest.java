package com.velnorel.android.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The DES cipher that keeps the remembered login and reads an encrypted organization id, against the JDK's DES. */
public class CryptoUtilTest {

	@Test
	public void encryptIsDesOfTheZeroPaddedTextAndDecryptGivesItBack() throws Exception {
		// the key's fourth char has bit 0x04, which generateSubKeys once wrote to the wrong key bit
		String key = "demo-key";
		String text = "demo@crm.test";
		char[] keyChars = new CryptoUtil().keyToBytes(key);
		byte[] keyBytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			keyBytes[i] = (byte) keyChars[i];
		}
		byte[] block = new byte[16];
		for (int i = 0; i < text.length(); i++) {
			block[i] = (byte) text.charAt(i);
		}
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
		String expected = String.format("%032X", new BigInteger(1, des.doFinal(block)));

		String encrypted = new CryptoUtil().encrypt(text, key);
		assertEquals(expected, encrypted);
		assertEquals(text, new CryptoUtil().decrypt(encrypted, key));
	}
}
