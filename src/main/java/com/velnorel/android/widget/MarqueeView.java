package com.velnorel.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

/**
 * A strip that shows a line of news (the audit state of a record) and moves it in turn; the view
 * given to startWithView is shown with the margin set by setViewMargin around it.
 */
public class MarqueeView extends ViewFlipper {

	private int viewMargin;

	public MarqueeView(Context context) {
		super(context);
	}

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewMargin(int viewMargin) {
		this.viewMargin = viewMargin;
	}

	public void startWithView(View view) {
		stopFlipping();
		removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(viewMargin, viewMargin, viewMargin, viewMargin);
		addView(view, params);
		setFlipInterval(3000);
		startFlipping();
	}
}
