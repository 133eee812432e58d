package com.velnorel.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * A search box: an AutoCompleteTextView (suggestions drop down under it) whose compound drawables
 * (the search or clear icons) can be clicked. A touch released on a drawable is told to the
 * DrawableClickListener with the side it sits on; only the right-hand drawable answers unless all
 * drawables are set to, and with "always click" a touch anywhere in the box counts as one on the
 * right-hand drawable.
 */
public class SearchEditText extends AutoCompleteTextView {

	public interface DrawableClickListener {

		enum DrawableSide {
			LEFT, TOP, RIGHT, BOTTOM
		}

		void onClick(DrawableSide target);
	}

	private DrawableClickListener drawableClickListener;
	private boolean allDrawableTouchedResponse = false;
	private boolean alwaysClick = false;

	public SearchEditText(Context context) {
		super(context);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		this.drawableClickListener = listener;
	}

	public void setAllDrawableTouchedResponse(boolean allDrawableTouchedResponse) {
		this.allDrawableTouchedResponse = allDrawableTouchedResponse;
	}

	public void setAlwaysClick(boolean alwaysClick) {
		this.alwaysClick = alwaysClick;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawableClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
			Drawable[] drawables = getCompoundDrawables();
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (drawables[2] != null
					&& x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
				drawableClickListener.onClick(DrawableClickListener.DrawableSide.RIGHT);
				return true;
			}
			if (alwaysClick) {
				drawableClickListener.onClick(DrawableClickListener.DrawableSide.RIGHT);
				return true;
			}
			if (!allDrawableTouchedResponse) {
				return super.onTouchEvent(event);
			}
			if (drawables[0] != null
					&& x <= getPaddingLeft() + drawables[0].getBounds().width()) {
				drawableClickListener.onClick(DrawableClickListener.DrawableSide.LEFT);
				return true;
			}
			if (drawables[1] != null
					&& y <= getPaddingTop() + drawables[1].getBounds().height()) {
				drawableClickListener.onClick(DrawableClickListener.DrawableSide.TOP);
				return true;
			}
			if (drawables[3] != null
					&& y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height()) {
				drawableClickListener.onClick(DrawableClickListener.DrawableSide.BOTTOM);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
