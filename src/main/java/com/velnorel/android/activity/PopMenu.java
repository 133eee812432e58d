package com.velnorel.android.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A drop-down menu of texts on a background drawable, shown under a view shifted by the given offsets
 * (dp); choosing an entry closes it and tells the item listener the entry's position.
 */
public class PopMenu {

	private final PopupWindow window;
	private final ListView list;
	private final int xOffset;
	private final int yOffset;
	private AdapterView.OnItemClickListener listener;

	public PopMenu(Context context, List<String> items, int backgroundRes, int xOffsetDp, int yOffsetDp) {
		float density = context.getResources().getDisplayMetrics().density;
		xOffset = (int) (xOffsetDp * density);
		yOffset = (int) (yOffsetDp * density);
		list = new ListView(context);
		list.setBackgroundResource(backgroundRes);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				window.dismiss();
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
			}
		});
		window = new PopupWindow(list, (int) (160 * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor, xOffset, yOffset);
	}
}
