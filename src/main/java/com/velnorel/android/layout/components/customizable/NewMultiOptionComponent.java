/*
 * Multi-select field whose input, unless read-only, opens a dialog of checkable option labels plus
 * a free-text box when tapped. On confirm, the checked labels are joined with commas and the
 * custom text is appended. The result is written through setValue, and then layout rules are
 * re-run. The dialog's arrays, edit box and list view are rebuilt on every open. The confirm
 * handler reads the selection from the dialog's list view, not from checkedArray.
 */
package com.velnorel.android.layout.components.customizable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velnorel.android.model.CustomizableLayoutField;

import java.util.ArrayList;
import java.util.List;

import com.velnorel.android.utils.StringUtil;
import com.velnorel.android.utils.ToastUtil;

import x4.LocaleStrings;

public class NewMultiOptionComponent extends NewTextComponent {
	private List<Option> optionItems;
	private String[] optionArray;
	private boolean[] checkedArray;
	private ListView multiOptionLV;
	private EditText customEdit;

	public NewMultiOptionComponent(Context context, CustomizableLayoutField field, Cell cell, String pageStatus, String initialValue, boolean isDistinguish) {
		super(context, field, cell, pageStatus, initialValue, isDistinguish);
		// Not focusable, so a tap goes to the click listener below instead of bringing up typing.
		_fieldInputTV.setFocusable(false);

		optionItems = field.getOptionItems();

		if (!_readonlyStatus) {
			_fieldInputTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOptionItemsDialog(_context, optionItems);
				}
			});
		}

	}

	// 选择框
	private void showOptionItemsDialog(final Context context, final List<Option> optionItems) {
		// With no options, the list holds one unchecked placeholder row, whose label is later
		// recognised by comparing the joined text with the same placeholder string.
		if (optionItems.size() <= 0) {
			optionArray = new String[] { LocaleStrings.get("noOptions") };
			checkedArray = new boolean[] { false };
		} else {
			List<String> listArray = new ArrayList<String>();
			// Every box starts unchecked, so earlier picks are not pre-selected when the dialog is
			// reopened.
			checkedArray = new boolean[optionItems.size()];
			int index = 0;
			for (Option opt : optionItems) {
				listArray.add(opt.getLabel());
				checkedArray[index] = false;
				index++;
			}
			optionArray = listArray.toArray(new String[] {});
		}

		customEdit = new EditText(_context);
		customEdit.setBackgroundResource(2131100136);
		customEdit.setHint(LocaleStrings.get("pleaseEnterTheOptionContent"));

		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(LocaleStrings.get("pleaseSelect"))

		.setMultiChoiceItems(optionArray, checkedArray, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {

			}
		}).setPositiveButton(LocaleStrings.get("btnConfirm"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String valueStr = "";
				// Example: with options A, B and C, and A and C checked, valueStr becomes "A,C,"
				// and the trailing comma is cut below.
				for (int i = 0; i < optionArray.length; i++) {
					if (multiOptionLV.getCheckedItemPositions().get(i)) {
						valueStr += multiOptionLV.getAdapter().getItem(i) + ",";
					}
				}
				String customValue = customEdit.getText().toString();
				if (multiOptionLV.getCheckedItemPositions().size() > 0) {
					if (valueStr.length() > 0) {
						valueStr = valueStr.substring(0, valueStr.length() - 1);
					}
					if (!LocaleStrings.get("noOptions").equals(valueStr)) {
						_fieldInputTV.setTextColor(_context.getResources().getColor(2131099737));
					} else {
						_fieldInputTV.setTextColor(_context.getResources().getColor(2131099735));
					}

					if (!StringUtil.isEmpty(customValue)) {
						setValue(valueStr + "," + customValue);
					} else {
						setValue(valueStr);
					}

				} else if (multiOptionLV.getCheckedItemPositions().size() <= 0) {
					if (!StringUtil.isEmpty(customValue)) {
						if (!StringUtil.isEmpty(getValue())) {
							setValue(getValue() + "," + customValue);
						} else {
							setValue(customValue);
						}
					} else {
						ToastUtil.show(_context, LocaleStrings.get("noOptionsSelected"));
					}
				}

				// 数据变化之后的处理
				setLayoutRuleInputAfterDataChanged();
			}
		}).setNegativeButton(LocaleStrings.get("btnCancel"), null).create();
		// Taken after create() and before show(); the confirm handler reads checked positions from
		// this list view.
		multiOptionLV = dialog.getListView();
		dialog.setView(customEdit);
		dialog.show();
	}

}
