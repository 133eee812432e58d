/*
 * Shows the statistics tab as a JavaScript-enabled WebView. Its URL is built from the userId
 * argument, the organization id and the signed-in user's id. Clicked links load in the same view.
 * Each touch passes FileSizeUtils.isAtTop for the page to the drag layout.
 */
package com.velnorel.android.activity.common.mycenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.FileSizeUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.widget.DragTopLayout;

public class MyHomeWebViewFragment extends Fragment implements View.OnTouchListener {

	private DragTopLayout dragLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String userId = getArguments().getString("userId");
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);// 设置启动支持js
		// The three %s placeholders take the viewed userId, the organization id and the signed-in
		// user id, in that order; a userId of u1 fills userId=u1.
		webView.loadUrl(String.format(HttpUtils
				.getUrl("userHomePage/mobileHomeAnalysis?userId=%s&oId=%s&caller=%s"), userId,
				WiseApplication.getOrganizationId(), WiseApplication.getUserId()));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setOnTouchListener(this);
		return webView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (dragLayout != null) {
			dragLayout.setIntercept(FileSizeUtils.isAtTop((WebView) v));
		}
		// Returning false leaves the touch to the WebView, so the page still scrolls.
		return false;
	}

	public void setDragLayout(DragTopLayout dragLayout) {
		this.dragLayout = dragLayout;
		
	}

}
