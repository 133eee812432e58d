/*
 * Hosts H5 pages in a WebView that turns on JavaScript, file access and DOM storage, skips the
 * HTTP cache, appends an app tag to the user agent, and installs a chrome client plus the inner
 * WiseClient. WiseClient sends tel: links to the dialer and forwards page start, finish, error and
 * navigation events to the one registered OnWebViewListener. The back key walks page history only
 * after setIsNeedGoBack(true). The two syncCookie overloads write cookies into the shared
 * CookieManager, so they apply to requests made after the call.
 */
package com.velnorel.android.model.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnorel.android.activity.WiseApplication;

import java.util.List;

import org.apache.http.cookie.Cookie;

import com.velnorel.android.utils.LogUtil;

import v4.CookieStore;

/**
 * 自定义WebView(加载H5引用)
 */
public class WiseH5WebView extends WebView {
	public WiseH5WebView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public WiseH5WebView(Context context , AttributeSet attrs) {
		super(context , attrs);

		mContext = context;
		initView(context);
	}

	/**
	 * When false, which is the default, onKeyDown hands the back key straight to WebView instead
	 * of walking page history.
	 */
	private boolean isNeedGoBack = false;

	private void initView(Context context) {
		requestFocus();

		cookieManager = CookieManager.getInstance();
		final WebSettings webSetting = getSettings();
		webSetting.setAllowFileAccess(true);// 设置可以访问文件
		webSetting.setJavaScriptEnabled(true);
		String userAgentString = webSetting.getUserAgentString();
		// Appends a fixed tag to the platform's default agent string rather than replacing it.
		webSetting.setUserAgentString(userAgentString
				+ " WiseCRMLite Android/5.9.1_1870");
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);// 无缓存
		webSetting.setAppCacheEnabled(true);// 开启H5(APPCache)缓存功能
		webSetting.setDomStorageEnabled(true);// 开启 DOM storage API 功能
		webSetting.setUseWideViewPort(true);
		webSetting.setTextZoom(100);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		// The cast requires the context given to either constructor to be an Activity; any other
		// Context throws ClassCastException here.
		mReWiseWebChomeClient = new ReWiseWebChomeClient((Activity) mContext);
		this.setWebChromeClient(mReWiseWebChomeClient);
		final WebViewClient webViewClient = new WiseClient();
		this.setWebViewClient(webViewClient);
	}

	private ReWiseWebChomeClient mReWiseWebChomeClient;
	private Context mContext;
	private CookieManager cookieManager;

	@Override
	public void loadUrl(String url) {
		// Null or empty URLs are ignored instead of being passed to WebView.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		super.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event) {
		// Consumes the back key only when going back is enabled and history exists; on the first
		// page the event falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isNeedGoBack) {
			if (canGoBack()) {
				goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode , event);
	}

	/**
	 * Holds a single listener: a later setOnWebViewListener call replaces it, and null turns
	 * forwarding off.
	 */
	private OnWebViewListener mListener;

	/**
	 * 设置回调
	 */
	public void setOnWebViewListener(OnWebViewListener listener) {
		mListener = listener;
	}

	public class WiseClient extends WebViewClient {

		/**
		 * WiseClient reads mListener and mContext from the outer view at each callback, so a
		 * listener set after construction still receives events.
		 */
		private WiseClient() {
		}

		@Override
		public void onPageFinished(WebView view , String url) {
			if (mListener != null) {
				mListener.onPageFinish(view , url);
			}
			super.onPageFinished(view , url);
		}

		@Override
		public void onPageStarted(WebView view , String url , Bitmap favicon) {
			super.onPageStarted(view , url , favicon);
			if (mListener != null) {
				mListener.onPageStarted(view , url , favicon);
			}
		}

		@Override
		public void onReceivedError(WebView view , WebResourceRequest request ,
				WebResourceError error) {
			super.onReceivedError(view , request , error);
			if (mListener != null) {
				mListener.onLoadError(view , request , error);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view , String url) {
			// Returns true so the WebView does not try to load the tel: URI itself; the dialer
			// opens with the number filled in, and mContext must be able to start activities.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL , Uri.parse(url));
				mContext.startActivity(intent);
				return true;
			}
			// Other URLs are only reported to the listener; its boolean result is not used, and
			// returning false lets the WebView load the URL.
			if (mListener != null) {
				mListener.shouldOverrideUrlLoading(view , url);
			}
			return false;
		}

	}

	/**
	 * 回调接口
	 */
	public interface OnWebViewListener {
		public boolean
				shouldOverrideUrlLoading(WebView view , String url);

		public void onPageStarted(WebView arg0 , String arg1 , Bitmap arg2);

		public void onPageFinish(WebView view , String url);

		public void onLoadError(WebView view , WebResourceRequest request ,
				WebResourceError error);

		public void onReceivedTitle(WebView view , String name);
	}

	public ReWiseWebChomeClient getWiseWebChromeClient() {
		return mReWiseWebChomeClient;
	}

	/**
	 * 同步cookie
	 * @param context
	 * @param url
	 */
	public void syncCookie(final Context context , final String url) {
		// Every exception is caught and only logged, so callers never see a failure from this
		// method.
		try {
			LogUtil.debug("Nat: webView.syncCookie.url" , url);

			CookieSyncManager.createInstance(context);

			if (cookieManager == null)
				cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			// Clears all existing cookies first, so afterwards the URL carries only the JSESSIONID
			// cookie built below, or none when the store returns null.
			cookieManager.removeSessionCookies(null);
			cookieManager.removeAllCookie();

			// Reads after the clear and logs only the length, never the cookie contents.
			String oldCookie = cookieManager.getCookie(url);
			if (oldCookie != null) {
				LogUtil.debug("Nat: webView.syncCookieOutter.oldCookie" , "length=" + oldCookie.length());
			}

			List<Cookie> cookies = CookieStore.getCookies(context);
			if (cookies != null) {
				// Starts from the first stored cookie; with several, the loop picks the first
				// whose domain is a substring of the WebApi URL, and if none matches the first one
				// stays.
				Cookie cookie = cookies.get(0);
				// 有多个cookie时,取域名包含在WebApi地址中的第一个cookie
				if (cookies.size() > 1) {
					final String webApiUrl = WiseApplication.getWebApiUrl();
					for (Cookie c : cookies) {
						if (webApiUrl.contains(c.getDomain()))
						{
							cookie = c;
							break;
						}
					}
				}

				// For value abc, domain api.test and path /, this yields
				// JSESSIONID=abc;domain=api.test;path=/.
				String JSESSIONID = String.format("JSESSIONID=%s" ,
						cookie.getValue());
				String VALUE = String.format(";domain=%s" , cookie.getDomain());
				String PATH = String.format(";path=%s" , cookie.getPath());

				String newCookie = JSESSIONID + VALUE + PATH;

				cookieManager.setCookie(url , newCookie);
				// Pushes the change through the legacy sync manager created at the top of the
				// method.
				CookieSyncManager.getInstance().sync();
			}

			String newCookie = cookieManager.getCookie(url);

			if (newCookie != null) {
				LogUtil.debug("Nat: webView.syncCookie.newCookie" , "length=" + newCookie.length());
			}
		} catch (Exception e) {
			LogUtil.error("Nat: webView.syncCookie failed" , e.toString());
		}
	}

	/**
	 * 兼容Android5.0以上
	 * @param url
	 * @param cookieValue
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void syncCookie(String url , String cookieValue) {
		// Unlike the other overload, nothing is cleared and cookieValue is stored as given; flush
		// writes it to storage at once, which is the API 21 call the annotation refers to.
		if (cookieManager == null)
			cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url , cookieValue);
		cookieManager.flush();
	}

	public void setIsNeedGoBack(boolean isNeedGoBack) {
		this.isNeedGoBack = isNeedGoBack;
	}
}
