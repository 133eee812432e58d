package com.quatadex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatadex.android.api.login.ApiResponse;

/**
 * The password form of the login dialog: user name, password and a login button that is enabled
 * once both are filled. A refused login shows why and lets the tester try again.
 */
public class LoginDialogPasswordAuthView extends LinearLayout {
    final EditText usernameField;
    final EditText passwordField;
    final Button loginButton;
    final TextView errorView;
    LoginDialogListener loginInterface = LoginDialogListener.NO_OP;

    public LoginDialogPasswordAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        usernameField = new EditText(context);
        usernameField.setHint("User name");
        passwordField = new EditText(context);
        passwordField.setHint("Password");
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        errorView = new TextView(context);
        errorView.setVisibility(GONE);
        loginButton = new Button(context);
        loginButton.setText("Log in");
        loginButton.setEnabled(false);
        RequiredFieldsWatcher watcher = new RequiredFieldsWatcher(usernameField, passwordField, loginButton);
        usernameField.addTextChangedListener(watcher);
        passwordField.addTextChangedListener(watcher);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButton.setEnabled(false);
                errorView.setVisibility(GONE);
                loginInterface.update(usernameField.getText(), passwordField.getText());
            }
        });
        addView(usernameField);
        addView(passwordField);
        addView(errorView);
        addView(loginButton);
    }

    public void setLoginInterface(LoginDialogListener loginInterface) {
        this.loginInterface = loginInterface == null ? LoginDialogListener.NO_OP : loginInterface;
    }

    /** A refused login is told and the form is ready again. */
    public void onResult(ApiResponse.ResponseStatus status) {
        if (status != ApiResponse.ResponseStatus.OK) {
            errorView.setText(status == ApiResponse.ResponseStatus.BAD_CREDENTIALS
                    ? "Wrong user name or password" : "Login failed: " + status);
            errorView.setVisibility(VISIBLE);
            passwordField.setText("");
        }
    }

    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putString("username", usernameField.getText().toString());
        return state;
    }

    public void restoreState(Bundle state) {
        String username = state.getString("username");
        if (username != null) {
            usernameField.setText(username);
        }
    }
}
