package com.velnorel.android.activity.customizable;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.adapter.EventShareAdapter;
import com.velnorel.android.model.workteam.SharingHistory;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.List;

/**
 * The members a record is shared with (the "shared member" menu of a record home page): the record's
 * sharing history, who shared it with whom, as the activity record page shows its sharing.
 * Started with the record's id as "entityId".
 */
public class ViewSharedMembersActivity extends BaseActivity {

	private ListView listView;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_shared_members_activity);
		((TextView) findViewById(R.id.view_shared_members_activity_title_tv)).setText(LanguageManager
				.translate("sharedMember"));
		ImageView backImage = (ImageView) findViewById(R.id.view_shared_members_activity_back_img);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ActivityTransitions.applyExitTransition(ViewSharedMembersActivity.this);
			}
		});
		listView = (ListView) findViewById(R.id.view_shared_members_activity_listview);
		emptyView = (TextView) findViewById(R.id.view_shared_members_activity_empty_tv);
		loadSharedMembers(getIntent().getStringExtra("entityId"));
	}

	private void loadSharedMembers(String entityId) {
		RequestParams params = new RequestParams();
		params.put("objectId", entityId);
		HttpUtils.post("mobileApp/getSharingHistory", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (JsonUtils.isError(response)) {
					ToastUtils.showToast(ViewSharedMembersActivity.this, JsonUtils.getErrorMessage(response, ""));
					return;
				}
				List<SharingHistory> members = JsonUtils.fromJsonList(response, SharingHistory.class);
				emptyView.setText(LanguageManager.translate("forTheTimeBeingTheresNothingDear"));
				listView.setEmptyView(emptyView);
				listView.setAdapter(new EventShareAdapter(ViewSharedMembersActivity.this, members));
			}
		});
	}
}
