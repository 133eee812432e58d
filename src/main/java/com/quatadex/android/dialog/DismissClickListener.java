/*
 * Click handler for the background layer. When outside-tap dismissal is on, it calls the dismiss
 * listener and then dismisses the dialog.
 */
package com.quatadex.android.dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final BaseDialog dialog;

    DismissClickListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // With the flag off the tap is consumed and nothing happens, as with the login dialogs.
        if (!dialog.dismissOnClickOutside) {
            return;
        }
        if (dialog.dismissListener != null) {
            dialog.dismissListener.onDismiss();
        }
        dialog.dismiss();
    }
}
