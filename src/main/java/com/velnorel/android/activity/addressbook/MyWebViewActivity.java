/*
 * Shows a web page in a WebView under a title bar, taking the URL and title from the intent
 * extras. Two exact URLs are replaced by bundled asset pages, and the Back key steps back through
 * the page history before it closes the screen.
 */
package com.velnorel.android.activity.addressbook;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;

import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.i18n.LanguageManager;

public class MyWebViewActivity extends Activity implements View.OnClickListener {

	public WebView webView;
	public String loadUrl = "";
	public String titleValue = "";
	public TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131493258);

		loadUrl = getIntent().getStringExtra("loadUrl");
		titleValue = getIntent().getStringExtra("titleValue");
		ImageView backView = (ImageView) findViewById(2131299387);
		titleView = (TextView) findViewById(2131299390);
		webView = (WebView) findViewById(2131299388);
		// A missing or empty title extra falls back to a localized default string.
		if (titleValue != null && !"".equals(titleValue)) {
			titleView.setText(titleValue);
		} else {
			titleView.setText(LanguageManager.get("WiseCRM365Group"));
		}

		backView.setOnClickListener(this);


		// 启用JavaScript
		webView.getSettings().setJavaScriptEnabled(true);

		// 修改WebView的UserAgent
		String userAgent = webView.getSettings().getUserAgentString();
		userAgent = userAgent + " Northwind/WB1.0";
		// 设置可以有自己的UA支持 获取User-Agent值，并重新设置该字段
		webView.getSettings().setUserAgentString(userAgent);

		// LOAD_NO_CACHE makes every load go to the network and ignore the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// A null or empty URL leaves the WebView blank. Only an exact match, trailing slash
		// included, loads a local asset page; any other string is loaded as given.
		if (loadUrl != null && !"".equals(loadUrl)) {
			if (loadUrl.equals("https://www.northwind.example/privacy/")) {
				webView.loadUrl("file:///android_asset/PrivacyPolicy.html");
			} else if (loadUrl.equals("https://www.northwind.example/agreement/")) {
				webView.loadUrl("file:///android_asset/ServiceTerms.html");
			} else {
				// 设置Web视图
				webView.loadUrl(loadUrl);
			}
		}
	}

	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Finishes the screen and then plays the exit transition.
		if (id == R.id.wise_base_back_view_view) {
			finish();
			ActivityTransitions.finishTransition(this);
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous web page while history exists; only on the first page does the
		// default handling close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回webView的上一页面
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

}
