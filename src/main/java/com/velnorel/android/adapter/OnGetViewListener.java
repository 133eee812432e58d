/*
 * Callback handed a row position, its convert view, parent and calendar event model.
 */
package com.velnorel.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.velnorel.android.model.CalendarEventModel;

public interface OnGetViewListener {
    public void render(int position, View convertView, ViewGroup parent, CalendarEventModel model);
}
