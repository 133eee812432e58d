/*
 * Makes a list measure itself tall enough for every row instead of scrolling, so all rows show at
 * once and any scrolling is left to a parent.
 */
package com.velnorel.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 该控件可以让listView的高度自适应所有的行高
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits the bits MeasureSpec keeps for
		// size; with AT_MOST the list reports the summed height of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
