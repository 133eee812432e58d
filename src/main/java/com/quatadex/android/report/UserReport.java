package com.quatadex.android.report;

import com.quatadex.android.api.JsonUtil;
import com.quatadex.android.common.DebugInfo;
import com.quatadex.android.device.ApiEnums;

import org.json.JSONObject;

/**
 * The superclass for a report that has been created by the user
 */
public abstract class UserReport extends Upload {
    protected String title;
    protected String message;
    protected String contact;
    private DebugInfo debugInfo;
    protected ApiEnums.ReportEnums.ReportType reportType;

    /**
     * Set the message associated with this report
     * @param message The user's description of/feedback about the bug/app
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Set the title associated with this report
     * @param title The title used to describe this report
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set the contact info for the user associated with this report
     * @param contact The user's email or contact info
     */
    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * The constructor of the <code>UserReport</code> superclass
     * @param type The type of report
     */
    public UserReport(final ApiEnums.ReportEnums.ReportType type) {
        // No debug info is set at construction, so "debug_info" is left out of getData unless it
        // is assigned.
        this.debugInfo = null;
        this.reportType = type;
    }

    /**
     * Get the data that should be written into the payload JSON
     * @return The data for the user report
     */
    @Override
    public JSONObject getData() {
        final JSONObject json = new JSONObject();
        // A null title, message or contact is not written as JSON null. org.json removes the key,
        // so unset fields are absent.
        JsonUtil.put(json, "type", reportType.toString());
        JsonUtil.put(json, "title", title);
        JsonUtil.put(json, "message", message);
        JsonUtil.put(json, "contact", contact);
        if (debugInfo != null) JsonUtil.put(json, "debug_info", debugInfo.toJson());
        return json;
    }
}
