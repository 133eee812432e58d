package com.velnorel.android.activity.workteam;

import com.velnorel.android.model.workteam.WorkTeam;
import com.velnorel.android.utils.DateFormatUtil;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's work teams ("data": one row a team): shows name, member count and id of each in the
 * team picker.
 */
class WorkTeamsCallback extends WiseResponseHandler {

	private final ShowMyAllWorkTeamActivity activity;

	WorkTeamsCallback(ShowMyAllWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONArray data = new JSONObject(response).optJSONArray("data");
			List<WorkTeam> teams = JsonUtils.parseRecords(data == null ? "[]" : data.toString(), WorkTeam.class);
			ArrayList<String> teamIds = new ArrayList<String>();
			activity.teamNames = new ArrayList<String>();
			activity.userCounts = new ArrayList<Double>();
			activity.createdOnDates = new ArrayList<String>();
			for (WorkTeam team : teams) {
				activity.teamNames.add(team.getTeamName());
				Integer count = team.getUserCount();
				activity.userCounts.add(count == null ? 0d : count.doubleValue());
				activity.createdOnDates.add(team.getCreatedOn() == null ? "" : DateFormatUtil.format(team.getCreatedOn()));
				teamIds.add(team.getWorkTeamId());
			}
			activity.teamListView.setAdapter(new ShowMyAllWorkTeamAdapter(activity.teamNames, activity.userCounts,
					teamIds, activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
