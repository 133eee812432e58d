/*
 * Shows a gesture-lock screen for the stored user. A correct gesture opens either the main screen
 * or the login screen, depending on the "isAlreadyLogin" extra, and this activity finishes in both
 * cases. On creation the activity registers itself as the GestureView callback. It also starts a
 * one-row query for the user's name and avatar, and the asynchronous success handler fills in the
 * greeting and avatar views. The forgot-password link opens login with "FromGestureVerify" set,
 * and Back sends the app to the home screen instead of leaving this screen.
 */
package com.velnorel.android.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.addressbook.MyLoginActivity;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.MyRoundImageView;
import com.velnorel.android.widget.multimedia.GestureView;

import java.util.List;
import java.util.Map;

public class GestureVerifyActivity extends BaseActivity implements GestureView.GestureCallBack{

    private GestureView gestureView;
    private TextView forgetPasswordText;
    private MyRoundImageView avatarImage;
    private TextView usernameText;
    /**
     * Defaults to true, so an intent without the extra is treated as logged in and a correct
     * gesture leads to the main screen.
     */
    private boolean alreadyLoggedIn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTintColor(getResources().getColor(R.color.white));
        setContentView(R.layout.gesture_verify_activity);

        // 初始化验证视图
        gestureView = (GestureView)findViewById(R.id.verify_gesture);
        forgetPasswordText = (TextView) findViewById(R.id.verify_gesture_forget_passward);
        avatarImage = (MyRoundImageView) findViewById(R.id.verify_gesture_head_img);
        usernameText = (TextView) findViewById(R.id.verify_gesture_username);
        // The activity itself receives onGestureComplete, so navigation after a gesture is decided
        // here and not in the view.
        gestureView.setGestureCallBack(this);
        gestureView.setClearDelay(100);

        alreadyLoggedIn = getIntent().getBooleanExtra("isAlreadyLogin", true);

        // The views must already be looked up at this point, because the asynchronous success
        // handler writes into usernameText and avatarImage.
        loadUserInfo(WiseApplication.getInstance().getPushMsgPrefs().getUserId());

        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GestureVerifyActivity.this, MyLoginActivity.class);
                intent.putExtra("FromGestureVerify", true);
                startActivity(intent);
                // Finishing keeps the lock screen off the back stack, so leaving the login screen
                // does not return here.
                finish();
            }
        });

    }

    @Override
    public void onGestureComplete(int mode, List<GestureView.GestureDot> dots, String message, boolean correct) {
        // An incorrect gesture does nothing in this method, so the screen stays open for another
        // attempt.
        if (correct) {
            if (!alreadyLoggedIn) {
                // 未登录时跳转到登陆界面
                Intent intent = new Intent(GestureVerifyActivity.this, MyLoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                // 已登录时跳转到主界面
                Intent intent = new Intent(GestureVerifyActivity.this, MainGroupActivity.class);
                startActivity(intent);
                finish();
            }

        }
    }

    /**
     * 按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the lock screen cannot be closed to reveal the
        // activity beneath it; the home launcher is brought to the front instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 捕获back键，回到桌面

            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
            mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(mHomeIntent);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void loadAvatar(String avatar) {
        // A null or empty avatar id leaves the layout's avatar image unchanged; the equals check
        // is written so that it does not throw on null.
        if (!"".equals(avatar) && avatar != null) {
            // 100x100 头像缩略图
            String imgUrl = FileTransfer.buildImageUrl(WiseApplication.getServerUrl(), WiseApplication.getOrganizationId(),
                    avatar, "w100h100");
            ImageLoader.displayImage(GestureVerifyActivity.this, avatarImage, imgUrl,
                    R.drawable.default_avatar, R.drawable.default_avatar);
        }
    }

    /**
     * Asks mobileApp/queryListView for at most one User row (firstResult 0, maxResults 1) with the
     * userName and myAvatar fields, which are joined by "@@@". The userId is placed inside single
     * quotes in the criteria text.
     */
    private void loadUserInfo(String userId) {
        // 查询列表添加查询条件
        RequestParams params = new RequestParams();
        params.put("firstResult", 0);
        params.put("maxResults", 1);
        params.put("entityName", "User");
        params.put("fieldNames", "userName@@@myAvatar");
        params.put("criteria", String.format("userId = '%s' order by userName", userId));

        HttpUtils.request(GestureVerifyActivity.this, "mobileApp/queryListView",
                params, new WiseResponseHandler() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onSuccess(String content) {
                        // If the response reports an error, the default greeting and avatar stay
                        // as they are, and nothing is retried.
                        if (JsonUtils.hasError(content)) {
                            return;
                        }
                        List<Map<String, String>> data = JsonUtils.parseQueryResult(content).getData();

                        // An empty result, for example an unknown userId, leaves the views
                        // unchanged.
                        if (data.size() > 0) {
                            String userName = data.get(0).get("userName");
                            if (userName != null && !"".equals(userName)) {
                                // For userName "Ann", the text becomes the translated
                                // "welocomeBack" string followed by a full-width comma and "Ann".
                                usernameText.setText(LanguageManager.translate("welocomeBack") + "，" + userName);
                            }


                            String myAvatar = data.get(0).get("myAvatar");
                            if (myAvatar != null && !"".equals(myAvatar)) {
                                // 头像不为空
                                loadAvatar(myAvatar);
                            }
                        }

                    }
                }
        );
    }
}
