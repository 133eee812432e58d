/*
 * Lets a user write a comment, or a reply to an existing comment, on an object and post it with
 * photos, file attachments, voice recordings and a share selection of users, business units and
 * roles. Each attachment is uploaded as soon as it is added. On success its URL is appended to a
 * buffer for its kind, and uploadedUrls maps the file name to that URL so a later delete can
 * remove its own entry. Submitting posts the text, the three buffers and the share lists;
 * afterwards the noComment extra decides whether the detail screen opens or the text is returned
 * as a result. Share choices come back through onActivityResult, where new names are added to the
 * text as "@name " mentions and deselected ones are taken out.
 */
package com.velnorel.android.activity.crm.approval;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.emoji.EmojiManager;
import com.chat.emoji.EmojiWidget;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.activity.crm.event.EventImgFileListActivity;
import com.velnorel.android.activity.crm.event.EventShareActivity;
import com.velnorel.android.layout.components.MaskFloatMenuBuilder;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.ImageUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.VoiceIconAnimator;
import com.velnorel.android.utils.VoicePlayer;
import com.velnorel.android.utils.ViewTouchUtils;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.i18n.TransferSuccessListener;
import com.velnorel.android.widget.VoiceToolLayout;
import com.velnorel.android.widget.multimedia.AttachView;
import com.velnorel.android.widget.multimedia.PhotoView;
import com.velnorel.android.widget.multimedia.VoiceView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;

@SuppressWarnings("deprecation")
public class SendCommentActivity extends BaseActivity {

	private String createRelatedActivityUrl = "mobileApp/createRelatedActivity";
	/**
	 * Relative endpoint that submitComment posts every comment to, through postToServer.
	 */
	private String createActivityAndShareUrl = "mobileApp/createActivityAndShare";
	/**
	 * Where the camera writes its photo; it is saved in onSaveInstanceState and restored in
	 * onCreate, so the camera result can still be found if the activity is recreated while the
	 * camera is open.
	 */
	private Uri cameraUri;
	private VoicePlayer voicePlayer;
	private VoiceIconAnimator voiceIconAnimator;
	private String objectId;
	/** 待发表评论Id */
	private String replyId;
	/**
	 * Only "yes" and "no" change what happens after a successful post; any other value just
	 * finishes the activity.
	 */
	private String noComment; // 是否需要跳回到详情界面或者返回结果

	private ImageView backButton;
	private Button saveButton;
	private EditText commentEditText;
	private ImageView faceButton;
	private TextView approvalTypeTextView;
	private RelativeLayout operationLayout;
	private LinearLayout atButton;
	private LinearLayout photoButton;
	private LinearLayout attachButton;
	private LinearLayout voiceButton;
	private EmojiWidget emojiWidget;
	private VoiceToolLayout voiceToolLayout;
	/**
	 * Read from the intent with a default of false; the @ button opens the share picker only when
	 * it is true.
	 */
	protected boolean shareFlag;
	private InputMethodManager inputMethodManager;
	private ProgressBar progressBar;

	private LinearLayout photoLayout;
	private LinearLayout photoContainerLayout;
	private LinearLayout attachLayout;
	private LinearLayout attachContainerLayout;
	private LinearLayout voiceLayout;
	private LinearLayout voiceContainerLayout;
	private LinearLayout shareLayout;
	private TextView shareContentTextView;

	/**
	 * Each list holds local paths in the same order as the views in its container, so
	 * DeleteClickListener can use one index for both.
	 */
	private ArrayList<String> photoPaths;
	private ArrayList<String> attachPaths;
	private ArrayList<String> voicePaths;
	/**
	 * Uploaded URLs of each kind, each followed by FileTransfer.tripleBarSeparator, in the order
	 * the uploads finish; submitComment sends them as they are.
	 */
	private StringBuffer photoBuffer;
	private StringBuffer attachBuffer;
	private StringBuffer voiceBuffer;
	// Each upload's URL under its file name (a photo's compressed copy keeps the name), null while
	// the upload runs; a delete removes its own item's URL by it.
	private HashMap<String, String> uploadedUrls = new HashMap<String, String>();
	/**
	 * Set by the voice tool's listener; while it is true, dispatchTouchEvent consumes every event
	 * except action 1 (ACTION_UP).
	 */
	private boolean recording;
	/**
	 * Share selection returned by EventShareActivity and handed back to it so it opens with the
	 * current choice; null until the first selection, and submitComment sends "" for a null list.
	 */
	private ArrayList<String> userIdsList;
	private ArrayList<String> bizUnitIdsList;
	private ArrayList<String> roleIdsList;
	private ArrayList<String> displayNameList;
	private ArrayList<String> bizUnitNameList;
	private ArrayList<String> roleNameList;
	private String shareAllUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before the views are built, so a camera result that arrives after
			// recreation still has the file URI.
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}
		setContentView(R.layout.send_comment_activity);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		this.progressBar = (ProgressBar) this
				.findViewById(R.id.send_comment_activity_progressbar);
		this.backButton = (ImageView) this
				.findViewById(R.id.send_comment_activity_back_btn);
		this.saveButton = (Button) this
				.findViewById(R.id.send_comment_activity_save_btn);
		this.commentEditText = (EditText) this
				.findViewById(R.id.send_comment_activity_comment_content);
		this.approvalTypeTextView = (TextView) this
				.findViewById(R.id.send_comment_activity_approval_type_tv);
		this.photoLayout = (LinearLayout) this
				.findViewById(R.id.send_comment_activity_photo_Layout);
		this.photoContainerLayout = (LinearLayout) this
				.findViewById(R.id.send_comment_activity_photo_container_layout);
		this.attachLayout = (LinearLayout) this
				.findViewById(R.id.send_comment_activity_attach_layout);
		this.attachContainerLayout = (LinearLayout) this
				.findViewById(R.id.send_comment_activity_attach_container_layout);
		this.voiceLayout = (LinearLayout) this
				.findViewById(R.id.send_comment_activity_voice_Layout);
		this.voiceContainerLayout = (LinearLayout) this
				.findViewById(R.id.send_comment_activity_voice_container_layout);
		this.shareLayout = (LinearLayout) this
				.findViewById(R.id.send_comment_activity_share_layout);
		this.shareContentTextView = (TextView) this
				.findViewById(R.id.send_comment_activity_share_content);
		this.atButton = (LinearLayout) this
				.findViewById(R.id.send_comment_activity_at_btn);
		this.photoButton = (LinearLayout) this
				.findViewById(R.id.send_comment_activity_photo_btn);
		this.attachButton = (LinearLayout) this
				.findViewById(R.id.send_comment_activity_attach_btn);
		this.voiceButton = (LinearLayout) this
				.findViewById(R.id.send_comment_activity_voice_btn);
		this.faceButton = (ImageView) this
				.findViewById(R.id.send_comment_activity_face_package_btn);
		this.operationLayout = (RelativeLayout) this
				.findViewById(R.id.send_comment_activity_operation_layout);
		this.emojiWidget = (EmojiWidget) this
				.findViewById(R.id.send_comment_activity_more_face_package_lay);
		this.voiceToolLayout = (VoiceToolLayout) this
				.findViewById(R.id.send_comment_activity_more_voice_lay);

		this.faceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the emoji panel; opening it binds it to the comment field and hides the
				// voice panel and keyboard, so only one input panel shows.
				if (emojiWidget.getVisibility() == View.VISIBLE) {
					emojiWidget.setVisibility(View.GONE);
				} else {
					emojiWidget.bindEditText(commentEditText);
					emojiWidget.setVisibility(View.VISIBLE);
					voiceToolLayout.setVisibility(View.GONE);
					hideKeyboard();
				}
			}
		});

		this.voiceToolLayout
				.setOnRecordingListener(new VoiceToolLayout.RecordingListener() {
					@Override
					public void onRecordStart() {
						// Start and cancel only flip the recording flag; finish closes the panel
						// and passes the recorder's file name and duration to uploadVoice.
						recording = true;
					}

					@Override
					public void onRecordCancel() {
						recording = false;
					}

					@Override
					public void onRecordFinish(final String voiceFilename,
							final String voiceDuration) {
						voiceToolLayout.setVisibility(View.GONE);
						uploadVoice(voiceFilename, voiceDuration);
					}
				});

		// 接收intent传来的数据
		Intent intent = getIntent();
		this.objectId = intent.getStringExtra("objectId");
		this.replyId = intent.getStringExtra("replyId");
		this.noComment = intent.getStringExtra("noComment");
		shareFlag = intent.getBooleanExtra("shareFlag", false);
		// A non-empty replyId switches the title to the reply wording; submitComment then sends it
		// as parentCommentId.
		if (replyId != null && !"".equals(replyId)) {
			approvalTypeTextView.setText(LanguageManager
					.translate("replyToComment"));
		} else {
			approvalTypeTextView.setText(LanguageManager
					.translate("sendComment"));
		}
		// The path lists and URL buffers are created here, before any listener can add to them.
		photoPaths = new ArrayList<String>();
		attachPaths = new ArrayList<String>();
		voicePaths = new ArrayList<String>();
		photoBuffer = new StringBuffer();
		attachBuffer = new StringBuffer();
		voiceBuffer = new StringBuffer();

		atButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Request code 1019 pairs with result code 1100 in onActivityResult, which
				// rebuilds the mention text from the returned lists.
				if (!SendCommentActivity.this.shareFlag) {
					Toast.makeText(SendCommentActivity.this, LanguageManager
							.translate("noPrivilegeOperation"),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent atIntent = new Intent(SendCommentActivity.this,
							EventShareActivity.class);
					atIntent.putExtra("shareType", "NewApprovalShare");
					atIntent.putExtra("userIdsList", userIdsList);
					atIntent.putExtra("bizUnitIdsList", bizUnitIdsList);
					atIntent.putExtra("roleIdsList", roleIdsList);
					atIntent.putExtra("displayNameList", displayNameList);
					atIntent.putExtra("bizUnitNameList", bizUnitNameList);
					atIntent.putExtra("roleNameList", roleNameList);
					startActivityForResult(atIntent, 1019);
					ActivityTransitions.playEnterAnimation(SendCommentActivity.this);
				}

			}
		});

		attachButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到本地文件选择界面
				Intent attachIntent = new Intent(SendCommentActivity.this,
						LocalFilesActivity.class);
				// The file picker's answer is matched in onActivityResult by result code 1004 and
				// its "filepath" extra, not by this request code.
				attachIntent.putExtra("attachParam", "eventAttach");
				startActivityForResult(attachIntent, 1);
				ActivityTransitions.playEnterAnimation(SendCommentActivity.this);
			}
		});

		photoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoSourceMenu();
			}
		});

		voiceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard and the emoji panel so the voice panel is the only input area
				// showing.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focusView = getCurrentFocus();
				if (focusView != null) {
					imm.hideSoftInputFromWindow(focusView.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				voiceToolLayout.setVisibility(View.VISIBLE);
				emojiWidget.setVisibility(View.GONE);
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View v) {
				// Runs through ThrottledClickListener's onSingleClick rather than a plain onClick.
				submitComment(objectId, replyId);
			}
		});

		commentEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the emoji panel so the keyboard can take its place when the field is
				// tapped.
				emojiWidget.setVisibility(View.GONE);
			}
		});// 评论输入框点击事件
	}

	private void uploadVoice(final String voiceFilename,
			final String voiceDuration) {
		// The recorder only reports a file name; the file is expected in the temp folder under
		// FileCacheUtils.getAppDir().
		String voicePath = FileCacheUtils.getAppDir() + File.separator + "temp"
				+ File.separator + voiceFilename;
		if (voicePath != null && !"".equals(voicePath)) {

			// At most three recordings: with three already listed, the size check fails, a toast
			// is shown and the new file is neither listed nor uploaded.
			if (voicePaths.size() < 3) {
				voicePaths.add(voicePath);
				addVoiceView(voiceContainerLayout, voicePath, voiceDuration);// 添加语音到容器布局
			} else {
				ToastUtils.showToast(SendCommentActivity.this,
						LanguageManager.translate("uploadMaximumOf3"));
			}

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While recording, every event except ACTION_UP is consumed, so nothing else reacts until
		// the finger lifts.
		if (recording && ev.getAction() != 1) {
			return true;
		}
		boolean dispatch = true;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A down outside operationLayout closes an open voice panel, or else an open emoji
			// panel, and returns true without passing the event on, so that tap only closes the
			// panel.
			boolean inRangeOfView = ViewTouchUtils.isEventInsideView(operationLayout, ev);
			if (!inRangeOfView && voiceToolLayout.getVisibility() == View.VISIBLE) {
				voiceToolLayout.setVisibility(View.GONE);
				return dispatch;
			}
			if (!inRangeOfView && emojiWidget.getVisibility() == View.VISIBLE) {
				emojiWidget.setVisibility(View.GONE);
				return dispatch;
			}
			Log.i("TAG", "inRangeOfView---" + inRangeOfView);
		}
		dispatch = super.dispatchTouchEvent(ev);
		return dispatch;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraUri", cameraUri);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Panels are closed when the activity leaves the foreground, so it comes back with only
		// the text field shown.
		this.voiceToolLayout.setVisibility(View.GONE);
		this.emojiWidget.setVisibility(View.GONE);
	}

	/**
	 * 发送评论
	 * 
	 * @param objectId
	 *            评论所属对象ID
	 * 
	 * @param parentId
	 *            待发表评论ID
	 */
	private void submitComment(final String objectId, final String parentId) {
		// Empty text is rejected, then text for which StringUtils2.containsValidChar returns true
		// is rejected with the unsupported-emoji message; only the remaining case builds and posts
		// the request.
		String addedComments = commentEditText.getText().toString();
		if ("".equals(addedComments) || addedComments == null) {
			ToastUtils.showToast(SendCommentActivity.this,
					LanguageManager.translate("contentCannotEmpty"));
		} else if (StringUtils2.containsValidChar(addedComments)) {
			ToastUtils.showToast(SendCommentActivity.this,
					LanguageManager.translate("thirdPartyEmojisNotSupported"));
		} else {
			// The loading dialog shown here is dismissed in postToServer's success handler, on
			// both its error and success branches.
			DialogUtils.showLoading(this).show();
			RequestParams params = new RequestParams();
			params.add("entityName", "Comment");
			Map<String, String> entityData = new HashMap<String, String>();
			entityData.put("content", addedComments);

			entityData.put("objectId", objectId);
			if (parentId != null && !parentId.equals("")) {
				entityData.put("parentCommentId", parentId);
			}
			// Only uploads that have already finished are in the buffers, since a URL is appended
			// when its upload succeeds; with no attachments each field is an empty string.
			entityData.put("voiceFileUrl", voiceBuffer.toString());
			entityData.put("photoFileUrl", photoBuffer.toString());
			entityData.put("attachmentFileUrl", attachBuffer.toString());
			params.add("entityData", JsonUtils.mapToJson(entityData));
			/* 组装分享数据 */
			params.add("sharedUserIds", userIdsList == null ? "" : JsonUtils
					.listToJson(userIdsList));
			params.add("sharedBizUnitIds", bizUnitIdsList == null ? ""
					: JsonUtils.listToJson(bizUnitIdsList));
			params.add("sharedRoleIds", roleIdsList == null ? "" : JsonUtils
					.listToJson(roleIdsList));
			params.add("shareAll", shareAllUser == null ? "" : shareAllUser);
			postToServer(createActivityAndShareUrl, params);// 提交数据到服务端
		}
	}

	/**
	 * 提交数据到服务器，并做相应处理
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 */
	private void postToServer(String url, RequestParams params) {
		// A response that JsonUtils.isErrorResponse flags shows its message, closes the dialog and
		// keeps the screen open with its content; anything else counts as success.
		HttpUtils.post(url, params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (JsonUtils.isErrorResponse(response)) {
					ToastUtils.showToast(SendCommentActivity.this, JsonUtils
							.getErrorMessage(response));
					DialogUtils.dismissLoading();
				} else {
					// 需要跳回到审批详情界面
					if (noComment.equals("yes")) {
						Intent backIntent = new Intent();
						backIntent.setClass(SendCommentActivity.this,
								ApprovalDetailActivity.class);
						backIntent.putExtra("approvalId", objectId);
						backIntent.putExtra("approvalParam",
								"ApprovalDetailMsgParam");
						startActivity(backIntent);
					} else if (noComment.equals("no")) {
						String commentContent = commentEditText.getText()
								.toString();
						Intent intent = new Intent();
						intent.putExtra("commentContent", commentContent);
						setResult(2010, intent);
					}
					DialogUtils.dismissLoading();
					finish();
					ActivityTransitions.playExitAnimation(SendCommentActivity.this);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {
				super.onFailure(statusCode, headers, errorResponse, error);
			}
		});
	}

	/** 弹出选择图片来源（相册或拍照）的菜单 */
	protected void showPhotoSourceMenu() {
		// The map's keys and values are the same translated strings, and the click handler tells
		// the two choices apart by comparing the clicked view's tag with them; the LinkedHashMap
		// keeps the gallery choice first.
		LinkedHashMap<String, String> menuItems = new LinkedHashMap<String, String>() {
			{
				put(LanguageManager.translate("uploadMobilePhonePhotos"),
						LanguageManager.translate("uploadMobilePhonePhotos"));
				put(LanguageManager.translate("takePictureAndUpload"),
						LanguageManager.translate("takePictureAndUpload"));
			}
		};
		MaskFloatMenuBuilder.showBottomMaskFloatMenu(
				(ViewGroup) this
						.findViewById(R.id.send_comment_activity_layout),
				42, menuItems,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag()
								.equals(LanguageManager
										.translate("uploadMobilePhonePhotos"))) {
							// The picker gets the current paths and buffer so it can show them;
							// request code 1111, and its answer is matched in onActivityResult by
							// result code 1112.
							Intent intent = new Intent();
							intent.setClass(SendCommentActivity.this,
									EventImgFileListActivity.class);
							intent.putStringArrayListExtra("photolists",
									photoPaths);
							intent.putExtra("photobuffer",
									photoBuffer.toString());
							startActivityForResult(intent, 1111);
						} else if (v.getTag().equals(
								LanguageManager
										.translate("takePictureAndUpload"))) {
							cameraUri = getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new ContentValues());
							// The photo goes to a new file named "wis_" plus the current
							// milliseconds and ".jpg" in DCIM/WisPhoto, which is created if
							// missing; cameraUri keeps that file's URI while the camera gets the
							// one from FileTransfer.getFileUri.
							File externalStorageDir = Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
							File outDir = new File(externalStorageDir
									.getAbsolutePath() + "/WisPhoto");
							if (!outDir.isDirectory()) {
								outDir.mkdirs();
							}
							File outFile = new File(outDir, "wis_"
									+ System.currentTimeMillis() + ".jpg");
							cameraUri = Uri.fromFile(outFile);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra("orientation", 0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									FileTransfer.getFileUri(
											SendCommentActivity.this, outFile));
							// Request code 0 is matched with RESULT_OK in onActivityResult, which
							// reads cameraUri to find the picture.
							startActivityForResult(intent, 0);// 采用ForResult打开
						}
						MaskFloatMenuBuilder
								.hideMaskFloatMenu((ViewGroup) SendCommentActivity.this
										.findViewById(R.id.event_activity_mask_lay));
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Four answers are handled: share picker (1019 with 1100), camera (0 with RESULT_OK),
		// gallery picker (result 1112 with any request code) and file picker (result 1004).
		super.onActivityResult(requestCode, resultCode, data);
		// 从分享员工选择界面返回
		if (requestCode == 1019 && resultCode == 1100) {
			// 保存之前已选的名称，用于比较差集
			ArrayList<String> userNameExits = new ArrayList<String>();
			ArrayList<String> bizUnitNameExits = new ArrayList<String>();
			ArrayList<String> roleNameExits = new ArrayList<String>();

			ArrayList<String> userNameMore = new ArrayList<String>();
			ArrayList<String> bizUnitNameMore = new ArrayList<String>();
			ArrayList<String> roleNameMore = new ArrayList<String>();

			// The previous names are copied before the fields are overwritten, so old and new
			// selections can be compared.
			if (displayNameList != null) {
				userNameExits.addAll(displayNameList);
			}
			if (bizUnitNameList != null) {
				bizUnitNameExits.addAll(bizUnitNameList);
			}
			if (roleNameList != null) {
				roleNameExits.addAll(roleNameList);
			}

			// 用来存放"@"符号链接的名字
			StringBuffer atSomeBody = new StringBuffer();
			atSomeBody.delete(0, atSomeBody.length());
			// 为分享用户列表添加数据
			userIdsList = data.getStringArrayListExtra("userIdsList");
			displayNameList = data.getStringArrayListExtra("displayNameList");
			// 获取分享到的所有用户
			shareAllUser = data.getStringExtra("shareAllUser");

			// A share-to-all name is added as "@name " each time the picker returns it; otherwise
			// shareAllUser becomes "" rather than null.
			if (shareAllUser != null && !"".equals(shareAllUser)) {
				atSomeBody.append("@" + shareAllUser + " ");
			} else {
				shareAllUser = "";
			}

			if (displayNameList != null) {
				userNameMore.addAll(displayNameList);
			}
			// 全部差集~~~~！
			if (userNameExits != null) {
				userNameMore.removeAll(userNameExits);
			}

			if (userNameMore.size() > 0) {
				// 显示分享布局
				this.shareLayout.setVisibility(View.VISIBLE);

				for (String userNameItem : userNameMore) {
					atSomeBody.append("@" + userNameItem + " ");
				}
			}

			bizUnitIdsList = data.getStringArrayListExtra("bizUnitIdsList");
			bizUnitNameList = data.getStringArrayListExtra("bizUnitNameList");

			if (bizUnitNameList != null) {
				bizUnitNameMore.addAll(bizUnitNameList);
			}
			// 全部差集~~~~！
			if (bizUnitNameExits != null) {
				bizUnitNameMore.removeAll(bizUnitNameExits);
			}

			if (bizUnitNameMore.size() > 0) {
				// 显示分享布局
				this.shareLayout.setVisibility(View.VISIBLE);

				for (String bizUnitNameItem : bizUnitNameMore) {
					atSomeBody.append("@" + bizUnitNameItem + " ");
				}
			}

			roleIdsList = data.getStringArrayListExtra("roleIdsList");
			roleNameList = data.getStringArrayListExtra("roleNameList");

			if (roleNameList != null) {
				roleNameMore.addAll(roleNameList);
			}
			// 全部差集~~~~！
			if (roleNameExits != null) {
				roleNameMore.removeAll(roleNameExits);
			}

			if (roleNameMore.size() > 0) {
				// 显示分享布局
				this.shareLayout.setVisibility(View.VISIBLE);

				for (String roleNameItem : roleNameMore) {
					atSomeBody.append("@" + roleNameItem + " ");
				}
			}

			this.shareLayout.setVisibility(View.GONE);

			// The new mentions are appended to the text as typed so far.
			String oldComment = commentEditText.getText().toString()
					+ atSomeBody.toString();

			// Removed names are the old list minus the returned one; in the example above that is
			// [A], and replace takes out every "@A " in the text, including one the user typed.
			userNameExits.removeAll(displayNameList);

			for (int i = 0; i < userNameExits.size(); i++) {
				oldComment = oldComment.replace("@" + userNameExits.get(i)
						+ " ", "");
			}

			bizUnitNameExits.removeAll(bizUnitNameList);

			for (int i = 0; i < bizUnitNameExits.size(); i++) {
				oldComment = oldComment.replace("@" + bizUnitNameExits.get(i)
						+ " ", "");
			}

			roleNameExits.removeAll(roleNameList);

			for (int i = 0; i < roleNameExits.size(); i++) {
				oldComment = oldComment.replace("@" + roleNameExits.get(i)
						+ " ", "");
			}

			// The text is set again through EmojiManager so emoji codes show as emoji, and the
			// cursor is moved to the end.
			this.commentEditText.setText(EmojiManager.getInstance()
					.toEmojiSpannable(SendCommentActivity.this, oldComment));
			commentEditText.setSelection(commentEditText.getText().length());
		}
		// 拍照后处理
		if (requestCode == 0
				&& resultCode == Activity.RESULT_OK) {
			String localFilePath;
			// A file URI gives the path directly and is announced to the media scanner; any other
			// URI is queried and the path is read from column index 1 of the first row.
			if ("file".equals(cameraUri.getScheme())) {
				localFilePath = cameraUri.getPath();
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraUri));
			} else {
				Cursor cursor = getContentResolver().query(cameraUri, null,
						null, null, null);
				cursor.moveToFirst();
				localFilePath = cursor.getString(1);
			}
			if (localFilePath != null && !"".equals(localFilePath)) {
				photoLayout.setVisibility(View.VISIBLE);
				// The size is taken from the original file, while a compressed copy with the same
				// file name is what gets uploaded.
				int fileSize = Long.valueOf(new File(localFilePath).length())
						.intValue();
				uploadFile(ImageUtils.saveCompressedImage(localFilePath,
						new File(localFilePath).getName()), "photo", true,
						fileSize, -1);

				// The original path, not the compressed copy, is listed and shown, so a delete
				// looks up the URL by that name.
				photoPaths.add(localFilePath);
				addPhotoView(photoContainerLayout, localFilePath, "localFilePath");// 添加附件图片到容器布局
			}
		} else if (resultCode == 1112) {// 从图片选择界面返回
			// The picker returns the whole selection, so the photo list, buffer and views are
			// cleared and rebuilt from it.
			photoPaths.clear();
			photoBuffer.delete(0, photoBuffer.length());
			photoContainerLayout.removeViews(0,
					photoContainerLayout.getChildCount());

			ArrayList<String> filePaths = data.getStringArrayListExtra("files");
			if (filePaths.size() > 0) {
				photoLayout.setVisibility(View.VISIBLE);
				for (String filePath : filePaths) {
					if (filePath != null && !"".equals(filePath)) {
						File exitFile = new File(filePath);
						photoPaths.add(filePath);
						// 判断是否本地文件已存在
						if (exitFile.exists()) {
							int fileSize = Long.valueOf(
									new File(filePath).length()).intValue();
							uploadFile(ImageUtils.saveCompressedImage(filePath,
									new File(filePath).getName()), "photo",
									true, fileSize, -1);
							addPhotoView(photoContainerLayout, filePath,
									"localFilePath");// 添加附件图片到容器布局
						} else {
							photoBuffer.append(filePath
									+ FileTransfer.tripleBarSeparator);
							uploadedUrls.put(new File(filePath).getName(), filePath);
							addPhotoView(photoContainerLayout, filePath,
									"fileUri");// 添加附件图片到容器布局
						}
					}
				}
			} else {
				photoLayout.setVisibility(View.GONE);
			}
		}
		if (resultCode == 1004) {
			String localFilePath = data.getStringExtra("filepath");
			if (localFilePath != null && !"".equals(localFilePath)) {
				// 验证该文件是否已存在
				if (!attachPaths.contains(localFilePath)) {// 该文件不存在
					long fileSize = new File(localFilePath).length();
					if (fileSize < 1024 * 1024 * 50) {
						if (fileSize >= 1) {
							if (attachPaths.size() < 3) {
								attachPaths.add(localFilePath);
								addAttachView(attachContainerLayout,
										localFilePath);// 添加附件到容器布局
							} else {
								ToastUtils.showToast(SendCommentActivity.this,
										LanguageManager
												.translate("uploadMaximumOf3"));
							}
						} else {
							ToastUtils
									.showToast(
											SendCommentActivity.this,
											LanguageManager
													.translate("notUploadEmptyFile"));
						}
					} else {
						ToastUtils.showToast(SendCommentActivity.this,
								LanguageManager
										.translate("uploadFileSizeMustNotExceed50M"));
					}
				} else {
					// 文件已存在
					ToastUtils
							.showToast(
									SendCommentActivity.this,
									LanguageManager
											.translate("theAttachmentHasBeenUploadedTips"));
				}
			}
		}
	}

	private void uploadFile(final String path, final String fileType,
			final boolean toCompress, final int length, final int duration) {
		// The file name is registered with a null URL before the upload starts, so a delete during
		// the upload finds and removes the key.
		final String fileName = new File(path).getName();
		uploadedUrls.put(fileName, null);
		FileTransfer.uploadFile(this, path, new TransferSuccessListener() {
			@Override
			public void onSuccess(String fileId, String url) {
				// An item deleted while it uploaded is no longer in uploadedUrls; its URL is not kept.
				if (!uploadedUrls.containsKey(fileName)) {
					progressBar.setVisibility(View.GONE);
					return;
				}
				uploadedUrls.put(fileName, url);
				if (fileType.equals("photo")) {
					recordUploadedPath(photoLayout, url, photoBuffer);
				} else if (fileType.equals("voice")) {
					recordUploadedPath(voiceLayout, url, voiceBuffer);
				} else if (fileType.equals("file")) {
					recordUploadedPath(attachLayout, url, attachBuffer);
				}
				ToastUtils.showToast(SendCommentActivity.this, LanguageManager
						.translate("uploadSuccess"));
			}
		}, new TransferFailureListener() {
			// A failed upload is not started again: the progress bar is hidden and a failure toast
			// is shown.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {
				progressBar.setVisibility(View.GONE);
				ToastUtils.showToast(SendCommentActivity.this, LanguageManager
						.translate("uploadFail"));
			}
		}, new TransferProgressListener() {
			@Override
			public void onProgress(int currentBytes, int totalBytes) {
				// Percent of bytes sent: 512 of 2048 gives 25.
				int progress = (currentBytes * 100) / totalBytes;
				updateProgress(progress, totalBytes);
			}
		}, toCompress, length, duration);
	}

	private void recordUploadedPath(final LinearLayout layout, String url,
			StringBuffer buffer) {
		// A null or empty URL adds nothing and leaves the progress bar as it is.
		if (url != null && !url.equals("")) {
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			buffer.append(url).append(FileTransfer.tripleBarSeparator);
		}

	}

	public void updateProgress(final int progress, final int total) {
		// The bar is shown with maximum 100 whenever progress is below total; it is hidden again
		// in recordUploadedPath, on failure, or when a deleted item's upload succeeds.
		if (progress < total) {
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
		}
	}

	private void addPhotoView(final LinearLayout layout, String path,
			String where) {
		PhotoView photoView = new PhotoView(SendCommentActivity.this);
		// Local files are decoded down to a sampled bitmap within 480 by 800; "fileUri" entries
		// are loaded from their URL.
		if (where.equals("localFilePath")) {
			photoView.setImageBitmap(ImageUtils.decodeSampledBitmap(path, 480,
					800));
		} else if (where.equals("fileUri")) {
			photoView.setImageUrl(path);
		}
		// The delete listener is bound to the photo fields directly, whatever layout was passed
		// in.
		photoView
				.setOnDeleteClickListener(new DeleteClickListener(
						photoContainerLayout, photoPaths, photoBuffer,
						photoLayout));
		layout.addView(photoView);
	}

	private void removeUploadedAt(final int position, StringBuffer buffer) {
		// Splits on FileTransfer.tripleBarPattern and rebuilds without the given index, each kept
		// entry with its separator; "u1<sep>u2<sep>u3<sep>" at position 1 becomes
		// "u1<sep>u3<sep>", and position -1 keeps every entry.
		String[] array = buffer.toString().split(
				FileTransfer.tripleBarPattern);
		buffer.delete(0, buffer.length());
		for (int i = 0; i < array.length; i++) {
			if (i != position) {
				buffer.append(array[i]).append(
						FileTransfer.tripleBarSeparator);
			}
		}
	}

	private void addVoiceView(final LinearLayout layout, String path, String len) {
		VoiceView voiceView = new VoiceView(SendCommentActivity.this);
		voiceView.setVoiceDuration(len);
		// Voice files upload without compression; the duration string must parse as a whole number
		// or parseInt throws before the view is added.
		uploadFile(path, "voice", false, Long.valueOf(new File(path).length())
				.intValue(), Integer.parseInt(len));
		voiceView.setOnClickListener(new VoicePlayClickListener(path, voiceView
				.getIconImg()));
		DeleteClickListener deleteOnClickListener = new DeleteClickListener(
				this.voiceContainerLayout, voicePaths, voiceBuffer, voiceLayout);
		voiceView.setDeleteOnClickListener(deleteOnClickListener);
		layout.addView(voiceView, layout.getChildCount());
	}

	private void addAttachView(final LinearLayout layout,
			final String localPath) {
		AttachView attachView = new AttachView(SendCommentActivity.this);
		String fileName = new File(localPath).getName();
		int fileSize = Long.valueOf(new File(localPath).length()).intValue();
		attachView.setFileName(fileName);
		attachView.setFileSize(fileSize);
		// The icon is chosen from the file name; the upload starts before the view is added, and
		// its result lands in attachBuffer.
		attachView.setFileIcon(AttachView.getFileIconRes(fileName));
		uploadFile(localPath, "file", false, fileSize, -1);// 上传到服务器
		attachView.setDeleteOnClickListener(new DeleteClickListener(layout,
				attachPaths, attachBuffer, attachLayout));
		layout.addView(attachView);
	}

	private void hideKeyboard() {
		final int softInputMode = getWindow().getAttributes().softInputMode;
		// Nothing is done when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or no view
		// has focus.
		if (softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			View view = getCurrentFocus();
			if (view != null) {
				inputMethodManager.hideSoftInputFromWindow(view
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * One instance per item view, bound to the container, path list, URL buffer and section layout
	 * of that item's kind.
	 */
	class DeleteClickListener implements OnClickListener {
		private ArrayList<String> paths;
		private LinearLayout container;
		private StringBuffer buffer;
		/**
		 * Section layout hidden once the last item of its kind is deleted.
		 */
		private LinearLayout emptyLayout;

		DeleteClickListener(LinearLayout container, ArrayList<String> paths,
				StringBuffer buffer, LinearLayout emptyLayout) {
			this.container = container;
			this.paths = paths;
			this.buffer = buffer;
			this.emptyLayout = emptyLayout;
		}

		/**
		 * Finds the row by the clicked view's grandparent, so the delete control must sit two
		 * levels below the container's child; that index is then used for the container and the
		 * path list. The uploaded-URL buffer holds URLs in the order uploads finished, so the
		 * item's own URL is removed from it, once its upload has finished.
		 */
		@Override
		public void onClick(View v) {
			View parent = (View) v.getParent().getParent();
			int position = this.container.indexOfChild(parent);
			this.container.removeViewAt(position);
			// Removing the key also makes a still running upload drop its URL when it succeeds; a
			// null result means the upload had not finished, so the buffer is left alone.
			String url = uploadedUrls.remove(new File(this.paths.get(position)).getName());
			this.paths.remove(position);
			if (this.paths.size() == 0) {
				this.emptyLayout.setVisibility(View.GONE);
			}
			// 从已上传的地址中移除
			if (url != null) {
				// The URL's index among the split buffer entries is the position removeUploadedAt
				// drops.
				removeUploadedAt(Arrays.asList(this.buffer.toString().split(
						FileTransfer.tripleBarPattern)).indexOf(url), this.buffer);
			}
		}
	}

	/**
	 * Plays one recording from its local path, animating the given icon.
	 */
	class VoicePlayClickListener implements View.OnClickListener {
		private String voicePath = null;
		private ImageView iconImage;

		public VoicePlayClickListener(String path, ImageView iconImage) {
			this.voicePath = path;
			this.iconImage = iconImage;
		}

		@Override
		public void onClick(View view) {
			// Each tap creates a new player and animator and stores them in the activity's fields,
			// replacing the previous references.
			voicePlayer = new VoicePlayer(this.iconImage);
			voiceIconAnimator = new VoiceIconAnimator(this.iconImage);
			voicePlayer.startPlayback(voicePath, voiceIconAnimator);
		}

	}



}
