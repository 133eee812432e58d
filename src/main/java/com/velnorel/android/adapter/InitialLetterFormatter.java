/*
 * Reduces a sort key to a single header letter: the first character of its toSortLetters form,
 * upper-cased, with anything outside A–Z shown as "#".
 */
package com.velnorel.android.adapter;

import android.widget.TextView;

import com.velnorel.android.utils.ThirdPartyInit;

/**
 * 
 * It represents the strategy of showing initial letter at the head of the list
 * view when sorting or searching
 */
public class InitialLetterFormatter implements SortFormatter {
	
	@Override
	public void bindText(TextView itemText, String sortKey) {
		String targetText = null;
		// A blank key shows no letter here, while formatSortKey maps the same key to "#".
		if (sortKey == null || "".equals(sortKey.trim())) {
			targetText = "";
		} else {
			targetText = ThirdPartyInit.getInstance().toSortLetters(sortKey)
					.substring(0, 1).toUpperCase();
			// Sort letters starting with "3" give "#".
			if (!targetText.matches("[A-Z]")) {
				targetText = "#";
			}
		}
		itemText.setText(targetText);
	}

	@Override
	public String formatSortKey(String sortKey) {
		String letters = null;
		if (sortKey==null||sortKey.trim().equals("")) {
			letters = "#";
		} else {
			letters = ThirdPartyInit.getInstance().toSortLetters(sortKey)
					.substring(0, 1).toUpperCase();
			if (!letters.matches("[A-Z]")) {
				letters = "#";
			}
		}
		return letters;
	}
}
