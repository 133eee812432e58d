/*
 * Shows the comments on one object and a compose bar for writing a new comment with photos,
 * attachments, voice clips, emoji and @-mentions. onCreate reads the object id and options from
 * the launching intent, starts an asynchronous privilege check, binds views and listeners, then
 * queries the comments and renders them through a DynamicListViewAdapter. Media picked in other
 * activities comes back through onActivityResult and is uploaded by uploadFile, and each finished
 * upload's URL is appended to a per-kind buffer, each URL followed by
 * FileTransfer.tripleBarSeparator. sendComment packs the text, those buffers and the mention lists
 * into one request, and it refuses to send while a photo batch or any pending entry in
 * uploadedItemUrls is unfinished.
 */
package com.velnorel.android.activity.customizable;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.emoji.EmojiManager;
import com.chat.emoji.EmojiWidget;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.activity.crm.approval.SendCommentActivity;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.activity.crm.event.EventImgFileListActivity;
import com.velnorel.android.activity.crm.event.EventShareActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.EventListPhotoGridViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.layout.components.MaskFloatMenuBuilder;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.ImageUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.FileOpener;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.ViewTouchUtils;
import com.velnorel.android.utils.VoiceIconAnimator;
import com.velnorel.android.utils.VoicePlayer;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.i18n.TransferSuccessListener;
import com.velnorel.android.widget.AtAndFaceTextView;
import com.velnorel.android.widget.VoiceToolLayout;
import com.velnorel.android.widget.multimedia.AttachView;
import com.velnorel.android.widget.multimedia.PhotoView;
import com.velnorel.android.widget.multimedia.VoiceView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class GenericCommentActivity extends BaseActivity {
	private ListView listView;
	private TextView emptyText;
	/**
	 * Rows parsed from the latest comment query; each successful load replaces it and builds a new
	 * adapter around it.
	 */
	private DynamicListViewJsonEntity commentListData;

	// generic
	private InputMethodManager inputMethodManager;

	// header part
	private ImageView backImg;
	private TextView titleText;
	private Button saveButton;
	private ProgressBar progressBar;

	/**
	 * Created lazily by playVoice with the icon of the first clip played; VoicePlayClickListener
	 * replaces it on every click, and later playVoice calls reuse whichever instance is current.
	 */
	private VoicePlayer voicePlayer;
	private VoiceIconAnimator voiceImageLoader;
	/**
	 * Rebuilt each time the photo menu opens; the click handler reads the chosen label by position
	 * and compares it with the translated labels.
	 */
	private ArrayList<String> photoMenuItems;
	/**
	 * Holds the camera target while the camera runs; onActivityResult for request 0 turns it into
	 * cameraImagePath, which the preview result (1114) reuses.
	 */
	private Uri cameraUri;
	private String cameraImagePath;

	// picture
	protected ArrayList<String> photoUrls;
	/**
	 * Each uploaded photo URL is followed by the separator. URLs are appended in the same callback
	 * that adds the photo view, so the index of a URL here matches the index of its view.
	 */
	protected StringBuffer photoFileUrls;
	private LinearLayout photoLayout;
	private LinearLayout photoContainerLayout;
	/**
	 * Counts photo uploads toward photoUrls.size(); the callback that finds it no longer below the
	 * size ends the batch. Example: three new photos, starting at 1: the first success makes it 2,
	 * the second makes it 3, and the third sees 3 < 3 as false and sets uploadReady.
	 */
	private int photoUploadIndex = 1;
	private ImageView photoImg;

	// attach
	protected ArrayList<String> pendingFileList;
	/**
	 * Local paths of the attachment views, in view order. onActivityResult rejects a path already
	 * in this list, and a delete uses the list to look up the item's key in uploadedItemUrls.
	 */
	private ArrayList<String> attachmentUrls;
	protected StringBuffer attachmentFileUrls;
	private LinearLayout attachLayout;
	private LinearLayout attachContainerLayout;
	private ImageView attachmentImg;

	// audio
	private ArrayList<String> voiceUrls;
	/**
	 * Voice clip URLs in the order their uploads finished, each followed by the separator, sent as
	 * voiceFileUrl.
	 */
	private StringBuffer voiceFileUrls;
	// Each attachment or voice upload's URL under its path, null while the upload runs (a send
	// waits for it); a delete removes its own item's URL by it.
	private HashMap<String, String> uploadedItemUrls = new HashMap<String, String>();
	private LinearLayout voiceLayout;
	private LinearLayout voiceContainerLayout;
	private ImageView voiceImg;

	private ArrayList<String> bizUnitIds;
	private ArrayList<String> bizUnitNames;
	private ArrayList<String> displayNames;
	private ArrayList<String> userIds;
	private ArrayList<String> roleIds;
	private ArrayList<String> roleNames;
	/**
	 * Set from the mention result: the picked value, or "" when none was picked. It is null until
	 * the first pick and again after a reset, and sendComment sends null as "".
	 */
	private String shareAllUser;
	private ImageView atImg;

	protected boolean shareFlag;

	/**
	 * Set while a recording runs. dispatchTouchEvent then swallows every event except ACTION_UP,
	 * so the screen can't scroll or react under the finger.
	 */
	private boolean recordingActive;
	private RelativeLayout commentContentLayout;
	private Dialog progressDialog;
	private LinearLayout bottomLayout;
	private VoiceToolLayout voiceToolLayout;
	private EmojiWidget emojiWidget;
	private ImageView faceImg;
	private EditText commentEditText;

	/**
	 * Fields of the comment query, joined by "@@@". onGetView reads the row values under these
	 * keys, including the dotted "parentCommentId.createdBy".
	 */
	private String commentFieldNames = "content@@@createdOn@@@createdBy@@@parentCommentId.createdBy@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl";
	private String entityName = "";
	private String objectId = "";
	/**
	 * When non-empty, sendComment sends it as parentCommentId, so the new comment is stored as a
	 * reply.
	 */
	private String replyId = "";
	/**
	 * submitCommentRequest reloads the list and clears the form only when this extra is "no".
	 */
	private String noComment = "";
	/**
	 * Set when any upload starts. The failure callback shows its toast and resets state only while
	 * this is true, so after one failure clears it, later failures in the same batch stay silent.
	 */
	private boolean uploading = false;
	/**
	 * False from the start of a photo upload until the batch's last photo succeeds or an upload
	 * fails; sendComment refuses while it is false.
	 */
	protected boolean uploadReady = true;
	/**
	 * Starts false and is set only when the checkCommentPrivilege response arrives, so reply and
	 * delete are refused until then.
	 */
	protected boolean hasCommentPrivilege = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent extras must be read before checkCommentPrivilege and buildCommentCriteria,
		// because both use objectId. The buffers are created here so sendComment and the upload
		// callbacks never see null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_comment_list_item_activity);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);

		Intent intent = getIntent();
		objectId = intent.getStringExtra("objectId");
		entityName = intent.getStringExtra("entityName");
		replyId = intent.getStringExtra("replyId");
		noComment = intent.getStringExtra("noComment");
		shareFlag = intent.getBooleanExtra("shareFlag", false);

		// init picture
		photoUrls = new ArrayList<String>();

		// init attachment
		attachmentUrls = new ArrayList<String>();

		// init audio
		voiceUrls = new ArrayList<String>();
		photoFileUrls = new StringBuffer();
		attachmentFileUrls = new StringBuffer();
		voiceFileUrls = new StringBuffer();

		checkCommentPrivilege();

		bindViews();
		setListeners();
		String criteria = buildCommentCriteria();
		loadComments("Comment", criteria, commentFieldNames);
	}

	/**
	 * Doubles each single quote so the id stays inside the quoted literal: for ab'c it returns "
	 * (objectId='ab''c') order by createdOn asc ". A null objectId is formatted as the text null.
	 */
	private String buildCommentCriteria() {
		String quotedId = objectId == null ? null : objectId.replace("'", "''");
		return String.format(" (objectId='%s') order by createdOn asc ", quotedId);
	}

	private void setListeners() {
		backImg.setOnClickListener(this);
		// The send button goes through ThrottledClickListener.onSingleClick rather than the
		// activity's onClick, which handles the other controls.
		saveButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(final View view) {
				sendComment();
				return;
			}
		});
		photoImg.setOnClickListener(this);
		attachmentImg.setOnClickListener(this);
		voiceImg.setOnClickListener(this);
		atImg.setOnClickListener(this);
		faceImg.setOnClickListener(this);
		commentContentLayout.setOnClickListener(this);

		// On a view with the matched id, touch-down asks the parent not to intercept, and
		// ACTION_UP hands interception back. Returning false lets the edit text still handle the
		// touch itself.
		commentEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				switch (v.getId()) {
				case R.id.generic_audit_flow_list_activity_approval_describe:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
					break;
				}
				return false;
			}
		});

		// A finished recording hides the tool and goes to addVoiceRecording, which shows the clip
		// and starts its upload; a cancel only clears recordingActive.
		voiceToolLayout
				.setOnRecordingListener(new VoiceToolLayout.RecordingListener() {

					@Override
					public void onRecordStart() {
						recordingActive = true;
					}

					@Override
					public void onRecordCancel() {
						recordingActive = false;
					}

					@Override
					public void onRecordFinish(final String fileName,
							final String duration) {
						voiceToolLayout.setVisibility(View.GONE);
						addVoiceRecording(fileName, duration);
					}
				});

		// Tapping the text field closes the emoji panel.
		commentEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				emojiWidget.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onClick(final View v) {
		// super.onClick runs first, then the id decides the action. The back image returns
		// RESULT_OK with an empty intent.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.generic_comment_list_item_activity_back_img:
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.generic_comment_list_item_activity_comment_content_layout:
			focusCommentInput();
			break;
		case R.id.generic_comment_list_item_activity_face_img:
			// Toggles the emoji panel. Opening it binds the panel to commentEditText so picked
			// emoji go into the comment, and it closes the voice tool and the keyboard.
			if (emojiWidget.getVisibility() == View.VISIBLE) {
				emojiWidget.setVisibility(View.GONE);
			} else {
				emojiWidget.bindEditText(commentEditText);
				emojiWidget.setVisibility(View.VISIBLE);
				voiceToolLayout.setVisibility(View.GONE);
				hideKeyboard();
			}
			break;
		case R.id.generic_comment_list_item_activity_at_img:
			// Passes the current selection to the picker. The reply arrives as request 1019 with
			// result code 1100 and is merged in onActivityResult.
			Intent intent4AtActivity = new Intent(this, EventShareActivity.class);
			intent4AtActivity.putExtra("shareType", "AuditFlowAt");
			intent4AtActivity.putExtra("userIdsList", userIds);
			intent4AtActivity.putExtra("roleIdsList", roleIds);
			intent4AtActivity.putExtra("bizUnitIdsList", bizUnitIds);

			intent4AtActivity.putExtra("displayNameList", displayNames);
			intent4AtActivity.putExtra("displayNameList", displayNames);
			intent4AtActivity.putExtra("roleNameList", roleNames);
			startActivityForResult(intent4AtActivity, 1019);
			ActivityTransitions.slideIn(this);
			break;
		case R.id.generic_comment_list_item_activity_voice_img:
			// Hides the keyboard through the focused view's token, when there is one, before
			// showing the voice tool in place of the emoji panel.
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			voiceToolLayout.setVisibility(View.VISIBLE);
			emojiWidget.setVisibility(View.GONE);
			break;
		case R.id.generic_comment_list_item_activity_photo_img:
			showPhotoSourceMenu(v);
			break;
		case R.id.generic_comment_list_item_activity_attachment_img:
			openLocalFiles();
			break;
		}
	}

	/**
	 * Checks run in a fixed order before anything is sent: empty text, unfinished uploads, then
	 * characters rejected by StringUtils2. A comment with media but no text is refused at the
	 * first check.
	 */
	private void sendComment() {
		String commentString = commentEditText.getText().toString();
		if (("".equals(commentString)) || (commentString == null)) {
			ToastUtils
					.showToast(this, LanguageManager.translate("contentCannotEmpty"));
			return;
		}
		// No photo, attachment or voice clip may still be uploading.
		if (!uploadReady || uploadedItemUrls.containsValue(null)) {
			ToastUtils.showToast(this, LanguageManager.translate("processingPleaseWait"));
			return;
		}
		// When StringUtils2.containsValidChar returns true the send is refused with the
		// unsupported-emoji toast. Otherwise a loading dialog opens, and the success handler in
		// submitCommentRequest dismisses it.
		if (StringUtils2.containsValidChar(commentString)) {
			ToastUtils.showToast(this, LanguageManager.translate("thirdPartyEmojisNotSupported"));
		} else {
			DialogUtils.showLoading(GenericCommentActivity.this).show();
			RequestParams requestParamsClient = new RequestParams();
			requestParamsClient.add("entityName", "Comment");

			// The comment body is one JSON map. parentCommentId is present only for a reply. Each
			// media field is the raw buffer text, so an empty buffer sends an empty string, and
			// two photos send both URLs, each followed by the separator.
			Map<String, Object> commentMaps = new HashMap<String, Object>();
			commentMaps.put("content", commentString);
			commentMaps.put("objectId", objectId);

			if (replyId != null && !replyId.equals("")) {
				commentMaps.put("parentCommentId", replyId);
			}

			commentMaps.put("voiceFileUrl", voiceFileUrls.toString());
			commentMaps.put("photoFileUrl", photoFileUrls.toString());
			commentMaps.put("attachmentFileUrl", attachmentFileUrls.toString());
			String entityJson = JsonUtils.toJson(commentMaps);
			requestParamsClient.add("entityData", entityJson);

			// share
			requestParamsClient.add("sharedUserIds",
					userIds == null ? "" : JsonUtils.toJson(userIds));
			requestParamsClient.add("sharedBizUnitIds",
					bizUnitIds == null ? "" : JsonUtils.toJson(bizUnitIds));
			requestParamsClient.add("sharedRoleIds",
					roleIds == null ? "" : JsonUtils.toJson(roleIds));
			requestParamsClient.add("shareAll",
					shareAllUser == null ? "" : shareAllUser);

			submitCommentRequest("mobileApp/createActivityAndShare",
					requestParamsClient);
		}
	}

	private void submitCommentRequest(final String urlSuffix,
			final RequestParams requestParamsClient) {
		// An error response shows the server message and dismisses the dialog. A normal success
		// reloads the thread with the same criteria and clears the form only when noComment is
		// "no", then dismisses the dialog.
		HttpUtils.post(urlSuffix, requestParamsClient, new WiseResponseHandler() {

			@Override
			public void onSuccess(final String response) {
				if (JsonUtils.isError(response)) {
					ToastUtils.showToast(GenericCommentActivity.this, JsonUtils
							.extractMessage(response));
					DialogUtils.dismissLoading();
					return;
				}

				if (noComment.equals("no")) {
					ToastUtils.showToast(GenericCommentActivity.this, LanguageManager
							.translateWithFallback("comment", "success"));

					String criteria = buildCommentCriteria();
					loadComments("Comment", criteria, commentFieldNames);
					resetCommentForm();
				}
				DialogUtils.dismissLoading();
			}

			// Failure handling is left to WiseResponseHandler.
			@Override
			public void onFailure(final int statusCode, final Header[] headers,
					final byte[] errorResponse, final Throwable e) {
				super.onFailure(statusCode, headers, errorResponse, e);
			}

		});
	}

	/**
	 * Replaces the lists and buffers with new instances instead of clearing them. Delete listeners
	 * created after this point capture the new photoUrls, and DeleteAttachClickListener tells
	 * photos apart by comparing its list with that field by identity.
	 */
	protected void resetCommentForm() {
		attachmentUrls = new ArrayList<String>();
		photoUrls = new ArrayList<String>();
		voiceUrls = new ArrayList<String>();

		pendingFileList = new ArrayList<String>();

		bizUnitIds = new ArrayList<String>();
		bizUnitNames = new ArrayList<String>();
		roleIds = new ArrayList<String>();
		roleNames = new ArrayList<String>();
		displayNames = new ArrayList<String>();
		userIds = new ArrayList<String>();
		shareAllUser = null;

		voiceFileUrls = new StringBuffer();
		attachmentFileUrls = new StringBuffer();
		photoFileUrls = new StringBuffer();
		uploading = false;
		uploadReady = true;

		// Clearing the containers also drops the old delete listeners, which still hold references
		// to the replaced lists.
		commentEditText.setText("");
		photoContainerLayout.removeAllViews();
		attachContainerLayout.removeAllViews();
		voiceContainerLayout.removeAllViews();

		photoLayout.setVisibility(View.GONE);
		attachLayout.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.GONE);
	}

	/**
	 * Runs when the content area is tapped. It makes the field focusable in touch mode before
	 * requesting focus, then opens the keyboard on it.
	 */
	private void focusCommentInput() {
		commentEditText.setFocusableInTouchMode(true);
		commentEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) commentEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(commentEditText, 0);
	}

	private void checkCommentPrivilege() {
		// Asks the server about a single code, Privileges.ALLOW_COMMENT, for this object. The
		// reply is a map from code to boolean.
		List<Integer> privilegeCodeList = new ArrayList<Integer>();
		privilegeCodeList.add(Privileges.ALLOW_COMMENT.getCode());
		RequestParams requestParamsClient = new RequestParams();
		requestParamsClient.put("pCodeList", JsonUtils.toJson(privilegeCodeList));
		requestParamsClient.put("objectId", objectId);

		HttpUtils.post("mobileApp/checkPrivilegesOn", requestParamsClient,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(final String response) {
						LogUtils.debug("AsyncHttpClient", response);

						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(GenericCommentActivity.this, JsonUtils
									.getErrorMessage(response, ""));
							return;
						}

						// The response arrives after onCreate has returned. hasCommentPrivilege
						// takes the map's value under 307, and a null map gives false.
						Map<Integer, Boolean> privilegeMaps = JsonUtils.fromJson(
								response, new TypeToken<Map<Integer, Boolean>>() {
								});
						hasCommentPrivilege = privilegeMaps != null ? privilegeMaps
								.get(307) : false;

					}
				});
	}

	/**
	 * Must run before setListeners, which attaches listeners to these views.
	 */
	private void bindViews() {
		// header
		backImg = findViewById(R.id.generic_comment_list_item_activity_back_img);
		saveButton = findViewById(R.id.generic_comment_list_item_activity_save_btn);
		titleText = findViewById(R.id.generic_comment_list_item_activity_title_tv);
		commentEditText = findViewById(R.id.generic_comment_list_item_activity_comment_describe);
		progressBar = findViewById(R.id.generic_comment_list_item_activity_progressbar);
		commentContentLayout = findViewById(R.id.generic_comment_list_item_activity_comment_content_layout);
		faceImg = findViewById(R.id.generic_comment_list_item_activity_face_img);
		atImg = findViewById(R.id.generic_comment_list_item_activity_at_img);
		voiceImg = findViewById(R.id.generic_comment_list_item_activity_voice_img);
		photoImg = findViewById(R.id.generic_comment_list_item_activity_photo_img);
		attachmentImg = findViewById(R.id.generic_comment_list_item_activity_attachment_img);

		// picture
		photoLayout = findViewById(R.id.generic_comment_list_item_activity_photo_Layout);
		photoContainerLayout = findViewById(R.id.generic_comment_list_item_activity_photo_container_layout);

		// attach
		attachLayout = findViewById(R.id.generic_comment_list_item_activity_attach_layout);
		attachContainerLayout = findViewById(R.id.generic_comment_list_item_activity_attach_container_layout);

		// audio
		voiceLayout = findViewById(R.id.generic_comment_list_item_activity_voice_Layout);
		voiceContainerLayout = findViewById(R.id.generic_comment_list_item_activity_voice_container_layout);

		bottomLayout = findViewById(R.id.generic_comment_list_item_activity_bottom_layout);
		voiceToolLayout = findViewById(R.id.generic_comment_list_item_activity_more_voice_lay);
		emojiWidget = findViewById(R.id.generic_comment_list_item_activity_more_face_package_lay);

		listView = findViewById(R.id.generic_comment_list_item_activity_lv);
		emptyText = findViewById(R.id.generic_comment_list_item_activity_emptyText);
	}

	private void loadComments(final String entityName, final String criteria,
			final String fieldNames) {
		// Asks for rows from offset 0, at most 9999, so the whole thread arrives as one page. This
		// runs from onCreate, after a send, after a delete and when the reply activity returns.
		RequestParams requestParamsClient = new RequestParams();
		requestParamsClient.put("firstResult", "0");
		requestParamsClient.put("maxResults", "9999");
		requestParamsClient.put("entityName", entityName);
		requestParamsClient.put("fieldNames", fieldNames);
		requestParamsClient.put("criteria", criteria);

		HttpUtils.post("mobileApp/queryListView", requestParamsClient,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(final String response) {
						LogUtils.debug("AsyncHttpClient", response);

						if (JsonUtils.isError(response)) {
							ToastUtils.showToast(GenericCommentActivity.this, JsonUtils
									.getErrorMessage(response, ""));
							return;
						}

						commentListData = JsonUtils.parseDynamicList(response);

						// Called for each row to fill what the adapter itself does not: the reply
						// label, rich text, the three media sections, the relative date and the
						// avatar.
						OnGetViewListener2 listener = new OnGetViewListener2() {

							@Override
							public void onGetView(final int position, final View view,
									final ViewGroup parent,
									final Map<String, String> dynamicLineData) {

								String createdOn = dynamicLineData.get("createdOn");
								String content = dynamicLineData.get("content");
								String myAvatar = dynamicLineData.get("myAvatar");

								ImageView img = view
										.findViewById(R.id.event_phone_content_adapter_head);
								TextView createdOnTextView = view
										.findViewById(R.id.event_phone_content_adapter_CreatedOn);
								AtAndFaceTextView contentTextView = view
										.findViewById(R.id.event_phone_content_adapter_Content);
								TextView parentCommentIdCreatedByTextView = view
										.findViewById(R.id.event_phone_content_adapter_parentCommentId_CreatedBy);

								LinearLayout attachGridView = view
										.findViewById(R.id.event_detail_activity_comment_attach_gridview);
								GridView photoGridView = view
										.findViewById(R.id.event_detail_activity_comment_photo_gridview);
								LinearLayout voiceGridView = view
										.findViewById(R.id.event_detail_activity_comment_voice_gridview);

								// Takes the creator of the replied-to comment and falls back to
								// the row's own creator. The "replyTo" label appears only when the
								// parent creator is non-empty, so the fallback never shows up in
								// the label.
								String createdBy = dynamicLineData
										.get("parentCommentId.createdBy");

								if (createdBy == null || createdBy.equals("")
										|| createdBy == "") {
									createdBy = dynamicLineData.get("createdBy");
								}

								if (dynamicLineData
										.get("parentCommentId.createdBy") != null
										&& !dynamicLineData.get("parentCommentId.createdBy")
												.equals("")) {
									parentCommentIdCreatedByTextView
											.setText(LanguageManager
													.translate("replyTo")
													+ createdBy);
								} else {
									parentCommentIdCreatedByTextView.setText("");
								}

								contentTextView.setTextColor(getResources().getColor(
										R.color.deep_dark_gray));

								// Renders the content with the row's sharingAt value, which
								// AtAndFaceTextView uses alongside the text.
								contentTextView.setRichText(content,
										dynamicLineData.get("sharingAt"));

								// Each media field loses one leading and one trailing separator in
								// trimSeparator, then removeEdges trims "|||". Example:
								// "u1<sep>u2<sep>" becomes "u1<sep>u2" and splits into two URLs.
								String finalVoiceUrlsString = StringUtils2.removeEdges(
										trimSeparator(dynamicLineData.get("voiceFileUrl")),
										"|||");
								String finalVoiceDurationsString = StringUtils2
										.removeEdges(
												trimSeparator(
														dynamicLineData.get("voiceDurations")),
												"|||");
								String finalPhotoUrlsString = StringUtils2.removeEdges(
										trimSeparator(dynamicLineData.get("photoFileUrl")),
										"|||");
								String finalAttachmentUrlsString = StringUtils2
										.removeEdges(
												trimSeparator(
														dynamicLineData.get("attachmentFileUrl")),
												"|||");
								String finalAttachmentSizeString = StringUtils2
										.removeEdges(
												trimSeparator(dynamicLineData
														.get("attachmentFileSizes")),
												"|||");

								// The comment query asks no sizes, so a row without them shows no
								// attachments, as the approval detail does.
								if ((finalAttachmentUrlsString != null)
										&& (!"".equals(finalAttachmentUrlsString))
										&& (!"".equals(finalAttachmentSizeString))) {
									// URLs and sizes are paired by index, and showAttachments
									// parses each size with Long.parseLong.
									attachGridView.setVisibility(View.VISIBLE);
									String[] attachmentUrls = finalAttachmentUrlsString
											.split(FileTransfer.tripleBarPattern);
									String[] attachmentSizes = finalAttachmentSizeString
											.split(FileTransfer.tripleBarPattern);
									showAttachments(attachmentUrls, attachmentSizes,
											attachGridView);
								} else {
									attachGridView.setVisibility(View.GONE);
								}

								// Photos need only a URL list. The grid adapter gets the array,
								// and a tap opens the full-size viewer.
								if ((finalPhotoUrlsString != null)
										&& (!"".equals(finalPhotoUrlsString))) {
									photoGridView.setVisibility(View.VISIBLE);
									final String[] photoUrls = finalPhotoUrlsString
											.split(FileTransfer.tripleBarPattern);
									bindPhotoGrid(photoUrls, photoGridView);
								} else {
									photoGridView.setVisibility(View.GONE);
								}

								if ((finalVoiceUrlsString != null)
										&& (!"".equals(finalVoiceUrlsString))) {
									// Voice URLs and durations are paired by index in
									// showVoiceClips.
									voiceGridView.setVisibility(View.VISIBLE);
									String[] voiceUrls = finalVoiceUrlsString
											.split(FileTransfer.tripleBarPattern);
									String[] voiceDurations = finalVoiceDurationsString
											.split(FileTransfer.tripleBarPattern);
									showVoiceClips(voiceUrls, voiceDurations, voiceGridView);
								} else {
									voiceGridView.setVisibility(View.GONE);
								}

								// Passes the timestamp together with its single character at index
								// 10 to DateUtils.setRelativeDate.
								if (!createdOn.equals("")) {
									DateUtils.setRelativeDate(createdOnTextView,
											createdOn, createdOn.substring(10, 11));
								}

								if ((myAvatar == null) || (myAvatar.equals(""))) {
									img.setImageResource(R.drawable.default_avatar);
								} else {
									loadAvatar(myAvatar, img);
								}

							}

						};

						// Binds the views whose ids carry the prefix
						// "event_phone_content_adapter_" inside each event_phone_content_adapter
						// row; the listener above does the rest.
						DynamicListViewAdapter adapter = new DynamicListViewAdapter(
								GenericCommentActivity.this, commentListData,
								"event_phone_content_adapter_",
								R.layout.event_phone_content_adapter, null, null, listener);

						// A row tap passes the comment id and the creator id ("createdBy-value")
						// to showCommentMenu, which compares that id with the signed-in user.
						adapter.setOnItemClickListener(new ItemClickListener() {
							@Override
							public void onClick(final View view,
									final Map<String, String> dynamicLineData) {
								String createdBy = dynamicLineData.get("createdBy-value");
								String commentId = dynamicLineData.get("commentId");
								showCommentMenu(commentId, entityName, createdBy);
							}
						});

						// The empty view is set after the adapter, so the "no data" text shows
						// when the query returns no rows.
						listView.setAdapter(adapter);
						emptyText.setText(LanguageManager.translate("temporarilyNoData"));
						listView.setEmptyView(emptyText);
					}
				});
	}

	/**
	 * Removes one separator from the start and one from the end. Both checks test the original
	 * value, and the end cut applies to the already trimmed text. Example: "<sep>a<sep>" gives
	 * "a", and "a<sep>b<sep>" gives "a<sep>b".
	 */
	private String trimSeparator(String value) {
		String sep = FileTransfer.tripleBarSeparator;
		String trimmed = value;
		if (value.startsWith(sep)) {
			trimmed = value.substring(sep.length());
		}
		if (value.endsWith(sep)) {
			trimmed = trimmed.substring(0, trimmed.length() - sep.length());
		}
		return trimmed;
	}

	/**
	 * @Description 显示评论菜单
	 */
	private void showCommentMenu(final String commentId, final String entityName,
			final String createdBy) {
		// The translated labels serve as both key and value, and the LinkedHashMap keeps reply
		// above delete. Delete is offered only on the user's own comments.
		LinkedHashMap<String, String> menuOptions = new LinkedHashMap<String, String>();
		menuOptions.put(LanguageManager.translate("replyToComment"),
				LanguageManager.translate("replyToComment"));

		if (WiseApplication.getUserId().equals(createdBy)) {
			menuOptions.put(LanguageManager.translate("delete"),
					LanguageManager.translate("delete"));
		}

		MaskFloatMenuBuilder.showCenterMaskFloatMenu(this, 42, menuOptions,
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The click is matched by comparing the view's tag with the translated
						// labels. Reply refuses the user's own comment, and delete checks the
						// privilege first, then ownership again.
						if (v.getTag().equals(LanguageManager.translate("replyToComment"))) {
							MaskFloatMenuBuilder.hideMaskFloatMenu();
							if (!WiseApplication.getUserId().equals(createdBy)) {
								replyToComment(commentId);
							} else {
								ToastUtils.showToast(GenericCommentActivity.this,
										LanguageManager.translate("unableToReplyToMyself"));
							}

						} else if (v.getTag().equals(LanguageManager.translate("delete"))) {
							MaskFloatMenuBuilder.hideMaskFloatMenu();
							if (hasCommentPrivilege) {
								if (WiseApplication.getUserId().equals(createdBy)) {
									deleteComment(commentId, entityName);
								} else {
									ToastUtils.showToast(GenericCommentActivity.this,
											LanguageManager.translate(
													"userIsNotAuthorizedToDelete"));
								}
							} else {
								ToastUtils.showToast(GenericCommentActivity.this,
										LanguageManager.translate("noPrivilegeOperation"));
							}
						}
					}
				});

	}

	/**
	 * Deletes only after the user confirms. Any success response reloads the thread with the same
	 * criteria.
	 */
	private void deleteComment(final String commentId, final String entityName) {
		DialogUtils.showConfirmDialog(
				GenericCommentActivity.this,
				LanguageManager.translate("sureWantToDelete"), null,
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {

						RequestParams requestParams = new RequestParams();
						requestParams.add("entityName", entityName);
						requestParams.add("entityId", commentId);
						HttpUtils.post("mobileApp/deleteRelatedActivity", requestParams,
								new WiseResponseHandler() {
									@Override
									public void onSuccess(final String response) {
										String criteria = buildCommentCriteria();
										loadComments("Comment", criteria, commentFieldNames);
									}
								});

					}
				}).show();
	}

	/**
	 * Opens SendCommentActivity for request 2010 with noComment "no" and a null id sent as "".
	 * onActivityResult reloads the thread when that activity returns result code 2010.
	 */
	private void replyToComment(final String commentId) {
		if (hasCommentPrivilege) {
			Intent addCommentIntent = new Intent(GenericCommentActivity.this,
					SendCommentActivity.class);
			addCommentIntent.putExtra("objectId", objectId);
			addCommentIntent.putExtra("replyId", commentId == null ? "" : commentId);
			addCommentIntent.putExtra("noComment", "no");
			addCommentIntent.putExtra("shareFlag", shareFlag);
			startActivityForResult(addCommentIntent, 2010);
			ActivityTransitions.slideIn(this);
		} else {
			ToastUtils.showToast(GenericCommentActivity.this,
					LanguageManager.translate("permissionDenied"));
		}
	}

	private void bindPhotoGrid(final String[] photoUrls,
			final GridView photoGridView) {
		EventListPhotoGridViewAdapter photoGridAdapter = new EventListPhotoGridViewAdapter(
				this, photoUrls);
		photoGridView.setAdapter(photoGridAdapter);

		photoGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view,
							final int position, final long id) {
						// Opens the full-size viewer at the tapped index over the whole URL array
						// of this row.
						Intent intent = new Intent(GenericCommentActivity.this,
								EventBigImgsActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("photoUrls", photoUrls);
						startActivity(intent);
					}
				});
	}

	private void showAttachments(final String[] attachmentUrls,
			final String[] attachmentSizes, final LinearLayout attachContainer) {
		// Rows are recycled, so the container is emptied before one AttachView per URL is added.
		// The sizes array must be at least as long as the URL array.
		if (attachContainer != null)
			attachContainer.removeAllViews();
		for (int i = 0; i < attachmentUrls.length; i++) {
			final AttachView attachView = new AttachView(this);
			attachView.setAttachUrl(attachmentUrls[i]);
			attachView.setFileSize(Long.parseLong(attachmentSizes[i]));

			attachView.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					final String attachUrl = ((AttachView) v).getAttachUrl();
					downloadAttachment(attachUrl);
				}
			});
			attachContainer.addView(attachView);
		}
	}

	protected void downloadAttachment(final String url) {
		// Downloads into the "tempAttachment" cache. The progress dialog is created on the first
		// progress callback, and success dismisses it, clears the field and opens the file.
		FileTransfer.downloadFile(this, url, "tempAttachment", null,
				new BytesCallback() {
					@Override
					public void onSuccess(final byte[] bytes, final String filePath) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						openAttachment(filePath, true);
					}
				}, new TransferFailureListener() {

					@Override
					public void onFailure(final int statusCode,
							final Header[] headers, final byte[] errorResponse,
							final Throwable e) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ToastUtils.showToast(GenericCommentActivity.this, LanguageManager
								.translate("fileDownloadFailed"));
					}
				}, new TransferProgressListener() {

					@Override
					public void onProgress(final int progress, final int total) {
						if (progressDialog == null) {
							progressDialog = DialogUtils.showLoadingAndShow(
									GenericCommentActivity.this, false);
						}

					}
				}, false, null);
	}

	protected void openAttachment(final String filePath, final boolean exist) {
		FileOpener fo = new FileOpener(this);
		fo.openFile(this, filePath, exist);
	}

	/**
	 * One VoiceView per URL, each carrying the duration at the same index; a tap plays it through
	 * playVoice.
	 */
	private void showVoiceClips(final String[] voiceUrls,
			final String[] voiceDurations, final LinearLayout voiceContainer) {
		if (voiceContainer != null)
			voiceContainer.removeAllViews();
		for (int i = 0; i < voiceUrls.length; i++) {
			final VoiceView voiceView = new VoiceView(this);
			voiceView.setVoiceDuration(voiceDurations[i]);
			voiceView.setVoiceUrl(voiceUrls[i]);

			voiceView.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					playVoice(voiceView.getVoiceUrl(), voiceView.getIconImg());
				}
			});

			voiceContainer.addView(voiceView);
		}

	}

	protected void playVoice(final String voiceUrl, final ImageView iconImg) {
		// Plays from the "tempVoice" cache when the file is there and downloads it only otherwise.
		// A new icon animator is made for each call, while the player is created only once.
		final String tempVoicePath = FileCacheUtils.getExistingFilePath("tempVoice",
				voiceUrl);

		if (voicePlayer == null) {
			voicePlayer = new VoicePlayer(iconImg);
		}
		voiceImageLoader = new VoiceIconAnimator(iconImg);

		if (tempVoicePath != null) {

			voicePlayer.startPlayback(tempVoicePath, voiceImageLoader);
		} else {
			// No failure listener is passed, so a failed download plays nothing and shows nothing.
			FileTransfer.downloadFile(this, voiceUrl, "tempVoice", null,
					new BytesCallback() {
						@Override
						public void onSuccess(final byte[] bytes,
								final String filePath) {
							voicePlayer.startPlayback(filePath, voiceImageLoader);
						}
					}, null, null, false, null);
		}
	}

	/**
	 * LocalFilesActivity answers with result code 1004 and a "filepath" extra, which
	 * onActivityResult checks by result code only.
	 */
	private void openLocalFiles() {
		Intent intent = new Intent(this, LocalFilesActivity.class);
		intent.putExtra("attachParam", "eventAttach");

		startActivityForResult(intent, 1);
		ActivityTransitions.slideIn(this);
	}

	private void showPhotoSourceMenu(final View v) {
		photoMenuItems = new ArrayList<String>();
		photoMenuItems.add(LanguageManager.translate("uploadMobilePhonePhotos"));
		photoMenuItems.add(LanguageManager.translate("takePictureAndUpload"));

		QuickActionPopup2.show(v.getContext(), v, photoMenuItems, null,
				new com.popup.menu.listener.ItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						String menuItemString = photoMenuItems.get(position);
						if (menuItemString
								.equals(LanguageManager.translate("uploadMobilePhonePhotos"))) {
							// The gallery picker gets the current photos and URL buffer so it can
							// show the selection. It answers with result code 1112, which
							// onActivityResult uses to rebuild the photo list.
							Intent intent = new Intent();
							intent.setClass(GenericCommentActivity.this,
									EventImgFileListActivity.class);
							intent.putStringArrayListExtra("photolists", photoUrls);
							intent.putExtra("photobuffer", photoFileUrls.toString());
							startActivityForResult(intent, 1111);
						} else if (menuItemString
								.equals(LanguageManager.translate("takePictureAndUpload"))) {
							// 拍照
							cameraUri = getContentResolver().insert(
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new ContentValues());
							String wisePhotoCacheDir = android.os.Environment
									.getExternalStoragePublicDirectory(
											android.os.Environment.DIRECTORY_DCIM)
									.getAbsolutePath() + "/WisPhoto";

							File oFile = new File(wisePhotoCacheDir);
							if (!oFile.isDirectory()) {
								oFile.mkdirs();
							}

							// The timestamp in the name keeps each shot from overwriting an
							// earlier one in the DCIM folder.
							File tmpFile = new File(oFile, "wis_"
									+ System.currentTimeMillis() + ".jpg");
							// cameraUri ends as this file's file URI, so onActivityResult takes
							// the "file" branch and reads the path directly. The camera itself
							// gets the URI from FileTransfer.getFileUri.
							cameraUri = Uri.fromFile(tmpFile);

							Intent openCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							openCameraIntent.putExtra("orientation", 0);
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									FileTransfer.getFileUri(GenericCommentActivity.this,
											tmpFile));
							startActivityForResult(openCameraIntent, 0);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Two separate chains check requestCode and resultCode. The first covers the camera, the
		// preview and the gallery; the second covers the attachment, the mention picker and the
		// reply activity. The camera branch returns early, so the second chain is skipped.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// A file URI gives the path directly and triggers a media scan. Any other URI is
			// looked up in the content resolver, and the path is read from column 1.
			if ("file".equals(cameraUri.getScheme())) {
				cameraImagePath = cameraUri.getPath();
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						cameraUri));
			} else {
				Cursor cursor = getContentResolver().query(cameraUri, null,
						null, null, null);
				cursor.moveToFirst();
				cameraImagePath = cursor.getString(1);

			}

			Intent intentForPhoto = new Intent(this, EventBigImgsActivity.class);
			intentForPhoto.putExtra("photoUrls", new String[] { cameraImagePath });
			intentForPhoto.putExtra("state", "newTake");
			startActivityForResult(intentForPhoto, 1113);
			return;
		} else if (requestCode == 1113 && resultCode == 1114) {
			boolean isOriginal = intent.getBooleanExtra("isOriginal", false);
			if (photoUrls.size() > 0) {
				photoUploadIndex = photoUrls.size() + 1;
			}
			String imagePath = cameraImagePath;
			if (imagePath != null && !"".equals(imagePath)) {
				final int fileSize = Long.valueOf(new File(imagePath).length())
						.intValue();
				photoUrls.add(imagePath);
				if (isOriginal) {
					uploadReady = false;
					uploadFile(imagePath, "photo", true, fileSize, -1);
				} else {
					uploadReady = false; // from now, not once the photo is compressed
					ImageUtils.saveImageAsync(imagePath,
							new File(imagePath).getName(),
							new ImageUtils.PathCallback() {
								@Override
								public void onPathReady(final String thumbPath) {
									uploadFile(thumbPath, "photo", true, fileSize, -1);
								}
							});

				}
			}
		} else if (resultCode == 1112) {
			boolean isOriginal = intent.getBooleanExtra("isOriginal", false);
			photoUploadIndex = 1; // one past the kept photos, each counted below
			photoUrls.clear();
			photoFileUrls.setLength(0); // the kept photos' URLs are added back below
			// All old photo views are removed, because kept photos get new views below and new
			// ones get theirs on upload.
			photoContainerLayout
					.removeViews(0, photoContainerLayout.getChildCount());
			ArrayList<String> listFiles = intent
					.getStringArrayListExtra("files");
			if (listFiles.size() > 0) {
				DialogUtils.showLoading(GenericCommentActivity.this).show();
				photoLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < listFiles.size(); i++) {
					String imagePath = listFiles.get(i);
					if ((imagePath != null) && (!"".equals(imagePath))) {
						File file = new File(imagePath);
						photoUrls.add(imagePath);
						if (file.exists()) {
							uploadReady = false;
							final int fileSize = Long.valueOf(new File(imagePath).length())
									.intValue();
							if (isOriginal) {
								uploadFile(imagePath, "photo", true, fileSize, -1);
							} else {
								ImageUtils.saveImageAsync(imagePath,
										new File(imagePath).getName(),
										new ImageUtils.PathCallback() {
											@Override
											public void onPathReady(final String thumbPath) {
												uploadFile(thumbPath, "photo", true, fileSize,
														-1);
											}
										});
							}
						} else {
							photoFileUrls.append(imagePath + FileTransfer.tripleBarSeparator);
							photoUploadIndex++;
							addPhotoView(photoContainerLayout, imagePath, "fileUri");
						}
					}
				}
			} else {
				photoLayout.setVisibility(View.GONE);
			}
		}

		// Rejects a path already attached, files of 50 * 1024 * 1024 = 52,428,800 bytes or more,
		// and empty files. Otherwise addAttachmentView shows the file and starts its upload.
		if (resultCode == 1004) {
			// 获取返回的本地文件路径
			String localAttachPath = intent.getStringExtra("filepath");
			if ((localAttachPath != null) && (!"".equals(localAttachPath))) {
				if (!attachmentUrls.contains(localAttachPath)) {
					File file = new File(localAttachPath);
					if (file.length() < 50 * 1024 * 1024) {
						if (file.length() >= 1) {
							String fileSize = String
									.valueOf(Long.valueOf(file.length()).intValue());
							addAttachmentView(attachContainerLayout, localAttachPath,
									fileSize, "localAttachPath");
						} else {
							ToastUtils.showToast(GenericCommentActivity.this,
									LanguageManager.translate("notUploadEmptyFile"));
						}
					} else {
						ToastUtils.showToast(GenericCommentActivity.this,
								LanguageManager
										.translate("uploadFileSizeMustNotExceed50M"));
					}
				} else {
					ToastUtils.showToast(GenericCommentActivity.this,
							LanguageManager.translate("theAttachmentHasBeenUploadedTips"));
				}
			}
		} else if (requestCode == 1019 && resultCode == 1100) {
			// Snapshots of the old name lists let the code tell newly picked names from names that
			// were dropped.
			ArrayList<String> displayNamesTemp = new ArrayList<String>();
			ArrayList<String> bizUnitNamesTemp = new ArrayList<String>();
			ArrayList<String> roleNamesTemp = new ArrayList<String>();

			// saved old names
			if (this.displayNames != null) {
				displayNamesTemp.addAll(this.displayNames);
			}
			if (this.bizUnitNames != null) {
				bizUnitNamesTemp.addAll(this.bizUnitNames);
			}
			if (this.roleNames != null) {
				roleNamesTemp.addAll(this.roleNames);
			}

			StringBuffer showNamesStringBuffer = new StringBuffer();
			showNamesStringBuffer.delete(0, showNamesStringBuffer.length());

			// generate @ show Names
			this.userIds = intent.getStringArrayListExtra("userIdsList");
			this.displayNames = intent.getStringArrayListExtra("displayNameList");
			shareAllUser = intent.getStringExtra("shareAllUser");

			// A picked shareAll value is appended as "@value " again on every pick, ahead of the
			// names.
			if (shareAllUser != null && !"".equals(shareAllUser)) {
				showNamesStringBuffer.append("@" + shareAllUser + " ");
			} else {
				shareAllUser = "";
			}

			ArrayList<String> displayNamesList = new ArrayList<String>();

			if (displayNames != null) {
				displayNamesList.addAll(displayNames);
			}

			if (displayNamesTemp != null) {
				displayNamesList.removeAll(displayNamesTemp);
			}

			// Only names absent from the old list are appended. Example: old [A, B], new [B, C]
			// appends "@C ".
			if (displayNamesList.size() > 0) {
				for (String displayName : displayNamesList) {
					showNamesStringBuffer.append("@" + displayName + " ");
				}
			}

			this.bizUnitIds = intent.getStringArrayListExtra("bizUnitIdsList");
			this.bizUnitNames = intent.getStringArrayListExtra("bizUnitNameList");

			ArrayList<String> bizUnitNamesList = new ArrayList<String>();

			if (bizUnitNames != null) {
				bizUnitNamesList.addAll(bizUnitNames);
			}

			if (bizUnitNamesTemp != null) {
				bizUnitNamesList.removeAll(bizUnitNamesTemp);
			}

			if (bizUnitNamesList.size() > 0) {
				for (String bizUnitName : bizUnitNamesList) {
					showNamesStringBuffer.append("@" + bizUnitName + " ");
				}
			}

			this.roleIds = intent.getStringArrayListExtra("roleIdsList");
			this.roleNames = intent.getStringArrayListExtra("roleNameList");

			ArrayList<String> roleNavesList = new ArrayList<String>();

			if (roleNames != null) {
				roleNavesList.addAll(roleNames);
			}

			if (roleNamesTemp != null) {
				roleNavesList.removeAll(roleNamesTemp);
			}

			if (roleNavesList.size() > 0) {

				for (String roleName : roleNavesList) {
					showNamesStringBuffer.append("@" + roleName + " ");
				}

			}

			String comment = commentEditText.getText().toString()
					+ showNamesStringBuffer.toString();

			// remove all delete content
			displayNamesTemp.removeAll(this.displayNames);
			for (int i = 0; i < displayNamesTemp.size(); i++) {
				comment = comment
						.replace("@" + displayNamesTemp.get(i) + " ", "");
			}

			bizUnitNamesTemp.removeAll(this.bizUnitNames);
			for (int i = 0; i < bizUnitNamesTemp.size(); i++) {
				comment = comment.replace("@" + bizUnitNamesTemp.get(i) + " ",
						"");
			}

			roleNamesTemp.removeAll(this.roleNames);
			for (int i = 0; i < roleNamesTemp.size(); i++) {
				comment = comment.replace("@" + roleNamesTemp.get(i) + " ", "");
			}

			// Rebuilt as an emoji spannable so existing emoji still render, with the cursor placed
			// at the end.
			commentEditText.setText(EmojiManager.getInstance().toEmojiSpannable(this, comment));
			commentEditText.setSelection(commentEditText.getText().length());

		} else if (resultCode == 2010) {
			String criteria = buildCommentCriteria();
			loadComments("Comment", criteria, commentFieldNames);
		}
	}

	private void uploadFile(final String imagePath, final String type,
			final boolean delete, final int fileSize, final int voiceDuration) {
		// Any kind other than photo is registered with a null URL first, so sendComment waits for
		// it. Photos rely on uploadReady instead.
		uploading = true;
		if (!type.equals("photo")) {
			uploadedItemUrls.put(imagePath, null);
		}
		FileTransfer.uploadFile(this, imagePath, new TransferSuccessListener() {
			@Override
			public void onSuccess(final String bizKey, final String fileUrl) {
				if (!type.equals("photo")) {
					// An item deleted while it uploaded is no longer in uploadedItemUrls; its URL
					// is not kept.
					if (!uploadedItemUrls.containsKey(imagePath)) {
						progressBar.setVisibility(View.GONE);
						return;
					}
					uploadedItemUrls.put(imagePath, fileUrl);
				}
				if (type.equals("photo")) {

					// The URL and the view are added together, which keeps view positions and
					// buffer positions aligned for delete.
					appendUploadedUrl(photoLayout, fileUrl, photoFileUrls);
					addPhotoView(photoContainerLayout, fileUrl, "fileUri");

					Log.i("TAG", photoUploadIndex + "=======" + photoUrls.size());
					// Either the counter advances or the batch ends: the last photo sets
					// uploadReady, shows the success toast and closes the loading dialog.
					if (photoUploadIndex < photoUrls.size()) {
						photoUploadIndex = photoUploadIndex + 1;
					} else {
						uploadReady = true;
						ToastUtils.showToast(GenericCommentActivity.this,
								LanguageManager.translate("uploadSuccess"));
						DialogUtils.dismissLoading();
						uploading = false;
					}

				} else if (type.equals("file")) {
					// Attachment and voice URLs are appended in the order their uploads finish,
					// which can differ from view order.
					appendUploadedUrl(attachLayout, fileUrl, attachmentFileUrls);
				} else if (type.equals("voice")) {
					appendUploadedUrl(voiceLayout, fileUrl, voiceFileUrls);
				}
			}
		}, new TransferFailureListener() {

			@Override
			public void onFailure(final int statusCode, final Header[] headers,
					final byte[] errorResponse, final Throwable e) {
				progressBar.setVisibility(View.GONE);
				uploadedItemUrls.remove(imagePath); // a failed item is not sent and holds up no send
				// Only the first failure while uploading is set shows the toast and clears the
				// flags, so a send is possible again.
				if (uploading) {
					ToastUtils.showToast(GenericCommentActivity.this,
							LanguageManager.translate("uploadFail"));
					DialogUtils.dismissLoading();
					uploading = false;
					uploadReady = true;
				}

			}
		}, new TransferProgressListener() {

			@Override
			public void onProgress(final int progress, final int total) {
				// Turns the bytes sent into a percentage: 512 of 2048 gives 25. Each progress tick
				// also closes the loading dialog, so the progress bar takes its place.
				int bfb = (progress * 100) / total;
				updateUploadProgress(bfb, total);
				DialogUtils.dismissLoading();
			}
		}, Boolean.valueOf(delete), fileSize, voiceDuration);
	}

	/**
	 * Called from the upload progress callback with a 0 to 100 percentage as progress and the byte
	 * total as total; the bar's scale is fixed at 100.
	 */
	public void updateUploadProgress(final int progress, final int total) {
		if (progress < total) {
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
		}
	}

	/**
	 * Ignores a null or empty URL. Otherwise it reveals the section, hides the progress bar and
	 * appends the URL and a separator: "u1<sep>" plus u2 gives "u1<sep>u2<sep>".
	 */
	private void appendUploadedUrl(final LinearLayout sectionLayout,
			final String fileUrl, final StringBuffer fileUrls) {
		if ((fileUrl != null) && (!fileUrl.equals(""))) {
			sectionLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			fileUrls.append(fileUrl + FileTransfer.tripleBarSeparator);
		}
	}

	protected void addPhotoView(final LinearLayout photoContainerLayout,
			final String url, final String type) {
		PhotoView photoView = new PhotoView(this);
		// "localFilePath" decodes a bitmap sampled to fit 480x800, and "fileUri" loads by URL. The
		// callers shown here pass "fileUri".
		if (type.equals("localFilePath")) {
			photoView.setImageBitmap(ImageUtils.decodeSampledBitmap(url, 480, 800));
		} else if (type.equals("fileUri")) {
			photoView.setImageUrl(url);
		}

		// The listener captures the current photoUrls and photoFileUrls fields, so a photo view
		// made before a reset still points at the old instances.
		photoView.setOnDeleteClickListener(new DeleteAttachClickListener(
				photoContainerLayout, photoUrls, photoFileUrls, photoLayout, null));
		photoContainerLayout.addView(photoView);
	}

	protected void addAttachmentView(final LinearLayout attachmentContainerLayout,
			final String url, final String fileSizeStr, final String type) {
		// The path is recorded before anything else, so a second pick of the same file is caught
		// as a duplicate. Only the "localAttachPath" type starts an upload.
		attachmentUrls.add(url);
		final AttachView attachView = new AttachView(this);
		attachView.setDeleteVisible(true);
		int fileSize = Integer.parseInt(fileSizeStr);
		attachView.setAttachUrl(url);
		attachView.setFileSize(fileSize);

		if (type.equals("localAttachPath")) {
			uploadFile(url, "file", false, fileSize, -1);
		}

		attachView.setDeleteOnClickListener(new DeleteAttachClickListener(
				attachmentContainerLayout, attachmentUrls, attachmentFileUrls,
				attachLayout, null));
		attachmentContainerLayout.addView(attachView);
	}

	/**
	 * Splits the buffer, then rebuilds it without the entry at position, putting the separator
	 * back after each kept URL. Example: "a<sep>b<sep>c<sep>" at position 1 becomes
	 * "a<sep>c<sep>".
	 */
	private void removeUrlAt(final int position, final StringBuffer fileUrls) {
		String[] imageUrls = fileUrls.toString()
				.split(FileTransfer.tripleBarPattern);
		fileUrls.delete(0, fileUrls.length());
		for (int i = 0; i < imageUrls.length; i++) {
			if (i != position) {
				fileUrls.append(imageUrls[i]).append(FileTransfer.tripleBarSeparator);
			}
		}
	}

	private void loadAvatar(final String myAvatar, final ImageView img) {
		if ((myAvatar == null) || ("".equals(myAvatar))) {
			img.setImageResource(R.drawable.default_avatar);
		} else {
			// The view is tagged with the encoded URL before the load starts, and the default
			// avatar serves both while loading and on error.
			img.setTag(FileTransfer.encodeFileUrl(myAvatar));
			ImageLoader.displayImageWithError(GenericCommentActivity.this, img,
					myAvatar, Integer.valueOf(R.drawable.default_avatar),
					Integer.valueOf(R.drawable.default_avatar));
		}
	}

	/**
	 * One instance is attached to each photo, attachment or clip view. It removes the view, the
	 * list entry and, where known, the uploaded URL, and hides the section when its list becomes
	 * empty.
	 */
	class DeleteAttachClickListener implements View.OnClickListener {
		private LinearLayout container;
		private ArrayList<String> uploadList;
		private StringBuffer uploadedUrls;
		private LinearLayout segmentLayout;

		DeleteAttachClickListener(final LinearLayout attachmentContainerView,
				final ArrayList<String> uploadList,
				final StringBuffer uploadedUrls, final LinearLayout segmentLayout,
				final ImageView addOtherImageView) {
			this.container = attachmentContainerView;
			this.uploadList = uploadList;
			this.uploadedUrls = uploadedUrls;
			this.segmentLayout = segmentLayout;
		}

		public void onClick(final View v) {
			// The delete control sits two levels below the item view that was added to the
			// container, so the grandparent's index is the item's position in uploadList.
			View attachedView = (View) v.getParent().getParent();
			int position = container.indexOfChild(attachedView);
			container.removeViewAt(position);
			// A photo is shown only once uploaded, so its position also fits the URL buffer; an
			// attachment or voice clip is shown at once and its URL added in the order uploads
			// finished, so its own URL is removed, if its upload has finished.
			String url = uploadList != photoUrls ? uploadedItemUrls.remove(uploadList.get(position)) : null;
			uploadList.remove(position);
			if (uploadList.size() == 0) {
				segmentLayout.setVisibility(View.GONE);
			}
			if (uploadList == photoUrls) {
				removeUrlAt(position, uploadedUrls);
				if (!uploadReady) { // an uploaded photo leaves the count of a batch still uploading
					photoUploadIndex--;
				}
			} else if (url != null) {
				// The URL's own index in the buffer is looked up, because attachment and clip URLs
				// are stored in completion order rather than view order.
				removeUrlAt(Arrays.asList(uploadedUrls.toString().split(
						FileTransfer.tripleBarPattern)).indexOf(url), uploadedUrls);
			}
		}
	}

	/**
	 * Plays a recording from its local path. It replaces the shared voicePlayer and animator with
	 * new ones bound to this clip's icon.
	 */
	class VoicePlayClickListener implements View.OnClickListener {
		private String voiceUrl = null;
		private ImageView iconImage;

		public VoicePlayClickListener(final String voiceUrl,
				final ImageView iconImage) {
			this.voiceUrl = voiceUrl;
			this.iconImage = iconImage;
		}

		public void onClick(final View v) {
			voicePlayer = new VoicePlayer(iconImage);
			voiceImageLoader = new VoiceIconAnimator(iconImage);
			voicePlayer.startPlayback(voiceUrl, voiceImageLoader);
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// disable swipe in recording
		if (recordingActive && ev.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		// A press outside the bottom bar closes the voice tool or, failing that, the emoji panel,
		// and it is consumed so it doesn't also reach the view underneath.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			boolean inRangeOfView = ViewTouchUtils.isEventInsideView(bottomLayout, ev);

			if (!inRangeOfView && voiceToolLayout.getVisibility() == View.VISIBLE) {
				voiceToolLayout.setVisibility(View.GONE);
				return true;
			}

			if (!inRangeOfView && emojiWidget.getVisibility() == View.VISIBLE) {
				emojiWidget.setVisibility(View.GONE);
				return true;
			}
			Log.i("TAG", "inRangeOfView---" + inRangeOfView);
		}

		return super.dispatchTouchEvent(ev);
	}

	private void addVoiceRecording(final String fileName,
			final String duration) {
		// The recorder's file name is resolved under the app directory's temp folder.
		String physicalPath = FileCacheUtils.getAppDir() + File.separator
				+ "temp" + File.separator + fileName;
		if ((physicalPath != null) && (!"".equals(physicalPath))) {
			// At most three clips: with three already in voiceUrls a fourth is refused with a
			// toast.
			if (voiceUrls.size() < 3) {
				voiceUrls.add(physicalPath);
				addVoiceView(voiceContainerLayout, physicalPath, duration);
			} else {
				ToastUtils.showToast(GenericCommentActivity.this,
						LanguageManager.translate("uploadMaximumOf3"));
			}
		}
	}

	private void addVoiceView(final LinearLayout voiceContainerLayout,
			final String physicalPath, final String duration) {
		VoiceView voiceView = new VoiceView(this);
		voiceView.setVoiceDuration(duration);
		// The upload starts as soon as the view is made, with the duration parsed as an int and
		// passed to FileTransfer.
		int fileSize = Long.valueOf(new File(physicalPath).length()).intValue();
		uploadFile(physicalPath, "voice", false, fileSize,
				Integer.parseInt(duration));

		voiceView.setOnClickListener(new VoicePlayClickListener(physicalPath,
				voiceView.getIconImg()));
		voiceView.setDeleteOnClickListener(new DeleteAttachClickListener(
				voiceContainerLayout, voiceUrls, voiceFileUrls, voiceLayout, null));
		// Adding at the current child count keeps clips in the same order as voiceUrls, which
		// delete relies on for positions.
		voiceContainerLayout.addView(voiceView, voiceContainerLayout
				.getChildCount());
	}

	private void hideKeyboard() {
		// Skips hiding when the window's soft input mode is already STATE_HIDDEN, and needs a
		// focused view to supply the window token.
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
		// Closes both panels so neither is still open when the activity resumes.
		voiceToolLayout.setVisibility(View.GONE);
		emojiWidget.setVisibility(View.GONE);
	}
}
