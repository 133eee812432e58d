package com.velnorel.android.activity.addressbook;

import android.content.Context;

/**
 * The titles of the address book's tabs and who hears a tab being chosen.
 */
class TabsAdapter {

	private final Context context;
	private String[] titles;
	private TabSelectListener tabSelectListener;

	TabsAdapter(Context context) {
		this.context = context;
	}

	void setTitles(String[] titles) {
		this.titles = titles;
	}

	void setOnTabSelectListener(TabSelectListener tabSelectListener) {
		this.tabSelectListener = tabSelectListener;
	}

	/** A tab was chosen: the listener shows its page. */
	void select(int index) {
		if (tabSelectListener != null) {
			tabSelectListener.onTabSelected(index);
		}
	}
}
