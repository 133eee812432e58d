/*
 * Base Android client that logs a user into the remote API, keeps the current Session and moves
 * recorded sessions toward upload. A successful login rekeys the session, hands it to a
 * single-thread executor through dispatchSession, then calls onCyclesReceived, which subclasses
 * extend and which uploads offline sessions and queues the rest for deletion. Subclasses supply
 * identify and the list of offline session directories. Every method reads the session field, and
 * login can replace it, so any earlier Session reference may point to an older session.
 */
package com.quatadex.android.client;

import android.content.Context;
import android.widget.Toast;

import com.quatadex.android.auth.CredentialStore;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.device.Timestamps;
import com.quatadex.android.report.JsonPacket;
import com.quatadex.android.api.ApiClient;
import com.quatadex.android.api.ApiErrors;
import com.quatadex.android.api.login.ApiResponse;
import com.quatadex.android.api.login.IdentifyRequest;
import com.quatadex.android.api.model.ClientConfig;
import com.quatadex.android.api.model.Configuration.ConditionType;
import com.quatadex.android.session.DeletionQueue;
import com.quatadex.android.session.Session;
import com.quatadex.android.session.SessionStorage;
import com.quatadex.android.session.UploadDirectory;
import com.quatadex.android.logging.Logger;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class BaseClient {

    protected Context context;
    /**
     * Single worker thread, so SessionUploadTask jobs run one at a time, in the order they were
     * submitted, off the caller's thread.
     */
    protected ExecutorService executor;
    protected ConditionManager conditionWatchers;
    /**
     * Current session. login may swap it for a new one, and uploadOfflineSessions and
     * cleanStaleSessions compare names against it to skip it.
     */
    protected Session session;
    protected DeletionQueue staleSessionCleaner;
    private UploadDirectory uploader = new UploadDirectory();

    public BaseClient(Context context) {
        this.context = context;
        executor = Executors.newSingleThreadExecutor();
        conditionWatchers = new ConditionManager(context);
        session = Session.create(context);
        staleSessionCleaner = new DeletionQueue(context);
    }

    /**
     * Logs in with the stored credentials. If they are rejected as bad, it retries once with the
     * built-in anonymous account and an empty password. Returns true only when one of the two
     * attempts answers OK. Any other status or an ApiException gives false. In both OK branches
     * the key is changed under the stored username.
     */
    public static boolean tryIdentify(Context context, Session session) {
        boolean enable = true;
        try {
            IdentifyRequest req = new IdentifyRequest();
            req.setSessionKey(session.getSessionInfo().getSessionKey());
            ApiResponse res = ApiClient.getInstance().login(context, req, CredentialStore.getInstance(context).getUsername(), CredentialStore.getInstance(context).getPassword());
            if (res.status == ApiResponse.ResponseStatus.OK) {
                session.changeKey(res, CredentialStore.getInstance(context).getUsername());
            } else if (res.status == ApiResponse.ResponseStatus.BAD_CREDENTIALS) {
                res = ApiClient.getInstance().login(context, req, "anonymous@testhub.example", "");
                if (res.status == ApiResponse.ResponseStatus.OK) {
                    session.changeKey(res, CredentialStore.getInstance(context).getUsername());
                } else {
                    enable = false;
                }
            } else {
                enable = false;
            }
        } catch (ApiErrors.ApiException exc) {
            enable = false;
        }
        return enable;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Stored credentials are cleared first, so a failed or throwing login leaves nothing saved;
     * they are written back only on OK. The context parameter is used for the credentials and the
     * API call, while the toast and any new Session use the field context.
     */
    public ApiResponse login(Context context, String username, String password) {
        CredentialStore.getInstance(context).clearCredentials();

        try {
            IdentifyRequest req = new IdentifyRequest();
            req.setSessionKey(session.getSessionInfo().getSessionKey());

            ApiResponse res = ApiClient.getInstance().login(context, req, username, password);

            if (res.status == ApiResponse.ResponseStatus.OK) {
                // The anonymous account is never saved to the credential store.
                if(!"anonymous@testhub.example".equals(username)){
                    CredentialStore.getInstance(context).saveCredentials(username, password);
                }

                SessionInfo sessionInfo = session.getSessionInfo();
                // A fresh session is started only when the current one is offline and belongs to a
                // different user. An online session is rekeyed in place.
                if (!sessionInfo.isOnline() && !sessionInfo.getUsername().equals(username)) {
                    Logger.debug("Client", "Creating new session as user has changed");
                    session = Session.create(this.context);
                }

                session.changeKey(res, username);
                dispatchSession(session);
                // Runs after the session has been rekeyed and dispatched, so subclass handling and
                // offline uploads come after that.
                onCyclesReceived(res.testCycles);
            } else {
                if (res.status == ApiResponse.ResponseStatus.BAD_ENVIRONMENT) {
                    Toast.makeText(this.context,
                                   "Your device has not been recognized. Consult http://sdkportal.example/ for more information.",
                            Toast.LENGTH_SHORT).show();
                }
                // Any non-OK status unhooks the watchers and discards stored packets.
                // BAD_ENVIRONMENT shows a short toast first.
                finishWork();
            }

            return res;

        } catch (ApiErrors.ApiException exc) {
            // An exception becomes a failure response whose error is recorded on the session info.
            // finishWork is not called on this path.
            ApiResponse resp = ApiResponse.failure();
            session.getSessionInfo().setLastError(resp.error);
            return resp;
        }
    }

    public void dispatchSession(Session session) {
        // Returns at once; the session is switched online later, on the executor thread.
        executor.execute(new SessionUploadTask(this, session));
    }

    public void recordFilteredPacket(JSONObject object, ConditionType filter) {
        // Packets are kept only for condition types listed in the session's configured filter, so
        // the session config must already be set.
        if (session.getSessionInfo().getConfig().getConfiguration().getConditionFilter().contains(filter)) {
            JsonPacket packet = new JsonPacket(object.toString());
            packet.setTimestamp(Timestamps.currentTimeSeconds());
            session.log(packet);
        }
    }

    /**
     * Default reaction to a successful login: upload offline sessions first, then queue every
     * other stored session for deletion.
     */
    protected void onCyclesReceived(List cycles) {
        uploadOfflineSessions();
        cleanStaleSessions();
    }

    public abstract void identify(String apiKey, ClientConfig config);

    public Session getSession() {
        return session;
    }

    /**
     * An online session is dispatched again for upload, while an offline one only flushes its
     * storage. Offline sessions on disk are uploaded in both cases.
     */
    public void onNetworkAvailable() {
        Logger.info("Client", "QuataDex detected network connection.");
        if (session.getSessionInfo().isOnline()) {
            Logger.debug("Client", "Active session switching to online mode");
            dispatchSession(session);
        } else {
            Logger.debug("Client", "Active session flushing packets");
            session.getStorage().flush();
        }
        uploadOfflineSessions();
    }

    /**
     * Watchers are unhooked only when a config exists, but the current session's stored packets
     * are discarded either way.
     */
    protected void finishWork() {

        if (session.getSessionInfo().getConfig() != null) {
            if (conditionWatchers != null) {
                conditionWatchers.unhookAll();
            }
        }

        session.getStorage().discardAll();

        Logger.debug("Client", "Finished work for QuataDex client");
    }

    /**
     * Queues every stored session name except the current one; the deletion itself is left to
     * DeletionQueue.
     */
    protected void cleanStaleSessions() {
        for (String sessionName : SessionStorage.listSessionNames(context)) {
            if (!sessionName.equals(session.getSessionInfo().getSessionName())) {
                staleSessionCleaner.enqueue(sessionName);
            }
        }
    }

    public abstract File[] getOfflineSessions();

    /**
     * Synchronized so that overlapping calls, for example from login and onNetworkAvailable, do
     * not walk the directories at the same time. Each directory other than the current session is
     * restored. Offline sessions go to the upload directory when that is enabled, and all others
     * are dispatched to the executor.
     */
    public synchronized void uploadOfflineSessions() {
        for (File sessionDir : getOfflineSessions()) {
            String sessionName = sessionDir.getName();
            if (!sessionName.equals(session.getSessionInfo().getSessionName())) {
                Session storedSession = Session.restore(context, sessionDir);
                Logger.debug("Client", "Starting upload of offline session " + sessionName);
                if (UploadDirectory.enabled && !storedSession.getSessionInfo().isOnline()) {
                    uploader.moveSessionToUpload(storedSession);
                } else {
                    dispatchSession(storedSession);

                }
            }
        }
    }
}
