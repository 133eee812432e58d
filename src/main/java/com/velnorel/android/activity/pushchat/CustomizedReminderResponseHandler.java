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
 * The customized reminders fill the first page.
 */
class CustomizedReminderResponseHandler extends WiseResponseHandler {
	private final CustomReminderNotifyItemActivity activity;

	CustomizedReminderResponseHandler(CustomReminderNotifyItemActivity activity) {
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
		activity.customizedNotifications = notifications != null ? notifications : new ArrayList<Notification>();
		activity.customizedAdapter = new CustomizedReminderListViewAdapter(activity, activity.customizedNotifications, activity.customizedIds);
		activity.customizedListView.setAdapter(activity.customizedAdapter);
	}
}
