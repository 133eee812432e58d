package com.velnorel.android.activity.workteam;

import android.view.View;
import android.widget.AdapterView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONObject;

/**
 * A member row on the team creator's screen: removes that member from the team and from the list.
 */
class MemberItemClickListener implements AdapterView.OnItemClickListener {

	private final ManageWorkTeamActivity activity;

	MemberItemClickListener(ManageWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		RequestParams params = new RequestParams();
		params.put("workTeamId", activity.workTeamId);
		params.put("userId", activity.memberIds.get(position));
		ApiClient.request("mobileCS/removeUserFromWorkTeam", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("error")) {
						ToastUtils.showToast(activity, json.getString("error"));
					} else {
						new LoadMembersCallback(activity).onSuccess(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
