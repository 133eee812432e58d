/*
 * Saves a remote file whose URL, name and type arrive as intent extras. Tapping the default row
 * downloads into cache group "userDownload", with the photo flag set only when the type is
 * "photo". Tapping the custom row forwards the URL, name and type to the folder list screen and
 * closes this one. downloadFile checks the cache first: a cached file only triggers a toast and
 * finish. Otherwise the file downloads with a loading dialog, and progress, success and failure
 * callbacks update the bar and the screen.
 */
package com.velnorel.android.activity.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;

import org.apache.http.Header;

public class FileFragmentDownloadActivity extends BaseActivity {

	private RelativeLayout saveToLayout;
	private TextView customSaveToText;
	private String downloadFileName; // 下载后保存的文件名
	private String downloadUrl;// 文件下载链接
	private String fileType;
	private ProgressBar downloadProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_fragment_download_activity);

		// An all-zero ARGB value, so the title bar is fully transparent.
		titleBar.setBackgroundColor(Color.parseColor("#00000000"));
		saveToLayout = (RelativeLayout) findViewById(R.id.file_fragment_download_activity_saveto);
		customSaveToText = (TextView) findViewById(R.id.file_fragment_download_activity_custom_saveto);
		downloadProgressBar = (ProgressBar) findViewById(R.id.file_fragment_download_activity_progressbar);

		Intent intent = getIntent();
		downloadUrl = intent.getExtras().getString("downloadFileUrl");
		downloadFileName = intent.getExtras().getString("downloadFileName");
		fileType = intent.getExtras().getString("type");

		// 保存到系统默认的下载目录
		saveToLayout.setOnClickListener(new OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override

			public void onClick(View v) {
				// Throws NullPointerException if the "type" extra is absent.
				if (fileType.equals("photo")) {
					downloadFile("userDownload", downloadUrl, true);
				} else {
					downloadFile("userDownload", downloadUrl, false);
				}
			}
		});

		// 自定义保存目录
		customSaveToText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FileFragmentDownloadActivity.this,
						FileFragmentDownloadFolderListActivity.class);
				intent.putExtra("downloadFileUrl", downloadUrl);
				intent.putExtra("fileName", downloadFileName);
				intent.putExtra("fileType", fileType);
				startActivity(intent);
				finish();
			}
		});
	}

	// 下载文件
	private void downloadFile(String group, String remoteFilePath,
			Boolean isPhoto) {
		// The cache is keyed by group plus remote path, so a URL already in "userDownload" counts
		// as downloaded and is not fetched again.
		final byte[] cachedFileBytes = FileCacheUtils.getCachedFile(group,
				remoteFilePath);
		if (cachedFileBytes == null) { // 没有缓存，下载

			DialogUtils.showLoading(this).show();

			FileTransfer.downloadFile(this, remoteFilePath, group, null,
					new BytesCallback() {
						@Override
						public void onSuccess(byte[] responseBytes,
								String transferId) {

							// Success and failure both dismiss the dialog and hide the bar. Only
							// success finishes; failure keeps the screen open for another try.
							DialogUtils.dismissLoading();

							downloadProgressBar.setVisibility(View.GONE);
							Toast.makeText(
									FileFragmentDownloadActivity.this,
									LanguageManager
											.translate("fileDownloadSuccess"),
									Toast.LENGTH_SHORT).show();
							finish();

						}

					}, new TransferFailureListener() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBytes, Throwable error) {

							DialogUtils.dismissLoading();

							downloadProgressBar.setVisibility(View.GONE);
							Toast.makeText(FileFragmentDownloadActivity.this,
									LanguageManager.translate("fileDownloadFail"),
									Toast.LENGTH_SHORT).show();

						}
					},
					new TransferProgressListener() {

						@Override
						public void onProgress(int bytesWritten, int totalSize) {

							// Integer percent, for example 512 of 2048 bytes gives 51200 / 2048 =
							// 25. A totalSize of 0 throws ArithmeticException, and 100 *
							// bytesWritten leaves the int range past about 21 MB written.
							int progress = 100 * bytesWritten / totalSize;
							updateProgress(progress, totalSize);

						}
					}, isPhoto, null);
		} else { // 有缓存

			Toast.makeText(this,
					LanguageManager.translate("fileAlreadyExists"),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Compares the percent with totalSize in bytes. With totalSize 2048 every percent from 0 to
	 * 100 passes; with totalSize 50, updates stop once the percent reaches 50.
	 */
	public void updateProgress(int progress, int totalSize) {

		if (progress < totalSize) {

			// A max of 100 makes the percent passed in map directly onto the bar.
			downloadProgressBar.setMax(100);
			downloadProgressBar.setVisibility(View.VISIBLE);
			downloadProgressBar.setProgress(progress);

		}
	}
	
}
