/*
 * Derives call lifecycle events for subclasses, but only while a connected network is reported.
 * onReceive creates one static LoginPhoneStateListener on first use, gives it the dialed number
 * from outgoing-call broadcasts, and registers it with the telephony service for other broadcasts.
 * The listener holds all call state itself and turns state transitions into the five abstract
 * callbacks. It ignores repeated states, and it ignores changes that arrive within a second of the
 * last accepted one.
 */
package com.velnorel.android.activity.crm.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velnorel.android.utils.LogUtils;

import java.util.Date;

public abstract class PhonecallReceiver extends BroadcastReceiver {
	protected Context context;
	/**
	 * Created once and shared by later broadcasts; because it is an inner class, its callbacks run
	 * on the receiver instance that first created it.
	 */
	static LoginPhoneStateListener phoneListener;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		// With no connected network the broadcast is ignored entirely, so the dialed number is not
		// recorded and no listener is registered.
		if (isNetworkAvailable(context)) {
			if (phoneListener == null) {
				LogUtils.d("login-listener", phoneListener
						+ " - login listener!!!!");
				phoneListener = new LoginPhoneStateListener(context);
			}
			if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				LogUtils.d("login-Action", intent.getAction() + " - login Action!!!!");
				phoneListener.setPhoneNumber(intent.getExtras().getString("android.intent.extra.PHONE_NUMBER"));
			} else {
				TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

	// 判断当前是否有已连接的网络
	public static boolean isNetworkAvailable(Context context) {
		// Returns true only when there is an active network that reports connected; a missing
		// service, no active network or any exception gives false.
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {

			return false;
		}
	}

	public class LoginPhoneStateListener extends PhoneStateListener {
		int lastState = TelephonyManager.CALL_STATE_IDLE;
		Date callStartTime;
		/**
		 * wasRinging records whether the current call came through ringing, which lets IDLE tell
		 * an incoming end from an outgoing one.
		 */
		boolean wasRinging;
		String phoneNumber;

		Date lastEventTime = new Date();// 上一个事件发生的时间 避免连续监听到一个操作
		/**
		 * Lets the very first change through even if it arrives within a second of construction.
		 */
		boolean isFirstEvent = true;
		Context context;

		public LoginPhoneStateListener(Context context) {
			this.context = context;
		}

		public void setPhoneNumber(String number) {
			this.phoneNumber = number;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			LogUtils.log("CallReceiver", state + " " + incomingNumber);
			// Ignore the event if the state is repeated or if an
			// event happened in less than a second
			if (!((System.currentTimeMillis() - lastEventTime.getTime()) < 1000 && !isFirstEvent)
					&& (lastState != state)) {
				// The check above accepts an event only if the state differs from the last one
				// and, after the first event, at least 1000 ms have passed. For example, a change
				// 400 ms after the last accepted one is dropped.
				lastEventTime = new Date();
				isFirstEvent = false;

				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					wasRinging = true;
					callStartTime = new Date();
					// The number reported by telephony replaces any dialed number set earlier
					// through setPhoneNumber.
					this.phoneNumber = incomingNumber;
					onIncomingCallStarted(context, incomingNumber,
							null);
					break;
				// OFFHOOK after a non-ringing state is an outgoing call that uses the number from
				// setPhoneNumber. After RINGING it is an answered incoming call, and the start
				// time moves to the moment of pickup.
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Transition of ringing->offhook are pickups of
					// incoming calls.
					if (lastState != TelephonyManager.CALL_STATE_RINGING) {
						wasRinging = false;
						callStartTime = new Date();
						onOutgoingCallStarted(context, this.phoneNumber,
								callStartTime);
					} else {
						wasRinging = true;
						callStartTime = new Date();
					}
					break;

				// IDLE straight after RINGING is a missed call; otherwise wasRinging decides. For
				// example, dial, OFFHOOK, IDLE leaves wasRinging false, so onOutgoingCallEnded
				// gets the dialed number and the off-hook time.
				case TelephonyManager.CALL_STATE_IDLE:
					// Went to idle-> this is the end of a call.
					// What type depends on previous state(s)
					if (lastState == TelephonyManager.CALL_STATE_RINGING) {
						// Ring but no pickup- a missed call
						onMissedCall(context, this.phoneNumber, callStartTime);
					} else if (wasRinging == true) {
						// Ring and pickup then hangup
						onIncomingCallEnded(context, this.phoneNumber,
								callStartTime, new Date());
					} else if (lastState != TelephonyManager.CALL_STATE_RINGING) {
						// Outgoing call hung up
						onOutgoingCallEnded(context, this.phoneNumber,
								callStartTime, new Date());
					}
					break;

				}
				// Updated only for accepted events, so a dropped change leaves the previous state
				// in place for the next comparison.
				lastState = state;
			}
		}
	}

	// Derived classes should override these to respond to specific events
	// of interest
	protected abstract void onIncomingCallStarted(Context ctx, String number,
			Date start);

	protected abstract void onIncomingCallEnded(Context ctx, String number,
			Date start, Date end);

	protected abstract void onOutgoingCallStarted(Context ctx,
			String outgoingNumber, Date start);

	protected abstract void onOutgoingCallEnded(Context ctx,
			String outgoingNumber, Date start, Date end);

	protected abstract void onMissedCall(Context ctx, String outgoingNumber,
			Date start);
}
