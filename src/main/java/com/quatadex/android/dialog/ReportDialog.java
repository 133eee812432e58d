/*
 * Report menu overlay with bug, feedback and optional info buttons. Showing it also shows the
 * notification. Closing it clears the notification unless a report is about to start. The info
 * button appears only when shared preferences hold a non-empty splash message, which the welcome
 * dialog then displays.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.quatadex.android.R;
import com.quatadex.android.notification.NotificationHelper;
import com.quatadex.android.screenshot.FeedbackReporter;

@SuppressLint("ViewConstructor")
public class ReportDialog extends BaseDialog implements OnClickListener {

    /**
     * True by default. The bug and feedback buttons set it to false before dismissing, so the
     * notification stays up while the reporter runs.
     */
    boolean closeOnDismiss = true;
    FeedbackReporter reporter;
    private SharedPreferences prefs;
    private String splashMessage;
    WelcomeDialog welcomeDialog;

    public ReportDialog(Context context) {
        super(context, R.layout.quatadex_report);
        reporter = new FeedbackReporter(context);
        welcomeDialog = new WelcomeDialog(context);
    }

    @Override
    public void show() {
        super.show();

        NotificationHelper.getInstance(getContext()).show();

        View reportBug = findViewById(R.id.quatadex_report_dialog_bug);
        reportBug.setOnClickListener(this);

        View feedbackButton = findViewById(R.id.quatadex_report_dialog_feedback);
        feedbackButton.setOnClickListener(this);

        // A missing key yields "", which hides the info button.
        prefs = getContext().getSharedPreferences("QuataDexSplash",
                Context.MODE_PRIVATE);
        splashMessage = prefs.getString("QuataDexSplashMessage", "");
        if (!TextUtils.isEmpty(splashMessage)) {
            findViewById(R.id.quatadex_show_info).setOnClickListener(this);
        } else {
            findViewById(R.id.quatadex_show_info).setVisibility(View.GONE);
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Read after super.dismiss(), so it has to be set before dismiss is called.
        if (closeOnDismiss) {
            NotificationHelper.getInstance(getContext()).clear();
            NotificationHelper.getInstance(getContext()).hide();
            NotificationHelper.getInstance(getContext()).cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.quatadex_show_info) {
            // The info path leaves closeOnDismiss true, so the notification is cleared here.
            welcomeDialog.showMessage(splashMessage);
            dismiss();
        } else if (id == R.id.quatadex_report_dialog_bug) {
            // Set before dismiss, because dismiss reads it.
            closeOnDismiss = false;
            dismiss();
            reporter.reportProblem();
        } else if (id == R.id.quatadex_report_dialog_feedback) {
            closeOnDismiss = false;
            dismiss();
            reporter.reportFeedback();
        }
    }

}
