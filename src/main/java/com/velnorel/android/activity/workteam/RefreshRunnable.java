package com.velnorel.android.activity.workteam;

import com.velnorel.android.utils.ApiClient;

/**
 * Pull-to-refresh of the share log: empties the lists and loads the first page again.
 */
class RefreshRunnable implements Runnable {

	private final ShareLogActivity activity;

	RefreshRunnable(ShareLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.firstResult = 0;
		activity.ids.clear();
		activity.times.clear();
		activity.names.clear();
		activity.types.clear();
		activity.titles.clear();
		activity.contents.clear();
		activity.params.put("firstResult", String.valueOf(activity.firstResult));
		ApiClient.request("mobileApp/getMySharingHistory", activity.params, new SharingHistoryCallback(activity));
	}
}
