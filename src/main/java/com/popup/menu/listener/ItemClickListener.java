package com.popup.menu.listener;

import android.widget.AdapterView;

/** A row of a popup list (QuickActionPopup2) was chosen: the list, the row view, its position and id. */
public interface ItemClickListener extends AdapterView.OnItemClickListener {
}
