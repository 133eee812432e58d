package com.velnorel.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Rows of a local folder listing: one name a row, a folder marked with a trailing "/", the
 * "back" row left as it is.
 */
public class LocalFileAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> fileNames;
	private final List<String> filePaths;

	public LocalFileAdapter(Context context, List<String> fileNames, List<String> filePaths) {
		this.context = context;
		this.fileNames = fileNames;
		this.filePaths = filePaths;
	}

	@Override
	public int getCount() {
		return fileNames.size();
	}

	@Override
	public Object getItem(int position) {
		return filePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		String name = fileNames.get(position);
		String path = filePaths.get(position);
		if (!"back".equals(name) && path != null && new File(path).isDirectory()) {
			name = name + "/";
		}
		view.setText(name);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(32, 28, 32, 28);
		return view;
	}
}
