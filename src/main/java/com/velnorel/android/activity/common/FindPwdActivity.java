/*
 * Password-recovery screen: the user types a login account, and the reset button posts it to the
 * server. The button picks the email endpoint or the mobile-phone endpoint by whether the account
 * contains "@". A loading dialog covers the request and is dismissed in the response handler. A
 * reply without an "error" key opens the code-entry screen with the account, while an error reply
 * may show a message. Both the button and the back arrow are routed through the activity's own
 * onClick.
 */
package com.velnorel.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FindPwdActivity
 * <p/>
 * 找回密码页面<br/>
 *
 */
public class FindPwdActivity extends BaseActivity {
    /**
     * 重置密码按钮
     */
    private Button resetPwdButton;

    /**
     * 登陆账号输入框
     */
    private EditText inputEditText;

    /**
     * 提交登陆账号
     */
    private String account;

    /**
     * 提交网络请求所需要的路径
     */
    private String requestPath;

    /**
     * 返回按钮
     */
    private ImageView backImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, whose findViewById lookups read it, and views
        // must exist before listeners are bound.
        setContentView(R.layout.find_pwd_activity);
        initViews();
        bindClickListeners();
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // The activity itself is the listener, so both clicks arrive in onClick below and are told
        // apart by view id.
        resetPwdButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        resetPwdButton = (Button) findViewById(R.id.find_pwd_activity_reset_pwd_btn);
        inputEditText = (EditText) findViewById(R.id.find_pwd_activity_reset_pwd_et);
        backImageView = (ImageView) findViewById(R.id.find_pwd_activity_find_pwd_back);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.find_pwd_activity_find_pwd_back:
                finish();
                // The slide animation is applied right after finish so the screen leaves to the
                // right.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.find_pwd_activity_reset_pwd_btn:
                // Whitespace is trimmed, so an input of only spaces counts as empty and no request
                // is sent.
                account = inputEditText.getText().toString().trim();
                if (account.equals("")) {
                    Toast.makeText(FindPwdActivity.this, "登录账号不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // 显示加载框
                    DialogUtils.showLoading(FindPwdActivity.this).show();

                    RequestParams params = new RequestParams();
                    if (account.contains("@")) {
                        requestPath = "mobileApp/findPasswordByEmail";
                        params.add("emailAddress", account);
                    } else {
                        requestPath = "mobileApp/findPassword";
                        params.add("mobilePhone", account);
                    }

                    // The timeout is set on HttpUtils before posting so it is in place for this
                    // request.
                    HttpUtils.setTimeout(30000);
                    HttpUtils.post(requestPath, params, new WiseResponseHandler() {
                        @Override
                        public void onSuccess(String jsonString) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                // The dialog is dismissed as soon as the body parses, before
                                // either branch runs.
                                DialogUtils.dismissLoading();
                                if (!jsonObject.has("error")) {
                                    // The account and the "resetPwd" marker travel as extras so
                                    // the next screen knows which account and which flow the code
                                    // is for.
                                    Intent intent = new Intent(FindPwdActivity.this, CheckCodeReceiveActivity.class);
                                    intent.putExtra("value", account);
                                    intent.putExtra("params", "resetPwd");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                } else {
                                    // Only the "inexistentMobilePhone" error has its own message;
                                    // JSONObject.get throws JSONException when that key is absent,
                                    // which lands in the catch below with the general message.
                                    if (jsonObject.get("inexistentMobilePhone").equals("1")) {
                                        ToastUtils.showToastResource(FindPwdActivity.this, R.string.gth_find_login_pwd_no_user);
                                    }
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON also ends here, with the dialog
                                // dismissed and the general failure message shown.
                                e.printStackTrace();
                                DialogUtils.dismissLoading();
                                ToastUtils.showToastResource(FindPwdActivity.this, R.string.backend_data_request_fail);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
