/*
 * Shows a grid of images named by a list of paths, each with a CheckBox, and forwards checkbox and
 * photo clicks to the two listeners given to the constructor. Rather than using convertView,
 * getView keeps the views it creates in holderlist by position and reuses them for positions up to
 * index, which setIndex can move. Images load through EventFileScanner.loadImageAsync, and
 * BitmapLoadCallback stores each result in bitmaps so later getView calls show it without loading
 * again.
 */
package com.velnorel.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.velnorel.android.R;
import com.velnorel.android.utils.EventFileScanner;
import com.velnorel.android.utils.ImageLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventImgsAdapter extends BaseAdapter {
	
	/**已创建item view的最大位置*/
	private int index = -1;
	/**已创建的item view*/
	private List<View> holderlist;
	/**各位置已加载的bitmap*/
	public Bitmap[] bitmaps;
	private CheckBoxClickListener onItemClickClass;
	private OnPhotoClickListener onPhotoClickClass;
	private HashMap<Integer, CheckBox> checkBoxMap = new HashMap<Integer, CheckBox>();
	private Context context;
	private List<String> data;
	private EventFileScanner util;

	public EventImgsAdapter(Context context, List<String> data,
			CheckBoxClickListener onItemClickClass, OnPhotoClickListener onPhotoClickClass) {
		this.context = context;
		this.data = data;
		this.onItemClickClass = onItemClickClass;
		this.onPhotoClickClass = onPhotoClickClass;
		// One slot per path at construction; positions at or beyond the original size have no
		// slot, so data must not grow after the adapter is built.
		bitmaps = new Bitmap[data.size()];
		util = new EventFileScanner(context);
		holderlist = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Moves the reuse limit; lowering it, e.g. to -1, makes getView inflate fresh views for
	 * positions above it.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public View getView(int position, View View, ViewGroup parent) {
		ImgViewHolder holder;
		View view;
		// Rows up to index are reused from holderlist instead of inflated. holderlist keeps each
		// view at its own position; positions not yet created hold null.
		if (position <= this.index && position < holderlist.size() && holderlist.get(position) != null) {
			holder = (ImgViewHolder) holderlist.get(position).getTag();
			view = holderlist.get(position);
		}else{
			// Example: with index -1, the first call for position 3 inflates a view, sets index to
			// 3 and pads holderlist to [null, null, null, view].
			if (position > this.index) {
				this.index = position;
			}
			view = LayoutInflater.from(context).inflate(R.layout.event_imgs_item, null);
			holder = new ImgViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.imageView1);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
			view.setTag(holder);
			while (holderlist.size() <= position) {
				holderlist.add(null);
			}
			holderlist.set(position, view);
		} 
		
		//----------------------------图片加载
        
		if (bitmaps[position] == null) { // 用bitmaps[]缓存已加载的图片, 避免重复加载
			// The callback carries the position, so the loaded bitmap is stored in bitmaps at that
			// position.
			util.loadImageAsync(holder.imageView, new BitmapLoadCallback(position), data.get(position));
		} else {
			holder.imageView.setImageBitmap(bitmaps[position]);
		}

		// Keeps the latest CheckBox for each position so callers of getCheckBoxMap can read or
		// change checked state by position.
		checkBoxMap.put(position, holder.checkBox);
		holder.checkBox.setOnClickListener(new CheckBoxClickListener2(position,
				holder.checkBox));
		
		view.setOnClickListener(new PhotoClickListener(position));

		return view;
	}

	public HashMap<Integer, CheckBox> getCheckBoxMap() {
		return checkBoxMap;
	}

	/**
	 * CheckBox 点击监听, 将点击事件交给外部监听器.
	 */
	class CheckBoxClickListener2 implements View.OnClickListener {
		int position;
		CheckBox checkBox;

		public CheckBoxClickListener2(int position, CheckBox checkBox) {
			this.position = position;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v) {
			// Clicks are forwarded only while data and the listener are non-null.
			if (data != null) {
				if (onItemClickClass != null) {
					onItemClickClass.onItemCheckClick(v,position, checkBox);
				}
			}
		}

	}

	/**
	 * 将CheckBox点击事件传递出去
	 */
	public interface CheckBoxClickListener {
		public void onItemCheckClick(View v,int position, CheckBox checkBox);
	}
	
	class PhotoClickListener implements View.OnClickListener {
		int position;

		public PhotoClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			onPhotoClickClass.onPhotoClick(v,position);
			
		}

	}
	/**
	 * 将Photo 点击事件传递出去
	 */
	public interface OnPhotoClickListener {
		public void onPhotoClick(View v,int position);
	}

	/**
	 * item 的 view holder
	 */
	class ImgViewHolder {
		ImageView imageView;
		CheckBox checkBox;
	}

	/**
	 * 图片加载完成的回调, 缓存并显示bitmap
	 */
	public class BitmapLoadCallback implements ImageLoadCallback {

		int position;

		public BitmapLoadCallback(int position) {
			this.position = position;
		}

		@Override
		public void onImageLoaded(ImageView v, Bitmap bitmap) {
			// Fills the cache before showing the bitmap, so the next getView for this position
			// calls setImageBitmap directly.
			bitmaps[position] = bitmap;
			v.setImageBitmap(bitmap);
		}

	}
}
