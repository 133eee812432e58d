package com.velnorel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.ImageUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The local picture folders: each row the folder's first image ("imgpath"), its name
 * ("filename") and how many images it holds ("filecount").
 */
public class EventImgFileListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> folders;

	public EventImgFileListAdapter(Context context, List<HashMap<String, String>> folders) {
		this.context = context;
		this.folders = folders;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.event_img_file_list_adapter_item, parent, false);
		}
		HashMap<String, String> folder = getItem(position);
		((TextView) convertView.findViewById(R.id.event_img_file_list_adapter_item_name)).setText(folder.get("filename"));
		((TextView) convertView.findViewById(R.id.event_img_file_list_adapter_item_count)).setText(folder.get("filecount"));
		ImageView cover = (ImageView) convertView.findViewById(R.id.event_img_file_list_adapter_item_image);
		String imagePath = folder.get("imgpath");
		if (imagePath != null) {
			cover.setImageBitmap(ImageUtils.decodeSampledBitmap(imagePath, 100, 100));
		} else {
			cover.setImageDrawable(null);
		}
		return convertView;
	}
}
