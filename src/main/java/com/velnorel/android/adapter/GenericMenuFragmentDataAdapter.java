package com.velnorel.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorel.android.activity.common.CustomizeActivity;
import com.velnorel.android.model.MobileNavMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a configurable menu's fragment: one row a child menu, showing its label; a tap opens the
 * child menu's records list, as the main screen's custom menus do.
 */
public class GenericMenuFragmentDataAdapter extends BaseAdapter {

	private Context context;
	private List<MobileNavMenu> items;

	public GenericMenuFragmentDataAdapter(Context context, List<MobileNavMenu> items) {
		this.context = context;
		this.items = items == null ? new ArrayList<MobileNavMenu>() : items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MobileNavMenu getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getMenuLabel());
		final String entityName = getItem(position).getMenuName();
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CustomizeActivity.class);
				intent.putExtra("entityName", entityName);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
