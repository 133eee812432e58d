/*
 * Builds a form row with a label or a field spinner and a non-focusable text field that holds
 * either a date or a date and time as text. Clicks on the field call PickerUtils.fillCurrentTime
 * with a flag that is false only for the "date" type in any casing, so any other type, including
 * null, passes true. getValue and setValue convert between that text and a string of epoch
 * milliseconds, choosing the "yyyy-MM-dd HH:mm" or the "yyyy-MM-dd" pattern from _dateType. Two
 * constructors build no child views; the overloads that take a dateType chain to them and then
 * build their own.
 */
package com.velnorel.android.layout.components.editable;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.LayoutField;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.PickerUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DatePickerComponent extends MobileBaseLayoutComponent {
    public final static String DATEPICKER_DATE_TYPE = "date";
    public final static String DATEPICKER_DATETIME_TYPE = "datetime";

    /**
     * Null until initChildrenView, or the layoutFieldsMap overload that also takes dateType,
     * creates it; getValue and setValue both need it to exist.
     */
    protected EditText _fieldInput;

    /**
     * Compared case-insensitively when the click flag is chosen, but case-sensitively in getValue
     * and setValue. There, only the exact string "datetime" selects the minute pattern.
     */
    protected String _dateType;

    /**
     * Builds only the base row; the overload that chains here adds the label and the input.
     */
    public DatePickerComponent(Context context, String entityName,
                               String fieldName, String displayLabel, Boolean readonly) {
        super(context, entityName, fieldName, displayLabel, readonly);
    }

    public DatePickerComponent(Context context, String entityName,
                               String fieldName, String displayLabel,Boolean readonly, String dateType) {
        this(context, entityName, fieldName, displayLabel,readonly);

        // Init the children view of the current layout.
        initChildrenView(context, readonly, dateType);

        // Add fields to view
        _layout.addView(_labelText);
        _layout.addView(_fieldInput);
    }

    private void initChildrenView(final Context context, final Boolean readonly,
                                  String dateType) {
        _dateType = dateType;
        // Init label text view
        _labelText = new TextView(context);
        _labelText.setBackgroundResource(R.drawable.field_label_background);
        _labelText.setTextColor(Integer.valueOf(0xff728196));
        _labelText.setText(_displayLabel);
        _labelText.setLayoutParams(LEFT_defaultLayoutParams);

        // Init input field view
        _fieldInput = new EditText(context);
        _fieldInput.setLayoutParams(RIGHT_defaultLayoutParams);
        // Because the field is not focusable, it cannot be typed into; its text changes only
        // through the click handler or setValue.
        _fieldInput.setFocusable(false);
        _fieldInput.setBackgroundColor(Integer.valueOf(0xfffcfcfd));
        _fieldInput.setHeight(DensityUtils.dpToPx(context, 40));
        _fieldInput.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        _fieldInput.setTextColor(Color.parseColor("#8F8F8F"));

        // A read-only field gets no click handler, so its text changes only through setValue.
        if (!readonly) {
            if (DATEPICKER_DATE_TYPE.equalsIgnoreCase(_dateType)) {
                _fieldInput.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PickerUtils.fillCurrentTime(context, false, _fieldInput);
                    }
                });
            } else {
                _fieldInput.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PickerUtils.fillCurrentTime(context, true, _fieldInput);
                    }
                });
            }
        }

    }

    /**
     * @param dateType "date" means a datepicker without time selection, "datetime" means with.
     */
    public DatePickerComponent(Context context, String entityName,
                               String fieldName, String displayLabel,String dateType,Boolean readonly,
                               List<String> fieldList) {
        super(context, entityName, fieldName, displayLabel,readonly, fieldList);
        initChildrenView(context, readonly, dateType);

        // Add fields to view
        _layout.addView(_labelText);
        _layout.addView(_fieldInput);
        _layout.addView(_fieldUpper);
        _layout.addView(_fieldRemover);
    }

    public DatePickerComponent(Context context, String entityName,
                               String fieldName, String displayLabel,String dateType,Boolean readonly,
                               Map<String, String> spinnerMap) {
        // Like the fieldList overload, this one takes dateType before readonly. The spinner
        // replaces the label, which initChildrenView still creates but this row does not add.
        super(context, entityName, fieldName, displayLabel,readonly, spinnerMap);
        initChildrenView(context, readonly, dateType);

        // Add fields to view
        _layout.addView(_fieldSpinner);
        _layout.addView(_fieldInput);
        _layout.addView(_fieldUpper);
        _layout.addView(_fieldRemover);
    }

    public DatePickerComponent(Context context, String entityName,
                               String fieldName, String displayLabel,Boolean readonly,
                               List<String> fieldList, Map<String, LayoutField> layoutFieldsMap) {
        // Sets up only the base row with its remover; no input exists until the overload that also
        // takes a dateType builds one.
        super(context, entityName, fieldName, displayLabel,readonly, fieldList, layoutFieldsMap);
    }

    /**
     * @param dateType "date" means a datepicker without time selection, "datetime" means with.
     */
    public DatePickerComponent(final Context context, String entityName,
                               String fieldName, String displayLabel,Boolean readonly, String dateType,
                               List<String> fieldList, Map<String, LayoutField> layoutFieldsMap) {
        // Chains to the bare overload, so the base has already built _fieldRemover before the
        // input is made here. Unlike initChildrenView, this path creates no label, and the input
        // gets a white background and no fixed height.
        this(context, entityName, fieldName, displayLabel,readonly, fieldList, layoutFieldsMap);
        _dateType = dateType;

        // Init input field view
        _fieldInput = new EditText(context);
        _fieldInput.setLayoutParams(RIGHT_defaultLayoutParams);
        _fieldInput.setFocusable(false);
        _fieldInput.setBackgroundColor(Color.WHITE);
        _fieldInput.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

        if (!readonly) {
            if (DATEPICKER_DATE_TYPE.equalsIgnoreCase(_dateType)) {
                _fieldInput.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PickerUtils.fillCurrentTime(context, false, _fieldInput);
                    }
                });
            } else {
                _fieldInput.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PickerUtils.fillCurrentTime(context, true, _fieldInput);
                    }
                });
            }
        }

        // Add fields to view
        _layout.addView(_fieldInput);
        // Only the input and the remover are added, in that order, so this row has no label.
        _layout.addView(_fieldRemover);
    }

    public String getDateType() {
        return _dateType;
    }

    /**
     * Get the value of the date field. The value is the milliseconds since 1970,1,1
     * ,00:00:00, Gregorian.
     */
    @Override
    public String getValue() {
        SimpleDateFormat sdf = null;
        String millis = null;
        // An empty field returns an empty string rather than null.
        if (_fieldInput.getText().toString().equals("")) {
            millis = "";
        } else {
            // This comparison is case-sensitive: a type such as "DateTime" falls to the day
            // pattern here. It throws NullPointerException when _dateType is null.
            if (_dateType.equals(DATEPICKER_DATETIME_TYPE)) {// Accurate to the minute
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            } else {// Accurate to the day
                sdf = new SimpleDateFormat("yyyy-MM-dd");
            }
            // Both patterns parse in the default time zone and locale. DateFormat.parse stops once
            // the pattern is matched, so if the day pattern reads text that ends in a time, the
            // result is that day's midnight. Text that does not match throws ParseException, which
            // is printed and leaves millis null, so the method returns null.
            try {
                Date d = sdf.parse(_fieldInput.getText().toString());
                millis = String.valueOf(d.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return millis;
    }

    /**
     * Set the value to the current field.
     * 
     * @param value The date value in milliseconds since 1970,1,1 ,00:00:00, Gregorian.
     */
    @Override
    public void setValue(String value) {
        // The millisecond form is shown in the pattern getValue parses; other text is shown as
        // given, so getValue only parses it back when it already matches the pattern.
        if (value != null && value.matches("\\d+"))
            value = new SimpleDateFormat(DATEPICKER_DATETIME_TYPE.equals(_dateType) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").format(new Date(Long.parseLong(value)));
        // A digit string outside the long range makes Long.parseLong throw NumberFormatException
        // above, and this line is never reached. Millis produced by getValue format back to the
        // same text, because both directions use the same pattern and the default zone.
        _fieldInput.setText(value);
    }

}
