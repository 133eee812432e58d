// Stand-in for the RongCloud IM SDK (io.rong.*), which no public repository serves. The chat service is a server
// that can't be had: this SDK runs in the app's process, keeps conversations and messages in memory, hands what the
// app sends to LocalChatServer and gives the app's listeners what a test delivers through it.
// ConversationListAdapter: the rows of the conversation list: title, unread count and the latest message's summary.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class ConversationListAdapter extends BaseAdapter {
	private final Context context;
	private final List<UIConversation> items = new ArrayList<UIConversation>();

	public ConversationListAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<UIConversation> conversations) {
		items.clear();
		items.addAll(conversations);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public UIConversation getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		UIConversation item = items.get(position);
		String title = item.getUIConversationTitle();
		if (item.getUnReadMessageCount() > 0) {
			title = title + " (" + item.getUnReadMessageCount() + ")";
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(title);
		Message latest = item.getConversation().getLatestMessage();
		((TextView) view.findViewById(android.R.id.text2)).setText(latest == null ? "" : latest.getObjectName());
		return view;
	}
}
