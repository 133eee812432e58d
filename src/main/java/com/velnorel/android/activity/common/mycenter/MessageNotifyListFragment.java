/*
 * Shows the user's message notifications in a pull-to-refresh list, fetched from
 * mobileApp/getMessageNotificationsByTypeNew in pages of pageSize items and parsed by Gson into
 * NewMessageEntity. createView, onRefresh and onLoadMore all go through loadData, which creates
 * the MessageNotifyAdapter once and then refreshes or appends to it. Tapping an item first marks
 * it read on the server and sets the application's message tag from the reply. Only then does it
 * open a screen chosen by the prefix of the item's related id.
 */
package com.velnorel.android.activity.common.mycenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.ExchangeMsgActivity;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.dynamic.FreshDetailActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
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
import com.velnorel.android.widget.BaseListAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class MessageNotifyListFragment extends BaseListAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Offset sent with each request. It is reset to 0 except on load-more, and is otherwise set
	 * from the firstResult in each response instead of being advanced here.
	 */
	private int firstResult = 0;

	/**
	 * Rows asked for per request; a reply with fewer rows than this hides load-more.
	 */
	private int pageSize = 20;

	private MessageNotifyAdapter messageAdapter;

	public MessageNotifyListFragment(Context context, String fieldNames, XListView listView) {
		super(context, fieldNames, null, null, listView);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);// 设置是否拖动刷新
		listView.setXListViewListener(this);// 监听函数的实现
		// Item clicks come back to onItemClick on this object.
		listView.setOnItemClickListener(this);
		listView.setBackgroundColor(Color.parseColor("#F0EFF5"));// 列表控件背景色为灰色

		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		listView.setDivider(null);
		listView.setFastScrollEnabled(true);
		listView.setSelector(R.color.transparent);
	}

	@Override
	public View createView() {
		// isInit true takes the plain branch, which shows no toast and does not call
		// finishLoading.
		loadData(false, true);
		return getListView();
	}

	/**
	 * Arguments come in the order (isLoadMore, isInit). On load-more the offset is not changed
	 * here: it keeps the value from the previous response, so the server decides which page comes
	 * next.
	 */
	private void loadData(final boolean isLoadMore, final boolean isInit) {

		RequestParams params = new RequestParams();

		if (!isLoadMore) {
			firstResult = 0;
		}
		params.put("firstResult", firstResult);
		params.put("maxResults", String.valueOf(pageSize));

		HttpUtils.post("mobileApp/getMessageNotificationsByTypeNew", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(final String responseBody) {

				Log.d("AsyncHttpClient", responseBody);
				if (JsonUtils.isError(responseBody)) {
					DialogUtils.dismissLoading();
					finishLoading();
					ToastUtils.showToast(getContext(), JsonUtils.getErrorMessage(responseBody, ""));
				} else {

					Gson gson = new Gson();
					Type type = new TypeToken<NewMessageEntity>() {
					}.getType();
					// The whole body is mapped onto NewMessageEntity by matching Gson field names.
					NewMessageEntity messageEntity = gson.fromJson(responseBody, type);
					// Stores the server's offset for the next load-more request.
					firstResult = messageEntity.getFirstResult();

					List<MessageNotifyEntityItem> messageNotifyEntityItemList = messageEntity.getMessageList();
					if (messageNotifyEntityItemList == null) {
						messageNotifyEntityItemList = new ArrayList<MessageNotifyEntityItem>();
					}

					// The adapter is built from the first list only; later responses reach it
					// through refresh or load.
					if (messageAdapter == null) {
						messageAdapter = new MessageNotifyAdapter(getContext(), messageNotifyEntityItemList);
					}

					if (getListView().getAdapter() == null) {
						getListView().setAdapter(messageAdapter);
					}

					// A missing list is replaced by an empty one above, so refresh and load-more
					// always take this branch and call finishLoading.
					if (!isInit && messageNotifyEntityItemList != null) {
						if (isLoadMore) {
							// An empty load-more page stops the indicators, hides load-more and
							// returns before the loading dialog is dismissed.
							if (messageNotifyEntityItemList.size() == 0) {
								ToastUtils.showToast(getContext(), LanguageManager.translate("noMore"));
								finishLoading();
								getListView().hideLoadMore();
								return;
							} else {
								messageAdapter.load(messageNotifyEntityItemList);
								finishLoading();
								// A short page, for example 5 of 20, ends paging by hiding
								// load-more.
								if (messageNotifyEntityItemList.size() < pageSize) {
									getListView().hideLoadMore();
								}
							}
						} else {
							ToastUtils.showToast(getContext(), LanguageManager.translate("isNewest"));
							messageAdapter.refresh(messageNotifyEntityItemList);
							finishLoading();
							if (messageNotifyEntityItemList.size() < pageSize) {
								getListView().hideLoadMore();
							} else {
								getListView().showLoadMore();
							}
						}

						DialogUtils.dismissLoading();

					} else {

						// On the first load the list is shown without a toast, and finishLoading
						// is not called on this path.
						messageAdapter.refresh(messageNotifyEntityItemList);

						DialogUtils.dismissLoading();

						if (messageNotifyEntityItemList.size() < pageSize) {
							getListView().hideLoadMore();
						}
					}

				}

			}

            // A network failure stops both indicators, which the success path does only for
            // refresh and load-more.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                finishLoading();
                ToastUtils.showToast(getContext(), LanguageManager.translate("requestDataFailed"));
            }
        });
	}

	@Override
	public void onRefresh() {// 下拉加载新的数据
		this.loadData(false, false);
	}

	@Override
	public void onLoadMore() {// 上拉加载更多
		this.loadData(true, false);
	}

	private void finishLoading() {
		getListView().stopRefresh();
		getListView().stopLoadMore();
		getListView().setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is one ahead of the adapter index, so position 1 reads item 0.
		final MessageNotifyEntityItem item = (MessageNotifyEntityItem) messageAdapter.getItem(position - 1);

		RequestParams params = new RequestParams();
		params.put("messageId", item.getMsgId());
		params.put("messageType", item.getMsgType());

		HttpUtils.post(getContext(), "mobileApp/setIsReadById", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String responseBody) {
				Log.d("AsyncHttpClient", responseBody);

				if (JsonUtils.isError(responseBody)) {
					ToastUtils.showToast(getContext(), JsonUtils.getErrorMessage(responseBody, ""));
				} else {

					// Any 0 character anywhere in the reply sets the tag to 0; otherwise it is set
					// to 1.
					if (responseBody.indexOf("0") > -1) {
						WiseApplication.setMessageTag(getContext(), "0");
					} else {
						WiseApplication.setMessageTag(getContext(), "1");
					}

					// The record opens only after the read mark succeeds. A failed request leaves
					// the item unread and opens nothing.
					openRelatedRecord(item.getEntityName(), item.getRelatedId());

					item.setUnRead(false);

					messageAdapter.notifyDataSetChanged();// 通知数据改变

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				ToastUtils.showToast(getContext(), LanguageManager.translate("requestDataFailed"));
			}
		});
	}

	/**
	 * Ids of any length other than 40 are reported as missing. For a 40-character id the first
	 * four characters choose the screen: an id starting with 002- opens AccountHomePageActivity
	 * with accountId, and an unknown prefix falls back to the generic home page with entityName.
	 */
	private void openRelatedRecord(String entityName, String relatedId) {

		if (relatedId.length() != 40) {
			ToastUtils.showToast(getContext(), LanguageManager.translate("recordNotExistOrDelete"));
		} else {
			Intent intent = new Intent();

			// substring(0, 4) cannot go out of range here, because the length check has ensured 40
			// characters.
			if ("004-".equals(relatedId.substring(0, 4))) {
				intent.setClass(getContext(), EventViewGraphActivity.class);
				intent.putExtra("activityId", relatedId);
				intent.putExtra("eventMsgParam", "eventMsgParam");
			} else if ("014-".equals(relatedId.substring(0, 4))) {
				intent.setClass(getContext(), FreshDetailActivity.class);// 新鲜事
				intent.putExtra("activityId", relatedId);
				intent.putExtra("eventMsgParam", "eventMsgParam");
			} else if ("011-".equals(relatedId.substring(0, 4))) {
				intent.setClass(getContext(), ApprovalDetailActivity.class);
				intent.putExtra("approvalId", relatedId);
				intent.putExtra("approvalParam", "approvalNOCommentParam");
			} else if ("002-".equals(relatedId.substring(0, 4))) {
				intent.setClass(getContext(), AccountHomePageActivity.class);
				intent.putExtra("accountId", relatedId);
			} else if ("003-".equals(relatedId.substring(0, 4))) {
				intent.setClass(getContext(), ContactHomePageActivity.class);
				intent.putExtra("contactId", relatedId);
			} else if ("225-".equals(relatedId.substring(0, 4))) {
				intent.setClass(getContext(), ExchangeMsgActivity.class);
				intent.putExtra("exchangeId", relatedId);
			} else {
				intent.setClass(getContext(), GenericHomePageActivity.class);
				intent.putExtra("entityId", relatedId);
				intent.putExtra("entityName", entityName);
			}
			((Activity) getContext()).startActivity(intent);
		}
	}

	/**
	 * Adds nothing beyond the base implementation.
	 */
	@Override
	public void removeRecord(String id) {
		super.removeRecord(id);
	}
}
