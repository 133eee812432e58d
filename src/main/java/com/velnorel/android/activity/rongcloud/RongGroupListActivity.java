/*
 * Lists the discussion groups the current user has joined and either opens a group chat or, in
 * reference mode, sends a record-reference message to the chosen group. onCreate starts
 * loadGroups, which posts to "mobileApp/queryJoinGroupList" and turns each returned map into a
 * RongGroup for the adapter. onCreate then reads the entity extras and the "isReferenceRecord"
 * flag, which together set the title and the tap behaviour. showGroups wires the item clicks:
 * plain mode starts the discussion conversation, and reference mode asks for confirmation and then
 * calls sendReference.
 */
package com.velnorel.android.activity.rongcloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.rongcloud.adapter.RongGroupListAdapter;
import com.velnorel.android.activity.rongcloud.message.ModuleRecordReferenceMessage;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.rongim.RongGroup;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讨论组选择发送页面
 */
public class RongGroupListActivity extends BaseActivity {
	private ListView groupListView;
	private TextView titleView;
	private TextView emptyView;
	private ImageView returnButton;
	private ImageView doneButton;
	private RongGroupListAdapter groupAdapter;
	private List<Map<String, String>> groupMaps;
	private List<RongGroup> groups;
	private boolean referenceMode = false;
	private String entityId;
	private String entityName;
	private String entityLabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rong_group_list_view_activity);
		groupListView = (ListView) findViewById(R.id.rong_group_tosend_activity_listview);
		titleView = (TextView) findViewById(R.id.rong_group_topbar_title);
		emptyView = (TextView) findViewById(R.id.emptyText);
		emptyView.setText(LanguageManager.translate("temporarilyNoData"));
		// The request starts before the entity extras and referenceMode are read; those fields are
		// only used when an item is tapped, which happens after showGroups has run.
		loadGroups();
		doneButton = (ImageView) findViewById(R.id.rong_group_btn_done);
		returnButton = (ImageView) findViewById(R.id.rong_group_btn_return);
		returnButton.setOnClickListener(this);
		// The done button is hidden and gets no listener, so only the return button reaches
		// onClick.
		doneButton.setVisibility(View.GONE);
		Intent intent = getIntent();
		entityId = intent.getStringExtra("entityId");
		entityName = intent.getStringExtra("entityName");
		entityLabel = intent.getStringExtra("entityLabel");
		referenceMode = intent.getBooleanExtra("isReferenceRecord", false);
		if (referenceMode) {
			titleView.setText(LanguageManager.translate("sentTo"));
		} else {
			titleView.setText(LanguageManager.translate("discussionGroup"));
		}
	}

	@Override
	public void onClick(View v) {
		// Since only the return button is registered, any click here closes the screen with the
		// finishing animation.
		super.onClick(v);
		finish();
		ActivityTransitions.finishWithAnimation(RongGroupListActivity.this);
	}

	private void loadGroups() {
		// The loading dialog stays up until the response is handled, and both branches of
		// onSuccess dismiss it.
		DialogUtils.showLoading(this).show();
		RequestParams params = new RequestParams();
		params.put("userId", WiseApplication.getUserId());
		params.put("groupType", "discussion");
		HttpUtils.post("mobileApp/queryJoinGroupList", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				LogUtils.debug("AsyncHttpClient", response);
				// On an error response the loading dialog is dismissed here as well.
				if (JsonUtils.isErrorResponse(response)) {
					DialogUtils.dismissLoading();
					ToastUtils.showToast(RongGroupListActivity.this, JsonUtils.getErrorMessage(response, ""));
				} else {
					DynamicListViewJsonEntity jsonEntity = JsonUtils.parseJsonEntity(response);
					groupMaps = jsonEntity.getData();
					groups = new ArrayList<RongGroup>();
					// 提取群组信息
					for (Map<String, String> group : groupMaps) {
						RongGroup rg = new RongGroup();
						rg.setId(group.get("groupId"));
						rg.setName(group.get("groupName"));
						rg.setPortrait("");
						groups.add(rg);
					}
					if (groups.size() > 0) {
						LogUtils.info("list", "" + groups.toString());
						showGroups(groups);
					} else {
						groupListView.setEmptyView(emptyView);
					}
					DialogUtils.dismissLoading();
				}
			}
		});
	}

	private void showGroups(List<RongGroup> groups) {
		groupAdapter = new RongGroupListAdapter(this, groups);
		groupListView.setAdapter(groupAdapter);

		/**
		 * 讨论组列表点击事件
		 */
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item at the clicked position is a RongGroup, and referenceMode
				// decides between opening the conversation and asking for confirmation.
				final RongGroup group = (RongGroup) groupAdapter.getItem(position);
				if (!referenceMode) {
					RongIM.getInstance().startConversation(RongGroupListActivity.this,
							Conversation.ConversationType.DISCUSSION, group.getId(), group.getName());
					finish();
				} else {
					// "areYouSureSendTo" is used as a format string with the group name as its
					// only argument.
					DialogUtils.showSendConfirmDialog(RongGroupListActivity.this,
							String.format(LanguageManager.translate("areYouSureSendTo"), group.getName()), null, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									sendReference(group);
								}
							}).show();
				}
			}
		});
	}

	/**
	 * The message text is the entity label in brackets followed by the translated notice, so label
	 * "Contact" gives "[Contact]" plus that notice. The same three entity values also go into the
	 * JSON extra.
	 */
	private void sendReference(final RongGroup group) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("entityId", entityId);
		map.put("entityName", entityName);
		map.put("entityLabel", entityLabel);
		final ModuleRecordReferenceMessage refMsg = ModuleRecordReferenceMessage.obtain(entityId,
				entityName, entityLabel, "[" + entityLabel + "]" + LanguageManager.translate("referenceModuleRecordMessage"));
		refMsg.setExtra(JsonUtils.toJson(map));
		// Sends only while connected. On success the group conversation opens and this screen
		// closes. onAttached and onError do nothing, so after a failed send the user stays on the
		// list with no message.
		if (RongIM.getInstance().getCurrentConnectionStatus()
				.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
			Message sendMsg = Message.obtain(group.getId(), Conversation.ConversationType.DISCUSSION, refMsg);
			RongIM.getInstance().sendMessage(sendMsg, LanguageManager.translate("[referenceModuleRecordMessage]"),
					null, new IRongCallback.ISendMessageCallback() {
						@Override
						public void onAttached(Message arg0) {
						}

						@Override
						public void onError(Message arg0, RongIMClient.ErrorCode arg1) {
						}

						@Override
						public void onSuccess(Message arg0) {
							RongIM.getInstance().startConversation(RongGroupListActivity.this,
									Conversation.ConversationType.DISCUSSION, group.getId(), group.getName());
							finish();
						}
					});
		}
	}
}
