/*
 * Shows tag names with a check icon, backed by a string list and a parallel list of check flags
 * that the caller supplies and the adapter holds by reference. getView reads both lists at the row
 * position, so the flag list must be at least as long as the name list. The flags can be read back
 * or replaced through the getter and setter.
 */
package com.velnorel.android.adapter.crm.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;

import java.util.ArrayList;
import java.util.List;

public class SelectTagActivityAllTagsListViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> dataList = new ArrayList<String>();  //数据集合
	private List<Boolean> isSelected = new ArrayList<Boolean>(); //listview item选择状态
	/**
	 * Holds only the drawable made by the latest setImgShow call; each row's image view gets its
	 * own drawable.
	 */
	private com.teldarel.font.IconDrawable iconDrawable;

	public SelectTagActivityAllTagsListViewAdapter(Context context, List<String> dataList, List<Boolean> isSelected){
		this.context = context;
		this.dataList = dataList;
		this.isSelected = isSelected;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TagViewHolder holder;
		// A new row caches its child views in a holder kept as the view's tag; recycled rows reuse
		// it.
		if (convertView == null) {
			holder = new TagViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.select_tag_activity_all_tags_listview_item, null);
			holder.tagName = (TextView) convertView.findViewById(R.id.select_tag_activity_all_tags_listview_item_tag_name);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.select_tag_activity_all_tags_listview_item_img);
			convertView.setTag(holder);
		}else{
			holder = (TagViewHolder) convertView.getTag();
		}

		holder.tagName.setText(dataList.get(position));

		// Unboxing throws if the flag at this position is null.
		boolean isSelectedPosition = isSelected.get(position);

        if (isSelectedPosition) {
			setImgShow(holder.checkIcon, com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o, R.color.dark_gray_noalpha, 24, 122);
		}else{
			setImgShow(holder.checkIcon, com.teldarel.font.IconFonts.IconGlyph.fa_square_o, R.color.dark_gray_noalpha, 24, 122);
		}

		return convertView;
	}

	public List<Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Only replaces the reference; rows show the new flags once the list view redraws.
	 */
	public void SetIsSelected(List<Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	private void setImgShow(ImageView topIv, com.teldarel.font.IconFonts.IconGlyph iconCode, int colorId, int size, int alpha) {
		iconDrawable = new com.teldarel.font.IconDrawable(context, iconCode);
		iconDrawable.setColorRes(colorId).setSize(size).setAlpha(alpha);
		topIv.setImageDrawable(iconDrawable);
	}
	
	/**
	 * Holder Pattern
	 */
	class TagViewHolder{
		TextView tagName;
		ImageView checkIcon;
	}
	
}
