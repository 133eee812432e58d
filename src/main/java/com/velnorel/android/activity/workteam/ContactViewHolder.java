package com.velnorel.android.activity.workteam;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one contact row of the contact picker.
 */
class ContactViewHolder {

	TextView sectionText;
	TextView nameText;
	TextView phoneText;
	ImageView headerImage;
	ImageView checkIcon;
}
