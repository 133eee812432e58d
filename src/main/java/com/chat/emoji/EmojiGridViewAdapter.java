/*
 * Supplies one grid cell per emoji name on a single emoji page, each cell being an ImageView.
 * getView reuses recycled cells through a ViewHolder stored in the view's tag. It then shows
 * either the delete-key drawable or a bitmap that EmojiManager loads from assets, using the file
 * that its emojiIndex maps the name to.
 */
package com.chat.emoji;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnorel.android.R;

import java.io.IOException;
import java.util.List;

public class EmojiGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private AssetManager assetManager;
	private List<String> data;
	/**
	 * Copied from the list once in the constructor, so getCount ignores later additions to or
	 * removals from the list.
	 */
	private int size = 0;
	

	public EmojiGridViewAdapter(Context context, List<String> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.size = data.size();
		assetManager = context.getAssets();
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		String name = data.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.emoji_face_item_layout, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.emoji_face_item_layout_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The literal name "EMOJI_DELETE_NAME" marks the delete key; EmojiWidget.onItemClick
		// checks the same string.
		if (name.equals("EMOJI_DELETE_NAME")) {
			holder.imageView.setBackgroundResource(R.drawable.emotion_del_normal);
		} else if (!TextUtils.isEmpty(name)) {
			holder.imageView.setTag(name);
			try {
				holder.imageView.setImageBitmap(
						EmojiManager.getInstance().loadBitmap(
								assetManager,
								EmojiManager.getInstance().emojiIndex.get(name)));
			} catch (IOException e) {
				// If loading fails, the cell keeps its previous image and the error is only
				// printed.
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	public class ViewHolder {
		public ImageView imageView;
	}

}
