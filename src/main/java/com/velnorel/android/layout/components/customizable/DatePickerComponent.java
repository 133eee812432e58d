/*
 * Builds a labelled date field whose text box cannot be typed into: a click opens the picker from
 * PickerUtils, which writes the chosen date back into the box as text. The number of date parts
 * kept, _dateLength from 1 (year only) to 6 (down to seconds), drives both the trimming in
 * setValue and getShowDateValue and the pattern getValue uses to turn the text into epoch
 * milliseconds. A TextWatcher and setValue both compare the text with getInitialValue to keep the
 * base class's changed flag current.
 */
package com.velnorel.android.layout.components.customizable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velnorel.android.R;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DatePickerComponent extends MobileBaseLayoutComponent {

	/**
	 * Values accepted for _dateType, matched ignoring case; the click handlers set up in
	 * initChildrenView open the same picker for both.
	 */
	public static final String DATEPICKER_DATE_TYPE = "date";
	public static final String DATEPICKER_DATETIME_TYPE = "datetime";

	protected EditText _fieldInput;

	/**
	 * Page mode passed to buildFieldLabelTV and used when laying out a read-only field; a null,
	 * empty or READONLYPAGE value selects the layout with room for an image.
	 */
	protected String _pageStatus = null;

	/**
	 * Real value date type. date:just contain yyyy-MM-dd
	 * datetime:yyyy-MM-dd HH:mm:ss
	 */
	protected String _dateType;

	/**
	 * In Entity level,dateTypeValue eg:1(yyyy)2(yyyy-MM)3(yyyy-MM-dd)4(yyyy-MM-dd
	 * HH)5(yyyy-MM-dd HH:mm)6(yyyy-MM-dd HH:mm:ss)
	 */
	protected int _dateLength;

	public DatePickerComponent(Context context, String entityName,
			String fieldName, String labelSource, Boolean isHidden,
			Boolean isDisabled, String defaultValue) {
		super(context, entityName, fieldName, labelSource, isHidden, isDisabled,
				defaultValue);
	}

	/**
	 * @param dateType
	 *            (date,datetime)
	 */
	public DatePickerComponent(Context context, String entityName,
			String fieldName, String labelSource, int dateLength,
			String dateType, Boolean isHidden, Boolean isDisabled,
			String defaultValue, String pageStatus) {
		this(context, entityName, fieldName, labelSource, isHidden, isDisabled,
				defaultValue);
		this._dateLength = dateLength;
		// Must be set before initChildrenView, which reads _pageStatus while building the label
		// and choosing layout params.
		this._pageStatus = pageStatus;
		initChildrenView(context, isHidden, dateType, labelSource);
		// Label first, then input, so the label sits at the start of the row.
		_layout.addView(_labelText);
		_layout.addView(_fieldInput);
	}

	private void initChildrenView(final Context context, Boolean isDisabled,
			String dateType, String labelSource) {

		_dateType = dateType;

		buildFieldLabelTV(context, true, _pageStatus);

		_fieldInput = new EditText(context);
		_fieldInput.setLayoutParams(RIGHT_defaultLayoutParams);

		// Not focusable, so the soft keyboard does not open and the text changes only through the
		// picker or setValue; the click listener below still fires.
		_fieldInput.setFocusable(false);
		_fieldInput.setBackgroundColor(Color.WHITE);
		_fieldInput.setTextColor(context.getResources().getColor(
				R.color.customizable_layout_value_color));
		_fieldInput.setHintTextColor(context.getResources().getColor(
				R.color.customizable_layout_hint_color));
		if (getRequired()) {
			_fieldInput.setHint(LanguageManager.translate("pleaseSelect")+"（"+LanguageManager.translate("mustfill")+"）");
		} else {
			_fieldInput.setHint(LanguageManager.translate("pleaseSelect"));
		}
		_fieldInput.setSingleLine();
		_fieldInput.setGravity(Gravity.CENTER_VERTICAL);
		_fieldInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

		// 横向布局,如果宽度不够字限标题长度改变高度后，输入框顶部下移
		if (labelSource != null && !"".equals(labelSource)) {
			int length = _fieldLabel.getBytes().length;
			int lengthText;
			if (getReadonly()) {
				if (length % 15 == 0) {
					lengthText = length / 15;
				} else {
					lengthText = length / 15 + 1;
				}
			} else {
				if (length % 21 == 0) {
					lengthText = length / 21;
				} else {
					lengthText = length / 21 + 1;
				}
			}
			int height = DensityUtils.toPixels(context, lengthText * 30);
			if (!getReadonly()) {
				_fieldInput.setLayoutParams(RIGHT_defaultLayoutParams);
			} else {
				if(_pageStatus != null && !"".equals(_pageStatus) && !"READONLYPAGE".equals(_pageStatus)) {
					_fieldInput.setLayoutParams(RIGHT_defaultLayoutParams);
				} else {
					_fieldInput.setLayoutParams(RIGHT_haveImgLayoutParams);
				}
			}
			if (lengthText > 1) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, height);
				_layout.setLayoutParams(layoutParams);
				_fieldInput.setGravity(Gravity.CENTER_VERTICAL);
			}
		}

		if (!isDisabled) {
			if (DATEPICKER_DATE_TYPE.equalsIgnoreCase(_dateType)) {
				_fieldInput.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PickerUtils.showTimestampInput(context, _dateLength,
								true, _fieldInput);
					}
				});
			} else {
				_fieldInput.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PickerUtils.showTimestampInput(context, _dateLength,
								true, _fieldInput);
					}
				});
			}

			// Sets the changed flag whenever the picked text differs from the initial value, and
			// clears it when the user picks the initial value again.
			_fieldInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString() != null && !s.toString().equals(getInitialValue())) {
						setIsChangeValue(true);
					} else {
						setIsChangeValue(false);
					}
				}
			});
		}
	}

	public String getDateType() {
		return _dateType;
	}

	@Override
	public String getValue() {
		String timeStr;
		// Empty text yields an empty string, text that does not match the pattern yields null, and
		// anything else yields epoch milliseconds as a decimal string.
		if (_fieldInput.getText().toString().equals("")) {
			timeStr = "";
		} else {
			SimpleDateFormat sdf;
			// Any _dateLength outside 1 to 6 falls back to full seconds precision.
			// SimpleDateFormat parses in the device's default time zone, so the same text gives
			// different milliseconds in different zones.
			if (_dateLength == 1) {
				sdf = new SimpleDateFormat("yyyy");
			} else if (_dateLength == 2) {
				sdf = new SimpleDateFormat("yyyy-MM");
			} else if (_dateLength == 3) {
				sdf = new SimpleDateFormat("yyyy-MM-dd");
			} else if (_dateLength == 4) {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH");
			} else if (_dateLength == 5) {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			} else if (_dateLength == 6) {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			} else {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			}

			Date date;
			try {
				// parse reads from the start of the text and ignores trailing characters, so text
				// longer than the pattern still parses.
				date = sdf.parse(_fieldInput.getText().toString());
				timeStr = String.valueOf(date.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
				timeStr = null;
			}
		}
		return timeStr;
	}

	/**
	 * 获得显示在页面中的时间字符串
	 */
	public String getShowDateValue() {
		// Cuts the text to the length of the pattern for _dateLength (4, 7, 10, 13, 16 or 19
		// characters); for example seconds-precision text with _dateLength 3 keeps just its first
		// 10 characters, the day part. Other _dateLength values return the text unchanged.
		String dateValue = _fieldInput.getText().toString();
		if (dateValue == null || "".equals(dateValue)) {
			dateValue = "";
		} else {
			if (_dateLength == 1) {
				if (dateValue.length() > 4) {
					dateValue = dateValue.substring(0, 4);
				}
			} else if (_dateLength == 2) {
				if (dateValue.length() > 7) {
					dateValue = dateValue.substring(0, 7);
				}
			} else if (_dateLength == 3) {
				if (dateValue.length() > 10) {
					dateValue = dateValue.substring(0, 10);
				}
			} else if (_dateLength == 4) {
				if (dateValue.length() > 13) {
					dateValue = dateValue.substring(0, 13);
				}
			} else if (_dateLength == 5) {
				if (dateValue.length() > 16) {
					dateValue = dateValue.substring(0, 16);
				}
			} else if (_dateLength == 6) {
				if (dateValue.length() > 19) {
					dateValue = dateValue.substring(0, 19);
				}
			}
		}

		return dateValue;
	}

	/**
	 * 根据 dateLength设置控件显示数据
	 * 
	 * @param value
	 */
	@Override
	public void setValue(String value) {
		String dateValue = value;
		// Same trimming rule as getShowDateValue; null and empty both become empty text.
		if (dateValue == null || "".equals(dateValue)) {
			dateValue = "";
		} else {
			if (_dateLength == 1) {
				if (dateValue.length() > 4) {
					dateValue = dateValue.substring(0, 4);
				}
			} else if (_dateLength == 2) {
				if (dateValue.length() > 7) {
					dateValue = dateValue.substring(0, 7);
				}
			} else if (_dateLength == 3) {
				if (dateValue.length() > 10) {
					dateValue = dateValue.substring(0, 10);
				}
			} else if (_dateLength == 4) {
				if (dateValue.length() > 13) {
					dateValue = dateValue.substring(0, 13);
				}
			} else if (_dateLength == 5) {
				if (dateValue.length() > 16) {
					dateValue = dateValue.substring(0, 16);
				}
			} else if (_dateLength == 6) {
				if (dateValue.length() > 19) {
					dateValue = dateValue.substring(0, 19);
				}
			}
		}
		// setText also runs the TextWatcher when one was installed; the check just after repeats
		// its rule, so the flag is current even on fields built without listeners.
		this._fieldInput.setText(dateValue);

		if (dateValue != null && !dateValue.equals(getInitialValue())) {
			setIsChangeValue(true);
		} else {
			setIsChangeValue(false);
		}
	}

	@Override
	public void setHint(String value) {
		this._fieldInput.setHint(value);
	}

	/**
	 * Does nothing, since the input is made non-focusable and is opened by click instead.
	 */
	@Override
	public void requestFocus() {
	}

}
