package com.velnorel.android.layout.components.customizable;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import com.velnorel.android.adapter.ComputeFieldListener;
import com.velnorel.android.utils.i18n.LanguageManager;

/**
 * Text field restricted to numeric input that reports edits to a compute listener when focus
 * leaves.
 */
public class NumberComponent extends TextComponent {

	/**
	 * Set by any text edit and cleared on focus gain, so one focus session fires at most one
	 * onDataChanged.
	 */
	private boolean _dataChanged = false;

	public NumberComponent(Context context, String name, String label, String hint,
			Boolean readOnly, Boolean required, String attr) {
		// The hint or label matching the translated "field_number_int" text selects whole-number
		// input.
		super(context, name, label, hint, readOnly, required, false, attr);
		// Integer fields accept signed whole numbers, other number fields also accept decimals
		if(hint.equalsIgnoreCase(LanguageManager.translate("field_number_int")) || label.equalsIgnoreCase(LanguageManager.translate("field_number_int")))
			_fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		else
			//EditText.setInputType is programmatical way to change the inputType of EditText, which is equivalent to android:inputType in the xml file.
			_fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_VARIATION_NORMAL);

	}

	@Override
	public void setDataChangedListener(final int label,
			ComputeFieldListener changedHolder) {
		super.setDataChangedListener(label, changedHolder);
		// Both listeners are added only once a change listener is set; without it no change flag
		// is tracked.
		setTextChangedListener();
		setOnFocusChangeListener(label);
	}

	private void setTextChangedListener() {
		_fieldInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				_dataChanged = true;
				// A change is flagged only while the text differs from the initial value; typing
				// back to it clears the flag.
				if (s.toString() != null
						&& !s.toString().equals(getInitialValue())) {
					setIsChangeValue(true);
				} else {
					setIsChangeValue(false);
				}
			}
		});
	}

	private void setOnFocusChangeListener(final int label) {
		_fieldInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					_dataChanged = false;
				} else if (_dataChanged && getDataChangedListener() != null) {
					getDataChangedListener().onDataChanged(label);
				}
			}
		});
	}

}
