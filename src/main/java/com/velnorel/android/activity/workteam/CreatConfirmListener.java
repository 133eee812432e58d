package com.velnorel.android.activity.workteam;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONObject;

/**
 * Confirm button of the create-team screen: creates a team under the entered name, inviting the
 * people picked (their numbers), and closes the screen once the server made it.
 */
class CreatConfirmListener implements View.OnClickListener {

	private final CreatWorkTeamActivity activity;

	CreatConfirmListener(CreatWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String teamName = activity.nameEdit.getText().toString().trim();
		if (teamName.length() == 0) {
			ToastUtils.showToast(activity, "请输入团队名称");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("teamName", teamName);
		params.put("contactNumbers", activity.selectedNumbers == null ? "" : activity.selectedNumbers);
		ApiClient.request("mobileCS/createWorkTeam", params, new WiseResponseHandler() {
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
