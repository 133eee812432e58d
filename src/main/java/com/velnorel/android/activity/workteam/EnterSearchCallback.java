package com.velnorel.android.activity.workteam;

import com.velnorel.android.model.workteam.WorkTeam;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answer of the team search: fills the screen's parallel lists, one entry per team found, and
 * shows them in the result list.
 */
class EnterSearchCallback extends WiseResponseHandler {

	private final EnterWorkTeamActivity activity;

	EnterSearchCallback(EnterWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONArray data = new JSONObject(response).optJSONArray("data");
			activity.workTeams = JsonUtils.parseRecords(data == null ? "[]" : data.toString(), WorkTeam.class);
			activity.teamNames = new ArrayList<String>();
			activity.teamIds = new ArrayList<String>();
			activity.teamCreators = new ArrayList<String>();
			activity.userCounts = new ArrayList<Double>();
			activity.descriptions = new ArrayList<String>();
			activity.logoPics = new ArrayList<String>();
			for (WorkTeam team : activity.workTeams) {
				activity.teamNames.add(team.getTeamName());
				activity.teamIds.add(team.getWorkTeamId());
				activity.teamCreators.add(team.getCreatedByLabel());
				Integer count = team.getUserCount();
				activity.userCounts.add(count == null ? 0d : count.doubleValue());
				activity.descriptions.add(team.getDescription());
				activity.logoPics.add(team.getLogoPic());
			}
			activity.adapter = new EnterWorkTeamActivityAdapter(activity.logoPics, activity.teamNames,
					activity.teamIds, activity.teamCreators, activity.userCounts, activity.descriptions, activity);
			activity.resultList.setAdapter(activity.adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
