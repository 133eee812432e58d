/*
 * Registers an account by email address. Taps on the back icon, submit button and
 * mobile-registration link all go through onClick. A submitted address must be non-empty, contain
 * "@", and contain one of a fixed list of mail domains as a substring. It is then posted to
 * mobileApp/registerByEmail. A response without an "error" key opens CheckCodeReceiveActivity with
 * the address. The mobile link instead opens RegisterCloudActivity and closes this screen.
 */
package com.velnorel.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * EmailRegisterActivity.java
 *
 * @Description 邮箱注册页面
 * 
 */

public class EmailRegisterActivity extends BaseActivity {

    private ImageView backImageView;
    private Button emailButton;
    private EditText emailEdit;
    private TextView mobileTextView;
    /**
     * Kept as a field so the asynchronous response handler can forward the address that was
     * submitted.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_reg_activity);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        // The activity itself is the listener, which compiles only because BaseActivity implements
        // View.OnClickListener. Every tap lands in onClick.
        emailButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        mobileTextView.setOnClickListener(this);
    }

    private void initViews() {
        backImageView = (ImageView) findViewById(R.id.email_reg_activity_back_iv);
        emailButton = (Button) findViewById(R.id.email_reg_activity_email_btn);
        mobileTextView = (TextView) findViewById(R.id.email_reg_activity_mobile_tv);
        emailEdit = (EditText) findViewById(R.id.email_reg_activity_reg_email_et);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handling runs before the switch on the view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.email_reg_activity_back_iv:
                finish();
                ActivityTransitions.playExitAnimation(EmailRegisterActivity.this);
                break;
            case R.id.email_reg_activity_email_btn:
                // Trimmed first, so input of only spaces counts as empty.
                email = emailEdit.getText().toString().trim();
                if (!email.equals("")) {
                    if (email.contains("@")
                            && (email.contains("163.com")
                            || email.contains("qq.com")
                            || email.contains("sina.com")
                            || email.contains("gmail.com")
                            || email.contains("yahoo.com")
                            || email.contains("126.com")
                            || email.contains("126.net")
                            || email.contains("tom.com")
                            || email.contains("188.com") || email
                            .contains("sohu.com"))) {
                        DialogUtils.showLoading(this).show();
                        RequestParams params = new RequestParams();
                        params.put("emailAddress", email);
                        // Sets a 30000 ms (30 s) timeout on HttpUtils before this post.
                        HttpUtils.setTimeout(30000);
                        HttpUtils.post("mobileApp/registerByEmail", params,
                                new WiseResponseHandler() {
                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // Three outcomes: no "error" key means success, a
                                            // "duplicateEmailAddress" key means already
                                            // registered, and anything else is a generic failure.
                                            // Every branch dismisses the loading dialog.
                                            if (!jsonObject.has("error")) {
                                                DialogUtils.dismissLoading();
                                                Intent intent = new Intent(
                                                        EmailRegisterActivity.this,
                                                        CheckCodeReceiveActivity.class);
                                                intent.putExtra("value",
                                                        email);
                                                // "registerByEmail" tells CheckCodeReceiveActivity
                                                // which flow the code belongs to, alongside the
                                                // address in "value".
                                                intent.putExtra("params",
                                                        "registerByEmail");
                                                startActivity(intent);
                                                ActivityTransitions.playEnterAnimation(EmailRegisterActivity.this);
                                                // Cleared so the field is empty when the user comes
                                                // back from the code screen.
                                                emailEdit.setText("");
                                            } else if (jsonObject
                                                    .has("duplicateEmailAddress")) {
                                                ToastUtils.showToastResource(
                                                        EmailRegisterActivity.this,
                                                        R.string.register_init_data_activity_email_already_reg);
                                                DialogUtils.dismissLoading();
                                            } else {
                                                ToastUtils.showToastResource(
                                                        EmailRegisterActivity.this,
                                                        R.string.reg_fail);
                                                DialogUtils.dismissLoading();
                                            }
                                        } catch (JSONException e) {
                                            // A response that is not valid JSON is treated as a
                                            // registration failure.
                                            e.printStackTrace();
                                            DialogUtils.dismissLoading();
                                            ToastUtils.showToastResource(
                                                    EmailRegisterActivity.this,
                                                    R.string.reg_fail);
                                        }

                                    }
                                });

                    } else {
                        ToastUtils.showToastResource(
                                EmailRegisterActivity.this,
                                R.string.register_init_data_activity_email_format_wrong);
                    }
                } else {
                    ToastUtils.showToastResource(
                            EmailRegisterActivity.this,
                            R.string.register_init_data_activity_email_not_null);
                }
                break;
            case R.id.email_reg_activity_mobile_tv:

                // Switches to mobile registration with "registerParam" set to "register". finish
                // removes this screen from the back stack.
                Intent intent = new Intent(this, RegisterCloudActivity.class);
                intent.putExtra("registerParam", "register");
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

}
