/*
 * Uses the TextComponent row with its input limited to decimal numbers, which is set after each
 * super constructor. It also overrides getValue to return the field's text exactly as typed.
 */
package com.velnorel.android.layout.components.editable;

import android.content.Context;
import android.text.InputType;

import com.velnorel.android.model.LayoutField;

import java.util.List;
import java.util.Map;

public class NumberComponent extends TextComponent {

	public NumberComponent(Context context, String entityName,
			String fieldName, String displayLabel, Boolean readonly) {
		super(context, entityName, fieldName, displayLabel, readonly);
		// Every constructor sets the same flags, allowing digits with a decimal point; without the
		// signed flag, a minus sign cannot be entered.
		this._fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public NumberComponent(Context context, String entityName,
			String fieldName, String displayLabel, Boolean readonly,
			List<String> fieldList) {
		super(context, entityName, fieldName, displayLabel, readonly, fieldList);
		this._fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public NumberComponent(Context context, String entityName,
			String fieldName, String displayLabel, Boolean readonly,
			Map<String, String> spinnerMap) {
		super(context, entityName, fieldName, displayLabel, readonly, spinnerMap);
		this._fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public NumberComponent(Context context, String entityName,
			String fieldName, String displayLabel, Boolean readonly,
			List<String> fieldList, Map<String, LayoutField> layoutFieldsMap) {
		super(context, entityName, fieldName, displayLabel, readonly, fieldList,
				layoutFieldsMap);
		this._fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}
	@Override
	public String getValue() {
		// Returns the raw text without parsing or trimming, so the caller gets the digits as
		// entered; an empty field gives an empty string.
		String value = this._fieldInput.getText().toString();
		if(value == null||value.equals("")){
			value = "";
		}
		return value;
	}
	

}
