/*
 * Lists records for bulk edit, each row showing labelled fields with one radio selection.
 * mTitleMap controls which fields appear and gives each field's label. checkedPosition marks the
 * chosen row and drives the radio state. getCheckedData returns that row's map.
 */
package com.velnorel.android.adapter.crm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnorel.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Description: 批量修改选择列表适配器.
 * 
 */
public class MultiUpdateRecordListAdapter extends BaseAdapter {

	private Context mContext;

	private List<HashMap<String, String>> mDataList;

	/**
	 * Maps a data key to its display label. Every row shows one label-value pair per entry, in
	 * this map's iteration order.
	 */
	private Map<String, String> mTitleMap;

	/**
	 * -1 means no row is chosen.
	 */
	private int checkedPosition = -1;// 选中位置

	public MultiUpdateRecordListAdapter(Context mContext, List<HashMap<String, String>> list, Map<String, String> mTitleMap) {

		this.mContext = mContext;
		this.mDataList = list;
		this.mTitleMap = mTitleMap;

	}

	@Override
	public int getCount() {

		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {

		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Does not redraw. Call notifyDataSetChanged so the radio buttons reflect the new choice.
	 */
	public void setCheckedPosition(int checkedPosition) {

		this.checkedPosition = checkedPosition;
	}

	/**
	 * With no selection this returns a new empty map. Otherwise it returns the list's own map
	 * object, so changes to it change the row's data.
	 */
	public HashMap<String, String> getCheckedData() {

		HashMap<String, String> checkedData = new HashMap<String, String>();
		if (this.checkedPosition != -1) {
			checkedData = this.mDataList.get(checkedPosition);
		}
		return checkedData;
	}

	private class ViewHolder {

		LinearLayout listLayout;
		RadioButton checkRadio;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.multi_update_record_list_item_checkbox, parent, false);
			holder = new ViewHolder();
			holder.listLayout = (LinearLayout) convertView.findViewById(R.id.dmulti_update_record_list_item_checkbox_list_layout);
			holder.checkRadio = (RadioButton) convertView.findViewById(R.id.dmulti_update_record_list_item_checkbox_check_radio_btn);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, String> data = this.mDataList.get(position);

		// The rows are rebuilt on each bind, so a recycled row does not keep the previous row's
		// fields.
		holder.listLayout.removeAllViews();
		for (String key : mTitleMap.keySet()) {

			// A key missing from this row's data gives a null value for that label.
			initFilterTextView(this.mTitleMap.get(key), data.get(key), holder.listLayout);
		}

		// Set in both branches so that a recycled row cannot stay checked.
		if (this.checkedPosition == position) {

			holder.checkRadio.setChecked(true);
		} else {

			holder.checkRadio.setChecked(false);
		}

		return convertView;
	}

	/**
	 * 获取文本筛选条件控件.
	 * */
	private void initFilterTextView(String title, String text, LinearLayout layout) {

		// Inflated without a parent, then added to the row's layout, which gives it layout params.
		View contain = LayoutInflater.from(mContext).inflate(R.layout.multi_update_record_list_item_checkbox_text_build_layout, null);
		TextView titleTV = (TextView) contain.findViewById(R.id.multi_update_record_list_item_checkbox_text_label_tv);
		TextView valueTV = (TextView) contain.findViewById(R.id.multi_update_record_list_item_checkbox_text_value_tv);
		titleTV.setText(title);
		valueTV.setText(text);
		layout.addView(contain);

	}
}
