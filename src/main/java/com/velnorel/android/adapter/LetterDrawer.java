package com.velnorel.android.adapter;

import android.widget.TextView;

/**
 * 
 * It represents the strategy of showing letter at the head of the list view
 * when sorting or searching
 */
public class LetterDrawer implements SortFormatter {
	@Override
	public void bindText(TextView itemText, String sortKey) {
		// A null or blank key shows empty text; otherwise the key is shown as is.
		if (sortKey == null || "".equals(sortKey.trim())) {
			itemText.setText("");
		} else {
			itemText.setText(sortKey);
		}
	}

	@Override
	public String formatSortKey(String sortKey) {
		// A null or blank key sorts as "#".
		return (sortKey == null || sortKey.trim().equals("")) ? "#" : sortKey;
	}
}
