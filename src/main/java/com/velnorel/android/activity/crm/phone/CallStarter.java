package com.velnorel.android.activity.crm.phone;

/**
 * 启动后台线程执行通话记录查询，结果通过 Handler.post() 回到主线程处理
 */
public class CallStarter implements Runnable {

	public final OutboundCallActivity activity;

	public final String phoneNumber;
	public final long callDuration;
	public final int attempt;

	public CallStarter(OutboundCallActivity activity, String phoneNumber, long callDuration,
			int attempt) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
		this.callDuration = callDuration;
		this.attempt = attempt;
	}

	@Override
	public void run() {
		// Each run starts a fresh background thread for the lookup, so the posting thread is never
		// blocked and repeated runs start separate lookups. The retry creates a separate
		// CallStarter with its own attempt value.
		Thread t = new Thread(new RecordLookupTask(this));
		t.start();
	}

}
