/*
 * Screen for recording one approval step: the user types an opinion, may pick a next approver,
 * adds photos plus at most three attachments and three voice clips, and can @-mention users or
 * business units before saving. onCreate reads approvalId, suggest and shareFlag from the
 * launching intent and wires the buttons; initToolbar, called at its end, creates the path lists
 * and URL buffers that every later result handler and upload uses. Each added file is uploaded at
 * once through uploadFile, which tracks it in uploadedUrls by file name and, on success, appends
 * its URL to that type's buffer; DeleteClickListener removes the view, the path and the URL
 * together. Save maps suggest and the chosen approver to an approval type and a finished flag and
 * posts them, with the joined URL buffers, in createApprovalHistory. A reply without an error
 * returns suggest to the caller with result code 2008.
 */
package com.velnorel.android.activity.crm.approval;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.addressbook.SelectAddressBookContactActivity;
import com.velnorel.android.activity.common.LocalFilesActivity;
import com.velnorel.android.activity.crm.event.EventImgFileListActivity;
import com.velnorel.android.activity.crm.event.EventShareActivity;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.ImageUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.VoiceIconAnimator;
import com.velnorel.android.utils.VoicePlayer;
import com.velnorel.android.utils.ViewTouchUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.utils.i18n.TransferSuccessListener;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.VoiceToolLayout;
import com.velnorel.android.widget.multimedia.AttachView;
import com.velnorel.android.widget.multimedia.PhotoView;
import com.velnorel.android.widget.multimedia.VoiceView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;
import com.popup.menu.listener.ItemClickListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class SendToNextApproverActivity extends BaseActivity {
	private ImageView backButton;
	private Button saveButton;
	private TextView approverContentText;
	private EditText approverEt;
	private GoogleIconTextView approverCloseIcon;
	private GoogleIconTextView approverNoValueIcon;
	private LinearLayout photoLayout;
	private LinearLayout photoContainerLayout;
	private LinearLayout attachLayout;
	private LinearLayout attachContainerLayout;
	private LinearLayout voiceLayout;
	private LinearLayout voiceContainerLayout;
	private LinearLayout shareLayout;
	private TextView shareContentText;

	private LinearLayout photoButton;
	private LinearLayout attachButton;
	private LinearLayout voiceButton;
	private LinearLayout atButton;
	/**
	 * Decision passed in by the caller; the code branches on "agree", "refuse" and "wait", and
	 * finishWithSuggest hands the same value back.
	 */
	private String suggest;
	private EmojiWidget emojiWidget;
	private ImageView faceButton;
	private InputMethodManager inputMethodManager;
	private RelativeLayout approverLayout;
	private RelativeLayout operationLayout;
	/**
	 * Read with a default of true; when false, the @ button shows a no-privilege toast instead of
	 * opening the share picker.
	 */
	private boolean shareFlag;
	/**
	 * Current @-share selection (user ids, display names, business unit ids and names); null until
	 * the share picker first returns, passed back into that picker so it opens with the same
	 * choices, and replaced on each return.
	 */
	private ArrayList<String> userIds;
	private String shareAllUser;
	private ArrayList<String> displayNames;
	private ArrayList<String> bizUnitIds;
	private ArrayList<String> bizUnitNames;
	/**
	 * Target of the camera capture, read back when request 0 returns; it is saved in
	 * onSaveInstanceState and restored in onCreate so it survives the activity being recreated
	 * while the camera runs.
	 */
	private Uri photoUri;
	/**
	 * Local paths of the shown items, in the same order as the child views of the matching
	 * container layout; DeleteClickListener relies on that shared index.
	 */
	private ArrayList<String> photoPaths;
	private ArrayList<String> attachPaths;
	private ArrayList<String> voicePaths;
	/**
	 * Uploaded URLs, each followed by FileTransfer.tripleBarSeparator, in the order the uploads
	 * finished; createApprovalHistory sends each buffer as one string.
	 */
	private StringBuffer photoUrls;
	private StringBuffer attachUrls;
	private StringBuffer voiceUrls;
	// Each upload's URL under its file name (a photo's compressed copy keeps the name), null while
	// the upload runs; a delete removes its own item's URL by it.
	private HashMap<String, String> uploadedUrls = new HashMap<String, String>();
	private ArrayList<String> menuItems;
	private ProgressBar progressBar;
	private VoiceIconAnimator voiceIconAnimator;
	private VoicePlayer voicePlayer;
	private String approverName;
    /**
     * Null means no next approver: set from the contact picker, cleared by the close icon, and
     * read by the save handler and createApprovalHistory.
     */
    private String nextApproverId = null;
    /**
     * True from the start of a recording until it is cancelled; while true, dispatchTouchEvent
     * swallows every touch event except ACTION_UP.
     */
    private boolean recording;
    private String approvalId;
    private VoiceToolLayout voiceToolLayout;
    /**
     * Set by the save handler to "1", "0" or "-1" just before createApprovalHistory, which copies
     * it into approvalData.
     */
    private String approvalFinished;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera target is restored first, since a capture result can arrive right after the
		// activity is recreated.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		
		setContentView(R.layout.send_to_next_approver_activity);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		progressBar = (ProgressBar) findViewById(R.id.send_to_next_approver_activity_progressbar);
		approverEt = (EditText) findViewById(R.id.send_to_next_approver_activity_approval_describe);
		backButton = (ImageView) findViewById(R.id.send_to_next_approver_activity_back_btn);
		saveButton = (Button) findViewById(R.id.send_to_next_approver_activity_save_btn);
		approverLayout = (RelativeLayout) findViewById(R.id.send_to_next_approver_activity_approver_layout);
		approverContentText = (TextView) findViewById(R.id.send_to_next_approver_activity_approver_content_tv);
		approverCloseIcon = (GoogleIconTextView) findViewById(R.id.send_to_next_approver_activity_approver_content_close);
		approverNoValueIcon = (GoogleIconTextView) findViewById(R.id.send_to_next_approver_activity_approver_content_no_value);
		operationLayout = (RelativeLayout) findViewById(R.id.send_to_next_approver_activity_operation_layout);
		emojiWidget = (EmojiWidget) findViewById(R.id.send_to_next_approver_activity_more_face_package_lay);
		faceButton = (ImageView) findViewById(R.id.send_to_next_approver_activity_face_package_btn);
		faceButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(emojiWidget.getVisibility()==View.VISIBLE){
					emojiWidget.setVisibility(View.GONE);
				}else{
					// Binding happens on each opening so picked emoji go into approverEt; the
					// voice panel and the keyboard are closed so only the emoji panel shows.
					emojiWidget.bindEditText(approverEt);
					emojiWidget.setVisibility(View.VISIBLE);
					voiceToolLayout.setVisibility(View.GONE);
					hideKeyboard();
				}
			}
		});
		approverEt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				emojiWidget.setVisibility(View.GONE);
			}
		});
		voiceToolLayout = (VoiceToolLayout) findViewById(R.id.send_comment_activity_more_voice_lay);
		// On finish, the recorded file name and duration go to addVoiceFile, which builds the full
		// path and enforces the limit of three clips.
		voiceToolLayout.setOnRecordingListener(new VoiceToolLayout.RecordingListener() {
			@Override
			public void onRecordStart() {
				recording = true;
			}
			@Override
			public void onRecordCancel() {
				recording = false;
			}
			@Override
			public void onRecordFinish(String filename,String duration) {
				voiceToolLayout.setVisibility(View.GONE);
				addVoiceFile(filename,duration);
			}
		});
		
		approverEt.setFocusable(true);
		approverEt.setFocusableInTouchMode(true);
		// Focuses the text box and asks for the keyboard so typing can start at once.
		approverEt.requestFocus();
	    InputMethodManager inputManager = (InputMethodManager)approverEt.getContext()
	    .getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputManager.showSoftInput(approverEt, 0);
		Intent intent = getIntent();
		
		approvalId = intent.getStringExtra("approvalId");
		suggest = intent.getStringExtra("suggest");
		shareFlag = intent.getBooleanExtra("shareFlag", true);

		// Only agree and wait offer a next approver; for refuse the row gets no click listener, so
		// nextApproverId stays null.
		if(suggest.equals("agree")||"wait".equals(suggest)){
			approverLayout.setVisibility(View.VISIBLE);
			approverLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(
							SendToNextApproverActivity.this,
							SelectAddressBookContactActivity.class);
					// The picker is asked for multiple selection, but handleSelectedContacts keeps
					// only the last contact it returns.
					intent.putExtra("selectfromActivity",
							"SendToNextApproverActivity");
					intent.putExtra("selectParam",
							"MultiSelect");
					// Request 1018 comes back in onActivityResult with RESULT_OK and the chosen
					// contacts as JSON.
					startActivityForResult(intent, 1018);
				}
			});
		}
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		approverCloseIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Clearing the id turns an agree into a final approval, since the save handler
			    // then sends finished "1".
			    nextApproverId = null;
			    approverContentText.setText("");
			    approverCloseIcon.setVisibility(View.GONE);
			    approverNoValueIcon.setVisibility(View.VISIBLE);
			}
		});
		
		saveButton.setOnClickListener(new ThrottledClickListener() {
			
			@Override
			protected void onSingleClick(View view) {
				// The loading dialog stays up until the server answers; onSuccess dismisses it.
				DialogUtils.showLoading(SendToNextApproverActivity.this).show();
				// Mapping traced from the branches: agree with no approver gives finished "1" and
				// type "1"; agree with an approver gives "0" and type "1"; refuse gives "-1" and
				// type "2"; wait gives "0" and type "3", passing the approver only when one is
				// set. approvalFinished is assigned first because createApprovalHistory reads the
				// field.
				if(suggest.equals("agree")){
                    if(nextApproverId == null) {
                        approvalFinished = "1";
                        createApprovalHistory(approverEt.getText().toString(), null, "1");
                    } else {
                        approvalFinished = "0";
                        createApprovalHistory(approverEt.getText().toString(), nextApproverId, "1");
                    }
                } else if(suggest.equals("refuse")) {
                    approvalFinished = "-1";
                    createApprovalHistory(approverEt.getText().toString(), null, "2");
                } else if (suggest.equals("wait")) {
                    if(nextApproverId != null) {
                        approvalFinished = "0";
                        createApprovalHistory(approverEt.getText().toString(), nextApproverId, "3");
                    }  else {
                        approvalFinished = "0";
                        createApprovalHistory(approverEt.getText().toString(), null, "3");
                    }
                }
			}
		});
		
		// Runs last in onCreate; the lists and buffers it creates must exist before any result or
		// upload callback arrives.
		initToolbar();
	}
	
private void initToolbar(){
		
		photoLayout = (LinearLayout) findViewById(R.id.send_to_next_approver_activity_photo_Layout);
		photoContainerLayout = (LinearLayout) findViewById(R.id.send_to_next_approver_activity_photo_container_layout);
		attachLayout = (LinearLayout) findViewById(R.id.send_to_next_approver_activity_attach_layout);
		attachContainerLayout = (LinearLayout) findViewById(R.id.send_to_next_approver_activity_attach_container_layout);
		voiceLayout = (LinearLayout) findViewById(R.id.send_to_next_approver_activity_voice_Layout);
		voiceContainerLayout = (LinearLayout) findViewById(R.id.send_to_next_approver_activity_voice_container_layout);
		shareLayout = (LinearLayout) findViewById(R.id.send_to_next_approver_activity_share_layout);
		shareContentText = (TextView) findViewById(R.id.send_to_next_approver_activity_share_content);
		atButton = (LinearLayout) findViewById(R.id.send_to_next_approver_activity_at_btn);
		photoButton = (LinearLayout) findViewById(R.id.send_to_next_approver_activity_photo_btn);
		attachButton = (LinearLayout) findViewById(R.id.send_to_next_approver_activity_attach_btn);
		voiceButton = (LinearLayout) findViewById(R.id.send_to_next_approver_activity_voice_btn);
		
		// Fresh, empty lists and buffers; the delete listeners and the uploads hold references to
		// these same objects.
		photoPaths = new ArrayList<String>();
		attachPaths = new ArrayList<String>();
		voicePaths = new ArrayList<String>();
		
		photoUrls = new StringBuffer();
		attachUrls = new StringBuffer();
		voiceUrls = new StringBuffer();
		attachButton.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SendToNextApproverActivity.this, LocalFilesActivity.class);
					intent.putExtra("attachParam", "eventAttach");
					// LocalFilesActivity answers with result code 1004 and the chosen path in
					// "filepath", which onActivityResult checks without looking at the request
					// code.
					startActivityForResult(intent, 1);
					ActivityTransitions.slideIn(SendToNextApproverActivity.this);
				}
			});
			
			atButton.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View view) {
				  if(shareFlag){
					  Intent intent = new Intent(SendToNextApproverActivity.this, EventShareActivity.class);
					  intent.putExtra("shareType", "NewApprovalShare");
					  // Passes the current selection so the share screen can show it; the lists
					  // are null when nothing has been picked yet.
					  intent.putExtra("userIdsList", userIds);
					  intent.putExtra("bizUnitIdsList", bizUnitIds);
					  intent.putExtra("displayNameList", displayNames);
					  intent.putExtra("bizUnitNameList", bizUnitNames);
					  // Request 1019 returns with result code 1100 and the new lists.
					  startActivityForResult(intent, 1019);
					  ActivityTransitions.slideIn(SendToNextApproverActivity.this);
				  }else{
					  Toast.makeText(SendToNextApproverActivity.this, LanguageManager.translate("noPrivilegeOperation"), Toast.LENGTH_SHORT).show();
				  }
				}
			});
			
			photoButton.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View view) {
					// Opens the two-item menu for choosing between the gallery and the camera.
					showAttachMenu(view);
				}
			});
			voiceButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
					// Uses the current focus's window token, when a view has focus, to hide the
					// keyboard before showing the voice panel.
					View focusView = getCurrentFocus();
					if (focusView != null) {
						imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					voiceToolLayout.setVisibility(View.VISIBLE);
					emojiWidget.setVisibility(View.GONE);
				}
			});
	}
	
	/**
	 * 显示选中的联系人,并保存其id
	 * @param data
	 */
	private void handleSelectedContacts(Intent data) {
		// The "list" extra is JSON for a List<ContactBean>, parsed with Gson through a TypeToken
		// so the element type is kept.
		String contactsString = data.getStringExtra("list");
		Gson gson = new Gson();
		Type type = new TypeToken<List<ContactBean>>() {}.getType();
		List<ContactBean> contactBeanslList = gson.fromJson(contactsString, type);
		approverName = new String();
		// Each pass overwrites both fields, so with several contacts the last one becomes the next
		// approver; an empty list keeps the previous id and shows an empty name.
		for (ContactBean contactBean : contactBeanslList) {
            nextApproverId = contactBean.getUserId();
            approverName = contactBean.getDisplayName();
        }
			
		approverContentText.setText(approverName);
		// Swaps the no-value icon for the close icon, which clears the choice.
		approverCloseIcon.setVisibility(View.VISIBLE);
		approverNoValueIcon.setVisibility(View.GONE);
	}
	
	/**
	 * The suggest parameter is the typed opinion text, not the field of the same name;
	 * nextApproverId here is the value the save handler chose to pass.
	 */
	private void createApprovalHistory(String suggest,String nextApproverId,String approvalType) {
		RequestParams requestParams = new RequestParams();
		Map<String,Object> entityData = new HashMap<String,Object>();
		entityData.put("approvalId", approvalId);
		// A null or empty opinion is sent as a single space, so the content entry is never empty.
		if(suggest!=null&&!"".equals(suggest)){
			entityData.put("content", suggest);
		}else{
			entityData.put("content", " ");
		}
		// The next approver is left out of entityData when none was passed.
		if(nextApproverId != null) {
			entityData.put("nextApproverId", nextApproverId);
		}
		entityData.put("approvalType", approvalType);
		// Each buffer goes as one string of URLs joined by the separator; an empty buffer sends an
		// empty string.
		entityData.put("voiceFileUrl", voiceUrls.toString());
		entityData.put("photoFileUrl", photoUrls.toString());
		entityData.put("attachmentFileUrl", attachUrls.toString());
		requestParams.add("entityData", JsonUtils.toJson(entityData));
		
		Map<String, Object> approvalData = new HashMap<String, Object>();
		approvalData.put("approvalId", approvalId);
		// Reads the field rather than the parameter; in every save branch the two are equal, since
		// only agree and wait can set the field and refuse leaves it null.
		if (this.nextApproverId != null) {    
			approvalData.put("approverId", this.nextApproverId);

		}
		approvalData.put("finished", approvalFinished);
		requestParams.add("approvalData", JsonUtils.toJson(approvalData));
		
		// Both JSON strings go as the form fields "entityData" and "approvalData" in one POST.
		HttpUtils.post("/mobileApproval/createApprovalHistory",
				requestParams, new WiseResponseHandler() {
					
					@Override
					public void onSuccess(String json) {
						DialogUtils.dismissLoading();
						LogUtils.d("approvalHistory", json);
						// A server error only shows its message and leaves the screen open for
						// another try; otherwise the activity closes with a result.
						if(JsonUtils.isError(json)){
							ToastUtils.showToast(SendToNextApproverActivity.this, JsonUtils.getErrorMessage(json,""));
						}else{
							//更新之前的界面，传递一个suggest值回去
							finishWithSuggest();
						}
					}
				});
		
	}
	
	private void finishWithSuggest() {
		Intent intent = new Intent();
		intent.putExtra("suggest", suggest);
		// Result code 2008 carries the suggest field ("agree", "refuse" or "wait"); it is set
		// before onBackPressed so the caller receives it when this activity finishes.
		setResult(2008, intent);
		onBackPressed();
		ActivityTransitions.slideOut(this);
	}
	
	/**
	 * 获取@、拍照、获取附件后设置View
	 */
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are matched in three independent groups: the contact and share pickers by
		// request and result code, the camera by request 0 or the gallery list by result code
		// 1112, and the attachment picker by result code 1004 alone.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1018
				&& resultCode == RESULT_OK) {
			// 接收返回的选中的联系人
			handleSelectedContacts(data);
		} else if (requestCode == 1019
				&& resultCode == 1100) {//获取@信息
			// Copies of the old names are taken before the fields are replaced, so the added and
			// the removed mentions can be worked out.
			ArrayList<String> tmpDisplayNames = new ArrayList<String>();
			ArrayList<String> tmpBizUnitNames = new ArrayList<String>();
			ArrayList<String> addNames = new ArrayList<String>();
			ArrayList<String> addBizUnitNames = new ArrayList<String>();
			if(displayNames!=null){
			 tmpDisplayNames.addAll(displayNames);
			}
			if(bizUnitNames!=null){
				tmpBizUnitNames.addAll(bizUnitNames);
			}
			StringBuffer shareUserBuffer = new StringBuffer();
			shareUserBuffer.delete(0, shareUserBuffer.length());
			userIds = data.getStringArrayListExtra("userIdsList");
			displayNames = data.getStringArrayListExtra("displayNameList");
			shareAllUser = data.getStringExtra("shareAllUser");
			// An all-users choice is inserted as one "@name " mention; otherwise the field becomes
			// an empty string.
			if(shareAllUser!=null&&!"".equals(shareAllUser)){
				shareUserBuffer.append("@"+shareAllUser+" ");
			}else{
				shareAllUser = "";
			}
			// Added names are the new list minus the old: old [A, B] and new [B, C] give [C],
			// which is appended as "@C ".
			if(displayNames!=null){
				addNames.addAll(displayNames);
			}
			if(tmpDisplayNames!=null){
				addNames.removeAll(tmpDisplayNames);
			}
			
			if(addNames.size()>0){
				shareLayout.setVisibility(View.VISIBLE);
				for(String userName : addNames){
					shareUserBuffer.append("@"+userName+" ");
				}
			}
			
			// Business units follow the same new-minus-old rule as the user names.
			bizUnitIds = data.getStringArrayListExtra("bizUnitIdsList");
			bizUnitNames = data.getStringArrayListExtra("bizUnitNameList");
			if(bizUnitNames!=null){
				addBizUnitNames.addAll(bizUnitNames);
			}
			if(tmpBizUnitNames!=null){
				addBizUnitNames.removeAll(tmpBizUnitNames);
			}
			
			if(addBizUnitNames.size()>0){
				shareLayout.setVisibility(View.VISIBLE);
				for(String unitName : addBizUnitNames){
					shareUserBuffer.append("@"+unitName+" ");
				}
			}
			
			// The share row ends hidden; the mentions are shown in the text box instead.
			shareLayout.setVisibility(View.GONE);
			
			//获取输入框内容
			String inputString = approverEt.getText().toString()+shareUserBuffer.toString();
			//去掉输入框中已取消的@
			tmpDisplayNames.removeAll(displayNames);
			// Old minus new gives the removed names: old [A, B] and new [B, C] leave [A], so every
			// "@A " is cut from the text.
			for(int i=0;i<tmpDisplayNames.size();i++){
				inputString = inputString.replace("@"+tmpDisplayNames.get(i)+" ", "");
			}
			
			// The same removal is applied to business units that were deselected.
			tmpBizUnitNames.removeAll(bizUnitNames);
			for(int i=0;i<tmpBizUnitNames.size();i++){
				inputString = inputString.replace("@"+tmpBizUnitNames.get(i)+" ", "");
			}
			
			// The text is rebuilt through EmojiManager so emoji in it are shown as spans, and the
			// cursor is then moved to the end.
			approverEt.setText(EmojiManager.getInstance().toEmojiSpannable(this, inputString));
			approverEt.setSelection(approverEt.getText().length());// 光标定位
		}
		//获取拍照后图片路径
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String path = null;
			// showAttachMenu stores a file URI for every capture it starts, so captures take this
			// branch; the scan broadcast lets the media store index the new photo.
			if ("file".equals(photoUri.getScheme())) {
			    path = photoUri.getPath();
			    Intent actionIntent = new Intent(
			            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
			    this.sendBroadcast(actionIntent);
			} else {
			    // For a content URI, the path is read from the cursor's second column.
			    Cursor cursor = this.getContentResolver()
			            .query(photoUri, null, null, null, null);
			    cursor.moveToFirst();
			    path = cursor.getString(1);
			}
			if(path!=null&&!"".equals(path)){
				//设置Photo显示
				photoLayout.setVisibility(View.VISIBLE);
				File photoF = new File(path);
				// Long.intValue keeps the low 32 bits, so a size above Integer.MAX_VALUE wraps.
				int fileSize = Long.valueOf(photoF.length()).intValue();
				// The compressed copy is uploaded while photoPaths keeps the original path; both
				// share a file name, which is the key DeleteClickListener uses in uploadedUrls.
				uploadFile(ImageUtils.saveCompressedImage(path,
	        			new File(path).getName()), "photo", true, fileSize,
	        			-1);
				photoPaths.add(path);
				addPhotoView(photoContainerLayout, path,"localFilePath");
			}
		}else if(resultCode == 1112){
			//清空原来内容
			photoPaths.clear();
			photoUrls.delete(0, photoUrls.length());
			photoContainerLayout.removeViews(0, photoContainerLayout.getChildCount());
			ArrayList<String> items = data.getStringArrayListExtra("files"); 
			if(items.size()>0){
				//设置Photo显示
				photoLayout.setVisibility(View.VISIBLE);
				for(String item : items){
					if(item!=null&&!"".equals(item)){
						File photoF = new File(item);
						photoPaths.add(item);
						// An existing local file is compressed and uploaded again; anything else
						// is taken as an already uploaded URL, put straight into photoUrls and
						// into uploadedUrls under its name so a delete can find it.
						if(photoF.exists()){
							int fileSize = Long.valueOf(new File(item)
									.length()).intValue();
							uploadFile(ImageUtils.saveCompressedImage(item,
									new File(item).getName()), "photo", true, fileSize,
									-1);
							addPhotoView(photoContainerLayout, item,"localFilePath");
						}else{
							photoUrls.append(item+FileTransfer.tripleBarSeparator);
							uploadedUrls.put(new File(item).getName(), item);
							addPhotoView(photoContainerLayout, item,"fileUri");
						}
					}
				}
			}else{
				photoLayout.setVisibility(View.GONE);
			}
		}
		
		if (resultCode == 1004) {
			String filepath = data.getStringExtra("filepath");
			if (filepath != null && !"".equals(filepath)) {
				File attachF = new File(filepath);
				// Checks run in order: duplicate path, size at or over 52428800 bytes (50 × 1024 ×
				// 1024), empty file, then three attachments already present; only a file that
				// passes all four is added and uploaded.
				if (attachPaths.contains(filepath)) {
					ToastUtils.showToast(this,
							LanguageManager.translate("theAttachmentHasBeenUploadedTips"));
				} else if (attachF.length() >= (52428800)) { // 50mb
					ToastUtils.showToast(this,
							LanguageManager.translate("uploadFileSizeMustNotExceed50M"));
				} else if (attachF.length() < 1) { // 大小为0
					ToastUtils.showToast(this,
							LanguageManager.translate("notUploadEmptyFile"));
				} else if (attachPaths.size() >= 3) {
					//最多可上传3个文件
					ToastUtils.showToast(this,
							LanguageManager.translate("uploadMaximumOf3"));
				} else {
					// The path is added before the view, so the view's index matches its path
					// index.
					attachPaths.add(filepath);
					addAttachView(attachContainerLayout, filepath);
				}
			}
		}
	}
	
	private void uploadFile(final String filepath,final String type,boolean compressFlag,int fileSize,int voiceDuration){
		// A null value under the file name marks an upload in progress; if a delete removes the
		// key first, the success callback drops the URL.
		final String fileName = new File(filepath).getName();
		uploadedUrls.put(fileName, null);
		FileTransfer.uploadFile(this, filepath, new TransferSuccessListener() {
			
			@Override
			public void onSuccess(String productId,String url) {
				// An item deleted while it uploaded is no longer in uploadedUrls; its URL is not kept.
				if(!uploadedUrls.containsKey(fileName)){
					progressBar.setVisibility(View.GONE);
					return;
				}
				uploadedUrls.put(fileName, url);
				// type selects the section and the buffer: "photo", "voice" or "file".
				if(type.equals("photo")){
					addUploadedUrl(photoLayout,url, photoUrls);
				}else if(type.equals("voice")){
					addUploadedUrl(voiceLayout,url, voiceUrls);
				}else if(type.equals("file")){
					addUploadedUrl(attachLayout,url, attachUrls);
				}
				ToastUtils.showToast(SendToNextApproverActivity.this,
						LanguageManager.translate("uploadSuccess"));
			}
		}, new TransferFailureListener() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// A failed upload is not started again: the progress bar is hidden and a failure
				// toast is shown.
				progressBar.setVisibility(View.GONE);
				// The null entry stays in uploadedUrls, so a later delete of this item finds no
				// URL to remove.
				ToastUtils.showToast(SendToNextApproverActivity.this,
						LanguageManager.translate("uploadFail"));
			}
		}, new TransferProgressListener() {
        	public void onProgress(int progress,int fileSize) {
				// Converts to a percentage: 512 of 2048 gives 25.
				int progess = progress * 100 / fileSize;
				// The percentage is passed with the raw size, so updateUploadProgress compares 25
				// with 2048.
				updateUploadProgress(progess, fileSize);                                
        	}
		}, Boolean.valueOf(compressFlag), fileSize, voiceDuration);
	}
	
	private void addUploadedUrl(LinearLayout showLayout,String fileUrl,StringBuffer fileUrls){
    	// A null or empty URL leaves the buffer and the progress bar unchanged; two photos leave
    	// u1, separator, u2, separator.
    	if(fileUrl!=null&&!fileUrl.equals("")){
    		showLayout.setVisibility(View.VISIBLE);
    		progressBar.setVisibility(View.GONE);
    		fileUrls.append(fileUrl+FileTransfer.tripleBarSeparator);
    	}
    }
	
	public void updateUploadProgress(int progress, int fileSize) { 
		// The bar is shown only while the passed progress is below fileSize; the maximum is fixed
		// at 100 so the value reads as a percentage.
		if(progress<fileSize){
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
		}
    }
	
	private void addPhotoView(LinearLayout addLayout,String path,String type){
		PhotoView photoView = new PhotoView(this);
		// localFilePath decodes the file with ImageUtils.decodeSampledBitmap at 480 by 800;
		// fileUri hands the string to setImageUrl.
		if(type.equals("localFilePath")){
			Bitmap photoBitmap = ImageUtils.decodeSampledBitmap(
					path, 480, 800);
			photoView.setImageBitmap(photoBitmap);
		}else if(type.equals("fileUri")){
			photoView.setImageUrl(path);
		}
		// Bound to the photo lists whatever addLayout is, so deletes act on photoPaths and
		// photoUrls.
		photoView.setOnDeleteClickListener(new DeleteClickListener(photoContainerLayout,photoPaths,photoUrls,photoLayout));
		addLayout.addView(photoView);
	}
	
	/**
	 * Splits the buffer and rebuilds it without the given index: [u1, u2] with index 0 becomes u2
	 * plus separator; an index of -1 or beyond the end keeps every URL.
	 */
	private void removeUrlAt(int index,StringBuffer fileUrls){
    	String[] urls = fileUrls.toString().split(FileTransfer.tripleBarPattern);
    	fileUrls.delete(0, fileUrls.length());
    	for (int i = 0; i < urls.length; i++) {
    		if(i!=index){
    			fileUrls.append(urls[i]).append(FileTransfer.tripleBarSeparator);
    		}
		}
    }
	
	private void addVoiceView(LinearLayout addLayout,String path,String voiceDuration){
		VoiceView voiceView = new VoiceView(this);
		voiceView.setVoiceDuration(voiceDuration);
		int filesize = Long.valueOf(new File(path).length()).intValue();
		// The upload starts when the view is built; Integer.parseInt throws on a duration that is
		// not a whole number.
		uploadFile(path, "voice", false, filesize, Integer.parseInt(voiceDuration));
		// Tapping the clip plays the local file, not the uploaded copy.
		voiceView.setOnClickListener(new VoicePlayClickListener(path, voiceView.getIconImg()));
		voiceView.setDeleteOnClickListener(new DeleteClickListener(voiceContainerLayout,voicePaths,voiceUrls,voiceLayout));
		addLayout.addView(voiceView);
		}
	
	
	private void addAttachView(LinearLayout addLayout,String path){
		AttachView attachView = new AttachView(this);
        File file = new File(path);
        String filename = file.getName();
        int filesize = Long.valueOf(new File(path).length()).intValue();
        attachView.setFileName(filename);
        attachView.setFileSize(filesize);
        attachView.setFileIcon(AttachView.getFileIconRes(filename));
        // Attachments upload uncompressed with duration -1; the delete listener is bound to
        // addLayout, which the caller passes as attachContainerLayout.
        uploadFile(path,"file",false,filesize,-1);
        attachView.setDeleteOnClickListener(new DeleteClickListener(addLayout,attachPaths,attachUrls,attachLayout));
        addLayout.addView(attachView);
	}
	
	protected void showAttachMenu(View view) {
		// Items are matched later by their translated text, so the same translate keys are used on
		// both sides.
		menuItems = new ArrayList<String>();
		
		menuItems.add(LanguageManager.translate("uploadMobilePhonePhotos"));
		menuItems.add(LanguageManager.translate("takePictureAndUpload"));

		QuickActionPopup2.showPopup(view.getContext(), view, menuItems,
				null, new ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String item = menuItems.get(position);

						if (item.equals(LanguageManager.translate("uploadMobilePhonePhotos"))) {
							Intent intent = new Intent();
							intent.setClass(SendToNextApproverActivity.this,
									EventImgFileListActivity.class);
							intent.putStringArrayListExtra("photolists",
									photoPaths);
							intent.putExtra("photobuffer",
									photoUrls.toString());
							// Request 1111 opens with the current paths and URL string; it returns
							// result code 1112.
							startActivityForResult(intent,
									1111);
						} else if (item.equals(LanguageManager.translate("takePictureAndUpload"))) {
							ContentValues values = new ContentValues();
					        // photoUri is replaced a few lines below by the file URI of the new
					        // image, which is what the result handler reads.
					        photoUri = getContentResolver()
					                .insert(
					                		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					                        values);
							// Photos go to a WisPhoto folder under the public DCIM directory,
							// created when missing, and are named with the current time in
							// milliseconds.
							File outputDir = new File(Environment.getExternalStoragePublicDirectory(
					                Environment.DIRECTORY_DCIM).getAbsolutePath()+"/WisPhoto");
							if(!outputDir.isDirectory()){
								outputDir.mkdirs();
							}
							File file = new File(outputDir, "wis_"+System.currentTimeMillis()+".jpg");
							photoUri = Uri.fromFile(file);
					        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					        intent.putExtra("orientation", 0);
							// The camera gets the URI from FileTransfer.getFileUri, while photoUri
							// keeps the plain file URI used on return.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									FileTransfer.getFileUri(SendToNextApproverActivity.this, file));
					        startActivityForResult(intent,
									0);					        
						}											
					}
				});
	}
	
	private void addVoiceFile(String filename,String duration){
		// Recordings live in the app directory's temp folder under the name the recorder reported.
		String voicefile = FileCacheUtils.getAppDir()+File.separator+"temp"+File.separator+filename;
		
		if(voicefile!=null&&!"".equals(voicefile)){
			//设置Voice显示
			if(voicePaths.size()<3){
				voicePaths.add(voicefile);
				addVoiceView(voiceContainerLayout,voicefile,duration);
			}else{
				ToastUtils.showToast(SendToNextApproverActivity.this,
						LanguageManager.translate("uploadMaximumOf3"));
			}
		}
	}
	
			//录音时只放行抬起事件；点击操作区域外时收起语音和表情面板
			@Override  
		    public boolean dispatchTouchEvent(MotionEvent ev) {  
		    	   
		        // Action 1 is ACTION_UP, the only event let through during recording; every other
		        // one is consumed here.
		        if(recording && 1 != ev.getAction()){  
		            return true;  
		        }  
		        // A down touch outside operationLayout closes the voice panel first, else the
		        // emoji panel, and is consumed so it does not reach the view beneath; a touch
		        // inside passes on.
		        if(ev.getAction() == MotionEvent.ACTION_DOWN){
		        		        	
				    boolean isToolLayout = ViewTouchUtils.isEventInsideView(operationLayout, ev);
				    
				    if(!isToolLayout && (voiceToolLayout.getVisibility() == View.VISIBLE)){
				    	voiceToolLayout.setVisibility(View.GONE);
				    	return true;
				    }
				    
				    if(!isToolLayout && (emojiWidget.getVisibility() == View.VISIBLE)){
				    	emojiWidget.setVisibility(View.GONE);
				    	return true;
				    }
	
		        	Log.i("TAG","inRangeOfView---"+isToolLayout);
		        }
		        
		        return super.dispatchTouchEvent(ev);  
		    }  
			
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept so the camera result can still find its file after the activity is recreated.
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onPause() {
		// Both panels are closed when the screen leaves the foreground.
		super.onPause();
		voiceToolLayout.setVisibility(View.GONE);
		emojiWidget.setVisibility(View.GONE);
	}
			private void hideKeyboard(){
				// Nothing is done when the window's soft input state is hidden or no view has
				// focus, since the window token comes from the focused view.
				if ((getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
						|| (getCurrentFocus() == null)) {
				} else {
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			/**
			 * Plays one clip file; each click builds a new player and animator on the clip's icon
			 * and stores them in the activity fields.
			 */
			class VoicePlayClickListener implements View.OnClickListener {
				private String voicePath = null;
				private ImageView iconImage;

				public VoicePlayClickListener(String path, ImageView img) {
					voicePath = path;
					iconImage = img;
				}

				@Override
				public void onClick(View v) {
					voicePlayer = new VoicePlayer(iconImage);
					voiceIconAnimator = new VoiceIconAnimator(iconImage);
					voicePlayer.startPlayback(voicePath, voiceIconAnimator);
				}
			}
			
			/**
			 * Shared by photo, voice and attachment items; each instance holds that type's
			 * container, path list, URL buffer and section layout.
			 */
			class DeleteClickListener implements View.OnClickListener{
		    	
		    	private LinearLayout containerLayout;
		    	private ArrayList<String> paths;
		    	private StringBuffer urls;
		    	private LinearLayout hintLayout;
		    	
		    	DeleteClickListener(LinearLayout layout,ArrayList<String> paths,StringBuffer urls,LinearLayout hintLayout){
		    		this.containerLayout = layout;
		    		this.paths = paths;
		    		this.urls = urls;
		    		this.hintLayout = hintLayout;
		    	}

				@Override
				public void onClick(View view) {
					// The delete icon sits two levels inside the item view, so the grandparent is
					// the child of the container. Its index lines up with the same index in paths.
					View parentLayout = (View) view.getParent().getParent(); 
					int index = containerLayout.indexOfChild(parentLayout);
					containerLayout.removeViewAt(index);
					// The child view and the path are removed by that index; the URL buffer holds
					// URLs in the order uploads finished, so the item's own URL is removed, if its
					// upload has finished.
					String url = uploadedUrls.remove(new File(paths.get(index)).getName());
					paths.remove(index);
					// The section is hidden when its last item is deleted.
					if(paths.size()==0){
						hintLayout.setVisibility(View.GONE);
					}
					if(url!=null){
						removeUrlAt(Arrays.asList(urls.toString().split(FileTransfer.tripleBarPattern)).indexOf(url), urls);
					}
				}
		    }
}
