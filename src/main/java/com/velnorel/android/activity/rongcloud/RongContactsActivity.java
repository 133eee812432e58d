/*
 * Lets the user pick other users to chat with. The server's users that are not disabled, minus the
 * current user, become ContactBeans with uppercase pinyin sort keys. They are shown with an
 * alphabetic fast-scroll bar, together with recent private-conversation partners read from the IM
 * client. The "selectParam" extra picks the mode. In single selection a tap opens a private chat,
 * or, when "isReferenceRecord" is set, sends a record-reference message after confirmation. In
 * multiple selection taps toggle the adapter's static isSelected map and selectedContacts, and the
 * done button either adds them to the "DiscussionId" discussion or opens a chat. Contact ids carry
 * a "027-" prefix that is removed before every IM call.
 */
package com.velnorel.android.activity.rongcloud;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.QuickAlphabeticBar;
import com.velnorel.android.activity.rongcloud.adapter.RongContactsSendAdapter;
import com.velnorel.android.activity.rongcloud.message.ModuleRecordReferenceMessage;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.model.rongim.UserInfos;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PinyinUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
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

public class RongContactsActivity extends BaseActivity {

	private ListView listView;
	private List<ContactBean> contacts; // 显示的数据
	private QuickAlphabeticBar alphabeticBar;
	private TextView emptyView;
	private List<Map<String, String>> listViewData; // 获取的数据
	private TextView titleView;
	private ImageView doneButton;
	private ImageView returnButton;
	private String selectParam;
	/**
	 * Contacts ticked in multiple-selection mode. When adding to a discussion it never holds
	 * existing members, because toggleSelection ignores them.
	 */
	private List<ContactBean> selectedContacts = new ArrayList<ContactBean>();
	private TextView fastPositionView;
	private RongContactsSendAdapter contactsAdapter;
	/**
	 * Ids of the discussion's current members, compared without the "027-" prefix; read only when
	 * discussionId is set.
	 */
	private ArrayList<String> memberIds;
	/**
	 * When present, the done button adds the selection to this discussion instead of starting a
	 * new chat.
	 */
	private String discussionId;
	private boolean multiSelect = false;
	private String entityId;
	private String entityName;
	private String entityLabel;
	private boolean isReferenceRecord = false;
	/**
	 * Filled asynchronously by loadRecentConversations and handed to the adapter in setupList.
	 */
	private List<ContactBean> recentContacts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rong_contacts_to_send_activity);
		loadRecentConversations();
		listView = (ListView) findViewById(R.id.select_contacts_tosend_activity_listview);

		titleView = (TextView) findViewById(R.id.topbar_title);

		emptyView = (TextView) findViewById(R.id.emptyText);
		fastPositionView = (TextView) findViewById(R.id.select_contacts_tosend_activity_fast_position);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.select_contacts_tosend_activity_fast_scroller);

		doneButton = (ImageView) findViewById(R.id.btn_done);
		returnButton = (ImageView) findViewById(R.id.select_contacts_btn_return);

		emptyView = (TextView) findViewById(R.id.empty_text);
		emptyView.setText(LanguageManager.translate("temporarilyNoData"));
		emptyView.setVisibility(View.GONE);

		// 加载联系人
		loadContacts();

		// Only the return button uses this activity's onClick, which closes the screen.
		returnButton.setOnClickListener(this);

		Intent intent = getIntent();

		// 单击还是多选选择人
		selectParam = intent.getStringExtra("selectParam");

		memberIds = intent.getStringArrayListExtra("MembersIdList");// 获取群组用户信息

		discussionId = intent.getStringExtra("DiscussionId");

		entityId = intent.getStringExtra("entityId");
		entityName = intent.getStringExtra("entityName");
		entityLabel = intent.getStringExtra("entityLabel");
		isReferenceRecord = intent.getBooleanExtra("isReferenceRecord", false);

		// Any other value, including a missing extra, gives the single-selection layout with the
		// done button hidden. Taps act only for the exact values "SingleSelection" and
		// "MultiSelection".
		multiSelect = "MultiSelection".equals(selectParam);

		doneButton.setImageDrawable(MaterialIcon.getDrawable(this, "ic_done",
				Color.parseColor("#ffffff"), 64));

		if (multiSelect) {
			titleView.setText(LanguageManager.translate("selectMembers"));
		} else {
			if (isReferenceRecord) {
				titleView.setText(LanguageManager.translate("sentTo"));
			} else {
				titleView.setText(LanguageManager.translate("addressBook"));
			}
			doneButton.setVisibility(View.GONE);
		}

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// For an existing discussion, only newly ticked ids are sent. Success shows a
				// toast and closes the screen; failure shows a toast and stays open so the choice
				// can be retried.
				if (discussionId != null) {

					List<String> list = new ArrayList<String>();
					for (int i = 0; i < selectedContacts.size(); i++) {						
						list.add(selectedContacts.get(i).getUserId().replace("027-", ""));						
					}

					RongIM.getInstance().addMemberToDiscussion(discussionId,
							list, new RongIMClient.OperationCallback() {

								@Override
								public void onSuccess() {
									ToastUtils
											.showToast(
													RongContactsActivity.this,
													LanguageManager
															.translateWithFallback(
																	"add",
																	"success"));
									finish();
								}

								@Override
								public void onError(
										RongIMClient.ErrorCode errorCode) {

									ToastUtils
											.showToast(
													RongContactsActivity.this,
													LanguageManager
															.translateWithFallback(
																	"add",
																	"fail"));

								}
							});
				} else {
					// For a new chat, more than one pick creates a discussion and exactly one
					// opens a private conversation. With none, a reminder is shown and the screen
					// stays open.
					if (selectedContacts.size() > 1) {
						startDiscussionChat();
					} else if (selectedContacts.size() == 1) {
						RongIM.getInstance().startConversation(
								RongContactsActivity.this,
								Conversation.ConversationType.PRIVATE,
								selectedContacts.get(0).getUserId()
										.replace("027-", ""),
								selectedContacts.get(0).getDisplayName());
						finish();
					} else {
						Toast.makeText(RongContactsActivity.this,
								LanguageManager
										.translate("pleaseSelectAtLeastOneMember"),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 启动会话
	 */
	protected void startDiscussionChat() {

		// The discussion title is the current user's name followed by each pick, joined with "、".
		// For example, "Ann" with picks "Bo" and "Cy" gives "Ann、Bo、Cy".
		ArrayList<String> list = new ArrayList<String>();

		StringBuffer sb = new StringBuffer();
		sb.append(WiseApplication.getUserName());
		for (int i = 0; i < selectedContacts.size(); i++) {
			ContactBean cb = selectedContacts.get(i);
			list.add(cb.getUserId().replace("027-", ""));
			sb.append("、" + cb.getDisplayName());

			// Each member is also written to AppSession's user-info store with a thumbnail
			// portrait and status "0". An existing record keeps its id, so it is updated rather
			// than inserted again.
			if (AppSession.getInstance() != null) {
				UserInfos userInfos = AppSession
						.getInstance()
						.getUserInfo(cb.getUserId()
								.replace("027-", ""));

				UserInfos u = new UserInfos();
				u.setUsername(cb.getDisplayName());
				u.setUserid(cb.getUserId()
						.replace("027-", ""));
				u.setPortrait(FileTransfer.getThumbnailUrl(cb
						.getHeadImg()));
				u.setStatus("0");

				if (userInfos == null) {
					
					AppSession.getInstance().insertUserInfo(u);
										
				} else {
					u.setId(userInfos.getId());
					AppSession.getInstance().updateUserInfo(u);
				}

			}
		}

		RongIM.getInstance().createDiscussionChat(this, list, sb.toString());

		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		finish();

		ActivityTransitions.applyExitTransition(this);

	}

	private void loadContacts() {
		// The loading dialog is dismissed in both response branches below.
		DialogUtils.showLoading(this).show();

		RequestParams params = new RequestParams();

		params.put("firstResult", "0");
		// A single request for up to 5000 records; users beyond that are not listed.
		params.put("maxResults", "5000");
		params.put("entityName", "User");
		params.put("fieldNames", "userName@@@userId@@@myAvatar");
		// Keeps only users that are not disabled, sorted by userName on the server.
		String criteria = " (1=1) AND isDisabled<>1 order by userName ";

		params.put("criteria", criteria);

		HttpUtils.post("mobileApp/queryListView", params,new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);
						if (JsonUtils.isErrorResponse(response)) {
							Toast.makeText(RongContactsActivity.this,
									JsonUtils.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
							DialogUtils.dismissLoading();
						} else {
							DynamicListViewJsonEntity jsonEntity = JsonUtils
									.toListViewEntity(response);

							listViewData = jsonEntity.getData();

							contacts = new ArrayList<ContactBean>();
							// Every contact gets photo id 0.
							Long photoId = 0L;

							// 移除自己
							for (Map<String, String> map : listViewData) {
								// The current user's own row is skipped, so they cannot pick
								// themselves.
								if (!map.get("userId").equals(
										WiseApplication.getUserId())) {

									ContactBean contactBean = new ContactBean();
									contactBean.setHeadImg(map
											.get("myAvatar"));
									contactBean.setDisplayName(map
											.get("userName"));
									contactBean.setPhoneNum(map
											.get("mobilePhone"));
									contactBean.setUserId(map
											.get("userId"));

									contactBean.setPhotoId(photoId);

									// The sort key is the uppercase pinyin of the user name;
									// recent contacts and the "★" group entry use other keys.
									contactBean
											.setSortKey(PinyinUtils.getPinyin(
													map.get("userName"))
													.toUpperCase());

									contacts.add(contactBean);
								}
							}

							if (contacts.size() > 0) {
								LogUtils.log("list", "" + contacts.toString());

								setupList(contacts);

							} else {

								// With no rows, the list shows the "temporarilyNoData" text and
								// setupList is never called, so the alphabetic bar is not bound.
								listView.setEmptyView(emptyView);
							}

							DialogUtils.dismissLoading();
						}

					}
				});

	}

	/**
	 * toggles the selection status of the provided contacts
	 * 
	 * @param calculatedSelectionStatus
	 *            the current selection status
	 * @param contact
	 *            the element to selection state change
	 * @param position
	 *            the position in the adapter
	 */
	private void toggleSelection(boolean calculatedSelectionStatus,
			ContactBean contact, int position) {
		// 将选中的联系人存储起来
		// 如果已经创建群组时的用户，则不给取消，如果为新建群组则正常选取或取消
		if (discussionId == null
				|| !memberIds.contains(contact.getUserId()
						.replace("027-", ""))) {

			// calculatedSelectionStatus is the row's current state. True unticks the row and
			// removes the contact; false ticks it and adds the contact. The surrounding check
			// leaves existing discussion members unchanged.
			if (calculatedSelectionStatus) {
				// isSelected is static and keyed by list position, so the tick state is tied to
				// row indexes of the current adapter.
				RongContactsSendAdapter.isSelected.put(position, false);
				selectedContacts.remove(contact);

			} else {
				RongContactsSendAdapter.isSelected.put(position, true);
				selectedContacts.add(contact);
			}
		}
	}

	private void setupList(List<ContactBean> contactList) {

		// Must run before the adapter is built so that current discussion members already show as
		// selected.
		markSelected();

		this.contactsAdapter = new RongContactsSendAdapter(this, contactList,
				alphabeticBar, multiSelect, memberIds, recentContacts);
		listView.setAdapter(contactsAdapter);

		alphabeticBar.bindActivity(this);
		alphabeticBar.setListView(listView);
		// Passes the bar's current measured height back to it.
		alphabeticBar.setHight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				final ContactBean selectedContactBean = (ContactBean) contactsAdapter
						.getItem(position);

				// Rows whose sort key is "★" lead to the group list. In single mode the
				// reference-record extras are passed along, and this screen closes only when
				// sending a reference; multiple mode opens the group list without extras.
				if ("SingleSelection".equals(selectParam)) {
					// ★ 为群组入口
					if (!"★".equals(selectedContactBean.getSortKey())) {
						sendTo(selectedContactBean);
					} else {
						Intent intent = new Intent(RongContactsActivity.this,
								RongGroupListActivity.class);
						intent.putExtra("entityId", entityId);
						intent.putExtra("entityName", entityName);
						intent.putExtra("entityLabel", entityLabel);
						intent.putExtra("isReferenceRecord", isReferenceRecord);

						startActivity(intent);
						if (isReferenceRecord) {
							finish();
						}

					}
				} else if ("MultiSelection".equals(selectParam)) {

					// ★ 为群组入口
					if (!"★".equals(selectedContactBean.getSortKey())) {
						// Read before toggling because toggleSelection uses it to decide the
						// direction.
						final boolean calculatedSelectionStatus = RongContactsSendAdapter.isSelected
								.get(position);

						toggleSelection(calculatedSelectionStatus,
								selectedContactBean, position);

						// Redraws the rows so the new tick state shows.
						contactsAdapter.notifyDataSetChanged();
					} else {
						Intent intent = new Intent(RongContactsActivity.this,
								RongGroupListActivity.class);
						startActivity(intent);
					}

				}
			}
		});
	}

	private void markSelected() {
		for (ContactBean cb : contacts) {
			// Only applies when adding to a discussion; memberIds is not read otherwise.
			if (discussionId != null
					&& memberIds.contains(cb.getUserId().replace("027-", ""))) {
				cb.setSelected(1);
			}
		}
	}

	protected void sendTo(final ContactBean contact) {
		// Plain picks jump straight into a private chat. Reference sending first asks for
		// confirmation, with the contact's name formatted into the translated prompt.
		if (!isReferenceRecord) {
			RongIM.getInstance().startConversation(
					RongContactsActivity.this,
					Conversation.ConversationType.PRIVATE,
					contact.getUserId().replace("027-", ""), contact.getDisplayName());
			finish();
		} else {
			String message = String
					.format(LanguageManager.translate("areYouSureSendTo"),
							contact.getDisplayName());

			DialogUtils.showConfirmDialog(this, message, null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendReferenceMessage(contact);
						}
					}).show();
		}
	}

	private void sendReferenceMessage(final ContactBean contact) {

		// The same three entity fields go into the message both as obtain arguments and as its
		// JSON extra.
		Map<String, Object> jo = new HashMap<String, Object>();

		jo.put("entityId", entityId);
		jo.put("entityName", entityName);
		jo.put("entityLabel", entityLabel);

		// The shown text is the label in single quotes followed by translated text. For example,
		// label Order gives 'Order' plus the translation of "referenceModuleRecordMessage".
		ModuleRecordReferenceMessage msg = ModuleRecordReferenceMessage
				.obtain(entityId, entityName, entityLabel,
						"'"
								+ entityLabel
								+ "'"
								+ LanguageManager
										.translate("referenceModuleRecordMessage"));
		String extra = JsonUtils.toJson(jo);
		msg.setExtra(extra);
		io.rong.imkit.RongIM ins = RongIM.getInstance();
		RongIMClient.ConnectionStatusListener.ConnectionStatus status = ins
				.getCurrentConnectionStatus();
		
		
		// When the IM client is not connected, nothing is sent and the screen stays open.
		if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
			Message outgoingMessage = Message.obtain(contact.getUserId().replace("027-", ""),
					Conversation.ConversationType.PRIVATE, msg);

			RongIM.getInstance().sendMessage(
					outgoingMessage,
					LanguageManager.translate("[referenceModuleRecordMessage]"),
					null, new IRongCallback.ISendMessageCallback() {
						@Override
						public void onAttached(Message message) {

						}

						@Override
						public void onSuccess(Message message) {
							// After a successful send, the private conversation opens and this
							// picker closes; a failure leaves it open without any message.
							RongIM.getInstance().startConversation(
									RongContactsActivity.this,
									Conversation.ConversationType.PRIVATE,
									contact.getUserId().replace("027-", ""),
									contact.getDisplayName());
							
							finish();
						}

						@Override
						public void onError(Message message,
								RongIMClient.ErrorCode errorCode) {

						}
					});
		}
	}

	private void loadRecentConversations() {
		// Only PRIVATE conversations are fetched.
		RongIMClient.getInstance().getConversationList(
				new RongIMClient.ResultCallback<List<Conversation>>() {

					@Override
					public void onSuccess(List<Conversation> conversations) {
						recentContacts = new ArrayList<ContactBean>();

						if (conversations != null && conversations.size() > 0) {
							for (Conversation conversation : conversations) {

								String conversationTargetId = conversation
										.getTargetId();
								// Targets without cached user info in AppSession are skipped.
								UserInfos userInfo = AppSession.getInstance()
										.getUserInfo(conversationTargetId);
								if (userInfo != null) {
									ContactBean contactBean = new ContactBean();
									contactBean.setHeadImg(userInfo.getPortrait());
									contactBean.setDisplayName(userInfo
											.getUsername());
									contactBean.setPhoneNum("");
									// The "027-" prefix makes these ids match the server-loaded
									// contacts, and it is stripped again before IM calls.
									contactBean.setUserId("027-"
											+ conversationTargetId);
									// The translated "recentContacts" label takes the place of the
									// pinyin sort key for these entries.
									contactBean.setSortKey(LanguageManager
											.translate("recentContacts"));

									recentContacts.add(contactBean);

								}

							}
						}
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {

					}
				}, Conversation.ConversationType.PRIVATE);

	}

}
