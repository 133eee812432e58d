/*
 * Binds one kind of attachment per adapter, chosen by fileType: "Photo", "Attach" or "Voice".
 * Every row holds a PhotoView, an AttachView and a VoiceView. getView makes the one that matches
 * fileType visible and fills it from the row map. The item click and delete callbacks are optional
 * setters, and the delete hooks are wired only when not read-only. Clicking a photo starts
 * EventBigImgsActivity with every row's photo path and the index of the clicked one.
 */
package com.velnorel.android.adapter.crm.fresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.utils.ImageUtils;
import com.velnorel.android.widget.multimedia.AttachView;
import com.velnorel.android.widget.multimedia.PhotoView;
import com.velnorel.android.widget.multimedia.VoiceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DragPhotoAdapter extends BaseAdapter {

	/**
	 * Set only by the four-argument constructor; when true, no delete callbacks are wired and the
	 * attach delete button is hidden.
	 */
	private boolean _readonly = false;
	
	private Context _context;
	
	/**
	 * The list passed in is used directly: load appends to it, and refresh swaps in a new
	 * reference.
	 */
	private ArrayList<HashMap<String, String>> _list;
	
	/**
	 * Picks which of the three views each row fills; any other value, or null, fills none of them.
	 */
	private String _fileType;
	
	private OnItemClickListener _onItemClickListener;
	
	private OnPhotoDeleteClickListener _onPhotoDeleteClickListener;
	
	private OnAttachDeleteClickListener _onAttachDeleteClickListener;
	
	private OnVoiceDeleteClickListener _onVoiceDeleteClickListener;
	
	private OnVoiceClickListener _onVoiceClickListener;
	
	/**
	 * Kept in each row's tag so recycled rows skip the findViewById calls.
	 */
	private class ItemViewHolder {
		private PhotoView photoView;
		private AttachView attachView;
		private VoiceView voiceView;
	}

	public DragPhotoAdapter(Context context, ArrayList<HashMap<String, String>> list, String fileType) {
		_context = context;
		_list = list;
		_fileType = fileType;
		_onItemClickListener = null;
		_onPhotoDeleteClickListener = null;
		_onAttachDeleteClickListener = null;
		_onVoiceDeleteClickListener = null;
	}
	
	/**
	 * Same as the three-argument constructor, plus the read-only flag.
	 */
	public DragPhotoAdapter(Context context, ArrayList<HashMap<String, String>> list, String fileType, boolean readonly) {
		_context = context;
		_list = list;
		_fileType = fileType;
		_readonly = readonly;
		_onItemClickListener = null;
		_onPhotoDeleteClickListener = null;
		_onAttachDeleteClickListener = null;
		_onVoiceDeleteClickListener = null;
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	/**
	 * Appends into the current list object, so the list handed to the constructor or to refresh
	 * grows as well.
	 */
	public void load(ArrayList<HashMap<String, String>> list) {
		_list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list reference without copying it.
	 */
	public void refresh(ArrayList<HashMap<String, String>> list) {
		_list = list;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemViewHolder itemViewHolder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.photo_and_file_drag_view_item_layout, null);
			itemViewHolder = new ItemViewHolder();
			itemViewHolder.photoView = (PhotoView) convertView.findViewById(R.id.photo_and_file_drag_view_layout_photo);
			itemViewHolder.attachView = (AttachView) convertView.findViewById(R.id.photo_and_file_drag_view_layout_attach);
			itemViewHolder.voiceView = (VoiceView) convertView.findViewById(R.id.photo_and_file_drag_view_layout_voice);
			convertView.setTag(itemViewHolder);
		} else {
			itemViewHolder = (ItemViewHolder) convertView.getTag();
		}
		
		// item and position are captured by the click listeners set below, so each bind wires them
		// to this row.
		final HashMap<String, String> item = getItem(position);
		
		// filePathFlag picks the source: "localFilePath" decodes a bitmap from the path through
		// ImageUtils, and "fileUri" hands the path to the view as a URL. Any other flag leaves the
		// image as it was. The flag must be present.
		if ((_fileType != null) && ("Photo".equals(_fileType))) {
			String filePathFlag = item.get("filePathFlag");
			String photoPath = item.get("photoPath");
			
			itemViewHolder.photoView.setVisibility(View.VISIBLE);
			
			if (filePathFlag.equals("localFilePath")) {
				Bitmap bitmap = ImageUtils.decodeSampledBitmap(photoPath, 480, 800);
				itemViewHolder.photoView.setImageBitmap(bitmap);

			} else if (filePathFlag.equals("fileUri")) {
				itemViewHolder.photoView.setImageUrl(photoPath);
				
			}
			// A click opens EventBigImgsActivity at this photo, as built in PhotoClickListener.
			itemViewHolder.photoView.setOnClickListener(new PhotoClickListener(photoPath));
			
		} else if ((_fileType != null) && ("Attach".equals(_fileType))) {
			String attachPath = item.get("attachPath");
			String fileSize = item.get("fileSize");
			
			itemViewHolder.attachView.setVisibility(View.VISIBLE);
			if(!_readonly){
				itemViewHolder.attachView.setDeleteVisible(true);
			}else{
				itemViewHolder.attachView.setDeleteVisible(false);
			}
			
			// fileSize must be a decimal integer string, or parseInt throws.
			int toFileSize = Integer.parseInt(fileSize);
			
			itemViewHolder.attachView.setAttachUrl(attachPath);
			itemViewHolder.attachView.setFileSize(toFileSize);
			
		} else if ((_fileType != null) && ("Voice".equals(_fileType))) {
			String voicePath = item.get("voicePath");
			String voiceDura = item.get("voiceDura");
			String filePathFlag = item.get("filePathFlag");
			
			itemViewHolder.voiceView.setVisibility(View.VISIBLE);
			itemViewHolder.voiceView.setVoiceDuration(voiceDura);
			// The icon view is passed to the voice click callback together with the row.
			final ImageView iconView = itemViewHolder.voiceView.getIconImg(); 
			if (_onVoiceClickListener != null) {
				itemViewHolder.voiceView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						_onVoiceClickListener.onClick(v, position, item, iconView);
					}
				});
			}
		}
		
		// The delete hooks are wired on all three views whatever fileType is; read-only mode skips
		// all three.
		if (!_readonly) {
			if (_onPhotoDeleteClickListener != null) {
				itemViewHolder.photoView.setOnDeleteClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						_onPhotoDeleteClickListener.onClick(v, position, item);
					}
				});
			}
		}
		if (!_readonly) {
			if (_onAttachDeleteClickListener != null) {
				itemViewHolder.attachView.setDeleteOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						_onAttachDeleteClickListener.onClick(v, position, item);
					}
				});
			}
		}
		
		if (!_readonly) {
			if (_onVoiceDeleteClickListener != null) {
				itemViewHolder.voiceView.setDeleteOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						_onVoiceDeleteClickListener.onClick(v, position, item);
					}
				});
			}
		}
		
		// The row-wide click listener gets the same position and item as the delete callbacks.
		if (_onItemClickListener != null) {
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_onItemClickListener.onClick(v, position, item);
				}
			});
		}
		
		return convertView;
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		_onItemClickListener = onItemClickListener;
	}

	public void setOnDeleteClickListener(OnPhotoDeleteClickListener onDeleteClickListener) {
		_onPhotoDeleteClickListener = onDeleteClickListener;
	}
	
	public void setOnAttachDeleteClickListener(OnAttachDeleteClickListener onAttachDeleteClickListener) {
		_onAttachDeleteClickListener = onAttachDeleteClickListener;
	}
	
	public void setOnVoiceDeleteClickListener(OnVoiceDeleteClickListener onVoiceDeleteClickListener) {
		_onVoiceDeleteClickListener = onVoiceDeleteClickListener;
	}
	
	public void setOnVoiceClickListener(OnVoiceClickListener onVoiceClickListener) {
		_onVoiceClickListener = onVoiceClickListener;
	}

	/**
	 * Collects every row's "photoPath" in order and finds the clicked index by matching the file
	 * name after the last "/". Example: for paths "a/1.jpg" and "b/2.jpg", a click on "b/2.jpg"
	 * gives the name "2.jpg" and index 1. When several paths end with the same name, the last
	 * match wins, and with no match the index stays 0.
	 */
	class PhotoClickListener implements android.view.View.OnClickListener {

		private String photoUrl;

		PhotoClickListener(String photoUrl) {
			this.photoUrl = photoUrl;
		}

		@Override
		public void onClick(View v) {
			int clickPosition = 0;
			String photoUrl_name = photoUrl.substring(photoUrl.lastIndexOf("/") + 1);
			List<String> photoUrls = new ArrayList<String>();

			// Every row must carry a photoPath for the endsWith check.
			for (int i = 0; i < _list.size(); i++) {
				photoUrls.add(_list.get(i).get("photoPath"));
				if (_list.get(i).get("photoPath").endsWith(photoUrl_name)) {
					clickPosition = i;
				}
			}
			String[] arrayPhotoUrls = new String[photoUrls.size()];
			photoUrls.toArray(arrayPhotoUrls);
			Intent intent = new Intent(_context, EventBigImgsActivity.class);
			intent.putExtra("position", clickPosition);
			intent.putExtra("photoUrls", arrayPhotoUrls);
			_context.startActivity(intent);
		}
	}
	
	/**
	 * Each callback gets the clicked view, the row position and the row map; the voice click
	 * callback also gets the voice view's icon.
	 */
	public static interface OnItemClickListener {
		public void onClick(View v, int position, Map<String, String> item);
	}
	
	public static interface OnPhotoDeleteClickListener {
		public void onClick(View v, int position, Map<String, String> item);
	}
	
	public static interface OnAttachDeleteClickListener {
		public void onClick(View v, int position, Map<String, String> item);
	}
	
	public static interface OnVoiceDeleteClickListener {
		public void onClick(View v, int position, Map<String, String> item);
	}
	
	public static interface OnVoiceClickListener {
		public void onClick(View v, int position, Map<String, String> item, ImageView iconView);
	}
}
