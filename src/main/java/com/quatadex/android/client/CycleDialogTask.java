/*
 * Runnable that shows the cycle selection dialog for a list of cycles, using the client's
 * application context. DefaultClient posts it to its main-looper handler, so the dialog is built
 * on that thread.
 */
package com.quatadex.android.client;

import android.content.Context;

import com.quatadex.android.dialog.CycleSelectionDialog;

import java.util.List;

class CycleDialogTask implements Runnable {
    final DefaultClient client;
    final List cycles;

    CycleDialogTask(DefaultClient client, List cycles) {
        this.client = client;
        this.cycles = cycles;
    }

    @Override
    public void run() {
        Context ctx = client.getContext().getApplicationContext();
        new CycleSelectionDialog(ctx, cycles).show();
    }
}
