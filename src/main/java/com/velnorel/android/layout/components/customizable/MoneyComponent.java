package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.text.InputType;

/**
 * A money field: a number field that always takes decimals, reporting edits to the compute
 * listener as the number field does.
 */
public class MoneyComponent extends NumberComponent {

	public MoneyComponent(Context context, String entityName, String fieldName,
			String fieldLabel, Boolean readonly, Boolean required, String initialValue) {
		super(context, entityName, fieldName, fieldLabel, readonly, required, initialValue);
		_fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}
}
