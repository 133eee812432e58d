/*
 * Reuses the TextComponent row and, in each constructor after the matching TextComponent
 * constructor has run, limits the input field to decimal numbers through its input type. Because
 * this step follows super, _fieldInput must already exist once each TextComponent constructor
 * returns.
 */
package com.velnorel.android.layout.components.editable;

import android.content.Context;
import android.text.InputType;

import com.velnorel.android.model.LayoutField;

import java.util.List;
import java.util.Map;

public class MoneyComponent extends TextComponent {

	public MoneyComponent(Context context, String entityName, String fieldName,
			String displayLabel, Boolean readonly) {
		super(context, entityName, fieldName, displayLabel, readonly);
		// Combining the number class with the decimal flag lets the field take digits and a
		// decimal point; no sign flag is set, so a minus sign is not accepted.
		this._fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public MoneyComponent(Context context, String entityName, String fieldName,
			String displayLabel, Boolean readonly, List<String> fieldList) {
		super(context, entityName, fieldName, displayLabel, readonly, fieldList);
		this._fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public MoneyComponent(Context context, String entityName, String fieldName,
			String displayLabel, Boolean readonly, Map<String, String> spinnerMap) {
		super(context, entityName, fieldName, displayLabel, readonly, spinnerMap);
		this._fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public MoneyComponent(Context context, String entityName, String fieldName,
			String displayLabel, Boolean readonly, List<String> fieldList,
			Map<String, LayoutField> layoutFieldsMap) {
		super(context, entityName, fieldName, displayLabel, readonly, fieldList,
				layoutFieldsMap);
		this._fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

}
