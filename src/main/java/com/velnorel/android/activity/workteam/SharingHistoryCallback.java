package com.velnorel.android.activity.workteam;

import com.velnorel.android.model.workteam.SharingHistory;
import com.velnorel.android.utils.DateFormatUtil;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A page of the user's sharing history ("data": one row a share): appends each share to the
 * screen's lists (id, time, sharer, kind of receiver, receiver, shared record) and shows them.
 */
class SharingHistoryCallback extends WiseResponseHandler {

	private final ShareLogActivity activity;

	SharingHistoryCallback(ShareLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONArray data = new JSONObject(response).optJSONArray("data");
			activity.sharingHistory = JsonUtils.parseRecords(data == null ? "[]" : data.toString(), SharingHistory.class);
			for (SharingHistory history : activity.sharingHistory) {
				activity.ids.add(history.getHistoryId());
				activity.times.add(history.getSharedOn() == null ? "" : DateFormatUtil.format(history.getSharedOn()));
				activity.names.add(history.getSharedByLabel());
				activity.types.add(String.valueOf(history.getSharingType()));
				activity.titles.add(history.getSharingTo());
				activity.contents.add(history.getObjectId());
			}
			if (activity.adapter == null) {
				activity.adapter = new ShareLogActivityAdapter(activity.ids, activity.times, activity.names,
						activity.types, activity.titles, activity.contents, activity);
				activity.listView.setAdapter(activity.adapter);
			} else {
				// rows of the new page start unselected, as getView unboxes their flags
				for (int i = ShareLogActivityAdapter.isSelected.size(); i < activity.ids.size(); i++) {
					ShareLogActivityAdapter.isSelected.put(i, false);
				}
				activity.adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.onLoadComplete();
	}
}
