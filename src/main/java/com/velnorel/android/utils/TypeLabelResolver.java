package com.velnorel.android.utils;

import android.content.Context;

import com.velnorel.android.R;

/**
 * The names of the activity records' system types (1 calls, 2 visits, 4 tasks, 5 memos), as the
 * activity forms and the events filter read them.
 */
public class TypeLabelResolver {

	public static final int[] TYPE_CODES = { 1, 2, 4, 5 };
	private static final int[] TYPE_LABELS = { R.string.activity_status_calls, R.string.global_act_visit,
			R.string.activity_status_tasks, R.string.activity_status_memos };

	private final Context context;

	public TypeLabelResolver(Context context) {
		this.context = context;
	}

	/** The name of the type code; null for a code that is none of them. */
	public String getLabel(String typeCode) {
		for (int i = 0; i < TYPE_CODES.length; i++) {
			if (String.valueOf(TYPE_CODES[i]).equals(typeCode)) {
				return context.getString(TYPE_LABELS[i]);
			}
		}
		return null;
	}
}
