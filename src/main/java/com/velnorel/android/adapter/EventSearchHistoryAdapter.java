/*
 * Lists saved event searches, one row per EventSearchHistory, showing its content in one TextView
 * and its contact id in the other. getView uses the view-holder pattern, inflating
 * eventsearch_history_adapter only when no convertView is given.
 */
package com.velnorel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.EventSearchHistory;

import java.util.List;

public class EventSearchHistoryAdapter extends BaseAdapter {
	private List<EventSearchHistory> eventList;
	private Context context;
	
	
	public EventSearchHistoryAdapter(Context context, List<EventSearchHistory> eventList) {
		this.eventList = eventList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return eventList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the EventSearchHistory at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EventSearchHistory eventSearchHistory = eventList.get(position);
		SearchHistoryViewHolder searchHistoryViewHolder;
		if (convertView == null) {
			searchHistoryViewHolder = new SearchHistoryViewHolder();
			 convertView = LayoutInflater.from(context).inflate(R.layout.eventsearch_history_adapter, null);
			searchHistoryViewHolder.companyNameView = (TextView) convertView.findViewById(R.id.eventsearch_company_name);
			searchHistoryViewHolder.customNameView = (TextView) convertView.findViewById(R.id.eventsearch_custom_name);
			convertView.setTag(searchHistoryViewHolder);
		} else {
			searchHistoryViewHolder = (SearchHistoryViewHolder) convertView.getTag();
		}
		
		// Both setters run on every call, so a recycled row always shows the current entry; the
		// view named for company shows getContent and the one named custom shows getContactId.
		searchHistoryViewHolder.companyNameView.setText(eventSearchHistory.getContent());
		searchHistoryViewHolder.customNameView.setText(eventSearchHistory.getContactId());
		return convertView;
	}
/**
 * Holder stored in each row's tag; its fields are private but still reachable from the enclosing
 * adapter under Java's nested-class access rules.
 */
class SearchHistoryViewHolder {
	private TextView companyNameView;
	private TextView customNameView;
	}
}
