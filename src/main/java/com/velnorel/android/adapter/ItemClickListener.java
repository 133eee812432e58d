package com.velnorel.android.adapter;

import android.view.View;

import java.util.Map;

/** A click on a list row, with the row's data (field name to value). */
public interface ItemClickListener {

	void onClick(View view, Map<String, String> itemData);
}
