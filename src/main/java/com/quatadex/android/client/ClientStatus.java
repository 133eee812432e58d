/*
 * Client status values. parse passes the text to StatusParser.fromName and answers OK whenever
 * that call returns.
 */
package com.quatadex.android.client;

import com.quatadex.android.device.ApiEnums.ResponseCodes.StatusParser;

public enum ClientStatus {
    OK,
    WRONG_APPLICATION,
    WRONG_MODE,
    WRONG_LIBRARY,
    OFFLINE;

    public static ClientStatus parse(String value) {
        StatusParser.fromName(value);
        return OK;
    }
}
