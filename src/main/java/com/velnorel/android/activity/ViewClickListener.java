package com.velnorel.android.activity;

import android.view.View;

/** A click on a view built for a record field or a list row. */
public interface ViewClickListener {

	void onViewClick(View view);
}
