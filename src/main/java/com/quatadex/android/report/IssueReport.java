package com.quatadex.android.report;

import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.device.ApiEnums;
import com.quatadex.android.device.Hashing;
import com.quatadex.android.session.Attachment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A report model that handles issue reports
 */
public class IssueReport extends UserReport {
    private JSONArray originalKeys;
    private JSONArray modifiedKeys;
    private int keyCount = 0;
    private String issueId;
    private List attachments;

    /**
     * The constructor of the <code>IssueReport</code>
     *
     * @param type The type of report (issue or feedback)
     */
    public IssueReport(ApiEnums.ReportEnums.ReportType type) {
        super(type);
        this.originalKeys = new JSONArray();
        this.modifiedKeys = new JSONArray();
        // A new ID is generated for each report, so two reports built from the same manager state
        // never share one.
        this.issueId = Hashing.generate();
        this.attachments = new ArrayList();
    }

    /**
     * Set the expected number of key records for this <code>IssueReport</code>
     *
     * @param keyCount The expected number of key records
     */
    public void setKeyCount(int keyCount) {
        this.keyCount = keyCount;
    }

    /**
     * Checks whether this <code>IssueReport</code> holds the given count of key records
     *
     * @param currentKeyCount The number of key records to compare against
     * @return true if the provided number of key records is correct for issue, or false
     */
    public boolean matchesKeyCount(int currentKeyCount) {
        // Counts every key added so far, duplicates included, and ignores the value from
        // setKeyCount. For example, 2 original plus 1 modified key matches 3.
        return originalKeys.length() + modifiedKeys.length() == currentKeyCount;
    }

    /**
     * Add a new key record to this <code>IssueReport</code>
     *
     * @param key      The record's key
     * @param modified If the key record has been modified
     */
    public void addKey(String key, boolean modified) {
        // Keys are appended with no de-duplication, so adding the same key twice counts twice.
        if (modified) {
            JsonUtil.append(modifiedKeys, key);
        } else {
            JsonUtil.append(originalKeys, key);
        }
    }

    /**
     * Add a file to this <code>IssueReport</code>
     *
     * @param file      The File for this attachment
     * @param extraFile The extra File for this attachment
     */
    public void addAttachment(File file, File extraFile) {
        Attachment attachment = new Attachment(file, extraFile);
        this.attachments.add(attachment);
    }

    /**
     * Get the count of attachments for this <code>IssueReport</code>
     *
     * @return The number of attachments for this <code>IssueReport</code>
     */
    public int getAttachmentCount() {
        return attachments.size();
    }

    /**
     * Get a list of all attachments
     *
     * @return An unmodifiable list that contains all attachments
     */
    public List getAttachments() {
        // This is a read-only view rather than a copy, so attachments added later still show
        // through it.
        return Collections.unmodifiableList(attachments);
    }

    /**
     * Get the group this payload should be added to
     *
     * @return The <code>ItemType</code> for an issue
     */
    @Override
    public ApiEnums.ReportEnums.ItemType getGroup() {
        return ApiEnums.ReportEnums.ItemType.ISSUE;
    }

    /**
     * Get the custom identifier for this issue
     *
     * @return The custom issue ID
     */
    public String getIssueId() {
        return issueId;
    }

    /**
     * Returns whether this report carries key records
     *
     * @return <code>true</code>, since the issue data includes key records
     */
    @Override
    public boolean hasKeys() {
        return true;
    }

    /**
     * Get the data that should be written into the payload JSON
     * @return The data for the issue
     */
    @Override
    public JSONObject getData() {
        JSONObject tmp = super.getData();
        // The issue ID is sent only when at least one attachment exists. A report with no
        // attachments carries no "issueid".
        if (getAttachmentCount() > 0) {
            JsonUtil.put(tmp, "issueid", issueId);
        }
        // Both arrays are always written, even when empty, so "keys" always has "original" and
        // "modified".
        JSONObject keys = new JSONObject();
        JsonUtil.put(keys, "original", originalKeys);
        JsonUtil.put(keys, "modified", modifiedKeys);
        JsonUtil.put(tmp, "keys", keys);
        return tmp;
    }
}
