package com.velnorel.android.activity.pushchat;

import android.content.Intent;

import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.Map;

/**
 * The record a reminder is about, looked up by its id: an account (002-), a contact (003-) or an activity
 * (004-, opened with its system type) opens on its own screen; a record that is gone is told.
 */
class RelatedItemResponseHandler extends WiseResponseHandler {
	private final CustomReminderNotifyItemActivity activity;
	private final String relatedId;

	RelatedItemResponseHandler(CustomReminderNotifyItemActivity activity, String relatedId) {
		this.activity = activity;
		this.relatedId = relatedId;
	}

	@Override
	public void onSuccess(String response) {
		if (JsonUtils.isErrorResponse(response)) {
			ToastUtils.showToast(activity, JsonUtils.getErrorMessage(response));
			return;
		}
		DynamicListViewJsonEntity entity = JsonUtils.parseDynamicListView(response);
		if (entity == null || entity.getData() == null || entity.getData().isEmpty()) {
			ToastUtils.showToast(activity, LanguageManager.translate("recordNotExistOrDelete"));
			return;
		}
		Map<String, String> record = entity.getData().get(0);
		Intent intent = new Intent();
		if (relatedId.startsWith("002-")) {
			intent.setClass(activity, AccountHomePageActivity.class);
			intent.putExtra("accountId", relatedId);
		} else if (relatedId.startsWith("003-")) {
			intent.setClass(activity, ContactHomePageActivity.class);
			intent.putExtra("contactId", relatedId);
		} else {
			intent.setClass(activity, EventViewGraphActivity.class);
			intent.putExtra("activityId", relatedId);
			intent.putExtra("systemType", record.get("systemTypeCode"));
			intent.putExtra("eventMsgParam", "eventMsgParam");
		}
		activity.startActivity(intent);
	}
}
