package com.velnorel.android.activity.workteam;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one team row of the team picker; the picker reads the picked team's id and name from them.
 */
class TeamViewHolder {

	TextView teamNameView;
	TextView teamIdView;
	TextView userCountView;

	final ShowMyAllWorkTeamAdapter adapter;

	TeamViewHolder(ShowMyAllWorkTeamAdapter adapter) {
		this.adapter = adapter;
	}
}
