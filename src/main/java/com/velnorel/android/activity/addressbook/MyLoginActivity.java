/*
 * Runs the login screen: it binds the form views, fills the account and password from saved
 * preferences, and may log in automatically while the screen is being created. Intent extras set
 * the mode (after logoff, after gesture unlock, after a version mismatch, or from a static
 * shortcut), and they must be read before unregisterCurrentActivity runs, because that method
 * reads them. A manual login passes a five-second click throttle and a blank-field check, then
 * login hands off to the inherited fetchIpThenLogin, and the outcome comes back through
 * onLoginResult. There the server's build id is compared with the installed version code, which
 * leads either to an update dialog or to enterMainScreen, and enterMainScreen opens the main
 * screen and starts the attendance service.
 */
package com.velnorel.android.activity.addressbook;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseLoginActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.FindPwdActivity;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.activity.common.MyMessageWebViewActivity;
import com.velnorel.android.activity.common.RegisterCloudActivity;
import com.velnorel.android.activity.crm.signin.AlarmService;
import com.velnorel.android.activity.pushchat.support.ConfirmDialog;
import com.popup.dialog.listener.ConfirmCallback;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.AccountPreferences;
import com.velnorel.android.utils.DeviceUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.widget.quickaction.QuickActionPopup;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;

/**
 * Uses loginPrefs, accountInput, passwordInput, userInfo and hasImEntry without declaring them, so
 * they come from BaseLoginActivity. The activity itself is the click listener for the buttons
 * wired in onStart.
 */
public class MyLoginActivity extends BaseLoginActivity {

    /**
     * Request code passed to requestPermissions when the hotline is tapped without CALL_PHONE
     * granted. onRequestPermissionsResult never checks it.
     */
    private static final int REQUEST_CALL_PHONE_PERMISSION = 1;

    // 控件对象
    private EditText orgEdit = null;
    private TextView registerText; // 立即注册
    private Button loginButton; // 登录按钮
    private View pwdDivisionLine;
    private RelativeLayout accountEditLayout;
    private ImageView spinnerImage; // 账号展开的小箭头

    private TextView userAgreementText, privacyPolicyText; // 用户协议、隐私政策

    private String account; // 账号
    private String password; // 密码

    // 标记是否是退出后登录，如果是则不登录，显示账号输入框
    private boolean isLogoff;

    /**
     * enterMainScreen forwards this flag to the main screen only when intentData is also non-null.
     */
    private boolean fromStaticShortcut;
    private Uri intentData;

    private TextView findPasswordText; // 找回密码
    private TextView phoneNumberText; // 服务热线电话号码

    private ImageView settingsButton; // 系统设置按钮

    /**
     * Static, so the five-second login throttle is shared by every instance of this activity. It
     * starts at 0, which means the first click after process start always passes.
     */
    private static long lastClickTime;

    // 标记是否是通过手势密码解锁后启动的登录界面
    private boolean fromGestureVerify;

    // 标记是否是通过版本号匹配跳转到登陆界面
    private boolean fromVersionMatching = false;

    /**
     * Kept as a field so that onDestroy can drop the reference to the update dialog.
     */
    private QuickActionPopup updateDialog = null;

    private boolean enabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.gth_login_activity);

        checkPermissionsThenContinue(this);

        // 获取控件
        orgEdit = (EditText) this
                .findViewById(R.id.mylogin_activity_login_edit_org);
        accountInput = (EditText) this
                .findViewById(R.id.mylogin_activity_login_edit_account);
        passwordInput = (EditText) this
                .findViewById(R.id.mylogin_activity_login_edit_pwd);
        registerText = (TextView) this
                .findViewById(R.id.mylogin_activity_login_btn_register);
        loginButton = (Button) this
                .findViewById(R.id.mylogin_activity_login_btn_login);
        findPasswordText = (TextView) this
                .findViewById(R.id.gth_login_find_password_tv);
        phoneNumberText = (TextView) this
                .findViewById(R.id.gth_login_phoneNumber_tv);
        spinnerImage = (ImageView) this
                .findViewById(R.id.gth_login_activity_spinner_img);
        accountEditLayout = (RelativeLayout) this
                .findViewById(R.id.mylogin_activity_login_edit_account_lay);
        pwdDivisionLine = this
                .findViewById(R.id.my_login_activity_pwd_above_division_line);
        userAgreementText = (TextView) this
                .findViewById(R.id.gth_login_user_service_agreement_tv);
        privacyPolicyText = (TextView) this
                .findViewById(R.id.gth_login_privacy_policy_tv);
        settingsButton = this
                .findViewById(R.id.gth_login_title_setting_btn);
        settingsButton.setImageDrawable(MaterialIcon.getDrawable(this, "ic_settings", Color.parseColor("#ffffff"), 48));

        // 标记是否是退出
        isLogoff = this.getIntent().getBooleanExtra("isLogoff", false);

        fromStaticShortcut = this.getIntent().getBooleanExtra(
                "fromStaticShortcut", false);
        intentData = this.getIntent().getData();

        // 登录结果的读取和保存
        loginPrefs = new AccountPreferences(this);
        // With auto-login off, the saved credentials are only prefilled. The user still has to
        // press login.
        if (!loginPrefs.isAutoLogin()) {
            String accountValue = loginPrefs.getAccount();
            String passwdValue = loginPrefs.getPassword();
            accountInput.setText(accountValue);
            passwordInput.setText(passwdValue);
        }
        if (this.isLogoff) {
            String accountValue = loginPrefs.getAccount();
            String passwdValue = loginPrefs.getPassword();
            accountInput.setText(accountValue);
            passwordInput.setText(passwdValue);
            // Turns auto-login off through loginPrefs after a logoff. unregisterCurrentActivity
            // also skips auto-login while isLogoff is true.
            loginPrefs.setAutoLogin(false);
        }

        this.fromGestureVerify = getIntent().getBooleanExtra(
                "FromGestureVerify", false);
        // After a gesture unlock, only the account is filled and the password is blanked, so the
        // user has to type it again.
        if (this.fromGestureVerify) {
            accountInput.setText(loginPrefs.getAccount());
            passwordInput.setText("");
        }

        // 标记是否是通过版本号匹配跳转而来
        this.fromVersionMatching = this.getIntent().getBooleanExtra("FromVersionMatching",
                false);
        // Shows the update dialog at once, before any login. unregisterCurrentActivity also skips
        // auto-login while this flag is set.
        if (this.fromVersionMatching) {
            final String downloadBuildUrl = this.getIntent().getStringExtra("downloadBuildUrl");
            boolean isPrivateUser = this.getIntent().getBooleanExtra("isPrivateUser", false);
            String newVersion = this.getIntent().getStringExtra("newVersion");

            this.showVersionDialog(downloadBuildUrl, newVersion, isPrivateUser);
        }

        LogUtils.log("onCreate", "onCreate............");

        // Must run after isLogoff, fromGestureVerify and fromVersionMatching have been read from
        // the intent and after loginPrefs is created. Called earlier, it would see the default
        // false flags and could auto-login after a logoff.
        unregisterCurrentActivity();

        boolean isTeam = WiseApplication.isTeamEdition(this);
        WiseApplication.setLoggedIn(isTeam);

        phoneNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                // Without CALL_PHONE, this tap only requests the permission and returns. The call
                // is placed only on a later tap, once the permission has been granted.
                if (ActivityCompat.checkSelfPermission(MyLoginActivity.this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyLoginActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE_PERMISSION);
                    return;
                }
                v.getContext().startActivity(intent);
            }
        });

        // The popup reports back through these callbacks. Selection fills the inputs, dismissal
        // resets the arrow icon, removal clears the matching credentials, and an empty list hides
        // the arrow.
        final AccountSpinnerPopup accountSpinnerPopup = new AccountSpinnerPopup(this, new AccountSpinnerPopup.AccountSelectListener() {
            @Override
            public void onAccountSelected(String username, String password) {
                accountInput.setText(username);
                // After a gesture unlock, a selected account never brings its stored password
                // along.
                if (!fromGestureVerify) {
                    passwordInput.setText(password);
                } else {
                    passwordInput.setText("");
                }
            }

            @Override
            public void onPopupDismissed() {
                spinnerImage.setImageResource(R.drawable.ic_expand_more_grey600_24dp);
            }

            @Override
            public void onAccountRemoved(String account) {
                String accountInputStr = accountInput.getText().toString();
                // Clears the saved and typed credentials only when the removed account is the one
                // currently in the input. Removing any other account leaves the form as it is.
                if (!TextUtils.isEmpty(accountInputStr) && accountInputStr.equals(account)) {
                    loginPrefs.saveAccount("");
                    loginPrefs.savePassword("");
                    accountInput.setText("");
                    passwordInput.setText("");
                }
            }

            @Override
            public void onAccountsEmpty() {
                // Hides the arrow so the popup cannot be opened again once no accounts remain.
                spinnerImage.setVisibility(View.GONE);
            }
        });

        spinnerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow points up while the popup is open. onPopupDismissed sets it back to
                // the down arrow.
                spinnerImage.setImageResource(R.drawable.ic_expand_less_grey600_24dp);
                accountSpinnerPopup.show(pwdDivisionLine);
            }
        });

        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyLoginActivity.this, MyMessageWebViewActivity.class);
                intent.putExtra("loadUrl", "https://www.vendor.example/about/service-terms");
                intent.putExtra("titleValue", "用户服务协议");
                startActivity(intent);
            }
        });

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyLoginActivity.this, MyMessageWebViewActivity.class);
                intent.putExtra("loadUrl", "http://www.vendor.example/about/privacy");
                intent.putExtra("titleValue", "隐私政策");
                startActivity(intent);
            }
        });
    }

    /**
     * 显示版本信息
     *
     * @param downloadBuildUrl 下载URL
     * @param newVersion       新版本号
     * @param isPrivateUser    是否是私有云用户
     */
    private void showVersionDialog(final String downloadBuildUrl, String newVersion, boolean isPrivateUser) {
        // A private-cloud user gets a dialog with the single update button, and that button opens
        // the download URL in a viewer. Other users get a two-button dialog whose second button
        // has no callback.
        if (isPrivateUser) {
            final String message = "该账户与当前版本不匹配，请下载更新到匹配版本再重试！";
            ConfirmDialog.showQuickActionList(this, message,
                    "更新匹配版", 20,
                    new ConfirmCallback() {
                        @Override
                        public void onButtonClick() {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(downloadBuildUrl));// url为下载应用的网址
                            intent.setAction(Intent.ACTION_VIEW);
                            startActivity(intent);
                        }
                    });
        } else {
            final String message = "发现新版本【"
                    + newVersion + "】，赶紧下载更新体验吧！";
            ConfirmDialog.buildQuickAction(this, message,
                    20,
                    "查看详情", "知道了",
                    new ConfirmCallback() {
                        @Override
                        public void onButtonClick() {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(downloadBuildUrl));// url为下载应用的网址
                            intent.setAction(Intent.ACTION_VIEW);
                            startActivity(intent);
                        }
                    },
                    null).show();
        }
    }

    /**
     * Prefills the saved credentials and may start an automatic login. It does nothing after a
     * gesture unlock or a logoff, or when the saved account or password is empty. It logs in only
     * when auto-login is on and the screen was not opened for a version mismatch. The true passed
     * to login is the same third argument that the button path gives from denyPermission.
     */
    public void unregisterCurrentActivity() {
        String accountValue = loginPrefs.getAccount();
        String passwdValue = loginPrefs.getPassword();
        if (!fromGestureVerify) {
            if (!"".equals(accountValue) && !"".equals(passwdValue)
                    && accountInput != null && !isLogoff) {
                accountInput.setText(accountValue);
                passwordInput.setText(passwdValue);

                if (loginPrefs.isAutoLogin() && !fromVersionMatching) {
                    this.login(accountValue, passwdValue, true);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Listeners are set on every start. The null check skips wiring if the views were never
        // bound.
        if (null != registerText) {
            registerText.setOnClickListener(this);
            loginButton.setOnClickListener(this);
            findPasswordText.setOnClickListener(this);
            settingsButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mylogin_activity_login_btn_register) {
            // 注册
            openRegister("register");
        } else if (v.getId() == R.id.mylogin_activity_login_btn_login) {
            // isNetworkConnected returns true inside the five-second window, so a repeat tap does
            // nothing. Only a tap outside the window reads the inputs and logs in.
            if (!isNetworkConnected()) {
                account = accountInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();

                // The third argument is the blank-field check. When a field is empty,
                // denyPermission has already shown a toast, and false is forwarded to login.
                this.login(account, password, denyPermission());
            }
        } else if (v.getId() == R.id.gth_login_find_password_tv) {
            ActivityTransitions.open(MyLoginActivity.this, FindPwdActivity.class);
        } else if (v.getId() == R.id.gth_login_title_setting_btn) {
            this.openSettings();
        }
    }

    /**
     * 打开系统配置界面
     */
    private void openSettings() {
        Intent intent = new Intent(this, SettingsPrivateCloudAddressActivity.class);
        startActivity(intent);
    }

    /**
     * The string is passed as the registerParam extra, and openRegister is called only with
     * "register". The enter animation is played after startActivity.
     */
    private void openRegister(String isregister) {
        Intent intent = new Intent(this, RegisterCloudActivity.class);
        intent.putExtra("registerParam", isregister);
        startActivity(intent);
        ActivityTransitions.playEnterAnimation(this);
    }

    /**
     * Always calls fetchIpThenLogin with true as its fourth argument. The result arrives later in
     * onLoginResult.
     */
    public void login(String accountValue, String passwdValue, boolean bo) {
        fetchIpThenLogin(accountValue, passwdValue, bo, true);
    }

    /**
     * 登录结果的反馈
     */
    @Override
    protected void onLoginResult(boolean s, String loginMessage, String userAlias) {
        // Dismisses the loading dialog only while the activity is still alive.
        if (!this.isFinishing()) {
            DialogUtils.dismissLoading();
        }

        try {
            // Before the server data is checked, the app info is set with the local version code
            // and name standing in for both the local and the server version, with empty URL and
            // message. The public or private block below then overwrites it.
            if (s) {
                // 集团版本 当客户端有新版才提示升级 私有版本时大于小于提示升级

                WiseApplication.setAppInfo(DeviceUtils.getVersionCode(this) + "", DeviceUtils.getVersionName(this),
                        DeviceUtils.getVersionCode(this) + "", DeviceUtils.getVersionName(this), "", "");

                // A "public" entry takes precedence over "private", and only the first one present
                // is checked.
                if (userInfo.has("public")) {
                    Map<String, String> mapAll = JsonUtils.toMap(
                            userInfo.getString("public"));
                    final String serverVersion = mapAll.get("android_verison");
                    String buildUrl = mapAll.get("android_build_url");
                    String buildId = mapAll.get("android_build_id");
                    // Without both a build URL and a build id, login goes straight to the main
                    // screen. The URL has "/dl/" and then "/dl" removed, so "a/dl/b" becomes "ab".
                    if (buildUrl != null && buildId != null) {
                        // 下载地址
                        final String downloadBuildUrl = buildUrl.replace(
                                "/dl/", "").replace("/dl", "");
                        // 更新本地的信息
                        WiseApplication.setAppInfo(
                                DeviceUtils.getVersionCode(this) + "",
                                DeviceUtils.getVersionName(this), buildId,
                                serverVersion, downloadBuildUrl, "发现新版本【"
                                        + serverVersion + "】，赶紧下载更新体验吧！");

                        // 获取客户端apk的版本号
                        BigDecimal clientVersionCode = new BigDecimal(
                                DeviceUtils.getVersionCode(this));

                        String serverBd = buildId;
                        // BigDecimal.compareTo returns -1, 0 or 1, so -1 means the installed
                        // version code is lower. For example, with code 41 and build id "42", m is
                        // -1 and the dialog is shown, while with code 42 or 43 login goes straight
                        // to the main screen.
                        int m = clientVersionCode.compareTo(new BigDecimal(serverBd));

                        // 需要弹出升级提示
                        if (m == -1) {
                            final String message = "发现新版本【"
                                    + serverVersion + "】，赶紧下载更新体验吧！";
                            // The second button's callback continues to the main screen, so the
                            // user can skip the update.
                            updateDialog = ConfirmDialog.buildQuickAction(this, message,
                                    20,
                                    "查看详情", "知道了",
                                    new ConfirmCallback() {
                                        @Override
                                        public void onButtonClick() {
                                            Intent intent = new Intent();
                                            intent.setData(Uri
                                                    .parse(downloadBuildUrl));// url为下载应用的网址
                                            intent.setAction(Intent.ACTION_VIEW);
                                            startActivity(intent);
                                        }
                                    },
                                    new ConfirmCallback() {
                                        @Override
                                        public void onButtonClick() {
                                            enterMainScreen(userAlias);
                                        }
                                    });

                            // The dialog is built either way but shown only if the activity is not
                            // finishing.
                            if (!isFinishing()) {
                                updateDialog.show();
                            }
                        } else {
                            enterMainScreen(userAlias);
                        }
                    } else {
                        // 获取的版本号为空直接进入主界面
                        enterMainScreen(userAlias);
                    }
                } else if (userInfo.has("private")) {
                    // The private check reads the same three keys as the public one.
                    Map<String, String> mapAll = JsonUtils.toMap(
                            userInfo.getString("private"));
                    String buildUrl = mapAll.get("android_build_url");
                    String serverVersion = mapAll.get("android_verison");
                    String buildId = mapAll.get("android_build_id");
                    if (buildUrl != null && buildId != null) {
                        // 下载地址
                        String downloadBuildUrl = buildUrl.replace("/dl/", "")
                                .replace("/dl", "");
                        // 更新本地的信息
                        WiseApplication.setAppInfo(
                                DeviceUtils.getVersionCode(this) + "",
                                DeviceUtils.getVersionName(this), buildId,
                                serverVersion, downloadBuildUrl,
                                "该账户与当前版本不匹配，请下载更新到匹配版本再重试！");
                        // 获取客户端apk的版本号
                        BigDecimal clientVersionCode = new BigDecimal(
                                DeviceUtils.getVersionCode(this));
                        // Any difference is treated as a mismatch. Installed code 43 against build
                        // id "42" shows the dialog too. The dialog offers only the download
                        // action, so login never reaches the main screen in that case.
                        BigDecimal serverVersionCode = new BigDecimal(buildId);

                        // 比较客户端和服务器版本号
                        int m = clientVersionCode.compareTo(serverVersionCode);

                        // 弹出提示升级对话框
                        if (m != 0) {
                            final String finalDownloadBuildUrl = downloadBuildUrl;
                            final String message = "该账户与当前版本不匹配，请下载更新到匹配版本再重试！";
                            ConfirmDialog.showQuickActionList(this, message,
                                    "更新匹配版", 20,
                                    new ConfirmCallback() {
                                        @Override
                                        public void onButtonClick() {
                                            Intent intent = new Intent();
                                            intent.setData(Uri
                                                    .parse(finalDownloadBuildUrl));// url为下载应用的网址
                                            intent.setAction(Intent.ACTION_VIEW);
                                            startActivity(intent);
                                        }
                                    });
                        } else {
                            // 直接进入主界面
                            enterMainScreen(userAlias);
                        }
                    } else {
                        // 获取的版本号为空直接进入主界面
                        enterMainScreen(userAlias);
                    }

                } else {
                    // Neither version block is present, so login continues without any version
                    // check.
                    enterMainScreen(userAlias);
                }
            } else {
                // On failure, the message passed in as loginMessage is shown as a short toast.
                Toast.makeText(this, loginMessage, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // A JSON error is only printed, so the user stays on the login screen.
            e.printStackTrace();
        }
    }

    /**
     * 进入主界面并启动考勤后台服务
     */
    private void enterMainScreen(String username) {
        // The IM connection is made only when the inherited hasImEntry is set, and before push and
        // session setup.
        if (hasImEntry) {
            connectRongIM();
        }

        this.setupPushAndSession(username, this);

        // 进入主界面
        Intent intent = new Intent(MyLoginActivity.this,
                MainGroupActivity.class);
        // Carries the shortcut URI into the main screen so it can act on it.
        if (fromStaticShortcut && intentData != null) {
            intent.setData(intentData);
            intent.putExtra("fromStaticShortcut", true);
        }
        startActivity(intent);

        //启动考勤后台服务
        Intent startAlarmService = new Intent(this, AlarmService.class);
        // From Android O on, a started service must be launched with startForegroundService. Below
        // O, a plain startService is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(startAlarmService);
        } else {
            startService(startAlarmService);
        }

    }

    /**
     * 校验账号和密码是否已填写，未填写时提示信息
     *
     * @return 账号和密码都已填写时为 true
     */
    public boolean denyPermission() {
        // Returns true only when both fields are non-blank after trimming. Otherwise it shows the
        // empty-field toast, dismisses any loading dialog and returns false.
        boolean status = true;

        if (null != accountInput && accountInput.getText().toString().trim().equals("")
                || passwordInput.getText().toString().trim().equals("")) {
            Toast.makeText(this,
                    getString(R.string.mylogin_activity_account_empty_toast),
                    Toast.LENGTH_SHORT).show();

            DialogUtils.dismissLoading();
            status = false;
        }

        return status;
    }

    /**
     * 防止重复点击登录
     *
     * @return true 距上次点击不足5秒
     */
    public static boolean isNetworkConnected() {
        // Returns true when the last accepted click was less than 5000 ms ago. lastClickTime is
        // updated only when a click is accepted. For example, with a click accepted at 10000, a
        // click at 12000 returns true, and a click at 15000 returns false and becomes the new
        // reference.
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= 5000) {
            lastClickTime = curClickTime;
            flag = false;
        } else {
            flag = true;
        }
        return flag;

    }

    /**
     * 点击手机back键监听
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home launcher in a new task instead of leaving the login screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }

        // The key event is still passed on to the base class, including back.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the dialog reference once the activity is destroyed.
        updateDialog = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only forwards to the base class. Granting CALL_PHONE does not start the call by itself.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
