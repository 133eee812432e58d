/*
 * Login overlay with a password form. The form view is found on each show and given this dialog as
 * its login interface. Results go to both the base handling and the form, and save and restore are
 * delegated to the form.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.quatadex.android.R;
import com.quatadex.android.api.login.ApiResponse;

@SuppressLint("ViewConstructor")
public class PasswordLoginDialog extends BaseLoginDialog {

    private LoginDialogPasswordAuthView passwordAuthView;

    public PasswordLoginDialog(Context context) {
        this(context, R.layout.quatadex_login_normal);
    }

    protected PasswordLoginDialog(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    public void show() {
        super.show();

        // Looked up again on each show because a reopen re-inflates the layout.
        passwordAuthView = (LoginDialogPasswordAuthView) findViewById(R.id.quatadex_login_dialog_password_auth_view);
        passwordAuthView.setLoginInterface(this);
    }

    @Override
    public void onResult(Context context, ApiResponse.ResponseStatus status) {
        // The base handling runs first and may dismiss the dialog; the form still gets the status
        // after that.
        super.onResult(context, status);
        passwordAuthView.onResult(status);
    }

    @Override
    protected void restoreState(Bundle savedState) {
        // Needs passwordAuthView, so it only works once show() has run.
        passwordAuthView.restoreState(savedState);
    }

    @Override
    protected Bundle saveState() {
        return passwordAuthView.saveState();
    }
}
