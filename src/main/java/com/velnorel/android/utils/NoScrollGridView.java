/*
 * Makes a grid measure itself tall enough for every item instead of scrolling, so all items show
 * at once and any scrolling is left to a parent.
 */
package com.velnorel.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 该控件可以让gridView的高度自适应所有的内容高度
 * 
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits the bits MeasureSpec keeps for
		// size; with AT_MOST the grid reports the full height of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
