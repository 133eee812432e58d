package com.velnorel.android.utils;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Spells Chinese text in pinyin (for sorting lists by initial letter), with the platform's Han-to-Latin
 * transliteration: each character's syllable, without tone marks or spaces, lower case.
 */
public class ThirdPartyInit {

	private static ThirdPartyInit instance;

	private final Transliterator transliterator;

	private ThirdPartyInit() {
		transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
	}

	public static synchronized ThirdPartyInit getInstance() {
		if (instance == null) {
			instance = new ThirdPartyInit();
		}
		return instance;
	}

	/** The pinyin of the text ("客户A" gives "kehua"). */
	public String toPinYin(String text) {
		if (text == null) {
			return "";
		}
		return transliterator.transliterate(text).replace(" ", "").toLowerCase(Locale.ROOT);
	}

	public String convert(String text) {
		return toPinYin(text);
	}

	/** The letter a text sorts under: the upper-case first letter of its pinyin, or "#". */
	public String toSortLetters(String text) {
		String pinyin = toPinYin(text);
		String first = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase(Locale.ROOT) : "#";
		return first.matches("[A-Z]") ? first : "#";
	}
}
