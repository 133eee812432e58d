package com.quatadex.android.conditions.network;

import com.quatadex.android.Core;

/** Thread that runs the refresh after a connectivity change away from the ConnectivityReceiver,
 * so it is not done on the main thread.
 */
class NetworkRefreshThread extends Thread {
    final ConnectivityReceiver receiver;

    NetworkRefreshThread(ConnectivityReceiver r) {
        this.receiver = r;
    }

    @Override
    public void run() {
        // Runs on this thread, not on the thread that delivered the broadcast.
        Core.ServiceLocator.onNetworkAvailable();
    }
}
