/*
 * Derives call lifecycle events from system broadcasts for subclasses. An outgoing-call broadcast
 * records the dialed number and marks the call as outgoing; any other broadcast registers a
 * listener whose state changes feed onStateChanged. onStateChanged compares each new telephony
 * state with the last one, kept in static fields, and turns the transitions into the five abstract
 * callbacks. The static fields let a number captured in one broadcast be matched with state
 * changes reported later, even when those changes reach a different receiver instance.
 */
package com.velnorel.android.activity.crm.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velnorel.android.utils.LogUtils;

import java.util.Date;

/** 
*
* 系统打电话动作监听
*/
public abstract class NewPhoneCallReceiver extends BroadcastReceiver {

	/**
	 * Static so the call state survives across receiver instances, since a manifest receiver gets
	 * a new object per broadcast. It starts idle, so the first real change is not dropped as a
	 * repeat.
	 */
	private static int lastState = TelephonyManager.CALL_STATE_IDLE;//第一次监听到状态或者没有打电话时的状态
    private static Date callStartTime;//电话开始的时间
    private static boolean isIncoming;//是否来电话
    private static String phoneNumber;//电话号码
    
    private static boolean isOutgoing = false;//是否打电话了
    
    /**
     * Held statically so the listener, which keeps reporting after onReceive returns, can pass a
     * context to the callbacks.
     */
    static Context appContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        
        appContext = context;
        
        // NEW_OUTGOING_CALL arrives before the phone goes off hook, so the number and outgoing
        // flag are set here and used at the later OFFHOOK and IDLE transitions.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // Outgoing call
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                phoneNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
                isOutgoing = true;
            }
	    } else {
            // register phone state listener
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(new CallStateListener(), CallStateListener.LISTEN_CALL_STATE);
        }
    }
    class CallStateListener extends PhoneStateListener{
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Each of the three known states is logged and forwarded unchanged; any other value
            // falls through with no effect.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://不是响铃、也不是摘机，电话挂断//	0
                    {
                        LogUtils.log("MyPhoneStateListener", "电话挂断...");
                        onStateChanged(appContext, state, incomingNumber);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING://响铃状态//1
                    {
                        LogUtils.log("MyPhoneStateListener", "电话响铃...");
                        onStateChanged(appContext, state, incomingNumber);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://摘机状态通话中//2
                    {
                        LogUtils.log("MyPhoneStateListener", "正在通话...");
                        onStateChanged(appContext, state, incomingNumber);
                    }
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
    
    //Deals with actual events
    public void onStateChanged(Context context, int state, String newNumber) {
    	// Repeated reports of the same state are dropped, so each transition fires at most one
    	// callback.
    	if (lastState == state) {
			// No change, debounce extras
			return;
		}
		switch (state) {
		// Ringing starts an incoming call and clears any outgoing marker, so the IDLE that follows
		// reports either an incoming end or a missed call.
		case TelephonyManager.CALL_STATE_RINGING:
			// Incoming call starts ringing
			isIncoming = true;
			isOutgoing = false;
			callStartTime = new Date();
			phoneNumber = newNumber;
			onIncomingCallStarted(context, newNumber, callStartTime);
			break;
		// OFFHOOK not preceded by RINGING is a call placed from this phone: the start time resets,
		// and the outgoing callback fires only if a dial broadcast set isOutgoing. RINGING to
		// OFFHOOK is an answered call, and it keeps the ring time as its start.
		case TelephonyManager.CALL_STATE_OFFHOOK:
			// Transition of ringing->offhook are pickups of incoming calls.
			// Nothing done on them
			if (lastState != TelephonyManager.CALL_STATE_RINGING) {
				isIncoming = false;
				callStartTime = new Date();
				if (isOutgoing) {//是否有拨打电话
					onOutgoingCallStarted(context, phoneNumber, callStartTime);
				}
			}
			
			break;
		// Example: RINGING, OFFHOOK, IDLE gives onIncomingCallStarted and then
		// onIncomingCallEnded, with start at the ring. Dial, OFFHOOK, IDLE gives the outgoing
		// pair. If neither flag is set, IDLE fires nothing.
		case TelephonyManager.CALL_STATE_IDLE:
			// Went to idle-> this is the end of a call.
			// What type depends on previous state(s)
			if (lastState == TelephonyManager.CALL_STATE_RINGING) {
				// Ring but no pickup- a missed call
				onMissedCall(context, phoneNumber, callStartTime);
			} else {
				if (isIncoming) {//有来电话
					onIncomingCallEnded(context, phoneNumber, callStartTime,
							new Date());
				} else {
					if (isOutgoing) {//有拨打电话
						onOutgoingCallEnded(context, phoneNumber, callStartTime,
								new Date());
					}
				}
			}
			
			// Clearing the flag means the next OFFHOOK is reported as outgoing only if a new dial
			// broadcast arrives first.
			isOutgoing = false;
			break;
		}
		lastState = state;
    }
	//Derived classes should override these to respond to specific events of interest
    protected abstract void onIncomingCallStarted(Context ctx, String number, Date start);
    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);
    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

    protected abstract void onMissedCall(Context ctx, String number, Date start);
}
