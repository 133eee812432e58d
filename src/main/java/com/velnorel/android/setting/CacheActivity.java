package com.velnorel.android.setting;

public class CacheActivity {
	   // enable or disable cache
	    public static boolean cacheEnabled = true;
}
