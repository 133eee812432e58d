package com.popup.menu.listener;

import android.widget.AdapterView;

/** An entry of a popup menu of ActionItems was chosen. */
public interface OnActionItemClickListener extends AdapterView.OnItemClickListener {
}
