/*
 * Looks up the system call-log entry for the starter's number through
 * PermissionManager.findCallRecord and posts the map, or the caught exception, through the
 * activity's handler to RecordResultDelivery.
 */
package com.velnorel.android.activity.crm.phone;

import java.util.Map;

import com.velnorel.android.utils.PermissionManager;

/**
 * 执行系统通话记录查询。
 * <p>
 * 通过 {@link PermissionManager#findCallRecord} 查询通话记录，查询完成后将结果 post 回主线程处理。
 */
class RecordLookupTask implements Runnable {
    final CallStarter starter;

    RecordLookupTask(CallStarter starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        Map<String, String> record = null;
        Exception error = null;
        try {
            record = PermissionManager.findCallRecord(starter.activity.getApplicationContext(), starter.phoneNumber);
        } catch (Exception e) {
            error = e;
        }
        // One delivery is posted on every run, carrying a record that may be null or an error, so
        // queryCallRecord always runs.
        OutboundCallActivity.getHandler(starter.activity).post(new RecordResultDelivery(this, record, error));
    }
}
