package com.quatadex.android.api;

import android.content.Context;
import android.util.Log;

import com.quatadex.android.api.login.ApiResponse;
import com.quatadex.android.api.login.IdentifyRequest;
import com.quatadex.android.logging.Logger;

import java.io.IOException;

import org.json.JSONObject;

public class ApiClient implements ApiErrors {
    private static ApiClient instance;
    /**
     * All three log helpers print only while this flag is true. Request and response bodies are
     * then written in full.
     */
    private static boolean debugLogging = false;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        if (instance == null) instance = new ApiClient();
        return instance;
    }

    private void logException(final String endpoint, final Exception e) {
        if (debugLogging) {
            Logger.info("QuataDex_API", "Exception from: " + endpoint);
            Logger.info("QuataDex_API", Log.getStackTraceString(e));
        }
    }

    private void logRequest(final String endpoint, final String body) {
        if (debugLogging) {
            Logger.info("QuataDex_API", "Request to: " + endpoint);
            Logger.info("QuataDex_API", "With body:");
            Logger.info("QuataDex_API", body);
        }
    }

    private void logResponse(final String endpoint, final String body) {
        if (debugLogging) {
            Logger.info("QuataDex_API", "Return from: " + endpoint);
            Logger.info("QuataDex_API", "With response:");
            Logger.info("QuataDex_API", body);
        }
    }

    public ApiResponse login(
            final Context context,
            final IdentifyRequest idRequest,
            final String env,
            final String applicationKey
    ) throws ApiException {
        // The login endpoint is fixed. The environment and application key are passed through
        // unchanged to the device client.
        return ApiResponse.fromJson(
                performRequest(
                        context,
                        "/bug.php?ac=login",
                        idRequest,
                        env,
                        applicationKey));
    }

    /* package */
    JSONObject performRequest(
            final Context context,
            final String endpoint,
            final BodyProvider request,
            final String env,
            final String applicationKey
    ) throws ApiException {
        try {
            String body = request.build(context);
            logRequest(endpoint, body);
            // A fresh device client is created for every request, so no connection state is kept
            // between calls.
            com.quatadex.android.device.ApiClient client =
                    new com.quatadex.android.device.ApiClient();
            JSONObject retVal = client.post(endpoint, body, env, applicationKey);
            // String.valueOf turns a null response into the text "null" instead of throwing.
            logResponse(endpoint, String.valueOf(retVal));
            return retVal;
        } catch (IOException e) {
            logException(endpoint, e);
            throw new ApiException(e);
        }
    }

}
