package com.velnorel.android.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/** One text style for a set of text views shown together (statistics figures): bold. */
public class TextStyleUtils {

	public static void applyStyle(TextView... views) {
		for (TextView view : views) {
			view.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}
}
