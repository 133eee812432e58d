package com.velnorel.android.activity.workteam;

import android.view.View;
import android.widget.AdapterView;

/**
 * A row of the share log: marks it as the one picked (the list holds one pick at a time). The
 * list's pull-to-refresh header takes position 0, so rows start at 1.
 */
class ShareLogItemClickListener implements AdapterView.OnItemClickListener {

	private final ShareLogActivity activity;

	ShareLogItemClickListener(ShareLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int row = position - activity.listView.getHeaderViewsCount();
		if (activity.adapter == null || row < 0 || row >= activity.adapter.getCount()) {
			return;
		}
		for (int i = 0; i < activity.adapter.getCount(); i++) {
			ShareLogActivityAdapter.isSelected.put(i, i == row);
		}
		activity.adapter.notifyDataSetChanged();
	}
}
