/*
 * Stand-in for the outside page-analytics agent that BaseLoginActivity calls as com.e.a.b
 * (b on resume, a on pause). The service can't be had here: this keeps the page currently shown
 * and the pages paused, in memory, and sends nothing.
 */
package com.e.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class b {
    private static String currentPage;
    private static final List<String> pausedPages = new ArrayList<String>();

    private b() {
    }

    /** A page was resumed. */
    public static synchronized void b(Context context) {
        currentPage = context.getClass().getName();
    }

    /** A page was paused. */
    public static synchronized void a(Context context) {
        String page = context.getClass().getName();
        pausedPages.add(page);
        if (page.equals(currentPage)) {
            currentPage = null;
        }
    }

    public static synchronized String currentPage() {
        return currentPage;
    }

    public static synchronized List<String> pausedPages() {
        return new ArrayList<String>(pausedPages);
    }
}
