/*
 * Callback that receives a single string result through onResult.
 */
package com.quatadex.android.client;

public interface Callback {
    public void onResult(String formula);
}
