package com.velnorel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.workteam.SharingHistory;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The sharing history of an event, fresh or approval: who shared it, when, and to whom.
 */
public class EventShareAdapter extends BaseAdapter {

	private Context context;
	private List<SharingHistory> histories;

	public EventShareAdapter(Context context, List<SharingHistory> histories) {
		this.context = context;
		this.histories = histories;
	}

	@Override
	public int getCount() {
		return histories == null ? 0 : histories.size();
	}

	@Override
	public SharingHistory getItem(int position) {
		return histories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.event_share_adapter_item, parent, false);
		}
		SharingHistory history = getItem(position);
		((TextView) convertView.findViewById(R.id.event_share_adapter_item_name)).setText(history.getSharedByLabel());
		((TextView) convertView.findViewById(R.id.event_share_adapter_item_to)).setText(history.getSharingTo());
		String time = history.getSharedOn() == null ? ""
				: new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(history.getSharedOn());
		((TextView) convertView.findViewById(R.id.event_share_adapter_item_time)).setText(time);
		return convertView;
	}
}
