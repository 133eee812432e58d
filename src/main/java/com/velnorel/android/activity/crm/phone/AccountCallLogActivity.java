/*
 * Shows the user's call records fetched from the server in a list, and uploads matching audio
 * recordings from device storage for them. loadCallRecords fills records and builds a
 * CallLogAdapter, whose getView both draws each row and queues answered-but-unrecorded rows into
 * pendingRecords. A row tap goes through uploadCallRecord, a background RecordingScanTask, and
 * then a picker dialog on the main thread. The upload-all button instead looks up a file for each
 * pending record directly. When a CallRecordUploadEvent arrives, onEventMainThread writes the
 * recording back into records, drops the record from pendingRecords and queuedCallIds, and redraws
 * the list.
 */
package com.velnorel.android.activity.crm.phone;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.model.CallRecordUploadEvent;
import com.velnorel.android.model.DynamicListViewJsonEntity;

import com.velnorel.android.utils.PermissionUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.PermissionManager;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;

import com.velnorel.android.utils.http.WiseResponseHandler;

public class AccountCallLogActivity extends BaseActivity {

    private TextView titleView;
    private ListView listView;
    private Button uploadAllButton;
    private TextView permissionLink;
    private ImageView backButton;
    /**
     * The list most recently returned by the server. It is the same list object handed to
     * CallLogAdapter, so edits made in onEventMainThread show up in the adapter without copying.
     */
    private List<Map<String, String>> records;
    /**
     * Answered rows with no recording, waiting for the upload-all button. Only
     * CallLogAdapter.getView adds to it, so a record joins only after its row has been drawn at
     * least once; onEventMainThread removes entries.
     */
    private List<Map<String, String>> pendingRecords;
    private CallLogAdapter adapter;
    /**
     * callRecordIds already in pendingRecords. getView runs again whenever a row is scrolled back
     * into view, and this set stops the same record from being queued twice.
     */
    private Set<String> queuedCallIds = new HashSet<>();

    /**
     * 判断是否已获得读取外部存储（扫描录音文件所需）的权限。
     * <ul>
     *   <li>Android 11+（R）：需要"所有文件访问权限"（MANAGE_EXTERNAL_STORAGE），
     *       即 {@link Environment#isExternalStorageManager()} 返回 true。</li>
     *   <li>Android 10 及以下：需要运行时权限 READ_EXTERNAL_STORAGE，
     *       即 {@link PermissionUtil#checkPermission} 返回 PERMISSION_GRANTED。</li>
     * </ul>
     *
     * @return true 表示已具备读取外部存储权限，false 表示未授权。
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return PermissionUtil.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 将文件大小格式化为人类可读的字符串（B / KB / MB）
     */
    private String formatFileSize(long bytes) {
        // Thresholds are powers of 1024 and use the default locale for the decimal separator. For
        // example, 1023 gives "1023 B", 1536 gives "1.5 KB", and 3145728 gives "3.0 MB".
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f KB", bytes / 1024.0);
        } else {
            return String.format(Locale.getDefault(), "%.1f MB", bytes / (1024.0 * 1024));
        }
    }

    /**
     * 分页加载通话记录列表从API获取通话记录数据。
     */
    private void loadCallRecords() {
        // Asks for up to 5000 rows from offset 0, filtered to type 6 and newest first. The
        // requested columns are joined with "@@@" in a single fieldNames value.
        RequestParams params = new RequestParams();
        params.put("firstResult", "0");
        params.put("maxResults", "5000");           // 分页获取 5000 条记录
        params.put("entityName", "CallRecord");
        params.put("fieldNames", "callRecordId@@@extId@@@extUser@@@type@@@cpn@@@cdpn@@@state@@@accountId@@@duration@@@recording@@@createdOn@@@startTime@@@endTime");
        params.put("criteria", " (type=6) order by createdOn desc ");

        ApiClient.request("mobileApp/queryListView", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                LogUtils.debug("OutboundCallRecord", "AsyncHttpClient:" + response);
                // On a server error the message is shown and the current list and adapter stay as
                // they were.
                if (JsonUtils.isError(response)) {
                    ToastUtils.showToast(AccountCallLogActivity.this,
                            JsonUtils.getErrorMessage(response, ""));
                    return;
                }
                DynamicListViewJsonEntity mDynamicListViewJsonEntity = JsonUtils.parseListViewEntity(response);
                // records is replaced even when the new list is empty, but the adapter is rebuilt
                // only when it has rows.
                records = mDynamicListViewJsonEntity.getData();

                // 无数据时不重置适配器，保留已有的 CallLogAdapter 数据
                if (records.size() > 0) {
                    // Both queues are emptied before the new adapter is installed, because its
                    // getView re-queues unuploaded rows as they are drawn. Entries left over from
                    // the previous list would otherwise remain pending.
                    pendingRecords.clear();
                    queuedCallIds.clear();
                    adapter = new CallLogAdapter(AccountCallLogActivity.this, records);
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    private void bindListeners() {
        // All three views route to this activity's onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        uploadAllButton.setOnClickListener(this);
        permissionLink.setOnClickListener(this);
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.call_log_back_btn);
        titleView = (TextView) findViewById(R.id.call_log_top_title);
        uploadAllButton = (Button) findViewById(R.id.call_log_save_btn);
        listView = (ListView) findViewById(R.id.call_log_list_view);
        permissionLink = (TextView) findViewById(R.id.upload_permission_link_btn);

        titleView.setText("通话记录列表");
        uploadAllButton.setText("上传全部录音");
    }

    /**
     * 判断字符串是否为纯数字（长度必须大于0）
     *
     * @param str 待检测的字符串
     * @return true表示纯数字，false表示包含非数字字符或为空
     */
    private boolean isNumeric(String str) {
        if (StringUtils2.isEmpty(str)) {
            return false;
        }

        // Character.isDigit is checked for each char, so "1700000000" passes while "12:30" fails
        // at the colon.
        char[] chars = str.toCharArray();
        for (char c : chars) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds and shows a single-choice dialog over files, with a live name filter. The chosen file
     * is uploaded against callRecordId. totalCount can be larger than files.size() when the scan
     * capped the list, and customTitle replaces the default title when it is not null.
     */
    private void showRecordingPicker(List<File> files, int totalCount, String callRecordId, String customTitle) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        View dialogView = LayoutInflater.from(this).inflate(R.layout.phone_dialog_audio_selector, null);
        final EditText searchInput = (EditText) dialogView.findViewById(R.id.audio_selector_search_input);
        final ListView fileList = (ListView) dialogView.findViewById(R.id.audio_selector_listview);
        final TextView countLabel = (TextView) dialogView.findViewById(R.id.audio_selector_count);

        // The adapter reads from filtered, a separate copy, so the search can clear and refill it
        // while files stays untouched as the source.
        final List<File> filtered = new ArrayList<>(files);
        // A one-element array lets the anonymous adapter, click and button listeners share and
        // change the selection. The selection is kept as a File, so it survives filtering even
        // when that file is hidden.
        final File[] selected = new File[1];

        final BaseAdapter fileAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return filtered.size();
            }

            @Override
            public Object getItem(int position) {
                return filtered.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FileViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(AccountCallLogActivity.this).inflate(R.layout.phone_item_audio_selector, parent, false);
                    holder = new FileViewHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
                    holder.dateView = (TextView) convertView.findViewById(R.id.file_date);
                    holder.sizeView = (TextView) convertView.findViewById(R.id.file_size);
                    holder.checkBox = (RadioButton) convertView.findViewById(R.id.file_check);
                    convertView.setTag(holder);
                } else {
                    holder = (FileViewHolder) convertView.getTag();
                }

                final File file = filtered.get(position);
                holder.nameView.setText(file.getName());
                holder.dateView.setText(dateFormat.format(new Date(file.lastModified())));
                holder.sizeView.setText(formatFileSize(file.length()));
                // The radio state comes from comparing with the shared selection, not from the
                // recycled view, so reused rows never keep an old check mark.
                holder.checkBox.setChecked(selected[0] != null && selected[0].equals(file));

                return convertView;
            }
        };

        fileList.setAdapter(fileAdapter);
        fileList.setTextFilterEnabled(false);

        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Matching is a case-insensitive substring test on the file name, trimmed. It only
                // searches the files passed in, not everything the scan counted.
                String keyword = s.toString().trim().toLowerCase();
                filtered.clear();
                if (keyword.isEmpty()) {
                    filtered.addAll(files);
                } else {
                    for (File file : files) {
                        if (file.getName().toLowerCase().contains(keyword)) {
                            filtered.add(file);
                        }
                    }
                }
                fileAdapter.notifyDataSetChanged();
                // The count label is refreshed after each filter. For example, 3 matches out of a
                // list whose totalCount is 350 reads "筛选出 3 / 350 条录音".
                updateCountLabel(countLabel, filtered.size(), totalCount);
            }
        });

        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered list currently shown, not the original files.
                selected[0] = filtered.get(position);
                fileAdapter.notifyDataSetChanged();
            }
        });

        updateCountLabel(countLabel, filtered.size(), totalCount);

        // A null customTitle means the scan fell back to recent recordings, so the generic title
        // is used.
        String dialogTitle = customTitle != null ? customTitle : "选择录音文件";
        // Both buttons get null listeners here. The positive one is replaced in onShow so that
        // pressing it with nothing selected shows a toast instead of closing the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(dialogTitle)
                .setView(dialogView)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton only returns the button once the dialog has been shown, which is why
                // this wiring happens in the show listener.
                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selected[0] == null) {
                            ToastUtils.showToast(AccountCallLogActivity.this, "请先选择一个录音文件");
                            return;
                        }
                        LogUtils.info("OutboundCallRecord", "single_upload: " + selected[0].getAbsolutePath());
                        dialog.dismiss();
                        ToastUtils.showToast(AccountCallLogActivity.this, "正在上传录音...");
                        // The dialog is dismissed before the upload starts. The row's status
                        // changes only later, when a CallRecordUploadEvent reaches
                        // onEventMainThread.
                        PermissionManager.uploadRecording(AccountCallLogActivity.this,
                                selected[0], "file", false, callRecordId);
                    }
                });
            }
        });

        dialog.show();
    }

    private void updateCountLabel(TextView countLabel, int shown, int total) {
        // With 150 recordings in total and nothing filtered, it reads "共 150 条录音". After the scan
        // caps 350 files at 200, it reads "筛选出 200 / 350 条录音" even before any search.
        if (shown == total) {
            countLabel.setText("共 " + total + " 条录音");
        } else {
            countLabel.setText("筛选出 " + shown + " / " + total + " 条录音");
        }
    }

    /**
     * 校验通话记录ID与存储权限后，在后台线程扫描录音文件，根据电话号码过滤出匹配的录音，
     * 若无匹配则返回最近的录音列表供用户选择。
     *
     * @param recordMap 通话记录数据（含 callRecordId 与 cdpn 字段）
     */
    private void uploadCallRecord(Map<String, String> recordMap) {
        // phone may be empty or missing; the scan then skips number matching and goes straight to
        // recent recordings.
        String callRecordId = recordMap.get("callRecordId");
        String phone = recordMap.get("cdpn");

        if (StringUtils2.isEmpty(callRecordId)) {
            ToastUtils.showToast(this, "通话记录ID为空，无法上传");
            return;
        }

        // When the permission is missing, the permission screen is opened and the scan does not
        // start. The user has to tap the row again after granting it.
        if (!hasStoragePermission()) {
            ToastUtils.showToast(this, "请先开启存储权限以读取录音文件");
            Intent i = new Intent(this, AccountCallRecordingPermissionActivity.class);
            startActivity(i);
            return;
        }

        ToastUtils.showToast(this, "正在扫描录音文件...");

        // 在后台线程执行耗时的文件IO
        new Thread(new RecordingScanTask(phone, callRecordId)).start();
    }

    /**
     * 后台线程扫描录音：根据电话号码过滤，无匹配则返回最近200条
     */
    private class RecordingScanTask implements Runnable {
        private final String phone;
        private final String callRecordId;

        RecordingScanTask(String phone, String callRecordId) {
            this.phone = phone;
            this.callRecordId = callRecordId;
        }

        @Override
        public void run() {
            List<File> results;
            int totalCount;
            String customTitle = null;

            // 1. 根据电话号码过滤出匹配的录音
            boolean hasPhone = !StringUtils2.isEmpty(phone);
            // Without a phone number, matchedFiles stays null so the fallback branch below is
            // used.
            List<File> matchedFiles = hasPhone
                    ? PermissionManager.findRecordingsByPhone(AccountCallLogActivity.this, phone)
                    : null;

            // When the number matches, every matched file is offered and totalCount equals the
            // list size, so the count label starts as "共 N 条录音".
            if (matchedFiles != null && !matchedFiles.isEmpty()) {
                results = matchedFiles;
                totalCount = matchedFiles.size();
                customTitle = "号码 " + phone + " 匹配到 " + results.size() + " 条录音";
            } else {
                // 2. 无匹配，返回最近200条录音
                final List<File> allRecordings = PermissionManager.listRecordings(AccountCallLogActivity.this, null);
                // No recordings at all means no picker: a toast is posted to the main thread and
                // the task ends.
                if (allRecordings == null || allRecordings.isEmpty()) {
                    AccountCallLogActivity.this.runOnUiThread(new NoRecordingsNotifier());
                    return;
                }

                // 按修改时间降序排列（最新的在前）
                Collections.sort(allRecordings, new NewestFirstComparator());

                totalCount = allRecordings.size();
                // The sorted list is capped at its 200 newest files and copied, so results no
                // longer depends on allRecordings as a subList view. totalCount still holds the
                // full count, for example 350 when only 200 are shown.
                results = new ArrayList<>(allRecordings.subList(0, Math.min(200, allRecordings.size())));
            }

            // 回到主线程显示选择弹窗
            AccountCallLogActivity.this.runOnUiThread(new ShowScanResultTask(results, totalCount, customTitle));
        }

        /**
         * 主线程：无录音提示
         */
        private class NoRecordingsNotifier implements Runnable {
            @Override
            public void run() {
                ToastUtils.showToast(AccountCallLogActivity.this, "未找到任何录音文件");
            }
        }

        /**
         * 文件按修改时间降序比较器
         */
        private class NewestFirstComparator implements Comparator<File> {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped, so a larger lastModified sorts first and the newest
                // file leads.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        }

        /**
         * 主线程：显示录音选择弹窗
         */
        private class ShowScanResultTask implements Runnable {
            private final List<File> results;
            private final int totalCount;
            private final String customTitle;

            ShowScanResultTask(List<File> results, int totalCount, String customTitle) {
                this.results = results;
                this.totalCount = totalCount;
                this.customTitle = customTitle;
            }

            @Override
            public void run() {
                // A screen left or destroyed while the scan ran has no window for the picker.
                if (!isFinishing() && !isDestroyed()) {
                    showRecordingPicker(results, totalCount, callRecordId, customTitle);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs first for every click, before the id switch here.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.upload_permission_link_btn: {
                Intent i = new Intent(this, AccountCallRecordingPermissionActivity.class);
                startActivity(i);
                break;
            }
            case R.id.call_log_save_btn: {
                // Also covers the time before any row has been drawn, when nothing has been queued
                // yet.
                if (pendingRecords == null || pendingRecords.size() <= 0) {
                    ToastUtils.showToast(this, "已没有需要上传的录音");
                    return;
                }

                if (!hasStoragePermission()) {
                    ToastUtils.showToast(this, "请先开启存储权限以读取录音文件");
                    Intent i = new Intent(this, AccountCallRecordingPermissionActivity.class);
                    startActivity(i);
                    return;
                }

                // Each pending record is matched to a file by number and endTime and uploaded
                // right away without a picker. Nothing is removed from pendingRecords here;
                // entries leave only when their upload event arrives.
                for (Map<String, String> recordMap : pendingRecords) {
                    String phone = recordMap.get("cdpn");
                    String callRecordId = recordMap.get("callRecordId");
                    String endTime = recordMap.get("endTime");
                    // An all-digit endTime is passed to findRecordingFile as a timestamp; any
                    // other form, including empty, is passed with isNum false.
                    boolean isNum = isNumeric(endTime); // 是否为时间戳类型
                    File target = PermissionManager.findRecordingFile(AccountCallLogActivity.this, phone, endTime, isNum);

                    // A record with no matching file is only logged and stays pending for the next
                    // tap.
                    if (target != null) {
                        LogUtils.info("OutboundCallRecord", "save_btn:" + isNum + " - " + target.getAbsolutePath());
                        PermissionManager.uploadRecording(this, target, "file", false, callRecordId);
                    } else {
                        LogUtils.warn("OutboundCallRecord", "save_btn: 录音文件未找到，cdpn=" + phone + " endTime=" + endTime);
                    }
                }

                break;
            }
            case R.id.call_log_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_activity_callog);

        // Registered before loading so no upload event is missed. onDestroy unregisters to match.
        EventBus.getDefault().register(this);

        bindViews();
        bindListeners();

        // Must exist before the first row is drawn or the load callback clears it, since both
        // touch it.
        pendingRecords = new ArrayList<>();

        //加载数据
        loadCallRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without unregistering, EventBus would keep delivering upload events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 录音上传完成事件处理（在主线程执行）：
     * 更新对应记录的 recording 字段，清理待上传记录并刷新列表。
     */
    public void onEventMainThread(CallRecordUploadEvent event) {

        // Events that arrive before the first successful load are ignored, because there is no
        // list to update yet.
        if (records == null || adapter == null) {
            return;
        }

        // 1. 更新 records 中对应记录的 recording 字段
        //    之后 getView 根据 recording 是否存在判断显示"已上传"/"未上传"
        String eventCallRecordId = event.getCallRecordId();
        String eventRecording = event.getRecording();
        for (Map<String, String> recordMap : records) {
            // Only the first record with this id is updated; ids are treated as unique in records.
            if (eventCallRecordId.equals(recordMap.get("callRecordId"))) {
                recordMap.put("recording", eventRecording);
                break;
            }
        }

        // 2. 清理 pendingRecords 中的已处理记录
        queuedCallIds.remove(eventCallRecordId);
        // The loop walks backwards so that removing an index does not shift the entries still to
        // be checked. Every copy with this id is removed.
        for (int i = pendingRecords.size() - 1; i >= 0; i--) {
            if (eventCallRecordId.equals(pendingRecords.get(i).get("callRecordId"))) {
                pendingRecords.remove(i);
            }
        }

        // 3. 仅刷新 adapter，不重建 — getView 会重绘对应行
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled. A grant needs no action because each upload path calls
        // hasStoragePermission again, while a denial or empty result shows the denied notice.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，重新扫描录音文件时即可使用
            } else {
                ToastUtils.showPermissionDenied(this);
            }
        }
    }

    private class CallLogAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, String>> items;

        CallLogAdapter(Context context, List<Map<String, String>> items) {
            this.context = context;
            // items is kept by reference rather than copied, so changes to records are visible
            // after notifyDataSetChanged.
            this.items = items;
        }

        @Override
        public Map<String, String> getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // item is final so the row's click listeners upload exactly this record, even after
            // the view is recycled.
            final Map<String, String> item = items.get(position);
            CallLogViewHolder viewHolder = null;
            // Row inflation and findViewById lookups happen once per view; recycled views reuse
            // the holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.phone_item_callog, null);
                viewHolder = new CallLogViewHolder();
                viewHolder.contactName = (TextView) convertView.findViewById(R.id.call_log_contact_name);
                viewHolder.createdOnText = (TextView) convertView.findViewById(R.id.call_log_created_date);
                viewHolder.statusText = (TextView) convertView.findViewById(R.id.call_log_call_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CallLogViewHolder) convertView.getTag();
            }

            String contactName = item.get("accountId");
            String createdOn = item.get("createdOn");
            String state = item.get("state-value");
            String stateType = item.get("type-value");
            String recording = item.get("recording");
            String callRecordId = item.get("callRecordId");

            if (!StringUtils2.isEmpty(contactName)) {
                viewHolder.contactName.setText(contactName);
            } else {
                viewHolder.contactName.setText("未知联系人");
            }
            // The displayed names use the server's "-value" columns for state and type, while
            // queuing relies on callRecordId and recording.
            viewHolder.createdOnText.setText(createdOn);

            // Logic of the upload button.
            if ("1".equals(state) && !StringUtils2.isEmpty(recording)) {
                viewHolder.statusText.setText("已上传");
                viewHolder.statusText.setTextColor(Color.parseColor("#00CC00"));
                viewHolder.statusText.setEnabled(true);
                // An uploaded row stays tappable, so the user can scan and upload again for the
                // same record.
                viewHolder.statusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadCallRecord(item);
                    }
                });
            } else if ("1".equals(state) && StringUtils2.isEmpty(recording)) {
                viewHolder.statusText.setText("未上传");
                viewHolder.statusText.setTextColor(Color.parseColor("#EA4452"));
                viewHolder.statusText.setEnabled(true);
                viewHolder.statusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadCallRecord(item);
                    }
                });
                // An unuploaded row is queued for upload-all the first time it is drawn. The
                // queuedCallIds check keeps repeated getView calls for this row from adding it
                // again.
                if (!queuedCallIds.contains(callRecordId)) {
                    pendingRecords.add(item);
                    queuedCallIds.add(callRecordId);
                }
            } else {
                viewHolder.statusText.setText("未接听");
                viewHolder.statusText.setTextColor(Color.parseColor("#ff777777"));
                viewHolder.statusText.setEnabled(false);
                // The listener is cleared because a recycled view may still carry one from an
                // answered row.
                viewHolder.statusText.setOnClickListener(null);
            }
            return convertView;
        }

        class CallLogViewHolder {
            TextView contactName;
            TextView createdOnText;
            TextView statusText;
        }

    }

    /**
     * 录音文件选择弹窗的列表项视图持有者
     */
    private static class FileViewHolder {
        TextView nameView;
        TextView dateView;
        TextView sizeView;
        RadioButton checkBox;
    }

}
