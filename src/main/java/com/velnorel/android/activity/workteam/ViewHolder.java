package com.velnorel.android.activity.workteam;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one team row of the team search.
 */
class ViewHolder {

	TextView teamNameView;
	TextView teamIdView;
	TextView teamCreatorView;
	TextView userCountView;
	TextView descriptionView;
	TextView extraView;
	ImageView selectIcon;
	ImageView logoView;

	final EnterWorkTeamActivityAdapter adapter;

	ViewHolder(EnterWorkTeamActivityAdapter adapter) {
		this.adapter = adapter;
	}
}
