/*
 * Declares one callback method that receives a file name string.
 */
package com.quatadex.android.screenshot;

public interface ScreenshotListener {

    void onScreenshotReady(String filename);

}
