package com.mobeta.android.dslv;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Stand-in for the DragSortListView library's cursor adapter: a SimpleCursorAdapter binding the
 * columns "from" to the views "to" of each row of the layout.
 */
public class SimpleDragSortCursorAdapter extends SimpleCursorAdapter {

	public SimpleDragSortCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
			int flags) {
		super(context, layout, c, from, to, flags);
	}
}
