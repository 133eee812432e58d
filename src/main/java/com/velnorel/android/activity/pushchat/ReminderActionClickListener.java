package com.velnorel.android.activity.pushchat;

import android.view.View;

/**
 * The action button of the reminder screen marks the reminders of the shown tab read in the app's
 * notification cache, so their dots and the tab's badge go.
 */
class ReminderActionClickListener implements View.OnClickListener {
	private static final String[] PAGE_TYPES = { "customized_reminder", "todo_event_reminder", "share_reminder",
			"assign_reminder" };
	private final CustomReminderNotifyItemActivity activity;

	ReminderActionClickListener(CustomReminderNotifyItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String type = PAGE_TYPES[activity.selectedPage];
		activity.notifyCache.markAllRead(type);
		activity.onResume();
		if ("customized_reminder".equals(type)) {
			activity.customizedIds.clear();
			notifyChanged(activity.customizedListView);
		} else if ("todo_event_reminder".equals(type)) {
			activity.todoIds.clear();
			notifyChanged(activity.todoListView);
		} else if ("share_reminder".equals(type)) {
			activity.shareIds.clear();
			notifyChanged(activity.shareListView);
		} else {
			activity.assignIds.clear();
			notifyChanged(activity.assignListView);
		}
	}

	private static void notifyChanged(android.widget.ListView listView) {
		if (listView != null && listView.getAdapter() instanceof android.widget.BaseAdapter) {
			((android.widget.BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}
}
