/*
 * Runs on the dialog's handler when the app goes to the background. It stores the dialog's state
 * and then detaches its view.
 */
package com.quatadex.android.dialog;

class HideRunnable implements Runnable {

    final BaseDialog dialog;

    HideRunnable(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.savedState = dialog.saveState();
        dialog.removeFromWindow();
    }
}
