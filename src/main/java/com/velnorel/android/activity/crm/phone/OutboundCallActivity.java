/*
 * Places an outbound phone call to the number passed in the intent extras and, when the app-call
 * recording switch is on, turns the finished call into a CRM call record. onCreate reads the
 * extras, checkPermissions takes the user through call and storage permissions, and
 * startOutboundCall dials, either finishing at once or first registering a call-state listener.
 * The listener times the call from OFFHOOK to IDLE and hands off to onCallEnded, which posts a
 * delayed lookup; RecordLookupTask and RecordResultDelivery bring the looked-up record back to
 * queryCallRecord on the main-looper handler. queryCallRecord then retries once, gives up, or
 * calls createCallRecord, which posts the record and afterwards uploads a matching recording. The
 * flags callStarted and callActive are shared across these steps to block a second dial and to
 * keep the listener and pending lookup alive through onDestroy.
 */
package com.velnorel.android.activity.crm.phone;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.velnorel.android.utils.PermissionHelper;

import com.velnorel.android.utils.DialogHelper;

import org.apache.http.Header;

import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.CallLogFileUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PermissionManager;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;

import com.velnorel.android.utils.http.WiseResponseHandler;

import com.velnorel.android.utils.ActionCallback;

/**
 * 外呼拨号Activity
 */
public class OutboundCallActivity extends BaseActivity {

    private static final String TAG = "OutboundCallActivity";

    /**
     * Null until onCreate binds it; updateStatus skips the update while it is null.
     */
    public TextView statusView;

    /**
     * True only from the recording branch of startOutboundCall until the IDLE callback that ends
     * or abandons the call; the listener ignores every state change while it is false.
     */
    public boolean outgoingCall = false;
    /**
     * Wall-clock millis of the last OFFHOOK seen; 0 means no OFFHOOK yet, which is how the IDLE
     * branch tells a timed call apart from one that never went off hook.
     */
    public long callStartTime = 0;
    public String phoneNumber;
    /**
     * Passed unchecked into the CRM request as accountId and relateId; either may be null.
     */
    public String accountId;
    public String relateId;
    public TelephonyManager telephonyManager;
    public PhoneStateListener phoneStateListener;
    /**
     * Main-looper handler created in onCallEnded; RecordLookupTask posts its result through it via
     * getHandler, so it must exist before the first lookup runs.
     */
    public Handler handler;
    /**
     * Holds the most recent runnable from scheduleQuery; each retry overwrites it, so onDestroy
     * can cancel only the latest scheduled lookup.
     */
    public Runnable delayedQuery;
    public long dialTime = 0;            // 拨号时间戳，用于忽略注册监听时的初始 IDLE 回调
    public boolean callActive = false;   // 通话处理中标志，为 true 时 onDestroy 不清理监听和延迟任务
    public boolean idleIgnored = false;  // 首次 REGISTER 时的 IDLE 已忽略
    public boolean storagePermissionPending = false;  // 存储弹窗等待授权标志
    public boolean recordEnabled = false;  // 外呼记录录音开关（false=仅拨号，不保存通话记录）
    /**
     * Saved in onSaveInstanceState so a recreated instance can see that dialing already happened.
     */
    private boolean callStarted = false;  // 已发起外呼，避免重复拨号

    /**
     * On API 24 (N) and later Html.fromHtml needs a flags argument, and FROM_HTML_MODE_LEGACY
     * gives the same parsing as the older single-argument form; used for the permission dialog
     * texts.
     */
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时若已发起外呼，原实例继续处理通话，不再重复拨号
        if (savedInstanceState != null && savedInstanceState.getBoolean("call_started", false)) {
            // A recreated instance whose saved state says the call was already placed closes here,
            // before binding the layout or dialing.
            finish();
            return;
        }
        setContentView(R.layout.activity_outbound_call);

        statusView = findViewById(R.id.tv_call_status);
        updateStatus("正在拨号...");

        // Only the phone number is required; the two ids are not checked here.
        phoneNumber = getIntent().getStringExtra("phone_number");
        accountId = getIntent().getStringExtra("account_id");  // 客户id
        relateId = getIntent().getStringExtra("relate_id");

        if (StringUtils2.isEmpty(phoneNumber)) {
            LogUtils.error(TAG, "phone number is empty");
            ToastUtils.showToast(this, "电话号码为空");
            finish();
            return;
        }

        // 读取外呼记录录音开关
        recordEnabled = WiseApplication.isAppCallEnabled();
        // 外呼流程步骤1：记录外呼启动参数和录音开关状态
        CallLogFileUtils.log(this, "外呼流程21", "phone=" + phoneNumber + ",accountId=" + accountId + ",relateId=" + relateId, true, "开始外呼，外呼记录录音开关=" + (recordEnabled ? "开" : "关"));

        // 检查电话权限后再拨号
        checkPermissions();
    }

    /**
     * 检查拨号和录音相关权限，并展示 Dialog 引导用户授权。
     * <ol>
     *   <li>发起外呼所需权限 → Dialog 引导 → 系统弹窗</li>
     *   <li>存储权限（仅录音开关开启时） → Dialog 引导 → 系统弹窗</li>
     *   <li>recordEnabled=false → 跳过存储权限 → startOutboundCall</li>
     *   <li>已授权 → startOutboundCall</li>
     * </ol>
     */
    /** 电话号码读取权限 */
    private static final String READ_PHONE_NUMBERS = "android.permission.READ_PHONE_NUMBERS";

    /**
     * Three outcomes: show the call-permission dialog, dial without storage when recording is off,
     * or make sure storage is granted and dial. It is re-entered from onRequestPermissionsResult,
     * so the guard in startOutboundCall keeps repeated passes from dialing twice.
     */
    public final void checkPermissions() {
        // 外呼拨号所需权限列表
        String[] permissions = {
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE,
                READ_PHONE_NUMBERS
        };

        // Call permissions come first; storage is looked at only once isCallPermissionMissing
        // reports nothing missing.
        if (isCallPermissionMissing()) {
            DialogHelper.createDialog(this,
                    null,
                    fromHtml("<strong>欢迎使用ExampleApp外呼功能，为了保证功能正常使用，需要您授权以下手机权限：</strong><br>" +
                            "<strong>拨打电话</strong><br>为实现ExampleApp一键拨打电话功能，需要您授权拨打电话权限<br>" +
                            "<strong>获取电话相关信息</strong><br>为实现电话挂断时电话信息添加到客户跟进轨迹功能，需要您授权手机通话记录权限<br>" +
                            "<strong>通话记录</strong><br>为实现电话联系客户记录自动添加到客户跟进轨迹功能，需要您授权手机通话记录权限<br>"),
                    16,
                    "去授权",
                    "需要您授权以下权限",
                    20,
                    false,
                    new ActionCallback() {
                        @Override
                        public void onConfirm() {
                            // Request code 100 routes the result back to
                            // onRequestPermissionsResult. That method confirms the required
                            // permissions were granted and then re-runs this check.
                            PermissionHelper.requestPermissions(OutboundCallActivity.this, permissions, 100);
                        }
                    }).show();
        } else if (!recordEnabled) {
            // 录音开关关闭：仅拨打电话，不保存通话记录
            LogUtils.info(TAG, "外呼记录录音未开启，仅拨打电话不保存记录");
            // With recording off storage is never requested, since nothing will be looked up or
            // uploaded.
            CallLogFileUtils.log(this, "外呼流程22", "phone=" + phoneNumber, false, "外呼记录录音开关未开启，仅拨号不保存通话记录（检查登录返回enableAppCall）");
            startOutboundCall();
        } else {
            // 存储权限：Dialog 引导后弹窗授权
            String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String[] fallbackPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Request code 101 routes a system-dialog answer to onRequestPermissionsResult; on a
            // false return the guidance dialog below is shown instead of dialing.
            if (!PermissionManager.checkAndRequest(this, fallbackPermissions, storagePermission, 101, true)) {
                DialogHelper.createDialog(this,
                        null,
                        fromHtml("为实现电话录音自动上传客户跟进轨迹功能，需要您授权手机所有文件访问权限。<br><br>" +
                                "如需要关闭手机所有文件访问权限，你可前往App中'我-设置-系统权限管理-访问所有文件'页面修改<br>"),
                        16,
                        "去授权",
                        "需要您授权手机所有文件访问权限",
                        20,
                        false,
                        new ActionCallback() {
                            @Override
                            public void onConfirm() {
                                // Set before leaving for the permission screen so that onResume,
                                // on return, re-checks storage and dials.
                                storagePermissionPending = true;
                                PermissionManager.requestPermission(OutboundCallActivity.this, storagePermission);
                            }
                        }).show();
                // No dial on this path; dialing resumes from onResume or
                // onRequestPermissionsResult.
                return;
            }
            // 存储已授权 → 开始外呼
            startOutboundCall();
        }
    }

    /**
     * 执行外呼：注册 PhoneStateListener 监听通话状态，然后拨打电话。
     *
     * <ul>
     *   <li>OFFHOOK：设置 callStartTime</li>
     *   <li>IDLE：保存电话记录</li>
     *   <li>电话保存流程：系统通话记录查询 → 写入CRM → 录音查找与上传（可选）</li>
     * </ul>
     */
    public final void startOutboundCall() {
        // Guards against a second dial when checkPermissions, onRequestPermissionsResult and
        // onResume each reach this method in one flow.
        if (callStarted) {
            return;
        }
        callStarted = true;
        // 外呼记录录音开关关闭：仅拨打电话，不保存通话记录
        if (!recordEnabled) {
            LogUtils.info(TAG, "recordEnabled=false, 仅拨打电话");
            CallLogFileUtils.log(this, "外呼流程23", "phone=" + phoneNumber, false, "外呼记录录音开关未开启，仅拨号不保存通话记录");
            // With recording off nothing is listened to: the call goes to ACTION_CALL and the
            // activity finishes at once, leaving callActive false so onDestroy has nothing to
            // keep.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
            finish();
            return;
        }

        outgoingCall = true;
        // dialTime lets the IDLE branch treat an IDLE within 3000 ms of dialing as the
        // registration callback; resetting idleIgnored allows that exemption once per dial.
        dialTime = System.currentTimeMillis();
        // Set before the listener exists so that, if the activity is destroyed while the dialer is
        // in front, onDestroy keeps the listener registered.
        callActive = true;
        idleIgnored = false;
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        updateStatus("正在通话...");
        // 外呼流程步骤2：注册通话状态监听器并拨号
        CallLogFileUtils.log(this, "外呼流程24", "phone=" + phoneNumber, true, "开始监听通话状态并拨号");
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);

                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // 电话接通，开始计时
                    if (isOutgoingCall()) {
                        callStartTime = System.currentTimeMillis();
                        // 外呼流程步骤3：记录电话接通
                        CallLogFileUtils.log(OutboundCallActivity.this, "外呼流程26", "phone=" + phoneNumber, true, "电话接通");
                        LogUtils.info(TAG, "电话接通，开始时间：" + callStartTime);
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // 电话挂断，计算通话时长并处理（忽略注册时的初始 IDLE 回调）
                    LogUtils.info(TAG, "电话已挂断 isOutgoingCall=" + isOutgoingCall() + " callStartTime=" + callStartTime);
                    // Example with dialTime T: IDLE at T+0.4 s and callStartTime 0 takes the third
                    // branch and is ignored once; OFFHOOK at T+2 s then IDLE at T+47 s takes this
                    // branch with callDuration 45000 ms; IDLE at T+20 s with no OFFHOOK takes the
                    // last branch and is abandoned.
                    if (isOutgoingCall() && callStartTime > 0) {
                        long callDuration = System.currentTimeMillis() - callStartTime;
                        LogUtils.info(TAG, String.format("呼出电话已挂断，时长：%dms，号码：%s", callDuration, phoneNumber));
                        // Both are cleared before onCallEnded so any later IDLE matches none of
                        // the branches.
                        outgoingCall = false;
                        callStartTime = 0;
                        updateStatus("正在处理通话记录...");
                        onCallEnded(phoneNumber, callDuration);
                    } else if (isOutgoingCall() && !idleIgnored && System.currentTimeMillis() - dialTime < 3000) {
                        // 注册时的初始 IDLE 回调，未进入拨号流程前忽略
                        idleIgnored = true;
                        CallLogFileUtils.log(OutboundCallActivity.this, "外呼流程25", "phone=" + phoneNumber, true, "监听注册时的初始IDLE回调（距拨号不足3秒），忽略");
                    } else if (isOutgoingCall()) {
                        // 对方未接听就挂断，跳过通话记录处理
                        CallLogFileUtils.log(OutboundCallActivity.this, "外呼流程25", "phone=" + phoneNumber, false, "对方未接听即挂断（未记录到接通时间），跳过通话记录处理");
                        // Abandoning clears callActive while the listener stays registered;
                        // outgoingCall false makes it ignore later callbacks, and onDestroy can
                        // now unregister it.
                        outgoingCall = false;
                        resetCallActive();
                    }
                }
            }
        };

        // Registered before the ACTION_CALL intent is started so the OFFHOOK of this call is
        // caught.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        // ACTION_CALL places the call directly and needs CALL_PHONE, which the call-permission
        // step covers.
        startActivity(intent);
    }

    /**
     * runOnUiThread runs the update at once on the UI thread and posts it otherwise, so callers on
     * any thread can use this.
     */
    public final void updateStatus(final String text) {
        if (statusView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusView.setText(text);
                }
            });
        }
    }

    /**
     * 处理通话结束：禁用监听 → 延迟查询系统通话记录 → 上传 CRM。
     *
     * 分两步处理：
     * <ol>
     *   <li>禁用电话状态监听，避免重复触发和通话结束后的干扰</li>
     *   <li>延迟 4 秒后查询系统通话记录（通话记录写入可能有延迟）</li>
     * </ol>
     *
     * @param phoneNumber  通话电话号码
     * @param callDuration 通话时长(ms)，用于日志和判断是否未响铃即挂断
     */
    public final void onCallEnded(final String phoneNumber, final long callDuration) {
        // 立即禁用监听，避免通话结束后电话状态变化产生干扰
        if (telephonyManager != null && phoneStateListener != null) {
            // Unregistered and both fields nulled so a later IDLE cannot re-enter this method and
            // onDestroy finds nothing left to unregister.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
            phoneStateListener = null;
        }

        // 外呼流程步骤4：记录通话结束和处理计划
        CallLogFileUtils.log(this, "外呼流程27", "phone=" + phoneNumber + ",通话时长=" + callDuration + "ms", true, "通话结束，4秒后查询系统通话记录");

        // 延迟查询系统通话记录，避免写入延迟导致未来得及插入
        handler = new Handler(Looper.getMainLooper());
        // scheduleQuery also stores this runnable in delayedQuery, which onDestroy cancels once
        // callActive is false; the first lookup runs 4000 ms after the call ends.
        final Runnable query = scheduleQuery(phoneNumber, callDuration, 0);

        // 先尝试 4 秒查询，未匹配则 3 秒后重试一次
        handler.postDelayed(query, 4000);
    }

    /**
     * 调度系统通话记录查询任务。
     *
     * <p>在后台线程执行系统通话记录查询（{@link PermissionManager#findCallRecord}），
     * 查询完成后通过 {@code handler.post()} 回到主线程处理 UI 和网络请求。</p>
     *
     * <p>查询结果处理逻辑：
     * <ul>
     *   <li>有记录且 state=0、通话时长不足 3 秒 → 跳过保存</li>
     *   <li>有记录 → 创建 CRM 通话记录</li>
     *   <li>无记录且首次未命中 → 3 秒后重试</li>
     *   <li>无记录且重试仍无 → 放弃</li>
     *   <li>查询异常 → 放弃</li>
     * </ul>
     */
    public final Runnable scheduleQuery(final String phoneNumber, final long callDuration, final int attempt) {
        // The CallStarter carries the activity, number, duration and attempt that RecordLookupTask
        // and RecordResultDelivery read back; assigning delayedQuery in the same expression keeps
        // the cancellable reference current.
        return delayedQuery = new CallStarter(this, phoneNumber, callDuration, attempt);
    }

    /**
     * 处理系统通话记录查询结果：匹配到记录则创建 CRM 通话记录，否则重试或结束。
     *
     * @param phoneNumber  通话电话号码
     * @param callDuration 通话时长(ms)，用于判断是否未响铃即挂断
     */
    public final void queryCallRecord(final String phoneNumber, final long callDuration,
                                  final int attempt,
                                  Map<String, String> record, Exception e) {
        // A lookup exception is rethrown so it lands in the same catch as any failure below and
        // gets the same cleanup: log, clear callActive, finish.
        try {
            if (e != null) {
                throw e;
            }

            // 未接通（code=0）且通话时长小于 3 秒（即摁了电话就当即挂断）：跳过保存
            if (record != null && record.size() > 0) {
                String code = record.get("state");
                // Example: state "0" with callDuration 2500 ms is skipped; the same state at 3000
                // ms or more, any other state, or a missing state goes on to be saved.
                if ("0".equals(code) && callDuration < 3000) {
                    CallLogFileUtils.log(OutboundCallActivity.this, "外呼流程28", "phone=" + phoneNumber, false, "未响铃即挂断，跳过保存通话记录");
                    LogUtils.info(TAG, "通话未响铃即挂断（callDuration=" + callDuration + "ms < 3000ms），跳过保存通话记录");
                    resetCallActive();
                    finish();
                    return;
                }
            }

            if (record != null && record.size() > 0) {
                // 有记录，直接发送创建通话记录请求
                createCallRecord(record);
                // resetCallActive and finish run right after createCallRecord is called, without
                // waiting for its response callbacks.
                resetCallActive();
                finish();
            } else {
                // 首次未匹配，重试一次（等待写库完成）
                if (attempt < 1) {
                    // 外呼流程步骤5：首次未匹配到通话记录，延迟重试
                    CallLogFileUtils.log(OutboundCallActivity.this, "外呼流程29", "phone=" + phoneNumber, false, "第1次未匹配到通话记录（可能写库延迟），3秒后重试");
                    // attempt 0 posts a retry with attempt 1, and attempt 1 falls to the give-up
                    // branch, so there are at most two lookups, the second 3000 ms after the first
                    // result arrives.
                    handler.postDelayed(scheduleQuery(phoneNumber, callDuration, attempt + 1), 3000);
                } else {
                    // 重试仍无记录，放弃
                    CallLogFileUtils.log(OutboundCallActivity.this, "外呼流程29", "phone=" + phoneNumber, false, "系统通话记录中未匹配到该号码的拨出记录");
                    resetCallActive();
                    finish();
                }
            }
        } catch (Exception ex) {
            // Every exit from this method ends in resetCallActive and finish except the retry,
            // which keeps the activity alive for the next lookup.
            ex.printStackTrace();
            CallLogFileUtils.log(OutboundCallActivity.this, "外呼流程30", "phone=" + phoneNumber, false, "获取系统通话记录异常：" + ex.getMessage());
            LogUtils.error(TAG, "获取通话记录失败: " + ex.getMessage());
            resetCallActive();
            finish();
        }
    }

    private boolean isOutgoingCall() {
        return outgoingCall;
    }

    private boolean isCallPermissionMissing() {
        com.velnorel.android.utils.PermissionHelper checker = new com.velnorel.android.utils.PermissionHelper(this);
        // On API 26 (O) and later the third permission is READ_PHONE_NUMBERS; below that
        // READ_PHONE_STATE is passed in its place.
        String numbersPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? READ_PHONE_NUMBERS : Manifest.permission.READ_PHONE_STATE;
        return checker.hasAnyPermissionMissing(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, numbersPermission);
    }

    public final void resetCallActive() {
        // Clearing this lets onDestroy unregister the listener and cancel the pending lookup.
        callActive = false;
    }

    /**
     * 将匹配到的通话记录创建为 CRM CallRecord 实体，创建成功后查找并上传本地录音文件。
     *
     * @param record 通话记录 Map
     */
    public final void createCallRecord(Map<String, String> record) {
        // 外呼流程步骤6-7：记录找到通话记录，准备创建CallRecord请求
        CallLogFileUtils.log(OutboundCallActivity.this, "外呼流程31", "phone=" + phoneNumber, true, "已匹配通话记录，准备发送创建通话记录请求");

        // Captured for onSuccess, which skips the recording search when it is "0".
        String state = record.get("state");
        Map<String, String> params = new HashMap<>();
        // type, callType and routeType are constants; the rest copy the record's keys one to one,
        // and a key the record lacks puts a null value in the map.
        params.put("type", "6");
        params.put("callType", "APP");
        params.put("cpn", record.get("cpn"));
        params.put("cdpn", record.get("cdpn"));
        params.put("state", state);
        params.put("accountId", accountId);
        params.put("relateId", relateId);
        params.put("duration", record.get("duration"));
        params.put("recording", "");  // 录音在创建成功后单独查找上传
        params.put("routeType", "5");
        params.put("startTime", record.get("startTime"));
        params.put("endTime", record.get("endTime"));
        params.put("durationHour", record.get("durationHour"));
        params.put("durationMinute", record.get("durationMinute"));
        params.put("durationSecond", record.get("durationSecond"));

        final String jsonData = JsonUtils.toJson(params);

        RequestParams requestParams = new RequestParams();
        // Sent as form params: the entity name plus the whole record as one JSON string under
        // entityData.
        requestParams.put("entityName", "CallRecord");
        requestParams.put("entityData", jsonData);

        LogUtils.info(TAG, "createCallRecord: " + jsonData);

        ApiClient.post("mobileApp/create", requestParams,
                new WiseResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                super.onFailure(statusCode, headers, errorResponse, e);
                LogUtils.error(TAG, "创建通话记录请求失败: " + e.getMessage());
                CallLogFileUtils.log(OutboundCallActivity.this, "创建通话记录23", jsonData, false, "statusCode=" + statusCode + ",error=" + e.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                // Only a response that JsonUtils.isError does not flag yields entityId, which
                // links the uploaded recording to the new record.
                if (JsonUtils.isError(new String(response))) {
                    CallLogFileUtils.log(OutboundCallActivity.this, "创建通话记录21", jsonData, false, JsonUtils.getErrorMessage(response, ""));
                    LogUtils.error(TAG, "创建通话记录失败: " + JsonUtils.getErrorMessage(response, ""));
                } else {
                    final String entityId = JsonUtils.getField(response, "entityId");
                    LogUtils.info(TAG, "创建通话记录成功: " + entityId);
                    CallLogFileUtils.log(OutboundCallActivity.this, "创建通话记录22", jsonData, true, "entityId=" + entityId);
                    // state=0 时不查找录音
                    if ("0".equals(state)) {
                        return;
                    }
                    // 创建记录成功后，再查找本地录音文件并上传
                    PermissionManager.findRecordingFile(getApplicationContext(), record.get("cdpn"), record.get("endTime"), true, new PermissionManager.RecordingListener() {
                        @Override
                        public void onFound(File file) {
                            LogUtils.info(TAG, "录音文件查找成功: " + file.getName());
                            // 录音上传 CRM
                            PermissionManager.uploadRecording(getApplicationContext(), file, "file", false, entityId);
                        }

                        @Override
                        public void onNotFound() {
                            LogUtils.debug(TAG, "录音文件查找失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * 权限请求结果回调。
     * <ul>
     *   <li>requestCode=100：从授权弹窗返回 → 重新 checkPermissions 检查权限状态</li>
     *   <li>requestCode=101：从存储权限弹窗返回 → 授权失败则忽略，直接 startOutboundCall</li>
     * </ul>
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults[0] is CALL_PHONE, the first entry requested with code 100, and
        // isCallPermissionMissing re-checks the rest; on success checkPermissions runs again and
        // moves on to storage or dials.
        if (requestCode == 100) {
            // 拨打电话权限返回后，重新检查权限状态
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && !isCallPermissionMissing()) {
                checkPermissions();
            } else {
                ToastUtils.showDeniedHint(this);
                finish();
            }
        } else if (requestCode == 101) {
            // 存储权限返回后：授权则重新检查，拒绝则直接开始外呼
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户已授权，重新检查权限状态
                checkPermissions();
            } else {
                // 被拒绝 → 忽略授权失败，直接发起外呼
                startOutboundCall();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to stop a recreated instance from dialing again.
        outState.putBoolean("call_started", callStarted);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从存储权限授权页面返回后检查存储权限
        if (storagePermissionPending) {
            // Cleared first so later resumes do not repeat this check.
            storagePermissionPending = false;
            String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            String[] fallbackPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Both results lead to startOutboundCall; if checkAndRequest also produces a
            // request-code-101 result, callStarted stops that path from dialing again.
            if (PermissionManager.checkAndRequest(this, fallbackPermissions, storagePermission, 101, true)) {
                // 存储权限已授权 → 开始外呼
                startOutboundCall();
            } else {
                // 忽略授权失败，直接发起外呼
                startOutboundCall();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 通话结束或失败时清理监听和延迟任务
        // 通话进行中（已开始监听但未结束）时保持 telephonyManager 不为 null，
        // 让 PhoneStateListener 继续监听后续状态变化
        if (!callActive) {
            // Cleanup runs only when callActive is false: the recording-off path, or after
            // resetCallActive; while a call is in progress the listener and lookup keep running on
            // this instance.
            if (telephonyManager != null && phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            if (handler != null && delayedQuery != null) {
                handler.removeCallbacks(delayedQuery);
            }
        }
    }

    /**
     * Bridge for RecordLookupTask, giving it the main-looper handler to post its result to.
     */
    public static Handler getHandler(OutboundCallActivity activity) {
        return activity.handler;
    }

    /**
     * Bridge for RecordResultDelivery, forwarding the lookup result into queryCallRecord.
     */
    public static void handleQueryResult(OutboundCallActivity activity, String phoneNumber, long callDuration,
                                         int attempt, Map<String, String> record, Exception e) {
        activity.queryCallRecord(phoneNumber, callDuration, attempt, record, e);
    }
}
