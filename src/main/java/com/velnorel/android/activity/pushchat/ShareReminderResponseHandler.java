package com.velnorel.android.activity.pushchat;

import com.google.gson.reflect.TypeToken;
import com.velnorel.android.activity.pushchat.adapter.CustomizedReminderListViewAdapter;
import com.velnorel.android.model.pushchat.Notification;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared reminders fill the third page.
 */
class ShareReminderResponseHandler extends WiseResponseHandler {
	private final CustomReminderNotifyItemActivity activity;

	ShareReminderResponseHandler(CustomReminderNotifyItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		List<Notification> notifications = null;
		if (JsonUtils.isErrorResponse(response)) {
			ToastUtils.showToast(activity, JsonUtils.getErrorMessage(response));
		} else {
			notifications = JsonUtils.fromJson(response, new TypeToken<List<Notification>>() {
			});
		}
		activity.shareNotifications = notifications != null ? notifications : new ArrayList<Notification>();
		activity.shareAdapter = new CustomizedReminderListViewAdapter(activity, activity.shareNotifications, activity.shareIds);
		activity.shareListView.setAdapter(activity.shareAdapter);
	}
}
