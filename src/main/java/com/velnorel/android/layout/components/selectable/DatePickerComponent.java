/*
 * Shows a date or date-time field as a non-focusable text box. When the field is editable, a tap
 * opens a PickerUtils picker that writes the chosen time into the box. The stored value is
 * milliseconds since the epoch, as a string. getValue parses the shown text with a pattern picked
 * by the date type, and setValue turns a digit-only string back into text with the same pattern.
 * The date type is fixed at construction and chooses both the kind of picker and the pattern.
 */
package com.velnorel.android.layout.components.selectable;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.PickerUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Date type widget, is edited in the dialog box which can pick the date and time
 * Inheriting MobileBaseLayoutComponent class, has its own unique properties and methods.
 */
public class DatePickerComponent extends MobileBaseLayoutComponent {

    /**
     * Accepted values of the dateType argument; any type other than "date" (ignoring case) gets
     * the date-time picker.
     */
    public final static String DATEPICKER_DATE_TYPE = "date";
    public final static String DATEPICKER_DATETIME_TYPE = "datetime";

    protected String _dateType;
    protected EditText _fieldInput;

    public DatePickerComponent(final Context context, String entityName, String fieldName, String displayLabel, Boolean isReadOnly, final String dateType) {
        super(context, entityName, fieldName, displayLabel, isReadOnly);
        initChildrenView(context, isReadOnly, dateType);
        _layout.addView(_labelText);
        _layout.addView(_fieldInput);
    }

    private void initChildrenView(final Context context, Boolean isReadOnly, final String dateType) {
        // Stored first because the click listeners and getValue read _dateType.
        _dateType = dateType;
        _labelText = new TextView(context);
        _labelText.setBackgroundResource(R.drawable.field_label_background);
        _labelText.setTextColor(0xff728196);
        _labelText.setText(_displayLabel);
        _labelText.setLayoutParams(LEFT_defaultLayoutParams);
        /*EditText styles*/
        _fieldInput = new EditText(context);
        _fieldInput.setLayoutParams(RIGHT_defaultLayoutParams);
        // Not focusable, so a tap goes to the click listener instead of opening the keyboard.
        _fieldInput.setFocusable(false);
        _fieldInput.setBackgroundColor(0xfffcfcfd);
        _fieldInput.setHeight(DensityUtils.dpToPx(context, 40.0F));
        _fieldInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        _fieldInput.setTextColor(Color.parseColor("#8F8F8F"));
        /*EditText click listener, opens the date or date-time picker*/
        if (!isReadOnly) {
            // The "date" type passes false to PickerUtils.fillCurrentTime, and every other type
            // passes true.
            if (DATEPICKER_DATE_TYPE.equalsIgnoreCase(_dateType)) {
                _fieldInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PickerUtils.fillCurrentTime(context, false, _fieldInput);
                    }
                });
            } else {
                _fieldInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PickerUtils.fillCurrentTime(context, true, _fieldInput);
                    }
                });
            }
        }
    }

    public DatePickerComponent(Context context, String entityName, String fieldName, String displayLabel, String dateType, Boolean isReadOnly, Map<String, String> fieldsList) {
        super(context, entityName, fieldName, displayLabel, isReadOnly, fieldsList);
        initChildrenView(context, isReadOnly, dateType);
        // In field-list mode the spinner replaces the label, and the up and remove icons follow
        // the input.
        _layout.addView(_fieldSpinner);
        _layout.addView(_fieldInput);
        _layout.addView(_fieldUpper);
        _layout.addView(_fieldRemover);
    }

    public String getDateType() {
        return _dateType;
    }

    @Override
    public String getValue() {
        String serverDate = null;
        // An empty box yields "" without trying to parse.
        if (_fieldInput.getText().toString().equals(""))
            return "";
        // Only the exact lowercase "datetime" selects the minute pattern here; every other type is
        // parsed as yyyy-MM-dd in the default time zone.
        SimpleDateFormat sdf = _dateType.equals("datetime") ? new SimpleDateFormat("yyyy-MM-dd HH:mm") : new SimpleDateFormat("yyyy-MM-dd");
        try {
            // If the text does not fit the pattern, the exception is printed and null is returned.
            serverDate = String.valueOf(sdf.parse(_fieldInput.getText().toString()).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return serverDate;
    }

    @Override
    public void setValue(String value) {
        // The millisecond form that getValue returns is shown in the pattern getValue parses;
        // other text is shown as given.
        if (value != null && value.matches("\\d+"))
            value = new SimpleDateFormat(DATEPICKER_DATETIME_TYPE.equals(_dateType) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").format(new Date(Long.parseLong(value)));
        // For example "86400000" is shown as the formatted time one day after the epoch, while
        // text with a dash or a space is passed through as it is.
        _fieldInput.setText(value);
    }
}
