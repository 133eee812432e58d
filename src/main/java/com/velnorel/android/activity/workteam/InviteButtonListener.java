package com.velnorel.android.activity.workteam;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONObject;

/**
 * Invite button of the invite screen: invites the people picked (their numbers) into the team the
 * screen was opened for, and closes the screen once the server took them.
 */
class InviteButtonListener implements View.OnClickListener {

	private final InviteActivity activity;

	InviteButtonListener(InviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.contactNumbers == null || activity.contactNumbers.length() == 0) {
			ToastUtils.showToast(activity, "请选择邀请的人");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("workTeamId", activity.workTeamId);
		params.put("contactNumbers", activity.contactNumbers);
		ApiClient.request("mobileCS/inviteToWorkTeam", params, new WiseResponseHandler() {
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
		});
	}
}
