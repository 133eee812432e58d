/*
 * Does nothing on click. Its only effect is to make the content view consume taps before they
 * reach the background.
 */
package com.quatadex.android.dialog;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {

    final BaseDialog dialog;

    EmptyClickListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
    }
}
