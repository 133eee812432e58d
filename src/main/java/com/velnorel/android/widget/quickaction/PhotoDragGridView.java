package com.velnorel.android.widget.quickaction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid of photos, voice clips or attachments whose items can be reordered: a long press picks
 * an item up, lifting the finger over another item reports the move to the OnChangeListener,
 * which reorders the data.
 */
public class PhotoDragGridView extends GridView {

	public interface OnChangeListener {
		void onChange(int from, int to);
	}

	private OnChangeListener onChangeListener;
	private int dragPosition = INVALID_POSITION;
	private boolean isAllowDrag = true;

	public PhotoDragGridView(Context context) {
		this(context, null);
	}

	public PhotoDragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isAllowDrag) {
					return false;
				}
				dragPosition = position;
				view.setAlpha(0.5f);
				return true;
			}
		});
	}

	public void setIsAllowDrag(boolean isAllowDrag) {
		this.isAllowDrag = isAllowDrag;
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition != INVALID_POSITION) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				int from = dragPosition;
				dragPosition = INVALID_POSITION;
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).setAlpha(1f);
				}
				int to = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (action == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != from
						&& onChangeListener != null) {
					onChangeListener.onChange(from, to);
				}
				return true;
			}
			if (action == MotionEvent.ACTION_MOVE) {
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
