/*
 * Shows the audit history of one record and lets the user act on it: agree, refuse, send back,
 * reconsider, reserve, revoke, recover a step, or pick a flow to submit or resubmit. The audit
 * JSON first arrives as an intent extra and is parsed by loadAuditFlowInfo, which sets which
 * action labels are visible and which next step and next auditors a submit will carry. Each server
 * action is posted through HttpUtils, and on success calls loadAuditHistories, which clears the
 * form and fetches fresh JSON before loadAuditFlowInfo runs again. Photos, attachments and
 * @mentions come back through onActivityResult; each finished upload appends its URL to
 * photoBuffer or attachmentBuffer, and submitAudit sends those buffers as separator-joined
 * strings.
 */
package com.velnorel.android.activity.customizable;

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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.activity.crm.account.AccountDetailActivity;
import com.velnorel.android.activity.crm.account.ContactDetailActivity;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.activity.crm.event.EventImgFileListActivity;
import com.velnorel.android.activity.crm.event.EventShareActivity;
import com.velnorel.android.activity.pushchat.support.ConfirmDialog;
import com.velnorel.android.adapter.crm.AuditFlowHistoryAdapter;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.ImageUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.NoScrollListView;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.i18n.TransferSuccessListener;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.multimedia.AttachView;
import com.velnorel.android.widget.multimedia.PhotoView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;
import com.popup.menu.listener.ItemClickListener;
import com.chat.emoji.EmojiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for most views, and BaseActivity's onClick runs before
 * the switch in onClick here.
 */
public class GenericAuditFlowListActivity extends BaseActivity {

	private NoScrollListView auditFlowList;
	private TextView emptyText;
	private ImageView backButton;
	private Button saveButton;
	private Button hideButton;
	private RelativeLayout saveLayout;
	private LinearLayout approvalLayout;
	private LinearLayout approvalStateLayout;
	private LinearLayout fileAndImageLayout;
	private LinearLayout photoLayout;
	private LinearLayout attachLayout;
	private LinearLayout photoContainerLayout;
	private LinearLayout attachContainerLayout;
	private RelativeLayout approvalContentLayout;
	private RelativeLayout approverLayout;
	private RelativeLayout closeFlowLayout;
	private TextView agreeText;
	private TextView refuseText;
	private TextView sendBackText;
	private TextView reconsiderText;
	private TextView reservationText;
	private TextView approverText;
	private TextView repealText;
	private TextView resubmitText;
	private ImageView photoImage;
	private ImageView attachmentImage;
	private ImageView atImage;
	private ImageView closeFlowImage;
	private GoogleIconTextView approverEmptyIcon;
	private GoogleIconTextView approverCloseIcon;
	private EditText describeEdit;
	/**
	 * A new instance is created on each loadAuditFlowInfo run that finds history entries; the row
	 * callbacks read and update its selected backward index.
	 */
	private AuditFlowHistoryAdapter historyAdapter;
	private String entityName;
	/**
	 * Holds the raw audit JSON: first the launching intent's extra, then each successful
	 * getAuditHistories response, which loadAuditFlowInfo parses again.
	 */
	private String auditFlowResponse;
	/**
	 * Sent as "id" or "recordId" in every server request this screen makes, and passed to the edit
	 * page opened after a reqError response.
	 */
	private String recordId;
	/**
	 * Shows the upload percentage; it is hidden again when a URL is appended or an upload fails.
	 */
	private ProgressBar progressBar;

	// 请求码与结果码
	private static final int PHOTO_VIEWER_RESULT = 1111;
	private static final int SHARE_AT_RESULT = 1019;
	/**
	 * A result code rather than a request code: the share picker returns it when a selection was
	 * made.
	 */
	private static final int SHARE_PICKED_RESULT = 1100;
	/**
	 * Compared with resultCode, not requestCode, so the attachment branch of onActivityResult runs
	 * for any request that ends with this result code.
	 */
	private static final int ATTACHFILEREUSLT = 1004;
	/**
	 * Request code for the camera intent; the picture is then shown in EventBigImgsActivity before
	 * it is uploaded.
	 */
	private static final int TAKE_PHOTO_RESULT = 0;
	private static final int MENTION_RESULT = 1111;
	// @提及相关
	private ArrayList<String> userIds, displayNames;
	private ArrayList<String> bizUnitIds, bizUnitNames;
	protected ArrayList<String> roleIds, roleNames;
	private String shareAllUser;
	/**
	 * User ids of the next step's auditors, filled from the nextAuditers JSON or from the auditor
	 * picker, and handed to AuditFlowNextAuditersActivity to preselect.
	 */
	protected ArrayList<String> nextAuditerIds;
	/**
	 * Local paths or URIs of the photos in the current selection, in the same order as the
	 * thumbnails in photoContainerLayout; its size tells uploadFile when a batch is complete.
	 */
	protected ArrayList<String> photoPaths;
	private ArrayList<String> attachPaths;
	/**
	 * Uploaded photo URLs, each followed by FileTransfer.tripleBarSeparator, sent as the photos
	 * parameter.
	 */
	protected StringBuffer photoBuffer;
	/**
	 * Uploaded attachment URLs in the order their uploads finished, each followed by the
	 * separator, sent as the attachments parameter.
	 */
	protected StringBuffer attachmentBuffer;
	// Each attachment upload's URL under its path, null while the upload runs (a save waits for
	// it); a delete removes its own attachment's URL by it.
	private HashMap<String, String> uploadedUrls = new HashMap<String, String>();
	/**
	 * The two translated choices of the photo source popup; the click handler tells them apart by
	 * text, not by position.
	 */
	private ArrayList<String> photoMenuItems;

	/**
	 * Ends up as the file URI of the picture the camera writes, and is read back when the
	 * TAKE_PHOTO_RESULT result arrives.
	 */
	private android.net.Uri captureUri;
	private String capturedPath;
	/**
	 * One-based number of the photo that the next finished upload stands for. When it reaches
	 * photoPaths.size() the batch counts as done. Example: three new photos start at 1; the first
	 * two uploads raise it to 2 and then 3, and the third sees 3 < 3 fail, so it ends the batch.
	 */
	private int photoIndex = 1;
	/**
	 * True from the start of any upload until a photo batch completes or an upload fails; the
	 * failure callback acts only while it is true.
	 */
	private boolean uploading;
	/**
	 * False while photo uploads are pending; submitAudit refuses to post until it is true again.
	 */
	protected boolean photoUploadDone = true;
	/**
	 * Toggled by the close-flow checkbox image and sent as the closeFlow parameter.
	 */
	private boolean closeFlow = false;
	/**
	 * Translation key of the send-back label, used both as a default comment and when a history
	 * row is chosen as the send-back target.
	 */
	private static final String SEND_BACK = "sendBack";
	/**
	 * Toggled by the skip-step row and sent only together with the send-back state -3.
	 */
	private boolean skipAuditStep;
	private ImageView skipStepImage;
	private TextView skipStepText;

	/**
	 * Visible only while send back is the chosen state; setAuditState hides it for every other
	 * state.
	 */
	private LinearLayout skipStepLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_audit_flow_list_activity);
		// The intent supplies the record id, its entity name for flow lookups and the edit page,
		// and the initial audit JSON that loadAuditFlowInfo parses.
		recordId = this.getIntent().getStringExtra("recordId");
		entityName = this.getIntent().getStringExtra("entityName");
		auditFlowResponse = this.getIntent()
				.getStringExtra("auditFlowResponse");
		// The collections start empty; resetAuditState replaces them with fresh ones after each
		// successful server action.
		photoPaths = new ArrayList<String>();
		attachPaths = new ArrayList<String>();
		photoBuffer = new StringBuffer();
		attachmentBuffer = new StringBuffer();
		nextAuditerIds = new ArrayList<String>();

		// Views must be bound before listeners are attached and before loadAuditFlowInfo sets
		// their visibility from the JSON.
		bindViews();
		bindListeners();
		loadAuditFlowInfo();
	}

	/**
	 * Looks up each view once from the layout; every other method assumes these fields are already
	 * set.
	 */
	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.generic_audit_flow_list_activity_back_btn);
		saveButton = (Button) findViewById(R.id.generic_audit_flow_list_activity_save_btn);
		hideButton = (Button) findViewById(R.id.generic_audit_flow_list_activity_gone_btn);
		saveLayout = (RelativeLayout) findViewById(R.id.generic_audit_flow_list_activity_save_layout);
		// 审批评论
		describeEdit = (EditText) findViewById(R.id.generic_audit_flow_list_activity_approval_describe);
		// 审批历史
		auditFlowList = (NoScrollListView) findViewById(R.id.generic_audit_flow_list_activity_audit_flow_lv);
		emptyText = (TextView) findViewById(R.id.generic_audit_flow_list_activity_list_emptyText);
		progressBar = (ProgressBar) findViewById(R.id.generic_audit_flow_list_activity_progressbar);
		approvalLayout = (LinearLayout) findViewById(R.id.generic_audit_flow_list_activity_approval_layout);
		approvalStateLayout = (LinearLayout) findViewById(R.id.generic_audit_flow_list_activity_approval_state_layout);
		fileAndImageLayout = (LinearLayout) findViewById(R.id.generic_audit_flow_list_activity_file_and_img_lay);
		photoLayout = (LinearLayout) findViewById(R.id.generic_audit_flow_list_activity_photo_Layout);
		photoContainerLayout = (LinearLayout) findViewById(R.id.generic_audit_flow_list_activity_photo_container_layout);
		attachLayout = (LinearLayout) findViewById(R.id.generic_audit_flow_list_activity_attach_layout);
		attachContainerLayout = (LinearLayout) findViewById(R.id.generic_audit_flow_list_activity_attach_container_layout);
		approvalContentLayout = (RelativeLayout) findViewById(R.id.generic_audit_flow_list_activity_approval_content_layout);
		approverLayout = (RelativeLayout) findViewById(R.id.generic_audit_flow_list_activity_approver_layout);
		closeFlowLayout = (RelativeLayout) findViewById(R.id.generic_audit_flow_list_activity_canClose_flow_lay);
		agreeText = (TextView) findViewById(R.id.generic_audit_flow_list_activity_approval_state_agree);
		refuseText = (TextView) findViewById(R.id.generic_audit_flow_list_activity_approval_state_refused);
		sendBackText = (TextView) findViewById(R.id.generic_audit_flow_list_activity_approval_state_send_back);
		reconsiderText = (TextView) findViewById(R.id.generic_audit_flow_list_activity_approval_state_reconsideration);
		reservationText = (TextView) findViewById(R.id.generic_audit_flow_list_activity_approval_timely_reservation);
		approverText = (TextView) findViewById(R.id.generic_audit_flow_list_activity_approver_content_tv);
		repealText = (TextView) findViewById(R.id.generic_audit_flow_list_activity_repeal_approval);
		resubmitText = (TextView) findViewById(R.id.generic_audit_flow_list_activity_resubmit_approval);
		photoImage = (ImageView) findViewById(R.id.generic_audit_flow_list_activity_photo_img);
		attachmentImage = (ImageView) findViewById(R.id.generic_audit_flow_list_activity_attachment_img);
		atImage = (ImageView) findViewById(R.id.generic_audit_flow_list_activity_at_img);
		closeFlowImage = (ImageView) findViewById(R.id.generic_audit_flow_list_activity_canClose_flow_img);
		approverEmptyIcon = (GoogleIconTextView) findViewById(R.id.generic_audit_flow_list_activity_approver_content_no_value);
		approverCloseIcon = (GoogleIconTextView) findViewById(R.id.generic_audit_flow_list_activity_approver_content_close);
		skipStepLayout = (LinearLayout) findViewById(R.id.generic_audit_flow_list_activity_skip_audit_step_lay);
		skipStepImage = (ImageView) findViewById(R.id.generic_audit_flow_list_activity_skip_audit_step_img);
		skipStepText = (TextView)findViewById(R.id.generic_audit_flow_list_activity_skip_audit_step_tv);
		skipStepText.setText(LanguageManager.translate("freeBackInfo"));

	}

	/**
	 * Called when the approval content area is tapped: it makes the comment box focusable, focuses
	 * it, then asks the input method to show the keyboard for it.
	 */
	private void showSoftKeyboard() {// 显示软键盘
		describeEdit.setFocusableInTouchMode(true);
		describeEdit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) describeEdit
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(describeEdit, 0);
	}

	/**
	 * The save button has its own ThrottledClickListener whose onSingleClick calls submitAudit;
	 * every other view listed here is handled by view id in this activity's onClick.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View v) {
				/* 提交审批 */
				submitAudit();
			}
		});
		hideButton.setOnClickListener(this);
		agreeText.setOnClickListener(this);
		refuseText.setOnClickListener(this);
		sendBackText.setOnClickListener(this);
		skipStepLayout.setOnClickListener(this);
		reconsiderText.setOnClickListener(this);
		reservationText.setOnClickListener(this);
		photoImage.setOnClickListener(this);
		attachmentImage.setOnClickListener(this);
		atImage.setOnClickListener(this);
		closeFlowImage.setOnClickListener(this);
		approvalContentLayout.setOnClickListener(this);
		approverLayout.setOnClickListener(this);
		repealText.setOnClickListener(this);
		resubmitText.setOnClickListener(this);
		// 在评论框内滑动时不让父布局拦截触摸事件
		describeEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.generic_audit_flow_list_activity_approval_describe:
					// Parents are told not to intercept for the whole gesture, so a drag inside
					// the box scrolls its text instead of the page; ACTION_UP gives interception
					// back.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
					break;
				}
				// Returning false lets the EditText handle the touch as usual for the cursor,
				// selection and scrolling.
				return false;
			}
		});
	}

	/**
	 * Rebuilds the visible actions and the next-step data from auditFlowResponse. It runs at
	 * creation and after each successful getAuditHistories call. Any JSON error, such as a missing
	 * histories array, stops the rest of the method and is only printed, so the views changed
	 * before that point keep their new state.
	 */
	private void loadAuditFlowInfo() {
		try {
			JSONObject jsonObject = new JSONObject(auditFlowResponse);
			JSONArray auditFlowArray = jsonObject.getJSONArray("histories");

			// Each capability is shown only when its key is present and true; a missing or null
			// key hides the action and sets the matching flag false.
			if (!jsonObject.isNull("currentAuditFlowStepCanFreeBack")
					&& jsonObject
							.getBoolean("currentAuditFlowStepCanFreeBack")) {
				canFreeBack = jsonObject
						.getBoolean("currentAuditFlowStepCanFreeBack");
				sendBackText.setVisibility(View.VISIBLE);
			} else {
				canFreeBack = false;
				sendBackText.setVisibility(View.GONE);

			}
			if (!jsonObject.isNull("canReservations")
					&& jsonObject.getBoolean("canReservations")) {
				canReservation = jsonObject.getBoolean("canReservations");
				reservationText.setVisibility(View.VISIBLE);
			} else {
				canReservation = false;
				reservationText.setVisibility(View.GONE);
			}
			if (!jsonObject.isNull("canReview")
					&& jsonObject.getBoolean("canReview")) {
				canReview = jsonObject.getBoolean("canReview");
				reconsiderText.setVisibility(View.VISIBLE);
			} else {
				canReview = false;
				reconsiderText.setVisibility(View.GONE);
			}
			if (!jsonObject.isNull("canRefuse")
					&& jsonObject.getBoolean("canRefuse")) {
				canRefuse = jsonObject.getBoolean("canRefuse");
				refuseText.setVisibility(View.VISIBLE);
			} else {
				refuseText.setVisibility(View.GONE);
				canRefuse = false;
			}

			// Resubmit is hidden first; only the branch without a current step can show it again.
			resubmitText.setVisibility(View.GONE);
			// While a step is active, revoke is offered only when recordCurrState is 0, the last
			// history entry has auditState 0, and that entry's auditor is the signed-in user.
			if (!jsonObject.isNull("recordCurrState")) {
				int recordCurrState = jsonObject.getInt("recordCurrState");
				jsonObject.getString("caller");
				// With no history entry, state stays -99, which never equals 0, so revoke stays
				// hidden.
				int state = -99;
				String auditerId = "";
				List<JSONObject> auditFlowList = JsonUtils.toJsonList(auditFlowArray);
				if (auditFlowList != null && auditFlowList.size() >= 1) {
					// The last element of histories is treated as the latest step.
					JSONObject itemObject = auditFlowList
							.get(auditFlowList.size() - 1);
					if (!itemObject.isNull("auditState")) {
						state = itemObject.getInt("auditState");
					}
					if (!itemObject.isNull("auditer")) {
						auditerId = itemObject.getJSONObject("auditer")
								.getString("userId");
					}
				}
				if (recordCurrState == 0 && state == 0
						&& WiseApplication.getUserId().equals(auditerId)) {
					repealText.setVisibility(View.VISIBLE);
				} else {
					repealText.setVisibility(View.GONE);
				}

			} else {
				repealText.setVisibility(View.GONE);
			}

			// A present recordCurrStep means an active step, so the approval form is set up.
			// Without it, only revoke, resubmit or submit can be offered, chosen by
			// recordCurrState.
			if (!jsonObject.isNull("recordCurrStep")) {
				if (!jsonObject.isNull("recordNextStep_id")) {
					nextStepId = jsonObject.getString("recordNextStep_id");
				} else {
					nextStepId = "";
				}

				if (!jsonObject.isNull("recordNextStep_canSelect")
						&& jsonObject.getBoolean("recordNextStep_canSelect")) {
					nextStepCanSelect = true;
				} else {
					nextStepCanSelect = false;
				}

				// The approver row appears only when a next step exists.
				if (!jsonObject.isNull("recordNextStep")) {
					approverLayout.setVisibility(View.VISIBLE);
					if (!jsonObject.isNull("nextAuditers")) {
						List<JSONObject> auditerItemList = JsonUtils.toJsonList(jsonObject
								.getJSONArray("nextAuditers"));

						// Builds comma-joined names for display and comma-joined ids for the
						// nextAuditers parameter, which starts empty from its initial value or
						// from resetAuditState. Example: auditors Ann (id 7) and Bo (id 9) give
						// "Ann,Bo" and "7,9".
						if (auditerItemList.size() > 0) {
							String names = "";
							for (JSONObject itemObject : auditerItemList) {
								nextAuditerIds.add(itemObject.getString("userId"));
								names = names + itemObject.getString("userName")
										+ ",";
								nextAuditers = nextAuditers
										+ itemObject.getString("userId") + ",";
							}
							// At least one auditor was added, so each string ends with a comma,
							// which is cut here.
							names = names.substring(0, names.length() - 1);
							nextAuditers = nextAuditers.substring(0,
									nextAuditers.length() - 1);
							approverText.setText(names);
						}
					}
					// The close-flow checkbox row is shown only when the current step allows
					// closing the flow.
					if (!jsonObject.isNull("currentAuditFlowStep_canClose")
							&& jsonObject
									.getBoolean("currentAuditFlowStep_canClose")) {
						closeFlowLayout.setVisibility(View.VISIBLE);
					} else {
						closeFlowLayout.setVisibility(View.GONE);
					}
				} else {
					// Without a next step, the approver text and nextAuditers are cleared, so a
					// submit sends an empty auditor list.
					approverLayout.setVisibility(View.GONE);
					approverText.setText("");
					nextAuditers = "";
				}
			} else {
				// Hides the whole form and every action, then reveals only what the record state
				// allows.
				saveLayout.setVisibility(View.GONE);
				approvalLayout.setVisibility(View.GONE);
				agreeText.setVisibility(View.GONE);
				refuseText.setVisibility(View.GONE);
				sendBackText.setVisibility(View.GONE);
				reconsiderText.setVisibility(View.GONE);
				reservationText.setVisibility(View.GONE);
				repealText.setVisibility(View.GONE);
				resubmitText.setVisibility(View.GONE);

				// isRepeal is read as a string and counts only when it is exactly "1".
				boolean isRepeal = false;
				if (!jsonObject.isNull("isRepeal")) {
					if ("1".equals(jsonObject.getString("isRepeal"))) {
						isRepeal = true;// true 可撤销
					}
				}
				if (!jsonObject.isNull("recordCurrState")) {
					int recordCurrState = jsonObject.getInt("recordCurrState");
					// Mapping as coded: state 1 with isRepeal shows revoke; -1 shows revoke and
					// resubmit; 2 or 5 show resubmit; 4 renames the agree label to submit; any
					// other value shows nothing. Without recordCurrState the agree label also
					// reads submit.
					if (recordCurrState == 1 && isRepeal) {
						repealText.setVisibility(View.VISIBLE);
						repealText.setText(LanguageManager
								.translate("revokeAuditFlow"));
					} else if (recordCurrState == -1) {
						repealText.setVisibility(View.VISIBLE);
						repealText.setText(LanguageManager
								.translate("revokeAuditFlow"));
						resubmitText.setVisibility(View.VISIBLE);
						resubmitText.setText(LanguageManager
								.translate("btnResubmit"));
					} else if (recordCurrState == 2
							|| recordCurrState == 5) {
						resubmitText.setVisibility(View.VISIBLE);
						resubmitText.setText(LanguageManager
								.translate("btnResubmit"));
					} else if (recordCurrState == 4) {
						// The agree label doubles as a submit button: onClick compares its text
						// and opens the flow picker when it reads submit.
						agreeText.setVisibility(View.VISIBLE);
						agreeText.setText(LanguageManager.translate("submit"));
					}
				} else {
					agreeText.setVisibility(View.VISIBLE);
					agreeText.setText(LanguageManager.translate("submit"));
				}
			}

			// The history is parsed again here because the list built earlier exists only inside
			// the recordCurrState branch.
			List<JSONObject> auditFlowList = JsonUtils.toJsonList(auditFlowArray);
			// With a missing or empty history, no adapter is set and the list keeps whatever it
			// showed before; the empty-view text is also set only inside this branch.
			if (auditFlowList != null && auditFlowList.size() > 0) {
				historyAdapter = new AuditFlowHistoryAdapter(
						GenericAuditFlowListActivity.this, jsonObject,
						auditFlowList);
				this.auditFlowList.setAdapter(historyAdapter);
				// Rows are wired through the adapter's view callback, so each row's buttons get
				// their own position and JSON item.
				historyAdapter
						.setOnGetViewListener(new AuditFlowHistoryAdapter.OnGetViewListener() {

							@Override
							public void onGetView(final int position, View convertView,
									ViewGroup parent, final JSONObject item) {
								TextView recoveryText = (TextView) convertView
										.findViewById(R.id.audit_flow_history_item_view_recorvery);
								Button backwardButton  = (Button) convertView.findViewById(R.id.audit_flow_history_item_view_backward);
								// Recover posts the row's historyId; a row without historyId
								// ignores the tap.
								recoveryText.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (!item.isNull("historyId")){
											try {
												String historyId = item.getString("historyId");
												recoverHistory(historyId);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

									}
								});
								backwardButton.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Tapping a row's backward button makes it the send-back
										// target: the adapter's selected index becomes this
										// position, backId takes its historyId, and the comment is
										// replaced with the send-back text. Tapping the selected
										// row again clears the index to -1 and backId to "".
										// Example: tap row 2, then tap row 2 again, and backId
										// ends up empty.
										if (historyAdapter.getSelectedBackwardIndex() != position){
											historyAdapter.setSelectedBackwardIndex(position);
											if (!item.isNull("historyId")){
												try {
													String historyId = item.getString("historyId");			
													backId = historyId;
													describeEdit.setText(LanguageManager.translate(SEND_BACK));
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										} else{
											historyAdapter.setSelectedBackwardIndex(-1);
											backId = "";
										}
										
										// Redraws the rows so the selection change shows.
										historyAdapter.notifyDataSetChanged();
									}
								});

							}
						});
				emptyText
						.setText(LanguageManager
								.translate("forTheTimeBeingTheresNothingDear"));
				this.auditFlowList.setEmptyView(emptyText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts historyId to mobileAudit/recorvery. On success it shows the four decision labels with
	 * their normal texts, undoing any earlier rename to submit or resubmit, and then reloads,
	 * which sets visibility again from the new JSON.
	 */
	private void recoverHistory(String historyId){
		RequestParams params = new RequestParams();
		params.put("historyId", historyId);
        HttpUtils.post("mobileAudit/recorvery",params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if(JsonUtils.hasError(response)){
                	ToastUtils.showToast(GenericAuditFlowListActivity.this,JsonUtils.getErrorMessage(response));
                }else{
                    ToastUtils.showToast(GenericAuditFlowListActivity.this,LanguageManager.translate("recallAuditFlowWasSuccessful"));
                    agreeText.setVisibility(View.VISIBLE);
                    refuseText.setVisibility(View.VISIBLE);
        			reconsiderText.setVisibility(View.VISIBLE);
        			reservationText.setVisibility(View.VISIBLE);

        			agreeText.setText(LanguageManager.translate("approval.status.agree"));
        			refuseText.setText(LanguageManager.translate("approval.status.refuse"));
        			reconsiderText.setText(LanguageManager.translate("approval.status.reconsideration"));
        			reservationText.setText(LanguageManager.translate("auditReservations"));
                    loadAuditHistories();
                }
            }
        });
	}

	/**
	 * The approver row opens the auditor picker only when this is true.
	 */
	private boolean nextStepCanSelect = false;
	/**
	 * -99 means no decision is chosen; otherwise it holds the code set by setAuditState.
	 */
	private int auditState = -99;
	/**
	 * The id of the next step, sent as nextStepId, or empty when the JSON gives none.
	 */
	private String nextStepId = "";
	/**
	 * Comma-joined user ids of the next auditors, sent as nextAuditers.
	 */
	private String nextAuditers = "";
	/**
	 * The historyId of the row chosen as the send-back target, or empty when no row is selected.
	 */
	private String backId = "";
	/**
	 * Copies of the capability flags from the last parsed JSON.
	 */
	private boolean canFreeBack = false;
	private boolean pendingFlag = false;
	private boolean canReview = false;
	private boolean canRefuse = false;
	private boolean canReservation = false;


	@Override
	public void onClick(View v) {

		super.onClick(v);

		// State codes sent to the server: agree 1, refuse -1, send back -3, reconsider 3,
		// reservation 7; -99 means none chosen.
		switch (v.getId()) {
		// Returns RESULT_OK with an empty intent, the same as the hardware back key.
		case R.id.generic_audit_flow_list_activity_back_btn:
			Intent backIntent = new Intent();
			setResult(Activity.RESULT_OK, backIntent);
			this.finish();
			break;
		case R.id.generic_audit_flow_list_activity_approval_state_agree:

			// The label text decides the action, because loadAuditFlowInfo may have renamed this
			// label: revoke text revokes, resubmit or submit text opens the flow picker, and
			// anything else chooses agree.
			String state = agreeText.getText().toString();
			if (LanguageManager.translate("revokeAuditFlow").equals(state)) {// 撤销
				revokeAudit();
			} else if (LanguageManager.translate("btnResubmit").equals(state) || LanguageManager.translate("submit").equals(state)) {// 重新提交
				showAuditFlowPicker(v);
			} else {
				setAuditState(1);// 同意
			}
			// historyAdapter is created only when history exists. With no history, the adapter
			// update is skipped.
			if (historyAdapter != null) {
				historyAdapter.setIsRefusedState(false);
				historyAdapter.notifyDataSetChanged();
			}
			break;

		case R.id.generic_audit_flow_list_activity_approval_state_refused:// 拒绝

			// When loadAuditFlowInfo has renamed the refuse label to resubmit, the tap opens the
			// flow picker and no state is chosen.
			String refuseLabel = refuseText.getText().toString();
			if (LanguageManager.translate("btnResubmit").equals(refuseLabel)) {// 重新提交
				showAuditFlowPicker(v);
				break;
			}
			setAuditState(-1);// 拒绝
			if (historyAdapter != null) {
				historyAdapter.setIsRefusedState(false);
				historyAdapter.notifyDataSetChanged();
			}
			break;

		// Send back is the only choice that sets the adapter's refused state to true; every other
		// choice sets false and redraws the list.
		case R.id.generic_audit_flow_list_activity_approval_state_send_back:// 打回
			setAuditState(-3);
			if (historyAdapter != null) {
				historyAdapter.setIsRefusedState(true);
				historyAdapter.notifyDataSetChanged();
			}
			break;

		case R.id.generic_audit_flow_list_activity_approval_state_reconsideration:// 重审
			setAuditState(3);
			if (historyAdapter != null) {
				historyAdapter.setIsRefusedState(false);
				historyAdapter.notifyDataSetChanged();
			}
			break;

		case R.id.generic_audit_flow_list_activity_approval_timely_reservation:// 及时预约

			setAuditState(7);
			if (historyAdapter != null) {
				historyAdapter.setIsRefusedState(false);
				historyAdapter.notifyDataSetChanged();
			}
			break;

		case R.id.generic_audit_flow_list_activity_repeal_approval:// 撤销
			revokeAudit();
			break;

		case R.id.generic_audit_flow_list_activity_resubmit_approval:// 重新提交
			showAuditFlowPicker(v);
			break;
		case R.id.generic_audit_flow_list_activity_skip_audit_step_lay://跳过下一审批人
            // Flips the skip flag and its checkbox image; submitAudit sends the value only with
            // the send-back state.
            if (skipAuditStep){
            	skipStepImage.setImageResource(R.drawable.checkbox_unselect);
            	skipAuditStep = false;
            } else {
            	skipStepImage.setImageResource(R.drawable.checkbox_selected);
            	skipAuditStep = true;
            }
            break;
		case R.id.generic_audit_flow_list_activity_approval_content_layout:// 审批描述
			showSoftKeyboard();
			break;

		case R.id.generic_audit_flow_list_activity_photo_img:// 图片
			showPhotoSourceMenu(v);
			break;
		case R.id.generic_audit_flow_list_activity_attachment_img:// 附件
			pickAttachmentFile();
			break;
		case R.id.generic_audit_flow_list_activity_at_img:// at

			// The current selections are passed so the picker opens with them checked; a selection
			// comes back with SHARE_PICKED_RESULT.
			Intent intent = new Intent(GenericAuditFlowListActivity.this,
					EventShareActivity.class);
			intent.putExtra("shareType", "AuditFlowAt");

			intent.putExtra("userIdsList", userIds);
			intent.putExtra("bizUnitIdsList", bizUnitIds);
			intent.putExtra("roleIdsList", roleIds);
			
			intent.putExtra("displayNameList", displayNames);
			intent.putExtra("bizUnitNameList", bizUnitNames);
			intent.putExtra("roleNameList", roleNames);
			
			startActivityForResult(intent, SHARE_AT_RESULT);
			ActivityTransitions.applyTransition(GenericAuditFlowListActivity.this);

			break;
		case R.id.generic_audit_flow_list_activity_approver_layout:// 选择审批人

			// The row opens the auditor picker, preselected with the current ids, only when the
			// next step allows choosing.
			if (nextStepCanSelect) {
				Intent auditersIntent = new Intent(
						GenericAuditFlowListActivity.this,
						AuditFlowNextAuditersActivity.class);
				auditersIntent.putStringArrayListExtra("AuditersIdList",
						nextAuditerIds);
				// The result is read in the requestCode 1111 branch of onActivityResult, which
				// parses SelectedNextAuditers.
				startActivityForResult(auditersIntent, MENTION_RESULT);
			}

			break;
		case R.id.generic_audit_flow_list_activity_canClose_flow_img:// 结束审批流程
			// Flips closeFlow and switches the checkbox background to match.
			if (closeFlow) {
				closeFlow = false;
				closeFlowImage
						.setBackgroundResource(R.drawable.unselected_item);
			} else {
				closeFlow = true;
				closeFlowImage.setBackgroundResource(R.drawable.selected_item);
			}
			break;
		// Hides the form and clears the chosen state, so a later submit shows the choose-state
		// toast until a decision is picked again.
		case R.id.generic_audit_flow_list_activity_gone_btn:
			approvalLayout.setVisibility(View.GONE);
			saveLayout.setVisibility(View.GONE);
			auditState = -99;
			agreeText
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
			refuseText
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
			reconsiderText
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
			break;
		}
	}

	/**
	 * 提交审批
	 */
	private void submitAudit() {
		// The comment is read once here and checked only against the empty string.
		String describe = describeEdit.getText().toString();
		// A state must be chosen and the comment must not be empty before the request is sent, and
		// no photo or attachment may still be uploading.
		if (!photoUploadDone || uploadedUrls.containsValue(null)) {
			// A null value in uploadedUrls marks an attachment whose upload is still running, so
			// containsValue(null) checks all attachments at once.
			ToastUtils.showToast(GenericAuditFlowListActivity.this,LanguageManager.translate("processingPleaseWait"));
		} else if (auditState == -99) {
			ToastUtils.showToast(GenericAuditFlowListActivity.this,LanguageManager.translate("pleaseSelectAuditStatusFirst"));
		} else if ("".equals(describe)) {
			ToastUtils.showToast(GenericAuditFlowListActivity.this,LanguageManager.translate("pleaseFillInTheApprovalCommentsFirst"));
		} else {
			// nextStepId and nextAuditers come from loadAuditFlowInfo or the auditor picker, the
			// two buffers hold the uploaded URLs, and backId is empty unless a history row is
			// selected.
			RequestParams params = new RequestParams();
			params.put("id", recordId);
			params.put("state", auditState);
			params.put("remark", describe);
			params.put("nextStepId", nextStepId);
			params.put("nextAuditers", nextAuditers);
			params.put("attachments", attachmentBuffer.toString());
			params.put("photos", photoBuffer.toString());
			params.put("closeFlow", closeFlow);
			// akipAuditStep is added only for send back (-3).
			if (-3 == auditState){
				params.put("akipAuditStep", skipAuditStep);
			}
			params.put("backId", backId);

			HttpUtils.post("mobileAudit/audit", params,
					new WiseResponseHandler() {

						@Override
						public void onSuccess(String response) {
							// Three outcomes: an error shows its message; a reqError shows a
							// message and opens the record's edit page; otherwise success is shown
							// and the screen reloads.
							if (JsonUtils.hasError(response)) {
								ToastUtils
										.showToast(
												GenericAuditFlowListActivity.this,
												JsonUtils
														.getErrorMessage(response));
							} else if (JsonUtils.hasKey(response, "reqError")) {

								// reqError is parsed as a map of codes to messages; the loop keeps
								// the last value it iterates, so only one message is shown when
								// there are several.
								Map<String, String> errorCode = JsonUtils
										.toMap(JsonUtils.getMessageByKey(
												response, "reqError"));
								String desc = "";
								for (String code : errorCode.keySet()) {
									desc = errorCode.get(code);
								}
								ToastUtils.showToast(
										GenericAuditFlowListActivity.this, desc);
								openRecordEditor();// 打开详情编辑页
							} else {
								ToastUtils
										.showToast(
												GenericAuditFlowListActivity.this,
												LanguageManager
														.translate("submitApprovalSuccessfully"));
								// Reloading also clears the comment, the uploads and the chosen
								// state.
								loadAuditHistories();
							}
						}
					});
		}
	}

	/**
	 * Opens the record's edit page. Account and Contact have their own activities and id extras,
	 * and any other entity uses GenericActivity with entityName. Each gets isFromAuditFlow true
	 * and its own request code: 9996, 9997 or 9998.
	 */
	private void openRecordEditor() {
		if ("Account".equals(entityName)) {
			Intent aIntent = new Intent(GenericAuditFlowListActivity.this,
					AccountDetailActivity.class);
			aIntent.putExtra("pageStatus", "EDITPAGE");
			aIntent.putExtra("accountId", recordId);
			aIntent.putExtra("isFromAuditFlow",true);
			aIntent.putExtra("pageEdit", "homePageEdit");
			startActivityForResult(aIntent, 9996);

		} else if ("Contact".equals(entityName)) {
			Intent aIntent = new Intent(GenericAuditFlowListActivity.this,
					ContactDetailActivity.class);
			aIntent.putExtra("pageStatus", "EDITPAGE");
			aIntent.putExtra("contactId", recordId);
			aIntent.putExtra("isFromAuditFlow",true);
			aIntent.putExtra("pageEdit", "contactPageEdit");
			startActivityForResult(aIntent, 9997);
		} else {
			Intent gIntent = new Intent(GenericAuditFlowListActivity.this,
					GenericActivity.class);
			gIntent.putExtra("entityName", entityName);
			gIntent.putExtra("entityId", recordId);
			gIntent.putExtra("isFromAuditFlow",true);
			gIntent.putExtra("pageStatus", "EDITPAGE");
			startActivityForResult(gIntent, 9998);
		}
	}

	/**
	 * Clears the local form first and then fetches getAuditHistories; on success it stores the
	 * response and parses it again. On an error response the form stays cleared while the old
	 * history stays on screen.
	 */
	protected void loadAuditHistories() {
		resetAuditState();
		RequestParams params = new RequestParams();
		params.put("id", recordId);
		HttpUtils.post("mobileAudit/getAuditHistories", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(
									GenericAuditFlowListActivity.this,
									JsonUtils.getErrorMessage(response));
						} else {
							auditFlowResponse = response;
							loadAuditFlowInfo();
						}
					}
				});
	}

	/**
	 * Returns the form to its starting state: new empty collections, no thumbnails or attachment
	 * views, cleared flags and next-step data, a hidden form, an empty comment, and unselected
	 * decision buttons.
	 */
	private void resetAuditState() {
		photoPaths = new ArrayList<String>();
		attachPaths = new ArrayList<String>();
		photoBuffer = new StringBuffer();
		attachmentBuffer = new StringBuffer();
		nextAuditerIds = new ArrayList<String>();

		// removeViews from 0 with the child count removes every child.
		photoContainerLayout.removeViews(0, photoContainerLayout.getChildCount());
		attachContainerLayout.removeViews(0,
				attachContainerLayout.getChildCount());
		photoLayout.setVisibility(View.GONE);
		attachLayout.setVisibility(View.GONE);
		uploading = false;
		photoUploadDone = true;
		closeFlow = false;
		closeFlowImage.setBackgroundResource(R.drawable.unselected_item);

		nextStepCanSelect = false;
		nextAuditers = "";
		nextStepId = "";
		// With -99, a submit needs a new decision before it will post.
		auditState = -99;

		saveLayout.setVisibility(View.GONE);
		describeEdit.setText("");
		agreeText
				.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
		refuseText
				.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
		reconsiderText
				.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
		reservationText
				.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
		approvalLayout.setVisibility(View.GONE);
		skipStepLayout.setVisibility(View.GONE);
		sendBackText
		.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
		
		skipStepImage.setImageResource(R.drawable.checkbox_unselect);
		skipAuditStep = false;
	}

	/**
	 * 撤销
	 */
	private void revokeAudit() {
		// Posts the record id to mobileAudit/revokeAudit; on success it shows a toast and reloads.
		RequestParams params = new RequestParams();
		params.put("id", recordId);
		HttpUtils.post("mobileAudit/revokeAudit", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (JsonUtils.hasError(response)) {
							ToastUtils
									.showToast(
											GenericAuditFlowListActivity.this,
											JsonUtils.getErrorMessage(response));
						} else {
							ToastUtils.showToast(
									GenericAuditFlowListActivity.this,
									LanguageManager
											.translate("successfulOperation"));
							loadAuditHistories();// 重新加载页面
						}
					}
				});
	}

	/**
	 * Flow id to display name from the last getAuditFlowsWithTips response; flowNames holds the
	 * same names in the map's key order, which is the order shown in the popup.
	 */
	private HashMap<String, String> flowIdToName;
	private ArrayList<String> flowNames;

	/**
	 * Asks the server which flows can be used for this record. An invalid response shows its
	 * message, an error shows a toast and a confirm dialog, a success map with entries opens a
	 * titled popup, and an empty or missing map shows the notSetFlow dialog. A valid response with
	 * no error and no success key does nothing.
	 */
	private void showAuditFlowPicker(final View anchor) {
		RequestParams params = new RequestParams();
		params.put("entity", entityName);
		params.put("recordId", recordId);

		HttpUtils.post("mobileAudit/getAuditFlowsWithTips", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (!JsonUtils.isValidResponse(response)) {
							ToastUtils
									.showToast(
											GenericAuditFlowListActivity.this,
											JsonUtils.getMessageOrDefault(
													response, ""));
						} else if (JsonUtils.hasError(response)) {
							ToastUtils
									.showToast(
											GenericAuditFlowListActivity.this,
											JsonUtils.getErrorMessage(response));
							ConfirmDialog.showQuickActionList(
									GenericAuditFlowListActivity.this,
									JsonUtils.getErrorMessage(response),
									LanguageManager.translate("btnConfirm"),
									20, null);
						} else {
							if (JsonUtils.hasKey(response, "success")) {

								Map<String, HashMap<String, String>> resultMap = JsonUtils
										.parseWithType(
												response,
												new TypeToken<HashMap<String, HashMap<String, String>>>() {
												});
								flowIdToName = resultMap.get("success");

								if (null != flowIdToName && flowIdToName.size() > 0) {
									flowNames = new ArrayList<String>();
									// Names are copied in the map's key order, so a popup position
									// maps back to a name.
									for (String s : flowIdToName.keySet()) {
										flowNames.add(flowIdToName.get(s));
									}
									QuickActionPopup2.showWithTitle(anchor
											.getContext(), anchor, flowNames, LanguageManager.translate("pleaseSelectAuditFlow"),new ItemClickListener() {
										
										@Override
										public void onItemClick(AdapterView<?> parent,
												View convertView, int position, long id) {
											// The chosen name is mapped back to its flow id by
											// scanning the map for a matching value.
											String item = flowNames.get(position);
											RequestParams params = new RequestParams();
											params.put("recordId", recordId);
											for (String s : flowIdToName.keySet()) {
												if (item.equals(flowIdToName.get(s))) {
													params.put("flowId", s);
												}
											}
											// The request carries recordId and the flowId found
											// for the chosen name.
											submitAuditFlow(params);
										}
									});
								} else {
									ConfirmDialog.showQuickActionList(
											GenericAuditFlowListActivity.this,
											LanguageManager
													.translate("notSetFlow"),
											LanguageManager
													.translate("btnConfirm"), 20,
											null);
								}
							}

						}

					}
				});

	}

	/**
	 * Starts the chosen flow for the record. On success it makes agree and refuse visible with
	 * their normal labels, resets the reconsider and reservation texts, then reloads, which
	 * decides the final visibility.
	 */
	private void submitAuditFlow(RequestParams params) {
		HttpUtils.post("mobileAudit/submit", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (JsonUtils.hasError(response)) {
							ToastUtils
									.showToast(
											GenericAuditFlowListActivity.this,
											JsonUtils.getErrorMessage(response));
						} else {
							ToastUtils.showToast(
									GenericAuditFlowListActivity.this,
									LanguageManager
											.translate("submitApprovalSuccessfully"));
							agreeText.setVisibility(View.VISIBLE);
							refuseText.setVisibility(View.VISIBLE);

							agreeText
									.setText(LanguageManager
											.translate("approval.status.agree"));
							refuseText
									.setText(LanguageManager
											.translate("approval.status.refuse"));
							reconsiderText
									.setText(LanguageManager
											.translate("approval.status.reconsideration"));
							reservationText
									.setText(LanguageManager
											.translate("auditReservations"));
							loadAuditHistories();
						}
					}
				});
	}

	/**
	 * Opens the form and stores the decision. It clears all five button backgrounds, then
	 * highlights the chosen one and fills a default comment. The skip-step row is shown only for
	 * send back. A code outside the five is still stored, but leaves every button unhighlighted.
	 */
	private void setAuditState(int state) {

		approvalLayout.setVisibility(View.VISIBLE);
		saveLayout.setVisibility(View.VISIBLE);
		skipStepLayout.setVisibility(View.GONE);
		this.auditState = state;

		agreeText
				.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
		refuseText
				.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
		reconsiderText
				.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
		reservationText
				.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
		sendBackText.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);

		if (state == 1) {
			agreeText
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
			fillApprovalComment("approval.status.agree");
		} else if (state == -1) {
			refuseText
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_refuse_bg);
			fillApprovalComment("approval.status.refuse");
		} else if (state == -3) {
			skipStepLayout.setVisibility(View.VISIBLE);
			sendBackText
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);
			fillApprovalComment(SEND_BACK);
		} else if (state == 3) {
			reconsiderText
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_reconsider_bg);
			fillApprovalComment("approval.status.reconsideration");
		} else if (state == 7) {
			reservationText
					.setBackgroundResource(R.drawable.approval_fragment_item_approval_timely_reservation_bg);
			fillApprovalComment("auditReservations");
		}

	}

	/**
	 * Replaces the comment with the chosen state's label only when the comment is empty or still
	 * exactly one of the five default labels, so typed text survives a change of decision.
	 * Example: a comment equal to the agree label becomes the refuse label when refuse is tapped,
	 * while any other text stays.
	 */
	private void fillApprovalComment(String commentKey) {
		ArrayList<String> approvalComment = new ArrayList<String>();
		approvalComment.add(LanguageManager.translate("approval.status.agree"));
		approvalComment.add(LanguageManager.translate("approval.status.refuse"));
		approvalComment.add(LanguageManager.translate(SEND_BACK));
		approvalComment
				.add(LanguageManager.translate("auditReservations"));
		approvalComment.add(LanguageManager
				.translate("approval.status.reconsideration"));
		String describe = describeEdit.getText().toString();
		if (StringUtils2.isEmpty(describe) || approvalComment.contains(describe)) {
			describeEdit.setText(LanguageManager.translate(commentKey));
		}
	}

	/**
	 * Request code 1 opens the local file list; its result is recognised by the ATTACHFILEREUSLT
	 * result code, not by this request code.
	 */
	private void pickAttachmentFile() {
		Intent intent = new Intent(this, LocalFilesActivity.class);
		intent.putExtra("attachParam", "eventAttach");
		startActivityForResult(intent, 1);
		ActivityTransitions.applyTransition(this);
	}

	/**
	 * Shows a two-item popup to choose gallery or camera; the choice is matched by its translated
	 * text.
	 */
	private void showPhotoSourceMenu(View v) {
		photoMenuItems = new ArrayList<String>();
		photoMenuItems.add(LanguageManager.translate("uploadMobilePhonePhotos"));
		photoMenuItems.add(LanguageManager.translate("takePictureAndUpload"));
		QuickActionPopup2.show(v.getContext(), v, photoMenuItems,null ,new ItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {

				String item = photoMenuItems.get(position);
				if (item.equals(LanguageManager
						.translate("uploadMobilePhonePhotos"))) {

					Intent intent = new Intent();
					intent.setClass(GenericAuditFlowListActivity.this,
							EventImgFileListActivity.class);
					// The gallery screen gets the current paths and buffer; its selection comes
					// back with result code 1112.
					intent.putStringArrayListExtra("photolists", photoPaths);
					intent.putExtra("photobuffer", photoBuffer.toString());
					startActivityForResult(intent, PHOTO_VIEWER_RESULT);
				} else if (item.equals(LanguageManager
						.translate("takePictureAndUpload"))) {

					// 打开照相机
					captureUri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new ContentValues());
					// The picture goes under DCIM/WisPhoto with a name based on the current time
					// in milliseconds; the folder is created if it does not exist yet.
					File file = new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
							.getAbsolutePath() + "/WisPhoto");
					if (!file.isDirectory()) {
						file.mkdirs();
					}
					file = new File(file, "wis_" + System.currentTimeMillis()
							+ ".jpg");
					// captureUri ends up as the plain file URI that onActivityResult uses in its
					// "file" scheme branch, while the camera gets the URI from
					// FileTransfer.getFileUri.
					captureUri = Uri.fromFile(file);

					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra("orientation", 0);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							FileTransfer.getFileUri(
									GenericAuditFlowListActivity.this, file));
					startActivityForResult(cameraIntent, TAKE_PHOTO_RESULT);

				}
			
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PHOTO_VIEWER_RESULT && resultCode == Activity.RESULT_OK) {// 选择审批人返回结果
			// SelectedNextAuditers is a JSON list of ContactBean. Ids and names are joined with
			// commas, and the trailing comma is dropped. Example: Ann (id 3) and Bo (id 5) give
			// nextAuditers "3,5" and the text "Ann,Bo".
			List<ContactBean> auditers = JsonUtils.parseWithType(data.getStringExtra("SelectedNextAuditers"),new TypeToken<List<ContactBean>>() {});
			String desc= "";
			nextAuditers = "";
			nextAuditerIds =  new ArrayList<String>();
			for (ContactBean contactBean : auditers) {
				nextAuditerIds.add(contactBean.getUserId());
				desc = desc+contactBean.getDisplayName()+",";
				nextAuditers = nextAuditers + contactBean.getUserId()+",";
			}

			desc = desc.substring(0, desc.length()-1);
			nextAuditers = nextAuditers.substring(0,nextAuditers.length()-1);
			approverText.setText(desc);

		}else if (requestCode == TAKE_PHOTO_RESULT
				&& resultCode == Activity.RESULT_OK) {

			// A file URI gives the path directly and is broadcast to the media scanner; any other
			// scheme has its path read from the content provider's row.
			String scheme = captureUri.getScheme();
			if ("file".equals(scheme)) {
				capturedPath = captureUri.getPath();
				Intent scanFileIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, captureUri);
				sendBroadcast(scanFileIntent);
			} else {
				Cursor cursor = getContentResolver().query(captureUri, null,
						null, null, null);
				cursor.moveToFirst();
				capturedPath = cursor.getString(1);
			}
			// The new picture is shown in EventBigImgsActivity with state newTake; a return with
			// result 1114 continues with the upload below.
			Intent intent = new Intent(this, EventBigImgsActivity.class);
			String[] imgs = { capturedPath };
			intent.putExtra("photoUrls", imgs);
			intent.putExtra("state", "newTake");
			startActivityForResult(intent, 1113);

		} else if (requestCode == 1113
				&& resultCode == 1114) {
			// isOriginal chooses between uploading the file as it is and compressing it first
			// through ImageUtils.saveImageAsync.
			boolean isOriginal = data.getBooleanExtra("isOriginal", false);
			// photoIndex is set one past the existing photos, so this photo's upload ends the
			// batch. Example: with 2 photos it becomes 3; after the add, the size is 3, so 3 < 3
			// fails and the upload marks the batch done.
			if (photoPaths.size() > 0) {
				photoIndex = photoPaths.size() + 1;
			}

			if (capturedPath != null && !"".equals(capturedPath)) {
				File file = new File(capturedPath);
				// The file size in bytes, as an int, passed on to uploadFile.
				final int size = Long.valueOf(file.length()).intValue();
				photoPaths.add(capturedPath);
				if (isOriginal) {
					photoUploadDone = false;
					uploadFile(capturedPath, "photo", true, size, -1);
				} else {
					photoUploadDone = false; // from now, not once the photo is compressed
					String path = capturedPath;
					ImageUtils.saveImageAsync(path, new File(path).getName(),
							new ImageUtils.PathCallback() {
								@Override
								public void onPathReady(String compressedPath) {
									uploadFile(compressedPath, "photo", true, size, -1);
								}
							});
				}
			}

		} else if (resultCode == 1112) {
			boolean isOriginal = data.getBooleanExtra("isOriginal", false);
			// photoIndex starts one past the photos of the new selection already uploaded: each
			// kept URL below adds one.
			photoIndex = 1;
			// The picker returns the full selection, so the old paths, URLs and thumbnails are
			// dropped first and then rebuilt from "files".
			photoPaths.clear();
			photoBuffer.setLength(0);
			photoContainerLayout.removeViews(0,
					photoContainerLayout.getChildCount());
			// 传过来的字符串数组
			ArrayList<String> picPath = data
					.getStringArrayListExtra("files");
			// The loading dialog stays until an upload reports progress, completes or fails; the
			// photo section is shown while the selection is not empty.
			if (picPath.size() > 0) {
				DialogUtils.showLoading(GenericAuditFlowListActivity.this).show();
				// Set once any existing local file starts uploading; if none did, no callback will
				// close the loading dialog, so it is dismissed below.
				boolean uploadStarted = false;
				((LinearLayout) photoContainerLayout.getParent().getParent())
						.setVisibility(View.VISIBLE);
				// Each non-empty path is added to photoPaths first, so the list counts local files
				// and kept URIs together, which photoIndex relies on. Example: local a, URI b and
				// local c give photoIndex 2 after b; the first finished upload raises it to 3 and
				// the second sees 3 < 3 fail and ends the batch.
				for (int i = 0; i < picPath.size(); i++) {
					String path = picPath.get(i);
					if (null != path && !"".equals(path)) {
						File file = new File(path);
						photoPaths.add(path);
						if (file.exists()) {
							photoUploadDone = false;
							uploadStarted = true;
							final int size = Long.valueOf(new File(path).length())
									.intValue();
							if (isOriginal) {
								uploadFile(path, "photo", true,size, -1);
							} else {
								ImageUtils.saveImageAsync(path,
										new File(path).getName(),
										new ImageUtils.PathCallback() {
											@Override
											public void onPathReady(
													String compressedPath) {
												uploadFile(compressedPath,
														"photo", true,size, -1);
											}
										});
							}
						} else {
							// Paths that do not exist locally are treated as already uploaded URIs
							// and kept and shown without uploading.
							photoBuffer.append(path + FileTransfer.tripleBarSeparator);
							photoIndex++;
							addPhotoThumbnail(photoContainerLayout, path,
									"fileUri");
						}
					}
				}
				if (!uploadStarted) {
					DialogUtils.dismissLoading();
				}
			} else {
				((LinearLayout) photoContainerLayout.getParent().getParent())
						.setVisibility(View.GONE);
			}

		}
		// Rejects a path already listed, a file of 50 MiB or more, and an empty file; otherwise it
		// adds the view and starts the upload.
		if (resultCode == ATTACHFILEREUSLT) { // 附件

			String path = data.getStringExtra("filepath"); // 路径
			if (null != path && !"".equals(path)) {
				if (!attachPaths.contains(path)) {
					File file = new File(path);
					// 1024 * 1024 * 50 is 52,428,800 bytes, so a file of exactly that size is
					// rejected.
					if (file.length() < 1024 * 1024 * 50) {
						// File.length() is 0 for a path that does not exist, so a missing file
						// gets the empty-file toast.
						if (file.length() >= 1) {
							int size = Long.valueOf(file.length()).intValue();
							addAttachmentItem(attachContainerLayout, path,
									String.valueOf(size), "localAttachPath");
						} else {
							ToastUtils.showToast(this,
									LanguageManager.translate("notUploadEmptyFile"));
						}
					} else {
						ToastUtils.showToast(this,
								LanguageManager.translate("uploadFileSizeMustNotExceed50M"));
					}

				} else {
					ToastUtils.showToast(this,
							LanguageManager.translate("theAttachmentHasBeenUploadedTips"));
				}
			}
		} else if (requestCode == SHARE_AT_RESULT && resultCode == SHARE_PICKED_RESULT) {// 分享页返回结果
			
			// Copies of the previous name lists are taken before the fields are overwritten, so
			// comparing old and new shows which names were added or removed.
			ArrayList<String> originalDislayNameList = new ArrayList<String>();
			ArrayList<String> originalBizUnitNameList = new ArrayList<String>();
			ArrayList<String> originalRoleNameList = new ArrayList<String>();
			
			ArrayList<String> dislayNameList = new ArrayList<String>();
			ArrayList<String> bizUnitNameList = new ArrayList<String>();
			ArrayList<String> roleNameList = new ArrayList<String>();
			
			if (displayNames != null){
				originalDislayNameList.addAll(displayNames);
			}
			
			if (bizUnitNames != null){
				originalBizUnitNameList.addAll(bizUnitNames);			
			}
			
			if (roleNames != null){
				originalRoleNameList.addAll(roleNames);
			}
			
			// Collects an "@name " token for each name that is new in this selection.
			StringBuffer atBuffer = new StringBuffer();
			atBuffer.delete(0, atBuffer.length());
			
			//user
            userIds = data.getStringArrayListExtra("userIdsList");
            displayNames = data.getStringArrayListExtra("displayNameList");
            // 全部用户
            shareAllUser = data.getStringExtra("shareAllUser");
			// A returned all-users value adds its own token; otherwise shareAllUser is stored as
			// "".
			if (shareAllUser != null && !"".equals(shareAllUser)){
				atBuffer.append("@"+shareAllUser+" ");
			} else{
				shareAllUser = "";
			}

			if (displayNames != null){
				dislayNameList.addAll(displayNames);
			}
			
			if (originalDislayNameList != null){
				dislayNameList.removeAll(originalDislayNameList);
			}
			
			// Only names missing from the previous list are appended, so opening the picker again
			// does not duplicate tokens. Example: before [Ann], now [Ann, Bo], so only "@Bo " is
			// added.
			if (dislayNameList.size() > 0){
				for (String s : dislayNameList){
					atBuffer.append("@"+s+" ");
				}
			}
					
			
			bizUnitIds = data.getStringArrayListExtra("bizUnitIdsList");
			bizUnitNames = data.getStringArrayListExtra("bizUnitNameList");
			
			if (bizUnitNames != null){
				bizUnitNameList.addAll(bizUnitNames);
			}
			
			if (originalBizUnitNameList != null){
				bizUnitNameList.removeAll(originalBizUnitNameList);
			}
			
			if (bizUnitNameList.size() > 0){
				for (String s : bizUnitNameList){
					atBuffer.append("@"+s+" ");	
				}
			}	
			
			roleIds = data.getStringArrayListExtra("roleIdsList");
			roleNames = data.getStringArrayListExtra("roleNameList");
						
			if (roleNames != null){
				roleNameList.addAll(roleNames);
			}
			
			if (originalRoleNameList != null){
				roleNameList.removeAll(originalRoleNameList);
			}
			
			if (roleNameList.size() > 0){
				for (String s : roleNameList){
					atBuffer.append("@"+s+" ");	
				}
			}	
			
			// The new tokens are appended to the end of the current comment.
			String finalString = describeEdit.getText().toString()+atBuffer.toString();

			// Names in the old list but not in the new one were deselected, and each of their
			// "@name " tokens is deleted wherever it appears. Example: before [Ann, Bo], now [Bo],
			// so "@Ann " is removed.
			originalDislayNameList.removeAll(displayNames);
			for (int i=0; i<originalDislayNameList.size(); i++){
				 finalString = finalString.replace("@"+originalDislayNameList.get(i)+" ", "");
			}
			
			originalBizUnitNameList.removeAll(bizUnitNames);
			for (int i=0; i<originalBizUnitNameList.size(); i++){
							
				finalString = finalString.replace("@"+originalBizUnitNameList.get(i)+" ", "");
			}

			originalRoleNameList.removeAll(roleNames);
			for (int i=0; i<originalRoleNameList.size(); i++){
							
				finalString = finalString.replace("@"+originalRoleNameList.get(i)+" ", "");
			}
        
			// The text is set as an emoji spannable, and the cursor moves to the end.
			describeEdit.setText(EmojiManager.getInstance().toEmojiSpannable(GenericAuditFlowListActivity.this,finalString));
			describeEdit.setSelection(describeEdit.getText().length());
		} 
	}

	

	/**
	 * Uploads one file through FileTransfer with success, failure and progress callbacks; type
	 * "photo" or "file" decides which buffer and container receive the URL. photoComppress,
	 * fileSize and photoindex go straight to FileTransfer.uploadFile.
	 */
	private void uploadFile(final String path, final String type,
			boolean photoComppress, int fileSize, int photoindex) {
		// Set for every upload, photo or attachment; the photo-batch end and the failure callback
		// clear it.
		uploading = true;
		FileTransfer.uploadFile(this, path, new TransferSuccessListener() {
			@Override
			public void onSuccess(String fileName, String fileURI) {
				if (type.equals("photo")) {
					appendUploadedPath(
							(LinearLayout) (photoContainerLayout.getParent()
									.getParent()), fileURI, photoBuffer);
					addPhotoThumbnail(photoContainerLayout, fileURI, "fileUri");
					Log.i("TAG", photoIndex + "=======" + photoPaths.size());
					// Counts finished photo uploads against photoPaths: before the last one
					// photoIndex goes up, and once it has reached the size the batch is done, so
					// the toast shows, the loading dialog closes and uploading clears.
					if (photoIndex < photoPaths.size()) {
						photoIndex++;
					} else {
						photoUploadDone = true;
						ToastUtils.showToast(GenericAuditFlowListActivity.this, LanguageManager.translate("uploadSuccess"));
						DialogUtils.dismissLoading();
						uploading = false;
					}
				} else if (type.equals("file")) {
					// An attachment deleted while it uploaded is no longer in uploadedUrls; its URL
					// is not kept.
					if (!uploadedUrls.containsKey(path)) {
						progressBar.setVisibility(View.GONE);
						return;
					}
					// Replacing the null placeholder with the URL lets submitAudit's
					// containsValue(null) check pass once every attachment has finished.
					uploadedUrls.put(path, fileURI);
					// Attachment URLs are appended in the order the uploads finish, not in the
					// order of the views.
					appendUploadedPath(
							(LinearLayout) (attachContainerLayout.getParent()
									.getParent()), fileURI, attachmentBuffer);

				}
			}
		}, new TransferFailureListener() {
			@Override
			public void onFailure(int errorNo, Header[] headers,
					byte[] errorResponse, Throwable e) {
				progressBar.setVisibility(View.GONE);
				uploadedUrls.remove(path); // a failed attachment is not sent and holds up no save
				// The failure toast and reset run only when uploading is true. uploadFile sets
				// it to true when an upload starts.
				if (uploading) {
					ToastUtils.showToast(GenericAuditFlowListActivity.this,
							LanguageManager.translate("uploadFail"));
					DialogUtils.dismissLoading();
					uploading = false;
					photoUploadDone = true;
				}
			}
		}, new TransferProgressListener() {

			@Override
			public void onProgress(int cur, int total) {
				// Percent from the byte counts, multiplied in int before dividing. Example: cur
				// 512 and total 2048 give 25.
				int progress = cur * 100 / total;
				updateUploadProgress(progress, total);
				// The modal loading dialog is dismissed at the first progress event, leaving the
				// progress bar as the indicator.
				DialogUtils.dismissLoading();
			}
		},photoComppress,fileSize,photoindex);
	}

	/**
	 * 显示并更新上传进度
	 * 
	 * @param cur
	 */
	public void updateUploadProgress(int cur, int max) {
		// The bar is shown and updated only while cur is below max; appendUploadedPath and the
		// failure callback hide it.
		if (cur < max) {
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(cur);
		}
	}

	private void appendUploadedPath(LinearLayout container,
			String uploadedPath, StringBuffer buffered) {
		// A null or empty URL is ignored; otherwise the section becomes visible and the URL is
		// appended with the separator, the format removeBufferEntry splits.
		if (uploadedPath != null && !uploadedPath.equals("")) {
			container.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			buffered.append(uploadedPath + FileTransfer.tripleBarSeparator);
		}
	}

	/**
	 * Adds a PhotoView to the container: "localFilePath" decodes the file, "fileUri" loads the
	 * URL, and any other param leaves the image empty. The delete listener holds the photoPaths
	 * list and photoBuffer that exist at this call; resetAuditState removes these views when it
	 * replaces them.
	 */
	protected void addPhotoThumbnail(LinearLayout container, String path,
			String param) {
		PhotoView imageView = new PhotoView(this);

		if (param.equals("localFilePath")) {
			imageView.setImageBitmap(ImageUtils.decodeSampledBitmap(path, 480,
					800));
		} else if (param.equals("fileUri")) {
			imageView.setImageUrl(path);
		}
		imageView.setOnDeleteClickListener(new ItemDeleteListener(container,
				photoPaths, photoBuffer, (LinearLayout) container.getParent()
						.getParent(), null));
		container.addView(imageView);
	}

	/**
	 * Records the path and shows an AttachView with a delete button and the file size; a local
	 * file then starts uploading.
	 */
	protected void addAttachmentItem(LinearLayout container, String path,
			String fileSize, String param) {
		attachPaths.add(path);

		AttachView attachView = new AttachView(this);
		attachView.setDeleteVisible(true);
		int size = Integer.parseInt(fileSize);
		attachView.setAttachUrl(path);
		attachView.setFileSize(size);
		if (param.equals("localAttachPath")) {
			// The null placeholder must be in place before uploadFile runs: onSuccess keeps a URL
			// only for a path still present as a key, and submitAudit waits while any value is
			// null.
			uploadedUrls.put(path, null);
			uploadFile(path, "file", false, size, -1);
		}
		attachView.setDeleteOnClickListener(new ItemDeleteListener(container,
				attachPaths, attachmentBuffer,
				(LinearLayout) container.getParent().getParent(), null));
		container.addView(attachView);

	}

	/**
	 * 移除点击项
	 * 
	 * @param pos
	 * @param buffer
	 */
	private void removeBufferEntry(int pos, StringBuffer buffer) {
		// Entries are stored as path + tripleBarSeparator, so splitting on the matching regex
		// gives one element per item. Trailing empty strings are dropped by split, so index pos
		// lines up with the entry's position.
		String[] temp = buffer.toString().split(
				FileTransfer.tripleBarRegularExpression);
		// The buffer is cleared and rebuilt with every entry except pos, each followed by the
		// separator. Example: entries a, b, c with pos 1 rebuild as a, c; a pos of -1 or past the
		// end keeps every entry.
		buffer.delete(0, buffer.length());
		for (int i = 0; i < temp.length; i++) {// 跳过被移除的项，其余重新拼接
			if (i != pos) {
				buffer.append(temp[i]).append(FileTransfer.tripleBarSeparator);
			}
		}
	}

	/**
	 * The hardware back key finishes with RESULT_OK, the same as the on-screen back button; other
	 * keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 点击手机自带返回键效果
		Intent intent = new Intent();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Delete handler shared by photo thumbnails and attachment views: layout is the item
	 * container, paths and buffer the matching list and URL buffer, and containerLayout the outer
	 * section hidden once the list is empty.
	 */
	class ItemDeleteListener implements View.OnClickListener {
		private LinearLayout layout;
		private ArrayList<String> paths;
		private StringBuffer buffer;
		private LinearLayout containerLayout;

		ItemDeleteListener(LinearLayout layout, ArrayList<String> paths,
				StringBuffer buffer, LinearLayout containerLayout,
				ImageView imageView) {
			this.layout = layout;
			this.paths = paths;
			this.buffer = buffer;
			this.containerLayout = containerLayout;
		}

		@Override
		public void onClick(View v) {
			// The delete control sits two levels below the item view, so its grandparent is the
			// child of layout that is removed.
			View item = (View) v.getParent().getParent();
			int pos = layout.indexOfChild(item);// 返回指定控件在容器中的位置
			layout.removeViewAt(pos);
			// The paths list and the container's child views stay in the same order, so one index
			// removes the item from both. A photo is shown only once uploaded, so its index also
			// fits the buffer; an attachment is shown at once and its URL added in the order uploads
			// finished, so its own URL is removed, if its upload has finished.
			String url = paths == attachPaths ? uploadedUrls.remove(paths.get(pos)) : null;
			paths.remove(pos);
			if (paths.size() == 0) {// 列表为空时隐藏容器
				containerLayout.setVisibility(View.GONE);
			}
			if (paths != attachPaths) {
				removeBufferEntry(pos, buffer);
				if (!photoUploadDone) {// an uploaded photo leaves the count of a batch still uploading
					photoIndex--;
				}
			} else if (url != null) {
				// The URL's index in the split buffer is its entry position, which
				// removeBufferEntry then drops.
				removeBufferEntry(Arrays.asList(buffer.toString().split(
						FileTransfer.tripleBarRegularExpression)).indexOf(url), buffer);
			}
		}
	}

}
