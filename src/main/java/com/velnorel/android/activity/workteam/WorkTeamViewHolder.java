package com.velnorel.android.activity.workteam;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one team row of the work team list.
 */
class WorkTeamViewHolder {

	TextView teamNameView;
	TextView teamIdView;
	TextView teamCreatorView;
	TextView userCountView;
	TextView descriptionView;
	TextView tagValueView;
	ImageView checkView;
	ImageView tagIconView;
	ImageView logoView;

	final WorkTeamFragmentAdapter adapter;

	WorkTeamViewHolder(WorkTeamFragmentAdapter adapter) {
		this.adapter = adapter;
	}
}
