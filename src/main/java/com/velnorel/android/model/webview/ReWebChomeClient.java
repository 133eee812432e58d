/*
 * A WebChromeClient that hands every file-chooser request from a WebView to a host callback. It
 * also copies each page title into an optional TextView.
 */
package com.velnorel.android.model.webview;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class ReWebChomeClient extends WebChromeClient {
	
	/**
	 * The host implements both methods: one receives a single Uri callback from the
	 * openFileChooser overloads, the other receives the Uri array callback from onShowFileChooser.
	 */
	public interface OpenFileChooserCallBack {
		void openFileChooserCallBack(ValueCallback<Uri> uploadFile, String acceptType);

		void showFileChooserCallBack(WebView mWebView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams);
	}
	
	/**
	 * Used without a null check, so both constructors must be given a non-null callback.
	 */
	private OpenFileChooserCallBack mOpenFileChooserCallBack;
	private TextView mTitleTV;

	public ReWebChomeClient(OpenFileChooserCallBack mOpenFileChooserCallBack) {
		this.mOpenFileChooserCallBack = mOpenFileChooserCallBack;
	}
	
	public ReWebChomeClient(OpenFileChooserCallBack mOpenFileChooserCallBack,TextView titleTV) {
		this.mOpenFileChooserCallBack = mOpenFileChooserCallBack;
		this.mTitleTV = titleTV;
	}

	/**
	 * All three overloads end here: the one-argument form passes an empty accept type, and the
	 * three-argument form drops capture.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile,
			String acceptType) {
		mOpenFileChooserCallBack.openFileChooserCallBack(uploadFile, acceptType);
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		openFileChooser(uploadFile, "");
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile,
			String acceptType, String capture) {
		openFileChooser(uploadFile, acceptType);
	}

	@Override
	public boolean onShowFileChooser(WebView mWebView,
			ValueCallback<Uri[]> filePathCallback,
			WebChromeClient.FileChooserParams fileChooserParams) {
		mOpenFileChooserCallBack.showFileChooserCallBack(mWebView, filePathCallback,
				fileChooserParams);
		// Returning true tells the WebView that the host will handle the chooser, so the host must
		// later call filePathCallback, even with null if the user cancels.
		return true;
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// Set only by the two-argument constructor, so with the first constructor titles are not
		// shown anywhere.
		if(mTitleTV!=null)
			mTitleTV.setText(title);
	}
}
