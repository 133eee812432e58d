/*
 * Feeds a popup list with one row per HighSeasEntity, showing its high-sea name and a done icon
 * next to the row whose position matches the selected index. Callers change the selection through
 * setSelectPosition. The list does not redraw from that call, so the new mark appears only when
 * the rows are next bound.
 */
package com.velnorel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.highseas.HighSeasEntity;
import com.velnorel.android.widget.GoogleIconTextView;

import java.util.List;

public class AccountPoolPopupAdapter extends BaseAdapter {
	
	private Context context;
	
	/**
	 * Index of the row that shows the done icon; it starts at 0, so the first row is marked until
	 * a caller sets another index.
	 */
	private int selectPosition;
	
	private List<HighSeasEntity> allSeasEntities;
	
	public AccountPoolPopupAdapter(Context context,
			List<HighSeasEntity> allSeasEntities) {
		super();
		this.context = context;
		this.allSeasEntities = allSeasEntities;
	}

	@Override
	public int getCount() {
		return allSeasEntities.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountPoolViewHolder viewHolder = null;
		
		// On first use the row is inflated and its two child views are cached in a holder stored
		// as the tag; recycled rows read the holder back instead of looking the views up again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.high_seas_fragment_account_pool_item_layout, null);
			
			viewHolder = new AccountPoolViewHolder();
			
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.high_seas_fragment_account_pool_item_label);
			viewHolder.doneIcon = (GoogleIconTextView) convertView.findViewById(R.id.high_seas_fragment_account_pool_item_done);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AccountPoolViewHolder) convertView.getTag();
		}
		viewHolder.nameText.setText(allSeasEntities.get(position).getHighSeaName());
		
		if (selectPosition == position) {
			viewHolder.doneIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.doneIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public class AccountPoolViewHolder {
		TextView nameText;
		GoogleIconTextView doneIcon;
	}
}
