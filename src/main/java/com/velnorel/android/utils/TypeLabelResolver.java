package com.velnorel.android.utils;

import android.content.Context;

import com.velnorel.android.R;

/**
 * The names of the activity records' system types (1 activities, 2 calls, 4 e-mails, 6 tasks,
 * 7 meetings), as the activity screens label them.
 */
public class TypeLabelResolver {

	public static final int[] TYPE_CODES = { 1, 2, 4, 6, 7 };
	private static final int[] TYPE_LABELS = { R.string.activity_status_activities, R.string.activity_status_calls,
			R.string.activity_status_emails, R.string.activity_status_tasks, R.string.activity_status_meetings };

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
