/*
 * Shows voice recordings in a grid, each cell an audio-file icon plus the duration string from
 * voiceDuras at that position. getView uses the view-holder pattern: it inflates
 * event_list_voice_gridview_item only when there is no convertView and caches the two child views
 * in the tag.
 */
package com.velnorel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;

public class EventListVoiceGridViewAdapter extends BaseAdapter {
	private Context context;
	private String[] voiceDuras;
	private com.teldarel.font.IconDrawable iconDrawable;

	public EventListVoiceGridViewAdapter(Context packageContext,
			String[] voiceDuras) {
		this.context = packageContext;
		this.voiceDuras = voiceDuras;
	}

	@Override
	public int getCount() {
		return voiceDuras.length;
	}

	@Override
	public Object getItem(int position) {
		return voiceDuras[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VoiceViewHolder voiceHolder;
		if (convertView == null) {
			voiceHolder = new VoiceViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.event_list_voice_gridview_item, null);
			voiceHolder.timeView = (TextView) convertView
					.findViewById(R.id.event_list_voice_time);
			voiceHolder.iconView = (ImageView) convertView
					.findViewById(R.id.event_list_voice_img);
			convertView.setTag(voiceHolder);
		} else {
			voiceHolder = (VoiceViewHolder) convertView.getTag();
		}
		
		/**
		 * 设置调整图标
		 */
		setImgShow(voiceHolder.iconView,com.teldarel.font.IconFonts.IconGlyph.fa_file_audio_o,R.color.third_dark_gray,18,122);
		
		/**
		 * 显示时长
		 */
		voiceHolder.timeView.setText(voiceDuras[position]);
		

		return convertView;
	}

	/**
	 * 设置显示图标 字体颜色 大小 透明度
	 * @param voiceIcon
	 */
	private void setImgShow(ImageView voiceIcon,com.teldarel.font.IconFonts.IconGlyph iconCode ,int colorRes ,int sizeRes,int alpha) {
		/**图标代码*/
	    iconDrawable = new com.teldarel.font.IconDrawable(context, iconCode);
	    /**颜色 大小 透明度*/
	    iconDrawable.setColorRes(colorRes).setSize(sizeRes).setAlpha(alpha);
	    // Each call builds its own IconDrawable, so every cell gets a separate drawable and the
	    // iconDrawable field keeps only the last one built; getView passes color third_dark_gray,
	    // size 18 and alpha 122 for every cell.
	    voiceIcon.setImageDrawable(iconDrawable);
	}

	/**
	 * Holds the cell's two child views so recycled cells skip findViewById.
	 */
	class VoiceViewHolder {
		ImageView iconView;
		TextView timeView;
	}
	
}
