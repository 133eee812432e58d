/*
 * Hosts a WebView that opens one web page inside the app, chosen from intent extras. onCreate
 * reads the URL and title extras and configures the WebView (JavaScript, DOM storage, no cache, an
 * extra user-agent suffix). It then copies the app's stored session cookie into the WebView cookie
 * store for the chosen URL and loads that URL. The WebChromeClient replaces the title with the
 * page's own title only when no title extra was given. The hardware back key walks the page
 * history before leaving, while the header back button always closes the screen.
 */
package com.velnorel.android.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.CookieLoader;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 微件中的HTML5页面用WebView展示
 * 
 */
public class MyMessageWebViewActivity extends BaseActivity {

	private WebView webView;
	private TextView titleView;

	private String h5Url = "";
	private String pageUrl = "";
	private String pageTitle = "";

	/**
	 * Override the onCreate() for initialize.
	 * 
	 * 微件中的HTML5页面用WebView展示的onCreate
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_message_team_webview);

		Intent intent = this.getIntent();

		// 获取Intent中的参数
		h5Url = intent.getStringExtra("h5UrlStr");
		pageUrl = intent.getStringExtra("loadUrl");// 接收webveiw需要加载的URL
		pageTitle = intent.getStringExtra("titleValue");// 接收需要在WEBVIEW页面显示的标题

		// 初始化页面的控件
		ImageView backButton = (ImageView) findViewById(R.id.my_message_team_webview_back);

		titleView = (TextView) findViewById(R.id.my_message_team_webview_tv);
		webView = (WebView) findViewById(R.id.my_message_team_webview_main);

		// A missing or empty title extra shows the translated default for now; onReceivedTitle
		// replaces it once the page reports its own title.
		if (pageTitle != null && !"".equals(pageTitle))
			titleView.setText(pageTitle);
		else
			titleView.setText(LanguageManager.translate("WiseCRM365Group"));

		// 支持javascript
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Keeps the platform's default user-agent string and appends a fixed suffix to it, rather
		// than replacing it.
		webView.getSettings()
				.setUserAgentString(
						webView.getSettings().getUserAgentString()
								+ " CrmMobile/WB1.0");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// 若获取的h5Url为空，则直接加载url。
		if (h5Url != null && !"".equals(h5Url)) {
			// Backslashes are stripped, so a value with escaped slashes (\/) becomes a normal URL;
			// the same cleaned string is used for cookies and for loading, so the cookie is set
			// for the exact address requested.
			syncCookies(this, h5Url.replace("\\", ""));
			webView.loadUrl(h5Url.replace("\\", ""));// 加载指定的URL(去除\)
		} else if (pageUrl != null && !"".equals(pageUrl)) {
			// Cookies are synced before loadUrl so the first request already carries the session.
			syncCookies(this, pageUrl);
			webView.loadUrl(pageUrl);
		} else {
			// 加载默认的公告页面
			webView.loadUrl("https://www.crm-portal.example/pub/announcement/");
		}

		// 设置webView的方法回调方法
		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {

				super.onReceivedTitle(view, title);

				// 未指定标题时使用网页标题
				if (pageTitle == null || "".equals(pageTitle))
					titleView.setText(title);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {

				return super.onJsAlert(view, url, message, result);

			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {

				return super.onJsConfirm(view, url, message, result);

			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {

				return super.onJsPrompt(view, url, message, defaultValue,
						result);

			}

		};
		webView.setWebChromeClient(webChromeClient);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					webView.evaluateJavascript(url, null);
				} else {
					webView.loadUrl(url);
				}

				// Returning false leaves the navigation to the WebView, which then loads the URL
				// itself.
				return false;
			}
		});

		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.my_message_team_webview_back:
			finish();
			ActivityTransitions.exitWithAnimation(this);
			break;
		default:
			break;
		}
	}

	/*
	 * 返回键在网页内后退，标题栏返回则关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the back key only while there is web history; on the first page the key falls
		// through to the BaseActivity handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {

			webView.goBack();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * 同步一下cookie
	 * 
	 */
	private void syncCookies(Context context, String url) {
		// Any failure is caught and logged, so a cookie problem does not stop onCreate from
		// loading the page.
		try {
			LogUtils.info("Dev: webView.syncCookie.url", url);
			// 清空所有Cookie
			CookieSyncManager cookieSyncManager = CookieSyncManager
					.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.removeSessionCookies(null);
			} else {
				cookieManager.removeSessionCookie();
			}
			// Clears every cookie the WebView holds before writing, so no cookie from an earlier
			// page remains for this URL.
			cookieManager.removeAllCookie();

			String oldCookie = cookieManager.getCookie(url);
			if (oldCookie != null) {
				// Only the presence of a cookie is logged; its value is replaced by a placeholder.
				LogUtils.info("Dev: webView.syncCookieOutter.oldCookie", "<hidden>");
			}

			// 从本地获取Cookies
			List<org.apache.http.cookie.Cookie> cookies = CookieLoader
					.getCookies(this);
			if (cookies != null) {
				// The first stored cookie is the default; when there are several, the first whose
				// domain occurs as a substring of the server URL wins, and if none matches the
				// first is kept.
				Cookie cookie = cookies.get(0);
				if (cookies.size() > 1) {
					String serverUrl = WiseApplication.resolveServerUrl();
					// 选取域名与服务器地址匹配的cookie
					for (Cookie c : cookies) {
						if (serverUrl.contains(c.getDomain())) {
							cookie = c;
							break;
						}
					}
				}

				// 将cookies 同步 到WebView
				StringBuilder cookieValue = new StringBuilder();
				// Whatever the chosen cookie's own name is, its value is written as JSESSIONID
				// with that cookie's domain and path, giving a string of the form
				// "JSESSIONID=v;domain=d;path=p".
				cookieValue.append(String.format("JSESSIONID=%s",
						cookie.getValue()));
				cookieValue.append(String.format(";domain=%s",
						cookie.getDomain()));
				cookieValue.append(String.format(";path=%s", cookie.getPath()));
				cookieManager.setCookie(url, cookieValue.toString());
				// Flushes the cookie store so the WebView sees the new cookie before loadUrl runs.
				CookieSyncManager.getInstance().sync();
			}

			String newCookie = cookieManager.getCookie(url);
			if (newCookie != null) {
				LogUtils.info("Dev: webView.syncCookie.newCookie", "<hidden>");
			}
		} catch (Exception e) {
			LogUtils.error("Dev: webView.syncCookie failed", e.toString());
		}
	}
}
