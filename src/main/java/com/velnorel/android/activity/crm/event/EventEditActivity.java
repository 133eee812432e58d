/*
 * Lets the user edit one saved CRM record of several kinds (phone call, visit, task, to-do, feed
 * post and others, chosen by systemTypeCode) and save it back to the server. onCreate binds
 * ReminderService, looks up the views, starts loading the follow-up progress options, reads the
 * intent extras and then queries the record; that response fills the form, the media grids and
 * originalData. Click handlers, pickers and onActivityResult change the instance fields.
 * submitEvent validates them and sendSaveRequest posts them as an entityData JSON to updateUrl,
 * refreshes reminders and finishes with result 1011. handleBackPress compares the current fields
 * with originalData to decide whether to ask before leaving. The location view and values are
 * static, so the static setLocation can write them.
 */
package com.velnorel.android.activity.crm.event;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;


import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.chat.emoji.EmojiManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.addressbook.SelectAddressBookContactActivity;
import com.velnorel.android.activity.crm.WorkBaseActivity;
import com.velnorel.android.activity.crm.account.ManageQuickWordActivity;
import com.velnorel.android.activity.crm.account.SelectContactOrAccountActivity;
import com.velnorel.android.activity.crm.account.SelectTagActivity;
import com.velnorel.android.activity.pushchat.ReminderService;
import com.velnorel.android.activity.pushchat.support.ConfirmDialog;
import com.velnorel.android.adapter.DynamicListViewFiller;
import com.velnorel.android.layout.components.MaskFloatMenuBuilder;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.PickListEntry;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.model.crm.account.RelateRecordEntity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.PickerUtils;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.LocationListener2;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.WorkToolbar;
import com.velnorel.android.widget.quickaction.PhotoDragGridView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑事件
 */
public class EventEditActivity extends WorkBaseActivity {

    /**
     * 更新的URL
     */
    private String updateUrl = "mobileApp/updateActivityAndShare";
    /**
     * 当前模块
     */
    private String entityName = "Activity";

    /**
     * Root container handed to DynamicListViewFiller.bindFields with the "event_phone_" prefix, so
     * child views under it are filled straight from the loaded record.
     */
    private RelativeLayout activityLay;

    /**
     * The three grids are handed to the base class through getPhotoGridView, getAttachGridView and
     * getVoiceGridView; loadEventDetail also adds the record's existing files to them.
     */
    private PhotoDragGridView photoContainer;
    private PhotoDragGridView attachContainer;
    private PhotoDragGridView voiceContainer;

    /**
     * Static, like locationText, location and locationData, so the static setLocation can update
     * them without an instance; the values outlive one screen, and the successful save callback
     * clears location and locationData.
     */
    private static RelativeLayout locationLay; // 定位的layout

    private RelativeLayout principalLay; // 负责人

    private GoogleIconTextView positionCloseImg;

    private GoogleIconTextView customCloseImg;

    private GoogleIconTextView customNoValueImg;

    private GoogleIconTextView tagsCloseImg;

    private GoogleIconTextView relateRecordCloseImg;
    private GoogleIconTextView relateRecordCloseNoValueImg;
    private RelativeLayout mainEdit;
    private ProgressBar progressBar;
    /**
     * Null until reminderConnection.onServiceConnected runs; the save success callback calls
     * refreshReminders on it.
     */
    private ReminderService reminderService;
    /**
     * Replaced each time startLocation runs, which stops the previous client first; onDestroy
     * stops the last one.
     */
    private LocationClient locationClient;

    private LinearLayout tagsLay; // 标签
    private RelativeLayout relateRecordRl; // 关联记录
    private RelativeLayout accomplishTimeRl; // 完成时间
    private RelativeLayout relativeRecordLay; // 关联记录
    private RelativeLayout peopleContentParentLay; // 人物选择布局

    private TextView tagContent; // 标签内容
    private static TextView principalText; // 负责人
    private static TextView locationText; // 定位地址
    private TextView customContent; // 客户
    private TextView statusText; // 任务状态
    private TextView timeContent;
    private TextView relateRecordContentText;
    private TextView relateRecordContent;
    private TextView relateRecordCreatedBy;
    private TextView relateRecordCreatedOn;
    private TextView typeTitleText;
    private ImageView backBtn; // 头部回退按钮
    private Button currentTimeBtn;

    private Button saveBtn;
    private EditText contentEt;
    private GoogleIconTextView statusImg; // 任务状态

    private GoogleIconTextView informCustomImg; // 选择客户
    private GoogleIconTextView signInImg; // 位置签到
    /**
     * Gates the location tap in onClick and onLocationClick: set true when the event is marked
     * complete, when the location is cleared, or on arrival from "EventListView"; set false when
     * toggled back to to-do.
     */
    private boolean isLocated;

    private WorkToolbar bottomToolBar;

    private TextView quickWordBtn; // 快捷短语

    private GoogleIconTextView principalCloseImg; // 负责人删除

    private GoogleIconTextView principalCloseNoValueImg;

    private GoogleIconTextView timeImg;

    private ImageView relateRecordHeadImg;// 关联记录头像
    /**
     * Record key read from the intent; it goes into the detail query criteria, into entityData on
     * save and into the result intent.
     */
    private String activityId;
    /**
     * Account and contact ids start from the intent, are overwritten by the loaded record
     * ("-value" keys), by the selection screen and by fetchRelateRecordContent, and are sent as
     * entityData on save.
     */
    private String accountId;
    private String accountName;
    private String contactId;
    private String contactName;
    private String phoneNumber;

    /**
     * "0" or "1" as a string; read from the intent, rewritten by toggleComplete, and it decides
     * whether selectedTime is saved as the begin time or the end time.
     */
    private String finished;
    // 是否为首页
    private boolean isHomePager;
    /**
     * Mirrors finished as a boolean: applyCompletionState sets it true for completed records and
     * toggleComplete flips it.
     */
    private boolean isComplete = false;

    /**
     * Parsed detail response; only the first row is used.
     */
    private DynamicListViewJsonEntity listViewData;

    /**
     * The value "EventListView" makes the load use the current time as selectedTime, mark the
     * event complete and start location.
     */
    private String fromPage;

    /**
     * Kept in the same order as followupProgressItems, so a menu position indexes both the label
     * and its numeric value.
     */
    private List<PickListEntry> pickListEntries;
    private String[] followupProgressItems;
    private LinearLayout scheduleLay;
    private View scheduleSplit;
    private TextView scheduleContent;
    /**
     * Numeric value of the chosen follow-up progress; sent as progressValue and compared with
     * "trackProgress-value" in handleBackPress.
     */
    private int progressValue;
    /**
     * 是否必填跟进进度
     */
    private String mustFlag = "false";

    // 原数据Map
    private Map<String, String> originalData;

    /**
     * Content, endTime, beginTime and finishedState hold the values as loaded from the record; the
     * edited text is read from contentEt when saving.
     */
    private String content;
    private String endTime;
    private String beginTime;
    private String finishedState;
    /**
     * Current time captured once in initIntentData as a string; reused as the default selectedTime
     * and as the "now" reference in setReminderMinutes.
     */
    private String nowTime;
    /**
     * The time shown on currentTimeBtn; submitEvent copies it into beginTimeValue when finished is
     * "0" or into endTimeValue when it is "1".
     */
    private String selectedTime;
    /**
     * Reminder lead time in minutes as a string; null means no reminder, and "-1" from the server
     * is shown as no reminder as well.
     */
    private String reminderMinutes;
    /**
     * Holds the user id (from "principalId-value" or ContactBean.getUserId), while principalText
     * shows the display name.
     */
    private String principalId;
    /**
     * Related record text as "label:::value"; displayed with ":::" replaced by " - ".
     */
    private String relateRecordValue;
    private String relateId;
    /**
     * Record kind; 4 switches the module to "Task" and 6 to "Feed", and both skip follow-up
     * progress.
     */
    private int systemTypeCode;
    /**
     * Private and only set here, so save requests always send an empty shareAll.
     */
    private String shareAll = "";

    /**
     * Filled from selectedTime only inside submitEvent; whichever one is not set there stays null
     * and is sent through DateUtils2.toTimestamp as is.
     */
    private String endTimeValue;
    private String beginTimeValue;
    private View tagSplit;

    /**
     * Rebuilt on every showReminderMenu call, so the labels always follow the current language.
     */
    private ArrayList<String> reminderItems;
    /**
     * Short display labels; the full texts kept in a parallel list decide what is inserted.
     */
    private ArrayList<String> quickWordItems;

    private String pendingCode;

    /**
     * 位置
     */
    private static String location;
    /**
     * 定位数据
     */
    private static String locationData;

    /**
     * Location listener registered on every LocationClient that startLocation creates.
     */
    LocationListener2 locationListener = new LocationListener2("eventEditActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters: findViews must come before initIntentData, which writes to
        // typeTitleText and the layouts, and initIntentData must come before loadEventDetail,
        // which needs activityId and entityName.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_activity);
        // Binds ReminderService with this action; the matching unbindService is in onDestroy.
        Intent intent = new Intent(this, ReminderService.class);
        intent.setAction("com.velnorel.android.activity.pushchat.REMINDER");
        bindService(intent, reminderConnection, BIND_AUTO_CREATE);

        findViews();
        // Starts the follow-up options request; it runs alongside the detail request, so either
        // response may arrive first, and each one may write progressValue.
        loadFollowupProgressOptions();
        initIntentData();
        loadEventDetail();

        // 绑定点击事件
        bindClickListeners();
    }

    /**
     * 加载事件详情
     */
    private void loadEventDetail() {
        // Reads one row (firstResult 0, maxResults 1) of entityName, which initIntentData may
        // already have switched to "Task" or "Feed".
        RequestParams params = new RequestParams();
        params.put("firstResult", 0);
        params.put("maxResults", 1);
        params.put("entityName", entityName);

        // Requested columns joined with "@@@"; in the response a plain key such as "accountId"
        // carries the display text and the "-value" key carries the id.
        params.put(
                "fieldNames",
                "contactId@@@accountId@@@content@@@createdBy@@@principalId@@@trackProgress@@@reminderMinutes@@@finished@@@location@@@voiceFileUrl@@@tags@@@photoFileUrl@@@attachmentFileUrl@@@endTime@@@beginTime@@@locationData@@@relatedActivityId.content@@@relatedActivityId.createdBy@@@isPrivate"
                        + "@@@relatedActivityId@@@relatedActivityId.createdOn@@@relateId@@@relateRecordContent@@@systemTypeCode");
        // The criteria string puts activityId in quotes through String.format, e.g. activityId
        // "abc" gives " (activityId='abc') order by createdOn desc ".
        params.put("criteria",
                String.format(" (activityId='%s') order by createdOn desc ", activityId));

        // Every UI update below runs in this callback, after onCreate has returned.
        HttpUtils.sendRequest("mobileApp/queryListView", params, new WiseResponseHandler() {

            @Override
            public void onSuccess(String response) {

                // 错误信息
                if (JsonUtils.isError(response)) {
                    // A server error shows its message and leaves the form as findViews and
                    // initIntentData set it.
                    Toast.makeText(EventEditActivity.this,
                            JsonUtils.getErrorMessage(response, ""), Toast.LENGTH_SHORT).show();

                } else {
                    LogUtils.d("response", response);
                    listViewData = JsonUtils.toListViewEntity(response);
                    // Only a non-empty data list fills the form; otherwise the "temporarilyNoData"
                    // toast is shown at the end.
                    if (listViewData != null && listViewData.getData() != null
                            && listViewData.getData().size() > 0) {

                        // Keeps a reference to the loaded row; handleBackPress compares the
                        // current fields against it.
                        originalData = listViewData.getData().get(0);

                        // 绑定动态列表数据
                        DynamicListViewFiller.bindFields(listViewData, "event_phone_", activityLay);

                        // 语音文件地址
                        String voiceFileUrl =
                                listViewData.getData().get(0).get("voiceFileUrl");
                        // 照片地址
                        String photoFileUrl =
                                listViewData.getData().get(0).get("photoFileUrl");
                        // 附件地址
                        String attachmentFileUrl =
                                listViewData.getData().get(0).get("attachmentFileUrl");

                        // 提醒时间
                        reminderMinutes =
                                listViewData.getData().get(0).get("reminderMinutes");

                        // 负责人名称
                        String principalId =
                                listViewData.getData().get(0).get("principalId");

                        // 负责人ID
                        String principalIdValue =
                                listViewData.getData().get(0).get("principalId-value");

                        // 位置
                        String location = listViewData.getData().get(0).get("location");

                        // 定位数据
                        String locationData =
                                listViewData.getData().get(0).get("locationData");
                        // 关联实体id
                        String relatedId =
                                listViewData.getData().get(0).get("relatedActivityId");

                        // 关联记录内容
                        String relateContent =
                                listViewData.getData().get(0)
                                        .get("relatedActivityId.content");

                        // 关联记录创建人
                        String relateCreateBy =
                                listViewData.getData().get(0)
                                        .get("relatedActivityId.createdBy");

                        // 关联记录创建时间
                        String relateCreateTime =
                                listViewData.getData().get(0)
                                        .get("relatedActivityId.createdOn");

                        // 关联记录头像
                        String relateCreateImage =
                                listViewData.getData().get(0)
                                        .get("relatedActivityId.myAvatar");

                        // 标签
                        String tags = listViewData.getData().get(0).get("tags");

                        // 跟进进度
                        String trackProgress =
                                listViewData.getData().get(0).get("trackProgress");

                        // The label ("trackProgress") is shown, while the numeric "-value" is
                        // parsed into progressValue.
                        String trackProgressValue =
                                listViewData.getData().get(0).get("trackProgress-value");

                        // These locals shadow the fields of the same name; the fields are written
                        // only in the related record branch below.
                        String relateId =
                                listViewData.getData().get(0).get("relateId-value");
                        String relateRecordValue =
                                listViewData.getData().get(0).get("relateRecordContent");
                        content = listViewData.getData().get(0).get("content");
                        endTime = listViewData.getData().get(0).get("endTime");
                        beginTime = listViewData.getData().get(0).get("beginTime");
                        finishedState = listViewData.getData().get(0).get("finished");
                        // accountName and contactName take the display text, accountId and
                        // contactId take the "-value" ids, replacing the intent values read
                        // earlier.
                        accountName = listViewData.getData().get(0).get("accountId");
                        contactName = listViewData.getData().get(0).get("contactId");
                        contactId = listViewData.getData().get(0).get("contactId-value");
                        accountId = listViewData.getData().get(0).get("accountId-value");

                        // 附件大小
                        String attachmentSizes =
                                listViewData.getData().get(0).get("attachmentFileSizes");
                        // 语音文件播放时长
                        String voiceLengths =
                                listViewData.getData().get(0).get("voiceDurations");

                        String isPrivate = listViewData.getData().get(0).get("isPrivate");

                        // Replaces the intent code with the stored one; a missing or non-numeric
                        // value makes Integer.parseInt throw NumberFormatException.
                        systemTypeCode =
                                Integer.parseInt(listViewData.getData().get(0)
                                        .get("systemTypeCode"));

                        String systemTypeCodeValue =
                                listViewData.getData().get(0)
                                        .get("systemTypeCode-label");

                        // Resets the title with the server label, replacing the title
                        // initIntentData built from the intent code.
                        typeTitleText.setText(LanguageManager.translate("edit") + systemTypeCodeValue);

                        // 分享信息
                        String sharingAt =
                                listViewData.getData().get(0).get("sharingAt");
                        // Sharing targets come back as a map from id to name; the id prefix
                        // decides the list.
                        Map<String, String> sharedList =
                                JsonUtils.toMap(listViewData.getData().get(0).get("sharingAtId"));

                        // Ids starting with "027-" go to userIds, "030-" to bizUnitIds and "023-"
                        // to roleIds, with the matching names; the lists were created in findViews
                        // and are sent again on save.
                        if (sharedList != null) {
                            for (String k : sharedList.keySet()) {
                                if (k.startsWith("027-")) {
                                    userIds.add(k);
                                    displayNames.add(sharedList.get(k));
                                }
                                if (k.startsWith("030-")) {
                                    bizUnitIds.add(k);
                                    bizUnitNames.add(sharedList.get(k));
                                }
                                if (k.startsWith("023-")) {
                                    roleIds.add(k);
                                    roleNames.add(sharedList.get(k));
                                }
                            }
                        }
                        // 有关联记录时显示
                        if (relatedId != null && !relatedId.equals("")) {
                            // The related activity card is shown only when "relatedActivityId" is
                            // non-empty.
                            relativeRecordLay.setVisibility(View.VISIBLE);
                            relateRecordContentText.setText(relateContent);
                            relateRecordCreatedBy.setText(relateCreateBy);
                            setTimeText(relateCreateTime, relateRecordCreatedOn);

                            // 设置头像
                            loadAvatar(relateCreateImage, relateRecordHeadImg);
                        }

                        // 判断照片是否存在，如果存在则显示
                        if (photoFileUrl != null && !"".equals(photoFileUrl)) {
                            // The stored value is a list split by FileTransfer.tripleBarPattern;
                            // each path is added to photoPaths and to the grid.
                            photoContainer.setVisibility(View.VISIBLE);
                            String[] photoFileUrlArray =
                                    photoFileUrl
                                            .split(FileTransfer.tripleBarPattern);
                            for (String pFUrl : photoFileUrlArray) {
                                photoPaths.add(pFUrl);
                                addPhoto(
                                        photoContainer, pFUrl, "fileUri");
                            }
                        }

                        // 判断附件是否存在，如果存在则显示
                        if (attachmentFileUrl != null && !"".equals(attachmentFileUrl)
                                && attachmentSizes != null && !"".equals(attachmentSizes)) {
                            // URLs and sizes are paired by index, e.g. "a|||b" with "10|||20"; the
                            // sizes array must be at least as long as the URL array or the loop
                            // throws ArrayIndexOutOfBoundsException.
                            attachContainer.setVisibility(View.VISIBLE);
                            String[] attachFileArray =
                                    attachmentFileUrl.split(FileTransfer.tripleBarPattern);
                            String[] attachDataArray =
                                    attachmentSizes
                                            .split(FileTransfer.tripleBarPattern);
                            for (int i = 0; i < attachFileArray.length; i++) {
                                // Maps each existing URL to itself, so sendSaveRequest's lookup by
                                // attach path finds files that are already on the server and does
                                // not count them as failed uploads.
                                attachUrlMap.put(attachFileArray[i], attachFileArray[i]);
                                addAttach(
                                        attachContainer, attachFileArray[i], attachDataArray[i],
                                        "attachPathUrl");
                            }
                        }

                        // 判断语音是否存在，如果存在则显示
                        if (voiceFileUrl != null && !"".equals(voiceFileUrl) && voiceLengths != null
                                && !"".equals(voiceLengths)) {
                            // Voice files follow the same index pairing as attachments, with
                            // durations in place of sizes.
                            voiceContainer.setVisibility(View.VISIBLE);
                            String[] voiceFileArray =
                                    voiceFileUrl.split(FileTransfer.tripleBarPattern);
                            String[] voiceDataArray =
                                    voiceLengths
                                            .split(FileTransfer.tripleBarPattern);
                            for (int i = 0; i < voiceFileArray.length; i++) {
                                // Existing voice URLs map to themselves for the same upload check
                                // in sendSaveRequest.
                                voiceUrlMap.put(voiceFileArray[i], voiceFileArray[i]);
                                addVoice(
                                        voiceContainer, voiceFileArray[i], voiceDataArray[i],
                                        "voicePathUrl");
                            }
                        }

                        // 标签不为空的时候
                        if (!"".equals(tags) && tags != null) {
                            // Writes the inherited tags field, which is sent as entityData "tags"
                            // and compared in handleBackPress.
                            EventEditActivity.this.tags = tags;
                            tagContent.setText(tags);
                            tagsLay.setVisibility(View.VISIBLE);
                            tagSplit.setVisibility(View.VISIBLE);
                        } else {
                            tagsLay.setVisibility(View.GONE);
                            tagSplit.setVisibility(View.GONE);
                        }

                        // Shows the stored progress label and keeps its numeric value; a
                        // non-numeric "trackProgress-value" throws NumberFormatException.
                        if (!"".equals(trackProgress) && trackProgress != null) {
                            progressValue = Integer.parseInt(trackProgressValue);
                            scheduleContent.setText(trackProgress);
                            scheduleLay.setVisibility(View.VISIBLE);
                            scheduleSplit.setVisibility(View.VISIBLE);
                        }

                        // 关联记录不为空的时候
                        if (!"".equals(relateId) && relateId != null) {
                            // Only here are the shadowed related record values copied into the
                            // fields that are saved.
                            EventEditActivity.this.relateRecordValue = relateRecordValue;
                            EventEditActivity.this.relateId = relateId;
                            // e.g. "A:::B" is shown as "A - B".
                            relateRecordContent.setText(relateRecordValue.replace(":::", " - "));
                            relateRecordCloseImg.setVisibility(View.VISIBLE);
                            relateRecordCloseNoValueImg.setVisibility(View.GONE);
                        } else {
                            // 关联记录内容显示为无值的时候
                            relateRecordCloseImg.setVisibility(View.GONE);
                            relateRecordCloseNoValueImg.setVisibility(View.VISIBLE);
                        }

                        // 提醒时间不为空和不为-1的时候
                        if (!"".equals(reminderMinutes) && reminderMinutes != null
                                && !"-1".equals(reminderMinutes)) {

                            // Converts minutes to a label by range: 30 gives "30" + minutesAgo,
                            // 120 gives 120/60 = 2 hoursAgo, 1440 gives 1440/24/60 = 1 daysAgo, 0
                            // gives timeReminder; a negative value other than -1 matches no branch
                            // and leaves the text unchanged.
                            currentTimeBtn.setVisibility(View.VISIBLE);
                            int minites = Integer.parseInt(reminderMinutes);
                            if (minites < 60 && minites > 0) {
                                currentTimeBtn.setText(minites
                                        + LanguageManager.translateWithFallback("minutesAgo", "reminder"));
                            } else if (minites >= 60 && minites <= 360) {
                                currentTimeBtn.setText(minites
                                        / 60
                                        + LanguageManager.translateWithFallback("hoursAgo", "reminder"));
                            } else if (minites > 360) {
                                currentTimeBtn.setText(minites
                                        / 24
                                        / 60
                                        + LanguageManager.translateWithFallback("daysAgo", "reminder"));
                            } else if (minites == 0) {
                                currentTimeBtn.setText(LanguageManager.translate("timeReminder"));
                            }

                        } else {
                            // No reminder clears the button text but keeps the button visible; the
                            // time is filled in later by applyCompletionState or the feed branch.
                            currentTimeBtn.setText("");
                            currentTimeBtn.setVisibility(View.VISIBLE);
                        }

                        // 提醒时间不为空和不为-1的时候
                        if (!"".equals(reminderMinutes) && reminderMinutes != null
                                && !"-1".equals(reminderMinutes)) {
                            // Same minute-to-label conversion, written to timeContent, the text
                            // that showReminderMenu passes as the current selection.
                            timeContent.setVisibility(View.VISIBLE);
                            int minites = Integer.parseInt(reminderMinutes);
                            if (minites < 60 && minites > 0) {
                                timeContent.setText(minites
                                        + LanguageManager.translateWithFallback("minutesAgo", "reminder"));
                            } else if (minites >= 60 && minites <= 360) {
                                timeContent.setText(minites
                                        / 60 + LanguageManager.translateWithFallback("hoursAgo", "reminder"));
                            } else if (minites > 360) {
                                timeContent.setText(minites
                                        / 24 / 60
                                        + LanguageManager.translateWithFallback("daysAgo", "reminder"));
                            } else if (minites == 0) {
                                timeContent.setText(LanguageManager.translate("timeReminder"));
                            }
                        } else {
                            // No reminder hides timeContent but still sets the "noReminder" text,
                            // which the reminder menu uses as its preselected entry.
                            timeContent.setText(LanguageManager.translate("noReminder"));
                            timeContent.setVisibility(View.GONE);
                        }

                        // 已完成：从待办列表进入时使用当前时间，否则使用原完成时间
                        if (finished.equals("1")) {
                            if (!"".equals(fromPage) && fromPage != null
                                    && "EventListView".equals(fromPage)) {
                                selectedTime = nowTime;
                            } else {
                                if (endTime != null && !endTime.equals("")) {
                                    // 完成时间
                                    selectedTime = endTime;
                                }
                            }
                        } else if (finished.equals("0")) {
                            // 未完成：从待办列表进入时使用当前时间，否则使用原开始时间
                            if (!"".equals(fromPage) && fromPage != null
                                    && "EventListView".equals(fromPage)) {
                                selectedTime = nowTime;
                            } else {
                                if (beginTime != null && !beginTime.equals("")) {
                                    // 开始时间
                                    selectedTime = beginTime;
                                }
                            }
                        }

                        // Converts emoji codes in the stored content into spans before putting it
                        // in the editor.
                        if (!"".equals(content) || content != null) {
                            SpannableString spannableString = EmojiManager.getInstance()
                                    .toEmojiSpannable(EventEditActivity.this, content);
                            contentEt.setText(spannableString);
                        }

                        // Feed posts (code 6) show the current time as fixed text and hide status,
                        // customer, completion time, related record and progress.
                        if (systemTypeCode == 6) {

                            // 直接显示当前时间
                            setTimeText(nowTime, currentTimeBtn);
                            currentTimeBtn.setClickable(false);
                            statusText.setVisibility(View.GONE);
                            statusImg.setVisibility(View.GONE);
                            peopleContentParentLay.setVisibility(View.GONE);

                            accomplishTimeRl.setVisibility(View.GONE);
                            relateRecordRl.setVisibility(View.GONE);
                            scheduleLay.setVisibility(View.GONE);
                            scheduleSplit.setVisibility(View.GONE);

                        } else {
                            // 设置完成状态
                            applyCompletionState();
                        }

                        // accountId contactId 不为空
                        if ((accountId != null && !"".equals(accountId))
                                || (contactId != null && !"".equals(contactId))) {
                            // The clear icon replaces the "no value" icon once either an account
                            // or a contact id exists.
                            customCloseImg.setVisibility(View.VISIBLE);
                            customNoValueImg.setVisibility(View.GONE);
                        }

                        // 显示客户联系人名称
                        if (!"".equals(accountName) && !"".equals(contactName)
                                && accountName != null && contactName != null) {

                            // Customer label: "account - contact" when both exist, otherwise the
                            // one present, otherwise the "relateAccount" placeholder.
                            customContent.setText(accountName + " - " + contactName);
                        } else if (accountName != null && !accountName.equals("")) {
                            peopleContentParentLay.setVisibility(View.VISIBLE);

                            customContent.setText(accountName);
                        } else if (contactName != null && !contactName.equals("")) {

                            customContent.setText(contactName);
                        } else if (accountName == null && contactName == null || "".equals(accountName)
                                && "".equals(contactName)) {

                            customContent.setText(LanguageManager.translate("relateAccount"));
                        }
                        // 负责人不为空
                        if (principalId != null && !"".equals(principalId)) {
                            // The local principalId holds the display name and principalIdValue
                            // the id, so the field gets the id and the static text view the name.
                            EventEditActivity.this.principalId = principalIdValue;
                            principalLay.setVisibility(View.VISIBLE);
                            EventEditActivity.principalText.setText(principalId);
                        }
                        // Copies the stored address and coordinates into the static fields used on
                        // save and in handleBackPress.
                        if (!"".equals(location) && location != null) {
                            EventEditActivity.location = location;
                            locationLay.setVisibility(View.VISIBLE);
                            EventEditActivity.locationText.setText(location);
                        }

                        if (!"".equals(locationData) && locationData != null) {
                            EventEditActivity.locationData = locationData;
                        }

                        // 判断是否从待办事项页跳转过来，如果是，请求定位并赋值
                        if ((!"".equals(fromPage) && fromPage != null && "EventListView"
                                .equals(fromPage))) {
                            // Opening from the to-do list refreshes the location right away; a fix
                            // delivered through setLocation replaces the stored address.
                            isLocated = true;
                            startLocation();
                        }

                        // isComplete is forced false first, so toggleComplete always ends in the
                        // completed state, with finished "1" and selectedTime set to the current
                        // time.
                        if (isHomePager) {
                            // 设置完成
                            isComplete = false;
                            toggleComplete();
                        }

                    } else {
                        Toast.makeText(EventEditActivity.this,
                                LanguageManager.translate("temporarilyNoData"), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
    }

    /**
     * 设置头像
     *
     * @param createImage 头像地址
     * @param iconImg     图片
     */
    private void loadAvatar(String createImage, ImageView iconImg) {
        // Does nothing for a null or empty URL, so the view keeps its layout image; otherwise the
        // encoded URL is stored as the view tag and the default avatar serves as both placeholder
        // and error image.
        if (createImage != null && !"".equals(createImage)) {
            iconImg.setTag(FileTransfer.encodeFileUrl(createImage));
            ImageLoader.displayImageWithError(this, iconImg,
                    createImage, R.drawable.default_avatar,
                    R.drawable.default_avatar);
        }
    }

    /**
     * 设置完成状态
     */
    private void applyCompletionState() {
        // Three cases: coming from "EventListView" forces completed with the current time; "0"
        // shows to-do with the begin time; "1" shows completed with the end time; an empty or null
        // state changes nothing.
        if (!"".equals(finishedState) && finishedState != null) {
            // 判断是否来自待办事项页面
            if (!"".equals(fromPage) && fromPage != null && "EventListView".equals(fromPage)) {
                // 设置完成状态
                isComplete = true;
                // 将 时间隐藏
                timeImg.setVisibility(View.GONE);
                // Completed events hide the reminder row and clear reminderMinutes, so a save
                // sends no reminder.
                timeContent.setVisibility(View.GONE);
                reminderMinutes = null;

                // 设置已完成样式
                timeContent.setText(LanguageManager.translate("noReminder"));
                statusImg.setText("\ue834");
                setTimeText(nowTime, currentTimeBtn);
                statusText.setText(LanguageManager.translate("complete"));

            } else if (finishedState.equals("0")) {
                // An open event keeps the reminder row visible and shows its begin time on the
                // button.
                timeImg.setVisibility(View.VISIBLE);
                timeContent.setVisibility(View.VISIBLE);
                statusImg.setText("\ue835");
                statusText.setText(LanguageManager.translate("todo"));
                // 显示开始时间
                setTimeText(beginTime, currentTimeBtn);
            } else if (finishedState.equals("1")) {
                // 设置完成状态
                isComplete = true;
                // 将 时间隐藏
                timeImg.setVisibility(View.GONE);
                timeContent.setVisibility(View.GONE);
                reminderMinutes = null;

                // 设置完成样式
                timeContent.setText(LanguageManager.translate("noReminder"));
                statusImg.setText("\ue834");
                // A completed record shows its stored end time rather than the current time.
                setTimeText(endTime, currentTimeBtn);
                statusText.setText(LanguageManager.translate("complete"));

            }
        }
    }

    /**
     * 设显示时间
     *
     * @param createdOn    时间，如 2014-02-20 10:42:16
     * @param timeView     时间显示的文本
     */
    private void setTimeText(String createdOn, TextView timeView) {
        // Null or empty input leaves the view unchanged; otherwise the character at index 10 is
        // passed as the separator, e.g. "2014-02-20 10:42:16" passes " ", and a string shorter
        // than 11 characters throws.
        if (createdOn != null && !createdOn.equals("")) {
            DateUtils.setFriendlyTime(timeView, createdOn, createdOn.substring(10, 11));
        }
    }

    /**
     * 初始化从上一个页面传过来的数据
     */
    private void initIntentData() {
        // shareType is inherited; nowTime is then taken once from DateUtils.getCurrentDateTime and
        // used as "now" for the rest of the screen's life.
        shareType = "NewEventShare";
        // 当前的系统时间
        nowTime = DateUtils.getCurrentDateTime();

        Intent intent = getIntent();
        accountId = intent.getStringExtra("accountId");
        accountName = intent.getStringExtra("accountName");
        contactId = intent.getStringExtra("contactId");

        contactName = intent.getStringExtra("contactName");

        phoneNumber = intent.getStringExtra("phoneNumber");
        // 活动ID
        activityId = intent.getStringExtra("activityId");
        // 是否完成
        finished = intent.getStringExtra("finished");
        // 判断是从哪个页面跳转
        fromPage = intent.getStringExtra("fromPage");

        // 是否为首页，点击完成进来
        isHomePager = intent.getBooleanExtra("isHomePager", false);

        // Defaults to 0, which matches no case, so the title stays empty until the detail response
        // sets it.
        systemTypeCode = intent.getIntExtra("systemTypeCode", 0);

        // Sets the title and which rows are visible from the intent code before the detail
        // arrives; visits (2) show the location row and tasks (4) the person in charge row.
        switch (systemTypeCode) {
            case 1:
                typeTitleText.setText(LanguageManager.translate("edit") + LanguageManager.translate("activityTypePhone"));
                break;
            case 2:
                locationLay.setVisibility(View.VISIBLE);
                typeTitleText.setText(LanguageManager.translate("edit") + LanguageManager.translate("activityTypeVisit"));
                break;
            case 4:
                principalLay.setVisibility(View.VISIBLE);
                typeTitleText.setText(LanguageManager.translate("edit") + LanguageManager.translate("activityTypeTask"));

                // Tasks are loaded from the "Task" entity and have no follow-up progress.
                entityName = "Task";
                scheduleLay.setVisibility(View.GONE);
                scheduleSplit.setVisibility(View.GONE);
                break;
            case 5:
                typeTitleText.setText(LanguageManager.translate("edit") + LanguageManager.translate("todo"));
                break;
            case 6:
                typeTitleText.setText(LanguageManager.translate("edit") + LanguageManager.translate("freshNews"));

                // Feed posts are loaded from the "Feed" entity.
                entityName = "Feed";
                scheduleLay.setVisibility(View.GONE);
                scheduleSplit.setVisibility(View.GONE);
                break;
            case 7:
                typeTitleText.setText(LanguageManager.translate("edit") + LanguageManager.translate("activityTypeOther"));
                break;
            case 8:
                typeTitleText.setText(LanguageManager.translate("edit") + LanguageManager.translate("activityTypeOnlineCommunication"));
                break;
            case 9:
                typeTitleText.setText(LanguageManager.translate("edit") + LanguageManager.translate("activityTypeEmail"));
                break;

        }

        // Feed posts also hide the quick phrase button; every other code shows it.
        if (systemTypeCode == 6) {
            quickWordBtn.setVisibility(View.GONE);
            scheduleLay.setVisibility(View.GONE);
            scheduleSplit.setVisibility(View.GONE);
        } else {
            quickWordBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // All these views route to onClick below, which switches on the view id.
        backBtn.setOnClickListener(this);
        statusImg.setOnClickListener(this);
        currentTimeBtn.setOnClickListener(this);
        locationLay.setOnClickListener(this);
        peopleContentParentLay.setOnClickListener(this);
        mainEdit.setOnClickListener(this);

        tagsCloseImg.setOnClickListener(this);
        relateRecordCloseImg.setOnClickListener(this);
        customCloseImg.setOnClickListener(this);
        positionCloseImg.setOnClickListener(this);
        statusText.setOnClickListener(this);
        currentTimeBtn.setOnClickListener(this);
        principalLay.setOnClickListener(this);
        relateRecordRl.setOnClickListener(this);
        quickWordBtn.setOnClickListener(this);
        principalCloseImg.setOnClickListener(this);
        timeImg.setOnClickListener(this);
        scheduleLay.setOnClickListener(this);

        // The save button uses ThrottledClickListener, which passes a click on through
        // onSingleClick, in addition to the uploadReady check inside submitEvent.
        saveBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick(View v) {
                submitEvent();
            }
        });
    }

    /**
     * 提交事件
     */
    private void submitEvent() {
        // 可提交
        if (uploadReady) {

            // 内容
            String content = contentEt.getText().toString().trim();
            // Runs only while the inherited uploadReady is true; the local principalText shadows
            // the static view and reads its current text.
            String principalText = EventEditActivity.principalText.getText().toString().trim();

            // 根据完成状态设置开始或结束时间
            if (finished.equals("0")) {
                // finished "0" saves selectedTime as the begin time and "1" as the end time; the
                // other value keeps whatever it held.
                beginTimeValue = selectedTime;
            } else if (finished.equals("1")) {
                endTimeValue = selectedTime;
            }

            // 如果是新鲜事，开始时间和结束时间都使用所选时间
            if (systemTypeCode == 6) {
                // Feed posts save the same time as both begin and end.
                endTimeValue = selectedTime;
                beginTimeValue = selectedTime;
            }
            // The text still equal to the "followupProgress" placeholder means no progress was
            // chosen.
            String scheduleStr = scheduleContent.getText().toString();
            if (!"".equals(content) && content != null) {

                // Checks in order: empty content, StringUtils2.containsValidChar returning true
                // (emoji toast), required progress still unset, and for tasks a person in charge
                // still showing the placeholder.
                if (StringUtils2.containsValidChar(content)) {
                    ToastUtils
                            .showToast(EventEditActivity.this,
                                    LanguageManager.translate("thirdPartyEmojisNotSupported"));
                } else if (systemTypeCode != 4 && "true".equals(mustFlag)
                        && LanguageManager.translate("followupProgress").equals(scheduleStr)) {
                    // Progress is required only when the server returned must "true", and never
                    // for tasks.
                    ToastUtils.showToast(EventEditActivity.this,
                            LanguageManager.translate("followProgressNotBeEmpty"));
                } else if (systemTypeCode != 4
                        || !LanguageManager.translate("personInCharge").equals(
                        principalText)
                        && principalText != null) {
                    // 赋值为false
                    uploadReady = false;
                    // uploadReady goes false before the request, so further taps get the
                    // "processingPleaseWait" toast until a callback or an early return in
                    // sendSaveRequest sets it back.
                    sendSaveRequest(nowTime, phoneNumber, content, accountId, contactId,
                            isComplete, pendingCode, location, null, locationData);
                } else {
                    // Reached only for tasks (code 4) whose person in charge text is still the
                    // placeholder.
                    ToastUtils.showToast(EventEditActivity.this,
                            LanguageManager.translate("thePersonInChargeCanNotBeEmpty"));
                }
            } else {

                // Empty content after trim is rejected before any other check.
                ToastUtils.showToast(EventEditActivity.this,
                        LanguageManager.translate("contentCannotEmpty"));
            }
        } else {
            // A save is already running.
            ToastUtils.showToast(EventEditActivity.this,
                    LanguageManager.translate("processingPleaseWait"));
        }
    }

    /**
     * 获取对象
     */
    private void findViews() {
        // Every view lookup lives here and must run before any method that touches the fields.
        relativeRecordLay = (RelativeLayout) findViewById(R.id.event_relative_record_lay);

        photoContainer = (PhotoDragGridView) findViewById(R.id.event_activity_photo_container_layout);
        attachContainer = (PhotoDragGridView) findViewById(R.id.event_activity_attach_container_layout);
        voiceContainer = (PhotoDragGridView) findViewById(R.id.event_activity_voice_container_layout);

        locationLay = (RelativeLayout) findViewById(R.id.event_activity_position_lay);
        principalLay = (RelativeLayout) findViewById(R.id.event_activity_principal_lay);
        positionCloseImg = (GoogleIconTextView) findViewById(R.id.event_activity_position_close);
        customCloseImg = (GoogleIconTextView) findViewById(R.id.event_activity_custom_relative_close);
        customNoValueImg = (GoogleIconTextView) findViewById(R.id.event_activity_custom_relative_no_value);
        tagsCloseImg = (GoogleIconTextView) findViewById(R.id.event_activity_tags_close);
        relateRecordCloseImg = (GoogleIconTextView) findViewById(R.id.event_activity_relate_record_close);
        relateRecordCloseNoValueImg = (GoogleIconTextView) findViewById(R.id.event_activity_relate_record_close_no_value);
        mainEdit = (RelativeLayout) findViewById(R.id.event_main_edit);
        progressBar = (ProgressBar) findViewById(R.id.event_progressbar);
        relateRecordHeadImg = (ImageView) findViewById(R.id.event_relative_record_head_img);
        tagContent = (TextView) findViewById(R.id.event_activity_tag_content);
        tagsLay = (LinearLayout) findViewById(R.id.event_activity_tags_lay);
        relateRecordContent = (TextView) findViewById(R.id.event_activity_relate_record_content);
        relateRecordRl = (RelativeLayout) findViewById(R.id.event_activity_relate_record_rl);
        relateRecordCreatedOn = (TextView) findViewById(R.id.event_relative_record_tvCreatedOn);
        principalText = (TextView) findViewById(R.id.event_activity_principal_content);
        locationText = (TextView) findViewById(R.id.event_activity_select_position);
        customContent = (TextView) findViewById(R.id.event_activity_custom_content);
        currentTimeBtn = (Button) findViewById(R.id.event_activity_current_time);
        relateRecordCreatedBy = (TextView) findViewById(R.id.event_relative_record_tvCreatedBy);
        relateRecordContentText = (TextView) findViewById(R.id.event_relative_record_tvContent);
        statusText = (TextView) findViewById(R.id.event_activity_status);
        peopleContentParentLay = (RelativeLayout) findViewById(R.id.event_activity_people_content_parent_lay);
        activityLay = (RelativeLayout) findViewById(R.id.event_activity_lay);

        backBtn = (ImageView) findViewById(R.id.event_activity_back_btn);

        saveBtn = (Button) findViewById(R.id.event_activity_save_btn);
        typeTitleText = (TextView) findViewById(R.id.event_activity_type_title_tv);
        contentEt = (EditText) findViewById(R.id.event_activity_content_et);
        statusImg = (GoogleIconTextView) findViewById(R.id.event_activity_status_img);

        informCustomImg = (GoogleIconTextView) findViewById(R.id.event_list_infrom_custom_img);
        signInImg = (GoogleIconTextView) findViewById(R.id.event_activity_sign_in_img);

        tagSplit = findViewById(R.id.event_activty_tag_split);

        // 快捷短语
        quickWordBtn = (TextView) findViewById(R.id.event_activity_quick_word_btn);

        principalCloseImg = (GoogleIconTextView) findViewById(R.id.event_activity_principal_close);

        principalCloseNoValueImg = (GoogleIconTextView) findViewById(R.id.event_activity_principal_close_no_value);
        timeImg = (GoogleIconTextView) findViewById(R.id.event_activity_time_img);
        timeContent = (TextView) findViewById(R.id.event_activity_time_content);

        accomplishTimeRl = (RelativeLayout) findViewById(R.id.event_activity_accomplish_time_rl);

        // 进度相关
        scheduleLay = (LinearLayout) findViewById(R.id.event_activity_event_schedule_lay);
        scheduleSplit = findViewById(R.id.event_activty_event_schedule_split);
        scheduleContent = (TextView) findViewById(R.id.event_activity_event_schedule_content);

        // 多语言页面数据翻译
        saveBtn.setText(LanguageManager.translate("save"));
        // These placeholder texts double as "unset" markers: submitEvent and sendSaveRequest
        // compare scheduleContent and principalText with the same translations.
        contentEt.setHint(LanguageManager.translate("enterContent"));
        quickWordBtn.setText(LanguageManager.translate("quickPhrase"));
        scheduleContent.setText(LanguageManager.translate("followupProgress"));
        statusText.setText(LanguageManager.translate("todo"));
        timeContent.setText(LanguageManager.translate("noReminder"));
        customContent.setText(LanguageManager.translate("relateAccount"));
        relateRecordContent.setText(LanguageManager.translate("relateBusiness"));
        principalText.setText(LanguageManager.translate("personInCharge"));

        bottomToolBar = (WorkToolbar) findViewById(R.id.event_activity_bottom_tool_bar);
        // The toolbar writes into contentEt and reports its actions back to this activity as its
        // listener.
        bottomToolBar.setInputEditText(contentEt);
        bottomToolBar.setOnWorkToolBarListeners(EventEditActivity.this);

        // The share lists are created empty here, before the detail response adds the stored
        // sharing targets to them.
        userIds = new ArrayList<String>();
        displayNames = new ArrayList<String>();
        bizUnitIds = new ArrayList<String>();
        bizUnitNames = new ArrayList<String>();
        roleIds = new ArrayList<String>();
        roleNames = new ArrayList<String>();

        // Requests focus and the keyboard as soon as the views exist.
        showSoftKeyboard();
    }

    /**
     * 显示键盘
     */
    public void showSoftKeyboard() {
        // Makes the editor focusable in touch mode and focuses it before asking InputMethodManager
        // for the soft keyboard.
        contentEt.setFocusableInTouchMode(true);
        contentEt.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) contentEt.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(contentEt, 0);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; this switch then handles the ids of this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.event_activity_back_btn:
                handleBackPress();
                break;

            case R.id.event_main_edit:
                showSoftKeyboard();
                break;
            case R.id.event_activity_quick_word_btn:
                showQuickWordMenu(v);
                break;

            // 点击定位
            case R.id.event_activity_position_lay:
                // Tapping the location row only starts a new location when isLocated is true.
                if (isLocated) {
                    locationLay.setVisibility(View.VISIBLE);

                    // 开始定位
                    startLocation();
                }
                break;

            // 点击定位关闭
            case R.id.event_activity_position_close:
                // Clearing the location nulls both the address and the coordinates, so the save
                // sends null for both, and allows a new location to be requested.
                positionCloseImg.setVisibility(View.GONE);
                locationText.setText(LanguageManager.translate("insertAddress"));
                locationData = null;
                location = null;
                isLocated = true;
                break;

            // 进度
            case R.id.event_activity_event_schedule_lay:

                // Opens the progress picker with the current label preselected.
                showFollowupProgressMenu(v);

                break;
            // 关闭标签
            case R.id.event_activity_tags_close:
                // Nulling tags makes the save send null and makes handleBackPress compare against
                // "".
                tagSplit.setVisibility(View.GONE);
                tagsLay.setVisibility(View.GONE);
                tagContent.setText("");
                tags = null;
                break;

            case R.id.event_activity_status_img:
                // The status icon and the status text both toggle completion.
                toggleComplete();
                break;
            case R.id.event_activity_status:
                // 切换完成状态
                toggleComplete();
                break;
            // The picked time is checked against the current clock: a completed event must be
            // before now, an open one after now; a rejected value leaves selectedTime unchanged.
            case R.id.event_activity_current_time:
                // 启动时间选择
                PickerUtils.showDateTimeDialog(EventEditActivity.this, true,
                        new PickerUtils.ValueCallback2() {

                            @Override
                            public void onValueSelected(String value) {

                                // 当前时间
                                long dateTime = DateUtils.parseDateTime(DateUtils.getCurrentDateTime())
                                        .getTime();

                                // 选择的时间
                                long currentDate = DateUtils.parseDateTimeMinute(value).getTime();

                                // Completed events need a past time, e.g. 09:00 is accepted at
                                // 10:00, while 11:00 shows "setTimeNotGreaterThanCurrentTime".
                                if (finished.equals("1")) {
                                    if (currentDate < dateTime) {
                                        selectedTime = value;
                                        setTimeOnButton(value);
                                    } else {

                                        ToastUtils.showToast(EventEditActivity.this,
                                                LanguageManager.translate("setTimeNotGreaterThanCurrentTime"));
                                    }
                                } else {
                                    // Open events need a future time; equal to now is rejected
                                    // too, because the comparison is strict.
                                    if (currentDate > dateTime) {
                                        selectedTime = value;
                                        setTimeOnButton(value);
                                    } else {

                                        ToastUtils.showToast(EventEditActivity.this,
                                                LanguageManager.translate("setTimeNotLessThanCurrentTime"));
                                    }
                                }
                            }
                        });

                break;
            // Hides the keyboard before the reminder menu when some view has focus.
            case R.id.event_activity_time_img:
                // 隐藏键盘
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                showReminderMenu(v);
                break;

            case R.id.event_activity_people_content_parent_lay:
                // The customer picker opens on tab index 1; its result returns under request code
                // 1001.
                Intent intent = new Intent(this, SelectContactOrAccountActivity.class);

                intent.putExtra("pagerIndex", 1);
                intent.putExtra("selectfromActivity", "TestActivity");
                startActivityForResult(intent,
                        1001);
                ActivityTransitions.enter(this);
                break;

            // 关闭联系人账号
            case R.id.event_activity_custom_relative_close:
                // Clears both ids and shows the placeholder again, so the save sends null for
                // account and contact.
                customContent.setText(LanguageManager.translate("relateAccount"));
                customCloseImg.setVisibility(View.GONE);
                customNoValueImg.setVisibility(View.VISIBLE);
                accountId = null;
                contactId = null;
                break;
            // 关联记录
            case R.id.event_activity_relate_record_rl:
                // Fetches the related record list before opening the search screen.
                openRelateRecordSearch();

                break;

            // 关闭关联记录
            case R.id.event_activity_relate_record_close:
                // Removes the related record; the save then sends null relateId and
                // relateRecordContent.
                relateRecordCloseImg.setVisibility(View.GONE);
                relateRecordCloseNoValueImg.setVisibility(View.VISIBLE);

                relateRecordValue = null;
                relateId = null;
                relateRecordContent.setText(LanguageManager.translate("relateBusiness"));
                break;

            // 选择负责人
            case R.id.event_activity_principal_lay:
                // Single selection from the address book; the result comes back under request code
                // 1015.
                openAddressBookSelect("SingleSelection", 1015);

                break;

            // 关闭负责人
            case R.id.event_activity_principal_close:
                // Clearing the person in charge restores the placeholder text, which makes
                // submitEvent refuse to save a task.
                principalId = null;
                principalText.setText(LanguageManager.translate("personInCharge"));
                principalCloseImg.setVisibility(View.GONE);
                principalCloseNoValueImg.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 跟进进度
     *
     * @param anchor
     */
    private void showFollowupProgressMenu(View anchor) {
        // Without loaded options the menu is not shown; followupProgressItems stays null until
        // loadFollowupProgressOptions succeeds with at least one entry.
        if (followupProgressItems == null || followupProgressItems.length == 0) {
            ToastUtils.showToast(this,
                    LanguageManager.translate("nofollowupProgressTypeWasObtained"));
            return;
        }
        String selected = scheduleContent.getText().toString();
        // Copies the labels into a list for the popup; the current label is passed as the selected
        // entry.
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(followupProgressItems));
        QuickActionPopup2.showWithSelection(anchor.getContext(), anchor, list,
                LanguageManager.translate("selectFollowupProgress"), selected, new com.popup.menu.listener.ItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes both arrays because both were built in the same
                        // order from pickListEntries.
                        scheduleContent.setText(followupProgressItems[position]);
                        progressValue =
                                pickListEntries.get(position).getValue();
                    }
                });

    }

    /**
     * 选择标签
     */
    @Override
    protected void onTagClick() {
        // The tag picker gets the module name from the type code and the current tag text; the
        // result returns under the inherited UPDATE_TAG_CONTANINER request code.
        super.onTagClick();
        Intent intent = new Intent(this, SelectTagActivity.class);
        if (systemTypeCode == 4) {
            intent.putExtra("entityName", "Task");
        } else if (systemTypeCode == 6) {
            intent.putExtra("entityName", "Feed");
        } else {
            intent.putExtra("entityName", "Activity");
        }

        intent.putExtra("tags", tagContent.getText().toString());
        startActivityForResult(intent,
                UPDATE_TAG_CONTANINER);
        ActivityTransitions.enter(this);
    }

    /**
     * 关联记录
     */
    private void openRelateRecordSearch() {
        // Feed posts (code 6) cannot have a related record, so nothing happens for them.
        if (systemTypeCode != 6) {
            RequestParams params = new RequestParams();
            params.put("entityName", systemTypeCode == 4 ? "Task" : "Activity");

            // The list request uses "Task" for tasks and "Activity" for every other kind.
            HttpUtils.sendRequest("mobileApp/getRelateRecordList", params,
                    new WiseResponseHandler() {

                        @Override
                        public void onSuccess(String response) {
                            // 错误信息
                            if (JsonUtils.isError(response)) {
                                Toast.makeText(EventEditActivity.this,
                                        JsonUtils.getErrorMessage(response, ""), Toast.LENGTH_SHORT).show();
                            } else {

                                // Parsed only to check for an empty list; the raw response string
                                // is what the search screen receives.
                                List<RelateRecordEntity> relateList =
                                        JsonUtils.fromJson(response,
                                                new TypeToken<List<RelateRecordEntity>>() {
                                                });
                                if (relateList.size() < 1) {
                                    Toast.makeText(EventEditActivity.this,
                                            LanguageManager.translate("noData"), Toast.LENGTH_SHORT).show();

                                } else {
                                    Intent intent =
                                            new Intent(EventEditActivity.this,
                                                    RelateRecordSearchActivity.class);
                                    // The search screen gets the current accountId as "relatedId";
                                    // its choice comes back under 4001 with result 4002.
                                    intent.putExtra("relatedId", accountId);
                                    intent.putExtra("relateRecordList", response);
                                    startActivityForResult(intent,
                                            4001);
                                    ActivityTransitions.enter(EventEditActivity.this);
                                }

                            }
                        }
                    });
        }

    }

    /**
     * 菜单弹出框 快速短语
     *
     * @param anchor
     */
    private void showQuickWordMenu(final View anchor) {
        // Quick phrases are filtered by module name, built from the type code as in onTagClick.
        String quickWordEntityName = "Activity";
        if (systemTypeCode == 4) {
            quickWordEntityName = "Task";
        } else if (systemTypeCode == 6) {
            quickWordEntityName = "Feed";
        }
        // Phrases shared with everyone (applyToAll = 1) or created by the current user, newest
        // first.
        String criteria =
                String.format(" entityName = '"
                        + quickWordEntityName
                        + "' and (applyToAll = 1 or createdBy='%s') order by createdOn desc ",
                        WiseApplication.getUserId());
        RequestParams params = new RequestParams();
        params.put("firstResult", 0);
        // At most 100 phrases are loaded.
        params.put("maxResults", 100);
        params.put("entityName", "QuickWord");
        params.put("fieldNames", "content");
        params.put("criteria", criteria);

        HttpUtils
                .sendRequest("mobileApp/queryListView", params,
                        new WiseResponseHandler() {

                            @Override
                            public void onSuccess(String response) {

                                // 错误信息
                                if (JsonUtils.isError(response)) {
                                    Toast.makeText(EventEditActivity.this,
                                            JsonUtils.getErrorMessage(response, ""), Toast.LENGTH_SHORT).show();
                                } else {
                                    LogUtils.d("response", response);

                                    DynamicListViewJsonEntity listViewData =
                                            JsonUtils.toListViewEntity(response);
                                    // The lists are rebuilt on every tap, so edits made on the
                                    // management screen show the next time.
                                    List<Map<String, String>> dataList = listViewData.getData();
                                    quickWordItems = new ArrayList<String>();
                                    final List<String> quickWordContents = new ArrayList<String>();
                                    if (dataList.size() > 0) {
                                        for (Map<String, String> map : dataList) {
                                            // Labels are cut to 16 characters, e.g. a 20-character
                                            // phrase shows its first 16, while quickWordContents
                                            // keeps the full text that gets inserted.
                                            if (map.get("content").length() > 16) {
                                                quickWordItems.add(map.get(
                                                        "content").substring(0, 16));
                                            } else {
                                                quickWordItems.add(map.get("content"));
                                            }
                                            quickWordContents.add(map.get("content"));
                                        }
                                        // The settings entry is always appended last, even when no
                                        // phrases exist, so the menu is never empty.
                                        quickWordItems
                                                .add(LanguageManager.translateWithFallback("setting", "quickPhrase"));
                                        quickWordContents
                                                .add(LanguageManager.translateWithFallback("setting", "quickPhrase"));
                                    } else {
                                        quickWordItems
                                                .add(LanguageManager.translateWithFallback("setting", "quickPhrase"));
                                        quickWordContents
                                                .add(LanguageManager.translateWithFallback("setting", "quickPhrase"));
                                    }

                                    QuickActionPopup2.show(anchor.getContext(), anchor,
                                            quickWordItems, LanguageManager.translateWithFallback("pleaseSelect", "quickPhrase"),
                                            new com.popup.menu.listener.ItemClickListener() {

                                                @Override
                                                public void onItemClick(AdapterView<?> parent,
                                                              View view, int position, long id) {
                                                    // The position indexes quickWordContents, which is
                                                    // parallel to the displayed labels.
                                                    String value =
                                                            quickWordContents.get(position);
                                                    String content = contentEt.getText().toString();
                                                    // Any entry except the settings label is appended to
                                                    // the existing text, with the cursor moved to the
                                                    // end.
                                                    if (!value.equals(LanguageManager.translateWithFallback("setting",
                                                            "quickPhrase"))) {
                                                        for (String string : quickWordContents) {
                                                            if (value.equals(string)) {
                                                                string =
                                                                        content + string;
                                                                // e.g. editor "Hi " plus phrase "thanks" becomes "Hi
                                                                // thanks".
                                                                contentEt.setText(string);
                                                                contentEt.setSelection(string
                                                                        .length());
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        // 进入设置界面
                                                        Intent intent =
                                                                new Intent(
                                                                        EventEditActivity.this,
                                                                        ManageQuickWordActivity.class);
                                                        // The management screen is opened for the same
                                                        // module the phrases were filtered by.
                                                        if (systemTypeCode == 4) {
                                                            intent.putExtra(
                                                                    "entityName", "Task");
                                                        } else if (systemTypeCode == 6) {
                                                            intent.putExtra(
                                                                    "entityName", "Feed");
                                                        } else {
                                                            intent.putExtra(
                                                                    "entityName", "Activity");
                                                        }
                                                        startActivity(intent);
                                                        ActivityTransitions
                                                                .enter(EventEditActivity.this);
                                                    }
                                                }
                                            });
                                }
                            }
                        });
    }

    /**
     * 显示当前时间在button上
     *
     * @param value
     */
    private void setTimeOnButton(String value) {
        // Passes the character at index 10 as the separator, as setTimeText does, without its null
        // check.
        String ta = value.substring(10, 11);
        DateUtils.setFriendlyTime(currentTimeBtn, value, ta);
    }

    /**
     * 提醒时间
     *
     * @param anchor
     */
    private void showReminderMenu(final View anchor) {
        // The order of these labels is the menu order; the callback below matches the tapped label
        // text, not the position.
        reminderItems = new ArrayList<String>();
        reminderItems.add(LanguageManager.translate("noReminder"));
        reminderItems.add(LanguageManager.translate("ontime"));
        reminderItems.add(LanguageManager.translate("5minutesInAdvance"));
        reminderItems.add(LanguageManager.translate("10minutesInAdvance"));
        reminderItems.add(LanguageManager.translate("30minutesInAdvance"));
        reminderItems.add(LanguageManager.translate("60minutesInAdvance"));
        reminderItems.add(LanguageManager.translate("120minutesInAdvance"));
        reminderItems.add(LanguageManager.translate("360minutesInAdvance"));
        reminderItems.add(LanguageManager.translate("1440minutesInAdvance"));
        reminderItems.add(LanguageManager.translate("2880minutesInAdvance"));

        // The current reminder text marks the preselected entry.
        String selected = timeContent.getText().toString();
        QuickActionPopup2.showWithSelection(anchor.getContext(), anchor, reminderItems, null, selected,
                new com.popup.menu.listener.ItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Matches the chosen label against each translation; "noReminder" clears
                        // reminderMinutes directly without checking any time.
                        String value = reminderItems.get(position);
                        if (value.equals(LanguageManager.translate("noReminder"))) {
                            reminderMinutes = null;
                            timeContent.setText(LanguageManager.translate("noReminder"));
                        } else if (value.equals(LanguageManager.translate("ontime"))) {
                            // Each choice passes its minute count and label to setReminderMinutes,
                            // which checks it against selectedTime.
                            setReminderMinutes(0, LanguageManager.translate("ontime"));
                        } else if (value.equals(LanguageManager.translate("5minutesInAdvance"))) {
                            setReminderMinutes(5, LanguageManager.translate("5minutesInAdvance"));
                        } else if (value.equals(LanguageManager.translate("10minutesInAdvance"))) {
                            setReminderMinutes(10,
                                    LanguageManager.translate("10minutesInAdvance"));
                        } else if (value.equals(LanguageManager.translate("30minutesInAdvance"))) {
                            setReminderMinutes(30,
                                    LanguageManager.translate("30minutesInAdvance"));
                        } else if (value.equals(LanguageManager.translate("60minutesInAdvance"))) {
                            setReminderMinutes(60,
                                    LanguageManager.translate("60minutesInAdvance"));
                        } else if (value.equals(LanguageManager.translate("120minutesInAdvance"))) {
                            setReminderMinutes(120,
                                    LanguageManager.translate("120minutesInAdvance"));
                        } else if (value.equals(LanguageManager.translate("360minutesInAdvance"))) {
                            setReminderMinutes(360,
                                    LanguageManager.translate("360minutesInAdvance"));
                        } else if (value.equals(LanguageManager.translate("1440minutesInAdvance"))) {
                            setReminderMinutes(1440,
                                    LanguageManager.translate("1440minutesInAdvance"));
                        } else if (value.equals(LanguageManager.translate("2880minutesInAdvance"))) {
                            setReminderMinutes(2880,
                                    LanguageManager.translate("2880minutesInAdvance"));
                        }
                    }
                });

    }

    /**
     * 完成
     */
    private void toggleComplete() {
        // Switching back to to-do keeps selectedTime and only redraws the button with the current
        // time, sets finished "0" and shows the reminder row again.
        if (isComplete) {
            // 设置未完成状态
            isComplete = false;
            // 完成状态
            finished = "0";
            // 默认当前时间
            setTimeText(nowTime, currentTimeBtn);
            timeImg.setVisibility(View.VISIBLE);
            timeContent.setVisibility(View.VISIBLE);
            statusImg.setText("\ue835");
            statusText.setText(LanguageManager.translate("todo"));
            // A to-do event stops allowing the location tap to request a location.
            isLocated = false;
        } else {
            // 设置已完成状态
            isComplete = true;
            // Marking complete sets finished "1", resets selectedTime to the current time, clears
            // the reminder, sets isLocated and starts a location request.
            finished = "1";
            // 设置时间
            selectedTime = nowTime;
            setTimeText(nowTime, currentTimeBtn);
            timeImg.setVisibility(View.GONE);
            // 提醒时间
            reminderMinutes = null;
            timeContent.setVisibility(View.GONE);
            timeContent.setText(LanguageManager.translate("noReminder"));
            statusImg.setText("\ue834");
            statusText.setText(LanguageManager.translate("complete"));

            // 设置已定位
            isLocated = true;
            // 开始定位
            startLocation();
        }
    }

    /**
     * @param nowTime2      当前时间
     * @param phoneNumber   电话号码
     * @param content       内容
     * @param accountId     （选填）客户账号ID
     * @param contactId     （选填）客户联系人ID
     * @param isComplete    是否完成
     * @param pendingCode
     * @param address       地址
     * @param extra
     * @param locationData  定位
     */
    private void sendSaveRequest(String nowTime2, String phoneNumber, String content,
                                 String accountId, String contactId, boolean isComplete, String pendingCode,
                                 String address,
                                 String extra,
                                 String locationData) {

        // 录音
        voiceBuffer = new StringBuffer();
        // Every recorded voice item needs an uploaded URL in voiceUrlMap; the first missing one
        // stops the save, restores uploadReady and shows a toast.
        for (HashMap<String, String> map : voiceItems) {
            // 有录音但上传失败的情况
            if (!voiceUrlMap.containsKey(map.get("voicePath"))) {

                ToastUtils.showToast(this,
                        LanguageManager.translate("hasUnsuccessfulVoiceFilesUploaded"));

                // 取消
                DialogUtils.dismissLoading();
                uploadReady = true;
                return;
            } else {
                // Joins the URLs with FileTransfer.tripleBarSeparator after each one, so the
                // result ends with the separator, e.g. "a|||b|||".
                voiceBuffer.append(voiceUrlMap.get(map.get("voicePath"))
                        + FileTransfer.tripleBarSeparator);
            }
        }

        // 附件
        attachBuffer = new StringBuffer();
        // Attachments get the same check and joining as voice files.
        for (HashMap<String, String> map : attachItems) {
            // 有附件但上传失败的情况
            if (!attachUrlMap.containsKey(map.get("attachPath"))) {

                ToastUtils.showToast(this,
                        LanguageManager.translate("hasUnsuccessfulAccessoryUploaded"));

                // 取消
                DialogUtils.dismissLoading();
                uploadReady = true;
                return;
            } else {
                attachBuffer.append(attachUrlMap.get(map.get("attachPath"))
                        + FileTransfer.tripleBarSeparator);
            }
        }
        // The loading dialog appears only after both checks pass; the early returns above dismiss
        // any dialog already showing.
        DialogUtils.createLoading(this).show();

        RequestParams params = new RequestParams();
        // The request always uses the "Activity" entity name, for tasks and feed posts as well.
        params.add("entityName", "Activity");

        // 跟进进度
        if (systemTypeCode != 4 && systemTypeCode != 6) {
            // progressValue is sent only for kinds other than 4 and 6, and only when a progress
            // label replaced the placeholder.
            String scheduleStr = scheduleContent.getText().toString();
            if (!LanguageManager.translate("followupProgress").equals(scheduleStr)) {
                params.put("progressValue", progressValue);
            }
        }

        // The fields are collected in a map and sent as one JSON string under "entityData".
        Map<String, String> entityData = new HashMap<String, String>();
        entityData.put("activityId", activityId);
        entityData.put("accountId", accountId);
        entityData.put("contactId", contactId);
        entityData.put("principalId", principalId);

        // tags is the inherited field, set on load, by setTags and cleared by the close icon.
        entityData.put("tags", tags);

        entityData.put("relateId", relateId);
        entityData.put("relateRecordContent", relateRecordValue);
        entityData.put("systemTypeCode", String.valueOf(systemTypeCode));

        entityData.put("content", contentEt.getText().toString());
        entityData.put("finished", finished);
        // Times pass through DateUtils2.toTimestamp; the value submitEvent did not set keeps its
        // earlier contents.
        entityData.put("beginTime", DateUtils2.toTimestamp(beginTimeValue));
        entityData.put("endTime", DateUtils2.toTimestamp(endTimeValue));

        // A null reminderMinutes is sent as null for no reminder.
        entityData.put("reminderMinutes", reminderMinutes);

        // photoBuffer is inherited and not rebuilt here, unlike the voice and attachment buffers.
        entityData.put("photoFileUrl", photoBuffer.toString());
        entityData.put("voiceFileUrl", voiceBuffer.toString());
        // Visibility comes from the toolbar's current mode as a string.
        entityData.put("isPrivate", String.valueOf(bottomToolBar.getVisibilityMode()));

        entityData.put(
                "phoneNumber",
                phoneNumber);
        entityData.put("attachmentFileUrl", attachBuffer.toString());
        // The coordinates come from the parameter submitEvent passed, the address from the static
        // field.
        entityData.put("locationData", locationData);
        entityData.put("location", location);

        params.add("entityData", JsonUtils.toJson(entityData));
        params.add("sharedWorkTeamIds", "[]");
        // The sharing lists are sent as JSON arrays; a null list is sent as "".
        params.add("userIds", userIds == null ? "" : JsonUtils.toJson(userIds));
        params.add("bizUnitIds", bizUnitIds == null ? "" : JsonUtils.toJson(bizUnitIds));
        params.add("roleIds", roleIds == null ? "" : JsonUtils.toJson(roleIds));
        params.add("shareAll", shareAll == null ? "" : shareAll);

        HttpUtils.sendRequest(updateUrl, params, new WiseResponseHandler() {

            @Override
            public void onSuccess(String content) {
                // On success the static location values are cleared before leaving, so a later
                // screen does not start with them.
                DialogUtils.dismissLoading();
                uploadReady = true;
                // 清空定位数据
                location = null;
                EventEditActivity.locationData = null;
                // 发送修改事件，提醒
                reminderService.refreshReminders();

                // Reminders are refreshed through the bound service, then the screen closes with
                // result code 1011.
                finishWithResult(1011);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // On failure only the dialog and uploadReady are restored, so the user can save
                // again.
                super.onFailure(statusCode, headers, responseBody, error);
                DialogUtils.dismissLoading();
                uploadReady = true;
                ToastUtils.showToast(EventEditActivity.this,
                        LanguageManager.translate("requestDataFailed"));

            }

        });
    }

    /**
     * 刷新上一个页面
     *
     * @param requestSucceed 完成标识
     */
    private void finishWithResult(int requestSucceed) {
        // Tells the caller which record and type changed.
        Intent data = new Intent();
        data.putExtra("systemType", systemTypeCode);
        data.putExtra("activityId", activityId);
        data.putExtra("eventMsgParam", "eventMsgParam");
        // The passed code is used as the result code instead of RESULT_OK.
        setResult(requestSucceed, data);
        finish();
        ActivityTransitions.exit(this);
    }

    /**
     * 打开通讯录
     *
     * @param selectParam
     * @param requestCode 请求code
     */
    private void openAddressBookSelect(String selectParam, int requestCode) {
        // Opens the address book picker with the given selection mode; the caller supplies the
        // request code handled in onActivityResult.
        Intent intent = new Intent(this, SelectAddressBookContactActivity.class);

        intent.putExtra("selectfromActivity", "EventActivity");
        intent.putExtra("selectParam", selectParam);
        startActivityForResult(intent, requestCode);
        ActivityTransitions.enter(this);

    }

    /**
     * 设置提醒时间
     *
     * @param minutes   提前分钟数
     * @param minuteStr 显示文本
     */
    private void setReminderMinutes(int minutes, String minuteStr) {
        // Accepts a reminder only if selectedTime is after now and the reminder moment is too:
        // with selectedTime 10:00 and now 09:40, 10 minutes gives 09:50 and is accepted, while 30
        // gives 09:30 and is rejected.
        long selectedTimeMs = DateUtils.parseDateTimeMinute(selectedTime).getTime();
        long nowTimeMs = DateUtils.parseDateTimeMinute(nowTime).getTime();
        if (selectedTimeMs > nowTimeMs) {
            // The largest offered value, 2880 minutes, gives 2880 * 60 * 1000 = 172,800,000 ms,
            // which still fits in an int.
            if ((selectedTimeMs - minutes * 60 * 1000) > nowTimeMs) {
                reminderMinutes = String.valueOf(minutes);
                timeContent.setVisibility(View.VISIBLE);
                timeContent.setText(minuteStr);
            } else {
                // A rejected reminder is cleared, not kept at its old value.
                reminderMinutes = null;
                timeContent.setText(LanguageManager.translate("noReminder"));
                ToastUtils.showToast(EventEditActivity.this,
                        LanguageManager.translate("reminderTimeMustNotExceedScheduledTime"));
            }
        } else {
            // An event time not after now allows no reminder at all.
            reminderMinutes = null;
            timeContent.setText(LanguageManager.translate("noReminder"));

            ToastUtils.showToast(EventEditActivity.this,
                    LanguageManager.translate("setTimeNotLessThanCurrentTime"));
        }
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        // Stops any earlier client so that only one keeps running.
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        // GPS on, "bd09ll" coordinates, full address data and a 500 ms scan span, followed by an
        // explicit requestLocation after start.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setAddrType("all");
        option.setScanSpan(500);
        locationClient.setLocOption(option);
        locationClient.start();
        locationClient.requestLocation();
    }

    /**
     * 设置定位的位置
     *
     * @param addr
     * @param latitude  纬度
     * @param longitude 经度
     */
    public static void setLocation(String addr, String latitude, String longitude) {
        // A null address changes nothing; otherwise the coordinates are stored as
        // "latitude,longitude", e.g. "1.5" and "2.5" give "1.5,2.5".
        if (addr != null) {
            locationLay.setVisibility(View.VISIBLE);
            locationText.setText(addr);
            location = addr;

            locationData = latitude + "," + longitude;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates and unbinds the service bound in onCreate before the base class
        // tears down.
        if (locationClient != null) {
            locationClient.stop();
        }
        unbindService(reminderConnection);
        super.onDestroy();
    }

    /**
     * 提醒服务
     */
    ServiceConnection reminderConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casts the binder to ReminderService.ReminderBinder to reach the service instance.
            reminderService = ((ReminderService.ReminderBinder) service).getService();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by request code: 4001 related record, 1015 person in charge, 1001
        // customer selection.
        super.onActivityResult(requestCode, resultCode, data);
        // 选择关联记录的跳转
        if (requestCode == 4001
                && resultCode == 4002) {

            // The label and the content are joined with ":::", e.g. "A" and "B" give "A:::B"; only
            // when both are empty does it equal ":::", which counts as no selection.
            String relateRecordChooseValue = data.getStringExtra("relateRecordContent");
            String relateRecordChooseValueLabel = data.getStringExtra("relateRecordEntityLabel");
            String relateRecordChooseValueName = data.getStringExtra("relateRecordEntityName");

            // 所有关联记录内容，以:::连接
            relateRecordValue = relateRecordChooseValueLabel + ":::" + relateRecordChooseValue;
            // 关联记录Id
            relateId = data.getStringExtra("relateRecordId");

            // A selection shows "label - content" and then loads the customer and contact of that
            // record.
            if (relateRecordValue != null && !":::".equals(relateRecordValue)) {
                relateRecordCloseNoValueImg.setVisibility(View.GONE);
                relateRecordCloseImg.setVisibility(View.VISIBLE);
                relateRecordContent.setText(relateRecordChooseValueLabel + " - "
                        + relateRecordChooseValue);

                // 根据关联记录获取客户和联系人
                if (systemTypeCode != 6) {
                    // Feed posts skip this lookup, which uses "Task" for tasks and "Activity" for
                    // every other kind.
                    fetchRelateRecordContent(relateId,
                            systemTypeCode == 4 ? "Task" : "Activity");
                }
            } else {
                relateRecordCloseNoValueImg.setVisibility(View.VISIBLE);
                relateRecordContent.setText(LanguageManager.translate("relateBusiness"));
            }
        }

        // 选择负责人
        if (requestCode == 1015 && resultCode == RESULT_OK) {
            // The picker returns its selection as a JSON list of ContactBean.
            String json = data.getStringExtra("list");

            // 返回一个联系人
            Gson gson = new Gson();
            List<ContactBean> list =
                    gson.fromJson(json, new TypeToken<List<ContactBean>>() {
                    }.getType());

            // An empty list hides the person in charge row.
            if (list.size() > 0) {
                principalLay.setVisibility(View.VISIBLE);
                principalCloseImg.setVisibility(View.VISIBLE);
                principalCloseNoValueImg.setVisibility(View.GONE);

            } else {
                principalLay.setVisibility(View.GONE);
                principalCloseNoValueImg.setVisibility(View.VISIBLE);
                principalCloseImg.setVisibility(View.GONE);
            }
            // With several contacts, the last one in the list sets principalId and the name shown.
            for (ContactBean c : list) {
                principalId = c.getUserId();
                principalText.setText(c.getDisplayName());
            }
        }

        // 选择账户/用户
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Result 200 is handled the same way as RESULT_OK.
            handleSelectionResult(data);
        }

        else if (requestCode == 1001 && resultCode == 200) {
            handleSelectionResult(data);
        }

    }

    /**
     * 关联记录请求
     *
     * @param relateRecordId
     * @param entityName     模块的名称
     */
    private void fetchRelateRecordContent(String relateRecordId, String entityName) {
        // Looks up the customer and contact of the chosen related record and fills the customer
        // fields from them.
        RequestParams params = new RequestParams();
        params.put("relateId", relateRecordId);
        params.put("module", entityName);

        HttpUtils.sendRequest("mobileApp/getRelateRecordContentById", params,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String content) {

                        if (!JsonUtils.isError(content)) {

                            String contactName = null;
                            String accountName = null;

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(content);

                                // The related id is written again here, and then the contact and
                                // account ids.
                                EventEditActivity.this.relateId = relateRecordId;

                                // The contact id and name are read only when the response has
                                // "contactId"; otherwise the contact fields stay as they were.
                                if (jsonObject.has("contactId")) {
                                    EventEditActivity.this.contactId = jsonObject.getString("contactId");
                                    contactName = jsonObject.getString("contactName");
                                }

                                // A missing "accountId" throws JSONException, which is only
                                // logged, leaving accountId unchanged.
                                EventEditActivity.this.accountId = jsonObject.getString("accountId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.d("EventEditActivity", "无关联联系人");
                            } finally {
                                try {
                                    // accountName is read in finally, so it is read even after the
                                    // lookups above threw.
                                    accountName = jsonObject.getString("accountName");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    LogUtils.d("EventEditActivity", "无关联客户");
                                }

                                // Same label rules as on load: both names give "account -
                                // contact", one account name alone gives that name.
                                if (!"".equals(accountName) && !"".equals(contactName)
                                        && accountName != null && contactName != null) {
                                    peopleContentParentLay.setVisibility(View.VISIBLE);
                                    customContent.setText(accountName + " - " + contactName);

                                    // 关联记录内容显示为有值时
                                    customCloseImg.setVisibility(View.VISIBLE);
                                    customNoValueImg.setVisibility(View.GONE);
                                } else if (accountName != null && !accountName.equals("")) {
                                    peopleContentParentLay.setVisibility(View.VISIBLE);
                                    customContent.setText(accountName);
                                    // 关联记录内容显示为有值时
                                    customCloseImg.setVisibility(View.VISIBLE);
                                    customNoValueImg.setVisibility(View.GONE);
                                } else if (contactName != null && !contactName.equals("")) {
                                    // With only a contact name the row is shown but its text is
                                    // not changed.
                                    peopleContentParentLay.setVisibility(View.VISIBLE);
                                } else if (accountName == null && contactName == null
                                        || "".equals(accountName) && "".equals(contactName)) {
                                }
                            }

                        } else {
                            ToastUtils.showToast(EventEditActivity.this,
                                    JsonUtils.getErrorMessage(content, ""));
                        }
                    }

                });
    }

    private void handleSelectionResult(Intent data) {

        // "pageStatus" must be present, because type.equals below is called on it.
        String type = data.getStringExtra("pageStatus");

        // 返回的联系人Id
        contactId = data.getStringExtra("contactId");
        // 返回的联系人名称
        String selectedContactName = data.getStringExtra("contactName");

        // 返回的客户Id
        accountId = data.getStringExtra("accountId");
        // 返回的客户名称
        String selectedAccountName = data.getStringExtra("accountName");

        // The customer row is always shown after a selection, even when both ids come back empty.
        peopleContentParentLay.setVisibility(View.VISIBLE);

        // Either id switches to the clear icon.
        if ((contactId != null && !"".equals(contactId))
                || (accountId != null && !"".equals(accountId))) {
            customNoValueImg.setVisibility(View.GONE);
            customCloseImg.setVisibility(View.VISIBLE);
        }

        // "onlyAccount" shows just the account name, whatever contact came back.
        if (type.equals("onlyAccount")) {
            customContent.setVisibility(View.VISIBLE);
            customContent.setText(selectedAccountName);
            customNoValueImg.setVisibility(View.GONE);
            customCloseImg.setVisibility(View.VISIBLE);
        } else if (selectedAccountName != null && !"".equals(selectedAccountName)
                && selectedContactName != null && !"".equals(selectedContactName)) {
            customContent.setText(selectedAccountName + " - " + selectedContactName);
        } else if (selectedAccountName != null && !"".equals(selectedAccountName)) {
            customContent.setText(selectedAccountName);
        } else if (selectedContactName != null && !"".equals(selectedContactName)) {
            customContent.setText(selectedContactName);
        }

        // 去除关联记录
        if (accountId != null && !"".equals(accountId)) {
            // 关联记录内容显示为无值的时候
            relateRecordCloseImg.setVisibility(View.GONE);
            // Choosing an account clears any related record, so the save sends null relateId and
            // relateRecordContent.
            relateRecordCloseNoValueImg.setVisibility(View.VISIBLE);

            relateRecordValue = null;
            relateId = null;
            relateRecordContent.setText(LanguageManager.translate("relateBusiness"));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key while the floating mask menu is open closes the menu and is consumed; every
        // other key goes to the normal dispatch.
        boolean flag;
        // 返回键且浮动菜单显示时，先关闭菜单
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && MaskFloatMenuBuilder.menuIsShowing()) {
            // The menu is hidden inside the mask layout of this screen.
            MaskFloatMenuBuilder.hideMaskFloatMenu((ViewGroup) findViewById(R.id.event_activity_mask_lay));
            flag = true;
        } else {
            flag = super.dispatchKeyEvent(event);
        }

        return flag;
    }

    /**
     * 是否必填跟进进度
     */
    private void loadFollowupProgressOptions() {
        // Loads the progress options and whether progress is required; the request carries no
        // parameters.
        HttpUtils.sendRequest("mobileApp/getEventScheduleAndIsMust", null,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        // 错误信息
                        if (JsonUtils.isError(response)) {
                            Toast.makeText(EventEditActivity.this,
                                    JsonUtils.getErrorMessage(response, ""), Toast.LENGTH_SHORT).show();

                        } else {
                            LogUtils.d("response", response);
                            // The options come as a nested JSON list under "listEntries"; each
                            // entry has a label and a numeric value.
                            String listEntries = JsonUtils.getString(response, "listEntries");
                            // mustFlag takes the "must" value as a string; submitEvent requires
                            // progress only when it is exactly "true".
                            EventEditActivity.this.mustFlag = JsonUtils.getString(response, "must");
                            pickListEntries =
                                    JsonUtils.fromJson(listEntries,
                                            new TypeToken<List<PickListEntry>>() {
                                            });
                            if (pickListEntries != null && pickListEntries.size() > 0) {
                                List<String> names = new ArrayList<String>();
                                for (PickListEntry pickListEntry : pickListEntries) {
                                    names.add(pickListEntry.getLabel());
                                }
                                followupProgressItems =
                                        names.toArray(new String[names.size()]);

                                // Defaults progressValue to the first option; this overwrites the
                                // loaded value if this response arrives after the detail response.
                                progressValue = pickListEntries.get(0).getValue();
                            }
                        }
                    }
                });
    }


    @Override
    protected PhotoDragGridView getVoiceGridView() {
        // These overrides hand the base class the views of this screen: grids, toolbar, editor and
        // progress bar.
        return voiceContainer;
    }

    @Override
    protected WorkToolbar getToolbar() {
        return bottomToolBar;
    }

    @Override
    protected PhotoDragGridView getAttachGridView() {
        return attachContainer;
    }

    @Override
    protected PhotoDragGridView getPhotoGridView() {
        return photoContainer;
    }

    @Override
    protected EditText getInputEditText() {
        return contentEt;
    }

    @Override
    protected ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    protected void setTags(String tagText) {
        // After the base class handles the new tags, an empty or null text hides the tag row and
        // its divider, while any other text shows it.
        super.setTags(tagText);

        if (tagText == null || "".equals(tagText)) {
            tagSplit.setVisibility(View.GONE);
            tagsLay.setVisibility(View.GONE);
        } else {
            tagContent.setText(tagText);
            tagsLay.setVisibility(View.VISIBLE);
            tagSplit.setVisibility(View.VISIBLE);
        }

    }

    private void handleBackPress() {
        // Without a loaded record there is nothing to compare, so the screen just closes.
        if (originalData == null) {
            finish();
            return;
        }

        // 新鲜事及其他情况默认视为有修改
        boolean hasChanges = true;

        // These lookups assume the loaded row has every key; a null value would throw when its
        // method is called below.
        String originalTags = originalData.get("tags");
        String originalVoiceUrl = originalData.get("voiceFileUrl");
        String originalPhotoUrl = originalData.get("photoFileUrl");
        String originalAttachUrl = originalData.get("attachmentFileUrl");
        String originalVisibilityMode = originalData.get("isPrivate");
        String originalLocationGps = originalData.get("locationData");
        String originalLocationText = originalData.get("location");

        // Stored lists may end with "|||"; trimming it lets them match the rebuilt buffers, e.g.
        // "a|||b|||" becomes "a|||b".
        if (originalVoiceUrl.endsWith("|||")) {
            originalVoiceUrl = originalVoiceUrl.substring(0, originalVoiceUrl.length() - 3);
        }
        if (originalPhotoUrl.endsWith("|||")) {
            originalPhotoUrl = originalPhotoUrl.substring(0, originalPhotoUrl.length() - 3);
        }
        if (originalAttachUrl.endsWith("|||")) {
            originalAttachUrl = originalAttachUrl.substring(0, originalAttachUrl.length() - 3);
        }

        // A null buffer counts as empty, and the trailing "|||" the save adds is trimmed the same
        // way.
        String currentVoiceUrl = voiceBuffer != null ? voiceBuffer.toString() : "";
        String currentPhotoUrl = photoBuffer != null ? photoBuffer.toString() : "";
        String currentAttachUrl = attachBuffer != null ? attachBuffer.toString() : "";

        if (currentVoiceUrl.endsWith("|||")) {
            currentVoiceUrl = currentVoiceUrl.substring(0, currentVoiceUrl.length() - 3);
        }
        if (currentPhotoUrl.endsWith("|||")) {
            currentPhotoUrl = currentPhotoUrl.substring(0, currentPhotoUrl.length() - 3);
        }
        if (currentAttachUrl.endsWith("|||")) {
            currentAttachUrl = currentAttachUrl.substring(0, currentAttachUrl.length() - 3);
        }

        // Top-level fields
        String originalAccountId = originalData.get("accountId-value");
        // The ids are compared using the "-value" keys, since the fields hold ids, not display
        // text.
        String originalContactId = originalData.get("contactId-value");
        String originalRelateId = originalData.get("relateId-value");
        String originalFinished = originalData.get("finished");
        String originalBeginTime = originalData.get("beginTime");
        String originalEndTime = originalData.get("endTime");
        String originalReminder = originalData.get("reminderMinutes");

        // Null current values are compared as "", so a field cleared by its close icon matches an
        // empty stored value.
        boolean unchanged = originalAccountId.equals(accountId != null ? accountId : "")
                && originalContactId.equals(contactId != null ? contactId : "")
                && originalRelateId.equals(relateId != null ? relateId : "")
                && originalFinished.equals(finished != null ? finished : "")
                && originalReminder.equals(reminderMinutes != null ? reminderMinutes : "")
                && originalTags.equals(tags != null ? tags : "")
                && originalVoiceUrl.equals(currentVoiceUrl)
                && originalPhotoUrl.equals(currentPhotoUrl)
                && originalAttachUrl.equals(currentAttachUrl)
                && originalVisibilityMode.equals(String.valueOf(bottomToolBar.getVisibilityMode()))
                && originalLocationGps.equals(locationData != null ? locationData : "")
                && originalLocationText.equals(location != null ? location : "")
                // Time field depends on completion status
                && (finished.equals("0")
                && originalBeginTime.equals(selectedTime != null ? selectedTime : "")
                || finished.equals("1")
                && originalEndTime.equals(selectedTime != null ? selectedTime : ""));

        // Check content and fields that vary by module type
        String originalContent = originalData.get("content");
        // The edited text is compared as plain text from contentEt.
        String currentContent = contentEt.getText().toString();

        // Kinds other than task and feed also compare the content and progressValue; an empty
        // stored progress counts as "0".
        if (systemTypeCode != 4 && systemTypeCode != 6) {
            // Follow-up progress
            String originalProgress = originalData.get("trackProgress-value");
            if ("".equals(originalProgress)) {
                originalProgress = "0";
            }
            String currentProgress = String.valueOf(progressValue);
            // Any difference in the shared fields, the content or the progress means a change.
            hasChanges = !(unchanged && originalContent.equals(currentContent)
                    && originalProgress.equals(currentProgress));
        } else if (systemTypeCode == 4) {
            // Principal/person in charge
            String originalPrincipalId = originalData.get("principalId-value");
            // Tasks compare the content and the person in charge id; only a full match clears
            // hasChanges.
            if (unchanged && originalContent.equals(currentContent)
                    && originalPrincipalId.equals(principalId != null ? principalId : "")) {
                hasChanges = false;
            }
        }

        // Feed posts (code 6) never clear hasChanges, so they always get the prompt.
        if (hasChanges) {
            ConfirmDialog.showQuickAction(EventEditActivity.this, LanguageManager
                    .translate("ExitEditorWillNotSave"), 20, LanguageManager.translate("save"), LanguageManager.translate("exit"),
                    new com.popup.dialog.listener.ConfirmCallback() {
                        @Override
                        public void onButtonClick() {
                            // Saving from the prompt goes through the same checks as the save
                            // button.
                            submitEvent();
                        }
                    }, new com.popup.dialog.listener.ConfirmCallback() {
                        @Override
                        public void onButtonClick() {
                            finish();
                        }
                    }).show();
        } else {
            // No changes, so the screen closes without a result.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key uses the same check as the header back button.
        handleBackPress();
    }

    @Override
    protected void onLocationClick() {
        // After the base class handles it, the toolbar location action starts a location request
        // only when isLocated is true.
        super.onLocationClick();

        if (isLocated) {
            locationLay.setVisibility(View.VISIBLE);
            // 开始定位
            startLocation();
        }
    }
}
