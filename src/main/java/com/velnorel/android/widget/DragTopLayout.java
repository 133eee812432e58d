/*
 * Vertical container that slides its first child, the header, out of view by scrolling itself,
 * with the second child placed directly below it. Drags move the scroll between 0 (header shown)
 * and the header height (header hidden). With autoHide on, releasing animates through the Scroller
 * to whichever end is nearer, and computeScroll applies those frames. onInterceptTouchEvent
 * decides for each move whether the drag belongs to this layout or to its children, using
 * expanded, intercept and autoHide.
 */
package com.velnorel.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class DragTopLayout extends ViewGroup {
	private View header;

	private View content;

	private float downY;

	private Scroller scroller;

	// true if the header is expanded
	private boolean expanded = true;

	// true if intercept before child
	private boolean intercept = true;

	private boolean autoHide;

	public DragTopLayout(Context context) {
		super(context);
		init();
	}

	public DragTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragTopLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		header = getChildAt(0);
		content = getChildAt(1);
		// Needs at least two children. The content gets the full layout height, so when scrolled
		// up by the header height it fills the view.
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		content
				.layout(0, header.getMeasuredHeight(), r - l, header.getMeasuredHeight()
						+ (b - t));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	private void init() {
		scroller = new Scroller(getContext());
		autoHide = true;
	}

	/**
	 * -1 means there is no reference point yet; the first move after a reset only records a
	 * position.
	 */
	int lastTouchY = -1;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (lastTouchY == -1) {
				lastTouchY = (int) event.getY();
				break;
			}
			int y = (int) event.getY();
			// A finger moving up gives a positive dy and scrolls toward hiding the header.
			int dy = lastTouchY - y;
			scrollByDrag(dy);
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_DOWN:
			lastTouchY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			lastTouchY = -1;
			if (autoHide) {
				settle();
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void settle() {
		int dy = 0;

		int sy = getScrollY();
		// With a 200 px header, scroll 120 passes the 100 midpoint and animates by 80 to 200;
		// scroll 90 animates by -90 to 0.
		if (sy > header.getHeight() / 2) {
			dy = header.getHeight() - getScrollY();
			expanded = false;
		} else {
			dy = -getScrollY();
			expanded = true;
		}
		scroller.startScroll(0, getScrollY(), 0, dy, 300);
	}

	private void scrollByDrag(int dy) {
		// Clamps the result to 0..header height. expanded stays true while any part of the header
		// is still on screen.
		float y = getScrollY() + dy;
		if (y < 0) {
			scrollTo(0, 0);
		} else if (y > header.getHeight()) {
			scrollTo(0, header.getHeight());
		} else {
			scrollBy(0, dy);
		}
		if (getScrollY() < header.getHeight()) {
			expanded = true;
		} else {
			expanded = false;
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollTo(0, y);
		}
		// Invalidating keeps frames coming, so computeScroll runs again until the animation ends.
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		boolean down = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			// Down is never taken, so children see the start of every gesture, and downY is
			// recorded for the moves that follow.
			return false;
		case MotionEvent.ACTION_UP:
			return false;
		case MotionEvent.ACTION_MOVE:
			// down is true when the finger has moved up since ACTION_DOWN.
			if (downY > ev.getY()) {
				down = true;
			} else {
				down = false;
			}
			break;
		}
		if (autoHide) {
			// With intercept set, the layout takes upward moves while expanded and downward moves
			// while collapsed; otherwise it takes only upward moves while expanded.
			if (intercept && expanded == down) {
				intercepted = true;
			} else if (!intercept && expanded && down) {
				intercepted = true;
			} else {
				intercepted = false;
			}
		} else {
			// Without autoHide, upward moves go to the children. Other moves are taken unless the
			// header is collapsed and intercept is off.
			if (!expanded && !intercept) {
				intercepted = false;
			} else if (down) {
				intercepted = false;
			} else {
				intercepted = true;
			}
		}
		return intercepted;
	}

	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}

}
