/*
 * Lets the user pick a folder under /mnt/sdcard, optionally create subfolders in it, and then
 * download a remote file into that folder. onCreate reads the download URL, file name and file
 * type from the intent extras, lists /mnt/sdcard through loadFolder and wires the listeners.
 * Tapping a row sets selectedPath, enters the row if it is a readable directory, and rebinds the
 * new-folder and OK buttons to that path. OK calls downloadFile, whose success callback writes the
 * bytes into selectedPath and closes the screen; failure also closes it, and progress goes through
 * updateProgress.
 */
package com.velnorel.android.activity.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

public class FileFragmentDownloadFolderListActivity extends BaseActivity {
	private ImageView backBtn, newFolderBtn, closeBtn;
	private TextView pathText;
	/**
	 * Parallel lists rebuilt by each loadFolder call: index i in both describes list row i, and
	 * the item-click handler looks up filePaths by row position.
	 */
	private ArrayList<String> fileNames, filePaths;
	private ListView folderList;
	private Button cancelBtn, okBtn, createBtn;
	private File currentFile;
	/**
	 * selectedPath is the path of the last tapped row; it is the parent for new subfolders and the
	 * directory that downloaded bytes are written to.
	 */
	private String selectedPath, downloadUrl, fileName, fileType;
	private ProgressBar progressBar;
	private LinearLayout createFolderLayout;
	private EditText folderNameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_fragment_download_folder_list_activity);

		backBtn = (ImageView) findViewById(R.id.file_fragment_download_folder_list_back_btn);
		newFolderBtn = (ImageView) findViewById(R.id.file_fragment_download_folder_list_new_btn);
		pathText = (TextView) findViewById(R.id.file_fragment_download_folder_list_pathtxt);
		folderList = (ListView) findViewById(R.id.file_fragment_download_folder_list_list);
		cancelBtn = (Button) findViewById(R.id.file_fragment_download_folder_list_canclebtn);
		okBtn = (Button) findViewById(R.id.file_fragment_download_folder_list_okbtn);
		progressBar = (ProgressBar) findViewById(R.id.file_fragment_download_folder_list_progressbar);
		createFolderLayout = (LinearLayout) findViewById(R.id.file_fragment_download_folder_list_create_folder_layout);
		closeBtn = (ImageView) findViewById(R.id.file_fragment_download_folder_list_close_btn);
		createBtn = (Button) findViewById(R.id.file_fragment_download_folder_list_create_btn);
		folderNameEdit = (EditText) findViewById(R.id.file_fragment_download_folder_list_create_folder_name);
		
		newFolderBtn.setImageDrawable(MaterialIcon.getDrawable(FileFragmentDownloadFolderListActivity.this, "ic_add", Color.parseColor("#ffffff"), 64));
		// finish() does not return from onCreate, so return explicitly when no storage is
		// mounted.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(FileFragmentDownloadFolderListActivity.this, LanguageManager.translate("noSDCard"),
					Toast.LENGTH_LONG).show();
			FileFragmentDownloadFolderListActivity.this.finish();
			return;
		}
		Intent intent = getIntent();
		// The caller must supply the downloadFileUrl, fileName and fileType extras; fileType is
		// compared with "photo" only when OK is pressed.
		downloadUrl = intent.getExtras().getString("downloadFileUrl");
		fileName = intent.getExtras().getString("fileName");
		fileType = intent.getExtras().getString("fileType");

		// Browsing starts at /mnt/sdcard, which loadFolder treats as the top level and lists
		// without a parent row.
		loadFolder("/mnt/sdcard");
		pathText.setText("/mnt/sdcard");

		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				FileFragmentDownloadFolderListActivity.this.finish();
			}
		});
		// Until a row is tapped, new folders go directly under /mnt/sdcard; the item-click handler
		// later replaces this listener with one based on selectedPath.
		newFolderBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				createFolderLayout.setVisibility(View.VISIBLE);
				// createBtn and closeBtn are rebound each time the panel opens, so only the most
				// recent listener runs.
				createBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						String folderPath = "/mnt/sdcard/" + folderNameEdit.getText().toString();
						currentFile = new File(folderPath);
						// mkdirs also creates missing intermediate folders, so typing "a/b"
						// creates both a and b; an existing name is left untouched.
						if (!currentFile.exists()) {
							currentFile.mkdirs();
						}
						createFolderLayout.setVisibility(View.INVISIBLE);
						loadFolder("/mnt/sdcard");
					}
				});
				closeBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						folderNameEdit.setText("");
						createFolderLayout.setVisibility(View.INVISIBLE);
					}
				});
			}
		});

		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions follow the order loadFolder built, so row 0 is the "@2" parent entry
				// whenever the current folder is not /mnt/sdcard.
				selectedPath = filePaths.get(position);
				currentFile = new File(selectedPath);
				pathText.setText(selectedPath);
				LogUtils.log("paths", ""+filePaths);
				LogUtils.log("pathText", selectedPath);
				// A missing or unreadable path still updates selectedPath and pathText, but the
				// listing stays as it was.
				if (currentFile.exists() && currentFile.canRead()) {
					if (currentFile.isDirectory()) {
						loadFolder(selectedPath);
					}
				}

				newFolderBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						createFolderLayout.setVisibility(View.VISIBLE);
						createBtn.setOnClickListener(new View.OnClickListener() {

							public void onClick(View arg0) {
								String folderName = folderNameEdit.getText().toString();
								// For example, selectedPath /mnt/sdcard/Download and the name docs
								// give /mnt/sdcard/Download/docs, and that folder is then
								// relisted.
								String folderPath = selectedPath + "/" + folderName;
								currentFile = new File(folderPath);
								if (!currentFile.exists()) {
									currentFile.mkdirs();
								}
								createFolderLayout.setVisibility(View.INVISIBLE);
								loadFolder(selectedPath);
							}
						});
						closeBtn.setOnClickListener(new View.OnClickListener() {

							public void onClick(View arg0) {
								folderNameEdit.setText("");
								createFolderLayout.setVisibility(View.INVISIBLE);
							}
						});

					}
				});
				
				// OK has no listener until the first row tap, so pressing it earlier does nothing.
				okBtn.setOnClickListener(new View.OnClickListener() {
									
					public void onClick(View arg0) {
						if(fileType.equals("photo")){
							downloadFile(downloadUrl, fileName, true);
						}else{
							downloadFile(downloadUrl, fileName, false);
						}
					}
				});
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				FileFragmentDownloadFolderListActivity.this.finish();
			}
		});
	}
	
	/**
	 * Starts the transfer through FileTransfer; each of the three callbacks either updates the
	 * progress bar or hides it, shows a toast and finishes the activity.
	 */
	private void downloadFile(String downloadUrl, final String name, Boolean isPhoto) {
		FileTransfer.downloadFile(FileFragmentDownloadFolderListActivity.this, downloadUrl, 
				null, name, new BytesCallback(){

			@Override
			public void onSuccess(byte[] bytes, String ateString) {
				FileFragmentDownloadFolderListActivity.this.progressBar.setVisibility(View.GONE);
				// selectedPath is read when the callback runs, so the file goes into the folder
				// selected at completion time.
				FileCacheUtils.saveBinaryFileToPath(selectedPath, name, bytes);			
				Toast.makeText(FileFragmentDownloadFolderListActivity.this, LanguageManager.translate("fileDownloadSuccess"), Toast.LENGTH_SHORT).show();
				FileFragmentDownloadFolderListActivity.this.finish();
			}
		}, new TransferFailureListener(){

			@Override
			public void onFailure(
					int statusCode,
					Header[] headerArray,
					byte[] bytes, Throwable e) {
				FileFragmentDownloadFolderListActivity.this.progressBar.setVisibility(View.GONE);
				Toast.makeText(FileFragmentDownloadFolderListActivity.this, LanguageManager.translate("fileDownloadFail"), Toast.LENGTH_SHORT).show();
				FileFragmentDownloadFolderListActivity.this.finish();
			}
		}, new TransferProgressListener(){

			@Override
			public void onProgress(int done, int total) {
				// Turns the byte counts into a percentage, for example 512 of 2048 gives 25.
				int completed = done * 100 / total;
				updateProgress(completed, total);
			}
		}, isPhoto, null);
		
	}

	/**
	 * value is a percentage and total is the raw total passed with it; the bar is shown and set
	 * only while value < total, so 25 with total 2048 updates it.
	 */
	public void updateProgress(int value, int total) {
		if (value < total) {
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(value);
		}
	}

	/**
	 * Replaces both lists and the adapter, so row positions always refer to the folder most
	 * recently loaded.
	 */
	public void loadFolder(String path) {
		fileNames = new ArrayList<String>();
		filePaths = new ArrayList<String>();

		File f = new File(path);
		File[] files = f.listFiles();

		// Below the root, a "@2" row pointing at the parent directory is placed first, and tapping
		// it moves one level up.
		if (!"/mnt/sdcard".equals(path)) {
			fileNames.add("@2");
			filePaths.add(f.getParent());
		}
		for (File file : files) {
			// Only entries that are not regular files are kept, so the list offers folders and no
			// files.
			if (!file.isFile()) {
				fileNames.add(file.getName());
				filePaths.add(file.getPath());
			}
		}
		folderList.setAdapter(new FileFragmentFileListAdapter(FileFragmentDownloadFolderListActivity.this, fileNames, filePaths));
	}
}
