package com.velnorel.android.adapter;

import android.widget.TextView;

/**
 * 
 * The strategy of text showing ahead of the list view item
 */
public interface SortFormatter{
	/**
     * Display format. E.g. letterview.setText(text);
     */
    void bindText(TextView itemText, String sortKey);

    /**
     * Display format and comparation order.
     */
    String formatSortKey(String sortKey);
}
