package com.velnorel.android.activity.workteam;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the share log.
 */
class ShareLogViewHolder {

	TextView sharedIdView;
	TextView sharedByView;
	TextView sharedOnView;
	TextView sharedTypeView;
	TextView sharedToView;
	TextView sharedObjectView;
	ImageView checkView;

	final ShareLogActivityAdapter adapter;

	ShareLogViewHolder(ShareLogActivityAdapter adapter) {
		this.adapter = adapter;
	}
}
