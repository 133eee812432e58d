/*
 * Opens date, date-time and time pickers and delivers the chosen value either to a ValueCallback2
 * or straight into an EditText. The EditText methods append the current wall-clock second before
 * cutting the value to the granularity asked for. showTimePicker uses the platform
 * TimePickerDialog in 24-hour mode.
 */
package com.velnorel.android.utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TimePicker;

import com.velnorel.android.utils.ui.ConfigurableDateTimeDialog;
import com.velnorel.android.utils.ui.DateTimeDialog;

import java.util.Calendar;

public class PickerUtils {
	/**
	 * 显示时间日期输入对话框
	 * */
	public static void showDateTimeDialog(Context context, boolean showFullTime,
			final ValueCallback2 callback) {
		DateTimeDialog dialog = new DateTimeDialog(context, showFullTime,
				new DateTimeDialog.DateTimePickCallback() {
					@Override
					public void onDateTimeSelected(boolean isFullTime,
							String value) {
						// 如果返回年月日格式的时间，则截掉最后时间部分
						if (isFullTime) {
							callback.onValueSelected(value);
						} else {
							// Keeps the first ten characters, the yyyy-MM-dd date, so value must
							// be at least that long.
							callback.onValueSelected(value.substring(0, 10));
						}
					}
				});
		dialog.show();
	}

	/**
	 * 显示日期输入对话框
	 * */
	public static void showDateDialog(Context context,
			final ValueCallback2 callback) {
		DateTimeDialog dialog = new DateTimeDialog(context, false,
				new DateTimeDialog.DateTimePickCallback() {
					@Override
					public void onDateTimeSelected(boolean isFullTime,
							String value) {
						if (callback != null) {
							callback.onValueSelected(value);
						}
					}
				});
		dialog.show();
	}

	/**
	 * 显示时间输入对话框，可选择是否显示时间
	 * mode 为时间粒度：1：年，2：月，4：小时，5：分钟
	 * */
	public static void showTimestampInput(Context context, final int mode,
			final boolean showFullTime, final EditText edit) {
		ConfigurableDateTimeDialog dialog = new ConfigurableDateTimeDialog(context,mode, showFullTime,
				new ConfigurableDateTimeDialog.ModeDateTimeCallback() {
					@Override
					public void onDateTimeSelected(boolean isFullTime, final int mode, String value) {
						// 补充秒数，以记录输入时间
						if (value != null && !"".equals(value)) {
							// Seconds of the current minute, zero-padded: epoch second 125 gives
							// 125 % 60 = 5, appended as ":05".
							long cst = System.currentTimeMillis() / 1000;
							long pst = cst % 60;
							value += ":"
									+ ((pst < 10) ? ("0" + cst % 60)
											: ("" + cst % 60));
							// 如果返回年月日格式的时间，则截掉最后时间部分
							if (isFullTime) {
								// For a value laid out as yyyy-MM-dd HH:mm:ss, mode 4 keeps 13
								// characters (up to the hour) and mode 5 keeps 16 (up to the
								// minute). Any other mode keeps the added seconds.
								if(mode == 4){
									value = value.substring(0, 13);
								}else if(mode == 5){
									value = value.substring(0, 16);
								}
								edit.setText(value);
							} else {
								// For a date only, the first 10 characters are kept; mode 1 then
								// cuts to the 4-digit year and mode 2 to yyyy-MM, 7 characters.
								value = value.substring(0, 10);
								if(mode == 1){
									value = value.substring(0, 4);
								}else if(mode == 2){
									value = value.substring(0, 7);
								}
								edit.setText(value);
							}
						} else {
							edit.setText("");
						}
					}
				});
		dialog.show();
	}

	/**
	 * 选择时间并补充当前秒数，可选择是否显示时间
	 * */
	public static void fillCurrentTime(Context context,
			final boolean showFullTime, final EditText edit) {
		DateTimeDialog dialog = new DateTimeDialog(context, showFullTime,
				new DateTimeDialog.DateTimePickCallback() {
					@Override
					public void onDateTimeSelected(boolean isFullTime,
							String value) {
						// 补充秒数，以记录输入时间
						long cst = System.currentTimeMillis() / 1000;
						// Uses the same zero-padded seconds as showTimestampInput. The cut to ten
						// characters below follows the showFullTime argument, not the dialog's
						// isFullTime flag.
						long pst = cst % 60;
						value += ":"
								+ ((pst < 10) ? ("0" + cst % 60)
										: ("" + cst % 60));
						// 如果返回年月日格式的时间，则截掉最后时间部分
						if (showFullTime) {
							edit.setText(value);
						} else {
							value = value.substring(0, 10);
							edit.setText(value);
						}
					}
				});
		dialog.show();
	}

	/**
	 * 简单时间选择对话框，返回 HH:mm 格式的时间
	 * */
	public static void showTimePicker(Context context,
			final ValueCallback2 callback) {
		Calendar c = Calendar.getInstance();
		TimePickerDialog.OnTimeSetListener dtp = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				if (callback != null) {
					// Pads each part to two digits, so hour 7 and minute 5 give "07:05".
					final String timeStr = (hour < 10 ? ("0" + hour) : hour) + ":"
							+ (minute < 10 ? ("0" + minute) : minute);
					callback.onValueSelected(timeStr);
				}
			}
		};
		// The picker starts at the current hour and minute. true selects 24-hour view, matching
		// the 0 to 23 hour in the result.
		TimePickerDialog dialog = new TimePickerDialog(context, dtp,
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		dialog.show();
	}

	/** 回调接口 */
	public interface ValueCallback2 {
		void onValueSelected(String value);
	}

}
