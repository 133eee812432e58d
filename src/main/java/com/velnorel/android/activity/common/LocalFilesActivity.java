/*
 * Lets the user browse external storage as a list, starting at the storage root, and then either
 * hand a chosen file's path back to the caller or upload the file and record it as an attachment.
 * onCreate reads three intent extras, binds the listeners and loads the root. Each item click
 * either opens a directory through loadDirectory, which rebuilds two parallel lists of names and
 * paths, or acts on a file. The "attachParam" extra picks the mode: "eventAttach" returns the path
 * with result 1004, while "viewGraphAttach" uploads through FileTransfer, posts an Attachment
 * entity and finishes with result 1005.
 */
package com.velnorel.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.adapter.LocalFileAdapter;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.i18n.TransferSuccessListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class LocalFilesActivity extends BaseActivity {

	private ListView listView;
	private ImageView backButton;

	/**
	 * Parallel to filePaths: entry i labels the path at index i, and loadDirectory replaces both
	 * lists together on every load.
	 */
	private List<String> fileNames = null;
	private List<String> filePaths = null;
	/**
	 * Storage root with a trailing slash appended, so loadDirectory can compare it against a path
	 * plus "/" when deciding whether to add the "back" row.
	 */
	private final String rootDirectory = Environment
			.getExternalStorageDirectory() + "/";

	/**
	 * Set on every file click before the path is returned or uploaded. returnSelectedFile reads it
	 * from this field, not from a parameter.
	 */
	private String selectedFilePath;

	private ProgressBar uploadProgressBar;
	private String uploadedUrl;

	/**
	 * Selects the click behaviour: "eventAttach" or "viewGraphAttach". Any other value makes item
	 * clicks do nothing.
	 */
	private String attachParam;
	private String activityId;
	private String createdBy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.local_file_activity);

		this.uploadProgressBar = (ProgressBar) findViewById(R.id.file_upload_progressbar);
		this.backButton = (ImageView) findViewById(R.id.local_file_activity_back_btn);
		this.listView = (ListView) findViewById(R.id.local_file_lv);

		attachParam = getIntent().getStringExtra("attachParam");
		activityId = getIntent().getStringExtra("activityId");
		createdBy = getIntent().getStringExtra("createdBy");

		bindListeners();

		loadDirectory(rootDirectory);

	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
				ActivityTransitions.applyExitTransition(LocalFilesActivity.this);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (filePaths != null) {
					// The click position indexes filePaths directly. When row 0 is the "back" row,
					// its path is the parent directory, so opening it moves up one level.
					File file = new File(filePaths.get(position));
					if (attachParam.equals("eventAttach")) {
						handleFileClick(file);
					} else if (attachParam.equals("viewGraphAttach")) {
						if (file.isDirectory()) {
							try {
								// If loading the directory throws, the parent directory is shown
								// instead.
								loadDirectory(file.getPath());
							} catch (Exception e) {
								loadDirectory(file.getParent());
							}
						} else {
							// The size and name are both read from the selected path.
							selectedFilePath = file.getPath();

							// Size and name are captured as finals because the anonymous upload
							// listeners below use them after this method returns.
							final long fileSize = new File(selectedFilePath)
									.length();
							final String fileName = new File(selectedFilePath)
									.getName();

							FileTransfer.uploadFile(LocalFilesActivity.this,
									selectedFilePath,
									new TransferSuccessListener() {

										@Override
										public void onSuccess(String path,
												String url) {
											// Once the file transfer succeeds, its returned URL is
											// recorded against the activity as an attachment
											// entity.
											uploadedUrl = url;
											uploadAttachment(uploadedUrl,
													fileName, fileSize);
										}
									}, new TransferFailureListener() {

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											uploadProgressBar
													.setVisibility(ProgressBar.GONE);
											ToastUtils
													.showToast(
															LocalFilesActivity.this,
															LanguageManager
																	.translate("uploadFail"));
										}
									}, new TransferProgressListener() {

										@Override
										public void onProgress(
												int bytesWritten, int totalSize) {
											// Converts bytes to a percentage, multiplying before
											// dividing so integer division keeps precision; for
											// example, 512 of 2048 bytes gives 51200 / 2048 = 25.
											int num = bytesWritten * 100
													/ totalSize;
											updateProgress(num, totalSize);
										}
									}, false, ((Long) fileSize).intValue(), -1);
						}
					}
				}
			}
		});
	}

	/**
	 * Shows the bar on a 0–100 scale and sets it to num, but only while num is below totalSize.
	 */
	public void updateProgress(int num, int totalSize) {
		if (num < totalSize) {
			uploadProgressBar.setMax(100);
			uploadProgressBar.setVisibility(ProgressBar.VISIBLE);
			uploadProgressBar.setProgress(num);
		}
	}

	/**
	 * Builds the Attachment fields as a JSON string, with the caller's activityId as objectId and
	 * the size as a decimal string. It then posts them and, on success, finishes with result 1005
	 * carrying systemType 1014 and the activityId.
	 */
	private void uploadAttachment(String url, String fileName, long size) {

		RequestParams params = new RequestParams();
		params.add("entityName", "Attachment");

		Map<String, String> m = new HashMap<String, String>();
		m.put("createdOn", DateUtils.currentDateTime());
		m.put("createdBy", createdBy);
		m.put("objectId", activityId);
		m.put("attachmentFileSize", size + "");
		m.put("attachmentFileUrl", url);
		m.put("attachmentFileName", fileName);

		params.add("entityData", JsonUtils.toJson(m));

		HttpUtils.post("mobileApp/createRelatedActivity", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						Toast.makeText(
								LocalFilesActivity.this,
								LanguageManager.translate(
										"uploadSuccess"), Toast.LENGTH_SHORT)
								.show();

						Intent intent = new Intent();
						intent.putExtra("systemType", 1014);
						intent.putExtra("activityId", activityId);
						setResult(1005, intent);
						finish();
						ActivityTransitions.applyExitTransition(LocalFilesActivity.this);
					}
				});
	}

	private void handleFileClick(File file) {
		if (file.isDirectory()) {
			try {
				loadDirectory(file.getPath());
			} catch (Exception e) {
				loadDirectory(file.getParent());
			}
		} else {
			selectedFilePath = file.getPath();
			returnSelectedFile();
		}
	}

	/**
	 * Result 1004 carries the path under "filepath"; onBackPressed then closes the activity so the
	 * caller receives it.
	 */
	private void returnSelectedFile() {

		Intent intent = new Intent();
		intent.putExtra("filepath", selectedFilePath);
		setResult(1004, intent);
		onBackPressed();
	}

	private void loadDirectory(String path) {

		fileNames = new ArrayList<String>();
		filePaths = new ArrayList<String>();

		File f = new File(path);

		// Only the storage root skips the "back" row. The comparison is a plain string match
		// against the normalised path with a slash appended, as rootDirectory holds it.
		if (!rootDirectory.equals(f.getPath() + "/")) {
			fileNames.add("back");
			filePaths.add(f.getParent());
		}

		// listFiles returns null for an unreadable path or one that is not a directory; the list
		// then shows only the "back" row, or is empty at the root. Entries keep listFiles order
		// without sorting.
		File[] files = f.listFiles();
		if (files != null) {
			for (File file : files) {
				fileNames.add(file.getName());
				filePaths.add(file.getPath());
			}
		}

		// A new adapter is built for each load because both lists are new objects.
		LocalFileAdapter adapter = new LocalFileAdapter(this, fileNames,
				filePaths);
		listView.setAdapter(adapter);
	}

}
