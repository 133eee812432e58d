package com.velnorel.android.activity.crm.phone;

/**
 * 启动后台线程执行通话记录查询，结果通过 Handler.post() 回到主线程处理
 */
class CallStarter implements Runnable {
    final OutboundCallActivity activity;
    final String phoneNumber;
    final long callDuration;
    final int attempt;

    CallStarter(OutboundCallActivity activity, String phoneNumber, long callDuration, int attempt) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.callDuration = callDuration;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        // A new thread is used for each attempt. The retry creates a separate CallStarter with its
        // own attempt value.
        new Thread(new RecordLookupTask(this)).start();
    }
}
