package com.velnorel.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Makes a message dialog with a title and one confirm button.
 */
public class DialogHelper {

    /**
     * @param context      the screen
     * @param icon         unused icon name (null for none)
     * @param message      the message, already formatted
     * @param messageSize  text size of the message, in sp
     * @param confirmText  the confirm button's word
     * @param title        the title
     * @param titleSize    text size of the title, in sp
     * @param cancelable   whether back or a tap outside closes the dialog
     * @param callback     run when the confirm button is pressed
     */
    public static AlertDialog createDialog(Context context, String icon, CharSequence message, int messageSize,
            String confirmText, String title, int titleSize, boolean cancelable, final ActionCallback callback) {
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        titleView.setPadding(40, 30, 40, 10);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize);
        messageView.setPadding(40, 10, 40, 10);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCustomTitle(titleView)
                .setView(messageView)
                .setCancelable(cancelable)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .create();
        return dialog;
    }
}
