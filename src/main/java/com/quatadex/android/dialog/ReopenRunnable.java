/*
 * Rebuilds a dialog in place, with the order of steps fixed below.
 */
package com.quatadex.android.dialog;

class ReopenRunnable implements Runnable {

    final BaseDialog dialog;

    ReopenRunnable(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // State is saved before dismiss detaches the view. show() runs before restoreState because
        // subclasses look up the views that restoreState uses inside show.
        dialog.savedState = dialog.saveState();
        dialog.dismiss();
        dialog.inflateLayout();
        dialog.show();
        dialog.restoreState(dialog.savedState);
    }
}
