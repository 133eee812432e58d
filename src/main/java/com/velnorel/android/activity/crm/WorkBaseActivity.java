/*
 * Collects photos, attachments and voice clips for a compose screen, uploads each one through
 * FileTransfer, and merges @-mentions from a share-range picker into the text field. Subclasses
 * supply the input field, progress bar, three grids and toolbar through the abstract getters.
 * Toolbar taps reach onToolbarClick, which starts pickers with startActivityForResult, and
 * onActivityResult routes their results by request and result code. Each accepted file is added to
 * a path list and uploaded. On success the returned URL is shown in its grid and appended,
 * followed by FileTransfer.tripleBarSeparator, to photoBuffer, voiceBuffer or attachBuffer for
 * subclasses to read.
 */
package com.velnorel.android.activity.crm;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.popup.menu.listener.ItemClickListener;
import com.chat.emoji.EmojiManager;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.activity.crm.event.EventImgFileListActivity;
import com.velnorel.android.activity.crm.event.EventShareActivity;
import com.velnorel.android.adapter.crm.fresh.DragPhotoAdapter;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.ViewTouchUtils;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.VoicePlayer;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.i18n.TransferSuccessListener;
import com.velnorel.android.utils.VoiceIconAnimator;
import com.velnorel.android.utils.ImageUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.PathUtils;
import com.velnorel.android.widget.WorkToolbar;
import com.velnorel.android.widget.quickaction.PhotoDragGridView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * Implements WorkToolbar.ToolbarListener, so toolbar taps and finished voice recordings are
 * delivered to onToolbarClick and onVoiceRecorded.
 */
public abstract class WorkBaseActivity extends BaseActivity implements WorkToolbar.ToolbarListener {

	/**
	 * Request code for EventShareActivity. Its result is applied only when that screen returns
	 * GET_SHARE_RANGE_RESULT_CODE.
	 */
	private static final int GET_SHARE_RANGE_CODE = 1019;
	private static final int GET_SHARE_RANGE_RESULT_CODE = 1100;
	/**
	 * Protected so subclasses can start their tag picker with it. onActivityResult calls setTags
	 * only when the result code is TAG_SELECT_RESULT_CODE.
	 */
	protected static final int UPDATE_TAG_CONTANINER = 2004;
	private static final int TAG_SELECT_RESULT_CODE = 2005;
	/**
	 * Local paths of the chosen photos. The photo delete handler removes the same index from this
	 * list and from photoItems, so both must stay in the same order.
	 */
	protected ArrayList<String> photoPaths;// record photo Paths
	private ArrayList<String> attachPaths;// record attachment Paths
	private ArrayList<String> voicePaths;// record voice Paths

	/**
	 * Target of the camera capture. It is saved in onSaveInstanceState so the path can still be
	 * read in onActivityResult if the activity is recreated while the camera is open.
	 */
	private Uri cameraUri;
	private String currentPhotoPath;

	private InputMethodManager inputMethodManager;

	/**
	 * Each buffer holds entries each followed by FileTransfer.tripleBarSeparator, so the text
	 * always ends with a separator once any entry is added.
	 */
	protected StringBuffer photoBuffer;
	protected StringBuffer attachBuffer;
	protected StringBuffer voiceBuffer;
	private VoicePlayer voicePlayer;
	private VoiceIconAnimator voiceIconAnimator;
	/**
	 * Set true in onPause and set false when a photo batch finishes or an upload fails. The
	 * failure toast and dialog dismissal run only while it is true.
	 */
	private boolean uploading;

	protected String shareType;
	protected ArrayList<String> userIds, bizUnitIds, roleIds;
	protected String tags;
	protected String shareAllUser; // get sharer
	protected ArrayList<String> displayNames, bizUnitNames, roleNames;

	/**
	 * Counts finished photo uploads in a batch. A success that finds uploadIndex equal to
	 * photoPaths.size() ends the batch. Example: with 3 new local files and none before, it starts
	 * at 1; successes move it 1→2→3, and the third success sees 3 < 3 is false and completes.
	 */
	private int uploadIndex = 1;
	/**
	 * False while photo uploads are pending and true again after the batch completes or fails, so
	 * subclasses can check it before sending.
	 */
	protected boolean uploadReady = true;
	
	/**
	 * Maps a local voice or attachment path to the URL the upload returned. Entries are added only
	 * in the success listener.
	 */
	protected HashMap<String, String> voiceUrlMap = new HashMap<String, String>();
	protected HashMap<String, String> attachUrlMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		photoPaths = new ArrayList<String>();
		attachPaths = new ArrayList<String>();
		voicePaths = new ArrayList<String>();
		photoBuffer = new StringBuffer();
		attachBuffer = new StringBuffer();
		voiceBuffer = new StringBuffer();
		// Only cameraUri is restored. The path lists and buffers start empty again after
		// recreation.
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraUri", cameraUri);
	}

	protected abstract EditText getInputEditText();

	protected abstract ProgressBar getProgressBar();

	protected abstract PhotoDragGridView getAttachGridView();

	protected abstract PhotoDragGridView getVoiceGridView();

	protected abstract PhotoDragGridView getPhotoGridView();

	protected abstract WorkToolbar getToolbar();

	/**
	 * fileName is relative to the app's temp folder. duration must be a numeric string, because
	 * addVoice parses it with Integer.parseInt.
	 */
	@Override
	public void onVoiceRecorded(String fileName, String duration) {
		uploadVoice(fileName, duration);
	}

	@Override
	public void onToolbarClick(View view, int type) {
		// Type codes come from WorkToolbar. Any other code only reaches hideKeyboard.
		switch (type) {
		case 3: // voice
			if (voicePaths.size() >= 3) {
				Toast.makeText(WorkBaseActivity.this, LanguageManager.translate("uploadMaximumOf3"),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case 2: // photo
			showUploadMenu(view);
			break;

		case 4: // share range
			// Sends the current selection lists with the request. The updated lists come back
			// through onActivityResult under GET_SHARE_RANGE_CODE.
			Intent intent = new Intent(this, EventShareActivity.class);
			intent.putExtra("shareType", shareType);
			intent.putExtra("userIdsList", userIds);
			intent.putExtra("roleIdsList", roleIds);
			intent.putExtra("bizUnitIdsList", bizUnitIds);
			intent.putExtra("displayNameList", displayNames);
			intent.putExtra("bizUnitNameList", bizUnitNames);
			intent.putExtra("roleNameList", roleNames);
			startActivityForResult(intent, GET_SHARE_RANGE_CODE);
			ActivityTransitions.slideIn(this);
			break;
		case 9: // tags
			onTagClick();
			break;

		case 5: // attachment
			openLocalFiles();
			break;

		case 7: // location
			onLocationClick();
			break;
		}
		// Runs after every toolbar tap, whatever its type, so the keyboard does not cover the
		// picker or panel being opened.
		hideKeyboard();

	}

	/**
	 * Hook with an empty default. Subclasses that support location override it.
	 */
	protected void onLocationClick() {
	}

	/**
	 * Hook with an empty default. Subclasses that pick tags override it and can use
	 * UPDATE_TAG_CONTANINER as the request code.
	 */
	protected void onTagClick() {
	}

	/**
	 * Recorded clips are stored under the cache dir's temp folder. At most 3 clips are accepted.
	 * The toolbar tap in onToolbarClick only warns at that limit and does not block recording.
	 */
	private void uploadVoice(String fileName, String duration) {
		// Built by string concatenation, so the null and empty checks below never reject it.
		String fullPath = FileCacheUtils.getAppDir() + java.io.File.separator
				+ "temp" + java.io.File.separator + fileName;
		if (fullPath != null && !"".equals(fullPath)) {
			if (voicePaths.size() < 3) {
				addVoice(getVoiceGridView(), fullPath, duration, "localVoicePath");
			} else {
				ToastUtils.showToast(WorkBaseActivity.this, LanguageManager.translate("uploadMaximumOf3"));
			}
		}
	}

	/**
	 * Kept as a field so the popup listener can turn the tapped position back into its label.
	 */
	private ArrayList<String> popupItems;

	private void showUploadMenu(View view) {
		popupItems = new ArrayList<String>();
		popupItems.add(LanguageManager.translate("uploadMobilePhonePhotos"));
		popupItems.add(LanguageManager.translate("takePictureAndUpload"));
		QuickActionPopup2.show(view.getContext(), view, popupItems, null,
				new ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
							int action, long arg3) {
						String text = popupItems.get(action);

						// The branch is chosen by comparing localized labels rather than
						// positions, so the two labels must differ in every language.
						if (text.equals(LanguageManager.translate("uploadMobilePhonePhotos"))) {
							Intent intent = new Intent();
							intent.setClass(WorkBaseActivity.this,
									EventImgFileListActivity.class);
							intent.putStringArrayListExtra("photolists",
									photoPaths);
							intent.putExtra("photobuffer", photoBuffer.toString());
							// The result is handled by the resultCode 1112 branch of
							// onActivityResult, which does not check this request code.
							startActivityForResult(intent, 1111);

						} else if (text.equals(LanguageManager.translate("takePictureAndUpload"))) {
							// 调用系统相机
							cameraUri = getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new ContentValues());
							
							// Photos from the camera go to a WisPhoto folder under the public DCIM
							// directory, which is created on first use.
							File targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/WisPhoto");
							if(!targetDir.isDirectory()) {
								targetDir.mkdirs();
							}
							
							// A millisecond timestamp keeps each capture's file name distinct.
							File newPicture = new File(targetDir, "wis_" + System.currentTimeMillis() + ".jpg");
							// A plain file URI makes onActivityResult take its "file" branch and
							// read the path directly.
							cameraUri = Uri.fromFile(newPicture);

							Intent imageCaptureIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							imageCaptureIntent.putExtra("orientation", 0);
							// The camera writes to the URI that FileTransfer.getFileUri returns
							// for newPicture, while cameraUri keeps the file URI used afterwards.
							imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,FileTransfer.getFileUri(WorkBaseActivity.this, newPicture));
							startActivityForResult(imageCaptureIntent, 0);
						}
					}
				});

	}

	/**
	 * count is a percentage from the progress listener, not bytes. The bar goes to 0–100 and is
	 * updated only while count is below total.
	 */
	public void updateProgress(int count, int total) {
		if (count < total) {
			getProgressBar().setMax(100);
			getProgressBar().setVisibility(View.VISIBLE);
			getProgressBar().setProgress(count);
		}
	}

	/**
	 * While the toolbar is recording, every event except ACTION_UP is consumed here and never
	 * reaches the views. When not recording, an ACTION_DOWN outside the toolbar while a panel is
	 * open closes the panels and is consumed as well.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isTouch = true;
		if (!getToolbar().isRecording() || MotionEvent.ACTION_UP == ev.getAction()) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN
					&& !ViewTouchUtils.isEventInsideView(getToolbar(),ev) && getToolbar().isAnyPanelVisible()) {
				getToolbar().hideAllPanels();
			} else {
				isTouch = super.dispatchTouchEvent(ev);
			}
		}
		return isTouch;
	}

	/**
	 * Request code 1 is not checked on return. The picked file is handled by the resultCode 1004
	 * branch.
	 */
	private void openLocalFiles() {
		Intent intent = new Intent(this, LocalFilesActivity.class);
		intent.putExtra("attachParam", "eventAttach");
		startActivityForResult(intent, 1);
		ActivityTransitions.slideIn(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the camera capture started from showUploadMenu.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// For a file URI, the path is taken directly and a media-scanner broadcast is sent so
			// the new file is indexed. Otherwise the path is read from column index 1 of the first
			// row of a content query.
			if ("file".equals(cameraUri.getScheme())) {
				currentPhotoPath = cameraUri.getPath();
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraUri);
				sendBroadcast(mediaScanIntent);
			} else {
				Cursor cursor = getContentResolver().query(cameraUri,
						null, null, null, null);
				cursor.moveToFirst();
				currentPhotoPath = cursor.getString(1);
			}

			// Opens the preview screen in "newTake" state. Confirmation returns as request 1113
			// with result 1114.
			Intent intent = new Intent(WorkBaseActivity.this,
					EventBigImgsActivity.class);
			String[] photoUrls = new String[1];
			photoUrls[0] = currentPhotoPath;
			intent.putExtra("photoUrls", photoUrls);
			intent.putExtra("state", "newTake");
			startActivityForResult(intent, 1113);

		} else if(requestCode == 1113 && resultCode == 1114 ) {
			boolean isOriginal = data.getBooleanExtra("isOriginal",false);
			
			// Set before the new path is added. Example: with 2 photos already, uploadIndex
			// becomes 3; after the add the size is 3, so the single success sees 3 < 3 is false
			// and completes the batch.
			if(photoPaths.size() > 0) {
				uploadIndex = photoPaths.size()+1;
			} 
			if (currentPhotoPath != null && !"".equals(currentPhotoPath)) {
				// A nonzero path type is resolved to a file path through PathUtils before its size
				// is read.
				if (PathUtils.getPathType(currentPhotoPath) != 0) {
					currentPhotoPath = PathUtils.resolveFile(this, currentPhotoPath).getPath();
				}
				// The size in bytes is cast to int. The original file's size is sent even when a
				// compressed copy is uploaded.
				final int fileSize = Long.valueOf(new File(currentPhotoPath).length()).intValue();
				photoPaths.add(currentPhotoPath);
				// "Original" uploads the file as it is. Otherwise ImageUtils.saveImageAsync writes
				// a copy and the upload starts from the path its callback returns.
				if(isOriginal) {
					uploadReady = false;
					startUpload(currentPhotoPath, "photo", true, fileSize, -1);
				} else {
					//启动压缩图片
					File targetFile = new File(currentPhotoPath);
					ImageUtils.saveImageAsync(currentPhotoPath, targetFile.getName(),new ImageUtils.PathCallback(){

						@Override
						public void onPathReady(String photoPath) {
							uploadReady = false;
							startUpload(photoPath, "photo", true, fileSize, -1);
						}
					});
				}
			}
		} else if (resultCode == 1112) {
			boolean isOriginal = data.getBooleanExtra("isOriginal",false);
			if(photoPaths.size() > 0) {
				uploadIndex = photoPaths.size() + 1;
			} 
			photoPaths.clear();
			photoItems.clear();
			this.photoBuffer = new StringBuffer();
			ArrayList<String> photos = data.getStringArrayListExtra("files");
			int localCount = 0;
			if (photos.size() > 0) {
				DialogUtils.showLoading(this).show();
				getPhotoGridView().setVisibility(View.VISIBLE);
				for (int i = 0; i < photos.size(); i++) {
					String filePath = photos.get(i);
					if (filePath != null && !"".equals(filePath)) {
						if (PathUtils.getPathType(filePath) != 0) {
							filePath = PathUtils.resolveFile(this, filePath).getPath();	
						}
						File photoFile = new File(filePath);
						photoPaths.add(filePath);
						// Only files that exist locally are uploaded. Other entries, such as URLs
						// already uploaded, are shown at once with addPhoto and are not counted in
						// localCount.
						if(photoFile.exists()) {
							uploadReady = false;
							localCount++;
							final int fileSize = Long.valueOf(new File(filePath).length()).intValue();
							if(isOriginal) {
								startUpload(filePath, "photo", true, fileSize, -1);
							} else {
								//启动压缩图片
								File targetFile = new File(filePath);
								ImageUtils.saveImageAsync(filePath, targetFile.getName(),new ImageUtils.PathCallback(){
									@Override
									public void onPathReady(String photoPath) {
										startUpload(photoPath, "photo", true, fileSize, -1);
									}
								});
							}
						} else {
							addPhoto(getPhotoGridView(), filePath, "fileUri");
						}
					}
				}
				// Makes the batch end after localCount successes. Example: 2 existing URLs and 3
				// local files give size 5 and localCount 3, so uploadIndex is 3; successes move it
				// 3→4→5, and the third completes.
				uploadIndex = photoPaths.size() - localCount + 1;
			} else {
				// An empty selection hides the photo grid. The lists and buffer were already
				// cleared above.
				getPhotoGridView().setVisibility(View.GONE);
			}
		}

		// Result 1004 is the file picked in LocalFilesActivity. It is handled under any request
		// code.
		if (resultCode == 1004) {
			String attachPath = data.getStringExtra("filepath");
			if (attachPath != null && !"".equals(attachPath)) {
				// The same path is not added twice. A duplicate only shows a toast.
				if (attachPaths.contains(attachPath)) {
					ToastUtils.showToast(WorkBaseActivity.this, LanguageManager.translate("theAttachmentHasBeenUploadedTips"));
				} else {
					File tempFile = new File(attachPath);
					// 50 * 1024 * 1024 = 52,428,800 bytes. Files at or above that size, and empty
					// files, are rejected with a toast.
					if (tempFile.length() < 50 * 1024 * 1024) {
						if (tempFile.length() >= 1) {
							String fileLength = String.valueOf(Long.valueOf(
									tempFile.length()).intValue());
							addAttach(getAttachGridView(), attachPath, fileLength,
									"localAttachPath");
						} else {
							ToastUtils.showToast(WorkBaseActivity.this, LanguageManager.translate("notUploadEmptyFile"));
						}
					} else {
						ToastUtils.showToast(WorkBaseActivity.this, LanguageManager.translate("uploadFileSizeMustNotExceed50M"));
					}
				}
			}
		}

		if (requestCode == GET_SHARE_RANGE_CODE) {
			if (resultCode == GET_SHARE_RANGE_RESULT_CODE) {
				// Copies the previous names before the fields are replaced, so added and removed
				// names can be found by comparing the old and new lists.
				ArrayList<String> tempDisplayNames = new ArrayList<String>();
				ArrayList<String> tempBizNames = new ArrayList<String>();
				ArrayList<String> tempRoleNames = new ArrayList<String>();
				ArrayList<String> newDisplayNames = new ArrayList<String>();
				ArrayList<String> newBizNames = new ArrayList<String>();
				ArrayList<String> newRoleNames = new ArrayList<String>();

				if (displayNames != null) {
					tempDisplayNames.addAll(displayNames);
				}
				if (bizUnitNames != null) {
					tempBizNames.addAll(bizUnitNames);
				}
				if (roleNames != null) {
					tempRoleNames.addAll(roleNames);
				}
				// Collects a mention for every newly added name. Each mention has the form "@name
				// " with a trailing space.
				StringBuffer tempBuffer = new StringBuffer();
				tempBuffer.delete(0, tempBuffer.length());
				userIds = data.getStringArrayListExtra("userIdsList");
				displayNames = data.getStringArrayListExtra("displayNameList");
				shareAllUser = data.getStringExtra("shareAllUser");
				if (shareAllUser != null && !"".equals(shareAllUser)) {
					tempBuffer.append("@" + shareAllUser + " ");
				} else {
					shareAllUser = "";
				}
				if (displayNames != null) {
					newDisplayNames.addAll(displayNames);
				}
				if (tempDisplayNames != null) {
					// New minus old gives the added names. Example: old [A, B] and new [B, C]
					// append "@C ".
					newDisplayNames.removeAll(tempDisplayNames);
				}
				if (newDisplayNames.size() > 0) {
					for (String tempDisplayName : newDisplayNames) {
						tempBuffer.append("@" + tempDisplayName + " ");
					}
				}

				bizUnitIds = data.getStringArrayListExtra("bizUnitIdsList");
				bizUnitNames = data.getStringArrayListExtra("bizUnitNameList");
				if (bizUnitNames != null) {
					newBizNames.addAll(bizUnitNames);
				}
				if (tempBizNames != null) {
					newBizNames.removeAll(tempBizNames);
				}
				if (newBizNames.size() > 0) {
					for (String tempBizName : newBizNames) {
						tempBuffer.append("@" + tempBizName + " ");
					}
				}

				roleIds = data.getStringArrayListExtra("roleIdsList");

				roleNames = data.getStringArrayListExtra("roleNameList");
				if (roleNames != null) {
					newRoleNames.addAll(roleNames);
				}
				if (tempRoleNames != null) {
					newRoleNames.removeAll(tempRoleNames);
				}
				if (newRoleNames.size() > 0) {
					for (String tempRoleName : newRoleNames) {
						tempBuffer.append("@" + tempRoleName + " ");
					}
				}

				// New mentions are appended at the end of whatever text is already in the field.
				String content = getInputEditText().getText().toString() + tempBuffer.toString();

				// Old minus new gives the removed names. With the example above, every "@A " in
				// the text is deleted, including copies typed by hand.
				tempDisplayNames.removeAll(displayNames);
				for (int i = 0; i < tempDisplayNames.size(); i++) {
					content = content.replace("@" + tempDisplayNames.get(i) + " ", "");
				}
				tempBizNames.removeAll(bizUnitNames);
				for (int j = 0; j < tempBizNames.size(); j++) {
					content = content.replace("@" + tempBizNames.get(j) + " ", "");
				}
				tempRoleNames.removeAll(roleNames);
				for (int k = 0; k < tempRoleNames.size(); k++) {
					content = content.replace("@" + tempRoleNames.get(k) + " ", "");
				}

				// Sets the text back through the emoji converter and moves the cursor to the end.
				getInputEditText().setText(EmojiManager.getInstance().toEmojiSpannable(WorkBaseActivity.this, content));
				getInputEditText().setSelection(getInputEditText().getText().length());
			}
		}
		if (requestCode == UPDATE_TAG_CONTANINER && resultCode == TAG_SELECT_RESULT_CODE) {
			setTags(data.getStringExtra("tags"));
		}
	}

	/**
	 * Backs the photo grid adapter. Each map holds the path flag and the path or URL, and uploaded
	 * photos are added here in the order their uploads finish.
	 */
	private ArrayList<HashMap<String, String>> photoItems = new ArrayList<HashMap<String, String>>();

	/**
	 * Each call appends one item, builds a new adapter over the shared photoItems list, and sets
	 * the drag and delete listeners again.
	 */
	protected void addPhoto(PhotoDragGridView photoGridView, String photoPath, String photoPathFlag) {

		HashMap<String, String> picItem = new HashMap<String, String>();
		picItem.put("filePathFlag", photoPathFlag);
		picItem.put("photoPath", photoPath);
		photoItems.add(picItem);
		final DragPhotoAdapter dragPhotoAdapter = new DragPhotoAdapter(WorkBaseActivity.this,photoItems, "Photo");
		// In offline mode, the server prefix is stripped before the entry is stored in
		// photoBuffer.
		if(!WiseApplication.isOfflineMode()) {
			photoBuffer.append(photoPath).append(FileTransfer.tripleBarSeparator);
		} else {
			String saveStr = stripServerPrefix(photoPath);
			photoBuffer.append(saveStr).append(FileTransfer.tripleBarSeparator);
		}
		photoGridView.setAdapter(dragPhotoAdapter);
		photoGridView.setOnChangeListener(new PhotoDragGridView.OnChangeListener() {
			@Override
			public void onChange(int from, int to) {
				// Moves the dragged item with adjacent swaps and then puts it at "to". Example:
				// dragging index 0 to 2 in [a, b, c] gives [b, c, a]. photoBuffer is then rebuilt
				// in the new order.
				HashMap<String, String> temp = photoItems.get(from);
				if (from < to) {
					for (int i = from; i < to; i++) {
						Collections.swap(photoItems, i, i + 1);
					}
				} else if (from > to) {
					for (int i = from; i > to; i--) {
						Collections.swap(photoItems, i, i - 1);
					}
				}
				photoItems.set(to, temp);
				photoBuffer = new StringBuffer();
				for (HashMap<String, String> photoItem : photoItems) {
					if(!WiseApplication.isOfflineMode()) {
						photoBuffer.append(photoItem.get("photoPath")).append(FileTransfer.tripleBarSeparator);
					} else {
						String saveStr = stripServerPrefix(photoItem.get("photoPath"));
						photoBuffer.append(saveStr).append(FileTransfer.tripleBarSeparator);
					}
				}
				dragPhotoAdapter.notifyDataSetChanged();
			}
		});

		dragPhotoAdapter
				.setOnDeleteClickListener(new DragPhotoAdapter.OnPhotoDeleteClickListener() {
					@Override
					public void onClick(View view, int index, Map<String, String> map) {
						// Removes the same index from photoPaths and photoItems, hides the grid
						// when no paths are left, and rebuilds photoBuffer from the remaining
						// items.
						if (photoPaths != null && photoPaths.size() > index) {
							if (photoItems != null && photoItems.size() > index) {
								photoItems.remove(index);
							}
							photoPaths.remove(index);
							if (photoPaths.size() == 0) {
								getPhotoGridView().setVisibility(View.GONE);
							}
							dragPhotoAdapter.refresh(photoItems);
							photoBuffer = new StringBuffer();
							for (HashMap<String, String> photoItem : photoItems) {
								if(!WiseApplication.isOfflineMode()) {
									photoBuffer.append(photoItem.get("photoPath")).append(FileTransfer.tripleBarSeparator);
								} else {
									String saveStr = stripServerPrefix(photoItem.get("photoPath"));
									photoBuffer.append(saveStr).append(FileTransfer.tripleBarSeparator);
								}
							}
						}
					}
				});
	}

	/**
	 * The prefix is the server URL, then "/showPicServlet?FileUrl=/" with the slash added only if
	 * the URL lacks one, then the organization id. Every occurrence of the prefix is removed, so a
	 * matching URL keeps only the path after the id.
	 */
	protected String stripServerPrefix(String uri){
		String serverUrl = WiseApplication.getServerUrl();
		String userId = WiseApplication.getOrganizationId();
		String prefix = (serverUrl.endsWith("/"))?serverUrl+"showPicServlet?FileUrl=/"+userId:serverUrl+"/showPicServlet?FileUrl=/"+userId;
		return uri.replace(prefix, "");
	}
	
	protected ArrayList<HashMap<String, String>> attachItems = new ArrayList<HashMap<String, String>>();

	/**
	 * fileLength must parse as an int. Only items flagged "localAttachPath" are uploaded; items
	 * with other flags are only listed.
	 */
	protected void addAttach(PhotoDragGridView attachGridView, String attachPath, String fileLength,String attachPathFlag) {
		attachPaths.add(attachPath);
		int fileSize = Integer.parseInt(fileLength);
		if (attachPathFlag.equals("localAttachPath")) {
			startUpload(attachPath, "file",false,fileSize,-1);
		}

		HashMap<String, String> attachItem = new HashMap<String, String>();
		attachItem.put("filePathFlag", attachPathFlag);
		attachItem.put("attachPath", attachPath);
		attachItem.put("fileSize", fileLength);
		attachItems.add(attachItem);
		final DragPhotoAdapter dragAttachAdapter = new DragPhotoAdapter(WorkBaseActivity.this,attachItems, "Attach");
		attachGridView.setAdapter(dragAttachAdapter);
		// The drag handler reorders attachItems only. attachPaths and attachBuffer keep their old
		// order.
		attachGridView.setOnChangeListener(new PhotoDragGridView.OnChangeListener() {
			@Override
			public void onChange(int from, int to) {
				HashMap<String, String> temp = attachItems.get(from);
				if (from < to) {
					for (int i = from; i < to; i++) {
						Collections.swap(attachItems, i, i + 1);
					}
				} else if (from > to) {
					for (int i = from; i > to; i--) {
						Collections.swap(attachItems, i, i - 1);
					}
				}
				attachItems.set(to, temp);
				dragAttachAdapter.notifyDataSetChanged();
			}
		});
		dragAttachAdapter
				.setOnAttachDeleteClickListener(new DragPhotoAdapter.OnAttachDeleteClickListener() {
					@Override
					public void onClick(View view, int index,
							Map<String, String> map) {
						// Removes the same index from attachItems and attachPaths, and hides the
						// grid when the last one is gone.
						attachItems.remove(index);
						attachPaths.remove(index);
						if (attachPaths.size() == 0) {
							getAttachGridView().setVisibility(View.GONE);
						}
						dragAttachAdapter.refresh(attachItems);
					}
				});

	}

	protected ArrayList<HashMap<String, String>> voiceItems = new ArrayList<HashMap<String, String>>();

	/**
	 * Every voice clip added here is uploaded, whatever its flag. voiceLength is parsed as an int
	 * and sent as the duration.
	 */
	protected void addVoice(PhotoDragGridView voiceGridView, String fullPath,String voiceLength, String voicePathFlag) {
		voicePaths.add(fullPath);
		int fileSize = Long.valueOf(new File(fullPath).length()).intValue();
		startUpload(fullPath, "voice",false,fileSize, Integer.parseInt(voiceLength));

		HashMap<String, String> voiceItem = new HashMap<String, String>();
		voiceItem.put("filePathFlag", voicePathFlag);
		voiceItem.put("voicePath", fullPath);
		voiceItem.put("voiceDura", voiceLength);
		voiceItems.add(voiceItem);
		final DragPhotoAdapter dragVoiceAdapter = new DragPhotoAdapter(WorkBaseActivity.this,voiceItems, "Voice");
		voiceGridView.setAdapter(dragVoiceAdapter);
		voiceGridView.setOnChangeListener(new PhotoDragGridView.OnChangeListener() {
			@Override
			public void onChange(int from, int to) {
				HashMap<String, String> temp = voiceItems.get(from);
				if (from < to) {
					for (int i = from; i < to; i++) {
						Collections.swap(voiceItems, i, i + 1);
					}
				} else if (from > to) {
					for (int i = from; i > to; i--) {
						Collections.swap(voiceItems, i, i - 1);
					}
				}
				voiceItems.set(to, temp);
				dragVoiceAdapter.notifyDataSetChanged();
			}
		});
		dragVoiceAdapter
				.setOnVoiceDeleteClickListener(new DragPhotoAdapter.OnVoiceDeleteClickListener() {
					@Override
					public void onClick(View view, int index,
							Map<String, String> map) {
						voiceItems.remove(index);
						voicePaths.remove(index);
						if (voicePaths.size() == 0) {
							getVoiceGridView().setVisibility(View.GONE);
						}
						dragVoiceAdapter.refresh(voiceItems);
					}
				});

		dragVoiceAdapter
				.setOnVoiceClickListener(new DragPhotoAdapter.OnVoiceClickListener() {
					@Override
					public void onClick(View view, int index,
							Map<String, String> map, ImageView voiceImageView) {
						// Each tap creates a new player and animator for the tapped icon and
						// stores them in the fields that playRemoteVoice uses. A "localVoicePath"
						// entry plays from disk; any other entry is treated as a URL.
						String voicePath = map.get("voicePath");
						String voiceSrouce = map.get("filePathFlag");
						voicePlayer = new VoicePlayer(voiceImageView);
						voiceIconAnimator = new VoiceIconAnimator(voiceImageView);
						if (voiceSrouce.equals("localVoicePath")) {
							voicePlayer.startPlayback(voicePath, voiceIconAnimator);
						} else {
							playRemoteVoice(voicePath);
						}
					}
				});

	}

	/**
	 * Plays a cached copy from the "tempVoice" cache when one exists. Otherwise it downloads the
	 * file there and plays the file name the callback reports.
	 */
	private void playRemoteVoice(String voiceUrl) {
		String cachedFile = FileCacheUtils.getExistingFilePath("tempVoice", voiceUrl);
		if(cachedFile != null) {
			voicePlayer.startPlayback(cachedFile, voiceIconAnimator);
		} else {
			BytesCallback callback = new BytesCallback() {
				@Override
				public void onSuccess(byte[] data, String fileName) {
					voicePlayer.startPlayback(fileName, voiceIconAnimator);
				}
			};
			FileTransfer.downloadFile(this, voiceUrl, "tempVoice",null, callback, null, null, false, null);
		}
	}

	/**
	 * type decides what happens on success. "photo" shows the URL in the grid and advances the
	 * batch count; "voice" and "file" record the path-to-URL mapping and append the URL to their
	 * buffer. Callers pass -1 as the duration for photos and attachments.
	 */
	private void startUpload(final String path, final String type, final boolean isOriginal, final int fileSize, final int duration) {
		TransferSuccessListener successListener = new TransferSuccessListener() {
			@Override
			public void onSuccess(String originUrl, String UploadUrl) {
				if (type.equals("photo")) {
					if (UploadUrl != null && !UploadUrl.equals("")) {
						getPhotoGridView().setVisibility(View.VISIBLE);
						getProgressBar().setVisibility(View.GONE);
						addPhoto(getPhotoGridView(), UploadUrl,"fileUri");
					}
					// When uploadIndex is below photoPaths.size(), this success counts one more
					// finished upload. Otherwise it is the last one, and the batch is completed.
					Log.i("TAG", uploadIndex + "=======" + photoPaths.size());
					if(uploadIndex < photoPaths.size()) {
						uploadIndex += 1;
					} else {
						uploadReady = true;
						ToastUtils.showToast(WorkBaseActivity.this, LanguageManager.translate("uploadSuccess"));
						DialogUtils.dismissLoading();
						uploading = false;
					}
				} else if (type.equals("voice")) {
					voiceUrlMap.put(path, UploadUrl);
					showUploadedItem(getVoiceGridView(), UploadUrl, voiceBuffer);
				} else if (type.equals("file")) {
					attachUrlMap.put(path, UploadUrl);
					showUploadedItem(getAttachGridView(), UploadUrl, attachBuffer);
				}
			}
		};
		TransferFailureListener failureListener = new TransferFailureListener() {
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				getProgressBar().setVisibility(View.GONE);
				if (uploading) {
					ToastUtils.showToast(WorkBaseActivity.this, LanguageManager.translate("uploadFail"));
					DialogUtils.dismissLoading();
					uploading = false;
					uploadReady = true;
				}
			}
		};
		TransferProgressListener progressListener = new TransferProgressListener() {
			
			@Override
			public void onProgress(int count, int total) {
				// Turns bytes into a whole percent. Example: 512 of 2048 gives 51200 / 2048 = 25.
				// The loading dialog is dismissed once progress starts arriving.
				int tempCount = count * 100;
				int percent = tempCount / total;
				updateProgress(percent, total);
				DialogUtils.dismissLoading();
				
			}
		};

		FileTransfer.uploadFile(this, path, successListener,
				failureListener, progressListener, isOriginal, fileSize, duration);
	}

	/**
	 * Does nothing for a null or empty URL. Otherwise it shows the grid, hides the progress bar,
	 * and appends the URL plus separator to the buffer passed in.
	 */
	private void showUploadedItem(PhotoDragGridView gridView, String UploadUrl,
			StringBuffer sqlBuffer) {
		if (UploadUrl != null && !UploadUrl.equals("")) {
			gridView.setVisibility(View.VISIBLE); // display attachment
			getProgressBar().setVisibility(View.GONE);
			sqlBuffer.append(UploadUrl).append(FileTransfer.tripleBarSeparator);

		}
	}

	private void hideKeyboard() {
		// Does nothing when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN, or when no
		// view has focus to supply a window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Also closes any open toolbar panel, so the screen resumes with all panels hidden.
		uploading = true;
		getToolbar().hideAllPanels();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the share id lists. The name lists and buffers are left as they are.
		userIds = null;
		bizUnitIds = null;
		roleIds = null;

	}

	/**
	 * Only stores the string. Subclasses can override it to show the tags as well.
	 */
	protected void setTags(String tagStr) {
		
		this.tags = tagStr;
		
	}

}
