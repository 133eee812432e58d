/*
 * Process-wide holder for the choice between reporting directly through FeedbackReporter and first
 * showing the report menu.
 */
package com.quatadex.android.dialog;

import android.content.Context;

import com.quatadex.android.Core;
import com.quatadex.android.screenshot.FeedbackReporter;

public class DialogManager {

    private Context context;
    private FeedbackReporter reporter;

    public DialogManager(Context context) {
        this.context = context;
        reporter = new FeedbackReporter(context);
    }

    private static DialogManager instance;

    /**
     * Only the first call creates the instance. Later calls return it and ignore their context
     * argument.
     */
    public static DialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new DialogManager(context);
        }
        return instance;
    }

    /**
     * Turns direct reporting on or off (the shake alert's buttons).
     */
    public void setEnabled(boolean enabled) {
        // The flag is global, so it affects every caller of showReport.
        Core.Config.enabled = enabled;
    }

    public void showReport(boolean takeScreenshot) {
        // When enabled, takeScreenshot chooses between a problem report and feedback. When
        // disabled, the flag is ignored and ReportDialog opens so the user can choose.
        if (Core.Config.enabled) {
            if (takeScreenshot) {
                reporter.reportProblem();
            } else {
                reporter.reportFeedback();
            }
        } else {
            new ReportDialog(context).show();
        }

    }

}
