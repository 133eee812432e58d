package com.velnorel.android.utils;

public class PinyinUtils {
    /**
     * Converts the given text through the shared ThirdPartyInit instance.
     * 
     */
    public static String getLocalizedString(String object){
	    // Keeps no state; every call goes through ThirdPartyInit.getInstance().
	    return ThirdPartyInit.getInstance().convert(object);
    }

    /** The pinyin of the text, lower case without spaces ("王芳" gives "wangfang"). */
    public static String toPinyin(String text) {
        return ThirdPartyInit.getInstance().toPinYin(text);
    }

    public static String getPinyin(String text) {
        return toPinyin(text);
    }

    /** The key a list sorts and groups the text by: its pinyin in upper case ("王芳" gives "WANGFANG"). */
    public static String getSortKey(String text) {
        return toPinyin(text).toUpperCase();
    }
}
