/*
 * Shows the name and size of a chat file passed in the launching intent, and lets the user open it
 * from the local "userDownload" cache or download it first. showFileInfo copies the intent extras
 * into fileName, fileSize and realUrl. The download and preview buttons both look up realUrl with
 * FileCacheUtils.getExistingFilePath and, on a miss, fetch the file with FileTransfer while
 * drawing progress on the shared progress bar. Each successful path ends in openFile, which picks
 * a viewer from the file extension via getMimeType. PowerPoint, Excel, PDF and Word files go to
 * FileShowActivity while FileTransfer.currentDownloadUrl is non-empty; everything else goes to a
 * system ACTION_VIEW intent.
 */
package com.velnorel.android.activity.rongcloud;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.common.FileShowActivity;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.FileOpener;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;

import java.io.File;

import org.apache.http.Header;

/**
 * 文件展示操作界面
 */
public class RongFileOperationsActivity extends BaseActivity {
	private TextView titleView;
	private TextView fileNameView;
	private TextView fileSizeView;
	private ImageView backButton;
	private Button downloadButton;
	private Button previewButton;
	private ProgressBar progressBar;
	/**
	 * Filled from the intent extras in showFileInfo; realUrl is the key for both the cache lookup
	 * and the download, so it must be set before any button is clicked.
	 */
	private String fileName;
	private String fileSize;
	private String realUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rong_file_operation_activity);
		titleView = (TextView) findViewById(R.id.rong_file_operation_topbar_title);
		fileNameView = (TextView) findViewById(R.id.rong_file_operation_topbar_fileName);
		fileSizeView = (TextView) findViewById(R.id.rong_file_operation_topbar_fileSize);
		backButton = (ImageView) findViewById(R.id.rong_file_operation_return);
		downloadButton = (Button) findViewById(R.id.rong_file_operation_file_download);
		previewButton = (Button) findViewById(R.id.rong_file_operation_filepreview);
		progressBar = (ProgressBar) findViewById(R.id.rong_file_operation_progressbar);

		// showFileInfo must run after the views are found because it writes into them, and it
		// fills realUrl before the click listeners are attached.
		showFileInfo();
		downloadButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * The download button label reflects the cache state: "download" when no copy of realUrl
	 * exists under "userDownload", otherwise the translated "btnOpen" text, because a click then
	 * opens the cached file instead of fetching it.
	 */
	private void showFileInfo() {
		Intent intent = getIntent();
		fileName = intent.getStringExtra("fileName");
		fileSize = intent.getStringExtra("fileSize");
		realUrl = intent.getStringExtra("realUrl");

		titleView.setText(fileName);
		fileNameView.setText(fileName);
		fileSizeView.setText("(" + fileSize + ")");

		String cachePath = FileCacheUtils.getExistingFilePath("userDownload", realUrl);
		if (cachePath == null) {
			String downloadText = LanguageManager.translate("download");
			downloadButton.setText(downloadText);
		} else {
			String openText = LanguageManager.translateWithFallback("btnOpen", "file");
			downloadButton.setText(openText);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rong_file_operation_return:
			finish();
			break;
		case R.id.rong_file_operation_file_download:
			// Both buttons pass overwrite=false and the same "userDownload" directory name, so
			// they work against one shared download folder.
			downloadFile("userDownload", realUrl, false);
			break;
		case R.id.rong_file_operation_filepreview:
			previewFile("userDownload", realUrl, false);
			break;
		}
	}

	/**
	 * Opens the cached copy when one exists; otherwise it downloads into downloadDirPath. On
	 * success it hides the bar, toasts the app directory joined with the folder name, and opens
	 * the file at the path FileTransfer hands back in statusFile. On failure it only hides the bar
	 * and shows a toast; nothing is retried.
	 */
	private void downloadFile(final String downloadDirPath, String realUrl, Boolean overwrite) {
		final String save_Path = FileCacheUtils.getExistingFilePath(downloadDirPath,
				realUrl);
		if (save_Path == null) {
			FileTransfer.downloadFile(this, realUrl, downloadDirPath, null, new BytesCallback() {
				@Override
				public void onSuccess(byte[] response, String statusFile) {
					progressBar.setVisibility(View.GONE);
					String tips = LanguageManager.translate("fileDownloadSuccess");
					Toast.makeText(RongFileOperationsActivity.this, tips + "：" + FileCacheUtils.getAppDir()
							+ File.separator + downloadDirPath, Toast.LENGTH_SHORT).show();
					File file = new File(statusFile);
					openFile(file);
				}
			}, new TransferFailureListener() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(RongFileOperationsActivity.this, LanguageManager.translate("fileDownloadFail"), Toast.LENGTH_SHORT)
							.show();
				}
			}, new TransferProgressListener() {
				@Override
				public void onProgress(int currentBytes, int totalBytes) {
					// Multiplying by 100L widens to long so large byte counts do not overflow int
					// before the division; e.g. 30,000,000 of 60,000,000 bytes gives 3,000,000,000
					// / 60,000,000 = 50.
					int progress = (int) (currentBytes * 100L / totalBytes);
					updateProgress(progress, totalBytes);
				}
			}, overwrite, null);
		} else {
			File file = new File(save_Path);
			openFile(file);
		}
	}

	/**
	 * Fixes the bar's range at 0..100 and shows currentProgress only when it is below total;
	 * callers pass a percentage and the total byte count, so 25 with 2048 bytes is shown. Only the
	 * download callbacks hide the bar again.
	 */
	public void updateProgress(int currentProgress, int total) {
		if (currentProgress < total) {
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(currentProgress);
		}
	}

	/**
	 * A cache miss goes through downloadOnly, which, unlike downloadFile, shows no success toast
	 * and uses the "fileLoadFailed" text on failure.
	 */
	private void previewFile(final String downloadDirPath, String realUrl, Boolean overwrite) {
		String cachePath = FileCacheUtils.getExistingFilePath(downloadDirPath, realUrl);
		if (cachePath == null) {
			downloadOnly(downloadDirPath, realUrl, overwrite);
		} else {
			File file = new File(cachePath); // 已缓存的非 Office 文件直接打开,否则重新下载
			String type = getMimeType(file);
			if ("application/vnd.ms-powerpoint".equals(type) || "application/vnd.ms-excel".equals(type)
					|| "application/pdf".equals(type) || "application/msword".equals(type)) {
				downloadOnly(downloadDirPath, realUrl, overwrite);
			} else {
				openFile(file);
			}
		}
	}

	/**
	 * Same FileTransfer call and progress handling as downloadFile, but success opens the file
	 * straight away without a toast.
	 */
	private void downloadOnly(final String downloadDirPath, String realUrl, Boolean overwrite) {
		FileTransfer.downloadFile(this, realUrl, downloadDirPath, null, new BytesCallback() {
			@Override
			public void onSuccess(byte[] response, String statusFile) {
				progressBar.setVisibility(View.GONE);
				File file = new File(statusFile);
				openFile(file);
			}
		}, new TransferFailureListener() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(RongFileOperationsActivity.this, LanguageManager.translate("fileLoadFailed"), Toast.LENGTH_SHORT)
						.show();
			}
		}, new TransferProgressListener() {
			@Override
			public void onProgress(int currentBytes, int totalBytes) {
				int progress = (int) (currentBytes * 100L / totalBytes);
				updateProgress(progress, totalBytes);
			}
		}, overwrite, null);
	}

	/**
	 * Office and PDF types, with a non-empty FileTransfer.currentDownloadUrl, go to
	 * FileShowActivity. It receives that URL as "crmParam", plus "isPdfFile" for PDFs, not the
	 * local File. Every other case builds an ACTION_VIEW intent whose data and type FileOpener
	 * sets from the local file and the computed type.
	 */
	public void openFile(File file) {
		Intent intent = new Intent();
		String type = getMimeType(file);
		if (!StringUtils2.isEmpty(FileTransfer.currentDownloadUrl)
				&& ("application/vnd.ms-powerpoint".equals(type) || "application/vnd.ms-excel".equals(type)
						|| "application/pdf".equals(type) || "application/msword".equals(type))) {
			intent.setClass(this, FileShowActivity.class);
			intent.putExtra("crmParam", FileTransfer.currentDownloadUrl);
			if ("application/pdf".equals(type)) {
				intent.putExtra("isPdfFile", true);
			}
			System.out.println("crmParam:" + FileTransfer.currentDownloadUrl);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setAction(Intent.ACTION_VIEW);
			FileOpener.setFileDataAndType(intent, file, type);
		}
		// When no installed app can handle the intent, the ActivityNotFoundException is caught and
		// a "thisFileCannotBeOpened" toast is shown instead.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, LanguageManager.translate("thisFileCannotBeOpened"), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@SuppressLint("DefaultLocale")
	private String getMimeType(File file) {
		String name = file.getName();
		String suffix = "";
		/* 获取文件的后缀名 */
		if (name.length() != 0 && name.contains(".")) {
			suffix = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
		}
		if (suffix.equals("wma") || suffix.equals("mp3") || suffix.equals("wav") || suffix.equals("aac")
				|| suffix.equals("amr")) {
			return "audio/*";
		} else if (suffix.equals("mp4") || suffix.equals("3gp") || suffix.equals("rmvb") || suffix.equals("rm")
				|| suffix.equals("avi")) {
			return "video/*";
		} else if (suffix.equals("jpg") || suffix.equals("png") || suffix.equals("jpeg") || suffix.equals("bmp")
				|| suffix.equals("gif")) {
			return "image/*";
		} else if (suffix.equals("ppt") || suffix.equals("pptx")) {
			return "application/vnd.ms-powerpoint";
		} else if (suffix.equals("xls") || suffix.equals("xlsx")) {
			return "application/vnd.ms-excel";
		} else if (suffix.equals("pdf")) {
			return "application/pdf";
		} else if (suffix.equals("doc") || suffix.equals("docx")) {
			return "application/msword";
		} else if (suffix.equals("txt") || suffix.equals("html")) {
			return "text/plain";
		}
		return "*/*";
	}

}
