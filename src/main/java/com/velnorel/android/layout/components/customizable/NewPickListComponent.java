/*
 * Spinner field whose first row is a placeholder mapped to "-1", followed by entry labels;
 * _propMap turns a shown label back into its stored value string. The constructor fills the
 * adapter and map. The selection listener colours the shown text, recomputes the changed-value
 * flag against _initialValue and re-runs layout rules. setValue selects by stored value,
 * setValueForLabel selects by label, and getValue maps the selected label through _propMap,
 * returning "" for the placeholder. Switching required swaps the placeholder text in both the
 * adapter and the map, keeping it at position 0.
 */
package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.CustomizableLayoutField;
import com.velnorel.android.model.PickListEntry;

import com.velnorel.android.utils.ColorUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.velnorel.android.utils.StringUtil;

import x4.LocaleStrings;

public class NewPickListComponent extends NewBaseLayoutComponent {
	private List<PickListEntry> _listEntries;
	public Spinner _spinner;
	/**
	 * Keyed by label, so two entries with the same label share one key and the later value wins.
	 */
	public Map<String, String> _propMap;
	public Map<String, String> _idMap;
	public ArrayAdapter<String> _optionSpinnerAdapter;
	/**
	 * Text of the placeholder row; its wording follows the conditional-required and required flags
	 * and is rebuilt when required is switched.
	 */
	public String defaultSpinnerItem = "";

	public NewPickListComponent(Context context, CustomizableLayoutField field, Cell cell, String pageStatus, String initialValue, boolean isDistinguish) {
		super(context, field, cell, pageStatus, initialValue, isDistinguish);
		_listEntries = field.getListEntries();
		initChildrenView();
	}

	private void initChildrenView() {
		initFieldLabel(R.id.tv_componentview_label_pickList, R.id.tv_componentview_tip_pickList);
		_spinner = (Spinner) _componentView.findViewById(R.id.spinner_componentview_pickList);
		_defaultIV = (ImageView) _componentView.findViewById(R.id.iv_componentview_default_pickList);
		_propMap = new HashMap<String, String>();
		_optionSpinnerAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item);
		_optionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
		_spinner.setAdapter(_optionSpinnerAdapter);
		_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.i("TAG", "onItemSelected");
				TextView spinnerText = (TextView) view;
				// Position 0 is the placeholder and always gets that colour; other rows use the
				// other colour, except when the component is read-only on a page that is not
				// READONLYPAGE.
				if (position != 0) {
					if (!"READONLYPAGE".equals(_pageStatus)) {
						if (_readonlyStatus) {
							spinnerText.setTextColor(_context.getResources().getColor(2131099735));
						} else {
							spinnerText.setTextColor(_context.getResources().getColor(2131099737));
						}
					} else {
						spinnerText.setTextColor(_context.getResources().getColor(2131099737));
					}
				} else {
					spinnerText.setTextColor(_context.getResources().getColor(2131099735));
				}
				spinnerText.setTextSize(16);
				spinnerText.setGravity(Gravity.CENTER_VERTICAL);
				String selected = _optionSpinnerAdapter.getItem(position);
				if (selected != null) {
					// Picking the placeholder counts as a change only when the initial value is
					// non-empty and is not the placeholder text itself.
					if (selected.equals(defaultSpinnerItem) && !"".equals(_initialValue) && !defaultSpinnerItem.equals(_initialValue)) {
						setIsChangeValue(true);
					} else if (!"".equals(selected) && !defaultSpinnerItem.equals(selected)) {
						// Example: with initial value "3", a label mapped to "3" is unchanged and
						// one mapped to "5" is changed.
						if (!String.valueOf(_propMap.get(selected)).equals(_initialValue)) {
							setIsChangeValue(true);
						} else {
							setIsChangeValue(false);
						}
					} else {
						setIsChangeValue(false);
					}

					setLayoutRuleInputAfterDataChanged();
				} else {
					setIsChangeValue(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		_spinner.setSelection(0);
		_spinner.setBackgroundColor(Color.WHITE);

		if (_conditionRequired) {
			defaultSpinnerItem = LocaleStrings.get("pickListNoSelrct") + "（" + LocaleStrings.get("condition", "mustfill") + "）";
		} else if (_required) {
			defaultSpinnerItem = LocaleStrings.get("pickListNoSelrct") + "（" + LocaleStrings.get("mustfill") + "）";
		} else {
			defaultSpinnerItem = LocaleStrings.get("pickListNoSelrct");
		}
		// Added first so it sits at position 0, which the listener and setValue treat as nothing
		// chosen; getValue turns its "-1" into "".
		_optionSpinnerAdapter.add(defaultSpinnerItem);
		_propMap.put(defaultSpinnerItem, "-1");
		for (PickListEntry entry : _listEntries) {
			// Disabled entries are listed only on a READONLYPAGE, or on an EDITPAGE when the
			// entry's value equals the initial value, so an existing choice can still be shown.
			if (!entry.isDisabled() || "READONLYPAGE".equals(_pageStatus)) {
				_optionSpinnerAdapter.add(entry.getLabel());
				_propMap.put(entry.getLabel(), String.valueOf(entry.getValue()));
			} else if ("EDITPAGE".equals(_pageStatus) && ("" + entry.getValue()).equals(getInitialValue())) {
				_optionSpinnerAdapter.add(entry.getLabel());
				_propMap.put(entry.getLabel(), String.valueOf(entry.getValue()));
			}
		}

		if (_readonlyStatus) {
			_spinner.setEnabled(false);
			_defaultIV.setVisibility(View.GONE);
		} else {
			_spinner.setEnabled(true);
			_defaultIV.setVisibility(View.VISIBLE);
			if (_isDistinguish) {
				((LinearLayout) _componentView.findViewById(R.id.ll_componentview_pickListLayout)).setBackgroundResource(2131100136);
			} else {
				_mainLayout.setBackgroundResource(2131100136);
			}
			_spinner.setBackgroundResource(2131100136);
		}

	}

	@Override
	public void setHint(String hint) {

	}

	@Override
	public void setValue(String value) {
		if (_readonlyStatus) {
			_spinner.setEnabled(false);
		} else {
			_spinner.setEnabled(true);
		}
		String propValue;
		// Empty or null shows the placeholder and uses "-1", which the loop below matches only if
		// an entry has that value.
		if ("".equals(value) || value == null) {
			propValue = "-1";
			_spinner.setSelection(0);
			setValueForDisplay(defaultSpinnerItem);
			setIsChangeValue(!"".equals(_initialValue) && !defaultSpinnerItem.equals(_initialValue));
		} else {
			propValue = value;
		}
		// A value that is not an integer makes Integer.valueOf throw NumberFormatException; a
		// value matching no entry leaves the selection as it was.
		for (PickListEntry entry : _listEntries) {
			if (entry.getValue() == Integer.valueOf(propValue)) {
				_spinner.setSelection(_optionSpinnerAdapter.getPosition(entry.getLabel()));
				setValueForDisplay(entry.getLabel());
				if (value != null && !value.equals(_initialValue)) {
					setIsChangeValue(true);
				} else {
					setIsChangeValue(false);
				}
				break;
			}
		}

	}

	public void setValueForLabel(String value) {
		if (_readonlyStatus) {
			_spinner.setEnabled(false);
		} else {
			_spinner.setEnabled(true);
		}
		// An unmatched or empty label selects the current placeholder at position 0.
		String propValue = "-1";
		String selectStr = defaultSpinnerItem;
		if (!StringUtil.isEmpty(value)) {
			for (PickListEntry entry : _listEntries) {
				if (value.equals(entry.getLabel())) {
					propValue = entry.getValue() + "";
					selectStr = entry.getLabel();
					break;
				}
			}

		}
		// An empty or unknown label keeps propValue "-1", so any initial value other than "-1"
		// marks the field changed.
		_spinner.setSelection(_optionSpinnerAdapter.getPosition(selectStr));
		setValueForDisplay(selectStr);
		if (propValue != null && !propValue.equals(_initialValue)) {
			setIsChangeValue(true);
		} else {
			setIsChangeValue(false);
		}
	}

	@Override
	public String getValue() {
		// Reading the value also refreshes the displayed text to the selected label.
		String s = _propMap.get(_optionSpinnerAdapter.getItem(_spinner.getSelectedItemPosition()));
		setValueForDisplay(_optionSpinnerAdapter.getItem(_spinner.getSelectedItemPosition()));
		if ("-1".equals(s)) {
			s = "";
		}
		return s;
	}

	@Override
	public void requestFocus() {

	}

	// 将输入框变更为只读或可编辑状态
	@Override
	public void setRequiredOrReadOnlyOrEditable(boolean switchRequired, boolean readOnly, boolean editable, boolean required) {
		// Disabled when editable and required together, or read-only and not required; any other
		// case with either flag enables it, and with both false the spinner is left alone.
		if (editable || readOnly) {
			if ((editable && required) || (readOnly && !required)) {
				_spinner.setEnabled(false);
				_defaultIV.setVisibility(View.GONE);
			} else {
				_spinner.setEnabled(true);
				_defaultIV.setVisibility(View.VISIBLE);
			}
		}

		if (switchRequired) {
			setRequired(!required);
			_optionSpinnerAdapter.remove(defaultSpinnerItem);
			_propMap.remove(defaultSpinnerItem);

			// With required false the field was just set to required, so the placeholder gets the
			// must-fill suffix and the label turns red.
			if (!required) {
				defaultSpinnerItem = LocaleStrings.get("pickListNoSelrct") + "（" + LocaleStrings.get("mustfill") + "）";
				_labelTV.setTextColor(Color.RED);
			} else {
				defaultSpinnerItem = LocaleStrings.get("pickListNoSelrct");
				_labelTV.setTextColor(ColorUtils.getColor(_context, 2131099740));
			}
			// Reinserted at position 0 under its new text, with the same "-1" mapping, so
			// selection and value logic keep treating the first row as the placeholder.
			_optionSpinnerAdapter.insert(defaultSpinnerItem, 0);
			_propMap.put(defaultSpinnerItem, "-1");
		}

	}

}
