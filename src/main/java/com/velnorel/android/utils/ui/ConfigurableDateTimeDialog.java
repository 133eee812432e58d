/*
 * Builds an AlertDialog for picking a date, optionally with an hour, at a granularity set by mode:
 * 1 year, 2 year and month, 3 full date, 4 date and hour. The constructor derives showTime from
 * mode. init then inflates the layout, hides picker columns for that mode, sizes the NumberPickers
 * and fills the title. Picker listeners keep calendar, selectedDate and the title in step. The
 * confirm button re-reads both pickers into the same calendar and hands a formatted string to the
 * callback, while the optional empty button hands over an empty string.
 */
package com.velnorel.android.utils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velnorel.android.R;
import com.velnorel.android.utils.DensityUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xclcharts.common.DensityUtil;

public class ConfigurableDateTimeDialog extends AlertDialog.Builder implements
		DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	private DatePicker datePicker;
	private TimePicker timePicker;
	private TextView titleView;
	/**
	 * Shared by the title updates and the confirm button; confirm overwrites every field it
	 * formats, so earlier title edits never leak into the result.
	 */
	private Calendar calendar;
	private ModeDateTimeCallback callback;
	private boolean showTime = true;
	private boolean showEmptyButton = false;
	/**
	 * A single Date, reused through setTime instead of being created anew on each change.
	 */
	private Date selectedDate;
	private Context context;
	/**
	 * Any value other than 1, 2 or 3 turns on showTime; only modes 1, 2 and 4 hide columns.
	 */
	private int mode = 3;
	/**
	 * dateTimeFormat and dateFormat build the callback string, and fullFormat and dateWeekFormat
	 * build the title; the weekday name follows the default locale.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm  EEEE");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateWeekFormat = new SimpleDateFormat("yyyy-MM-dd  EEEE");

	/**
	 * 
	 * @param mode
	 * 1 year only 
	 * 2 year and month 
	 * 3 full(year month day) 
	 * 4 year month day and hour
	 */
	public ConfigurableDateTimeDialog(Context context,int mode, boolean showEmptyButton,
			ModeDateTimeCallback callback) {
		super(context);
		this.mode = mode;
		this.showEmptyButton = showEmptyButton;
		if(mode == 1 || mode == 2 || mode == 3)
			showTime = false;
		else
			showTime = true;
		
		init(context, showTime, callback);
	}

	/**
	 * Order matters: the views must be found before the listener is attached, columns are hidden
	 * before widths are set, and setupButtons runs last because its handlers read the pickers.
	 */
	private void init(Context context, boolean showTime,
			ModeDateTimeCallback callback) {
		this.context = context;
		this.callback = callback;
		this.showTime = showTime;
		calendar = Calendar.getInstance();
		selectedDate = new Date();
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View dateTimeLayout = inflater.inflate(
				R.layout.date_time_picker_dialog_new_layout, null);
		setView(dateTimeLayout);
		datePicker = (DatePicker) dateTimeLayout
				.findViewById(R.id.new_date_time_picker_dialog_layout_date);
		timePicker = (TimePicker) dateTimeLayout
				.findViewById(R.id.new_date_time_picker_dialog_layout_time);
		titleView = (TextView) dateTimeLayout
				.findViewById(R.id.new_date_time_picker_dialog_layout_title);
		// Re-initialising with the picker's own current values leaves the date unchanged and only
		// registers this dialog as the date listener.
		datePicker.init(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), this);
		
		//need to ensure the format of timePicker is 24hours
		timePicker.setIs24HourView(true);
		
		// The time picker is only ever made visible here; when showTime is false it keeps whatever
		// visibility the layout gives it.
		if (showTime) {
			timePicker.setVisibility(View.VISIBLE);
		}
		
		// Mode 3 and unknown modes hide nothing; mode 4 hides the minutes, so only the hour can be
		// picked.
		switch (mode) {
		case 1:
			hideDayField(datePicker);
			hideMonthField(datePicker);
			break;
		case 2:
			hideDayField(datePicker);
			break;
		case 4:
			hideMinuteFields(timePicker);
			break;

		default:
			break;
		}

		// Hidden columns are still children, so hiding them does not change how many pickers are
		// found and sized.
		setPickerWidths(datePicker);
		setPickerWidths(timePicker);
		
		// Fills the title with the picker's current date before any change event arrives.
		updateDate(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth());
		setupButtons();
	}

	/**
	 * hide day field
	 * @param view
	 */
	private void hideDayField(DatePicker view) {
		try {

			// API 21+: look the view up by its system id, older versions by reflection
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Resources system = Resources.getSystem();
				int day = system.getIdentifier("day", "id", "android");

				if (day != 0) {
					View dayPicker = view.findViewById(day);
					if (dayPicker != null) {
						dayPicker.setVisibility(View.GONE);
					}
				}
			} else {
				// getDeclaredFields covers only the runtime class itself, not its superclasses.
				Field[] mFields = view.getClass().getDeclaredFields();

				for (Field mField : mFields) {
					if (mField.getName().equals("mDaySpinner") || mField.getName().equals("mDayPicker")) {
						mField.setAccessible(true);
						Object daySpinner = new Object();
						try {
							daySpinner = mField.get(view);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
						((View) daySpinner).setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * hide month field
	 * @param view
	 */
	private void hideMonthField(DatePicker view) {
		try {

			// API 21+: look the view up by its system id, older versions by reflection
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Resources system = Resources.getSystem();
				int month = system.getIdentifier("month", "id", "android");

				if (month != 0) {
					View monthPicker = view.findViewById(month);
					if (monthPicker != null) {
						monthPicker.setVisibility(View.GONE);
					}
				}
			} else {
				Field[] mFields = view.getClass().getDeclaredFields();

				for (Field mField : mFields) {
					if (mField.getName().equals("mMonthSpinner") || mField.getName().equals("mMonthPicker")) {
						mField.setAccessible(true);
						Object mMonthSpinner = new Object();
						try {
							mMonthSpinner = mField.get(view);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
						((View) mMonthSpinner).setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * hide minute field
	 * @param view
	 */
	private void hideMinuteFields(TimePicker view) {
		try {

			// API 21+: look the views up by their system ids, older versions by reflection
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Resources system = Resources.getSystem();
				int id = system.getIdentifier("minute", "id", "android");

				if (id != 0) {
					View picker = view.findViewById(id);
					if (picker != null) {
						picker.setVisibility(View.GONE);
					}
				}
				
				id = system.getIdentifier("divider", "id", "android");
				if (id != 0) {
					View picker = view.findViewById(id);
					if (picker != null) {
						picker.setVisibility(View.GONE);
					}
				}
			} else {
				Field[] mFields = view.getClass().getDeclaredFields();

				for (Field mField : mFields) {
					if (mField.getName().equals("mMinuteSpinner") || mField.getName().equals("mMinutePicker") || mField.getName().equals("mDivider")) {
						mField.setAccessible(true);
						Object spinner = new Object();
						try {
							spinner = mField.get(view);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
						((View) spinner).setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setupButtons() {
		timePicker.setOnTimeChangedListener(this);
		setPositiveButton(
				LanguageManager.translate("btnConfirm"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							datePicker.clearFocus();
							timePicker.clearFocus();
							// The result is rebuilt from the pickers at click time, so a missed
							// change event cannot affect it.
							calendar.set(Calendar.YEAR, datePicker.getYear());
							calendar.set(Calendar.MONTH, datePicker.getMonth());
							calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
							calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
							// Mode 4 forces the minute to 0: picking hour 14 while minute 37 is
							// showing still returns 14:00.
							calendar.set(Calendar.MINUTE, mode == 4 ? 0 : timePicker.getCurrentMinute());
							selectedDate.setTime(calendar.getTimeInMillis());
							// Only mode 4 and unknown modes get "yyyy-MM-dd HH:mm". Modes 1 and 2
							// still return a full "yyyy-MM-dd", whose hidden month and day come
							// from the picker's current values.
							if (showTime)
								callback.onDateTimeSelected(showTime, mode,
										dateTimeFormat.format(selectedDate));
							else
								callback.onDateTimeSelected(showTime, mode,
										dateFormat.format(selectedDate));
						}
						// The dialog closes even when no callback was given.
						dialog.dismiss();
					}
				});
		setNegativeButton(LanguageManager.translate("btnCancel"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		// The neutral button exists only when showEmptyButton is set, and it sends an empty string
		// whatever showTime is.
		if (showEmptyButton) {
			setNeutralButton(LanguageManager.translate("btnEmpty"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (callback != null) {
								datePicker.clearFocus();
								timePicker.clearFocus();
								if (showTime)
									callback.onDateTimeSelected(showTime, mode,
											"");
								else
									callback.onDateTimeSelected(showTime, mode,
											"");
							}
							dialog.dismiss();
						}
					});
		}
		
	}

	/**
	 *   mode = 1, 2, 3
	 *   dateTimeStr : yyyy-MM-dd
	 *   
	 *   mode = 4
	 *   dateTimeStr : yyyy-MM-dd HH:mm
	 *   
	 *   dateTimeStr is empty when the empty button is pressed
	 */
	public static abstract interface ModeDateTimeCallback {
		public abstract void onDateTimeSelected(boolean showTime, int mode,
				String dateTimeStr);
	}

	/**
	 * month is 0-based, as DatePicker reports it. When showTime is set, the title also shows the
	 * hour and minute already in calendar, which start at the current time.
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
	 * Always uses the title format with time and weekday, whatever showTime is.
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
	

	/**
	 * 设置日期选择器宽度
	 * 
	 * @param fl
	 */
	public static void setPickerWidths(FrameLayout fl) {
		List<NumberPicker> list = findNumberPickers(fl);
		float[] pickFactors = null;
		if (list.size() == 3) {
			pickFactors = new float[] { 0.25f, 0.2f, 0.2f };
		} else if (list.size() == 2) {
			pickFactors = new float[] { 0.175f, 0.175f };
		}

		for (int j = 0; j < list.size(); j++) {
			setPickerWidth(list.get(j), pickFactors[j]);
		}
	}

	/**
	 * Searches depth first through LinearLayout children. The first nested layout that yields any
	 * picker is returned at once, and pickers already collected at this level are dropped. A null
	 * parent gives an empty list.
	 */
	private static List<NumberPicker> findNumberPickers(ViewGroup parent) {
		List<NumberPicker> list = new ArrayList<NumberPicker>();
		if (parent == null)
			return list;

		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof NumberPicker) {
				list.add((NumberPicker) child);
			} else if (child instanceof LinearLayout) {
				// the first nested layout holding pickers wins
				List<NumberPicker> childList = findNumberPickers((ViewGroup) child);
				if (childList.size() > 0) {
					return childList;
				}
			}
		}

		return list;
	}

	/**
	 * Worked example: on a 1080 px screen where 55, 5 and 32 dp come to 110, 10 and 64 px, the
	 * usable width is 1016 px. With a factor of 0.25, the picker width is (1016 − 110 − 100) ×
	 * 0.25 = 201 px after the int cast.
	 */
	private static void setPickerWidth(NumberPicker picker, float pickFactor) {
		// 左右按钮区域大小为55dp
		int buttonWidth = DensityUtil.dip2px(picker.getContext(), 55);
		// 日期之间的间隔为5dp
		int marginWidth = DensityUtil.dip2px(picker.getContext(), 5);
		// 整个屏幕的宽度也就是选择器可用的宽度
		int widthPixels = DensityUtils.getScreenWidth(picker.getContext())
				- DensityUtil.dip2px(picker.getContext(), 32);
		// 可用宽度除去按钮和间隔距离
		int pickerWidth = (int) ((widthPixels - buttonWidth - marginWidth * 10) * pickFactor);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				pickerWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(marginWidth, 0, marginWidth, 0);
		picker.setLayoutParams(lp);
	}
}
