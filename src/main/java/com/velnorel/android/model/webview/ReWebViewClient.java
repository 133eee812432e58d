package com.velnorel.android.model.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages a web view opens inside that web view, instead of handing them to a browser.
 */
public class ReWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
