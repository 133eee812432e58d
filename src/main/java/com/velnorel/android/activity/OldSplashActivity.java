/*
 * Runs the launch screen: it checks connectivity, requests an optional promotional start image in
 * the background, and posts a message whose handler either logs in silently with saved credentials
 * or sends the user to the login or gesture screen. After a successful login, handleLoginResult
 * picks the user's public or private version block, and checkVersion either opens the update flow
 * in MyLoginActivity or calls openRegister. openRegister runs the inherited connection and push
 * setup, then waits before opening the main or gesture screen and starting AlarmService. imageUrl,
 * clickUrl and countdownSeconds are written by the image request's callback and read by
 * openRegister, the countdown task and the click handlers.
 */
package com.velnorel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.d.a.r;
import com.d.a.z;
import com.loopj.android.http.AsyncHttpClient;
import com.velnorel.android.R;
import com.velnorel.android.activity.addressbook.MyLoginActivity;
import com.velnorel.android.activity.addressbook.OldMyLoginActivity;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.activity.crm.signin.AlarmService;
import com.velnorel.android.setting.GestureVerifyActivity;
import com.velnorel.android.utils.AccountPreferences;
import com.velnorel.android.utils.DeviceUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.ui.StateManager;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses members it does not declare (titleBar, userInfo, checkPermissions, fetchIpThenLogin,
 * connectRongIM, setupPushSettings), which it inherits from OldMyLoginActivity or its ancestors.
 */
public class OldSplashActivity extends OldMyLoginActivity {
    private RelativeLayout mainLayout;

    private final int displayDuration = 1200;

    /**
     * Starts at 5 and is replaced by the server's "time" value. It is the delay before
     * jumpRunnable on the image path and the minimum display time on the plain path, and
     * countdownTask decrements it once per second.
     */
    private int countdownSeconds = 5;

    private TextView jumpTimeView;

    /**
     * delayHandler and jumpRunnable are only assigned on the image path of openRegister, so
     * onClick checks jumpRunnable for null before it touches delayHandler.
     */
    private Handler delayHandler;

    private Runnable jumpRunnable;

    /**
     * Holds the construction time until openRegister overwrites it with the elapsed milliseconds.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * 图片地址
     */
    private String imageUrl = "";

    /**
     * 点击地址
     */
    private String clickUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);

        // Hides the status bar so the splash layout covers the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        titleBar.setColor(getResources().getColor(R.color.white));

        titleBar.setEnabled(false);

        setContentView(R.layout.splash_activity);

        mainLayout = (RelativeLayout) findViewById(R.id.splash_activity_main_relayout);
        jumpTimeView = (TextView) findViewById(R.id.splash_activity_jump_time_tv);
        jumpTimeView.setOnClickListener(this);

        checkPermissions(this);

        // Starts the asynchronous start-image request, so imageUrl may still be empty when
        // openRegister later decides which waiting path to take.
        disablePermissionCheck();

        // 判断网络连接是否畅通
        if (!isNetworkConnected()) {
            // When offline, this shows the not-connected toast and leaves for login without trying
            // an auto-login.
            redirectToLogin(getString(R.string.mylogin_activity_network_is_not_connected), false);
        } else {
            // The thread only posts message 0, so the login decision in messageHandler runs on the
            // handler's thread, not on this one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    messageHandler.sendEmptyMessage(0);
                }
            }).start();
        }
    }

    /**
     * Posts to the start-image endpoint with no parameters and reads img_url, click_url and time
     * from the JSON reply. getString throws when a key is missing, so a reply without img_url
     * leaves imageUrl empty. A reply without click_url sets imageUrl but skips loading the image.
     */
    private void disablePermissionCheck() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://www.startup-api.example/api/gw-app-startimg?p=365", null, new WiseResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject imageData = new JSONObject(content.toString());
                    imageUrl = imageData.getString("img_url");
                    clickUrl = imageData.getString("click_url");
                    if (imageUrl != null && !"".equals(imageUrl)) {
                        countdownSeconds = imageData.getInt("time");
                        // Requests the image with imageCallback as the receiver, only when a
                        // non-empty img_url came back.
                        r
                                .a(OldSplashActivity.this)
                                .a(imageUrl)
                                .a(imageCallback);
                        if (clickUrl != null && !"".equals(clickUrl)) {
                            // Makes the whole splash layout open clickUrl with ACTION_VIEW, so the
                            // system picks the app that handles that URI.
                            mainLayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Uri uri = Uri.parse(OldSplashActivity.this.clickUrl);
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    OldSplashActivity.this.startActivity(it);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // Any fields assigned before the failing key keep their new values, and
                    // countdownSeconds stays at its previous value.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                    Throwable e) {
                // A failed request leaves imageUrl empty, so openRegister takes the plain
                // minimum-wait path.
                super.onFailure(statusCode, headers, errorResponse, e);
            }
        });
    }

    /**
     * @Description：加载图片后回调处理
     */
    private z imageCallback = new z() {
        // Sets a loaded bitmap as the splash background. The error and placeholder callbacks do
        // nothing, so a failed load keeps the layout's own background.
        @Override
        public void a(Bitmap bitmap, r.d from) {
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            mainLayout.setBackground(drawable);
        }

        @Override
        public void b(Drawable errorDrawable) {

        }

        @Override
        public void a(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Reads the "OpenGesture" flag from the "OPEN_GESTRUE" preferences, defaulting to false. When
     * it is true, every navigation point in this class goes to GestureVerifyActivity instead of
     * the main or login screen.
     */
    private boolean openSettings() {
        SharedPreferences openGesture = getSharedPreferences("OPEN_GESTRUE", Context.MODE_PRIVATE);
        return openGesture.getBoolean("OpenGesture", false);
    }

    /**
     * Handle login result.
     */
    @Override
    protected void handleLoginResult(boolean success, String errorMsg, String account) {
        // "public" is tested first, so a user record holding both blocks is treated as public. A
        // record with neither block skips the version check and goes straight to openRegister.
        if (success) {
            // check user app version.
            if (userInfo.has("public")) {
                try {
                    checkVersion(
                            JsonUtils.toMap(userInfo.getString("public")),
                            account, false);
                } catch (JSONException e) {
                    // A malformed version block is only printed here, and no navigation follows
                    // from this branch.
                    e.printStackTrace();
                }
            } else if (userInfo.has("private")) {
                try {
                    checkVersion(
                            JsonUtils.toMap(userInfo.getString("private")),
                            account, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                openRegister(account);
            }
        } else {
            // On failure, errorMsg is shown as a toast unless the gesture lock is on.
            redirectToLogin(errorMsg, false);
        }
    }

    /**
     * Decides between the update flow and openRegister. Without both android_build_url and
     * android_build_id there is no check.
     */
    private void checkVersion(
            Map<String, String> userVersions, String account,
            boolean isPrivateUser) {

        String downloadBuildUrl = userVersions.get("android_build_url");
        String downloadBuildId = userVersions.get("android_build_id");

        if (downloadBuildUrl != null && downloadBuildId != null) {
            // Strips the download path marker, for example "a/dl/b" becomes "ab" and a trailing
            // "a/dl" becomes "a".
            downloadBuildUrl = downloadBuildUrl.replace("/dl/", "").replace(
                    "/dl", "");
            String newVersion = userVersions.get("android_verison");

            // Both versions are compared numerically as BigDecimal. A non-numeric build id makes
            // the constructor throw NumberFormatException, which this method does not catch.
            BigDecimal currentVersion = new BigDecimal(DeviceUtils
                    .getVersionCode(OldSplashActivity.this));
            BigDecimal downloadVersion = new BigDecimal(downloadBuildId);

            // Private users are sent to update on any mismatch, older or newer: installed 130
            // against build 125 still opens the update flow.
            if (isPrivateUser
                    && currentVersion.compareTo(downloadVersion) != 0) {
                Intent intent = new Intent(OldSplashActivity.this,
                        MyLoginActivity.class);

                // intent to version updating .
                intent.putExtra("FromVersionMatching", true);
                intent.putExtra("isPrivateUser", true);
                intent.putExtra("newVersion", newVersion);
                intent.putExtra("downloadBuildUrl", downloadBuildUrl);
                startActivity(intent);
                // remember to finish current activity.
                finish();
            } else if (!isPrivateUser
                    && currentVersion.compareTo(downloadVersion) == -1) {
                Intent intent = new Intent(OldSplashActivity.this,
                        MyLoginActivity.class);

                // intent to version updating .
                intent.putExtra("FromVersionMatching", true);
                intent.putExtra("isPrivateUser", false);
                intent.putExtra("newVersion", newVersion);
                intent.putExtra("downloadBuildUrl", downloadBuildUrl);
                startActivity(intent);
            } else {
                // already latest version, just go open register.
                openRegister(account);
            }
        } else {
            // just open register.
            openRegister(account);
        }
    }

    private void openRegister(String account) {

        // Connect To RongCloud
        connectRongIM();

        setupPushSettings(account, this);

        /**
         * 倒计时结束后转到“主页面”
         */
        if (imageUrl != null && !"".equals(imageUrl)) {
            // On the image path the countdown ticks every second after a one-second delay, while
            // jumpRunnable is posted to fire after the full countdown. For example, a time of 3
            // gives a 3000 ms delay.
            countdownTimer.schedule(countdownTask, 1000, 1000);
            delayHandler = new Handler();
            jumpRunnable = new Runnable() {
                public void run() {

                    if (!openSettings()) {
                        Intent mainIntent = new Intent(
                                OldSplashActivity.this,
                                MainGroupActivity.class);
                        OldSplashActivity.this.startActivity(mainIntent);
                        OldSplashActivity.this.finish();
                    } else {
                        Intent gestrueIntent = new Intent(
                                OldSplashActivity.this,
                                GestureVerifyActivity.class);
                        gestrueIntent
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        OldSplashActivity.this.startActivity(gestrueIntent);
                        OldSplashActivity.this.finish();
                    }

                    // 开启服务
                    Intent intentA = new Intent(OldSplashActivity.this,
                            AlarmService.class);
                    // From Android O on, a service started from here must use
                    // startForegroundService.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        OldSplashActivity.this.startForegroundService(intentA);
                    } else {
                        startService(intentA);
                    }
                }
            };

            // The delay is computed from countdownSeconds as it stands now, and later decrements
            // by countdownTask do not change it.
            delayHandler.postDelayed(jumpRunnable, countdownSeconds * 1000);
        } else {
            // startTime becomes the elapsed time since this activity was constructed. For example,
            // with countdownSeconds 5 and 1800 ms elapsed, the jump below comes 3200 ms later, waited
            // out on the main looper without blocking. This keeps the splash on screen for at least
            // countdownSeconds in total.
            startTime = System.currentTimeMillis() - startTime;
            // Stays 0 when the splash has already shown long enough, for example 6000 ms elapsed
            // against 5 seconds, so the jump is posted with no delay.
            long remainingMillis = 0;
            if (startTime < (countdownSeconds * 1000)) {
                remainingMillis = countdownSeconds * 1000 - startTime;
            }
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                public void run() {
            WiseApplication.setLoggedIn(WiseApplication.isTeamEdition(OldSplashActivity.this));

            if (!openSettings()) {
                Intent mainIntent = new Intent(OldSplashActivity.this,
                        MainGroupActivity.class);
                startActivity(mainIntent);
                OldSplashActivity.this.finish();
            } else {
                Intent gestrueIntent = new Intent(OldSplashActivity.this,
                        GestureVerifyActivity.class);
                gestrueIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gestrueIntent);
                OldSplashActivity.this.finish();
            }
            // 开启服务
            Intent intentA = new Intent(OldSplashActivity.this, AlarmService.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                OldSplashActivity.this.startForegroundService(intentA);
            } else {
                startService(intentA);
            }
                }
            }, remainingMillis);
        }
    }

    /**
     * Built as a field during activity construction, so it runs on the looper of the thread that
     * created the activity. It reads the saved account, password and auto-login flag.
     */
    final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 读取SharedPreference中需要的数据
            AccountPreferences preferences = new AccountPreferences(OldSplashActivity.this);
            String userAccount = preferences.getAccount();
            String userPassword = preferences.getPassword();
            boolean autoLogin = preferences.isAutoLogin();

            StateManager.getInstance().setState(1);

            // 判断网络连接是否畅通
            if (!isNetworkConnected()) {
                // Connectivity is checked again because the state may have changed since onCreate.
                redirectToLogin(getString(R.string.mylogin_activity_network_is_not_connected), false);
            } else if (!"".equals(userAccount)
                    && !"".equals(userPassword) && autoLogin) {
                // 如果已经有登录帐号和密码，则模拟用户行为进行无提示登录操作
                fetchIpThenLogin(userAccount, userPassword, true, false);
            } else {
                // Without a saved account and password, or with auto-login off, this redirects
                // with the toast suppressed.
                redirectToLogin("", true);
            }

        }
    };

    /**
     * Sends the user to MyLoginActivity, or to GestureVerifyActivity when the gesture lock is on.
     * The toast appears only on the login route and only when isAlreadyLogin is false. Both routes
     * finish this activity.
     */
    void redirectToLogin(final String toastString, boolean isAlreadyLogin) {
        // 未开启手势密码时跳转到登录界面，否则跳转到手势界面
        if (!openSettings()) {
            if (!isAlreadyLogin) {
                Toast.makeText(OldSplashActivity.this,
                        toastString, Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent(OldSplashActivity.this,
                    MyLoginActivity.class);
            intent.putExtra("isLogoff", true);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(OldSplashActivity.this,
                    GestureVerifyActivity.class);
            intent.putExtra("isAlreadyLogin", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Returns false when the connectivity service or the active network is null. Otherwise it
     * returns whether the active network reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager mgrConn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (mgrConn != null) {
            NetworkInfo networkInfo = mgrConn.getActiveNetworkInfo();
            isConnected = networkInfo != null && networkInfo.isConnected();
        }
        return isConnected;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this activity's resume and pause to the JPush SDK, paired with onPause below.
        JPushInterface.onResume(OldSplashActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(OldSplashActivity.this);
    }

    /**
     * Runs countdownTask on its own timer thread. Once cancelled, a Timer cannot be scheduled
     * again.
     */
    Timer countdownTimer = new Timer();

    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            // TimerTask runs off the UI thread, so the label update is posted back with
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With a time of 3, the ticks show 2s, 1s and 0s. The fourth tick reaches -1,
                    // which cancels the timer and hides the label.
                    countdownSeconds--;
                    jumpTimeView.setVisibility(View.VISIBLE);
                    jumpTimeView.setText("跳过 " + countdownSeconds + "s");
                    if (countdownSeconds < 0) {
                        countdownTimer.cancel();
                        jumpTimeView.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        // The skip label jumps ahead at once, taking the same route as jumpRunnable.
        switch (v.getId()) {
            case R.id.splash_activity_jump_time_tv:
                if (!openSettings()) {
                    Intent mainIntent = new Intent(
                            OldSplashActivity.this,
                            MainGroupActivity.class);
                    OldSplashActivity.this.startActivity(mainIntent);
                    OldSplashActivity.this.finish();
                } else {
                    Intent gestrueIntent = new Intent(
                            OldSplashActivity.this,
                            GestureVerifyActivity.class);
                    gestrueIntent
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    OldSplashActivity.this.startActivity(gestrueIntent);
                    OldSplashActivity.this.finish();
                }

                // 开启服务
                Intent intentA = new Intent(OldSplashActivity.this,
                        AlarmService.class);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    OldSplashActivity.this.startForegroundService(intentA);
                } else {
                    OldSplashActivity.this.startService(intentA);
                }
                // Removes the pending jump so the next screen and AlarmService are not started a
                // second time when the countdown expires.
                if (jumpRunnable != null) {
                    delayHandler.removeCallbacks(jumpRunnable);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only delegates to the superclass, which handles the permission results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
