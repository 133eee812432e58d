package com.velnorel.android.activity.common;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velnorel.android.activity.workteam.ManageWorkTeamActivity;
import com.velnorel.android.model.workteam.WorkTeam;

/**
 * A team row of the work team list: opens the manage screen of that team (the row's name, as the
 * list shows the teams primary first, is looked up in the teams as the server sent them).
 */
class TeamItemClickListener implements AdapterView.OnItemClickListener {

	private final MyWorkTeamFragment fragment;

	TeamItemClickListener(MyWorkTeamFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String teamName = fragment.teamNames.get(position);
		for (WorkTeam team : fragment.teams) {
			if (teamName.equals(team.getTeamName())) {
				Intent intent = new Intent(fragment.getActivity(), ManageWorkTeamActivity.class);
				intent.putExtra("workTeamName", team.getTeamName());
				intent.putExtra("workTeamId", team.getWorkTeamId());
				intent.putExtra("teamCreator", team.getCreatedBy());
				intent.putExtra("workTeam", team);
				fragment.startActivity(intent);
				return;
			}
		}
	}
}
