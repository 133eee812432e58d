package com.velnorel.android.activity.workteam;

import android.content.DialogInterface;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONObject;

/**
 * Confirm button of the rename dialog: renames the team to the entered name.
 */
class RenameConfirmListener implements DialogInterface.OnClickListener {

	private final ManageWorkTeamActivity activity;

	RenameConfirmListener(ManageWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final String teamName = activity.nameEditText.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("workTeamId", activity.workTeamId);
		params.put("teamName", teamName);
		ApiClient.request("mobileCS/renameWorkTeam", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("error")) {
						ToastUtils.showToast(activity, json.getString("error"));
					} else if (activity.workTeam != null) {
						activity.workTeam.setTeamName(teamName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dialog.dismiss();
	}
}
