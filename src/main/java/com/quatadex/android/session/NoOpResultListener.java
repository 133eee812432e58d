/*
 * Listener that ignores every result; LoginResultHandler starts with it, so results can be
 * delivered without a null check.
 */
package com.quatadex.android.session;

import android.content.Context;

import com.quatadex.android.api.login.ApiResponse;

final class NoOpResultListener implements LoginResultHandler.ResultListener {
    @Override
    public void onResult(Context context, ApiResponse.ResponseStatus status) {
    }
}
