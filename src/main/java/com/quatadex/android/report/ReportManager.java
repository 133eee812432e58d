package com.quatadex.android.report;

import com.quatadex.android.device.ApiEnums;
import com.quatadex.android.screenshot.ScreenshotListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A singleton class that manages all reports
 */
public class ReportManager {
    /**
     * Created lazily on the first getInstance call. The instance is then shared for the life of
     * the process until reset clears its state.
     */
    private static ReportManager instance = null;

    public String title, message, contact;
    public List attachments;
    public int keyCount;
    Set listeners;

    /**
     * Return an instance of the <code>ReportManager</code>
     *
     * @return The instance of the <code>ReportManager</code> singleton
     */
    public static ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }

        return instance;
    }

    private ReportManager() {
        this.title = "";
        this.message = "";
        this.contact = "";
        this.attachments = new ArrayList();
        this.listeners = new HashSet();
    }

    /**
     * Build an <code>IssueReport</code> from the data in the manager
     *
     * @param reportType The type of report to build
     * @return The new <code>IssueReport</code>
     */
    public IssueReport buildIssueReport(
            final ApiEnums.ReportEnums.ReportType reportType) {
        // Copies title, message, contact and every attachment. keyCount is not copied here, unlike
        // buildFeedbackReport.
        final IssueReport issue = new IssueReport(reportType);
        issue.setTitle(title);
        issue.setMessage(message);
        issue.setContact(contact);
        final Iterator the_attachments = attachments.iterator();
        Attachment entry;
        while (the_attachments.hasNext()) {
            entry = (Attachment) the_attachments.next();
            // A null extraPath maps to a null extra File. Any other value, including an empty one,
            // is wrapped in a File.
            issue.addAttachment(new File(entry.path),
                    entry.extraPath == null ? null : new File(entry.extraPath));
        }
        return issue;
    }

    /**
     * Build an <code>IssueReport</code> feedback report
     *
     * @param attachScreenshot Whether to include a screenshot in the report
     * @return The feedback <code>IssueReport</code>
     */
    public IssueReport buildFeedbackReport(final boolean attachScreenshot) {
        // Carries only the message and keyCount. Title, contact and all attachments after the
        // first are not copied.
        final IssueReport issue = new IssueReport(
                ApiEnums.ReportEnums.ReportType.FEEDBACK);
        issue.setMessage(message);
        issue.setKeyCount(keyCount);
        if (attachScreenshot) {
            // Precondition: when attachScreenshot is true, attachments must hold at least one
            // entry. Otherwise get(0) throws IndexOutOfBoundsException.
            issue.addAttachment(new File(
                    ((Attachment) attachments.get(0)).path), null);
        }
        return issue;
    }

    /**
     * Add a <code>ScreenshotListener</code> to this <code>ReportManager</code>
     *
     * @param listener The <code>ScreenshotListener</code>
     */
    public void addListener(final ScreenshotListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Remove a <code>ScreenshotListener</code> from this <code>ReportManager</code>
     *
     * @param listener The <code>ScreenshotListener</code> to remove
     */
    public void removeListener(final ScreenshotListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Call {@link com.quatadex.android.screenshot.ScreenshotListener#onScreenshotReady(String)} for
     * all listeners of this singleton
     *
     * @param file The path to the new screenshot
     */
    public void notifyListeners(final String file) {
        // A listener that adds or removes listeners during this loop makes the HashSet iterator
        // throw ConcurrentModificationException.
        final Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ((ScreenshotListener) it.next()).onScreenshotReady(file);
        }
        // Listeners are one-shot. Each one hears about a single screenshot and must register again
        // for the next.
        listeners.clear();
    }

    /**
     * Remove an attachment from the list of attachments
     *
     * @param attachment The <code>Attachment</code> to remove
     * @return Whether the attachment was successfully removed
     */
    public boolean removeAttachment(Attachment attachment) {
        // Matching uses Attachment.equals, which compares only path. Any entry with the same path
        // is removed, whatever its extraPath.
        return attachments.remove(attachment);
    }

    /**
     * Reset the entire state of this singleton
     */
    public void reset() {
        this.title = "";
        this.message = "";
        this.contact = "";
        this.attachments.clear();
        this.keyCount = 0;
        // Pending screenshot listeners are also dropped, so they are never notified.
        this.listeners.clear();
    }

    public static class Attachment {
        public String path;
        public String extraPath;

        public Attachment() {
            this.path = "";
            this.extraPath = "";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Equality and hashCode depend only on path, which must not be null or both methods
            // throw NullPointerException.
            if (o == null || getClass() != o.getClass()) return false;

            Attachment that = (Attachment) o;

            return path.equals(that.path);

        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }
    }
}
