package com.quatadex.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quatadex.android.Core;
import com.quatadex.android.device.ApiEnums;
import com.quatadex.android.dialog.DeleteScreenshotDialog;
import com.quatadex.android.report.IssueReport;
import com.quatadex.android.report.ReportManager;
import com.quatadex.android.screenshot.ScreenshotListener;
import com.quatadex.android.ui.overlay.EditorOverlay;
import com.quatadex.android.ui.overlay.FeedbackOverlay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The report screen opened with a fresh screenshot: the editor overlay shows the screenshot for
 * the tester to mark (a problem) or to mark and describe (feedback); reporting writes the marks
 * beside the screenshot, builds the issue report and logs it into the running session, which
 * uploads it; deleting removes the screenshot.
 */
public class ScreenshotEditorActivity extends Activity implements ScreenshotListener {
    static final String EXTRA_SCREENSHOT = "screenshot";
    static final String EXTRA_OVERLAY = "overlay";
    static final String EXTRA_NEW = "new";
    static final String EXTRA_TYPE = "type";

    String screenshot;
    String overlayPath;
    ApiEnums.ReportEnums.ReportType type;
    EditorOverlay overlay;
    DeleteScreenshotDialog deleteDialog;

    public static void start(Context context, String screenshot, String overlay, boolean isNew,
                             ApiEnums.ReportEnums.ReportType type) {
        Intent intent = new Intent(context, ScreenshotEditorActivity.class);
        intent.putExtra(EXTRA_SCREENSHOT, screenshot);
        intent.putExtra(EXTRA_OVERLAY, overlay);
        intent.putExtra(EXTRA_NEW, isNew);
        intent.putExtra(EXTRA_TYPE, type.name());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenshot = getIntent().getStringExtra(EXTRA_SCREENSHOT);
        overlayPath = getIntent().getStringExtra(EXTRA_OVERLAY);
        String typeName = getIntent().getStringExtra(EXTRA_TYPE);
        type = typeName == null ? ApiEnums.ReportEnums.ReportType.PROBLEM
                : ApiEnums.ReportEnums.ReportType.valueOf(typeName);

        overlay = type == ApiEnums.ReportEnums.ReportType.FEEDBACK ? new FeedbackOverlay(this) : new EditorOverlay(this);
        setContentView(overlay.getEditorView());
        overlay.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
        overlay.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        // The screenshot is saved in the background: it is loaded now if its file is there, and again when
        // the save is done, as the file may still be being written.
        ReportManager.getInstance().addListener(this);
        if (new File(screenshot).exists()) {
            overlay.loadScreenshots(overlayPath, screenshot);
        }
    }

    @Override
    protected void onDestroy() {
        ReportManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onScreenshotReady(String filename) {
        if (filename.equals(screenshot)) {
            overlay.loadScreenshots(overlayPath, screenshot);
        }
    }

    /** Feedback needs a title and a message; a missing one is asked for in the report popup. */
    void report() {
        if (overlay instanceof FeedbackOverlay) {
            FeedbackOverlay feedback = (FeedbackOverlay) overlay;
            boolean noTitle = TextUtils.isEmpty(feedback.getTitle());
            boolean noMessage = TextUtils.isEmpty(feedback.getMessage());
            if (noTitle || noMessage) {
                feedback.showReportPopup(this, noTitle, noMessage);
                return;
            }
        }
        sendReport();
    }

    /** Writes the marks beside the screenshot, builds the report and logs it into the session. */
    void sendReport() {
        ReportManager manager = ReportManager.getInstance();
        String marks = saveOverlay();
        for (Object item : manager.attachments) {
            ReportManager.Attachment attachment = (ReportManager.Attachment) item;
            if (attachment.path.equals(screenshot)) {
                attachment.extraPath = marks;
            }
        }
        manager.title = overlay.getTitle();
        manager.message = overlay.getMessage();
        manager.contact = overlay.getContact();
        IssueReport report = manager.buildIssueReport(type);
        Core.ServiceLocator.getSession().log(report);
        manager.reset();
        finish();
    }

    /** The marks as a PNG next to the screenshot, or null when there are none. */
    String saveOverlay() {
        Bitmap marks = overlay.getOverlayBitmap();
        if (marks == null) {
            return null;
        }
        File file = new File(new File(screenshot).getParentFile(), "overlay_" + new File(screenshot).getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            marks.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    void confirmDelete() {
        deleteDialog = new DeleteScreenshotDialog(this);
        deleteDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteScreenshot();
                deleteDialog.dismiss();
                finish();
            }
        });
        deleteDialog.show();
    }

    /** Removes the screenshot file and its entry from the report. */
    void deleteScreenshot() {
        ReportManager.Attachment entry = new ReportManager.Attachment();
        entry.path = screenshot;
        ReportManager.getInstance().removeAttachment(entry);
        new File(screenshot).delete();
    }
}
