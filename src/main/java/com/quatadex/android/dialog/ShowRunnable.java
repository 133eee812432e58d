/*
 * Runs on the dialog's handler when the app comes to the foreground. It re-adds the view and then
 * hands it the state saved when it was hidden.
 */
package com.quatadex.android.dialog;

class ShowRunnable implements Runnable {

    final BaseDialog dialog;

    ShowRunnable(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.addToWindow();
        dialog.restoreState(dialog.savedState);
    }
}
