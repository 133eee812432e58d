/*
 * Shows a field as a label beside a single-line EditText whose text is the field value, and
 * getValue and setValue read and write that text directly. For editable Account and Contact
 * fields, touching the city field opens an address picker, and touching the tags field starts
 * SelectTagActivity with the current value. The constructors differ in which base controls they
 * place around the input.
 */
package com.velnorel.android.layout.components.editable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.crm.account.SelectTagActivity;
import com.velnorel.android.model.LayoutField;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.InputPickerUtils;

import java.util.List;
import java.util.Map;

public class TextComponent extends MobileBaseLayoutComponent {

	protected EditText _fieldInput;

	public TextComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly) {
		super(context, entityName, fieldName, displayLabel, readonly);
		initChildrenView(context, readonly);
		_layout.addView(_labelText);
		_layout.addView(_fieldInput);
	}

	/**
	 * Reads _displayLabel, _entityName and _fieldName, which the superclass constructor sets, so
	 * it is called only after super.
	 */
	private void initChildrenView(Context context, Boolean readonly) {
		_labelText = new TextView(context);
		_labelText.setBackgroundResource(R.drawable.field_label_background);
		_labelText.setTextColor(-9272938);
		_labelText.setText(_displayLabel);
		_labelText.setLayoutParams(LEFT_defaultLayoutParams);

		_fieldInput = new EditText(context);
		_fieldInput.setLayoutParams(RIGHT_defaultLayoutParams);
		_fieldInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		_fieldInput.setSingleLine();
		_fieldInput.setBackgroundColor(-197379);
		_fieldInput.setHeight(DensityUtils.dpToPx(context, 40.0F));
		_fieldInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		_fieldInput.setTextColor(Color.parseColor("#8F8F8F"));
		// Read-only fields are made unfocusable, so they stay visible but cannot be typed into.
		if (readonly) {
			_fieldInput.setFocusable(false);
		} else {
			// A field has one name, so at most one of the city and tags touch listeners is
			// installed.
			if (_entityName.equals("Account") || _entityName.equals("Contact")) {
				if (_fieldName.equals("city")) {
					_fieldInput.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								// TYPE_NULL keeps the soft keyboard from treating the field as
								// text input while the picker fills it; returning false still lets
								// the EditText handle the touch.
								_fieldInput.setInputType(InputType.TYPE_NULL);
								InputPickerUtils.showAddressPicker(v.getContext(), _fieldInput, null);
							}
							return false;
						}
					});
				}
			}
			if (_entityName.equals("Account") || _entityName.equals("Contact")) {
				if (_fieldName.equals("tags")) {
					_fieldInput.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								_fieldInput.setInputType(InputType.TYPE_NULL);
								// The cast below needs the context to be an Activity, and the
								// result returns to that activity's onActivityResult under request
								// code 2004.
								Intent intent = new Intent(context, SelectTagActivity.class);
								intent.putExtra("tags", TextComponent.this.getValue());
								intent.putExtra("entityName", _entityName);
								((Activity) context).startActivityForResult(intent, 2004);
							}
							return false;
						}
					});
				}
			}
		}
	}

	/**
	 * Uses the base field spinner in place of the label and adds the up and remove controls.
	 */
	public TextComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly, Map<String, String> valueMap) {
		super(context, entityName, fieldName, displayLabel, readonly, valueMap);
		initChildrenView(context, readonly);
		_layout.addView(_fieldSpinner);
		_layout.addView(_fieldInput);
		_layout.addView(_fieldUpper);
		_layout.addView(_fieldRemover);
	}

	public TextComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly, List<String> entries) {
		super(context, entityName, fieldName, displayLabel, readonly, entries);
		initChildrenView(context, readonly);
		_layout.addView(_labelText);
		_layout.addView(_fieldInput);
		_layout.addView(_fieldUpper);
		_layout.addView(_fieldRemover);
	}

	/**
	 * Builds a bare input with no label, default height or text colour, and none of the city or
	 * tags hooks; only the remove control is added after it.
	 */
	public TextComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly, List<String> entries, Map<String, LayoutField> derivatives) {
		super(context, entityName, fieldName, displayLabel, readonly, entries, derivatives);

		_fieldInput = new EditText(context);
		_fieldInput.setLayoutParams(RIGHT_defaultLayoutParams);
		_fieldInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		_fieldInput.setSingleLine();
		_fieldInput.setBackgroundColor(-1);
		_fieldInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		if (readonly) {
			_fieldInput.setFocusable(false);
		}
		_layout.addView(_fieldInput);
		_layout.addView(_fieldRemover);

	}

	@Override
	public String getValue() {

		// Returns the text as shown, untrimmed; an empty field gives "".
		return _fieldInput.getText().toString();
	}

	@Override
	public void setValue(String value) {
		_fieldInput.setText(value);
	}

	/**
	 * Returns the live EditText, so callers that write to it change what getValue reports.
	 */
	public EditText getEditText() {
		return _fieldInput;
	}
}
