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
}
