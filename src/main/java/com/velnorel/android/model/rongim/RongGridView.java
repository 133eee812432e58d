/*
 * A GridView that asks to be as tall as all its rows, so it can sit inside a scrolling parent and
 * show every cell.
 */
package com.velnorel.android.model.rongim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class RongGridView extends GridView
{
	public RongGridView(Context context)
	{
		super(context);
	}

	public RongGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RongGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		return super.dispatchTouchEvent(ev);
	}

	// measure to full content height so the grid is not scrollable on its own
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// A MeasureSpec packs its mode into the top two bits, so shifting right by two gives the
		// largest size the spec can hold.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
