/*
 * Shows the follow-up choices after an outgoing call went unanswered: call the same number again,
 * call the contact's other number, send a text to the number, set a reminder, or close. initViews
 * reads the number and contact details from the launching intent's extras. It labels the header
 * button and hides the choices the data cannot support. onClick then acts on the tapped button
 * and, for every choice except the reminder, finishes the screen. The reminder choice opens a list
 * dialog whose pick becomes a millisecond delay for setReminder, which schedules a broadcast to
 * MyRemindReceiver carrying the account, contact and number.
 */
package com.velnorel.android.activity.crm.event;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.crm.phone.MyRemindReceiver;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EndingCallNoAnswerActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The number just dialled; it is redialled, texted, shown in the header and handed on with a
	 * reminder.
	 */
	private String phoneNumber;
	private String contactName;
	private String accountName;
	/**
	 * Alternative numbers offered by the call-other button; phone is tried before homePhone.
	 */
	private String phone;
	private String homePhone;

	private Button phoneContentButton;
	private Button replayButton;
	private Button outgoingOtherButton;
	private Button sendSmsButton;
	private Button remindButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ending_call_no_answer_activity);

		initViews();
	}

	private void initViews() {
		// Without extras, fixed fallback values are used; phone stays null in that case, so only
		// homePhone can enable the call-other button.
		Bundle bundle = this.getIntent().getExtras();
		LogUtils.log("huannn", "=======" + (bundle == null));
		if (bundle != null) {
			phoneNumber = bundle.getString("phoneNumber");
			phone = bundle.getString("phone");
			homePhone = bundle.getString("homePhone");
			contactName = bundle.getString("contactName");
			accountName = bundle.getString("accountName");
		} else {
			phoneNumber = "13800000000";
			homePhone = "01000000000";
			contactName = "张三";
			accountName = "示例客户";
		}

		phoneContentButton = (Button) findViewById(R.id.ending_call_no_answer_activity_phone_content);
		replayButton = (Button) findViewById(R.id.ending_call_no_answer_activity_replay);
		outgoingOtherButton = (Button) findViewById(R.id.ending_call_no_answer_activity_outgoing_other);
		sendSmsButton = (Button) findViewById(R.id.ending_call_no_answer_activity_send_SMS);
		remindButton = (Button) findViewById(R.id.ending_call_no_answer_activity_remind);
		cancelButton = (Button) findViewById(R.id.ending_call_no_answer_activity_cancel);

		phoneContentButton.setOnClickListener(this);

		// The header text depends on which names are known, e.g. contact X, number 12345678901 and
		// account Y give "X(12345678901)" on one line and "Y" on the next; with no contact name
		// only the number is shown.
		if (contactName != null && accountName != null) {
			phoneContentButton.setText(contactName + "(" + phoneNumber
					+ ")\n" + accountName);
		} else if (contactName != null) {
			phoneContentButton.setText(contactName + "(" + phoneNumber + ")");
		} else {
			phoneContentButton.setText(phoneNumber);
		}

		replayButton.setOnClickListener(this);

		// 是否显示拨打其他号码
		LogUtils.log("phone/homePhone", ("".equals(phone)) + "  "
				+ ("".equals(homePhone))
				+ (phone != null)
				+ (homePhone == null ? false : true) + ""
				+ phone + ":" + homePhone);
		// The call-other button is hidden, and gets no listener, when both alternatives are null
		// or empty.
		if (("".equals(phone) || phone == null)
				&& ("".equals(homePhone) || homePhone == null)) {
			outgoingOtherButton.setVisibility(View.GONE);
		} else {
			outgoingOtherButton.setOnClickListener(this);
		}

		// Texting is offered only for an 11-digit number starting with 1: the pattern wants "1",
		// one more digit, then nine digits, so 12345678901 passes, while a 10-digit number or one
		// starting with 0 hides the button.
		if (phoneNumber == null || !phoneNumber.matches("^(1[0-9])\\d{9}$")) {
			sendSmsButton.setVisibility(View.GONE);
		} else {
			sendSmsButton.setOnClickListener(this);
		}

		remindButton.setOnClickListener(this);

		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ending_call_no_answer_activity_replay:
			// Redial the same number; the activity finishes as soon as requestCallPermission
			// returns.
			requestCallPermission(EndingCallNoAnswerActivity.this, phoneNumber);
			this.finish();
			break;
		case R.id.ending_call_no_answer_activity_outgoing_other:
			// The mobile number wins when it is non-empty; homePhone is used only when phone is
			// null or empty.
			if (phone != null && !"".equals(phone)) {
				requestCallPermission(EndingCallNoAnswerActivity.this, phone);
			} else if (homePhone != null) {
				requestCallPermission(EndingCallNoAnswerActivity.this, homePhone);
			} else {
				outgoingOtherButton.setVisibility(View.GONE);
			}
			this.finish();
			break;
		case R.id.ending_call_no_answer_activity_send_SMS:
			// The pattern is checked again before building an smsto: URI, which ACTION_SENDTO
			// opens in a messaging activity with the number as recipient.
			if (phoneNumber.matches("^(1[0-9])\\d{9}$")) {
				Uri uri = Uri.parse("smsto:" + phoneNumber);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);
			} else {
				sendSmsButton.setVisibility(View.GONE);
			}
			this.finish();
			break;
		case R.id.ending_call_no_answer_activity_remind:
			// Each label is a number followed by a translated unit. Their order must match the
			// which indices in the dialog listener below: index 0 is 10 minutes, 1 is 30 minutes,
			// 2 is one hour, 3 is five hours and 4 is eight hours.
			List<String> remindList = new ArrayList<String>();
			remindList.add("10" + LanguageManager.translate("afterMinutes"));
			remindList.add("30" + LanguageManager.translate("afterMinutes"));
			remindList.add("1" + LanguageManager.translate("afterHour"));
			remindList.add("5" + LanguageManager.translate("afterHour"));
			remindList.add("8" + LanguageManager.translate("afterHour"));

			new AlertDialog.Builder(EndingCallNoAnswerActivity.this)
					.setTitle(LanguageManager.translate("selectReminderTime"))
					.setItems(remindList.toArray(new String[0]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Each index maps to a delay in milliseconds, e.g. index 3 is
									// 5 * 60 * 60 * 1000 = 18,000,000; the largest, 28,800,000 for
									// 8 hours, still fits the int product before it widens to
									// long. The button then shows the chosen delay, and the screen
									// stays open, so a second pick replaces the first alarm.
									switch (which) {
									case 0:
										setReminder(true, 10 * 60 * 1000);
										remindButton
												.setText("10"
														+ LanguageManager
																.translateWithFallback(
																		"afterMinutes",
																		"remindMe"));
										break;
									case 1:
										setReminder(true, 30 * 60 * 1000);
										remindButton
												.setText("30"
														+ LanguageManager
																.translateWithFallback(
																		"afterMinutes",
																		"remindMe"));
										break;
									case 2:
										setReminder(true, 60 * 60 * 1000);
										remindButton
												.setText("1"
														+ LanguageManager
																.translateWithFallback(
																		"afterHour",
																		"remindMe"));
										break;
									case 3:
										setReminder(true, 5 * 60 * 60 * 1000);
										remindButton
												.setText("5"
														+ LanguageManager
																.translateWithFallback(
																		"afterHour",
																		"remindMe"));
										break;
									case 4:
										setReminder(true, 8 * 60 * 60 * 1000);
										remindButton
												.setText("8"
														+ LanguageManager
																.translateWithFallback(
																		"afterHour",
																		"remindMe"));
										break;
									}
								}
							})
					.setNegativeButton(LanguageManager.translate("btnCancel"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();

			break;
		case R.id.ending_call_no_answer_activity_cancel:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Schedules or cancels the reminder broadcast; every call in this activity passes onOff true
	 * with a delay from the reminder dialog.
	 */
	private void setReminder(boolean onOff, long time) {
		AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, MyRemindReceiver.class);
		// 通过Intent传递客户名、联系人和号码
		intent.putExtra("accountName", accountName);
		intent.putExtra("contactName", contactName);
		intent.putExtra("phoneNumber", phoneNumber);

		// Request code 0 and an intent that differs only in its extras make every call resolve to
		// the same PendingIntent. FLAG_UPDATE_CURRENT therefore swaps in the latest extras, and
		// set replaces any earlier alarm rather than adding another. FLAG_IMMUTABLE stops the
		// intent from being filled in by whoever fires it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		if (onOff) {
			// The trigger is wall-clock now plus the delay, e.g. a 10-minute pick at 12:00:00
			// fires at 12:10:00; RTC_WAKEUP wakes the device when that time is reached.
			long triggerTime = Calendar.getInstance().getTimeInMillis()
					+ time;
			alarmService.set(AlarmManager.RTC_WAKEUP, triggerTime,
					pendingIntent);
		} else {
			alarmService.cancel(pendingIntent);
		}
	}

}
