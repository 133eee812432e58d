/*
 * Lets the user write a comment on an activity record and post it to the server. The activityId
 * extra becomes the comment's objectId. Send posts entityName Comment with the content and
 * objectId as JSON to mobileApp/createRelatedActivity. On success the screen returns result code
 * 1005 with systemType 3 and the activity id, then closes.
 */
package com.velnorel.android.activity.crm.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.HashMap;
import java.util.Map;

public class EventCommentActivity extends BaseActivity {
	private String activityId;
	private String content;
	private EditText contentEditText;
	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_comment_activity);
		initViews();
		bindListeners();
	}

	private void bindListeners() {
		sendButton.setOnClickListener(this);
	}

	private void initViews() {
		contentEditText = (EditText) findViewById(R.id.event_comment_content_et);
		sendButton = (Button) findViewById(R.id.event_comment_send);
		activityId = getIntent().getStringExtra("activityId");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.event_comment_send:
			content = contentEditText.getText().toString().trim();
			// Text that is blank after trimming does not keep the form open: a toast is shown and
			// the screen closes with no result.
			if ("".equals(content) || content == null) {
				ToastUtils.showToast(this,
						LanguageManager.translate("contentCannotEmpty"));
				this.finish();
				ActivityTransitions.exitTransition(this);
			}else {
				RequestParams params = new RequestParams();
				params.add("entityName", "Comment");

				Map<String, String> map = new HashMap<String, String>();
				map.put("content", content);
				map.put("objectId", activityId);
				params.add("entityData", JsonUtils.toJson(map));

				// The form stays open while the request runs; only onSuccess is overridden, and it
				// alone sets the result and closes the screen.
				HttpUtils.post("mobileApp/createRelatedActivity",
						params, new WiseResponseHandler() {

							@Override
							public void onSuccess(String responseData) {
								Intent intent = new Intent();
								intent.putExtra("systemType", 3);
								intent.putExtra("activityId", activityId);
								setResult(1005, intent);
								EventCommentActivity.this.finish();
								ActivityTransitions.exitTransition(EventCommentActivity.this);
							}
						});
			}
			break;

		default:
			break;
		}
	}
}
