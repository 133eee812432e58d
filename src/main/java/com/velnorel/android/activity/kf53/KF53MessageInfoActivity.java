/*
 * Shows the details of one message fetched from the server by its id. onCreate looks up the views,
 * then loadMessage posts a query for the Message entity filtered by the messageId extra. When a
 * successful reply has no error field, the first returned row fills the text views through
 * showMessageDetails; a reply with an error is shown as a toast instead. The back button finishes
 * the screen with a transition.
 */
package com.velnorel.android.activity.kf53;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.List;
import java.util.Map;

public class KF53MessageInfoActivity extends BaseActivity {
	private TextView talkIdView;
	private TextView jobNumberView;
	private TextView companyView;
	private TextView msgContentView;
	private TextView msgTypeView;
	private TextView msgTimeView;
	private TextView owningUserView;
	private TextView owningBusinessUnitView;
	private TextView createdByView;
	private TextView createdOnView;

	private TextView topTitleView;
	private ImageView backButton;

	private String messageId;
	private List<Map<String, String>> dataList;
	/**
	 * Column names requested from the server, joined by "@@@"; showMessageDetails reads the
	 * returned row using these same keys.
	 */
	private String fieldNames = "talk_id@@@company_id@@@id6d@@@msg@@@msg_time@@@type@@@createdBy@@@owningUser@@@owningBusinessUnit@@@createdOn";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kefu53_message_info_activity);
		// The views must exist before loadMessage, which sets the title at once and fills the
		// other views in its callback.
		initViews();
		loadMessage();
		bindListeners();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.kefu53_message_info_activity_backbtn);
		topTitleView = (TextView) findViewById(R.id.kefu53_message_info_activity_top_title);

		talkIdView = (TextView) findViewById(R.id.kefu53_message_info_activity_talk_id);
		jobNumberView = (TextView) findViewById(R.id.kefu53_message_info_activity_job_number);
		companyView = (TextView) findViewById(R.id.kefu53_message_info_activity_company);
		msgContentView = (TextView) findViewById(R.id.kefu53_message_info_activity_msg_content);
		msgTypeView = (TextView) findViewById(R.id.kefu53_message_info_activity_msg_type);
		msgTimeView = (TextView) findViewById(R.id.kefu53_message_info_activity_msg_time);
		owningUserView = (TextView) findViewById(R.id.kefu53_message_info_activity_owning_user);
		owningBusinessUnitView = (TextView) findViewById(R.id.kefu53_message_info_activity_owning_business_unit);
		createdByView = (TextView) findViewById(R.id.kefu53_message_info_activity_created_by);
		createdOnView = (TextView) findViewById(R.id.kefu53_message_info_activity_created_on);

	}

	private void loadMessage() {
		messageId = getIntent().getStringExtra("messageId");
		topTitleView.setText(LanguageManager.translate("leaveMessageForDetails"));
		RequestParams params = new RequestParams();
		params.put("firstResult", 0);
		// Only the first row is ever shown, so at most five are requested.
		params.put("maxResults", 5);
		params.put("entityName", "Message");
		// The id goes inside single quotes in the criteria, and quoteLiteral doubles any quote
		// within it, so an id of a'b becomes 'a''b'.
		params.put("criteria", String.format("(1=1) and messageId='%s'", quoteLiteral(messageId)));
		params.put("fieldNames", fieldNames);
		HttpUtils.post("mobileApp/queryListView", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (JsonUtils.hasErrorField(content)) {
					ToastUtils.showToast(KF53MessageInfoActivity.this, JsonUtils.getErrorOrFallback(content, ""));
				} else {
					DynamicListViewJsonEntity dynamicList = JsonUtils.parseDynamicListView(content);
					dataList = dynamicList.getData();
					// With no rows returned, the views keep their layout contents.
					if (dataList != null && dataList.size() > 0) {
						// 用得到的第一条记录显示消息详情
						showMessageDetails();
					}
					// Reached for every reply without an error field, whether or not any rows came
					// back.
					DialogUtils.dismissLoading();
				}
			}
		});
	}

	private static String quoteLiteral(String value) {
		// A null id stays null, which String.format then writes into the criteria as the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	protected void showMessageDetails() {
		// Reads only the first row; each view gets the value under its column key, or null if that
		// key is absent from the map.
		Map<String, String> callMap = dataList.get(0);

		talkIdView.setText(callMap.get("talk_id"));
		jobNumberView.setText(callMap.get("id6d"));
		companyView.setText(callMap.get("company_id"));
		msgContentView.setText(callMap.get("msg")
				+ "\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u5bb9\u5185\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5");
		msgTypeView.setText(callMap.get("type"));
		msgTimeView.setText(callMap.get("msg_time"));
		owningUserView.setText(callMap.get("owningUser"));
		owningBusinessUnitView.setText(callMap.get("owningBusinessUnit"));
		createdByView.setText(callMap.get("createdBy"));
		createdOnView.setText(callMap.get("createdOn"));

	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Runs after the base class handler and acts only on the back button's id.
		switch (v.getId()) {
		case R.id.kefu53_message_info_activity_backbtn:
			finish();
			ActivityTransitions.finishWithTransition(this);
			break;
		default:
			break;
		}
	}

}
