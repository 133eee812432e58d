/*
 * Shows the user's notification messages in a paged pull-to-refresh list. The user can filter the
 * list by a server-supplied message type, mark one or all messages as read, and open the record
 * each message points to. onCreate loads the first page with a loading dialog and fetches the type
 * list alongside it; the type menu does nothing until that list arrives. All paging goes through
 * loadMessages, which shares firstResult, messageType and the single adapter with refresh,
 * load-more and type changes. Tapping a row first marks it read on the server, and only after that
 * opens the related page.
 */
package com.velnorel.android.activity.pushchat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.popup.menu.listener.ItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.ExchangeMsgActivity;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.dynamic.FreshDetailActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.activity.pushchat.jpush.AttendanceAppealAuditActivity;
import com.velnorel.android.adapter.crm.message.MessageNotifyAdapter;
import com.velnorel.android.model.pushchat.MessageNotifyEntityItem;
import com.velnorel.android.model.pushchat.NewMessageEntity;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MessageNotifyActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView listView;
	private Button readAllButton;
	private TextView typeTitleText;
	private RelativeLayout typeTitleLayout;
	private ImageView backButton;

	private MessageNotifyAdapter adapter;
	/**
	 * Selected type key sent with every page request; it stays null until a type is picked from
	 * the menu, and the empty key stands for all messages.
	 */
	private String messageType;

	/**
	 * Offset of the next page. It is reset to 0 on refresh or type change and is otherwise
	 * replaced by the value the server returns with each page.
	 */
	private int firstResult = 0;
	/**
	 * Page size sent with every request; a page shorter than this is taken as the last one and
	 * turns pull-to-load off.
	 */
	private int maxResults = 50;

	/**
	 * Maps a popup menu position to its type key; it is rebuilt each time the menu opens so
	 * positions match the current order of messageTypes.
	 */
	private LinkedHashMap<Integer, String> typeKeysByIndex;

	/**
	 * Type key to display label, kept in server order with the empty key for all messages first;
	 * null until the type list has loaded.
	 */
	private LinkedHashMap<String, String> messageTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_notify_activity_view);

		// Views must exist before the first load, because its callback attaches the adapter to
		// listView.
		initViews();
		loadInitialData();

		setListeners();
		loadMessageTypes();
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		readAllButton.setOnClickListener(this);
		typeTitleLayout.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index is the list position minus one, so the row at list position 1
				// is adapter item 0.
				final MessageNotifyEntityItem messageNotifyEntityItem = (MessageNotifyEntityItem) (adapter .getItem(position-1));

				RequestParams rp = new RequestParams();
				rp.put("messageId", messageNotifyEntityItem.getMsgId());
				rp.put("messageType", messageNotifyEntityItem.getMsgType());

				HttpUtils.requestWithContext(MessageNotifyActivity.this,
						"mobileApp/setIsReadById", rp, new WiseResponseHandler() {
							@Override
							public void onSuccess(String response) {
								Log.d("AsyncHttpClient", response);
								if (JsonUtils.hasError(response)) {
									Toast.makeText(MessageNotifyActivity.this,
											JsonUtils.getErrorText(response, ""),
											Toast.LENGTH_SHORT).show();
								} else {

									// Any "0" character anywhere in the response body sets the
									// app-wide new-message flag to "0"; otherwise it becomes "1",
									// which is what lets the read-all button act.
									if (response.indexOf("0") > -1) {
										WiseApplication.setNewMessageFlag(MessageNotifyActivity.this, "0");
									} else {
										WiseApplication.setNewMessageFlag(MessageNotifyActivity.this, "1");
									}
									
									// The related page opens only after the server accepted the
									// read mark; the row is then shown as read locally without
									// refetching the list.
									openRelatedPage(messageNotifyEntityItem.getEntityName(), messageNotifyEntityItem.getRelatedId());
									messageNotifyEntityItem.setUnRead(false);
									adapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								super.onFailure(statusCode, headers, responseBody, error);
								// On a failed request the row stays unread and no page is opened.
								ToastUtils.showToast(MessageNotifyActivity.this, LanguageManager.translate("requestFailed"));
							}
						});
			}
		});
	}

	/**
	 * 打开每一条相关消息记录的详情页
	 * 
	 * @param entityName
	 * @param relatedId
	 */
	private void openRelatedPage(String entityName, String relatedId) {
		// 如果相关记录id有误则提示用户该记录已经不存在
		if (relatedId.length() != 40) {
			ToastUtils.showToast(MessageNotifyActivity.this, LanguageManager.translate("recordNotExistOrDelete"));
			return;
		}
		
		// The first four characters of the id choose the target screen and its extra names; for
		// example an id starting with "011-" opens ApprovalDetailActivity with approvalId.
		// entityName is checked only when no prefix matches, and anything left falls back to the
		// generic home page keyed by entityId and entityName.
		Intent intent = new Intent();

		// 如果不是邀请活动打开每一条即时消息还是打开activity详情页面
		if ("004-".equals(relatedId.substring(0,4))) {
			intent.setClass(MessageNotifyActivity.this, EventViewGraphActivity.class);
			intent.putExtra("activityId", relatedId);
			intent.putExtra("eventMsgParam", "eventMsgParam");

		} else if ("014-".equals(relatedId.substring(0,4))) {
			intent.setClass(MessageNotifyActivity.this, FreshDetailActivity.class);
			intent.putExtra("activityId", relatedId);
			intent.putExtra("eventMsgParam", "eventMsgParam");

		} else if ("011-".equals(relatedId.substring(0,4))) {
			intent.setClass(MessageNotifyActivity.this, ApprovalDetailActivity.class);
			intent.putExtra("approvalId", relatedId);
			// 此页面不显示评论
			intent.putExtra("approvalParam", "approvalNOCommentParam");

		} else if ("002-".equals(relatedId.substring(0, 4))) {
			intent.setClass(this, AccountHomePageActivity.class);
			intent.putExtra("accountId", relatedId);

		} else if ("003-".equals(relatedId.substring(0, 4))) {
			intent.setClass(this, ContactHomePageActivity.class);
			intent.putExtra("contactId", relatedId);

		} else if ("225-".equals(relatedId.substring(0, 4))) {
			intent.setClass(this, ExchangeMsgActivity.class);
			intent.putExtra("exchangeId", relatedId);
		} else if ("AttendanceAppeal".equals(entityName)) {
			intent.setClass(this, AttendanceAppealAuditActivity.class);
			intent.putExtra("relatedId", relatedId);
		} else {
			intent.setClass(MessageNotifyActivity.this, GenericHomePageActivity.class);
			intent.putExtra("entityId", relatedId);
			intent.putExtra("entityName", entityName);

		}
		startActivity(intent);
		
	}

	private void loadInitialData() {
		// loadMessages dismisses this dialog on success, on a server error and on a transport
		// failure.
		DialogUtils.showLoading(this).show();
		loadMessages(false, true);
	}

	private void initViews() {
		listView = (XListView) this.findViewById(R.id.message_notify_activity_listview);
		// Both pull directions start enabled; loadMessages turns pull-to-load off once a short
		// page shows there is nothing more.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		readAllButton = (Button) this.findViewById(R.id.message_notify_activity_read_all_btn);
		typeTitleText = (TextView) this.findViewById(R.id.message_notify_activity_type_title_tv);
		typeTitleLayout = (RelativeLayout) this.findViewById(R.id.message_notify_activity_type_title_layout);
		backButton = (ImageView) this.findViewById(R.id.message_notify_activity_back_btn);

		typeTitleText.setText(LanguageManager.translate("allMessageNotification"));
		readAllButton.setText(LanguageManager.translate("allHadRead"));
	}

	@Override
	public void onRefresh() {
		// Pull-down reloads from offset 0 without the dialog and replaces the rows.
		loadMessages(false, false);
	}

	@Override
	public void onLoadMore() {
		// Pull-up appends the page at the current firstResult.
		loadMessages(true, false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.message_notify_activity_back_btn:
			finish();
			break;
		case R.id.message_notify_activity_type_title_layout:
			showMessageTypeMenu(v);
			break;
		case R.id.message_notify_activity_read_all_btn:
			// 如果没有新消息则不做处理
			if ("1".equals(WiseApplication.getNewMessageFlag())) {// 1:有新消息
				readAllMessages();
			}
			break;
		}
	}

	private void readAllMessages() {
		DialogUtils.showLoading(this).show();
		HttpUtils.request("mobileApp/setAllIsRead", null, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (JsonUtils.hasError(response)) {
					Toast.makeText(
							MessageNotifyActivity.this, 
							JsonUtils.getMessage(response),
							Toast.LENGTH_SHORT).show();
					DialogUtils.dismissLoading();
				} else {
					// 更新清除提示数据
					WiseApplication.setNewMessageFlag(MessageNotifyActivity.this, "0");

					// The flag is cleared only after the server succeeds. If no adapter exists yet
					// because the first page has not loaded, a reload from offset 0 is requested
					// instead of marking rows locally.
					if (adapter != null) {
						adapter.readAllMessage();
					} else {
						loadMessages(false, false);
					}
					DialogUtils.dismissLoading();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// On a transport failure only the dialog is dismissed; rows and the flag keep
				// their state.
				DialogUtils.dismissLoading();
			}
		});
	}

	private void showMessageTypeMenu(View v) {
		// 消息类型尚未加载
		if (messageTypes == null) {
			return;
		}

		// Labels and typeKeysByIndex are filled in the same iteration, so popup position n maps
		// back to the nth key; with types {"", A, B}, a tap on position 2 selects B.
		List<String> itemTextList = new ArrayList<String>();

		typeKeysByIndex = new LinkedHashMap<Integer, String>();
		int i = 0;
		for (String key : messageTypes.keySet()) {
			itemTextList.add(messageTypes.get(key));
			typeKeysByIndex.put(i, key);
			i++;
		}

		String defaultItem = typeTitleText.getText().toString();

		QuickActionPopup2.show(v.getContext(), v, itemTextList, null, defaultItem,
				new ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Choosing a type restarts paging through loadMessages(false, true), which
						// replaces the list rather than appending to it.
						messageType = typeKeysByIndex.get(position);
						typeTitleText.setText(messageTypes.get(messageType));

						DialogUtils.showLoading(view.getContext()).show();
						loadMessages(false, true);
					}
				});
	}

	private void loadMessageTypes() {

		HttpUtils.request("mobileApp/getMessageTypeList", null, new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						Log.d("AsyncHttpClient", response);
						if (JsonUtils.hasError(response)) {
							Toast.makeText(
											MessageNotifyActivity.this, JsonUtils.getErrorText(response, ""),
											Toast.LENGTH_SHORT).show();
						} else {
							Gson gson = new Gson();
							java.lang.reflect.Type type = new TypeToken<List<Map<String, String>>>() {
							}.getType();
							List<Map<String, String>> messageTypeList = gson
									.fromJson(response, type);

							// The map is cleared rather than replaced, so later menus read the new
							// entries from the same object.
							if (messageTypes == null) {
								messageTypes = new LinkedHashMap<String, String>();
							} else {
								messageTypes.clear();
							}

							// 全部消息类型
							messageTypes.put("", LanguageManager.translate("allMessageNotification"));

							// Every key of every object in the response becomes a type; a key that
							// repeats overwrites its label but keeps its first position in the
							// LinkedHashMap order.
							for (Map<String, String> item : messageTypeList) {

								for (String key : item.keySet()) {
									messageTypes.put(key, item.get(key));
								}
							}

						}

					}

				});

	}

	private void finishLoading() {
		// Called after each finished page request so both pull indicators stop and the header
		// shows the time of this load.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

	/**
	 * 
	 * @param onLoad
	 * @param showLoading
	 *            从别的页面标签重新加载时需要显示loading条
	 */
	private void loadMessages(final boolean onLoad, final boolean showLoading) {
		// onLoad true appends the next page from firstResult, and false restarts at 0. showLoading
		// true takes the replace path that also dismisses the dialog, as used by the first load
		// and by type changes.
		RequestParams rp = new RequestParams();
		if (!onLoad) {
			firstResult = 0;
		}
		rp.put("firstResult", firstResult);
		rp.put("maxResults", String.valueOf(maxResults));
		rp.put("messageType", messageType);

		HttpUtils.request("mobileApp/getMessageNotificationsByTypeNew", rp,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Log.d("AsyncHttpClient", response);

						if (JsonUtils.hasError(response)) {
							DialogUtils.dismissLoading();
							finishLoading();
							Toast.makeText(
									MessageNotifyActivity.this,
									JsonUtils.getErrorText(response, ""), Toast.LENGTH_SHORT).show();
						} else {
							Gson gson = new Gson();
							java.lang.reflect.Type type = new TypeToken<NewMessageEntity>() {
							}.getType();
							NewMessageEntity messageEntity = gson.fromJson(response, type);
							// The next offset comes from the server response, not from counting
							// local rows.
							firstResult = messageEntity.getFirstResult();

							List<MessageNotifyEntityItem> loadedItems = messageEntity.getMessageList();

							if (!onLoad) {
								listView.setPullLoadEnable(true);
							}

							// The adapter is created once with the first page and reused
							// afterwards; later pages go through refresh or load.
							if (adapter == null) {
								adapter = new MessageNotifyAdapter( MessageNotifyActivity.this, loadedItems);
							}

							if (listView.getAdapter() == null) {
								listView.setAdapter(adapter);
							}

							// A null item list always takes this replace path, even on refresh or
							// load-more, and then pull-to-load is disabled.
							if (showLoading || loadedItems == null) {
								adapter.refresh(loadedItems);

								DialogUtils.dismissLoading();

								// With maxResults 50, a page of 30 items means there are no more
								// pages, so pull-to-load stays off until a refresh turns it back
								// on.
								if (loadedItems == null || loadedItems.size() < maxResults) {
									listView.disablePullLoad();
								}

							} else {
								if (onLoad) {
									// An empty load-more page leaves the existing rows untouched
									// and stops further loading.
									if (loadedItems.size() == 0) {

										ToastUtils.showToast(MessageNotifyActivity.this,
												LanguageManager.translate("noMore"));
										finishLoading();
										listView.disablePullLoad();
										return;

									}

									ToastUtils.showToast(MessageNotifyActivity.this,
											LanguageManager.translate("loadingCompleted"));
									adapter.load(loadedItems);

									// refresh loading sign
									finishLoading();

									// hide refresh component while got
									// all records.
									if (loadedItems.size() < maxResults) {
										listView.disablePullLoad();
									}

								} else {

									ToastUtils.showToast(MessageNotifyActivity.this,
											LanguageManager.translate("isNewest"));
									adapter.refresh(loadedItems);

									// reload loading sign
									finishLoading();

									// hide reload component while got all
									// records.
									if (loadedItems.size() < maxResults) {
										listView.disablePullLoad();
									}
								}

								DialogUtils.dismissLoading();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						// A failed request leaves firstResult and the current rows as they were.
						finishLoading();
						ToastUtils.showToast(MessageNotifyActivity.this,
								LanguageManager.translate("requestFailed"));
						DialogUtils.dismissLoading();
					}
				});

	}
}
