/*
 * Ties a SessionInfo to the SessionStorage that holds the session's files. create makes a new
 * session with a generated key, a default bootstrap, an unknown test cycle and an empty user name.
 * restore rebuilds a session from a stored directory by loading its session_info. log writes
 * uploads into storage while logging is enabled, and switchOnline tries identification, then
 * uploads stored packets once the session is identified.
 */
package com.quatadex.android.session;

import android.content.Context;

import com.quatadex.android.api.model.Mode;
import com.quatadex.android.api.model.Bootstrap;
import com.quatadex.android.api.login.ApiResponse;
import com.quatadex.android.client.BaseClient;
import com.quatadex.android.client.ConditionManager;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.report.Upload;
import com.quatadex.android.logging.Logger;

import java.io.File;

public class Session {

    public static final String TAG = Session.class.getSimpleName();

    private SessionInfo sessionInfo;
    /**
     * Stays null only until create or restore assigns it; log still checks for null.
     */
    SessionStorage storage = null;
    private Context context;

    private Session(Context context) {
        this.context = context;
    }

    public static Session create(Context context) {
        Session result = new Session(context);
        result.sessionInfo = new SessionInfo(ConditionManager.collectConditions(context).toString(),
                SessionInfo.generateKey(),
                Bootstrap.createDefault(),
                TestCycle.unknown(), "");
        result.storage = SessionStorage.create(context, result.sessionInfo);
        return result;
    }

    public static Session restore(Context context, File directory) {
        Session result = new Session(context);
        result.storage = SessionStorage.restore(context, directory);
        result.sessionInfo = result.storage.getSessionInfo();
        return result;
    }

    /**
     * Keeps conditions and test cycle, takes key and config from the response, records the
     * user, and renames the storage directory.
     */
    public void changeKey(ApiResponse response, String username) {
        // Neither this method nor storage.changeKey writes session_info, so the new values live
        // only in memory until saveSessionInfo is called.
        sessionInfo = new SessionInfo(getSessionInfo().getConditions(),
                response.sessionKey,
                response.bootstrap,
                getSessionInfo().getTestCycle(),
                username);
        storage.changeKey(sessionInfo);
    }

    public boolean isLogging() {
        // Every mode except DONT_LOG records uploads.
        return getSessionInfo().getConfig().permissions != Mode.DONT_LOG;
    }

    /**
     * Synchronized so concurrent calls reach storage.record one at a time. Returns true only when
     * the upload was recorded.
     */
    public synchronized boolean log(Upload upload) {
        boolean result = false;
        if (isLogging()) {
            if (upload != null && storage != null) {
                storage.record(upload);
                result = true;
            }
        }
        return result;
    }

    public SessionStorage getStorage() {
        return storage;
    }

    /**
     * Returns false only when the storage directory is missing; otherwise returns true, whether or
     * not anything was flushed.
     */
    public boolean switchOnline() {
        String oldKey = getSessionInfo().getKey();

        if (!storage.exists()) {
            Logger.verbose(TAG, "Switching to ONLINE mode " + oldKey + "; storage doesn't exist; ignoring");
            return false;
        }
        Logger.verbose(TAG, "Switching to ONLINE mode " + oldKey);
        if (getSessionInfo().needsIdentification()) {
            BaseClient.tryIdentify(context, this);
        }

        // Checked again after tryIdentify, so packets upload only once the session no longer needs
        // identification; otherwise they stay on disk.
        if (!getSessionInfo().needsIdentification()) {
            if (isLogging()) {
                storage.flush();
            }
        }
        return true;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }
}
