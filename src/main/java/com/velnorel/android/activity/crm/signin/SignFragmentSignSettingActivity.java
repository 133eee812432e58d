package com.velnorel.android.activity.crm.signin;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.Calendar;

/**
 * Attendance reminder settings: whether and when to remind of checking in, whether to remind of
 * checking out at a set time or some hours after checking in, and whether reminders vibrate and
 * sound. Saving stores them in "noteSwitchDate", where AlarmService and the alarm receivers read
 * them, and has AlarmService set the alarms again.
 */
public class SignFragmentSignSettingActivity extends BaseActivity {

	private static final long HOUR_MILLIS = 60 * 60 * 1000L;

	private CheckBox signInRemindBox;
	private TextView signInTimeText;
	private CheckBox signOutRemindBox;
	private RadioButton pointTimeButton;
	private RadioButton laterTimeButton;
	private TextView signOutTimeText;
	private EditText laterHoursEdit;
	private CheckBox shakeRemindBox;
	private CheckBox voiceRemindBox;

	private int signInHour = 9;
	private int signInMinute = 0;
	private int signOutHour = 18;
	private int signOutMinute = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_fragment_sign_setting_activity);

		ImageView backButton = (ImageView) findViewById(R.id.sign_setting_activity_back_btn);
		TextView saveButton = (TextView) findViewById(R.id.sign_setting_activity_save_btn);
		signInRemindBox = (CheckBox) findViewById(R.id.sign_setting_activity_sign_in_remind);
		signInTimeText = (TextView) findViewById(R.id.sign_setting_activity_sign_in_time);
		signOutRemindBox = (CheckBox) findViewById(R.id.sign_setting_activity_sign_out_remind);
		pointTimeButton = (RadioButton) findViewById(R.id.sign_setting_activity_sign_out_point_time);
		laterTimeButton = (RadioButton) findViewById(R.id.sign_setting_activity_sign_out_later_time);
		signOutTimeText = (TextView) findViewById(R.id.sign_setting_activity_sign_out_time);
		laterHoursEdit = (EditText) findViewById(R.id.sign_setting_activity_sign_out_later_hours);
		shakeRemindBox = (CheckBox) findViewById(R.id.sign_setting_activity_shake_remind);
		voiceRemindBox = (CheckBox) findViewById(R.id.sign_setting_activity_voice_remind);

		((TextView) findViewById(R.id.sign_setting_activity_title)).setText(LanguageManager.translate("attendance"));

		readSettings();

		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		signInTimeText.setOnClickListener(this);
		signOutTimeText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sign_setting_activity_back_btn:
			finish();
			break;
		case R.id.sign_setting_activity_save_btn:
			saveSettings();
			finish();
			break;
		case R.id.sign_setting_activity_sign_in_time:
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					signInHour = hourOfDay;
					signInMinute = minute;
					signInTimeText.setText(formatTime(hourOfDay, minute));
				}
			}, signInHour, signInMinute, true).show();
			break;
		case R.id.sign_setting_activity_sign_out_time:
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					signOutHour = hourOfDay;
					signOutMinute = minute;
					signOutTimeText.setText(formatTime(hourOfDay, minute));
				}
			}, signOutHour, signOutMinute, true).show();
			break;
		default:
			break;
		}
	}

	private void readSettings() {
		SharedPreferences p = getSharedPreferences("noteSwitchDate", MODE_PRIVATE);
		signInRemindBox.setChecked("true".equals(p.getString("signInRemind", "")));
		signOutRemindBox.setChecked("true".equals(p.getString("signOutRemind", "")));
		shakeRemindBox.setChecked("true".equals(p.getString("shakeRemind", "")));
		voiceRemindBox.setChecked("true".equals(p.getString("voiceRemind", "")));
		boolean later = "laterTime".equals(p.getString("signOutType", ""));
		laterTimeButton.setChecked(later);
		pointTimeButton.setChecked(!later);

		long signInTime = p.getLong("signInLongAlarmTime", 0);
		if (signInTime > 0) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(signInTime);
			signInHour = c.get(Calendar.HOUR_OF_DAY);
			signInMinute = c.get(Calendar.MINUTE);
		}
		long signOutTime = p.getLong("signOutLongAlarmTime", 0);
		if (signOutTime > 0) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(signOutTime);
			signOutHour = c.get(Calendar.HOUR_OF_DAY);
			signOutMinute = c.get(Calendar.MINUTE);
		}
		long laterTime = p.getLong("signOutLongLaterTime", 0);
		if (laterTime > 0) {
			laterHoursEdit.setText(String.valueOf(laterTime / HOUR_MILLIS));
		}
		signInTimeText.setText(formatTime(signInHour, signInMinute));
		signOutTimeText.setText(formatTime(signOutHour, signOutMinute));
	}

	private void saveSettings() {
		long laterHours = 0;
		try {
			laterHours = Long.parseLong(laterHoursEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			laterHours = 0;
		}
		SharedPreferences.Editor editor = getSharedPreferences("noteSwitchDate", MODE_PRIVATE).edit();
		editor.putBoolean("isSave", true);
		editor.putString("signInRemind", String.valueOf(signInRemindBox.isChecked()));
		editor.putLong("signInLongAlarmTime", todayAt(signInHour, signInMinute));
		editor.putString("signOutRemind", String.valueOf(signOutRemindBox.isChecked()));
		editor.putString("signOutType", laterTimeButton.isChecked() ? "laterTime" : "pointTime");
		editor.putLong("signOutLongAlarmTime", todayAt(signOutHour, signOutMinute));
		editor.putLong("signOutLongLaterTime", laterHours * HOUR_MILLIS);
		editor.putString("shakeRemind", String.valueOf(shakeRemindBox.isChecked()));
		editor.putString("voiceRemind", String.valueOf(voiceRemindBox.isChecked()));
		editor.commit();

		Intent alarmService = new Intent(this, AlarmService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(alarmService);
		} else {
			startService(alarmService);
		}
	}

	/** Today at the given time; AlarmService moves a time already past to the next day. */
	static long todayAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static String formatTime(int hour, int minute) {
		return String.format("%02d:%02d", hour, minute);
	}
}
