/*
 * Callback handed a row position, convert view, parent and string-to-string map.
 */
package com.velnorel.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public interface OnGetViewListener2 {
    public void onGetView(int position, View convertView, ViewGroup parent, Map<String, String> map);
}
