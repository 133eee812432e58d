package com.velnorel.android.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the translucent status bar of an activity: a view of the status bar's height laid over the top of
 * the window's decor view, showing the given drawable.
 */
public class TitleBar {

	private final Activity activity;
	private View statusBarView;

	public TitleBar(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (enabled && statusBarView == null) {
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			statusBarView = new View(activity);
			int height = 0;
			int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (id > 0) {
				height = activity.getResources().getDimensionPixelSize(id);
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			decor.addView(statusBarView, params);
		}
		if (statusBarView != null) {
			statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/** Colour of the status bar. */
	public void setBackgroundColor(int color) {
		setStatusBarTintEnabled(true);
		statusBarView.setBackgroundColor(color);
	}

	public void setStatusBarTintColor(int color) {
		setBackgroundColor(color);
	}

	public void setTintColor(int color) {
		setBackgroundColor(color);
	}

	public void setColor(int color) {
		setBackgroundColor(color);
	}

	/** Shows or hides the tinted status bar. */
	public void setEnabled(boolean enabled) {
		setStatusBarTintEnabled(enabled);
	}

	public void setStatusBarTintDrawable(Drawable drawable) {
		if (statusBarView != null) {
			statusBarView.setBackground(drawable);
		}
	}
}
