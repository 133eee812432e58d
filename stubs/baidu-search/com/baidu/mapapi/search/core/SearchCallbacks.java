// Not a Baidu class: hands search results to listeners on the main thread after the call
// returns, as the Baidu search SDK does.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

public final class SearchCallbacks {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private SearchCallbacks() {
    }

    public static void post(Runnable callback) {
        handler.post(callback);
    }
}
