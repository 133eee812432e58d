package com.velnorel.android.activity.workteam;

import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONObject;

/**
 * Answer of the manage-team screen's request: The user left the team. An error is shown; otherwise the screen
 * closes.
 */
class QuitWorkTeamCallback extends WiseResponseHandler {

	private final ManageWorkTeamActivity activity;

	QuitWorkTeamCallback(ManageWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("error")) {
				ToastUtils.showToast(activity, json.getString("error"));
			} else {
				activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
