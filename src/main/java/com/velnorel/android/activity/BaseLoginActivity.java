/*
 * Base activity for the app's login screens: it sets up a portrait window with a tinted title bar
 * and registers itself with the application as the current activity, then drives the login chain.
 * The chain runs fetchIpThenLogin → loginByAccount → requestLogin/postLogin → optional
 * requestLoginWithFlag → fetchLanguageThenLogin or loadLanguagesThenLogin → handleLoginSuccess →
 * onLoginResult, which subclasses override to react. The steps pass state through fields:
 * clientIp, serverConfig, loginResponse, loginAccount and userInfo. The context field is set in
 * onCreate, and the async callbacks read it, so onCreate must run before any login call. Helpers
 * for Rong IM connection, JPush binding and runtime permissions reuse the userInfo and prefStore
 * that login fills in.
 */
package com.velnorel.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.tencent.bugly.crashreport.CrashReport;
import com.velnorel.android.R;
import com.velnorel.android.activity.addressbook.MyLoginActivity;
import com.velnorel.android.activity.crm.phone.PhoneActivityHolder;
import com.velnorel.android.activity.pushchat.ReminderService;
import com.velnorel.android.activity.pushchat.support.ChatManager;
import com.velnorel.android.activity.pushchat.support.ChatSettings;
import com.velnorel.android.activity.pushchat.support.MessageTip;
import com.velnorel.android.activity.pushchat.support.NetworkChecker;
import com.velnorel.android.activity.rongcloud.AppSession;
import com.velnorel.android.activity.rongcloud.RongCloudManager;
import com.velnorel.android.model.MobileNavMenu;
import com.velnorel.android.model.MobilePanelMenu;
import com.velnorel.android.model.MyLoginStateBean;
import com.velnorel.android.model.generic.MultiLanguageBean;
import com.velnorel.android.model.rongim.UserInfos;
import com.velnorel.android.utils.AccountPreferences;
import com.velnorel.android.utils.CryptoUtil;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DeviceUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PermissionHelper;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.TitleBar;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Subclasses supply the layout and may set accountInput and passwordInput. Whether those are set
 * decides where handleLoginSuccess reads credentials from.
 */
public class BaseLoginActivity extends Activity implements View.OnClickListener {

    /**
     * Created in onCreate with status bar tinting enabled; subclasses use it after calling
     * super.onCreate.
     */
    public TitleBar titleBar;
    public String loginTip = "";

    /**
     * When non-null, handleLoginSuccess reads the account and password from these fields and saves
     * them to the remembered-user list. When null, it falls back to the saved login name and
     * password in AccountPreferences.
     */
    public EditText accountInput;
    public EditText passwordInput;

    /**
     * Set in onCreate from the application context and used to register, unregister and mark the
     * current activity.
     */
    protected WiseApplication app;
    /**
     * Assigned inside handleLoginSuccess; it is not created in onCreate.
     */
    public AccountPreferences loginPrefs;

    /**
     * Empty until fetchIpThenLogin fills it; loginByAccount sends it as loginedIp, so calling
     * loginByAccount directly sends an empty string.
     */
    private String clientIp = "";
    /**
     * Starts true. checkPermissionsThenContinue acts only while it is true; denyPermission and the
     * code 0 branch of onRequestPermissionsResult change it.
     */
    public boolean permissionGranted = true;
    /**
     * Set true by handleLoginSuccess when the side navigation menu contains an entry named IM;
     * nothing here resets it to false.
     */
    public boolean hasImEntry = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so subclasses should
        // call super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = (WiseApplication) getApplicationContext();
        // Adds this activity to the application's activity list; onDestroy removes it again.
        app.addActivity(this);
        // Kept in a field because the HTTP callbacks below are anonymous classes and use it as
        // their Context.
        context = this;
        // 竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On KitKat and newer the status bar is made translucent so the TitleBar tint drawable
        // shows behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleBar = new TitleBar(this);
        titleBar.setStatusBarTintEnabled(true);
        titleBar.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.event_viewgraph_title_shape));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as the current one; onPause and onDestroy clear the mark through
        // unregisterCurrentActivity.
        app.setCurrentActivity(this);
        com.e.a.b.b(this);
        com.quatadex.android.Core.onResume(this);
    }

    @Override
    protected void onPause() {
        unregisterCurrentActivity();
        super.onPause();
        // Lifecycle forwarding paired with the calls made in onResume.
        com.e.a.b.a(this);
        com.quatadex.android.Core.onPause(this);
    }

    @Override
    protected void onDestroy() {
        unregisterCurrentActivity();
        app.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Clears the application's current activity only if it still points to this instance. For
     * example, if A starts B and B has already resumed, A's later onPause or onDestroy leaves B
     * registered.
     */
    private void unregisterCurrentActivity() {
        Activity currActivity = app.getCurrentActivity();
        if (null != currActivity) {
            if (currActivity.equals(this)) {
                app.setCurrentActivity(null);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        com.quatadex.android.Core.onTouch(this, ev);
        boolean rst = false;
        try {
            rst = super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * 获取外网IP后登录
     */
    public void fetchIpThenLogin(final String account, final String password, final boolean autoLogin, final boolean isShow) {

        if (isShow) {
            DialogUtils.showLoading(this).show();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(3000);
        String url = "http://pv.sohu.com/cityjson?ie=utf-8";
        client.post(url, null, new WiseResponseHandler() {

            @Override
            public void onSuccess(String content) {

                String cip = "";
                try {
                    // The response is script text that wraps a JSON object. The text from the
                    // first { through the first } is parsed as that object, e.g. var x = {"cip":
                    // "a.b.c.d"}; yields {"cip": "a.b.c.d"}. With no braces, substring throws, and
                    // the catch below falls back to the device IP.
                    int braceStart = content.indexOf("{");
                    int braceEnd = content.indexOf("}");

                    String json = content.substring(braceStart, braceEnd + 1);

                    if (json != null) {
                        cip = new JSONObject(json).optString("cip");
                        LogUtils.d("IP", "您的IP地址是：" + cip);
                        if (StringUtils2.isEmpty(cip)) {
                            cip = DeviceUtils.getIpAddress(context);
                        }
                    } else {
                        cip = DeviceUtils.getIpAddress(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cip = DeviceUtils.getIpAddress(context);
                    LogUtils.d("提示", "获取IP地址时出现异常，异常信息是：" + e.toString());
                }
                // Stored before loginByAccount runs, because that method reads the field rather
                // than taking the IP as an argument.
                clientIp = cip;
                loginByAccount(account, password, autoLogin, isShow);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                super.onFailure(statusCode, headers, errorResponse, e);
                // A failed lookup does not stop login; the device's own address is sent instead.
                clientIp = DeviceUtils.getIpAddress(context);
                loginByAccount(account, password, autoLogin, isShow);
            }
        });

    }

    public void loginByAccount(String account, String password, boolean autoLogin, boolean isShow) {

        if (isNetworkConnected()) {
            if (autoLogin) {
                RequestParams params = new RequestParams();
                params.put("loginedIp", clientIp);
                params.put("device", DeviceUtils.getDeviceId(false));
                params.put("brand", "demobrand"); // 品牌标识
                params.put("deviceSequence", DeviceUtils.getDeviceId(true));
                params.put("appv-ver", DeviceUtils.getVersionName(context));

                if (account.matches("^[A-Za-z0-9]+([-_.%][A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,5}$")) {
                    params.put("emailAddress", account);
                    params.put("password", password);

                    requestLogin(params, account);
                } else if (account.matches("^(1[0-9])\\d{9}$")) {
                    params.put("mobilePhone", account);
                    params.put("password", password);

                    requestLogin(params, account);
                } else {
                    DialogUtils.dismissLoading();
                    ToastUtils.showToast(context, "请输入正确的手机号码或邮箱！");
                }
            }
        } else {
            DialogUtils.dismissLoading();
            Toast.makeText(this, getString(R.string.mylogin_activity_network_is_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes serverConfig from the application and sets a 5-second timeout before each attempt.
     * postLogin's failure handler calls back here, so attempts repeat until the application's last
     * search key equals the fixed value checked in that handler.
     */
    public void requestLogin(RequestParams params, String account) {
        serverConfig = WiseApplication.getInstance().getNewServerPrefs();

        int m_timeout = 5000; // 超时间：5秒
        HttpUtils.setTimeout(m_timeout);
        postLogin(params, account);
    }

    public void postLogin(final RequestParams params, final String account) {

        // There are three outcomes. Invalid JSON shows a toast. A server error shows its message
        // and, unless this is already MyLoginActivity, restarts that activity in a cleared task
        // with isLogoff set. Success either redirects to a distribution server or continues to
        // fetch the language strings.
        HttpUtils.postWithFlag("mobileApp/login", params, true, new WiseResponseHandler() {
            @Override
            public void onSuccess(String content) {

                LogUtils.d("AsyncHttpClient", content);
                if (!JsonUtils.isValidJson(content)) {
                    DialogUtils.dismissLoading();
                    Toast.makeText(context, "请求数据发生错误", Toast.LENGTH_SHORT).show();
                } else if (JsonUtils.hasError(content)) {
                    DialogUtils.dismissLoading();
                    ToastUtils.showLongToast(context, JsonUtils.getErrorMessage(content, ""));
                    // Compares the simple class name so that the login screen does not relaunch
                    // itself on top of its own cleared task.
                    if (!"MyLoginActivity".equals(context.getClass().getSimpleName())) {
                        Intent intent = new Intent(context, MyLoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("isLogoff", true);
                        startActivity(intent);
                    }
                } else {
                    // Session keys are set and the last search key is cleared before parsing, so
                    // they are updated even if the body then fails to parse.
                    WiseApplication.getInstance().setSessionKeys(account, DeviceUtils.getVersionName(context));
                    WiseApplication.getInstance().setLastSearchKey("");
                    JSONTokener jsonParser = new JSONTokener(content);
                    try {
                        JSONObject loginObj = (JSONObject) jsonParser.nextValue();

                        String distUrl = "";
                        // A non-empty distUrl switches the app to private-cloud mode. It points
                        // serverConfig at that URL and repeats the login with flag=1 through
                        // requestLoginWithFlag, using the same params object.
                        if (loginObj.has("distUrl") && !"".equals(loginObj.getString("distUrl"))) {
                            distUrl = loginObj.getString("distUrl");
                            WiseApplication.setPrivateCloud(true);
                            serverConfig.setServerUrl(distUrl);
                            requestLoginWithFlag(params, account);
                        } else {
                            fetchLanguageThenLogin(loginObj, account, false);
                        }
                    } catch (JSONException e) {
                        // On a parse failure no callback fires and the loading dialog is not
                        // dismissed here.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                super.onFailure(statusCode, headers, errorResponse, error);
                // A failure ends as a timeout result only when the last search key matches the
                // fixed address below; that key is cleared first. Any other value leads to another
                // full attempt through requestLogin.
                String lastSearchKey = WiseApplication.getLastSearchKey();
                LogUtils.i("firstlogin", lastSearchKey);
                if ("http://vip.demo.example".equals(lastSearchKey)) {
                    WiseApplication.getInstance().setLastSearchKey("");
                    onLoginResult(false, "登入超时", "");
                } else {

                    requestLogin(params, account);

                }
            }

        });
    }

    /**
     * Second login against the distribution server, with a 20-second timeout and flag=1 added to
     * the same params. It saves account and response in loginAccount and loginResponse so
     * onRequestPermissionsResult can resume the chain after a permission dialog.
     */
    protected void requestLoginWithFlag(RequestParams params, final String account) {
        loginAccount = account;
        params.put("flag", "1");
        HttpUtils.setTimeout(20000);
        HttpUtils.post("mobileApp/login", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String content) {
                LogUtils.d("AsyncHttpClient", content);
                if (!JsonUtils.isValidJson(content)) {
                    Toast.makeText(context, "请求数据发生错误", Toast.LENGTH_SHORT).show();
                } else {
                    JSONTokener jsonParser = new JSONTokener(content);
                    try {
                        loginResponse = (JSONObject) jsonParser.nextValue();
                        String private_version = "";
                        if (loginResponse.has("private_version")) {
                            private_version = loginResponse.getString("private_version");
                        }

                        // Login continues only when private_version is absent, empty or equal to
                        // the one accepted version string. For any other version the loading
                        // dialog is dismissed and the chain stops without calling onLoginResult.
                        if (private_version == null || "".equals(private_version) || private_version.equals("3.7.0_Demo")) {
                            if (permissionHelper == null) {
                                permissionHelper = new PermissionHelper(context);
                            }
                            // On Android M and newer, any missing entry of REQUIRED_PERMISSIONS is
                            // requested with request code 0. The chain then resumes in
                            // onRequestPermissionsResult instead of calling fetchLanguageThenLogin
                            // here.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionHelper.hasAnyPermissionMissing(REQUIRED_PERMISSIONS)) {
                                requestPermissions(permissionHelper.filterMissingPermissions(REQUIRED_PERMISSIONS));
                            } else {
                                fetchLanguageThenLogin(loginResponse, account, false);
                            }
                        } else {
                            DialogUtils.dismissLoading();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                super.onFailure(statusCode, headers, errorResponse, error);
                // Unlike postLogin, this request is not retried; any failure is reported as a
                // login timeout.
                onLoginResult(false, "登入超时", "");
            }
        });
    }


    /**
     * Fetches server language strings, saves them under the "Multiple" name, installs them as the
     * single MultiLanguageBean in the application, then runs handleLoginSuccess. A redirect error
     * code or invalid JSON switches to the locally saved strings. The autoLogined flag marks a
     * retry: the first network failure retries once with it set to true, and the second shows a
     * toast and falls back to local strings.
     */
    public void fetchLanguageThenLogin(final JSONObject loginObj, final String account, final boolean autoLogined) {

        String languageUrl = HttpUtils.getFullUrl("language/getLanguage");

        HttpUtils.post(languageUrl, null, new WiseResponseHandler() {
            @Override
            public void onSuccess(String content) {
                LogUtils.i("getLanguage", content);
                if (JsonUtils.isValidJson(content)) {
                    if (JsonUtils.hasError(content) && "isRedirect".equals(JsonUtils.getErrorCode(content))) { // 跳转页面登陆
                        loadLanguagesThenLogin(loginObj, account);
                    } else {
                        try {
                            LanguageManager.saveLanguageFile(context, content, "Multiple");
                            Map<String, String> stringResources = JsonUtils.jsonToMap(content);
                            MultiLanguageBean multiLanguageBean = new MultiLanguageBean(stringResources);
                            List<MultiLanguageBean> multiList = new ArrayList<MultiLanguageBean>();
                            multiList.add(multiLanguageBean);
                            WiseApplication.setLanguageList(multiList);
                            handleLoginSuccess(loginObj, account);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Intent intent = new Intent(context, MyLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("isLogoff", true);
                            startActivity(intent);
                        }
                    }
                } else {
                    loadLanguagesThenLogin(loginObj, account);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                if (!autoLogined) {
                    fetchLanguageThenLogin(loginObj, account, true);
                } else {
                    ToastUtils.showToastResource(context, R.string.backend_data_request_fail);
                    loadLanguagesThenLogin(loginObj, account);
                }
            }
        });
    }

    /**
     * Loads the previously saved "Multiple" language file through the current activity. It
     * installs those strings only if the application then holds a non-null map; otherwise the
     * language list is left as it was. Login proceeds either way.
     */
    private void loadLanguagesThenLogin(JSONObject loginObj, String account) {
        try {

            LanguageManager.loadLanguage(WiseApplication.getInstance().getCurrentActivity(), "Multiple");
            Map<String, String> stringResources = WiseApplication.getStringResources();
            if (stringResources != null) {
                MultiLanguageBean multiLanguageBean = new MultiLanguageBean(stringResources);
                List<MultiLanguageBean> multiList = new ArrayList<MultiLanguageBean>();
                multiList.add(multiLanguageBean);
                WiseApplication.setLanguageList(multiList);
            }
            handleLoginSuccess(loginObj, account);
        } catch (JSONException e) {
            e.printStackTrace();
            Intent intent = new Intent(context, MyLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("isLogoff", true);
            startActivity(intent);
        }
    }

    /**
     * Turns a login response without an error key into application state: user details, menus,
     * offline mode, token, session id, remembered credentials and the MAC record. It then starts
     * the reminder service and reports success. getString throws for a missing required key such
     * as userName, allMenu, organizationId, navMenu3.1 or sessionId, so the caller's catch handles
     * incomplete responses.
     */
    private void handleLoginSuccess(final JSONObject loginObj, final String account) throws JSONException {
        if (!loginObj.has("error")) { // 表示没有error字段

            String userName = loginObj.getString("userName");
            String userId = loginObj.getString("userId");
            String organizationName = loginObj.getString("businessUnitName");
            // The value passed to setUserInfo as the first argument is read from the userId field,
            // not from organizationId.
            String organizationId_new = loginObj.getString("userId");

            String imgBucketDomain = loginObj.getString("imgBucketDomain");
            String myAvatarUrl = loginObj.getString("myAvatarUrl");
            String roleId = loginObj.getString("roleId");

            String mobileToken = null;

            if (loginObj.has("mobileToken")) {
                mobileToken = loginObj.getString("mobileToken");
            }

            // Offline mode is configured only when both isLocation and url are present; either
            // alone is ignored.
            if (loginObj.has("isLocation")) {
                if (loginObj.has("url")) {
                    WiseApplication.setOfflineMode(loginObj.getBoolean("isLocation"), loginObj.getString("url"));
                }
            }

            // Kept for connectRongIM, which later reads token, userName and portraitUri from this
            // object.
            userInfo = loginObj;
            if (loginObj.has("useNewLayout")) {
                // Panel menus and the layout flag are set only when both useNewLayout and
                // panelList exist. A useNewLayout of 1 means true and any other integer means
                // false.
                if (loginObj.has("panelList")) {
                    TypeToken<List<MobilePanelMenu>> type = new TypeToken<List<MobilePanelMenu>>() {
                    };
                    List<MobilePanelMenu> panelMenus = JsonUtils.fromJson(loginObj.getString("panelList"), type);
                    WiseApplication.setPanelMenus(panelMenus);

                    boolean useNewLayout = loginObj.getInt("useNewLayout") == 1;
                    WiseApplication.setUseNewLayout(useNewLayout);
                }
            }

            TypeToken<List<MobileNavMenu>> type = new TypeToken<List<MobileNavMenu>>() {
            };
            List<MobileNavMenu> mobileNavMenus = JsonUtils.fromJson(loginObj.getString("allMenu"), type);

            String organizationId = loginObj.getString("organizationId");

            // Organization ids that begin with 000- are used as received; all others go through
            // CryptoUtil.decrypt first.
            if (!organizationId.startsWith("000-")) {
                organizationId = CryptoUtil.decrypt(organizationId);
            }

            LogUtils.i("organizationId", organizationId);
            WiseApplication.setUserInfo(organizationId_new, userName, organizationName, organizationId, imgBucketDomain, myAvatarUrl, roleId, mobileToken);

            // The mobile token is persisted only when the response carried a non-empty one.
            if (!StringUtils2.isEmpty(mobileToken)) {
                loginPrefs = new AccountPreferences(context);
                loginPrefs.setMobileToken(mobileToken);
            }
            CrashReport.putUserData(getApplicationContext(), "组织ID", organizationId);
            // 屏蔽到首页和通知
            for (int i = 0; i < mobileNavMenus.size(); i++) {
                // Bottom navigation entries named Homepage, and then those named Notification in
                // the next loop, are taken out of the list before it is stored with setNavMenus.
                if ("Homepage".equals(mobileNavMenus.get(i).getMenuName())) {
                    mobileNavMenus.remove(i);
                }
            }
            for (int i = 0; i < mobileNavMenus.size(); i++) {
                if ("Notification".equals(mobileNavMenus.get(i).getMenuName())) {
                    mobileNavMenus.remove(i);
                }
            }
            WiseApplication.setNavMenus(mobileNavMenus);

            TypeToken<List<MobileNavMenu>> navMenuListType = new TypeToken<List<MobileNavMenu>>() {
            };
            List<MobileNavMenu> sideNavMenus = JsonUtils.fromJson(loginObj.getString("navMenu3.1"), navMenuListType);
            WiseApplication.setSideNavMenus(sideNavMenus);

            boolean isDebug = false;
            // Any side menu entry named IM turns on both hasImEntry and the application's debug
            // mode; without one, debug mode is set to false.
            for (MobileNavMenu mobileNavMenu : sideNavMenus) {
                if (mobileNavMenu.getMenuName() != null && "IM".equals(mobileNavMenu.getMenuName())) {
                    hasImEntry = true;
                    isDebug = true;
                }
            }

            WiseApplication.setDebugMode(isDebug);
            String sessionId = loginObj.getString("sessionId");
            PhoneActivityHolder.setCachedValue(sessionId);

            final MyLoginStateBean loginState = new MyLoginStateBean();

            // Account and password come from the input fields when present, otherwise from saved
            // preferences. Each value is stored in loginState through CryptoUtil.encrypt. The
            // account's format picks the slot: emailAddress, mobilePhone, or userName with an
            // empty organization name.
            if (accountInput != null) { // 从登录界面来的

                String temp = accountInput.getText().toString().trim();
                if (temp.matches("^[A-Za-z0-9]+([-_.%][A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,5}$")) {
                    loginState.setEmailAddress(CryptoUtil.encrypt(temp));
                } else if (temp.matches("^(1[0-9])\\d{9}$")) {
                    loginState.setMobilePhone(CryptoUtil.encrypt(temp));
                } else {
                    loginState.setUserName(CryptoUtil.encrypt(temp));
                    loginState.setOrganizationName("");
                }

                // Assumes passwordInput is set whenever accountInput is.
                loginState.setUserPwd(CryptoUtil.encrypt(passwordInput.getText().toString().trim()));

                CrashReport.putUserData(getApplicationContext(), "登录账号", temp);

            } else {
                loginPrefs = new AccountPreferences(context);
                String loginName = loginPrefs.getLoginName();
                String loginPwd = loginPrefs.getLoginPassword();
                loginState.setUserName(CryptoUtil.encrypt(loginName));
                loginState.setOrganizationName("");
                loginState.setUserPwd(CryptoUtil.encrypt(loginPwd));

                CrashReport.putUserData(getApplicationContext(), "登录账号", loginName);
            }

            loginState.setLoginState(1);
            LogUtils.i("login", "login Success!!!!");

            // 记住账号密码

            if (accountInput != null) {
                // The "users" entry in the "userLists" preferences holds name&&&password pairs
                // joined by |||, newest first. The current pair is put at the front and any equal
                // older entry is dropped. For example, stored b&&&2|||a&&&1 and a login as a/1
                // give a&&&1|||b&&&2, provided FileTransfer.tripleBarPattern matches the |||
                // separator.
                String uName = accountInput.getText().toString().trim();
                String uPwd = passwordInput.getText().toString().trim();
                loginPrefs.setLoginName(uName);
                loginPrefs.setLoginPassword(uPwd);
                loginPrefs.setRememberPassword(true);

                String user = uName + "&&&" + uPwd;

                StringBuffer buffer = new StringBuffer();
                buffer.append(user);
                SharedPreferences save = context.getSharedPreferences("userLists", Context.MODE_PRIVATE);
                String results = save.getString("users", "");

                if (!TextUtils.isEmpty(results)) {
                    String[] strs = results.split(FileTransfer.tripleBarPattern);

                    for (String str : strs) {
                        if (!user.equals(str)) {
                            buffer.append("|||").append(str);
                        }
                    }

                    save.edit().putString("users", buffer.toString()).commit();
                } else {
                    save.edit().putString("users", buffer.toString()).commit();
                }

            }

            // mac地址绑定
            prefStore = WiseApplication.getInstance().getPushMsgPrefs();
            String MacAddressLastSavedTime = prefStore.getTime("MacAddressLastSavedTime");
            String savedMacAddress = prefStore.getString("MacAddress");
            String currentMac = DeviceUtils.getMacAddress();

            // With no saved time, the current MAC and the current time are stored. With a saved
            // time and an unchanged MAC, both are refreshed once the record is more than 7 days
            // old. A different MAC leaves the stored record untouched.
            if (!StringUtils2.isEmpty(MacAddressLastSavedTime)) { // 不为空
                if (currentMac.equals(savedMacAddress)) { // mac地址相同
                    if (DateUtils.isOverdue(MacAddressLastSavedTime, 7)) {// 抽检周期为7天
                        prefStore.putString("MacAddress", currentMac);
                        prefStore.putTime("MacAddressLastSavedTime", DateUtils.currentDateTime());
                    }
                }
            } else {// 为空
                prefStore.putString("MacAddress", currentMac);
                prefStore.putTime("MacAddressLastSavedTime", DateUtils.currentDateTime());
            }

            Intent timerService = new Intent(context, ReminderService.class);
            timerService.setAction("com.velnorel.android.activity.pushchat.REMINDER");
            // From Android O on, a background-started service must be started with
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(timerService);
            } else {
                startService(timerService);
            }

            // This is the only success report in the chain; a response that has an error key
            // reports failure with that key's text as the message.
            onLoginResult(true, "", userId);
        } else {
            onLoginResult(false, loginObj.getString("error"), "");
        }
    }

    /**
     * Empty hook that subclasses override. It is called with true and the user id on success, and
     * with false, a message and an empty id on timeout or a server-side error.
     */
    protected void onLoginResult(boolean isLoginSuccess, String message, String userId) {

    }

    /**
     * 融云连接
     */
    public void connectRongIM() {
        // Must run after handleLoginSuccess, since it reads userInfo. The token field is itself a
        // JSON string whose token entry is used. Name, portrait and token are saved in AppSession
        // preferences before connecting. Any exception, including a null userInfo or a missing
        // field, is printed and the connection is skipped.
        try {
            Map<String, String> tinfo = JsonUtils.jsonToMap((userInfo.getString("token")));
            SharedPreferences.Editor editor = AppSession.getInstance().getPreferences()
                    .edit();
            editor.putString("DEMO_USER_NAME", userInfo.getString("userName"));
            editor.putString("DEMO_USER_PORTRAIT", userInfo.getString("portraitUri"));
            editor.putString("DEMO_TOKEN", tinfo.get("token"));
            editor.putBoolean("DEMO_ISFIRST", false);
            editor.apply();
            // The same Rong token is also recorded as the application's last message id.
            WiseApplication.getInstance().setLastMessageId(tinfo.get("token"));
            RongIM.connect(tinfo.get("token"), new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.e("myLogin", "----connect onTokenIncorrect--");
                }

                @Override
                public void onSuccess(String userId) {
                    Log.d("myLogin", "----connect onSuccess userId----:" + userId);
                    RongCloudManager.getInstance().registerMessageListeners();
                    // User info is synced only when storage access is already granted. Otherwise
                    // checkStoragePermission requests it with code 2, and
                    // onRequestPermissionsResult has no branch for that code.
                    if (checkStoragePermission()) {
                        syncRongUsers();
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.e("myLogin", "----connect onError ErrorCode----:" + errorCode);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 申请请求写入权限
     */
    public boolean checkStoragePermission() {
        // Only READ_EXTERNAL_STORAGE is checked. When it is missing on Android M or newer, both
        // storage permissions are requested with code 2 and false is returned; on older versions
        // it always returns true.
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        int requestCode = 2;
        boolean granted = true;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)) {
            granted = false;
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
        return granted;
    }


    /**
     * Sends the locally stored Rong contacts to the server in one comma-separated ids parameter,
     * each id prefixed with 027-. For example, user ids 5 and 9 give 027-5,027-9. The returned
     * names and avatars refresh the Rong cache and the local records. An empty or null contact
     * list sends no request.
     */
    protected void syncRongUsers() {
        if (AppSession.getInstance() != null) {

            StringBuffer buffer = new StringBuffer();
            List<UserInfos> listInfos = AppSession.getInstance().getUserInfosList();
            final Map<String, Long> timap = new HashMap<String, Long>();
            if (listInfos != null && !listInfos.isEmpty()) {
                for (UserInfos tUserInfos : listInfos) {
                    buffer.append("027-" + tUserInfos.getUserid()).append(",");
                    // Maps each prefixed id to the local record id so the saved UserInfos below
                    // keeps the row id of the record it updates.
                    timap.put("027-" + tUserInfos.getUserid(), tUserInfos.getId());
                }
                // Removes the trailing comma added after the last id.
                String ids = buffer.deleteCharAt(buffer.length() - 1).toString();
                RequestParams params = new RequestParams();
                params.put("ids", ids);

                HttpUtils.post("mobileApp/queryUsersInfo", params, new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String content) {

                        LogUtils.i("updateRongUsersInfo", content);
                        if (JsonUtils.hasError(content)) {
                            ToastUtils.showToastResource(context, R.string.backend_data_request_fail);
                        } else {
                            try {
                                JSONArray jsonArray = new JSONArray(content);
                                List<JSONObject> chatinfoList = JsonUtils.toJsonObjectList(jsonArray);

                                for (JSONObject job : chatinfoList) {
                                    String name = job.getString("userName");
                                    // Entries whose name equals the translated deleted-user text
                                    // are skipped entirely: neither the Rong cache nor the local
                                    // store is updated for them.
                                    if (!LanguageManager.translate("thisUserHasBeenDeleted").equals(name)) {
                                        String uid = job.getString("userId");
                                        String path = job.getString("userAvatar");
                                        UserInfos tUserInfos = new UserInfos();
                                        tUserInfos.setUserid(uid.replace("027-", ""));
                                        tUserInfos.setUsername(name);
                                        tUserInfos.setPortrait(path);
                                        tUserInfos.setStatus("0");
                                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(uid.replace("027-", ""), name, Uri.parse(path)));

                                        // Results whose id was not in the request map still
                                        // refresh the Rong cache but are not saved to AppSession.
                                        if (timap.containsKey(uid)) {
                                            tUserInfos.setId(timap.get(uid));

                                            AppSession.getInstance().saveUserInfos(tUserInfos);
                                        }
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
            }
        }
    }

    /**
     * @param userId 用户ID
     */
    public void setupPushAndSession(String userId, Context context) {
        // Without a network it opens Wi-Fi settings and shows a toast. With a network it records
        // account, login state 1 and userId in the push preferences, then applies the saved
        // notification switches. When isSave is false both switches count as on. The context
        // parameter, not the field, is used for stopping push and for binding.
        prefStore = WiseApplication.getInstance().getPushMsgPrefs();
        if (!NetworkChecker.isNetworkAvailable(this)) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            this.startActivity(intent);
            MessageTip.showToast(this, R.string.net_error_tip);
        } else {
            prefStore.setUserAccount(WiseApplication.getUserAccount());
            prefStore.setLoginState(1);
            prefStore.setUserId(userId); //用户id
            String regId = JPushInterface.getRegistrationID(getApplicationContext());
            SharedPreferences switchesDate = getSharedPreferences("noteSwitchDate", Context.MODE_PRIVATE);
            boolean isChecked = switchesDate.getBoolean("isSave", false);
            String statekey = switchesDate.getString("note", "true");

            // Push is stopped only when the switches were saved and note is not "true"; otherwise
            // the user is bound, provided a registration id exists.
            if (isChecked && !statekey.equals("true")) {
                JPushInterface.stopPush(context);
            } else {
                if (regId != null) {
                    bindJPushUser(context, regId);
                }
            }
            String stateKeyVoice = switchesDate.getString("noteVoice", "true");
            // The same saved-switch rule picks the notification style: noteVoice other than "true"
            // gives sound only, and anything else gives sound and vibration.
            if (isChecked && !stateKeyVoice.equals("true")) {
                setPushNotification(false);
            } else {
                setPushNotification(true);
            }
            LogUtils.i("===55555555", prefStore.getUserAccount() + "-55-" + prefStore.getUserId() + "-55-" + prefStore.getLoginState());
        }
    }


    /**
     * 初始化ChatManager，绑定JPushUser
     *
     * @param context
     * @param regId
     */
    private void bindJPushUser(Context context, String regId) {
        // Marks the chat as bound and stores the registration id with push enabled before the
        // request. The server receives prefStore's jpushUserId, not regId itself.
        ChatManager.setBindFlag(WiseApplication.getInstance(), true);
        prefStore.setRegistrationId(regId);
        prefStore.setPushEnabled(true);
        RequestParams param = new RequestParams();

        param.put("jpushUserId", prefStore.getJPushUserId());

        HttpUtils.post("pushChat/bindUserId", param, new WiseResponseHandler() {
            @Override
            public void onSuccess(String content) {
                LogUtils.d("JPushChat==", content);
                if (JsonUtils.hasError(content)) {
                    ToastUtils.showToast(context, "请求数据发生错误");
                } else {
                    LogUtils.i("Jpush绑定：", "Jpush绑定成功");
                }
            }
        });
    }

    /**
     * Registers the builder under id 100, with auto-cancel and the app logo as status bar icon.
     * flag true adds vibration to the default sound.
     */
    private void setPushNotification(boolean flag) {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.drawable.gth_logo;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        if (flag) {
            builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        } else {
            builder.notificationDefaults = Notification.DEFAULT_SOUND;
        }
        JPushInterface.setPushNotificationBuilder(100, builder);
    }

    /**
     * Created on first use by requestLoginWithFlag or checkPermissionsThenContinue and reused
     * afterwards.
     */
    private PermissionHelper permissionHelper;
    /**
     * Server settings fetched in requestLogin; postLogin overwrites its server URL when a distUrl
     * arrives.
     */
    private ChatSettings serverConfig;
    /**
     * Set only in checkPermissionsThenContinue; requestPermissions passes it to ActivityCompat.
     */
    private Activity permissionActivity;
    /**
     * Push message preferences, assigned in handleLoginSuccess and setupPushAndSession;
     * bindJPushUser relies on one of them having run.
     */
    private ChatSettings prefStore;
    private Context context;
    /**
     * Saved by requestLoginWithFlag so that onRequestPermissionsResult can resume with the same
     * response and account.
     */
    public JSONObject loginResponse;
    public String loginAccount;
    public JSONObject userInfo;

    /**
     * The set checked before the language step; PermissionHelper filters it so that only the
     * missing entries are requested.
     */
    static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
    };

    /**
     * Acts only on Android M and newer and only while permissionGranted is true; mContext must be
     * an Activity because it is cast. Missing permissions are requested with code 0. When none are
     * missing, permissionGranted becomes false, so further calls do nothing until
     * onRequestPermissionsResult sets it back.
     */
    protected void checkPermissionsThenContinue(Context mContext) { //判断权限是否给予
        permissionActivity = (Activity) mContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionGranted) {
            if (permissionHelper == null) {
                permissionHelper = new PermissionHelper(mContext);
            }
            if (permissionHelper.hasAnyPermissionMissing(REQUIRED_PERMISSIONS)) {
                requestPermissions(permissionHelper.filterMissingPermissions(REQUIRED_PERMISSIONS));
            } else {
                denyPermission();
            }
        }
    }

    private void requestPermissions(String... permissions) { //请求权限
        ActivityCompat.requestPermissions(permissionActivity, permissions, 0);
    }

    private void denyPermission() {
        this.permissionGranted = false;
    }

    /**
     * For code 0 the login chain resumes with the saved response whatever the user chose.
     * permissionGranted ends true after an empty or partly denied result and false after a full
     * grant. For code 1 a granted first permission places a call to the fixed number; a
     * SecurityException is printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { //回调权限
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (grantResults.length <= 0 || !allGranted(grantResults)) {
                permissionGranted = true;
                //权限关闭

                if (loginResponse != null) {
                    fetchLanguageThenLogin(loginResponse, loginAccount, false);
                }
                return;
            }
            permissionGranted = false;
            //权限打开
            if (loginResponse != null) {
                fetchLanguageThenLogin(loginResponse, loginAccount, false);
            }
        } else if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + "4000000000"));
                    startActivity(callIntent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Returns false as soon as any result is -1, the value of PackageManager.PERMISSION_DENIED. An
     * empty array returns true, which is why the caller checks the length first.
     */
    private boolean allGranted(int[] grantResults) { //判断权限
        for (int i : grantResults) {
            if (i == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when an active network exists and reports itself connected; a missing
     * ConnectivityManager counts as offline.
     */
    private boolean isNetworkConnected() { //判断网络
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                result = true;
            }
        }
        return result;
    }

}
