/*
 * Lays out its children in a fixed grid of four columns and two rows that fills the space it is
 * given.
 */
package com.velnorel.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class WorkMoreToolLayout extends ViewGroup {

	public WorkMoreToolLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WorkMoreToolLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WorkMoreToolLayout(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child i goes to column i % 4 and row i / 4. In a 400 by 200 layout each cell is 100 by
		// 100, so child 5 lands at (100, 100) to (200, 200).
		int cellWidth = (r - l) / 4;
		int cellHeight = (b - t) / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			view.layout((i % 4) * cellWidth, (i / 4)
					* cellHeight,
					((i % 4) + 1) * cellWidth,
					(i / 4) * cellHeight + cellHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int pWidth = MeasureSpec.getSize(widthMeasureSpec);
		int pWidthModel = MeasureSpec.getMode(widthMeasureSpec);
		int pHeight = MeasureSpec.getSize(heightMeasureSpec);
		int pHeightModel = MeasureSpec.getMode(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			// Each child is measured at a quarter of the width and half the height, and the
			// parent's own modes are passed through unchanged.
			view.measure(MeasureSpec.makeMeasureSpec(pWidth / 4, pWidthModel),
					MeasureSpec.makeMeasureSpec(pHeight / 2, pHeightModel));
		}
		setMeasuredDimension(pWidth, pHeight);
	}
}
