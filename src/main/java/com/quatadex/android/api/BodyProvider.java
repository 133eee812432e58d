package com.quatadex.android.api;

import android.content.Context;

public interface BodyProvider {
    /**
     * Returns the whole request body. performRequest calls it once per request.
     */
    String build(final Context context);
}
