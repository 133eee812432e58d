package com.velnorel.android.activity.crm.phone;

public class CallStarter implements Runnable {

	public final OutboundCallActivity activity;

	public final String number;
	public final long timestamp;
	public final int callType;

	public CallStarter(OutboundCallActivity activity, String number, long ts,
			int callType) {
		this.activity = activity;
		this.number = number;
		this.timestamp = ts;
		this.callType = callType;
	}

	@Override
	public void run() {
		// Each run starts a fresh background thread for the lookup, so the posting thread is never
		// blocked and repeated runs start separate lookups.
		Thread t = new Thread(new RecordLookupTask(this));
		t.start();
	}

}
