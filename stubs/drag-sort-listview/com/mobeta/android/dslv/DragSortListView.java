package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the DragSortListView library: a ListView whose rows can be moved to another
 * position or removed. Instead of the library's touch dragging, a move is made with drop(from, to)
 * and a removal with remove(which); each is told to the listener the app set, which reorders its
 * data. While dragging is disabled, moves and removals are ignored.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private boolean dragEnabled = true;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		this.dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		this.removeListener = listener;
	}

	public void setDragEnabled(boolean enabled) {
		this.dragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	/** Moves the row at from to the position to. */
	public void drop(int from, int to) {
		if (dragEnabled && dropListener != null && from != to) {
			dropListener.drop(from, to);
		}
	}

	/** Removes the row at which. */
	public void remove(int which) {
		if (dragEnabled && removeListener != null) {
			removeListener.remove(which);
		}
	}
}
