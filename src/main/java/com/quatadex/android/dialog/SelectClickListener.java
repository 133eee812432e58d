/*
 * Handles the select button of CycleSelectionDialog. It parses the typed number into a test cycle,
 * saves it to session storage and closes the dialog, and shows a toast if anything fails.
 */
package com.quatadex.android.dialog;

import android.view.View;
import android.widget.Toast;

import com.quatadex.android.Core;
import com.quatadex.android.logging.Logger;
import com.quatadex.android.session.TestCycle;

class SelectClickListener implements View.OnClickListener {

    final CycleSelectionDialog dialog;

    SelectClickListener(CycleSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Logger.info(CycleSelectionDialog.TAG, "Select button tapped");
        try {
            // This first parse only checks the input. Empty text, non-digits or a value that
            // overflows int, like "99999999999", jump to the catch before anything is stored.
            Integer.parseInt(dialog.manualEdit.getText().toString());
            Core.ServiceLocator.getSession().getSessionInfo()
                    .setTestCycle(new TestCycle(Integer.parseInt(dialog.manualEdit.getText().toString()), ""));
            Core.ServiceLocator.getSession().getStorage()
                    .saveSessionInfo(Core.ServiceLocator.getSession().getSessionInfo());
            // The dialog closes only after the cycle is saved.
            dialog.dismiss();
        } catch (Exception exeception) {
            // On failure the dialog stays open and only the toast is shown.
            Toast.makeText(dialog.getContext(), "please select test cycle", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
    }
}
