package com.quatadex.android.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.quatadex.android.api.model.ContentHash;

/**
 * The server's welcome message: a new message (by hash) is kept as the splash message that the
 * report dialog's info button shows again, and is shown once.
 */
public class WelcomeDialog {
    private final Context context;

    public WelcomeDialog(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("QuataDexSplash", Context.MODE_PRIVATE);
    }

    public void setMessage(ContentHash message) {
        if (message == null || message.content.length() == 0) {
            return;
        }
        if (!message.hash.equals(prefs().getString("QuataDexSplashHash", ""))) {
            prefs().edit().putString("QuataDexSplashMessage", message.content)
                    .putString("QuataDexSplashHash", message.hash).commit();
            showMessage(message.content);
        }
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
