/*
 * Holds the parsed reply to a login request: a status and, on success, the session key, bootstrap
 * settings and test cycles. fromJson fills the success fields only when the status parses to OK,
 * so any other status leaves them null. createDefault builds an OK reply from local defaults and
 * the stored session key, and failure marks a request that got no reply. equals and hashCode both
 * use the same four fields (status, sessionKey, bootstrap and testCycles) and leave error out.
 */
package com.quatadex.android.api.login;

import com.quatadex.android.api.model.Bootstrap;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.session.TestCycle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApiResponse {
    public Bootstrap bootstrap;
    public String sessionKey;
    public ResponseStatus status;
    /**
     * Raw list filled by TestCycle.listFromJson; createDefault sets it to an empty list rather
     * than null.
     */
    public List testCycles;
    public String error;

    public static ApiResponse createDefault() {
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.status = ResponseStatus.OK;
        apiResponse.sessionKey = SessionInfo.getSessionKey();
        apiResponse.bootstrap = Bootstrap.createDefault();
        apiResponse.testCycles = new ArrayList();
        return apiResponse;
    }

    /**
     * Result used when the request itself failed (no reply): INTERNAL_ERROR with the reason.
     */
    public static ApiResponse failure() {
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.status = ResponseStatus.INTERNAL_ERROR;
        apiResponse.error = "Request failed";
        return apiResponse;
    }

    public static ApiResponse fromJson(JSONObject jSONObject) {
        ApiResponse apiResponse = new ApiResponse();
        // A missing status becomes "" and parses to UNKNOWN, so the success branch is skipped and
        // every other field stays null.
        apiResponse.status = ResponseStatus.parse(jSONObject.optString("status", ""));
        if (apiResponse.status == ResponseStatus.OK) {
            // Falls back to the session key SessionInfo already holds when the reply omits one.
            apiResponse.sessionKey = jSONObject.optString("session_key", SessionInfo.getSessionKey());
            // optJSONObject returns null for a missing or non-object value, and Bootstrap.fromJson
            // turns that null into its defaults.
            apiResponse.bootstrap = Bootstrap.fromJson(jSONObject.optJSONObject("bootstrap"));
            apiResponse.testCycles = TestCycle.listFromJson(jSONObject.optJSONArray("ut_test_cycles"));
        }
        return apiResponse;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ApiResponse apiResponse = (ApiResponse) obj;
        if (this.bootstrap != null) {
            if (!this.bootstrap.equals(apiResponse.bootstrap)) {
                return false;
            }
        } else if (apiResponse.bootstrap != null) {
            return false;
        }
        if (this.sessionKey != null) {
            if (!this.sessionKey.equals(apiResponse.sessionKey)) {
                return false;
            }
        } else if (apiResponse.sessionKey != null) {
            return false;
        }
        if (this.status != apiResponse.status) {
            return false;
        }
        if (this.testCycles != null) {
            if (!this.testCycles.equals(apiResponse.testCycles)) {
                equal = false;
            }
        } else if (apiResponse.testCycles != null) {
            return false;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Combines the fields with a 31 multiplier, using 0 for a null field; these are the fields
        // equals compares, so equal replies hash alike.
        return (((((((this.status != null ? this.status.hashCode() : 0) * 31) + (this.sessionKey != null ? this.sessionKey.hashCode() : 0)) * 31) + (this.bootstrap != null ? this.bootstrap.hashCode() : 0)) * 31) + (this.testCycles != null ? this.testCycles.hashCode() : 0));
    }

    @Override
    public String toString() {
        return "LoginResponse{status=" + this.status + ", sessionKey='" + this.sessionKey + '\'' + ", bootstrap=" + this.bootstrap + ", testCycles=" + this.testCycles + '}';
    }

    public enum ResponseStatus {
        OK,
        BAD_REQUEST,
        BAD_CREDENTIALS,
        BAD_APPLICATION,
        BAD_MODE,
        BAD_LIBRARY,
        BAD_ENVIRONMENT,
        APPLICATION_INACTIVE,
        TOO_MANY_DEVICES,
        BAD_CONDITION,
        BAD_TIMESTAMP,
        INTERNAL_ERROR,
        UNKNOWN;

        /**
         * Matches the constant name without regard to case, so "ok" and "OK" both give OK; null or
         * any unmatched text gives UNKNOWN.
         */
        public static ResponseStatus parse(String s) {
            if (s == null) {
                return UNKNOWN;
            } else {
                for (ResponseStatus responseStatus : values()) {
                    if (s.equalsIgnoreCase(responseStatus.name())) {
                        return responseStatus;
                    }
                }
                return UNKNOWN;
            }
        }
    }
}
