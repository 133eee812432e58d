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
 * The assigned reminders fill the last page; then the pager is set up.
 */
class AssignReminderResponseHandler extends WiseResponseHandler {
	private final CustomReminderNotifyItemActivity activity;

	AssignReminderResponseHandler(CustomReminderNotifyItemActivity activity) {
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
		activity.assignNotifications = notifications != null ? notifications : new ArrayList<Notification>();
		activity.assignAdapter = new CustomizedReminderListViewAdapter(activity, activity.assignNotifications, activity.assignIds);
		activity.assignListView.setAdapter(activity.assignAdapter);
		activity.setupPager();
	}
}
