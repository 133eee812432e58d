/*
 * Starts a problem or feedback report from the current screen. Each public method first checks
 * that the ServiceLocator configuration exists and is interactive. If so, a screenshot taker
 * captures the windows and passes the file path to a ScreenshotEditorLauncher tagged with the
 * report type. Otherwise nothing is captured and only a warning is logged.
 */
package com.quatadex.android.screenshot;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.quatadex.android.core.ServiceLocator;
import com.quatadex.android.device.ApiEnums;

public class FeedbackReporter {

    private Context context;

    public FeedbackReporter(Context context) {
        this.context = context;
    }

    public void reportProblem() {
        // The null check comes first so that a missing configuration falls to the warning branch
        // instead of throwing.
        if (ServiceLocator.getConfiguration() != null
                && ServiceLocator.getConfiguration().isInteractive()) {
            createScreenshotTaker().takeScreenshot(new ScreenshotEditorLauncher(context, ApiEnums.ReportEnums.ReportType.PROBLEM));
        } else {
            Log.w("QuataDex", "reportProblem used in silent mode and was ignored");
        }
    }

    public void reportFeedback() {
        if (ServiceLocator.getConfiguration() != null
                && ServiceLocator.getConfiguration().isInteractive()) {
            createScreenshotTaker().takeScreenshot(new ScreenshotEditorLauncher(context, ApiEnums.ReportEnums.ReportType.FEEDBACK));
        } else {
            Log.w("QuataDex", "reportProblem used in silent mode and was ignored");
        }
    }

    ScreenshotTaker createScreenshotTaker() {
        // Devices newer than Gingerbread MR1 (API 10) get the subclass that also wraps
        // TextureViews; older ones use the base taker.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            return new TextureScreenshotTaker(context);
        } else {
            return new ScreenshotTaker(context);
        }
    }

}
