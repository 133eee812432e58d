/*
 * Encrypts strings to uppercase hex and back using a 16-round Feistel block cipher that works on
 * blocks of 8 characters, reading only the low 8 bits of each character. The two-argument encrypt
 * and decrypt first fold the key string into 8 chars with keyToBytes. They then call
 * generateSubKeys to spread 56 of those bits into 16 round keys stored in the instance, and call
 * processBlock once per block. processBlock reads those round keys and uses the instance's
 * half-block arrays as scratch, so generateSubKeys must run first on the same instance. Decryption
 * runs the same processBlock with the round keys in reverse order. The static one-argument helpers
 * build a fresh instance per call and use defaultKey.
 */
package com.velnorel.android.utils;

/**
 * 提供加解密方法。
 * 
 */
public class CryptoUtil {
	/**
	 * Key used by the one-argument static encrypt and decrypt. It is public, static and not final,
	 * so any assignment changes the key for every later call of both.
	 */
	public static String defaultKey = "";

	/**
	 * 使用默认的密钥加密字符串
	 * 
	 * @param str
	 *            字符串
	 * @return 返回加密后的字符串
	 */
	static public String encrypt(String str) {
		// A new instance per call keeps the scratch arrays and round keys of one call apart from
		// any other call made through this entry point.
		return (new CryptoUtil()).encrypt(str, defaultKey);
	}

	/**
	 * 使用默认的密钥解密字符串
	 * 
	 * @param str
	 *            字符串
	 * @return 返回解密后的字符串
	 */
	static public String decrypt(String str) {
		// Round trips only when defaultKey holds the same value it had when the text was
		// encrypted.
		return (new CryptoUtil()).decrypt(str, defaultKey);
	}

	/**
	 * 加密字符串
	 * 
	 * @param str
	 *            字符串
	 * @param key
	 *            密钥
	 * @return 返回加密后的字符串
	 */
	public String encrypt(String str, String key) {
		// Loads the round keys in forward order. processBlock reads them, so this must run before
		// the block loop.
		generateSubKeys(keyToBytes(key), true);

		int temp_len = str.length();
		String temp = new String("");
		char destInput[] = new char[8];
		char destOutput[] = new char[8];
		String result = "";

		// start moves through the input 8 characters at a time.
		int start = 0;

		// A do-while always runs at least once, so an empty string still produces one all-zero
		// block and a 16-character result.
		do {
			// The last block may be short because substring stops at the string's end. For
			// example, 11 characters give blocks of 8 and 3.
			if (temp_len <= (start + 8)) {
				temp = str.substring(start, temp_len);
			} else {
				temp = str.substring(start, start + 8);
			}

			// A fresh array per block zero-fills any positions past a short tail, so "abc" is
			// processed as a, b, c followed by five zero chars. Reusing the old array would carry
			// characters over from the previous block.
			destInput = new char[8];

			for (int i = 0; i < temp.length(); i++)
				destInput[i] = temp.charAt(i);

			// process the input block
			processBlock(destInput, destOutput);

			// Each output char holds at most 8 bits because processBlock packs eight 0/1 flags.
			// toHexString therefore gives one or two digits, and one-digit values get a leading
			// zero, so 0x0A becomes "0a". This keeps every block at exactly 16 hex digits.
			for (int i = 0; i <= 7; i++) {
				String s = Integer.toHexString(destOutput[i]);
				if (s.length() == 1) {
					result += "0" + s;
				} else {
					result += s;
				}
			}

			// The loop bound (temp_len + 7) / 8 * 8 rounds the length up to a multiple of 8. For
			// 11 characters it is 16, so blocks start at 0 and 8.
			start += 8;
		} while (start < ((temp_len + 7) / 8 * 8));

		// decrypt parses with radix 16, which accepts upper or lower case.
		return result.toUpperCase();
	}

	/**
	 * 解密字符串
	 * 
	 * @param str
	 *            字符串
	 * @param key
	 *            密钥
	 * @return 返回解密后的字符串
	 */
	public String decrypt(String str, String key) {
		// Loading the round keys in reverse order makes processBlock undo encrypt's rounds,
		// provided the key is the same.
		generateSubKeys(keyToBytes(key), false);
		String cipherText = "";
		// Each pair of hex digits becomes one char in 0..255. With an odd-length input the final
		// substring runs past the end and throws StringIndexOutOfBoundsException. A pair that is
		// not hex throws NumberFormatException.
		for (int i = 0; i < str.length(); i += 2) {
			cipherText += (char) Integer.valueOf(str.substring(i, i + 2), 16)
					.intValue();
		}

		String temp = "";
		int temp_len = cipherText.length();

		// The bound rounds up to a multiple of 8, but the inner loop reads all 8 positions of each
		// block. A cipher text whose char count is not a multiple of 8 (hex length not a multiple
		// of 16) therefore throws StringIndexOutOfBoundsException on its last block.
		for (int start = 0; start < ((temp_len + 7) / 8 * 8); start += 8) {
			// Fresh arrays per block; processBlock writes all 8 output chars.
			char destOutput[] = new char[8];
			char destInput[] = new char[8];

			for (int i = 0; i < 8; i++) {
				destInput[i] = cipherText.charAt(start + i);
			}

			// 处理块
			processBlock(destInput, destOutput);

			// Zero chars are skipped, which strips the zero padding encrypt adds to a short last
			// block. A zero char anywhere else in the decrypted block is skipped the same way.
			for (int i = 0; i < 8; i++) {
				if (destOutput[i] > 0)
					temp += destOutput[i];
			}

		}
		// The surviving chars of all blocks, in block order.
		return temp;
	}

	/**
	 * Left half of the block being processed, one 0/1 char per bit. It has 32 entries after
	 * construction and is overwritten on every processBlock call.
	 */
	char[] leftHalf = {}; // 存放中间过程输入的左半分和输出值
	/**
	 * Right half of the block, one 0/1 char per bit. It has 32 entries after construction and is
	 * rewritten in every round.
	 */
	char[] rightHalf = {}; // 存放中间过程输入的右半分和输出值
	/**
	 * Receives the new right half computed during a round, before it is copied into rightHalf.
	 */
	char[] outputBlock = {}; // 存放中间过程的输入值
	/**
	 * The 56 key bits, one 0/1 char each, picked from the 8 key chars by generateSubKeys.
	 */
	char[] keyBits = {};
	/**
	 * The 16 round keys of 48 bits each, one 0/1 char per bit. Row i is read in round i of
	 * processBlock.
	 */
	char[][] subKeys = {};
	/**
	 * Thirty-two tables of 0/1 entries, each indexed by a 6-bit value in 0..63 built in
	 * processBlock. Each round uses every 6-bit value to look up four tables, one new right-half
	 * bit per table.
	 */
	static char sboxTable1[] = {
			1, 0, 1, 0, 0, 1, 1, 1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0, 1,
			0, 0, 1, 1, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 0, 0, 1, 1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1, 0, 0, 1 };
	static char sboxTable2[] = {
			1, 0, 1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 1, 1, 0, 0, 1, 0, 1, 1, 0,
			0, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 1 };
	static char sboxTable3[] = {
			1, 0, 1, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 1, 1, 1, 0,
			1, 0, 0, 1, 1, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1 };
	static char sboxTable4[] = {
			0, 1, 1, 0, 0, 0, 1, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 1, 1, 1,
			1, 0, 1, 0, 1, 1, 0, 1, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 1, 0, 0, 1, 1, 0, 0, 1 };
	static char sboxTable5[] = {
			0, 1, 0, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 0, 0, 1, 0, 0, 0, 1, 1, 0, 1, 1, 0,
			0, 0, 0, 1, 1, 1, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 1, 0, 1, 0, 1, 0, 1, 1, 0, 0, 0 };
	static char sboxTable6[] = {
			1, 0, 1, 1, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 0, 1, 0, 1,
			1, 1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1 };
	static char sboxTable7[] = {
			0, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 0, 1, 0, 1, 1, 0,
			0, 0, 1, 1, 1, 0, 0, 1, 1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 1, 1, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0, 0, 1 };
	static char sboxTable8[] = {
			1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 1, 1, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0,
			0, 1, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1 };
	static char sboxTable9[] = {
			1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 0,
			1, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 0, 1, 1 };
	static char sboxTable10[] = {
			1, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 1,
			0, 1, 1, 0, 0, 1, 1, 0, 1, 0, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 1, 1, 0, 1, 1, 0 };
	static char sboxTable11[] = {
			0, 0, 0, 1, 1, 0, 1, 1, 0, 1, 1, 1, 0, 1, 0, 0, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 1, 0, 1, 0,
			1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0, 1, 0, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 0, 1 };
	static char sboxTable12[] = {
			1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 0,
			0, 1, 0, 0, 1, 0, 1, 1, 1, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 1 };
	static char sboxTable13[] = {
			0, 1, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 0, 1, 1, 1, 1, 0, 1, 0, 1, 0, 0, 0, 0, 1,
			1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 1, 1, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 0, 1, 1, 1, 0, 0, 0, 1, 1, 0 };
	static char sboxTable14[] = {
			1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0,
			0, 1, 1, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 0, 1, 0, 1, 1, 0, 0, 1, 0, 1, 1, 0, 0, 1 };
	static char sboxTable15[] = {
			1, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 0, 1, 1, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 1,
			0, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0, 1, 1, 0, 0, 1 };
	static char sboxTable16[] = {
			1, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 1, 0, 0,
			1, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 0 };
	static char sboxTable17[] = {
			1, 0, 0, 0, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 0,
			0, 0, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1, 1, 1, 0, 1, 0 };
	static char sboxTable18[] = {
			1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 1, 1, 0, 1, 0, 0, 0, 1, 1, 0, 1, 0,
			0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 1, 1, 0, 0, 0, 1, 0 };
	static char sboxTable19[] = {
			1, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 1, 0, 0, 1, 0, 1, 1, 0,
			0, 1, 0, 0, 0, 1, 1, 0, 1, 0, 1, 0, 0, 1, 1, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 1, 1, 0, 1, 0 };
	static char sboxTable20[] = {
			1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0,
			1, 1, 0, 0, 0, 1, 1, 0, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 1 };
	static char sboxTable21[] = {
			1, 0, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 0, 0, 1, 0, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 1, 1, 1, 0, 0, 1,
			0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 0, 0, 1, 0, 0, 1 };
	static char sboxTable22[] = {
			0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 1, 0, 1, 1, 0, 1, 1, 1, 0, 1, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0,
			0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 1, 1, 1, 1, 0, 1, 1, 0, 0, 0 };
	static char sboxTable23[] = {
			0, 1, 1, 1, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0, 1,
			0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 1, 1, 0 };
	static char sboxTable24[] = {
			0, 1, 0, 0, 1, 1, 1, 0, 1, 0, 1, 1, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 0, 1, 0, 1,
			1, 1, 0, 0, 0, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1 };
	static char sboxTable25[] = {
			0, 0, 1, 1, 0, 1, 1, 0, 1, 0, 0, 0, 1, 1, 0, 1, 0, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 1, 1, 0,
			0, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 1 };
	static char sboxTable26[] = {
			1, 1, 0, 0, 0, 1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 1,
			0, 0, 1, 1, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1 };
	static char sboxTable27[] = {
			0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 1,
			1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0 };
	static char sboxTable28[] = {
			1, 1, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 0, 1,
			0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 0, 1, 0, 1, 1, 0, 1, 0, 0 };
	static char sboxTable29[] = {
			0, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 0, 1, 0, 0, 0, 1, 1, 1, 1, 0, 1, 0, 1, 1, 0, 0,
			0, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 0, 1, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 1 };
	static char sboxTable30[] = {
			0, 1, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 1, 1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0,
			1, 0, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0, 0, 1, 1, 1, 0, 1, 0, 1, 1, 0, 0, 0, 1 };
	static char sboxTable31[] = {
			0, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 0, 0,
			1, 0, 1, 1, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1, 1, 0, 1, 0, 0, 1, 0 };
	/**
	 * Read with the eighth 6-bit value of each round, together with tables 8, 16 and 24.
	 */
	private static char sboxTable32[] = {
			1, 0, 0, 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0,
			1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 1, 0, 1, 0, 0, 0, 1, 1, 0, 1, 0, 1, 1, 0, 1 };
	// Key Selection Index Table
	private static char keySelectTable[][] = {
			{ 14, 17, 11, 24, 1, 5, 3, 0, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
					41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 28, 34, 53, 46, 42, 50, 36, 29, 32 },
			{ 15, 18, 12, 25, 2, 6, 4, 1, 16, 7, 22, 11, 24, 20, 13, 5, 27, 9, 17, 8, 0, 21, 14, 3,
					42, 53, 32, 38, 48, 28, 31, 41, 52, 46, 34, 49, 45, 50, 40, 29, 35, 54, 47, 43, 51, 37, 30, 33 },
			{ 17, 20, 14, 27, 4, 8, 6, 3, 18, 9, 24, 13, 26, 22, 15, 7, 1, 11, 19, 10, 2, 23, 16, 5,
					44, 55, 34, 40, 50, 30, 33, 43, 54, 48, 36, 51, 47, 52, 42, 31, 37, 28, 49, 45, 53, 39, 32, 35 },
			{ 19, 22, 16, 1, 6, 10, 8, 5, 20, 11, 26, 15, 0, 24, 17, 9, 3, 13, 21, 12, 4, 25, 18, 7,
					46, 29, 36, 42, 52, 32, 35, 45, 28, 50, 38, 53, 49, 54, 44, 33, 39, 30, 51, 47, 55, 41, 34, 37 },
			{ 21, 24, 18, 3, 8, 12, 10, 7, 22, 13, 0, 17, 2, 26, 19, 11, 5, 15, 23, 14, 6, 27, 20, 9,
					48, 31, 38, 44, 54, 34, 37, 47, 30, 52, 40, 55, 51, 28, 46, 35, 41, 32, 53, 49, 29, 43, 36, 39 },
			{ 23, 26, 20, 5, 10, 14, 12, 9, 24, 15, 2, 19, 4, 0, 21, 13, 7, 17, 25, 16, 8, 1, 22, 11,
					50, 33, 40, 46, 28, 36, 39, 49, 32, 54, 42, 29, 53, 30, 48, 37, 43, 34, 55, 51, 31, 45, 38, 41 },
			{ 25, 0, 22, 7, 12, 16, 14, 11, 26, 17, 4, 21, 6, 2, 23, 15, 9, 19, 27, 18, 10, 3, 24, 13,
					52, 35, 42, 48, 30, 38, 41, 51, 34, 28, 44, 31, 55, 32, 50, 39, 45, 36, 29, 53, 33, 47, 40, 43 },
			{ 27, 2, 24, 9, 14, 18, 16, 13, 0, 19, 6, 23, 8, 4, 25, 17, 11, 21, 1, 20, 12, 5, 26, 15,
					54, 37, 44, 50, 32, 40, 43, 53, 36, 30, 46, 33, 29, 34, 52, 41, 47, 38, 31, 55, 35, 49, 42, 45 },
			{ 0, 3, 25, 10, 15, 19, 17, 14, 1, 20, 7, 24, 9, 5, 26, 18, 12, 22, 2, 21, 13, 6, 27, 16,
					55, 38, 45, 51, 33, 41, 44, 54, 37, 31, 47, 34, 30, 35, 53, 42, 48, 39, 32, 28, 36, 50, 43, 46 },
			{ 2, 5, 27, 12, 17, 21, 19, 16, 3, 22, 9, 26, 11, 7, 0, 20, 14, 24, 4, 23, 15, 8, 1, 18,
					29, 40, 47, 53, 35, 43, 46, 28, 39, 33, 49, 36, 32, 37, 55, 44, 50, 41, 34, 30, 38, 52, 45, 48 },
			{ 4, 7, 1, 14, 19, 23, 21, 18, 5, 24, 11, 0, 13, 9, 2, 22, 16, 26, 6, 25, 17, 10, 3, 20,
					31, 42, 49, 55, 37, 45, 48, 30, 41, 35, 51, 38, 34, 39, 29, 46, 52, 43, 36, 32, 40, 54, 47, 50 },
			{ 6, 9, 3, 16, 21, 25, 23, 20, 7, 26, 13, 2, 15, 11, 4, 24, 18, 0, 8, 27, 19, 12, 5, 22,
					33, 44, 51, 29, 39, 47, 50, 32, 43, 37, 53, 40, 36, 41, 31, 48, 54, 45, 38, 34, 42, 28, 49, 52 },
			{ 8, 11, 5, 18, 23, 27, 25, 22, 9, 0, 15, 4, 17, 13, 6, 26, 20, 2, 10, 1, 21, 14, 7, 24,
					35, 46, 53, 31, 41, 49, 52, 34, 45, 39, 55, 42, 38, 43, 33, 50, 28, 47, 40, 36, 44, 30, 51, 54 },
			{ 10, 13, 7, 20, 25, 1, 27, 24, 11, 2, 17, 6, 19, 15, 8, 0, 22, 4, 12, 3, 23, 16, 9, 26,
					37, 48, 55, 33, 43, 51, 54, 36, 47, 41, 29, 44, 40, 45, 35, 52, 30, 49, 42, 38, 46, 32, 53, 28 },
			{ 12, 15, 9, 22, 27, 3, 1, 26, 13, 4, 19, 8, 21, 17, 10, 2, 24, 6, 14, 5, 25, 18, 11, 0,
					39, 50, 29, 35, 45, 53, 28, 38, 49, 43, 31, 46, 42, 47, 37, 54, 32, 51, 44, 40, 48, 34, 55, 30 },
			{ 13, 16, 10, 23, 0, 4, 2, 27, 14, 5, 20, 9, 22, 18, 11, 3, 25, 7, 15, 6, 26, 19, 12, 1,
					40, 51, 30, 36, 46, 54, 29, 39, 50, 44, 32, 47, 43, 48, 38, 55, 33, 52, 45, 41, 49, 35, 28, 31 } };

	// Constructor to construct CryptoUtil object
	public CryptoUtil() {
		// Sizes the working arrays. processBlock and generateSubKeys index up to these lengths: 32
		// per half, 56 key bits and 16 by 48 round-key bits.
		leftHalf = new char[32];
		rightHalf = new char[32];
		outputBlock = new char[32];
		keyBits = new char[56];
		subKeys = new char[16][48];
	}

	public void generateSubKeys(char[] myKey, boolean encrypt) {
		// Generate 16 subkeys
		keyBits[0] = bitToByte((myKey[7] & 0x80) > 0);
		// Each key char contributes seven bits, masks 0x80 down to 0x02, so bit 0x01 and anything
		// above 0x80 are never read. keyBits[0..27] take 0x80, 0x40 and 0x20 of chars 7 down to 0,
		// then 0x10 of chars 7 to 4. keyBits[28..55] take 0x02, 0x04 and 0x08 of chars 7 down to
		// 0, then 0x10 of chars 3 to 0. myKey needs at least 8 entries.
		keyBits[28] = bitToByte((myKey[7] & 0x02) > 0);
		keyBits[1] = bitToByte((myKey[6] & 0x80) > 0);
		keyBits[29] = bitToByte((myKey[6] & 0x02) > 0);
		keyBits[2] = bitToByte((myKey[5] & 0x80) > 0);
		keyBits[30] = bitToByte((myKey[5] & 0x02) > 0);
		keyBits[3] = bitToByte((myKey[4] & 0x80) > 0);
		keyBits[31] = bitToByte((myKey[4] & 0x02) > 0);
		keyBits[4] = bitToByte((myKey[3] & 0x80) > 0);
		keyBits[32] = bitToByte((myKey[3] & 0x02) > 0);
		keyBits[5] = bitToByte((myKey[2] & 0x80) > 0);
		keyBits[33] = bitToByte((myKey[2] & 0x02) > 0);
		keyBits[6] = bitToByte((myKey[1] & 0x80) > 0);
		keyBits[34] = bitToByte((myKey[1] & 0x02) > 0);
		keyBits[7] = bitToByte((myKey[0] & 0x80) > 0);
		keyBits[35] = bitToByte((myKey[0] & 0x02) > 0);
		keyBits[8] = bitToByte((myKey[7] & 0x40) > 0);
		keyBits[36] = bitToByte((myKey[7] & 0x04) > 0);
		keyBits[9] = bitToByte((myKey[6] & 0x40) > 0);
		keyBits[37] = bitToByte((myKey[6] & 0x04) > 0);
		keyBits[10] = bitToByte((myKey[5] & 0x40) > 0);
		keyBits[38] = bitToByte((myKey[5] & 0x04) > 0);
		keyBits[11] = bitToByte((myKey[4] & 0x40) > 0);
		keyBits[39] = bitToByte((myKey[4] & 0x04) > 0);
		keyBits[12] = bitToByte((myKey[3] & 0x40) > 0);
		keyBits[40] = bitToByte((myKey[3] & 0x04) > 0);
		keyBits[13] = bitToByte((myKey[2] & 0x40) > 0);
		keyBits[41] = bitToByte((myKey[2] & 0x04) > 0);
		keyBits[14] = bitToByte((myKey[1] & 0x40) > 0);
		keyBits[42] = bitToByte((myKey[1] & 0x04) > 0);
		keyBits[15] = bitToByte((myKey[0] & 0x40) > 0);
		keyBits[43] = bitToByte((myKey[0] & 0x04) > 0);
		keyBits[16] = bitToByte((myKey[7] & 0x20) > 0);
		keyBits[44] = bitToByte((myKey[7] & 0x08) > 0);
		keyBits[17] = bitToByte((myKey[6] & 0x20) > 0);
		keyBits[45] = bitToByte((myKey[6] & 0x08) > 0);
		keyBits[18] = bitToByte((myKey[5] & 0x20) > 0);
		keyBits[46] = bitToByte((myKey[5] & 0x08) > 0);
		keyBits[19] = bitToByte((myKey[4] & 0x20) > 0);
		keyBits[47] = bitToByte((myKey[4] & 0x08) > 0);
		keyBits[20] = bitToByte((myKey[3] & 0x20) > 0);
		keyBits[48] = bitToByte((myKey[3] & 0x08) > 0);
		keyBits[21] = bitToByte((myKey[2] & 0x20) > 0);
		keyBits[49] = bitToByte((myKey[2] & 0x08) > 0);
		keyBits[22] = bitToByte((myKey[1] & 0x20) > 0);
		keyBits[50] = bitToByte((myKey[1] & 0x08) > 0);
		keyBits[23] = bitToByte((myKey[0] & 0x20) > 0);
		keyBits[51] = bitToByte((myKey[0] & 0x08) > 0);
		keyBits[24] = bitToByte((myKey[7] & 0x10) > 0);
		keyBits[52] = bitToByte((myKey[3] & 0x10) > 0);
		keyBits[25] = bitToByte((myKey[6] & 0x10) > 0);
		keyBits[53] = bitToByte((myKey[2] & 0x10) > 0);
		keyBits[26] = bitToByte((myKey[5] & 0x10) > 0);
		keyBits[54] = bitToByte((myKey[1] & 0x10) > 0);
		keyBits[27] = bitToByte((myKey[4] & 0x10) > 0);
		keyBits[55] = bitToByte((myKey[0] & 0x10) > 0);

		int j;
		// Each table row lists 48 indexes into keyBits. In every row the first 24 are below 28 and
		// the last 24 are in 28..55, so the first half of a round key comes only from
		// keyBits[0..27] and the second half only from keyBits[28..55]. For encryption, row i
		// becomes round key i.
		if (encrypt) {
			for (int i = 0; i < 16; i++)
				for (j = 0; j < 48; j++)
					subKeys[i][j] = keyBits[keySelectTable[i][j]];
		} else {
			// For decryption, row i becomes round key 15 - i, so round 0 uses row 15. Together
			// with processBlock's crossed output layout, this runs the encryption rounds
			// backwards.
			for (int i = 0; i < 16; i++) {
				for (j = 0; j < 48; j++) {
					subKeys[15 - i][j] = keyBits[keySelectTable[i][j]];
				}
			}
		}

	}

	// copy the content of source into dest
	public void copyBlock(char[] source, char[] dest) {
		// Copies source.length entries, so dest must be at least as long. processBlock passes
		// 32-entry arrays for both.
		for (int i = 0; i < source.length; i++)
			dest[i] = source[i];
	}

	// convert a string to char[] which length is 8,char y[8]
	public char[] keyToBytes(String skey) {
		// Key chars are added into eight slots cyclically, starting at slot 1. For "abc", slots 1,
		// 2 and 3 get 'a', 'b' and 'c'; an 8th char would land in slot 0, and a 9th would be added
		// onto slot 1. The sums wrap modulo 65536 as char arithmetic, and generateSubKeys later
		// reads only 7 bits of each slot.
		char y[] = new char[8];
		for (int i = 1; i <= skey.length(); i++) {
			y[i % 8] += skey.charAt(i - 1);
		}
		return y;
	}

	// generate an encrypted output by applying the DES algorithm to given
	// content
	public void processBlock(char[] input, char[] output) {
		// intial permutation
		leftHalf[0] = bitToByte((input[7] & 0x40) > 0);
		// Input bits are split by position. Bits 0x40, 0x10, 0x04 and 0x01 of each char go to
		// leftHalf, and bits 0x80, 0x20, 0x08 and 0x02 go to rightHalf, filling each group of
		// eight indexes from char 7 down to char 0. Bits above 0x80 are ignored. For input[7] =
		// 0xC0, leftHalf[0] and rightHalf[0] are both 1.
		rightHalf[0] = bitToByte((input[7] & 0x80) > 0);
		leftHalf[1] = bitToByte((input[6] & 0x40) > 0);
		rightHalf[1] = bitToByte((input[6] & 0x80) > 0);
		leftHalf[2] = bitToByte((input[5] & 0x40) > 0);
		rightHalf[2] = bitToByte((input[5] & 0x80) > 0);
		leftHalf[3] = bitToByte((input[4] & 0x40) > 0);
		rightHalf[3] = bitToByte((input[4] & 0x80) > 0);
		leftHalf[4] = bitToByte((input[3] & 0x40) > 0);
		rightHalf[4] = bitToByte((input[3] & 0x80) > 0);
		leftHalf[5] = bitToByte((input[2] & 0x40) > 0);
		rightHalf[5] = bitToByte((input[2] & 0x80) > 0);
		leftHalf[6] = bitToByte((input[1] & 0x40) > 0);
		rightHalf[6] = bitToByte((input[1] & 0x80) > 0);
		leftHalf[7] = bitToByte((input[0] & 0x40) > 0);
		rightHalf[7] = bitToByte((input[0] & 0x80) > 0);
		leftHalf[8] = bitToByte((input[7] & 0x10) > 0);
		rightHalf[8] = bitToByte((input[7] & 0x20) > 0);
		leftHalf[9] = bitToByte((input[6] & 0x10) > 0);
		rightHalf[9] = bitToByte((input[6] & 0x20) > 0);
		leftHalf[10] = bitToByte((input[5] & 0x10) > 0);
		rightHalf[10] = bitToByte((input[5] & 0x20) > 0);
		leftHalf[11] = bitToByte((input[4] & 0x10) > 0);
		rightHalf[11] = bitToByte((input[4] & 0x20) > 0);
		leftHalf[12] = bitToByte((input[3] & 0x10) > 0);
		rightHalf[12] = bitToByte((input[3] & 0x20) > 0);
		leftHalf[13] = bitToByte((input[2] & 0x10) > 0);
		rightHalf[13] = bitToByte((input[2] & 0x20) > 0);
		leftHalf[14] = bitToByte((input[1] & 0x10) > 0);
		rightHalf[14] = bitToByte((input[1] & 0x20) > 0);
		leftHalf[15] = bitToByte((input[0] & 0x10) > 0);
		rightHalf[15] = bitToByte((input[0] & 0x20) > 0);
		leftHalf[16] = bitToByte((input[7] & 0x04) > 0);
		rightHalf[16] = bitToByte((input[7] & 0x08) > 0);
		leftHalf[17] = bitToByte((input[6] & 0x04) > 0);
		rightHalf[17] = bitToByte((input[6] & 0x08) > 0);
		leftHalf[18] = bitToByte((input[5] & 0x04) > 0);
		rightHalf[18] = bitToByte((input[5] & 0x08) > 0);
		leftHalf[19] = bitToByte((input[4] & 0x04) > 0);
		rightHalf[19] = bitToByte((input[4] & 0x08) > 0);
		leftHalf[20] = bitToByte((input[3] & 0x04) > 0);
		rightHalf[20] = bitToByte((input[3] & 0x08) > 0);
		leftHalf[21] = bitToByte((input[2] & 0x04) > 0);
		rightHalf[21] = bitToByte((input[2] & 0x08) > 0);
		leftHalf[22] = bitToByte((input[1] & 0x04) > 0);
		rightHalf[22] = bitToByte((input[1] & 0x08) > 0);
		leftHalf[23] = bitToByte((input[0] & 0x04) > 0);
		rightHalf[23] = bitToByte((input[0] & 0x08) > 0);
		leftHalf[24] = bitToByte((input[7] & 0x01) > 0);
		rightHalf[24] = bitToByte((input[7] & 0x02) > 0);
		leftHalf[25] = bitToByte((input[6] & 0x01) > 0);
		rightHalf[25] = bitToByte((input[6] & 0x02) > 0);
		leftHalf[26] = bitToByte((input[5] & 0x01) > 0);
		rightHalf[26] = bitToByte((input[5] & 0x02) > 0);
		leftHalf[27] = bitToByte((input[4] & 0x01) > 0);
		rightHalf[27] = bitToByte((input[4] & 0x02) > 0);
		leftHalf[28] = bitToByte((input[3] & 0x01) > 0);
		rightHalf[28] = bitToByte((input[3] & 0x02) > 0);
		leftHalf[29] = bitToByte((input[2] & 0x01) > 0);
		rightHalf[29] = bitToByte((input[2] & 0x02) > 0);
		leftHalf[30] = bitToByte((input[1] & 0x01) > 0);
		rightHalf[30] = bitToByte((input[1] & 0x02) > 0);
		leftHalf[31] = bitToByte((input[0] & 0x01) > 0);
		rightHalf[31] = bitToByte((input[0] & 0x02) > 0);
		// 16 rounds over the right half
		for (int i = 0; i < 16; i++) {
			// Each round builds eight 6-bit values. Each value gathers six rightHalf bits, whose
			// first and last bits overlap the neighbouring groups (here rightHalf[31] and
			// rightHalf[4]). It XORs them with six consecutive round-key bits and packs the
			// results high bit first. If only rightHalf[31] ^ subKeys[i][0] is 1, the value is 32.
			// Because ^ binds tighter than |, the unparenthesized last term is XORed before it is
			// ORed in.
			short expandRight = (short) ((rightHalf[31] ^ subKeys[i][0]) << 5 | (rightHalf[4] ^ subKeys[i][5]) << 4
					| (rightHalf[0] ^ subKeys[i][1]) << 3 | (rightHalf[1] ^ subKeys[i][2]) << 2
					| (rightHalf[2] ^ subKeys[i][3]) << 1 | rightHalf[3] ^ subKeys[i][4]);

			// 计算出sbox值和left异或
			outputBlock[8] = (char) (leftHalf[8] ^ sboxTable1[expandRight]);
			// Each new right-half bit is the old left-half bit at the same index XORed with a
			// table bit. Across the eight groups, every outputBlock index 0..31 is written exactly
			// once per round, so nothing from the previous round survives.
			outputBlock[16] = (char) (leftHalf[16] ^ sboxTable9[expandRight]);
			outputBlock[22] = (char) (leftHalf[22] ^ sboxTable17[expandRight]);
			outputBlock[30] = (char) (leftHalf[30] ^ sboxTable25[expandRight]);

			// The second group uses round-key bits 6..11. In general, group g uses round-key bits
			// 6g..6g+5 and rightHalf bits 4g-1 through 4g+4, wrapping at both ends.
			expandRight = (short) ((rightHalf[3] ^ subKeys[i][6]) << 5 | (rightHalf[8] ^ subKeys[i][11]) << 4
					| (rightHalf[4] ^ subKeys[i][7]) << 3 | (rightHalf[5] ^ subKeys[i][8]) << 2
					| (rightHalf[6] ^ subKeys[i][9]) << 1 | rightHalf[7] ^ subKeys[i][10]);

			// 计算出sbox值和left异或
			outputBlock[12] = (char) (leftHalf[12] ^ sboxTable2[expandRight]);
			outputBlock[27] = (char) (leftHalf[27] ^ sboxTable10[expandRight]);
			outputBlock[1] = (char) (leftHalf[1] ^ sboxTable18[expandRight]);
			outputBlock[17] = (char) (leftHalf[17] ^ sboxTable26[expandRight]);

			expandRight = (short) ((rightHalf[7] ^ subKeys[i][12]) << 5 | (rightHalf[12] ^ subKeys[i][17]) << 4
					| (rightHalf[8] ^ subKeys[i][13]) << 3 | (rightHalf[9] ^ subKeys[i][14]) << 2
					| (rightHalf[10] ^ subKeys[i][15]) << 1 | rightHalf[11] ^ subKeys[i][16]);

			// 计算出sbox值和left异或
			outputBlock[23] = (char) (leftHalf[23] ^ sboxTable3[expandRight]);
			outputBlock[15] = (char) (leftHalf[15] ^ sboxTable11[expandRight]);
			outputBlock[29] = (char) (leftHalf[29] ^ sboxTable19[expandRight]);
			outputBlock[5] = (char) (leftHalf[5] ^ sboxTable27[expandRight]);

			expandRight = (short) ((rightHalf[11] ^ subKeys[i][18]) << 5 | (rightHalf[16] ^ subKeys[i][23]) << 4
					| (rightHalf[12] ^ subKeys[i][19]) << 3 | (rightHalf[13] ^ subKeys[i][20]) << 2
					| (rightHalf[14] ^ subKeys[i][21]) << 1 | rightHalf[15] ^ subKeys[i][22]);

			// 计算出sbox值和left异或
			outputBlock[25] = (char) (leftHalf[25] ^ sboxTable4[expandRight]);
			outputBlock[19] = (char) (leftHalf[19] ^ sboxTable12[expandRight]);
			outputBlock[9] = (char) (leftHalf[9] ^ sboxTable20[expandRight]);
			outputBlock[0] = (char) (leftHalf[0] ^ sboxTable28[expandRight]);

			expandRight = (short) ((rightHalf[15] ^ subKeys[i][24]) << 5 | (rightHalf[20] ^ subKeys[i][29]) << 4
					| (rightHalf[16] ^ subKeys[i][25]) << 3 | (rightHalf[17] ^ subKeys[i][26]) << 2
					| (rightHalf[18] ^ subKeys[i][27]) << 1 | rightHalf[19] ^ subKeys[i][28]);

			// 计算出sbox值和left异或
			outputBlock[7] = (char) (leftHalf[7] ^ sboxTable5[expandRight]);
			outputBlock[13] = (char) (leftHalf[13] ^ sboxTable13[expandRight]);
			outputBlock[24] = (char) (leftHalf[24] ^ sboxTable21[expandRight]);
			outputBlock[2] = (char) (leftHalf[2] ^ sboxTable29[expandRight]);

			expandRight = (short) ((rightHalf[19] ^ subKeys[i][30]) << 5 | (rightHalf[24] ^ subKeys[i][35]) << 4
					| (rightHalf[20] ^ subKeys[i][31]) << 3 | (rightHalf[21] ^ subKeys[i][32]) << 2
					| (rightHalf[22] ^ subKeys[i][33]) << 1 | rightHalf[23] ^ subKeys[i][34]);

			// 计算出sbox值和left异或
			outputBlock[3] = (char) (leftHalf[3] ^ sboxTable6[expandRight]);
			outputBlock[28] = (char) (leftHalf[28] ^ sboxTable14[expandRight]);
			outputBlock[10] = (char) (leftHalf[10] ^ sboxTable22[expandRight]);
			outputBlock[18] = (char) (leftHalf[18] ^ sboxTable30[expandRight]);

			expandRight = (short) ((rightHalf[23] ^ subKeys[i][36]) << 5 | (rightHalf[28] ^ subKeys[i][41]) << 4
					| (rightHalf[24] ^ subKeys[i][37]) << 3 | (rightHalf[25] ^ subKeys[i][38]) << 2
					| (rightHalf[26] ^ subKeys[i][39]) << 1 | rightHalf[27] ^ subKeys[i][40]);

			// 计算出sbox值和left异或
			outputBlock[31] = (char) (leftHalf[31] ^ sboxTable7[expandRight]);
			outputBlock[11] = (char) (leftHalf[11] ^ sboxTable15[expandRight]);
			outputBlock[21] = (char) (leftHalf[21] ^ sboxTable23[expandRight]);
			outputBlock[6] = (char) (leftHalf[6] ^ sboxTable31[expandRight]);

			// The last group wraps to rightHalf[0], mirroring how the first group wraps to
			// rightHalf[31].
			expandRight = (short) ((rightHalf[27] ^ subKeys[i][42]) << 5 | (rightHalf[0] ^ subKeys[i][47]) << 4
					| (rightHalf[28] ^ subKeys[i][43]) << 3 | (rightHalf[29] ^ subKeys[i][44]) << 2
					| (rightHalf[30] ^ subKeys[i][45]) << 1 | rightHalf[31] ^ subKeys[i][46]);

			// 计算出sbox值和left异或
			outputBlock[4] = (char) (leftHalf[4] ^ sboxTable8[expandRight]);
			outputBlock[26] = (char) (leftHalf[26] ^ sboxTable16[expandRight]);
			outputBlock[14] = (char) (leftHalf[14] ^ sboxTable24[expandRight]);
			// After this last bit, the round copies rightHalf into leftHalf and then outputBlock
			// into rightHalf. The copies must go in that order: copying outputBlock first would
			// overwrite the right half before it could become the new left half.
			outputBlock[20] = (char) (leftHalf[20] ^ sboxTable32[expandRight]);

			// 将left赋予当前的right的值
			copyBlock(rightHalf, leftHalf);
			// 将计算出来的outputBlock赋予right
			copyBlock(outputBlock, rightHalf);
		}
		// 输出
		output[0] = (char) (leftHalf[7] << 7 | (rightHalf[7] << 6) | (leftHalf[15] << 5) | (rightHalf[15] << 4)
				| (leftHalf[23] << 3) | (rightHalf[23] << 2) | (leftHalf[31] << 1) | rightHalf[31]);
		// No swap follows the last round. Instead, leftHalf bits go to the 0x80, 0x20, 0x08 and
		// 0x02 positions that filled rightHalf, and rightHalf bits go to the positions that filled
		// leftHalf. Feeding this output back in therefore starts with the halves exchanged, and
		// with reversed round keys that returns the original block.
		output[1] = (char) (leftHalf[6] << 7 | (rightHalf[6] << 6) | (leftHalf[14] << 5) | (rightHalf[14] << 4)
				| (leftHalf[22] << 3) | (rightHalf[22] << 2) | (leftHalf[30] << 1) | rightHalf[30]);
		output[2] = (char) (leftHalf[5] << 7 | (rightHalf[5] << 6) | (leftHalf[13] << 5) | (rightHalf[13] << 4)
				| (leftHalf[21] << 3) | (rightHalf[21] << 2) | (leftHalf[29] << 1) | rightHalf[29]);
		output[3] = (char) (leftHalf[4] << 7 | (rightHalf[4] << 6) | (leftHalf[12] << 5) | (rightHalf[12] << 4)
				| (leftHalf[20] << 3) | (rightHalf[20] << 2) | (leftHalf[28] << 1) | rightHalf[28]);
		output[4] = (char) (leftHalf[3] << 7 | (rightHalf[3] << 6) | (leftHalf[11] << 5) | (rightHalf[11] << 4)
				| (leftHalf[19] << 3) | (rightHalf[19] << 2) | (leftHalf[27] << 1) | rightHalf[27]);
		output[5] = (char) (leftHalf[2] << 7 | (rightHalf[2] << 6) | (leftHalf[10] << 5) | (rightHalf[10] << 4)
				| (leftHalf[18] << 3) | (rightHalf[18] << 2) | (leftHalf[26] << 1) | rightHalf[26]);
		output[6] = (char) (leftHalf[1] << 7 | (rightHalf[1] << 6) | (leftHalf[9] << 5) | (rightHalf[9] << 4)
				| (leftHalf[17] << 3) | (rightHalf[17] << 2) | (leftHalf[25] << 1) | rightHalf[25]);
		// output[7] collects indexes 0, 8, 16 and 24 of both halves, mirroring input[7], which fed
		// those same indexes.
		output[7] = (char) (leftHalf[0] << 7 | (rightHalf[0] << 6) | (leftHalf[8] << 5) | (rightHalf[8] << 4)
				| (leftHalf[16] << 3) | (rightHalf[16] << 2) | (leftHalf[24] << 1) | rightHalf[24]);
	}

	// convert boolean to a 0/1 char
	public static char bitToByte(boolean b) {
		// Turns flags into the char values 0 and 1 used in keyBits, subKeys and the half-block
		// arrays, so they can be XORed and shifted directly.
		return (b ? (char) 1 : (char) 0);
	}
}
