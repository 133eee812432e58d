/*
 * Builds each row of a duplicate-account list in code. Each row stacks one label/value line per
 * field whose name is a key of the title map and adds a check box at the right. Fields whose names
 * appear in the item's repeat-field text are shown in red. All rows share one list of checked
 * account ids, which is created on the first toggle and handed to the listener after each change.
 */
package com.velnorel.android.adapter.crm.account;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.ResultFieldBean;
import com.velnorel.android.model.crm.account.RepeatAccountDataItem;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.ui.IdGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllRepeatAccountInfoAdapter extends BaseAdapter {
	/**
	 * Only fields whose name is a key of this map are displayed; the map's values are not read
	 * here.
	 */
	private Map<String, String> _titleMap;
	private List<RepeatAccountDataItem> _datalist;
	private Context _context;
	/**
	 * Name of the field holding the account id. It is picked up only from fields that are not in
	 * _titleMap.
	 */
	private String _idFieldName;
	/**
	 * Shared by all rows and null until the first check box toggle. The same list instance is
	 * passed to the listener each time.
	 */
	private List<String> _ids;// the checked account ids
	private RepeatAccountCheckedListener _onRepeateAccounCheckedChangeListener = null;

	public AllRepeatAccountInfoAdapter(Context context,
			Map<String, String> titleMap, List<RepeatAccountDataItem> dataList,
			String idFieldName, RepeatAccountCheckedListener chekckListener) {
		_titleMap = titleMap;
		_datalist = dataList;
		_context = context;
		_idFieldName = idFieldName;
		_onRepeateAccounCheckedChangeListener = chekckListener;
	}

	@Override
	public int getCount() {
		return _datalist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the data item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Ignores convertView and builds a new view tree on every call, so nothing from an earlier row
	 * carries over; the cost is new views while scrolling.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		/* main layout */
		RelativeLayout mainView = new RelativeLayout(_context);
		
		// container holding the field rows of the repeat account
		RelativeLayout container = new RelativeLayout(_context);

		final List<ResultFieldBean> fs = _datalist.get(position).getRrb().getFields();
		
		String repeateFields = _datalist.get(position).getRepeatFields();
		// Stays null when no field outside _titleMap is named _idFieldName, and then the check box
		// tag is null too.
		String id = null;

		int fsSize = fs.size();
		// Pixel size of 1dp, multiplied for margins; for example, 4 * dip is a 4dp margin.
		int dip = DensityUtils.dpToPx(_context, 1);
		// -1 means no line has been placed yet. After that it holds the id of the last line, so
		// the next line lays out BELOW it.
		int preId = -1;
		for (int i = 0; i < fsSize; i++) {
			if (!_titleMap.containsKey(fs.get(i).getFieldName())) {
				if (_idFieldName.equals(fs.get(i).getFieldName())) {
					id = (String) fs.get(i).getValue();
				}
				continue;
			}
			boolean isfound = false;
			if(!TextUtils.isEmpty(repeateFields)){
				// Substring match: with repeatFields "name,phone", a field named "phone" is found,
				// and so is any name contained anywhere in that text.
				int findIndex = repeateFields.indexOf(fs.get(i).getFieldName());
				if(findIndex > -1){
					isfound = true;
				}
			}
			
			// Each line needs its own view id so that the next line and the separator can refer to
			// it in layout rules.
			int _curId = IdGenerator.nextId();
			boolean isFirst = preId == -1;

			RelativeLayout item = new RelativeLayout(_context);
			RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			item.setId(_curId);

			if (isFirst) {
				// -1 is RelativeLayout.TRUE, which turns the rule on.
				itemParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			} else {
				itemParams.addRule(RelativeLayout.BELOW, preId);
			}
			item.setLayoutParams(itemParams);

			TextView keyTv = buildFieldLabelTV(dip, fs.get(i).getFieldLabel());
			item.addView(keyTv);

			// Shows the field's label when it is set, and otherwise the raw value cast to String.
			TextView valueTv = buildFieldValueTV(dip, fs.get(i).getLabel() == null ? (String) fs.get(i).getValue() : fs.get(i).getLabel(), keyTv);
			
			if(isfound){
				valueTv.setTextColor(Color.RED);
			}
			
			item.addView(valueTv);

			container.addView(item);

			preId = _curId;
		}
		
		// The separator goes below the last line, or to the bottom when no field was shown.
		container.addView(buildSectionSeparator(dip, preId));
		mainView.addView(container);
		
		CheckBox checkBox = buildCheckBox(dip);
		mainView.addView(checkBox);
		
		// The tag carries the account id so the listener knows which id to add or remove.
		checkBox.setTag(id);
		// The stored state is set before the listener is attached, so restoring it does not report
		// a change.
		if(_ids != null && _ids.contains(id)){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Created on first use; every row's listener then writes to this same list.
				if(_ids == null){
					_ids = new ArrayList<String>();
				}
				if(isChecked){
					_ids.add((String) buttonView.getTag());
				}else{
					// remove(Object) drops the first entry equal to the tag.
					_ids.remove((String) buttonView.getTag());
				}
				
				Log.i("TAG", _ids.toString());
				
				if(_onRepeateAccounCheckedChangeListener != null){
					_onRepeateAccounCheckedChangeListener.onIdsChanged(_ids);
				}
			}
		});
		
		return mainView;
	}
	
	private CheckBox buildCheckBox(int dip) {
		CheckBox checkBox = new CheckBox(_context);
		RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		cParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		checkBox.setLayoutParams(cParams);
		
		return checkBox;
	}

	/**
	 * The label gets its own id so that the value view can be placed RIGHT_OF it and aligned to
	 * its baseline.
	 */
	private TextView buildFieldLabelTV(int dip, String fieldLabel) {
		TextView keyTv = new TextView(_context);
		keyTv.setId(IdGenerator.nextId());
		keyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		keyTv.setTextColor(Color.parseColor("#7a666666"));
		keyTv.setText(fieldLabel);
		RelativeLayout.LayoutParams keyParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		keyParams.setMargins(4 * dip, 2 * dip, 2 * dip, 2 * dip);
		keyTv.setLayoutParams(keyParams);
		return keyTv;
	}

	private TextView buildFieldValueTV(int dip, String value, TextView keyTv) {
		TextView valueTv = new TextView(_context);
		valueTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		valueTv.setTextColor(_context.getResources().getColor(R.color.gray));
		valueTv.setText(value);
		RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		valueParams.addRule(RelativeLayout.RIGHT_OF, keyTv.getId());
		valueParams.addRule(RelativeLayout.ALIGN_BASELINE, keyTv.getId());
		valueParams.setMargins(6 * dip, 2 * dip, 2 * dip, 2 * dip);
		valueTv.setLayoutParams(valueParams);

		return valueTv;
	}

	private TextView buildSectionSeparator(int dip, int preId) {
		TextView sep = new TextView(_context);
		RelativeLayout.LayoutParams sepParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1 * dip);

		if (preId == -1) {
			sepParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		} else {
			sepParams.addRule(RelativeLayout.BELOW, preId);
		}

		sepParams.setMargins(4 * dip, 4 * dip, 2 * dip, 2 * dip);
		sep.setLayoutParams(sepParams);
		sep.setBackgroundColor(0xffd1d2d3);
		return sep;
	}
	
	/**
	 * Receives the whole list of checked account ids after every toggle.
	 */
	public interface RepeatAccountCheckedListener{
		public void onIdsChanged(List<String> ids);
	}

}
