/*
 * Turns the single-line text field built by TextComponent into a multi-line box with a minimum
 * line count. Each constructor that takes a line count first runs a TextComponent constructor,
 * which creates _fieldInput, and then changes its input type, line mode, minimum lines and
 * gravity. The constructor that takes derivatives but no line count leaves the field single-line.
 */
package com.velnorel.android.layout.components.editable;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;

import com.velnorel.android.model.LayoutField;

import java.util.List;
import java.util.Map;

public class TextAreaComponent extends TextComponent {

	public TextAreaComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly) {
		super(context, entityName, fieldName, displayLabel, readonly);
	}

	/**
	 * For example, line = 4 makes the box at least four lines tall, and Gravity.TOP keeps the text
	 * at the top instead of centred; the multi-line flag and setSingleLine(false) are both set
	 * because the base field was made single-line.
	 */
	public TextAreaComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly, int line) {
		this(context, entityName, fieldName, displayLabel, readonly);
		_fieldInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		_fieldInput.setSingleLine(false);
		_fieldInput.setMinLines(line);
		_fieldInput.setGravity(Gravity.TOP);
	}

	public TextAreaComponent(Context context, String entityName, String fieldName, String displayLabel, int line, Boolean readonly, Map<String, String> valueMap) {
		super(context, entityName, fieldName, displayLabel, readonly, valueMap);
		_fieldInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		_fieldInput.setSingleLine(false);
		_fieldInput.setMinLines(line);
		_fieldInput.setGravity(Gravity.TOP);
	}

	public TextAreaComponent(Context context, String entityName, String fieldName, String displayLabel, int line, Boolean readonly, List<String> entries) {
		super(context, entityName, fieldName, displayLabel, readonly, entries);
		_fieldInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		_fieldInput.setSingleLine(false);
		_fieldInput.setMinLines(line);
		_fieldInput.setGravity(Gravity.TOP);
	}

	/**
	 * No multi-line setup happens here, so the field keeps TextComponent's single-line form.
	 */
	public TextAreaComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly, List<String> entries, Map<String, LayoutField> derivatives) {
		super(context, entityName, fieldName, displayLabel, readonly, entries, derivatives);
	}

	/**
	 * Goes through the previous constructor, then applies the same multi-line settings as the
	 * others.
	 */
	public TextAreaComponent(Context context, String entityName, String fieldName, String displayLabel, Boolean readonly, int line, List<String> entries, Map<String, LayoutField> derivatives) {
		this(context, entityName, fieldName, displayLabel, readonly, entries, derivatives);
		_fieldInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		_fieldInput.setSingleLine(false);
		_fieldInput.setMinLines(line);
		_fieldInput.setGravity(Gravity.TOP);
	}
}
