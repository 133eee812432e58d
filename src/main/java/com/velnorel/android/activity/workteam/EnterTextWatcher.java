package com.velnorel.android.activity.workteam;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Search box of the team search: each change of the text searches the teams by it.
 */
class EnterTextWatcher implements TextWatcher {

	private final EnterWorkTeamActivity activity;

	EnterTextWatcher(EnterWorkTeamActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.searchWorkTeam(s.toString().trim());
	}
}
