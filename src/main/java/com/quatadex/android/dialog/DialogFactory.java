/*
 * Picks a login dialog from an identify response, hands it the response and shows it.
 */
package com.quatadex.android.dialog;

import android.content.Context;

import com.quatadex.android.api.payload.LoginResponse;

public class DialogFactory {

    public void showFor(Context context, LoginResponse response) {
        BaseLoginDialog dialog;
        // An empty user list gives the password form, and any users give the quick-pick list. The
        // response is set before show() because QuickLoginDialog builds its adapter from it.
        if (response.getUsers().isEmpty()) {
            dialog = new PasswordLoginDialog(context);
        } else {
            dialog = new QuickLoginDialog(context);
        }
        dialog.setIdentifyResponse(response);
        dialog.show();
    }
}
