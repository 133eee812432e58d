/*
 * Process-wide concrete client. identify starts a background IdentifyTask. onCyclesReceived,
 * reached after a successful login, picks a test cycle for a logging session and hooks the
 * configured condition filters before the base class uploads and cleans old sessions. mainHandler
 * sends UI work such as the cycle dialog to the main looper.
 */
package com.quatadex.android.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.quatadex.android.config.Config;
import com.quatadex.android.core.ServiceLocator;
import com.quatadex.android.api.model.ClientConfig;
import com.quatadex.android.api.model.Configuration.ConditionType;
import com.quatadex.android.session.SessionStorage;
import com.quatadex.android.session.TestCycle;
import com.quatadex.android.logging.Logger;
import com.quatadex.android.notification.NotificationHelper;

import java.io.File;
import java.util.List;
import java.util.Set;

public class DefaultClient extends BaseClient {

    private static DefaultClient instance;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DefaultClient(Context context) {
        super(context);
    }

    /**
     * Creates the single instance lazily. The context from the first call is kept and later
     * contexts are ignored.
     */
    public static DefaultClient getInstance(Context ctx) {
        if (instance == null) {
            instance = new DefaultClient(ctx);
        }
        return instance;
    }

    /**
     * The INTERNET permission check only decides which debug line is logged; the IdentifyTask is
     * started either way.
     */
    @Override
    public void identify(String apiKey, ClientConfig config) {

        if (context.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
            Logger.debug("QuataDexClient", "Application has NO INTERNET PERMISSION");

        } else {
            Logger.debug("QuataDexClient", "Application has internet permission");
        }

        new IdentifyTask(context, NotificationHelper.getInstance(context), mainHandler).start();


    }

    /**
     * Cancels the notification, then runs the shared teardown. Synchronized so two teardowns do
     * not interleave.
     */
    @Override
    public synchronized void finishWork() {
        Logger.verbose("QuataDexClient", "Finishing work for QuataDex client");
        NotificationHelper.getInstance(context).cancel();
        super.finishWork();
    }

    @Override
    public File[] getOfflineSessions() {
        return SessionStorage.listSessionDirs(context);
    }

    /**
     * Acts only when the session is logging. With the dialog enabled, an empty list only logs a
     * warning, a single cycle is chosen and saved without asking, and two or more cycles open the
     * selection dialog. Every type in the configured condition filter is then hooked. The base
     * handling runs in all cases.
     */
    @Override
    public void onCyclesReceived(List cycles) {

        if (session.isLogging()) {
            if (Config.ENABLE_CYCLE_DIALOG) {
                if (cycles.isEmpty()) {
                    Logger.warn("QuataDexClient", "No test cycles were found for this application.");
                } else if (cycles.size() == 1) {
                    SessionStorage storage = ServiceLocator.getSession().getStorage();
                    session.getSessionInfo().setTestCycle((TestCycle) cycles.get(0));
                    storage.saveSessionInfo(session.getSessionInfo());
                    Logger.warn("QuataDexClient", "Test cycle was selected automatically.");
                } else {
                    // the selection dialog is shown on the main thread
                    mainHandler.post(new CycleDialogTask(this, cycles));
                }
            }

            if (conditionWatchers != null) {
                if (session.getSessionInfo().getConfig() != null
                        && session.getSessionInfo().getConfig().getConfiguration().getConditionFilter() != null) {
                    for (ConditionType cond : (Set<ConditionType>) session.getSessionInfo().getConfig().getConfiguration().getConditionFilter()) {
                        conditionWatchers.hook(cond);
                    }
                }

            }
        }

        super.onCyclesReceived(cycles);
    }
}
