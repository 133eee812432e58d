package com.velnorel.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that asks for a refresh when pulled down at its top (header) and for more when
 * pulled up at its bottom (footer), and reports its scrolling.
 */
public class PullScrollView extends ScrollView {

	public interface PullScrollListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface ScrollViewListener {
		void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy);
	}

	/** How far (in pixels) a pull has to go before it counts. */
	private static final float PULL_DISTANCE = 120f;

	private PullScrollListener pullListener;
	private ScrollViewListener scrollViewListener;
	private boolean headerEnabled = true;
	private boolean footerEnabled = true;
	private float downY = -1;

	public PullScrollView(Context context) {
		super(context);
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPullListener(PullScrollListener listener) {
		pullListener = listener;
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	public void setHeaderEnabled(boolean enabled) {
		headerEnabled = enabled;
	}

	public void setFooterEnabled(boolean enabled) {
		footerEnabled = enabled;
	}

	private boolean atBottom() {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		return child == null || getScrollY() + getHeight() >= child.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && pullListener != null) {
				float pulled = event.getY() - downY;
				if (headerEnabled && pulled > PULL_DISTANCE && getScrollY() == 0) {
					pullListener.onRefresh();
				} else if (footerEnabled && -pulled > PULL_DISTANCE && atBottom()) {
					pullListener.onLoadMore();
				}
			}
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
