package com.velnorel.android.activity.pushchat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The rows of the notification list: one a kind of notification (@我的, 评论, 赞, 任务, 审批, 提醒), each with
 * the number of its unread notifications, summed from the counts of the server's notification types.
 */
public class NotifyListAdapter extends BaseAdapter {
	private static final Map<String, String[]> TYPES_OF_ROW = new HashMap<String, String[]>();

	static {
		TYPES_OF_ROW.put("@我的", new String[] { "at_me_activity", "at_me_approval", "at_me_comment" });
		TYPES_OF_ROW.put("评论", new String[] { "comment" });
		TYPES_OF_ROW.put("赞", new String[] { "like_me" });
		TYPES_OF_ROW.put("任务", new String[] { "new_task" });
		TYPES_OF_ROW.put("审批", new String[] { "approval", "approval_update" });
		TYPES_OF_ROW.put("提醒", new String[] { "customized_reminder", "assign_reminder", "share_reminder",
				"todo_event_reminder" });
	}

	private final Activity activity;
	private final List<String> notifyTypes;
	private Map<String, Integer> counts = new HashMap<String, Integer>();

	public NotifyListAdapter(Activity activity, LinkedList<String> notifyTypes, ListView listView) {
		this.activity = activity;
		this.notifyTypes = notifyTypes;
	}

	/** New unread counts by notification type. */
	public void setNewData(Map<String, Integer> counts) {
		this.counts = counts != null ? counts : new HashMap<String, Integer>();
		notifyDataSetChanged();
	}

	/** The unread notifications of a row. */
	public int getUnreadCount(int position) {
		int sum = 0;
		String[] types = TYPES_OF_ROW.get(notifyTypes.get(position));
		if (types != null) {
			for (String type : types) {
				Integer count = counts.get(type);
				sum += count == null ? 0 : count;
			}
		}
		return sum;
	}

	@Override
	public int getCount() {
		return notifyTypes.size();
	}

	@Override
	public String getItem(int position) {
		return notifyTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(notifyTypes.get(position));
		int unread = getUnreadCount(position);
		((TextView) view.findViewById(android.R.id.text2)).setText(unread > 0 ? String.valueOf(unread) : "");
		return view;
	}
}
