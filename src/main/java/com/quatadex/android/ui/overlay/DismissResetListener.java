/*
 * When the report popup closes, sets the activity window's alpha back to 1.0, undoing the 0.4
 * dimming from showReportPopup. It also selects the pencil button and deselects the text button.
 */
package com.quatadex.android.ui.overlay;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;

class DismissResetListener implements PopupWindow.OnDismissListener {
    final FeedbackOverlay owner;
    final Activity activity;


    DismissResetListener(FeedbackOverlay owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1.0f;
        activity.getWindow().setAttributes(params);
        owner.feedbackPencilButton.setSelected(true);
        owner.textButton.setSelected(false);
    }
}
