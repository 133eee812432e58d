package com.velnorel.android.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Finds views in a screen's view tree, for the tests. */
public final class Views {

	private Views() {
	}

	/** The view, or the first one under it, that the test accepts; null when none does. */
	public static View first(View view, Predicate<View> test) {
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = first(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The views of the type in the view's tree, in the order they show. */
	public static <T> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(all(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}

	/** The texts shown in the view's tree, in order, each followed by "|"; empty ones left out. */
	public static String texts(View view) {
		StringBuilder all = new StringBuilder();
		for (TextView text : all(view, TextView.class)) {
			all.append(text.getText()).append(text.length() > 0 ? "|" : "");
		}
		return all.toString();
	}
}
