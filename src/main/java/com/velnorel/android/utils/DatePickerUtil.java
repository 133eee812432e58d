package com.velnorel.android.utils;

import android.content.Context;
import android.widget.TextView;

/**
 * Date pickers that write the chosen value into a text view.
 */
public class DatePickerUtil {

	/**
	 * Opens the date-and-time picker and shows the choice in the view: "yyyy-MM-dd HH:mm" when
	 * showFullTime, else the date alone; withSeconds adds ":00".
	 */
	public static void showDateTimePicker(Context context, boolean showFullTime, final boolean withSeconds,
			final TextView target) {
		PickerUtils.showDateTimeDialog(context, showFullTime, new PickerUtils.ValueCallback2() {
			@Override
			public void onValueSelected(String value) {
				target.setText(withSeconds ? value + ":00" : value);
			}
		});
	}
}
