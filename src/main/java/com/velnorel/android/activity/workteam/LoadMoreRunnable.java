package com.velnorel.android.activity.workteam;

import com.velnorel.android.utils.ApiClient;

/**
 * Load-more of the share log: asks for the next page, which the callback appends.
 */
class LoadMoreRunnable implements Runnable {

	private final ShareLogActivity activity;

	LoadMoreRunnable(ShareLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.firstResult += activity.maxResults;
		activity.params.put("firstResult", String.valueOf(activity.firstResult));
		ApiClient.request("mobileApp/getMySharingHistory", activity.params, new SharingHistoryCallback(activity));
	}
}
