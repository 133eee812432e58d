/*
 * Enables a submit button only while two text fields are both non-empty.
 */
package com.quatadex.android.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

public class RequiredFieldsWatcher implements TextWatcher {

    private EditText first;
    private EditText second;
    private Button submitButton;

    public RequiredFieldsWatcher(EditText first, EditText second, Button submitButton) {
        this.first = first;
        this.second = second;
        this.submitButton = submitButton;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields are read directly instead of using s, so one watcher works whichever field
        // changed. For example, "a" and "" disables the button, while "a" and "b" enables it.
        boolean first = !TextUtils.isEmpty(this.first.getText());
        boolean second = !TextUtils.isEmpty(this.second.getText());
        submitButton.setEnabled(first && second);
    }
}
