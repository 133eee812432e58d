package com.velnorel.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A drawer at the bottom of a screen: its first child is the handle, always shown; the other
 * children are the content, shown while the drawer is expanded. A tap on the handle opens or
 * closes it.
 */
public class SlidingBottomDrawer extends LinearLayout {

	private boolean expanded = false;

	public SlidingBottomDrawer(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public SlidingBottomDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			getChildAt(0).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (expanded) {
						collapse();
					} else {
						expand();
					}
				}
			});
		}
		showContent(expanded);
	}

	public void expand() {
		expanded = true;
		showContent(true);
	}

	public void collapse() {
		expanded = false;
		showContent(false);
	}

	public boolean isExpanded() {
		return expanded;
	}

	private void showContent(boolean show) {
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
