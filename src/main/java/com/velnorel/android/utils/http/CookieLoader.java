/*
 * Returns the cookies kept by loopj's PersistentCookieStore, building a new store from the given
 * context on every call.
 */
package com.velnorel.android.utils.http;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class CookieLoader {
	public static List<Cookie> getCookies(Context context) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		return cookieStore.getCookies();
	}

}
