package com.velnorel.android.activity.workteam;

import com.velnorel.android.model.workteam.WorkTeam;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Answer of the team search sent before the rename dialog: takes this team's current record from
 * it, so the screen holds the team as the server has it now.
 */
class SearchWorkTeamCallback extends WiseResponseHandler {

	private final ManageWorkTeamActivity activity;

	SearchWorkTeamCallback(ManageWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONArray data = new JSONObject(response).optJSONArray("data");
			List<WorkTeam> teams = JsonUtils.parseRecords(data == null ? "[]" : data.toString(), WorkTeam.class);
			for (WorkTeam team : teams) {
				if (team.getWorkTeamId() != null && team.getWorkTeamId().equals(activity.workTeamId)) {
					activity.workTeam = team;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
