package com.velnorel.android.activity.workteam;

import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONObject;

/**
 * Answer of the manage-team screen's request: The team was made the primary one. An error is shown; otherwise the screen
 * closes.
 */
class SetPrimaryCallback extends WiseResponseHandler {

	private final ManageWorkTeamActivity activity;

	SetPrimaryCallback(ManageWorkTeamActivity activity) {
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
