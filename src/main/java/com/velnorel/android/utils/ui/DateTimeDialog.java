/*
 * Builds an AlertDialog for picking a date, with a 24-hour time picker when showTime is set. Date
 * and time listeners keep a shared calendar, selectedDate and the title in step. The confirm
 * button re-reads both pickers and passes the callback "yyyy-MM-dd HH:mm" or "yyyy-MM-dd", and an
 * optional neutral button passes an empty string.
 */
package com.velnorel.android.utils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velnorel.android.R;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeDialog extends AlertDialog.Builder implements
		DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	private DatePicker datePicker;
	private TimePicker timePicker;
	private TextView titleView;
	private Calendar calendar;
	private DateTimePickCallback callback;
	private boolean showTime = true;
	private boolean showEmptyButton = false;
	private Date selectedDate;
	private Context context;
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private SimpleDateFormat fullFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm  EEEE");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateWeekFormat = new SimpleDateFormat(
			"yyyy-MM-dd  EEEE");

	public DateTimeDialog(Context context, boolean showTime,
			DateTimePickCallback callback) {
		super(context);

		init(context, showTime, callback);
	}

	/**
	 * The views must be found before the date listener is attached, and setupButtons runs last
	 * because its handlers read the pickers.
	 */
	private void init(Context context, boolean showTime,
			DateTimePickCallback callback) {
		this.context = context;
		this.callback = callback;
		this.showTime = showTime;
		calendar = Calendar.getInstance();
		selectedDate = new Date();
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View dateTimeLayout = inflater.inflate(
				R.layout.date_time_picker_dialog_layout, null);
		setView(dateTimeLayout);
		datePicker = (DatePicker) dateTimeLayout
				.findViewById(R.id.date_time_picker_dialog_layout_date);
		timePicker = (TimePicker) dateTimeLayout
				.findViewById(R.id.date_time_picker_dialog_layout_time);
		titleView = (TextView) dateTimeLayout
				.findViewById(R.id.date_time_picker_dialog_layout_title);
		// Uses the picker's own current values, so only the listener changes.
		datePicker.init(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), this);
		
		//need to ensure the format of timePicker is 24hours
		timePicker.setIs24HourView(true);
		
		// The time picker is only made visible here; otherwise it keeps the visibility the layout
		// gives it.
		if (showTime) {
			timePicker.setVisibility(View.VISIBLE);
		}

		// Fills the title with today's date before any change event.
		updateDate(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth());
		setupButtons();
	}

	private void setupButtons() {
		// The time listener is attached here, not in init.
		timePicker.setOnTimeChangedListener(this);
		setPositiveButton(
				LanguageManager.translate("btnConfirm"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							datePicker.clearFocus();
							timePicker.clearFocus();
							// The result comes from the pickers at click time, not from the title
							// state. With showTime false, the hour and minute are still written
							// but dateFormat drops them.
							calendar.set(Calendar.YEAR, datePicker.getYear());
							calendar.set(Calendar.MONTH, datePicker.getMonth());
							calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
							calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
							calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
							selectedDate.setTime(calendar.getTimeInMillis());
							if (showTime)
								callback.onDateTimeSelected(showTime,
										dateTimeFormat.format(selectedDate));
							else
								callback.onDateTimeSelected(showTime,
										dateFormat.format(selectedDate));
						}
						// Closes the dialog even when callback is null.
						dialog.dismiss();
					}
				});
		setNegativeButton(LanguageManager.translate("btnCancel"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		// Added only when showEmptyButton is true; both branches send an empty string.
		if (showEmptyButton) {
			setNeutralButton(LanguageManager.translate("btnEmpty"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (callback != null) {
								datePicker.clearFocus();
								timePicker.clearFocus();
								if (showTime)
									callback.onDateTimeSelected(showTime,
											"");
								else
									callback.onDateTimeSelected(showTime,
											"");
							}
							dialog.dismiss();
						}
					});
		}
		
	}

	/**
	 * Receives showTime together with the formatted value, or an empty string from the neutral
	 * button.
	 */
	public static abstract interface DateTimePickCallback {
		public abstract void onDateTimeSelected(boolean showTime,
				String dateAndTime);
	}

	/**
	 * month is 0-based, as DatePicker reports it. With showTime set, the title also shows the hour
	 * and minute in calendar, which start at the current time.
	 */
	private void updateDate(int year, int month, int day) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		selectedDate.setTime(calendar.getTimeInMillis());

		if (showTime)
			titleView.setText(fullFormat.format(selectedDate));
		else
			titleView.setText(dateWeekFormat.format(selectedDate));
	}

	/**
	 * Always formats the title with time and weekday.
	 */
	private void updateTime(int hour, int minute) {
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		selectedDate.setTime(calendar.getTimeInMillis());

		titleView.setText(fullFormat.format(selectedDate));
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month,
			int dayOfMonth) {
		updateDate(year, month, dayOfMonth);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		updateTime(hourOfDay, minute);
	}
}
