package com.velnorel.android.activity.workteam;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.model.workteam.WorkTeam;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONObject;

/**
 * Join button of the team detail screen: asks to join the team shown, and closes the screen once
 * the server took the user in.
 */
class ActionClickListener implements View.OnClickListener {

	private final WorkTeamDetailActivity activity;

	ActionClickListener(WorkTeamDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		WorkTeam workTeam = (WorkTeam) activity.getIntent().getExtras().get("curWorkTeam");
		RequestParams params = new RequestParams();
		params.put("workTeamId", workTeam.getWorkTeamId());
		ApiClient.request("mobileCS/joinWorkTeam", params, new WiseResponseHandler() {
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
