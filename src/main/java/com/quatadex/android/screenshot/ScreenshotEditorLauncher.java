/*
 * Callback that opens ScreenshotEditorActivity for a finished screenshot, passing its file path
 * and the report type given at construction, which is held in the field named callback.
 */
package com.quatadex.android.screenshot;

import android.content.Context;

import com.quatadex.android.client.Callback;
import com.quatadex.android.device.ApiEnums;
import com.quatadex.android.ui.ScreenshotEditorActivity;

public class ScreenshotEditorLauncher implements Callback {
    private Context context;
    private ApiEnums.ReportEnums.ReportType callback;

    public ScreenshotEditorLauncher(Context context, ApiEnums.ReportEnums.ReportType callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResult(String screenshot) {

        ScreenshotEditorActivity.start(context, screenshot, null, true, callback);

    }
}
