/*
 * Click handler for the cycle selection dialog's list. The clicked item becomes the test cycle of
 * the ServiceLocator session, the session info is saved, and the dialog closes. A null item
 * changes nothing and leaves the dialog open.
 */
package com.quatadex.android.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.quatadex.android.core.ServiceLocator;
import com.quatadex.android.session.TestCycle;

class TestCycleClickListener implements AdapterView.OnItemClickListener {
    final CycleSelectionDialog dialog;
    TestCycleClickListener(CycleSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long itemId) {
        TestCycle selectedCycle = (TestCycle) parent.getAdapter().getItem(position);
        if(selectedCycle != null) {
            ServiceLocator.getSession().getSessionInfo().setTestCycle(selectedCycle);
            ServiceLocator.getSession().getStorage().saveSessionInfo(ServiceLocator.getSession().getSessionInfo());
            dialog.dismiss();
        }
    }
}
