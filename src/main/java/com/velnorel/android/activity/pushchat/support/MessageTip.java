/*
 * Shows a short toast from a string resource through one shared static Toast. The first call
 * creates it with the caller's context, and later calls only replace its text.
 */
package com.velnorel.android.activity.pushchat.support;

import android.content.Context;
import android.widget.Toast;

/**
 * 消息提示
 * 
 */
public class MessageTip {

    private static Toast toast;

    public static void showToast(Context c, int id) {
        if (toast == null) {
            toast = Toast.makeText(c, id, Toast.LENGTH_SHORT);
        } else {
            toast.setText(id);
        }
        toast.show();
    }

}
