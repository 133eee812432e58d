/*
 * Builds each list row in code from one RepeatCustomDataItem: a vertical stack of label/value
 * pairs, one per title-map key, with values painted red when their field name occurs in the item's
 * repeat-field string, followed by a thin separator line. Unless the adapter is in show-only mode,
 * a right-aligned checkbox is tagged with the record's id-field value, and toggling it adds or
 * removes that value in a selection list shared by every row. Each toggle then hands the whole
 * list to the listener. The list is created on the first toggle and outlives individual rows, so
 * rebuilt rows restore their checked state from it.
 */
package com.velnorel.android.adapter.crm;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.crm.RepeatCustomDataItem;
import com.velnorel.android.model.crm.ResultCustomFieldBean;
import com.velnorel.android.model.crm.ResultCustomRecordBean;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.ui.IdGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllRepeatCustomInfoAdapter extends BaseAdapter {

	private Map<String,String> _titleMap;
	private List<RepeatCustomDataItem> _datalist;
	private Context _context;
	private String _idFieldName;
	/**
	 * Ids of the checked records, shared across all rows; stays null until the first checkbox
	 * change, and the listener receives this same list object.
	 */
	private List<String> _ids;
	private boolean _isOnlyShow = false;

	private OnRepeatCustomCheckedChangeListener _onRepeateCustomCheckedChangeListener = null;

	/**
	 * @param isOnlyShow
	 *            是否只显示。不进行操作
	 */
	public AllRepeatCustomInfoAdapter(Context context,
			Map<String, String> titleMap,
			List<RepeatCustomDataItem> dataList, String idFieldName,
			boolean isOnlyShow,
			OnRepeatCustomCheckedChangeListener onRepeatCustomCheckedChangeListener) {
		super();
		this._titleMap = titleMap;
		this._datalist = dataList;
		this._context = context;
		this._idFieldName = idFieldName;
		this._isOnlyShow = isOnlyShow;
		this._onRepeateCustomCheckedChangeListener = onRepeatCustomCheckedChangeListener;
	}

	@Override
	public int getCount() {
		return _datalist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as a boxed Integer, not the data item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String fieldVal = null;// 用于保存customId

		// A new view tree is built on every call and convertView is ignored, so no state from a
		// previously shown row carries over.
		RelativeLayout _container = new RelativeLayout(this._context);
		RelativeLayout _fieldsContainer = new RelativeLayout(this._context);

		RepeatCustomDataItem repeatCustomDataItem = _datalist.get(position);
		ResultCustomRecordBean _rrb = repeatCustomDataItem.getRrb();

		List<ResultCustomFieldBean> _rfbList = _rrb.getFields();

		// 取不在标题中的id字段的值
		for (int i = 0, isize = _rfbList.size(); i < isize; i++) {
			if (!_titleMap.containsKey(_rfbList.get(i).getFieldName())
					&& _idFieldName.equals(_rfbList.get(i).getFieldName())) {
				fieldVal = (String) _rfbList.get(i).getValue();
			}
		}

		Map<String, ResultCustomFieldBean> _rfbMap = _rrb.getFieldsMap();

		String repetFields = repeatCustomDataItem.getRepeatFields();

		int density = DensityUtils.dip2px(_context, 1.0F);

		int nextId = -1;
		// Row order follows the title map's key iteration order, and every key must exist in the
		// record's field map, otherwise rfb is null and the next lines throw.
		for (String fieldName : _titleMap.keySet()) {

			ResultCustomFieldBean rfb = _rfbMap.get(fieldName);
			boolean needShowRep = false;// 是否是需要加亮提示的字段：true为需要加红提示
			if (!TextUtils.isEmpty(repetFields)) {
				// This is a substring test on the raw string, so a repeat string containing
				// "username" also highlights a field named "name".
				needShowRep = repetFields.indexOf(rfb.getFieldName()) > -1 ? true
						: false;
			}

			int thisId = IdGenerator.nextId();
			// nextId holds the id of the previously added pair; -1 marks the first pair, which is
			// pinned to the top, and each later pair is placed BELOW the previous one, forming a
			// vertical chain.
			boolean firstField = nextId == -1 ? true : false;
			RelativeLayout _relative = new RelativeLayout(this._context);
			RelativeLayout.LayoutParams _relparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			_relative.setId(thisId);

			if (firstField) {
				_relparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			} else {
				_relparams.addRule(RelativeLayout.BELOW, nextId);
			}

			_relative.setLayoutParams(_relparams);

			// 字段标题
			TextView _tvTitle = this.buildFieldLabelTV(density,
					rfb.getFieldLabel());

			_relative.addView(_tvTitle);

			// 字段值
			TextView _tvValue = this.buildFieldValueTV(density,
					rfb.getLabel() == null ? (String) rfb.getValue() : rfb.getLabel(),
					_tvTitle);

			// 给重复字段进行标红处理
			if (needShowRep) {
				_tvValue.setTextColor(Color.RED);
			}

			_relative.addView(_tvValue);

			_fieldsContainer.addView(_relative);

			nextId = thisId;

		}

		// 下面的分割线
		_fieldsContainer.addView(this.buildSectionSeparator(density, nextId));

		_container.addView(_fieldsContainer);

		if (!this._isOnlyShow) {// 如果不是只显示。则添加操作
			// 添加 _chkbox_
			CheckBox _chkbox_ = this.buildCheckBox(density);

			_container.addView(_chkbox_);

			// When the id field was among the titles the loop above left fieldVal empty, so the id
			// is read from the field map instead.
			if (fieldVal == null || "".equals(fieldVal)) {
				ResultCustomFieldBean field = _rfbMap.get(_idFieldName);// 拿到customId
				fieldVal = (String) field.getValue();
				_chkbox_.setTag(fieldVal);
			} else {
				_chkbox_.setTag(fieldVal);
			}

			// The checked state is restored before the listener is attached, so this setChecked
			// call does not fire onCheckedChanged and add the id a second time.
			if (_ids != null && _ids.contains(fieldVal)) {// 多选中，ids包含了fieldVal
				_chkbox_.setChecked(true);
			} else {// 未选中
				_chkbox_.setChecked(false);
			}

			_chkbox_.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (_ids == null) {
						_ids = new ArrayList<String>();
					}

					if (isChecked) {
						// add does not check for duplicates, and remove drops only the first
						// matching occurrence.
						_ids.add((String) buttonView.getTag());
					} else {
						_ids.remove((String) buttonView.getTag());
					}
					Log.i("TAG", _ids.toString());

					// 回调
					if (_onRepeateCustomCheckedChangeListener != null) {
						// The listener gets the live list, so later toggles keep changing what it
						// holds.
						_onRepeateCustomCheckedChangeListener.onChecked(_ids);
					}
				}
			});
		}

		return _container;
	}

	private CheckBox buildCheckBox(int density) {
		CheckBox _chkbox_ = new CheckBox(this._context);

		RelativeLayout.LayoutParams chkParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Anchored to the parent's right edge, so the checkbox overlays the right side of the
		// field stack rather than sitting beside it.
		chkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		_chkbox_.setLayoutParams(chkParams);

		return _chkbox_;
	}

	private TextView buildFieldLabelTV(int density, String fieldLabel) {
		TextView _tvTitle = new TextView(this._context);// 字段标题

		// The label needs an id so the value view can position itself with RIGHT_OF and
		// ALIGN_BASELINE against it.
		_tvTitle.setId(IdGenerator.nextId());
		_tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		_tvTitle.setTextColor(Color.parseColor("#7A666666"));// grays 设置字体颜色
		_tvTitle.setText(fieldLabel);
		RelativeLayout.LayoutParams para = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins are multiples of the px size of 1 dp; for example, with 2 px per dp this gives 8
		// px on the left and 4 px on the other sides.
		para.setMargins(density * 4, density * 2, density * 2, density * 2);
		_tvTitle.setLayoutParams(para);
		return _tvTitle;
	}

	private TextView buildFieldValueTV(int density, String label,
			TextView prevView) {
		TextView _tvValue = new TextView(this._context);// 字段值
		_tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// 根据values.xml中的颜色值定义字体颜色
		_tvValue.setTextColor(this._context.getResources().getColor(
				R.color.gray));
		_tvValue.setText(label);
		RelativeLayout.LayoutParams p2_ = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The value sits to the right of its label and shares its text baseline.
		p2_.addRule(RelativeLayout.RIGHT_OF, prevView.getId());
		p2_.addRule(RelativeLayout.ALIGN_BASELINE, prevView.getId());
		p2_.setMargins(density * 6, density * 2, density * 2, density * 2);
		_tvValue.setLayoutParams(p2_);
		return _tvValue;
	}

	private TextView buildSectionSeparator(int density, int nextId) {
		TextView separator = new TextView(this._context);
		LayoutParams sepParams = new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, density);
		if (nextId == -1) {
			sepParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		} else {
			sepParams.addRule(RelativeLayout.BELOW, nextId);// 放到相对布局的底部
		}

		sepParams
				.setMargins(density * 4, density * 4, density * 2, density * 2);
		separator.setLayoutParams(sepParams);
		separator.setBackgroundColor(0xFFD1D2D3);
		return separator;
	}

	/**
	 * 重复自定义实体监听
	 * 
	 */
	public interface OnRepeatCustomCheckedChangeListener {
		void onChecked(List<String> ids);
	}

}
