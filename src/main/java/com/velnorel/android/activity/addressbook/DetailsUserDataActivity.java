/*
 * Shows one user's profile. It reads "userId" and "userName" from the launching intent, asks
 * "mobileApp/queryListView" for a single User record and fills the text views from the first
 * returned row. The server's field metadata then decides which empty, non-readable rows are hidden
 * along with a paired split view. The bottom divider is dropped when the QQ, weibo and description
 * rows are all gone. A non-empty avatar key is turned into an image URL and loaded. The message
 * button opens a private RongIM chat and closes the screen; the cancel icon closes it with a
 * transition.
 */
package com.velnorel.android.activity.addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorel.android.utils.i18n.ImageLoader;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.ListViewField;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.Map;

/**
 * 用户的详细数据显示
 */
public class DetailsUserDataActivity extends BaseActivity {

	private TextView userNameText;
	private ImageView avatarView;
	private TextView userName2Text;
	private TextView genderText;
	private TextView businessUnitText;
	private TextView jobTitleText;
	private TextView emailText;
	private TextView workPhoneText;
	private TextView mobilePhoneText;
	private TextView weiboText;
	private TextView qqText;
	private TextView descriptionText;
	private TextView birthdayText;

	private RelativeLayout userName2SplitLayout;
	private RelativeLayout genderSplitLayout;
	private RelativeLayout businessUnitSplitLayout;
	private RelativeLayout jobTitleSplitLayout;
	private RelativeLayout emailSplitLayout;
	private RelativeLayout workPhoneSplitLayout;
	private RelativeLayout mobilePhoneSplitLayout;
	private RelativeLayout weiboSplitLayout;
	private RelativeLayout qqSplitLayout;

	private TextView downTopSplitLayout;

	private ImageView cancelButton;
	private Button sendMessageButton;

	private String userId;
	private String avatarUrl;
	private String intentUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_userdata_activity);

		// Every view is looked up once after setContentView and reused later by the asynchronous
		// response callback.
		avatarView = (ImageView) findViewById(R.id.lookup_personal_information$etMyAvatar);
		userNameText = (TextView) findViewById(R.id.lookup_personal_information$etUserName);
		userName2Text = (TextView) findViewById(R.id.lookup_personal_information$etUserName2);
		genderText = (TextView) findViewById(R.id.lookup_personal_information$etGender);
		businessUnitText = (TextView) findViewById(R.id.lookup_personal_information$etBusinessUnitId);
		jobTitleText = (TextView) findViewById(R.id.lookup_personal_information$etJobTitle);
		emailText = (TextView) findViewById(R.id.lookup_personal_information$etEmail);
		workPhoneText = (TextView) findViewById(R.id.lookup_personal_information$etWorkPhone);
		weiboText = (TextView) findViewById(R.id.lookup_personal_information$etWeibo);
		qqText = (TextView) findViewById(R.id.lookup_personal_information$etQQ);
		descriptionText = (TextView) findViewById(R.id.lookup_personal_information$etDescription);
		birthdayText = (TextView) findViewById(R.id.lookup_personal_information$etBirthday);
		mobilePhoneText = (TextView) findViewById(R.id.lookup_personal_information$etMobilePhone);

		userName2SplitLayout = (RelativeLayout) findViewById(R.id.lookup_personal_information$etUserName2_split_layout);
		genderSplitLayout = (RelativeLayout) findViewById(R.id.lookup_personal_information$etGender_split_layout);
		businessUnitSplitLayout = (RelativeLayout) findViewById(R.id.lookup_personal_information$etBusinessUnitId_split_layout);
		jobTitleSplitLayout = (RelativeLayout) findViewById(R.id.lookup_personal_information$etJobTitle_split_layout);
		workPhoneSplitLayout = (RelativeLayout) findViewById(R.id.lookup_personal_information$etWorkPhone_split_layout);
		emailSplitLayout = (RelativeLayout) findViewById(R.id.lookup_personal_information$etEmail_split_layout);
		qqSplitLayout = (RelativeLayout) findViewById(R.id.lookup_personal_information$etQQ_split_layout);
		weiboSplitLayout = (RelativeLayout) findViewById(R.id.lookup_personal_information$etWeibo_split_layout);
		downTopSplitLayout = (TextView) findViewById(R.id.lookup_personal_information_down_top_split_layout);
		mobilePhoneSplitLayout = (RelativeLayout) findViewById(R.id.lookup_personal_information$etMobilePhone_split_layout);

		cancelButton = (ImageView) findViewById(R.id.lookup_personal_information_canclebtn);
		sendMessageButton = (Button) findViewById(R.id.personal_information_send_message_btn);

		// 取消按钮点击事件
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DetailsUserDataActivity.this.finish();
				ActivityTransitions.applyCloseTransition(DetailsUserDataActivity.this);
			}
		});

		Intent intent = getIntent();
		// The intent must carry "userId": it is dereferenced by the log call below and reused for
		// the query and as the chat target.
		userId = intent.getStringExtra("userId");
		// Optional; a non-empty value is preferred as the chat title over the loaded name.
		intentUserName = intent.getStringExtra("userName");

		LogUtils.log("userId", "" + userId.toString());
		// The request is asynchronous, so the views keep their layout contents until onSuccess
		// fills them.
		loadUserDetails(userId);
		sendMessageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击私信后，startConversation(Context context,
				// ConversationType conversationType, String targetId, String
				// title);
				String title = (intentUserName == null
						|| "".equals(intentUserName) ? userNameText.getText()
						.toString() : intentUserName);
				// Without a usable intent name, the title is whatever userNameText holds at tap
				// time, which is the loaded name only once the response has arrived. The target id
				// has every "027-" occurrence removed from userId, e.g. "027-u42" becomes "u42".
				RongIM.getInstance().startConversation(
						DetailsUserDataActivity.this,
						Conversation.ConversationType.PRIVATE,
						userId.replace("027-", ""), title);
				// finish() removes this screen, so leaving the chat does not come back here.
				DetailsUserDataActivity.this.finish();
			}
		});

	}

	/**
	 * Asks for at most one User row (firstResult 0, maxResults 1) whose fields are the
	 * "@@@"-separated names below.
	 */
	private void loadUserDetails(String userId) {
		RequestParams params = new RequestParams();
		params.put("firstResult", "0");
		params.put("maxResults", "1");
		params.put("entityName", "User");
		params.put(
				"fieldNames",
				"userName@@@mobilePhone@@@gender@@@businessUnitId@@@myAvatar@@@jobTitle@@@email@@@workPhone@@@weibo@@@QQ@@@description@@@birthday@@@mobilePhone");
		// The id is inserted verbatim between single quotes, e.g. "u42" gives (userId='u42').
		params.put("criteria", String.format("(userId='%s')", userId));
		HttpUtils.sendRequest("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);
						// true--是json错误消息提示，false--是不是json错误消息提示
						if (JsonUtils.isErrorMessage(response)) {
							// A server error only produces a toast; the views keep what they held
							// before.
							ToastUtils.showToast(
									DetailsUserDataActivity.this,
									JsonUtils.getErrorMessage(response, ""));
						} else {
							DynamicListViewJsonEntity jsonEntryObject = JsonUtils
									.parseListViewEntity(response);
							// fieldList holds per-field metadata (name and readable flag) that
							// hideEmptyField consults; getData() holds the value rows.
							List<ListViewField> fieldList = jsonEntryObject
									.getFieldList();
							// An empty result changes nothing and shows no message.
							if (jsonEntryObject.getData().size() > 0) {
								Map<String, String> dataMap = jsonEntryObject
										.getData().get(0);
								// A key missing from dataMap yields null, which TextView shows as
								// empty text, so hideEmptyField later treats that field as empty.
								userNameText.setText(dataMap.get("userName"));
								userName2Text.setText(dataMap.get("userName"));
								genderText.setText(dataMap.get("gender"));
								businessUnitText.setText(dataMap
										.get("businessUnitId"));
								jobTitleText.setText(dataMap.get("jobTitle"));
								emailText.setText(dataMap.get("email"));
								workPhoneText.setText(dataMap.get("workPhone"));
								weiboText.setText(dataMap.get("weibo"));
								qqText.setText(dataMap.get("QQ"));
								descriptionText.setText(dataMap
										.get("description"));
								birthdayText.setText(dataMap.get("birthday"));
								mobilePhoneText.setText(dataMap
										.get("mobilePhone"));
								// These calls must follow the setText calls, because
								// hideEmptyField tests the text already in each view. Each field
								// is paired with a split view as written: userName and
								// businessUnitId both use userName2SplitLayout, and QQ and email
								// both use qqSplitLayout.
								hideEmptyField(fieldList, "userName",
										userName2Text, userName2SplitLayout);
								hideEmptyField(fieldList, "businessUnitId",
										businessUnitText, userName2SplitLayout);
								hideEmptyField(fieldList, "jobTitle",
										jobTitleText, businessUnitSplitLayout);
								hideEmptyField(fieldList, "gender", genderText,
										jobTitleSplitLayout);
								hideEmptyField(fieldList, "birthday",
										birthdayText, genderSplitLayout);
								hideEmptyField(fieldList, "QQ", qqText,
										qqSplitLayout);
								hideEmptyField(fieldList, "email", emailText,
										qqSplitLayout);
								hideEmptyField(fieldList, "weibo", weiboText,
										emailSplitLayout);
								hideEmptyField(fieldList, "mobilePhone",
										mobilePhoneText, weiboSplitLayout);
								hideEmptyField(fieldList, "workPhone",
										workPhoneText, mobilePhoneSplitLayout);
								hideEmptyField(fieldList, "description",
										descriptionText, workPhoneSplitLayout);
								// Must run after the hideEmptyField calls, since it reads the
								// visibilities they set.
								if (qqText.getVisibility() == View.GONE
										&& weiboText.getVisibility() == View.GONE
										&& descriptionText.getVisibility() == View.GONE) {
									downTopSplitLayout.setVisibility(View.GONE);
								}
								// With no avatar key, avatarView keeps the image from the layout.
								avatarUrl = dataMap.get("myAvatar");
								if (avatarUrl != null
										&& !avatarUrl.equals(""))
									loadAvatar(avatarUrl);

							}

						}
					}

				});
	}

	/**
	 * Hides the field's row and the given split view when the field is not
	 * readable and its text is empty.
	 */
	private void hideEmptyField(List<ListViewField> fieldList,
			String fieldName, TextView theTextView, View otherTextView) {

		for (ListViewField field : fieldList) {
			if (field.getFieldName().equals(fieldName) && !field.isReadable()) {
				if (TextUtils.isEmpty(theTextView.getText().toString())) {
					((View) theTextView.getParent())
							.setVisibility(View.GONE);
					otherTextView.setVisibility(View.GONE);
					theTextView.setVisibility(View.GONE);
				}
				break;
			}
		}

	}

	/*
	 * Loads the avatar image into the avatar view
	 */
	private void loadAvatar(String imageKey) {
		if (!"".equals(imageKey) && imageKey != null) {

			// The URL comes from the image bucket domain, the organization id, the key and the
			// "w720" argument. It is encoded before loading, and R.drawable.default_avatar is
			// passed as the fallback image.
			String downloadURL = FileTransfer.buildImageUrl(
					WiseApplication.getImgBucketDomain(),
					WiseApplication.getOrganizationId(), imageKey, "w720");

			ImageLoader.displayImage(this, avatarView, FileTransfer.encodeFileUrl(downloadURL),
					R.drawable.default_avatar);
		}
	}
}
