package com.velnorel.android.activity.pushchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.pushchat.Notification;

import java.util.List;

/**
 * The rows of a reminder list: title, content and time of each notification, with a dot on those still
 * unread (their ids are in unreadIds, from the app's notification cache).
 */
public class CustomizedReminderListViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<Notification> notifications;
	private final List<String> unreadIds;

	public CustomizedReminderListViewAdapter(Context context, List<Notification> notifications, List<String> unreadIds) {
		this.context = context;
		this.notifications = notifications;
		this.unreadIds = unreadIds;
	}

	@Override
	public int getCount() {
		return notifications == null ? 0 : notifications.size();
	}

	@Override
	public Notification getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.customized_reminder_list_item, parent, false);
			holder = new ViewHolder();
			holder.unreadView = convertView.findViewById(R.id.customized_reminder_item_unread);
			holder.titleText = (TextView) convertView.findViewById(R.id.customized_reminder_item_title);
			holder.contentText = (TextView) convertView.findViewById(R.id.customized_reminder_item_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.customized_reminder_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Notification notification = notifications.get(position);
		holder.titleText.setText(notification.getTitle());
		holder.contentText.setText(notification.getContent());
		holder.timeText.setText(notification.getCreatedOn());
		boolean unread = unreadIds != null && unreadIds.contains(notification.getNotificationId());
		holder.unreadView.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		View unreadView;
		TextView titleText;
		TextView contentText;
		TextView timeText;
	}
}
