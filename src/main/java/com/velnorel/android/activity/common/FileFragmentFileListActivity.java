/*
 * Lets the user browse /mnt/sdcard, select one file and upload it, then registers the upload as a
 * Document in the folder passed in as folderId. onCreate lists the root through loadFolder and
 * wires the listeners. Tapping a row enters a directory, or toggles the file's flag in the
 * adapter's static isSelected map and rebinds applyBtn. applyBtn enforces a 50 MiB limit, picks
 * photo or attachment from the file extension, calls FileTransfer.uploadFile, and on success posts
 * the record to mobileApp/create. The back key walks up one level using the path shown in pathText
 * and closes the screen when it passes the root.
 */
package com.velnorel.android.activity.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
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
import java.util.Map;

import org.apache.http.Header;

public class FileFragmentFileListActivity extends BaseActivity {
	private ImageView backBtn, applyBtn;// 返回按钮，确认按钮
	private Button cancelBtn, pasteBtn;// 取消按钮，粘贴按钮
	private TextView pathText;// 路径文本
	private ListView fileList;// 文件列表
	@SuppressLint("SdCardPath")
	private File currentFile;// 当前文件
	private ArrayList<String> fileNames = null;// 文件名
	private ArrayList<String> filePaths = null;// 文件路径
	private LinearLayout moveBtns;// 移动按钮布局
	private ProgressBar progressBar;
	/**
	 * Set when applyBtn is pressed; it is sent as documentFileSize and cast to int for uploadFile.
	 */
	private long selectedFileSize;
	private String folderId;//该值从其它Activity传过来，不可缺少
    /**
     * Holder of the last tapped row; its icon is reset to unselected_item on the next tap.
     */
    private FileFragmentFileListAdapter.FileViewHolder selectedHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_fragment_filelist_activity);

		backBtn = (ImageView) findViewById(R.id.file_fragment_filelist_back_btn);
		pathText = (TextView) findViewById(R.id.file_fragment_filelist_path_txt);
		moveBtns = (LinearLayout) findViewById(R.id.file_fragment_filelist_moveBtns);
		cancelBtn = (Button) findViewById(R.id.file_fragment_filelist_canclebtn);
		pasteBtn = (Button) findViewById(R.id.file_fragment_filelist_pastebtn);
		fileList = (ListView) findViewById(R.id.file_fragment_filelist_list);
		applyBtn = (ImageView) findViewById(R.id.file_fragment_filelist_apply_btn);
		progressBar = (ProgressBar) findViewById(R.id.file_fragment_filelist_progressbar);
		
		fileList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		applyBtn.setImageDrawable(MaterialIcon.getDrawable(FileFragmentFileListActivity.this, "ic_done", Color.parseColor("#ffffff"), 64));
		Intent intent =	getIntent();
		Bundle bundle = intent.getExtras();
		// folderId is read before the storage check, so a missing extras bundle fails even when
		// storage is mounted.
		folderId = bundle.getString("folderId");

		// 判断SD卡是否存在
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(FileFragmentFileListActivity.this, LanguageManager.translate("noSDCard"),
					Toast.LENGTH_LONG).show();
			FileFragmentFileListActivity.this.finish();
			return;
		}
		// 显示根目录文件列表
		loadFolder("/mnt/sdcard");
		// 显示当前路径为根目录
		pathText.setText("/mnt/sdcard");

		pathText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Toast.makeText(FileFragmentFileListActivity.this, pathText.getText().toString(),
						Toast.LENGTH_SHORT).show();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Result code 2007 is returned with an empty intent before the activity is closed.
				setResult(2007, intent);
				FileFragmentFileListActivity.this.onBackPressed();
				ActivityTransitions.exitTransition(FileFragmentFileListActivity.this);
			}
		});



		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listview, final View listitemView, final int position,
									long id) {

                if (selectedHolder != null) {
					selectedHolder.selectIcon.setImageResource(R.drawable.unselected_item);
				}
                // The cast requires each row view's tag to be a FileViewHolder; this holder's text
                // later supplies documentFileName.
                final FileFragmentFileListAdapter.FileViewHolder holder = (FileFragmentFileListAdapter.FileViewHolder)listitemView.getTag();
				selectedHolder = holder;
				final String curr = filePaths.get(position);
				currentFile = new File(curr);
				// pathText keeps the tapped path, and applyBtn later reads the file to upload from
				// pathText rather than from curr.
				pathText.setText(curr);
				// 判断文件是否存在，判断文件是否可读
				if (currentFile.exists() && currentFile.canRead()) {
					// 若是目录则进入
					if (currentFile.isDirectory()) {
						loadFolder(curr);
					} else {
						final FileFragmentFileListAdapter.FileViewHolder listitemHolder = (FileFragmentFileListAdapter.FileViewHolder)listitemView.getTag();
						// 判断是否已选中
						if (FileFragmentFileListAdapter.isSelected.get(position)) {
							FileFragmentFileListAdapter.isSelected.put(position, false);
							listitemHolder.selectIcon.setImageResource(R.drawable.unselected_item);
							applyBtn.setOnClickListener(new View.OnClickListener() {

								public void onClick(View arg0) {
									Toast.makeText(FileFragmentFileListActivity.this, "你未选择任何文件！", Toast.LENGTH_SHORT)
											.show();
								}
							});
						} else {
							// 单选：先清除其它选中项
							for (int i = 0; i < fileNames.size(); i++) {
								FileFragmentFileListAdapter.isSelected.put(i, false);
							}
							FileFragmentFileListAdapter.isSelected.put(position, true);
							listitemHolder.selectIcon.setImageResource(R.drawable.selected_item);
							applyBtn.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									String localFileName = pathText.getText().toString();
									selectedFileSize = new File(localFileName).length();
									// The limit is 1024*1024*50 = 52,428,800 bytes, and a file of
									// exactly that size is still uploaded.
									if(selectedFileSize > 1024*1024*50){
										ToastUtils.showToast(v.getContext(), LanguageManager.translate("uploadFileSizeMustNotExceed50M"));
									}else{
									LogUtils.log("localFileName", ""+localFileName);
										// The check matches substrings of the whole path and is
										// case-sensitive: /x/a.PNG is an attachment, while
										// /x/a.jpg.txt counts as a photo.
										if (localFileName.contains(".png") || localFileName.contains(".jpg") || localFileName.contains(".gif") || localFileName.contains(".jpeg") || localFileName.contains(".bmp")) {
											FileTransfer.uploadFile(FileFragmentFileListActivity.this, localFileName, new TransferSuccessListener() {
												public void onSuccess(String response,
																	  String fileUrl) {
													progressBar.setVisibility(View.GONE);
													Toast.makeText(FileFragmentFileListActivity.this, "文件上传成功", Toast.LENGTH_SHORT).show();
													// The Document record is created only after the file
													// URL is known, and it links that URL to folderId.
													RequestParams retParams = new RequestParams();
													retParams.add("entityName",	"Document");
								   
													Map<Object, Object> map = new HashMap<Object, Object>();
													map.put("folderId", folderId);
													map.put("documentFileName",holder.fileNameText.getText().toString());
													map.put("documentFileUrl",fileUrl);
													map.put("documentFileSize",selectedFileSize);
													map.put("documentType",	"photo");
													retParams.add("entityData", JsonUtils.toJson(map));
													HttpUtils.post("mobileApp/create",	retParams, new WiseResponseHandler() {
								
														@Override
														public void onSuccess(String responseBody) {
															// Only responses without an error are logged; the
															// user is not told about either outcome of this
															// request.
															if (!JsonUtils.hasError(responseBody)) {
																LogUtils.log("upload", responseBody);
															}
														}
													});
													
												}
											}, new TransferFailureListener() {

												public void onFailure(
														int statusCode,
														Header[] headers,
														byte[] errorResponse,
														Throwable error) {
													progressBar.setVisibility(View.GONE);
													Toast.makeText(FileFragmentFileListActivity.this, "文件上传失败", Toast.LENGTH_SHORT).show();
												}
							
											}, new TransferProgressListener() {

												public void onProgress(int done,
																	   int total) {
													// The same percentage as in the download screen, for
													// example 300 of 1200 gives 25.
													int completed = (done * 100) / total;
													updateProgress(completed, total);
												}

											}, true,(int)selectedFileSize,-1);
										}else {
											// Same flow as the photo branch, except documentType
											// is attachment and the flag passed is false.
											FileTransfer.uploadFile(FileFragmentFileListActivity.this, localFileName, new TransferSuccessListener() {
												public void onSuccess(String response,
																	  String fileUrl) {			
													progressBar.setVisibility(View.GONE);
													Toast.makeText(FileFragmentFileListActivity.this, "文件上传成功", Toast.LENGTH_SHORT).show();
													RequestParams retParams = new RequestParams();
													retParams.add("entityName","Document");								
													Map<Object, Object> map = new HashMap<Object, Object>();
													map.put("folderId", folderId);
													map.put("documentFileName",holder.fileNameText.getText().toString());
													map.put("documentFileUrl",fileUrl);
													map.put("documentFileSize",selectedFileSize);
													map.put("documentType","attachment");
													retParams.add("entityData", JsonUtils.toJson(map));
													HttpUtils.post("mobileApp/create", retParams, new WiseResponseHandler() {
												
														@Override
														public void onSuccess(String responseBody) {
															if (!JsonUtils.hasError(responseBody)) {
																LogUtils.log("upload", responseBody);
															}
														}
													});											
												}
											}, new TransferFailureListener() {

												public void onFailure(
														int statusCode,
														Header[] headers,
														byte[] errorResponse,
														Throwable error) {
													progressBar.setVisibility(View.GONE);
													Toast.makeText(FileFragmentFileListActivity.this, "文件上传失败", Toast.LENGTH_SHORT).show();
												}
							
											}, new TransferProgressListener() {

												public void onProgress(int done,
																	   int total) {
													int completed = (done * 100) / total;
													updateProgress(completed, total);
												}

											}, false,(int)selectedFileSize,-1);
										}
										
									}
								}
							});
						}

					}
				}
			}
		});
	}

	/**
	 * value is a percentage checked against the raw total, so the bar updates only while value <
	 * total.
	 */
	public void updateProgress(int value, int total) {
		if (value < total) {
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(value);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// The label shown for the root is turned back into /mnt/sdcard so that its parent can
			// be computed.
			if (pathText.getText().toString().equals("根目录")) {
				currentFile = new File("/mnt/sdcard");
			} else {
				currentFile = new File(pathText.getText().toString());
			}
			// Trace: /mnt/sdcard/DCIM/Camera shows and loads /mnt/sdcard/DCIM, while
			// /mnt/sdcard/DCIM shows the root label and loads /mnt/sdcard; after a file such as
			// /mnt/sdcard/DCIM/a.jpg was tapped, its own folder is reloaded.
			if (currentFile.getParent().equals("/mnt/sdcard")) {
				pathText.setText("根目录");
			} else {
				pathText.setText(currentFile.getParent());
			}
			// Going up from /mnt/sdcard reaches /mnt, which ends this screen without loading
			// /mnt.
			if (currentFile.getParent().equals("/mnt")) {
				this.finish();
				return true;
			}
			loadFolder(currentFile.getParent());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Unlike the folder picker, both files and directories are listed, and each call replaces the
	 * lists that row positions refer to.
	 */
	public void loadFolder(String path) {
		fileNames = new ArrayList<String>();
		filePaths = new ArrayList<String>();

		File f = new File(path);
		File[] files = f.listFiles();

		// Below the root, row 0 is a "@2" entry for the parent, so file rows begin at index 1 and
		// isSelected indices shift to match.
		if (!"/mnt/sdcard".equals(path)) {
			fileNames.add("@2");
			filePaths.add(f.getParent());
		}
		for (File file : files) {
			fileNames.add(file.getName());
			filePaths.add(file.getPath());
		}
		fileList.setAdapter(new FileFragmentFileListAdapter(FileFragmentFileListActivity.this, fileNames, filePaths));
	}
}
