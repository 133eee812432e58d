/*
 * Callback taking a sort formatter, letter view, sort key and row position.
 */
package com.velnorel.android.adapter;

import android.widget.TextView;

/**
 * 
 * Formatter Strategy Reference.
 */
public interface FormatterApplier{
	void apply(SortFormatter sortFormatter, TextView letterView, String sortKey,int position);
}
