/*
 * Runs on the activity's handler and passes the starter's number, duration and attempt, together
 * with the lookup's record and error, to queryCallRecord through handleQueryResult.
 */
package com.velnorel.android.activity.crm.phone;

import java.util.Map;

/**
 * 在主线程处理通话记录查询结果，执行 UI 和网络请求相关操作。
 */
class RecordResultDelivery implements Runnable {
    final RecordLookupTask task;
    final Map<String, String> record;
    final Exception error;

    RecordResultDelivery(RecordLookupTask task, Map<String, String> record, Exception error) {
        this.task = task;
        this.record = record;
        this.error = error;
    }

    @Override
    public void run() {
        CallStarter starter = task.starter;
        OutboundCallActivity.handleQueryResult(starter.activity, starter.phoneNumber, starter.callDuration, starter.attempt, record, error);
    }
}
