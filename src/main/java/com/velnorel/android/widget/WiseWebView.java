/*
 * A WebView that sets JavaScript, storage and cache options once at construction and then routes
 * page events to one optional WebViewListener. Both inner clients read that listener through the
 * static getters at each callback, so the listener may be set or swapped at any time after
 * construction. syncCookie rebuilds the stored JSESSIONID cookie for a URL, and onKeyDown turns
 * the back key into history navigation only while needGoBack is true.
 */
package com.velnorel.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.CookieLoader;

import java.util.List;

import org.apache.http.cookie.Cookie;


/**
 * Description: WebView封装
 */
public class WiseWebView extends WebView {

    /**
     * When true and history exists, the back key goes back a page instead of reaching the default
     * handling; it starts false.
     */
    public boolean needGoBack = false;

    /**
     * Kept so that PageClient can start the dial activity through getHostContext.
     */
    public Context context;

    public WiseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSettings(context);
    }

    /**
     * WebView设置
     *
     * @param context
     */
    @SuppressWarnings({"deprecation", "SetJavaScriptEnabled"})
    @SuppressLint("SetJavaScriptEnabled")
    public final void initSettings(final Context context) {
        // 清除缓存
        clearCache(true);
        // 清除浏览历史
        clearHistory();

        /* webview相关设置 */
        WebSettings settings = getSettings();
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        // Each call appends the suffix to the current agent string, so running initSettings a
        // second time adds it again.
        settings.setUserAgentString(settings.getUserAgentString() + " DemoCrm/WB1.0");
        settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE); //设置为不适用缓存
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);   //HTML5本地存储是否支持 API
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        // 支持多窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Both clients are inner instances bound to this view, which lets them read its listener
        // and context.
        setWebChromeClient(new ChromeClient());
        setWebViewClient(new PageClient());
    }

    /**
     * 将已保存的会话 Cookie 同步到 WebView
     *
     * @param context
     * @param url
     */
    @SuppressLint("NewApi")
    public void syncCookie(Context context, String url) {

        // Every failure inside, including an empty cookie list at get(0), is logged and swallowed,
        // so callers get no signal that syncing failed.
        try {

            LogUtils.d("Nat: webView.syncCookie.url", url);
            CookieSyncManager.createInstance(context);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            // All cookies are cleared first, so after this call the WebView holds only the one
            // rebuilt cookie, or none when the loader returns null.
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();

            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                LogUtils.d("Nat: webView.syncCookieOutter.oldCookie", "(hidden)");
            }

            List<org.apache.http.cookie.Cookie> cookies = CookieLoader.getCookies(context);

            if (cookies != null) {
                // With one cookie, that cookie is used without any domain check.
                org.apache.http.cookie.Cookie searchedCookie = cookies.get(0);
                if (cookies.size() > 1) {
                    String domain = WiseApplication.getServerAddress();
                    for (org.apache.http.cookie.Cookie tmpCookie : cookies) {
                        if (domain.contains(tmpCookie.getDomain())) {
                            searchedCookie = tmpCookie;
                            break;
                        }
                    }
                }

                org.apache.http.cookie.Cookie baseCookie = searchedCookie;
                // The name is always JSESSIONID, whatever the source cookie was called, giving for
                // example "JSESSIONID=abc;domain=crm.app.test;path=/".
                String cookieStr = String.format("%s", "JSESSIONID=" + baseCookie.getValue());
                cookieStr += String.format(";domain=%s", baseCookie.getDomain());
                cookieStr += String.format(";path=%s", baseCookie.getPath());

                cookieManager.setCookie(url, cookieStr);
                // Flushes the in-memory cookie store so the new value is persisted.
                CookieSyncManager.getInstance().sync();

            }

            String newCookie = cookieManager.getCookie(url);
            if (newCookie != null) {
                LogUtils.d("Nat: webView.syncCookie.newCookie", "(hidden)");
            }

        } catch (Exception e) {
            LogUtils.e("Nat: webView.syncCookie failed", e.toString());
        }

    }

    @Override
    public void loadUrl(String url) {
        // Null or empty URLs are dropped silently instead of reaching the WebView.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        super.loadUrl(url);
    }

    /**
     * 覆盖按下按键事件，实现点击回退键时网页回退而非退出
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && needGoBack && canGoBack()) {
            goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up
        // to the default system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns on history navigation for the back key; see onKeyDown.
     */
    public void setIsNeedGoBack(boolean needGoBack) {
        this.needGoBack = needGoBack;
    }

    /**
     * Description: WebView页面事件监听
     */
    public interface WebViewListener {
        void onPageStarted();

        void onPageFinished(WebView webView);

        void onPageError();

        void onTitleChanged(String title);
    }

    /**
     * Description: 页面相关事件监听
     */
    public class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // The listener is told before the default handling, whereas onPageStarted notifies
            // after it.
            if (getListener(WiseWebView.this) != null) {
                getListener(WiseWebView.this).onPageFinished(view);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            if (getListener(WiseWebView.this) != null) {
                getListener(WiseWebView.this).onPageStarted();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload is called for errors on any resource, not only the main frame, so
            // onPageError can fire while the page itself loads.
            super.onReceivedError(view, request, error);
            if (getListener(WiseWebView.this) != null) {
                getListener(WiseWebView.this).onPageError();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Phone links open the dialer with the number prefilled instead of loading in the
            // view.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                getHostContext(WiseWebView.this).startActivity(intent);
                return true;
            }
            // Every other URL is loaded in this same view, and returning true stops the system
            // from handling it elsewhere.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Description: Web界面相关事件监听
     */
    public class ChromeClient extends WebChromeClient {

        /**
         * The three JavaScript dialog callbacks only delegate to the default behaviour.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Forwards each title the page reports, including titles from later navigations.
            if (getListener(WiseWebView.this) != null) {
                getListener(WiseWebView.this).onTitleChanged(title);
            }
        }

    }

    /**
     * Null until setOnWebViewListener is called; each callback checks for null before notifying
     * it.
     */
    public WebViewListener listener;

    /**
     * Static accessor the inner clients use to read the current listener of the given view.
     */
    public static WebViewListener getListener(WiseWebView wiseWebView) {
        return wiseWebView.listener;
    }

    public static Context getHostContext(WiseWebView wiseWebView) {
        return wiseWebView.context;
    }

    public void setOnWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

}
