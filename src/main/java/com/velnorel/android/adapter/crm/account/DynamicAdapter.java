/*
 * Builds one list row per LookupListItem entirely in code, stacking one vertical child layout per
 * field. The entity primary key goes into a hidden TextView, and only fields flagged for search
 * display that have a non-empty value get a visible single-line TextView. Each row is a
 * DynamicItemLayout, which takes every touch itself so the list treats the row as one clickable
 * unit.
 */
package com.velnorel.android.adapter.crm.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.crm.lookup.LookupListItem;
import com.velnorel.android.model.crm.lookup.LookupListItemField;
import com.velnorel.android.utils.i18n.FileTransfer;

import java.util.List;

public class DynamicAdapter extends BaseAdapter {

	private Context _context;
	private List<LookupListItem> _dataList;

	public DynamicAdapter(Context context, List<LookupListItem> dataList) {
		this._context = context;
		this._dataList = dataList;
	}

	@Override
	public int getCount() {
		return this._dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this._dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LookupListItem LookupListItem = this._dataList.get(position);

		// convertView is never reused: every call builds a fresh row, so the work grows with the
		// number of fields in each item.
		LinearLayout layout = new DynamicItemLayout(_context);
		layout.setBackgroundResource(R.drawable.account_home_page_activity_listview_item_bg);
		List<LookupListItemField> fields = LookupListItem.getFields();

		layout.setOrientation(LinearLayout.VERTICAL);
		
		for (LookupListItemField field : fields) {
			LinearLayout fielvalue = new LinearLayout(_context);
			fielvalue.setOrientation(LinearLayout.VERTICAL);
			if (field.getIsEntityPrimaryKey()) {
				TextView primaryKeyValue = new TextView(_context);
				primaryKeyValue.setText(field.getIdValue());
				primaryKeyValue.setVisibility(View.GONE);
				fielvalue.addView(primaryKeyValue);
				
			} else {
				if (field.getIsSearchShowField()) {
					if (field.getFieldValue() != null && !field.getFieldValue().equals(
							"")) {
						Log.d("fieldName", field.getFieldName());
						TextView fieldName = new TextView(_context);
						if(("address".equals(field.getFieldName()))
								&& field.getFieldValue().contains(FileTransfer.dollarSeparator)){
							// Address fields and location-type fields whose value contains the
							// dollar separator show only the text before the first separator.
							// Values without the separator are shown whole.
							String[] addressGroup = field.getFieldValue().split(FileTransfer.dollarPattern);
							String addressConcat = addressGroup[0];
							fieldName.setText(addressConcat);
						}else if(("location".equals(field.getFieldType())) &&
								field.getFieldValue().contains(FileTransfer.dollarSeparator)){
							String[] addressGroup = field.getFieldValue().split(FileTransfer.dollarPattern);
							String addressConcat = addressGroup[0];
							fieldName.setText(addressConcat);
						}else{
							fieldName.setText(field.getFieldValue());
						}
						fieldName.setSingleLine(true);
						fieldName.setMaxLines(1);
						fieldName.setEllipsize(TextUtils.TruncateAt
								.valueOf("END"));
						fieldName.setTextSize(16);
						fieldName.setPadding(4, 4, 4, 4);
						fielvalue.addView(fieldName);
						
					}
				}
			}
			// A child is added for every field, so a field that is neither the key nor a shown
			// field still adds an empty child layout.
			layout.addView(fielvalue);
		}
		return layout;
	}

	/**
	 * 拦截所有触摸事件，子视图不再接收
	 */
	class DynamicItemLayout extends LinearLayout {

		public DynamicItemLayout(Context context) {
			super(context);

		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Returning true sends every touch to this layout's own onTouchEvent, so the TextViews
			// inside it never receive taps.
			return true;
		}

	}

}
