package com.velnorel.android.activity.common;

import android.view.View;

import com.velnorel.android.model.workteam.WorkTeam;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's work teams ("data": one row a team): kept in the fragment and drawn by showTeams; with
 * no team the empty view shows.
 */
class TeamsResponseHandler extends WiseResponseHandler {

	private final MyWorkTeamFragment fragment;

	TeamsResponseHandler(MyWorkTeamFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONArray data = new JSONObject(response).optJSONArray("data");
			fragment.teams = JsonUtils.parseRecords(data == null ? "[]" : data.toString(), WorkTeam.class);
			fragment.showTeams(fragment.teams);
			fragment.emptyView.setVisibility(fragment.teams.isEmpty() ? View.VISIBLE : View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
