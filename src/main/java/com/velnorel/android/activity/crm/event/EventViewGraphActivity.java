/*
 * Shows one CRM activity in full and lets the user complete, like, comment on, share, reward, edit
 * or delete it, with a single list below that switches between comments, child tasks, reminders,
 * likes, sharing history and rewards. onCreate binds views, reads launch extras that pick the
 * first list, then starts independent HTTP requests for the detail, the privileges and the create
 * menu; each callback fills fields and views when it arrives. Privilege flags need both the
 * privilege map and the detail's systemTypeCode, so applyPrivileges runs after either response.
 * listTab, saved in onPause, lets onActivityResult redraw the same list when a child screen
 * returns.
 */
package com.velnorel.android.activity.crm.event;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts.IconGlyph;
import com.chat.emoji.EmojiManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.GoldRewardActivity;
import com.velnorel.android.activity.common.mycenter.MyHomePageActivity;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.approval.SendCommentActivity;
import com.velnorel.android.activity.crm.map.ShowAddressOnMapActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.activity.rongcloud.RongContactsActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.DynamicListViewFiller;
import com.velnorel.android.adapter.EventListPhotoGridViewAdapter;
import com.velnorel.android.adapter.EventShareAdapter;
import com.velnorel.android.adapter.GoldRewardRecordAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.layout.components.MaskFloatMenuBuilder;
import com.velnorel.android.model.CreateEventItemInfo;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.GoldRewardEntity;
import com.velnorel.android.model.RelateRecordInfo;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.model.workteam.SharingHistory;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.FileOpener;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.VoiceIconAnimator;
import com.velnorel.android.utils.VoicePlayer;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.BytesCallback;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.i18n.TransferFailureListener;
import com.velnorel.android.utils.i18n.TransferProgressListener;
import com.velnorel.android.widget.AtAndFaceTextView;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.multimedia.AttachView;
import com.velnorel.android.widget.multimedia.VoiceView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 活动界面主体
 *
 */
public class EventViewGraphActivity extends BaseActivity {
    /**
     * Non-empty only after the share picker returns a share parameter. sendComment then posts
     * through the create-and-share endpoint instead of the plain related-activity endpoint. It
     * stays set after a send, so later comments take the same path.
     */
    private String shareParam;
    /**
     * Picker selections kept between share-picker launches. They are sent back to the picker as
     * preselected lists, and the id lists go out with a shared comment. postCommentRequest clears
     * the two id lists, not the name lists, after a successful send.
     */
    private ArrayList<String> sharedUserIds,
            sharedBizUnitIds, sharedDisplayNames, sharedBizUnitNames;
    /**
     * Set from the picker's share-with-everyone value, or to an empty string when none was chosen;
     * sent as shareAll with a shared comment.
     */
    private String shareAllUser;
    /**
     * Last counts parsed by loadActivityCounts. likeCount is also moved up or down locally by
     * addLike and removeLike, so the label changes without waiting for a reload.
     */
    private int likeCount, todoCount, taskCount, sharingCount, goldRewardCount;

    private RelativeLayout commentInputLayout;

    private TextView relatedCreatedOnView,
            relatedContentView, relatedCreatedByView;
    private RelativeLayout relatedRecordLayout;

    private ImageView moreImageView,
            assembleImage, shareImage, editImage, backImage,
            headImage, likeImage, comImage, moreImage, statusImage, commentImage, relatedRecordImage,
            goldRewardImage;

    private TextView createdOnView, rewardCountView,
            likeCountView, commentCountView, moreCountView;

    private TextView splitView, trackProgressView,
            tagsView, relateRecordView, finishedView, warnView, eventTimeView, locationView, owningUserView;

    private TextView accountView, contactIdView;

    private RelativeLayout principalLayout, informLayout;

    private LinearLayout commentBgLayout, likeBgLayout, moreLayout, tagsLayout,
            trackProgressLayout, commentLayout, likeLayout,
            relateRecordLayout, contactLayout, visitLayout,
            newBgLayout,
            moreBgLayout, rewardLayout;

    private LinearLayout voiceGridView, attachGridView;
    private GridView photoGridView;
    private AtAndFaceTextView contentView;

    private RelativeLayout fileInformLayout;
    private RelativeLayout goldRewardView, goldRewardLayout;
    private GoogleIconTextView principalIcon, informCustomIcon,
            informSignInIcon, warnIcon;
    private TextView principalView;
    private IconDrawable voiceIconDrawable;

    private Button sendCommentButton, likeButton;
    private EditText commentEditText;

    private GoldRewardEntity goldRewardEntity;
    private TextView titleView, systemCodeButton, likeLabel;
    private TextView emptyTextView;
    private ListView listView;
    private ScrollView scrollView;

    /**
     * Labels of the overflow menu, kept in a field so the popup's click callback can map the
     * clicked position back to a label.
     */
    private ArrayList<String> moreMenuItems;
    /**
     * Parsed from the detail response and zero until it arrives. It selects which privilege keys
     * apply, hides the time row for type 6, and doubles as the request code when the edit or
     * create screens are opened. Type 4 is handled as a task here: the IM reference sends entity
     * name Task for it, and the task list filters on it.
     */
    private int systemTypeCode;
    /**
     * Type code of the linked parent activity, held as a string. When empty, tapping the
     * related-record card falls back to this activity's own type.
     */
    private String relatedSystemTypeCode;
    private String activityId;
    /**
     * Id of the current user's like record, needed by removeLike to delete it. Set from the first
     * like row in loadLikeState or from addLike's response.
     */
    private String likeId;
    private String endTime;
    private String beginTime;
    /**
     * Completion flag as the string "1" or "0". The time-row, toggle and back-result paths call
     * equals on it, so the detail must have set it before any of them run.
     */
    private String finished;
    private String contactIdValue;
    private String accountIdValue;
    private String accountName;
    private String contactName;
    private String modifiedOn;
    private String principalId;
    private String currentDate;
    private String createdByValue, owningUserValue;
    private String relatedActivityId;
    /**
     * Launch entry, read in readIntentExtras and compared again by the back and send buttons, so
     * it must not be null.
     */
    private String entryParam;
    /**
     * The @-mention text appended by the previous share-picker result, used to skip names already
     * appended that time.
     */
    private String lastSharedText = "";

    /**
     * Reassigned by every list-query callback. Each callback reads it only right after assigning
     * it, so it holds whichever response arrived last.
     */
    private DynamicListViewJsonEntity listViewData;
    /**
     * Server field lists separate names with "@@@". This one serves both the task list and the
     * reminder list.
     */
    private String activityListFields = "content@@@createdOn@@@createdBy@@@systemTypeCode@@@relatedActivityId";
    private String likeListFields = "flag@@@likeId";
    private String commentCriteria;
    /**
     * Endpoint paths passed to HttpUtils.post. createRelatedActivity posts comments and likes,
     * deleteRelatedActivity removes likes and child items, and createActivityAndShare posts a
     * comment that also shares.
     */
    private String updateApiPath = "mobileApp/update",
            createRelatedActivityApiPath = "mobileApp/createRelatedActivity",
            deleteRelatedActivityApiPath = "mobileApp/deleteRelatedActivity",
            createActivityAndShareApiPath = "mobileApp/createActivityAndShare";

    /**
     * Server entity names. loadRelatedList compares against commentEntityName to decide whether
     * entityId is sent, and loadListView always queries likeEntityName.
     */
    private String likeEntityName = "MyLike", commentEntityName = "Comment",
            attachmentEntityName = "Attachment", activityEntityName = "Activity";

    /**
     * Tab restored after a child screen returns; onPause copies it from listTab. It starts at 3,
     * which refreshTab maps to the comment list.
     */
    private int lastSystemType = 3;
    private int listTab; // 当前显示的列表标签

    /**
     * Created by the first download progress event and dismissed when the download succeeds or
     * fails.
     */
    private Dialog progressDialog;

    /**
     * Privilege codes mapped to granted flags, parsed from checkPrivilegesOn. It stays empty until
     * that response arrives, and while empty applyPrivileges does nothing.
     */
    private Map<Integer, Boolean> privilegeMap = new HashMap<Integer, Boolean>();
    private VoiceIconAnimator voiceIconHolder;
    private VoicePlayer voicePlayer;

    /**
     * Entries for the "new" popup; null until getEventNavMenu answers successfully.
     */
    private List<CreateEventItemInfo> createItemMenuList;
    /**
     * Time in milliseconds of the last tap on the like area, used to drop repeats within 500 ms.
     */
    private long lastLikeClickTime = 0;

    /**
     * All permission flags start false, so every guarded action is refused until applyPrivileges
     * sets them from the server map. returnedFromChild becomes true once a related activity is
     * opened from this one; after that, the back button and the back key return differently.
     */
    private boolean hasLiked = false, commentInputOpen = false,
    // 记录是否为点击活动post进入子Activity
    returnedFromChild = false, canCreateItem, canEditPrivilege, canEdit, canDelete,
            canShare, canComment;

    /**
     * Order matters here. Views must be bound before readIntentExtras, which may already load a
     * list and toggle tab icons. activityId must be read before the detail, privilege and list
     * requests use it. The requests that follow are asynchronous and may complete in any order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_viewgraph_activity);
        bindViews();

        readIntentExtras();

        loadActivityDetail();

        bindClickListeners();

        loadPrivileges();

        loadCreateItemMenu();

    }

    /**
     * 读取权限MAP
     */
    private void loadPrivileges() {
        // Asks in one call for both the activity and the task sets of privilege codes on this
        // object. applyPrivileges can then choose either set once systemTypeCode is known, without
        // a second request.
        List<Integer> pCodeList = new ArrayList<Integer>();
        pCodeList.add(Privileges.CREATE_ACTIVITY.getCode());
        pCodeList.add(Privileges.READ_ACTIVITY.getCode());
        pCodeList.add(Privileges.WRITE_ACTIVITY.getCode());
        pCodeList.add(Privileges.DELETE_ACTIVITY.getCode());
        pCodeList.add(Privileges.SHARE_ACTIVITY.getCode());
        pCodeList.add(Privileges.ALLOW_COMMENT.getCode());
        pCodeList.add(Privileges.CREATE_TASK.getCode());
        pCodeList.add(Privileges.READ_TASK.getCode());
        pCodeList.add(Privileges.WRITE_TASK.getCode());
        pCodeList.add(Privileges.DELETE_TASK.getCode());
        pCodeList.add(Privileges.SHARE_TASK.getCode());
        RequestParams requestParams = new RequestParams();
        // The code list is sent as one JSON array string, and objectId scopes the check to this
        // record.
        requestParams.put("pCodeList", JsonUtils.toJson(pCodeList));
        requestParams.put("objectId", activityId);
        HttpUtils.post("mobileApp/checkPrivilegesOn",
                requestParams,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.d("AsyncHttpClient", response);
                        if (JsonUtils.isError(response)) {
                            ToastUtils.showToast(EventViewGraphActivity.this,
                                    JsonUtils.getErrorMessage(response, ""));
                        } else {
                            // The JSON object keys become Integer keys, so applyPrivileges can
                            // look them up by number.
                            privilegeMap = JsonUtils
                                    .fromJson(response,
                                            new TypeToken<Map<Integer, Boolean>>() {
                                            });
                            // If the detail has already arrived, systemTypeCode is set and the
                            // right keys are chosen now. If not, the detail callback calls
                            // applyPrivileges again.
                            applyPrivileges();
                        }
                    }
                });

    }

    // 读取Privilege权限，根据权限设置操作权限
    private void applyPrivileges() {

        // An empty map, the initial state, leaves every flag as it was. Key 307 decides commenting
        // for every type. Type 4 reads keys 301 to 305 and every other type reads 201 to 205,
        // feeding canCreateItem, canEditPrivilege, canEdit, canDelete and canShare in that order.
        if ((privilegeMap != null && privilegeMap.size() > 0)) {
            canComment = (privilegeMap != null) ? privilegeMap
                    .get(307) : false;
            if (systemTypeCode == 4) {
                canCreateItem = (privilegeMap != null) ? privilegeMap
                        .get(301) : false;
                canEditPrivilege = (privilegeMap != null) ? privilegeMap
                        .get(302) : false;
                canEdit = (privilegeMap != null) ? privilegeMap
                        .get(303) : false;
                canDelete = (privilegeMap != null) ? privilegeMap
                        .get(304) : false;
                canShare = (privilegeMap != null) ? privilegeMap
                        .get(305) : false;
            } else {
                canCreateItem = (privilegeMap != null) ? privilegeMap
                        .get(201) : false;
                canEditPrivilege = (privilegeMap != null) ? privilegeMap
                        .get(202) : false;
                canEdit = (privilegeMap != null) ? privilegeMap
                        .get(203) : false;
                canDelete = (privilegeMap != null) ? privilegeMap
                        .get(204) : false;
                canShare = (privilegeMap != null) ? privilegeMap
                        .get(205) : false;
            }

        }
    }

    /**
     * 加载当前用户对该活动是否点赞
     */
    private void loadLikeState() {

        // Finds out whether the signed-in user has liked this activity by querying like rows on
        // this object created by that user.
        RequestParams requestParams = new RequestParams();

        requestParams.put("firstResult", "0");
        requestParams.put("maxResults", "999");
        requestParams.put("entityName", likeEntityName);
        requestParams.put("fieldNames", likeListFields);

        // The ids are formatted straight into the criteria string in the server's query syntax,
        // with rows sorted oldest first.
        requestParams.put(
                "criteria",
                String.format(
                        " (objectId='%s') and (createdBy='%s') order by createdOn asc ",
                        activityId, WiseApplication.getUserId()));

        HttpUtils.post("mobileApp/queryListView", requestParams,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {

                        if (JsonUtils.isError(response)) {
                            ToastUtils.showToast(EventViewGraphActivity.this,
                                    JsonUtils.getErrorMessage(response, ""));
                        } else {
                            LogUtils.d("response", response);
                            listViewData = JsonUtils.toListViewEntity(response);

                            // Any row means liked: the first row's likeId is kept for unliking,
                            // and the button, label and header icon switch to the liked look. No
                            // row changes nothing, so the initial unliked state stays.
                            if (listViewData.getData().size() > 0) {
                                likeId = listViewData.getData().get(0)
                                        .get("likeId");

                                likeButton
                                        .setBackgroundResource(R.drawable.iconfont_like_blue);
                                likeLabel
                                        .setText(LanguageManager
                                                .translate("hadLiked"));
                                hasLiked = true;

                                assembleImage
                                        .setImageResource(R.drawable.iconfont_like_blue);
                            }

                        }
                    }
                });
    }

    /**
     * 加载点赞数及评论数
     */
    private void loadActivityCounts() {

        // Reloads the activity's counters through the generic list endpoint and reads only the
        // first row.
        RequestParams requestParams = new RequestParams();

        requestParams.put("firstResult", "0");
        requestParams.put("maxResults", "999");
        requestParams.put("entityName", activityEntityName);
        requestParams
                .put("fieldNames",
                        "commentCount@@@todoCount@@@taskCount@@@attachmentCount@@@likeCount@@@sharingCount@@@goldRewardCount");
        requestParams.put("entityId", activityId);
        requestParams.put(
                "criteria",
                String.format(
                        " (activityId='%s') order by createdOn desc ",
                        activityId));

        HttpUtils.post("mobileApp/queryListView", requestParams,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {

                        if (JsonUtils.isError(response)) {
                            Toast.makeText(EventViewGraphActivity.this,
                                    JsonUtils.getErrorMessage(response, ""),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            LogUtils.d("response", response);
                            listViewData = JsonUtils.toListViewEntity(response);
                            // An empty or missing result keeps the counts from the last successful
                            // load.
                            if (listViewData == null
                                    || listViewData.getData() == null
                                    || listViewData.getData().size() <= 0) {
                                return;
                            }

                            // Each counter must be present and numeric, because Integer.parseInt
                            // throws on a null or non-numeric value and the remaining labels would
                            // then not be updated.
                            int commentCount = Integer.parseInt(listViewData
                                    .getData().get(0).get("commentCount"));
                            todoCount = Integer.parseInt(listViewData.getData()
                                    .get(0).get("todoCount"));
                            taskCount = Integer.parseInt(listViewData.getData()
                                    .get(0).get("taskCount"));
                            sharingCount = Integer.parseInt(listViewData
                                    .getData().get(0).get("sharingCount"));
                            int moreCount = todoCount + taskCount + sharingCount;

                            likeCount = Integer.parseInt(listViewData.getData()
                                    .get(0).get("likeCount"));

                            goldRewardCount = Integer.parseInt(listViewData
                                    .getData().get(0).get("goldRewardCount"));

                            showCount(likeCount, likeCountView);
                            showCount(todoCount, moreCountView);
                            showCount(commentCount, commentCountView);
                            showRewardCount(goldRewardCount, rewardCountView);

                        }
                    }
                });
    }

    /**
     * Writes the number through string concatenation, so zero shows as "0" instead of hiding the
     * badge.
     */
    private void showCount(int count, TextView target) {
        target.setText(count + "");
    }

    private void showRewardCount(int count, TextView target) {
        target.setText(count + "");
    }

    /**
     * Both extras are required, because entryParam.equals throws when eventMsgParam is missing.
     * The entry value picks the first list or action: eventMsgParam and eventCheckParam open
     * comments, commentMsgParam opens the inline comment box, and anything else goes to
     * dispatchEntryType.
     */
    private void readIntentExtras() {
        activityId = getIntent().getStringExtra("activityId");

        entryParam = getIntent().getStringExtra("eventMsgParam");

        if (entryParam.equals("eventMsgParam")
                || entryParam.equals("eventCheckParam")) {// 加载评论列表

            showComments();

        } else {
            if (entryParam.equals("commentMsgParam")) {

                showCommentInput();
            } else {
                // 根据Param加载不同列表及控件显示
                dispatchEntryType(entryParam);
            }
        }
    }

    /**
     * 根据Param加载不同列表及控件显示
     *
     * @param entryParam
     */
    private void dispatchEntryType(String entryParam) {

        // Resets the tab icons and lights the more icon first. The task and sharing branches do
        // not touch icons themselves, so they leave the more icon marked; showReminders and
        // showRewardList re-light their own icon. Unrecognised entry values fall through to the
        // reward list.
        hideActionIcons();
        moreImage.setVisibility(View.VISIBLE);

        if (entryParam.equals("todoMsgParam")) {
            showReminders();

        } else if (entryParam.equals("taskMsgParam")) {
            showTasks();

        } else if (entryParam.equals("shareMsgParam")) {
            showSharing();
        } else {
            showRewardList();
        }

    }

    /**
     * Only looks up views; no listener or data is attached here. It must run before any method
     * that touches these fields.
     */
    private void bindViews() {
        scrollView = (ScrollView) super
                .findViewById(R.id.event_viewgraph_scrollview);
        voiceGridView = (LinearLayout) super
                .findViewById(R.id.event_viewgraph_voice_gridview);
        attachGridView = (LinearLayout) super
                .findViewById(R.id.event_viewgraph_attach_gridview);
        photoGridView = (GridView) super
                .findViewById(R.id.event_viewgraph_photo_gridview);
        owningUserView = (TextView) super
                .findViewById(R.id.event_phone_tvOwningUser);
        contactIdView = (TextView) super
                .findViewById(R.id.event_phone_tvContactId);
        accountView = (TextView) super
                .findViewById(R.id.event_phone_tvAccountId);
        visitLayout = (LinearLayout) super
                .findViewById(R.id.event_viewgraph_visit_lay);
        relatedRecordLayout = (RelativeLayout) super
                .findViewById(R.id.event_view_relative_record_lay);
        contentView = (AtAndFaceTextView) super
                .findViewById(R.id.event_phone_tvContent);
        relatedCreatedOnView = (TextView) super
                .findViewById(R.id.event_view_relative_record_createdOn);
        relatedContentView = (TextView) super
                .findViewById(R.id.event_view_relative_record_content);

        relatedCreatedByView = (TextView) super
                .findViewById(R.id.event_view_relative_record_createdBy);
        informSignInIcon = (GoogleIconTextView) super
                .findViewById(R.id.event_list_inform_sign_in_img);
        informCustomIcon = (GoogleIconTextView) super
                .findViewById(R.id.event_list_infrom_custom_img);
        principalView = (TextView) super
                .findViewById(R.id.event_phone_tvPrincipalId);
        locationView = (TextView) super
                .findViewById(R.id.event_phone_tvLocation);

        tagsView = (TextView) super.findViewById(R.id.event_phone_tvTags);
        tagsLayout = (LinearLayout) super
                .findViewById(R.id.event_view_graph_tags_lay);
        trackProgressView = (TextView) super
                .findViewById(R.id.event_phone_tvTrackProgress);
        trackProgressLayout = (LinearLayout) super
                .findViewById(R.id.event_view_graph_track_progress_lay);
        relateRecordView = (TextView) super
                .findViewById(R.id.event_view_graph_tvRelateRecord);// 关联
        relateRecordLayout = (LinearLayout) super
                .findViewById(R.id.event_view_graph_relate_record_lay);

        eventTimeView = (TextView) super
                .findViewById(R.id.event_view_graph_eventTime_content_tv);
        warnView = (TextView) super
                .findViewById(R.id.event_view_graph_warn_tv);
        splitView = (TextView) super.findViewById(R.id.event_list_inform_split);
        sendCommentButton = (Button) super
                .findViewById(R.id.event_comment_send);
        commentEditText = (EditText) super
                .findViewById(R.id.event_comment_content_et);
        commentInputLayout = (RelativeLayout) super
                .findViewById(R.id.event_viewgraph_comment_lay);
        commentCountView = (TextView) super
                .findViewById(R.id.event_phone_tvCommentCount); // 评论数
        likeLabel = (TextView) super.findViewById(R.id.event_viewgraph_like_tv);

        commentBgLayout = (LinearLayout) super
                .findViewById(R.id.event_viewgraph_comment_bg_lay);
        likeBgLayout = (LinearLayout) super
                .findViewById(R.id.event_viewgraph_like_bg_lay);
        commentLayout = (LinearLayout) super
                .findViewById(R.id.event_phone_comment_lay);
        moreLayout = (LinearLayout) super
                .findViewById(R.id.event_phone_more_lay);
        likeLayout = (LinearLayout) super
                .findViewById(R.id.event_phone_like_lay);
        assembleImage = (ImageView) super
                .findViewById(R.id.event_viewgraph_assemble);

        shareImage = (ImageView) super
                .findViewById(R.id.event_comment_share_img);
        warnIcon = (GoogleIconTextView) super
                .findViewById(R.id.event_view_graph_warn_img);

        headImage = (ImageView) super.findViewById(R.id.event_phone_head);
        relatedRecordImage = (ImageView) super
                .findViewById(R.id.event_view_relative_record_img);

        likeImage = (ImageView) super
                .findViewById(R.id.event_view_graph_like_img);
        moreImage = (ImageView) super
                .findViewById(R.id.event_view_graph_more_img);
        comImage = (ImageView) super
                .findViewById(R.id.event_view_graph_com_img);
        systemCodeButton = (TextView) super
                .findViewById(R.id.event_viewgraph_systemCode_btn);

        likeCountView = (TextView) super.findViewById(R.id.event_phone_likeCount);

        rewardCountView = (TextView) super.findViewById(R.id.event_phone_rewardCount);

        likeButton = (Button) super
                .findViewById(R.id.event_phone_assemble_btn); // 按钮中的图标

        editImage = (ImageView) super
                .findViewById(R.id.event_viewgraph_edit_img);

        moreCountView = (TextView) super.findViewById(R.id.event_phone_moreCount);
        moreImageView = (ImageView) super.findViewById(R.id.event_phone_more);

        contactLayout = (LinearLayout) super
                .findViewById(R.id.event_viewgraph_com_contact_lay);
        statusImage = (ImageView) super.findViewById(R.id.event_phone_status);

        finishedView = (TextView) super.findViewById(R.id.event_phone_tvFinished); // 完成时间
        principalLayout = (RelativeLayout) super
                .findViewById(R.id.event_list_infrom_principalId_lay);

        principalIcon = (GoogleIconTextView) super
                .findViewById(R.id.event_list_infrom_principalId_icon);
        backImage = (ImageView) super.findViewById(R.id.event_viewgraph_back_img);
        fileInformLayout = (RelativeLayout) super.findViewById(R.id.event_viewgraph_file_inform_lay);

        titleView = (TextView) super
                .findViewById(R.id.event_viewgraph_title_tv);// 当前选中的活动类型标题
        commentImage = (ImageView) super.findViewById(R.id.event_phone_comment);

        informLayout = (RelativeLayout) super
                .findViewById(R.id.event_phone_inform_lay);
        listView = (ListView) super.findViewById(R.id.event_phone_lv);
        emptyTextView = (TextView) super.findViewById(R.id.event_emptyText);

        createdOnView = (TextView) super
                .findViewById(R.id.event_phone_tvCreatedOn);
        // Captured once, when the views are bound.
        currentDate = DateUtils.getCurrentDateTime();
        // Starts the page at its top.
        scrollView.smoothScrollTo(0, 0);

        // 新建,更多按钮旁边的点击区域

        newBgLayout = (LinearLayout) super
                .findViewById(R.id.event_viewgraph_new_bg_lay);
        moreBgLayout = (LinearLayout) super
                .findViewById(R.id.event_viewgraph_more_bg_lay);

        rewardLayout = (LinearLayout) super
                .findViewById(R.id.event_phone_reward_lay);

        goldRewardView = (RelativeLayout) super.findViewById(R.id.event_viewgraph_gold_reward);
        goldRewardLayout = (RelativeLayout) super.findViewById(R.id.event_viewgraph_gold_reward_layout);
        goldRewardImage = (ImageView) super.findViewById(R.id.event_view_graph_gold_reward_img);
    }

    /**
     * 设置iconfont icon
     *
     * @param view
     * @param icon
     * @param colorRes
     * @param size
     * @param alpha
     */
    private void setIconDrawable(ImageView view, IconGlyph icon, int colorRes,
                                 int size, int alpha) {
        // Each call builds a new drawable and stores it in voiceIconDrawable, so that field only
        // holds the last icon set, whichever view it went to.
        voiceIconDrawable = new IconDrawable(this, icon);
        voiceIconDrawable.setColorRes(colorRes).setSize(size).setAlpha(alpha);
        view.setImageDrawable(voiceIconDrawable);
    }

    /**
     * Every view here routes to this activity's onClick, which dispatches by view id. The account,
     * contact and visit rows get their own listeners in bindDetailExtras, and only when their data
     * exists.
     */
    private void bindClickListeners() {
        commentImage.setOnClickListener(this);
        moreImageView.setOnClickListener(this);
        backImage.setOnClickListener(this);
        editImage.setOnClickListener(this);
        assembleImage.setOnClickListener(this);
        sendCommentButton.setOnClickListener(this);
        statusImage.setOnClickListener(this);
        warnIcon.setOnClickListener(this);
        moreCountView.setOnClickListener(this);
        warnView.setOnClickListener(this);
        finishedView.setOnClickListener(this);
        likeBgLayout.setOnClickListener(this);
        commentBgLayout.setOnClickListener(this);
        newBgLayout.setOnClickListener(this);
        moreBgLayout.setOnClickListener(this);
        owningUserView.setOnClickListener(this);
        headImage.setOnClickListener(this);
        principalIcon.setOnClickListener(this);
        principalView.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        likeCountView.setOnClickListener(this);

        likeLayout.setOnClickListener(this);
        eventTimeView.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        relatedRecordLayout.setOnClickListener(this);

        rewardLayout.setOnClickListener(this);
        goldRewardView.setOnClickListener(this);
    }

    /**
     * 加载单个事件的细节
     */
    private void loadActivityDetail() {
        // Shows a loading dialog that both success branches dismiss, then queries the single
        // activity row by id.
        DialogUtils.showLoading(this).show();

        RequestParams requestParams = new RequestParams();

        requestParams.put("firstResult", "0");
        requestParams.put("maxResults", "999");
        requestParams.put("entityName", activityEntityName);
        // Besides these names, the callback reads keys with "-value" and "-label" suffixes and
        // keys such as myAvatar, sharingAt, voiceDurations and attachmentFileSizes. Keys missing
        // from the row read as null, and the null checks below then keep the related views hidden.
        requestParams
                .put("fieldNames",
                        "contactId@@@accountId@@@content@@@createdOn@@@createdBy@@@principalId@@@"
                                + "reminderMinutes@@@finished@@@location@@@voiceFileUrl@@@trackProgress@@@tags@@@locationData"
                                + "@@@photoFileUrl@@@attachmentFileUrl@@@endTime@@@modifiedOn@@@commentCount@@@beginTime@@@todoCount@@@"
                                + "taskCount@@@attachmentCount@@@likeCount@@@accountId.shortName@@@relatedActivityId.content@@@relatedActivityId.createdBy@@@"
                                + "relatedActivityId"
                                + "@@@relatedActivityId.createdOn@@@relateId@@@relateRecordContent"
                                + "@@@relatedActivityId.systemTypeCode@@@relatedActivityId.owningUser"
                                + "@@@systemTypeCode"
                                + "@@@owningUser");

        requestParams.put("entityId", activityId);
        requestParams.put(
                "criteria",
                String.format(
                        " (activityId='%s') order by createdOn desc ",
                        activityId));

        HttpUtils.post("mobileApp/queryListView", requestParams,
                new WiseResponseHandler() {


                    @Override
                    public void onSuccess(String response) {
                        if (JsonUtils.isError(response)) {
                            DialogUtils.dismissLoading();
                            Toast.makeText(EventViewGraphActivity.this,
                                    JsonUtils.getErrorMessage(response, ""),
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            DialogUtils.dismissLoading();
                            LogUtils.d("response", response);
                            listViewData = JsonUtils.toListViewEntity(response);

                            // An empty result means the record is gone or not visible to this
                            // user, so the screen closes instead of drawing empty views.
                            if (listViewData.getData().size() < 1) {// 查看活动不存在，提示并跳转回列表
                                ToastUtils.showToast(
                                        EventViewGraphActivity.this,
                                        LanguageManager
                                                .translate("recordHadBeenDeletedOrNopermission"));
                                finish();

                            } else {

                                // 活动基本信息显示设置
                                DynamicListViewFiller
                                        .bindFields(listViewData, "event_phone_",
                                                informLayout);
                                // After the generic bindFields call, each remaining field is read
                                // from the first and only row.
                                modifiedOn = listViewData.getData().get(0)
                                        .get("modifiedOn");
                                // Multi-file values are trimmed with removeEdges around "|||" and
                                // later split on FileTransfer.tripleBarPattern. The same index in
                                // the URL array and in the size or duration array describes one
                                // file.
                                String voiceFiles = StringUtils2.removeEdges(listViewData.getData()
                                        .get(0).get("voiceFileUrl"), "|||");
                                String photoFiles = StringUtils2.removeEdges(listViewData.getData()
                                        .get(0).get("photoFileUrl"), "|||");
                                String attachFiles = StringUtils2.removeEdges(listViewData.getData()
                                        .get(0).get("attachmentFileUrl"), "|||");
                                // 提醒
                                String reminderMinutes = listViewData.getData()
                                        .get(0).get("reminderMinutes").trim();
                                // 标签
                                String tags = listViewData.getData().get(0)
                                        .get("tags");
                                // 活动进展
                                String trackProgress = listViewData.getData()
                                        .get(0).get("trackProgress");
                                // 关联Id
                                String relateId = listViewData.getData().get(0)
                                        .get("relateId-value");
                                String relateRecordContent = listViewData
                                        .getData().get(0)
                                        .get("relateRecordContent");
                                // 分享
                                String sharingAt = listViewData.getData()
                                        .get(0).get("sharingAt");
                                String content = listViewData.getData().get(0)
                                        .get("content"); // 内容
                                String myAvatar = listViewData.getData().get(0)
                                        .get("myAvatar");
                                // Related Record
                                String relatedActivityIdContent = listViewData
                                        .getData().get(0)
                                        .get("relatedActivityId.content");
                                String relatedActivityIdCreatedBy = listViewData
                                        .getData().get(0)
                                        .get("relatedActivityId.createdBy");
                                String relatedActivityIdCreatedOn = listViewData
                                        .getData().get(0)
                                        .get("relatedActivityId.createdOn");
                                String relatedActivityIdAvatar = listViewData
                                        .getData().get(0)
                                        .get("relatedActivityId.myAvatar");

                                // 访问
                                String locationData = listViewData.getData()
                                        .get(0).get("locationData");
                                String location = listViewData.getData().get(0)
                                        .get("location");
                                // The "-value" keys carry ids and the plain keys carry display
                                // text. For example, accountId-value is passed on as the account
                                // id and accountId as the account name.
                                principalId = listViewData.getData().get(0)
                                        .get("principalId-value");
                                relatedActivityId = listViewData.getData()
                                        .get(0).get("relatedActivityId-value");

                                endTime = listViewData.getData().get(0)
                                        .get("endTime");
                                // 备忘录日期
                                beginTime = listViewData.getData().get(0)
                                        .get("beginTime");
                                // 当前选中对象的状态
                                finished = listViewData.getData().get(0)
                                        .get("finished");
                                // 客户
                                accountIdValue = listViewData.getData().get(0)
                                        .get("accountId-value");
                                // 联系人
                                contactIdValue = listViewData.getData().get(0)
                                        .get("contactId-value");
                                accountName = listViewData.getData().get(0)
                                        .get("accountId");
                                contactName = listViewData.getData().get(0)
                                        .get("contactId");
                                createdByValue = listViewData.getData().get(0)
                                        .get("createdBy-value");
                                owningUserValue = listViewData.getData().get(0)
                                        .get("owningUser-value");

                                // 获取多附件参数
                                String attachFileSizes = StringUtils2.removeEdges(listViewData.getData()
                                        .get(0).get("attachmentFileSizes"), "|||");

                                // 获取多语音参数
                                String voiceDurations = StringUtils2.removeEdges(listViewData.getData()
                                        .get(0).get("voiceDurations"), "|||");

                                relatedSystemTypeCode = listViewData.getData()
                                        .get(0)
                                        .get("relatedActivityId.systemTypeCode");

                                // Must be numeric, or parseInt throws and the rest of the detail
                                // is not drawn.
                                systemTypeCode = Integer.parseInt(listViewData
                                        .getData().get(0).get("systemTypeCode"));
                                String systemTypeLabel = listViewData.getData()
                                        .get(0).get("systemTypeCode-label");
                                titleView.setText(systemTypeLabel);
                                systemCodeButton.setText(systemTypeLabel);

                                // Runs again now that systemTypeCode is known, in case the
                                // privilege response came first and picked keys for type 0.
                                applyPrivileges();

                                // relativeActivity
                                if (relatedActivityId != null
                                        && !relatedActivityId.equals("")
                                        && relatedActivityIdCreatedBy != null
                                        && !relatedActivityIdCreatedBy
                                        .equals("")
                                        && relatedActivityIdCreatedOn != null
                                        && !relatedActivityIdCreatedOn.equals("")) {

                                    // The linked-activity card is shown only when its id, creator
                                    // and creation time are all non-empty; otherwise it keeps its
                                    // layout visibility.
                                    relatedRecordLayout.setVisibility(View.VISIBLE);
                                    relatedContentView
                                            .setText(relatedActivityIdContent);
                                    relatedCreatedByView
                                            .setText(relatedActivityIdCreatedBy);
                                    setTimeText(relatedCreatedOnView,
                                            relatedActivityIdCreatedOn);
                                    loadAvatar(relatedActivityIdAvatar,
                                            relatedRecordImage);
                                }

                                // The grid appears only when photos exist. bindDetailExtras later
                                // checks the same value to show the surrounding file section.
                                if (photoFiles != null && !"".equals(photoFiles)) {
                                    photoGridView.setVisibility(View.VISIBLE);
                                    String[] photoFilesSplit = photoFiles
                                            .split(FileTransfer.tripleBarPattern);
                                    showPhotoGrid(photoFilesSplit, photoGridView);
                                }

                                // Attachments are drawn only when both URLs and sizes are present,
                                // because each AttachView needs a size parsed from the parallel
                                // array.
                                if (attachFiles == null
                                        || "".equals(attachFiles)
                                        || attachFileSizes == null
                                        || "".equals(attachFileSizes)) {
                                } else {
                                    attachGridView.setVisibility(View.VISIBLE);
                                    String[] attachFilesSplit = attachFiles
                                            .split(FileTransfer.tripleBarPattern);
                                    String[] attachFilesSizesSplit = attachFileSizes
                                            .split(FileTransfer.tripleBarPattern);
                                    addAttachmentViews(attachFilesSplit,
                                            attachFilesSizesSplit,
                                            attachGridView);
                                }

                                // Voice clips use the same pairing: every clip needs its duration
                                // from the same position.
                                if (voiceFiles == null || "".equals(voiceFiles)
                                        || voiceDurations == null
                                        || "".equals(voiceDurations)) {
                                } else {
                                    voiceGridView.setVisibility(View.VISIBLE);
                                    String[] voiceFilesSplit = voiceFiles
                                            .split(FileTransfer.tripleBarPattern);

                                    String[] voiceDurationSplit = voiceDurations
                                            .split(FileTransfer.tripleBarPattern);
                                    addVoiceViews(voiceFilesSplit,
                                            voiceDurationSplit, voiceGridView);

                                }

                                // 修改日期
                                if (createdOnView != null
                                        && !createdOnView.equals("")) {
                                    // setTimeText hides the date row itself when modifiedOn is
                                    // null or empty. The header therefore shows the last
                                    // modification time, although the view is named for the
                                    // creation time.
                                    setTimeText(createdOnView, modifiedOn);
                                }

                                // 设置显示内容
                                contentView.setRichText(content, sharingAt);

                                // 设置显示标签tagsView
                                if (!"".equals(tags) && tags != null) {
                                    // Only the row's visibility is decided here; this method does
                                    // not set the tag text.
                                    tagsLayout.setVisibility(View.VISIBLE);

                                } else {
                                    tagsLayout.setVisibility(View.GONE);
                                }

                                // 设置显示活动进展；
                                if (!"".equals(trackProgress)
                                        && trackProgress != null) {
                                    trackProgressLayout
                                            .setVisibility(View.VISIBLE);
                                    trackProgressView.setText(trackProgress);
                                } else {
                                    trackProgressLayout
                                            .setVisibility(View.GONE);
                                }

                                // relateRecord
                                if (!"".equals(relateId) && relateId != null) {
                                    // The related record's text uses ":::" between its parts, so
                                    // "A:::B" becomes "A - B". relateRecordContent must be
                                    // non-null whenever relateId is set.
                                    relateRecordView.setText(relateRecordContent
                                            .replace(":::", " - "));
                                    relateRecordLayout
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    relateRecordLayout.setVisibility(View.GONE);
                                }

                                // 计划提醒
                                showReminder(reminderMinutes);
                                // 根据情况显示contactLayout是否可见

                                if (!"".equals(accountName)
                                        && !"".equals(contactName)) {
                                    // With both names present, the account text is set and the
                                    // separator is shown. With the account only, the account text
                                    // is set without a separator. With the contact only, the row
                                    // is shown without setting account text. With neither, the row
                                    // keeps its current visibility.
                                    accountView.setText(accountName);
                                    contactLayout.setVisibility(View.VISIBLE);
                                    splitView.setVisibility(View.VISIBLE);
                                } else if (!"".equals(accountName)
                                        && accountName != null) {
                                    accountView.setText(accountName);
                                    contactLayout.setVisibility(View.VISIBLE);

                                } else if (contactName != null
                                        && !"".equals(contactName)) {

                                    contactLayout.setVisibility(View.VISIBLE);
                                }

                                // 根据map数据进行字段名显示控制
                                setVisibilityByField(informSignInIcon, "location",
                                        listViewData);
                                // Each call hides its view when the named field is null or empty
                                // in row 0. The sign-in icon, visit row and location text
                                // therefore all follow the location field.
                                setVisibilityByField(visitLayout, "location",
                                        listViewData);

                                setVisibilityByField(locationView, "location",
                                        listViewData);

                                setVisibilityByField(principalLayout,
                                        "principalId", listViewData);
                                setVisibilityByField(principalIcon,
                                        "principalId", listViewData);

                                setVisibilityByField(principalView,
                                        "principalId", listViewData);
                                setVisibilityByField(tagsView, "tags",
                                        listViewData);
                                setVisibilityByField(trackProgressView,
                                        "trackProgress", listViewData);
                                setVisibilityByField(relateRecordView,
                                        "relateId-value", listViewData);
                                // Attaches click targets and file-section visibility, and draws
                                // the time and completion row.
                                bindDetailExtras(relateId, voiceFiles,
                                        photoFiles, attachFiles, locationData,
                                        location, principalId);
                                // 加载动态数量
                                loadActivityCounts();
                                // Counts and like state are separate requests, started only once
                                // the detail confirms that the record exists.
                                loadLikeState();

                                loadAvatar(myAvatar, headImage);
                            }
                        }
                    }
                });
    }

    /**
     * 隐藏所有图标，在切换活动时点亮对应的图标
     */
    private void hideActionIcons() {
        // The four icons mark the active list. Each list method hides all of them and then shows
        // its own.
        likeImage.setVisibility(View.GONE);
        comImage.setVisibility(View.GONE);
        moreImage.setVisibility(View.GONE);
        goldRewardImage.setVisibility(View.GONE);
    }

    /**
     * 添加多附件控件到主活动界面
     *
     * @param attachFiles
     * @param attachFileSizes
     * @param eventEditAttachGridView
     */
    private void addAttachmentViews(String[] attachFiles,
                                    String[] attachFileSizes, LinearLayout eventEditAttachGridView) {
        // Old children are removed first, so the same container can be refilled on reload or when
        // a list row is reused.
        if (eventEditAttachGridView != null) {
            eventEditAttachGridView.removeAllViews();
        }

        // attachFileSizes must be at least as long as attachFiles and hold numbers, because each
        // size is parsed with Long.parseLong at the same index.
        for (int i = 0; i < attachFiles.length; i++) {
            AttachView view = new AttachView(this);

            view.setAttachUrl(attachFiles[i]);
            view.setFileSize(Long.parseLong(attachFileSizes[i]));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click reads the URL back from the tapped view, so each view downloads
                    // its own file.
                    downloadAttachment(((AttachView) v).getAttachUrl());
                }
            });

            eventEditAttachGridView.addView(view);
        }
    }

    private void addVoiceViews(String[] voiceFiles, String[] voiceFileDurations,
                               LinearLayout voiceGridView) {
        if (voiceGridView != null) {
            voiceGridView.removeAllViews();
        }

        // voiceFileDurations must be at least as long as voiceFiles; each clip gets the duration
        // at its own index.
        for (int i = 0; i < voiceFiles.length; i++) {
            final VoiceView voiceView = new VoiceView(this);
            voiceView.setVoiceDuration(voiceFileDurations[i]);
            voiceView.setVoiceUrl(voiceFiles[i]);

            voiceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // voiceView is final and captured, so the listener plays that clip and
                    // animates that clip's icon.
                    playVoice(voiceView.getVoiceUrl(), voiceView.getIconImg());
                }
            });
            voiceGridView.addView(voiceView);
        }
    }

    /**
     * 播放语音
     *
     * @param audioUrl
     * @param iconimg
     */
    private void playVoice(String audioUrl, ImageView iconimg) {
        // A copy already cached in the "tempVoice" folder is played directly; otherwise the clip
        // is downloaded there first.
        String myfile = FileCacheUtils.getExistingFilePath("tempVoice", audioUrl);

        // One player is kept for the activity's lifetime and created with the first tapped clip's
        // icon. Each play gets a fresh animator for the icon tapped now.
        if (voicePlayer == null) {
            voicePlayer = new VoicePlayer(iconimg);

        }
        voiceIconHolder = new VoiceIconAnimator(iconimg);
        if (myfile != null)// 临时文件夹里有，直接读取文件播放
        {
            voicePlayer.startPlayback(myfile, voiceIconHolder);
        } else {
            // The download callback reads voiceIconHolder when it completes, so it animates the
            // icon of the most recently tapped clip.
            FileTransfer.downloadFile(this, audioUrl, "tempVoice", null,
                    new BytesCallback() {

                        @Override
                        public void onSuccess(
                                byte[] response, final String fileLocalPath) {

                            voicePlayer
                                    .startPlayback(fileLocalPath, voiceIconHolder);
                        }
                    }, null, null, false, null);
        }
    }

    /**
     * 显示照片
     *
     * @param photoFilesSplit
     * @param photoGridView
     */
    private void showPhotoGrid(final String[] photoFilesSplit,
                               GridView photoGridView) {
        // The adapter gets the whole URL array. A tap opens the full-screen viewer with all URLs
        // and the tapped position, so the viewer starts on that photo.
        photoGridView.setAdapter(new EventListPhotoGridViewAdapter(this,
                photoFilesSplit));
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = new Intent(EventViewGraphActivity.this,
                        EventBigImgsActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("photoUrls", photoFilesSplit);
                startActivity(intent);
            }
        });
    }

    /**
     * 设置显示日期
     *
     * @param target
     * @param modifiedOn
     */
    private void setTimeText(TextView target, String modifiedOn) {
        // Null or empty input hides the view and clears its text. Otherwise the value must be at
        // least 11 characters long, because the character at index 10 is passed to
        // DateUtils.setFriendlyDate as its third argument.
        if (modifiedOn != null && !"".equals(modifiedOn)) {
            target.setVisibility(View.VISIBLE);

            DateUtils.setFriendlyDate(target, modifiedOn, modifiedOn.substring(10, 11));
        } else {
            target.setText("");
            target.setVisibility(View.GONE);
        }
    }

    /**
     * 设置显示提醒时间
     *
     * @param reminderMinutes
     */
    private void showReminder(String reminderMinutes) {
        // Empty or null input hides the reminder icon and text. Otherwise the number of minutes
        // chooses the unit, and parseInt throws on non-numeric text.
        if ("".equals(reminderMinutes) || reminderMinutes == null) {
            warnView.setText("");
            warnIcon.setVisibility(View.GONE);
            warnView.setVisibility(View.GONE);
        } else {// 提示
            warnIcon.setVisibility(View.VISIBLE);
            warnView.setVisibility(View.VISIBLE);
            int reminderMin = Integer.parseInt(reminderMinutes);

            // Below an hour, minutes are shown: 45 gives 45 with the minutes suffix. From 60 to
            // 360, whole hours are shown: 150 gives 2. Above 360, whole days are shown by integer
            // division: 2880 gives 2, while 400 gives 0. Zero shows the plain reminder label.
            if (reminderMin < 60 && reminderMin > 0) {
                warnView.setText(reminderMin
                        + LanguageManager.translateWithFallback("minutesAgo",
                        "reminder"));
            } else if (reminderMin >= 60 && reminderMin <= 360) {
                warnView.setText(reminderMin / 60
                        + LanguageManager.translateWithFallback("hoursAgo",
                        "reminder"));
            } else if (reminderMin > 360) {
                warnView.setText(reminderMin / 24 / 60
                        + LanguageManager.translateWithFallback("daysAgo",
                        "reminder"));
            } else if (reminderMin == 0) {
                warnView.setText(LanguageManager.translate("timeReminder"));
            } else if (reminderMin == -1) {
                // -1 hides only the icon; the text view stays visible with whatever text it had.
                // Other negative values change nothing.
                warnIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A non-empty URL is loaded with the default avatar as both placeholder and error image;
     * otherwise the default avatar is set directly.
     */
    private void loadAvatar(String head, ImageView target) {
        if (head != null && !"".equals(head)) {
            // The encoded URL is stored as the view's tag before the load starts.
            target.setTag(FileTransfer.encodeFileUrl(head));
            ImageLoader.displayImageWithError(this, target, head,
                    R.drawable.default_avatar, R.drawable.default_avatar);

        } else {
            target.setImageResource(R.drawable.default_avatar);
        }
    }

    private void showFinishedTime(String time) {
        if (finished.equals("1")) {// 完成
            warnIcon.setVisibility(View.GONE);
            warnView.setVisibility(View.GONE);
            setTimeText(eventTimeView, time);

            setIconDrawable(statusImage, IconGlyph.fa_check_square_o,
                    R.color.third_dark_gray, 24, 122);
            finishedView.setText(LanguageManager.translate("completeAt"));
        } else if (finished.equals("0")) {
            setTimeText(eventTimeView, time);
            setIconDrawable(statusImage, IconGlyph.fa_square_o,
                    R.color.third_dark_gray, 24, 122);
            finishedView.setText(LanguageManager.translate("todoAt"));
        }

    }

    /**
     * A finished activity shows its end time and an open one shows its begin time.
     */
    private void showTimeRow() {
        if (finished.equals("1")) {
            showFinishedTime(endTime);
        } else {
            showFinishedTime(beginTime);
        }

        // For type 6, the method runs once with the begin time and then with the end time, so the
        // end time is what remains shown.
        if (systemTypeCode == 6) {
            showFinishedTime(beginTime);
            showFinishedTime(endTime);
        }
    }

    /**
     * Reads row 0, so the entity must hold at least one row.
     */
    private void setVisibilityByField(View view, String field,
                                      DynamicListViewJsonEntity listViewData) {
        String value = listViewData.getData().get(0).get(field);
        if (value == null || "".equals(value)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

    }

    private void bindDetailExtras(final String relateId, String voiceFiles,
                                  String photoFiles, String attachFiles, final String locationData,
                                  final String location, String principalId) {

        // For type 6, the whole completion, time and reminder row is hidden instead of drawn.
        if (systemTypeCode == 6) {
            finishedView.setVisibility(View.GONE);
            statusImage.setVisibility(View.GONE);
            eventTimeView.setVisibility(View.GONE);
            warnIcon.setVisibility(View.GONE);
            warnView.setVisibility(View.GONE);
        } else {
            showTimeRow();
        }

        // The map screen receives coordinates when locationData is present and the address text
        // otherwise.
        visitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String address = null;
                String longitude = null;
                String latitude = null;
                String searchType = "AddressSearch";

                // locationData holds longitude and latitude separated by a comma: "12.5,34.25"
                // gives longitude 12.5 and latitude 34.25. When the row is tapped, both parts must
                // exist and parse as floats.
                if (locationData != null && !"".equals(locationData)) {
                    longitude = locationData.split(",")[0];
                    latitude = locationData.split(",")[1];
                    searchType = "CoordinateSearch";
                } else {
                    address = location;
                }

                Intent intent = new Intent(EventViewGraphActivity.this,
                        ShowAddressOnMapActivity.class);

                // The coordinate branch sends two floats and the address branch sends the raw
                // location text. Both add accountName and the search type.
                if (searchType.equals("CoordinateSearch")) {
                    intent.putExtra("longitude", Float.valueOf(longitude));
                    intent.putExtra("latitude", Float.valueOf(latitude));
                } else {
                    intent.putExtra("address", address);
                }
                intent.putExtra("accountName", accountName);
                intent.putExtra("searchType", searchType);
                startActivity(intent);

                ActivityTransitions.enter(EventViewGraphActivity.this);
            }
        });

        // The account and contact names become links only when their ids are known.
        if (accountIdValue != null && !"".equals(accountIdValue)) {
            accountView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(EventViewGraphActivity.this,
                            AccountHomePageActivity.class);

                    i.putExtra("accountId", accountIdValue);
                    i.putExtra("accountName", accountName);
                    startActivity(i);
                    ActivityTransitions.enter(EventViewGraphActivity.this);
                }
            });
        }
        if (contactIdValue != null && !"".equals(contactIdValue)) {
            contactIdView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(EventViewGraphActivity.this,
                            ContactHomePageActivity.class);

                    i.putExtra("accountId", accountIdValue);
                    i.putExtra("accountName", accountName);
                    i.putExtra("contactId", contactIdValue);
                    i.putExtra("contactName", contactName);
                    startActivity(i);

                    ActivityTransitions.enter(EventViewGraphActivity.this);
                }
            });
        }
        // The related-record row and its text both open the same server lookup.
        if (relateId != null && !"".equals(relateId)) {
            relateRecordLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openRelatedRecord(relateId);
                }

            });

            relateRecordView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openRelatedRecord(relateId);
                }
            });

        }

        // The file section is shown if any of the three kinds of file exists, and each grid is
        // made visible along with it.
        if (voiceFiles != null && !"".equals(voiceFiles)) {
            fileInformLayout.setVisibility(View.VISIBLE);
            voiceGridView.setVisibility(View.VISIBLE);
        }

        if (photoFiles != null && !"".equals(photoFiles)) {
            fileInformLayout.setVisibility(View.VISIBLE);
            photoGridView.setVisibility(View.VISIBLE);
        }

        if (attachFiles != null && !"".equals(attachFiles)) {
            FileTransfer.stripUploadPrefix(attachFiles);
            fileInformLayout.setVisibility(View.VISIBLE);
            attachGridView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * @param relateId
     */
    protected void openRelatedRecord(final String relateId) {
        // Asks the server what kind of record relateId points to, then opens the matching screen.
        RequestParams requestParams = new RequestParams();
        requestParams.put("relateId", relateId);
        HttpUtils.post("mobileApp/getRelateRecordInfo",
                requestParams, new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.d("AsyncHttpClient", response);

                        if (JsonUtils.isError(response)) {
                            ToastUtils.showToast(EventViewGraphActivity.this,
                                    JsonUtils.getErrorMessage(response, ""));
                        } else {

                            RelateRecordInfo relateRecordInfo = JsonUtils
                                    .fromJson(response,
                                            new TypeToken<RelateRecordInfo>() {
                                            });
                            // A missing or deleted record gives a toast instead of navigation.
                            if (!relateRecordInfo.getHasRecord()) {
                                ToastUtils.showToast(
                                        EventViewGraphActivity.this,
                                        LanguageManager
                                                .translate("recordNotExistOrDelete"));
                            } else {
                                // The prefix of the returned entity id chooses the screen, checked
                                // in the order shown. An id that matches none of them opens the
                                // generic home page with the returned entity name.
                                if (relateRecordInfo.getEntityId().startsWith(
                                        "002-")) { // account
                                    Intent i = new Intent(
                                            EventViewGraphActivity.this,
                                            AccountHomePageActivity.class);
                                    i.putExtra("accountId", relateId);
                                    i.putExtra("accountName",
                                            relateRecordInfo.getAccountName());
                                    startActivity(i);
                                    ActivityTransitions
                                            .enter(EventViewGraphActivity.this);

                                } else if (relateRecordInfo.getEntityId()
                                        .startsWith("003-")) { // contact
                                    Intent i = new Intent(
                                            EventViewGraphActivity.this,
                                            ContactHomePageActivity.class);

                                    i.putExtra("accountId",
                                            relateRecordInfo.getAccountId());
                                    i.putExtra("accountName",
                                            relateRecordInfo.getAccountName());
                                    i.putExtra("contactId", relateId);
                                    i.putExtra("contactName",
                                            relateRecordInfo.getContactName());
                                    startActivity(i);

                                    ActivityTransitions
                                            .enter(EventViewGraphActivity.this);

                                } else if (relateRecordInfo.getEntityId()
                                        .startsWith("004-")) { // activity
                                    // A linked activity opens another instance of this screen in
                                    // comment mode with startActivity. No result comes back, and
                                    // returnedFromChild is left unchanged.
                                    Intent intent = new Intent();
                                    intent.setClass(EventViewGraphActivity.this,
                                            EventViewGraphActivity.class);
                                    intent.putExtra("activityId", relateId);
                                    intent.putExtra("systemType",
                                            relateRecordInfo.getSystemType());
                                    intent.putExtra("eventMsgParam",
                                            "eventMsgParam");
                                    startActivity(intent);

                                } else if (relateRecordInfo.getEntityId()
                                        .startsWith("011-")) { // approval
                                    Intent i = new Intent(
                                            EventViewGraphActivity.this,
                                            ApprovalDetailActivity.class);
                                    i.putExtra("approvalId", relateId);
                                    i.putExtra("approvalParam",
                                            "ApprovalDetailMsgParam");
                                    startActivity(i);
                                } else if (relateRecordInfo.getEntityId()
                                        .startsWith("027-")) {
                                    openUserHomePage(relateId);
                                } else { // 自定义实体
                                    Intent i = new Intent(
                                            EventViewGraphActivity.this,
                                            GenericHomePageActivity.class);
                                    i.putExtra("entityName",
                                            relateRecordInfo.getEntity());
                                    i.putExtra("entityId", relateId);
                                    startActivity(i);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Downloads into "tempAttachment" and, on success, opens the file with FileOpener, passing
     * true as the temporary flag.
     */
    private void downloadAttachment(final String tempFilePath) {

        FileTransfer.downloadFile(this, tempFilePath,
                "tempAttachment", null, new BytesCallback() {

                    @Override
                    public void onSuccess(byte[] response, final String fileLocalPath) {
                        // Cleared after dismissal, so the next download creates a new dialog.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        openFile(fileLocalPath, true);
                    }
                }, new TransferFailureListener() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                          Throwable e) {
                        // A failure dismisses the dialog and shows a download-failed toast.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        ToastUtils.showToast(EventViewGraphActivity.this,
                                LanguageManager.translate("fileDownloadFailed"));
                    }
                }, new TransferProgressListener() {
                    @Override
                    public void onProgress(int progressPercentage, int total) {
                        // 显示进度
                        if (progressDialog == null) {
                            // The loading dialog is created on the first progress event only;
                            // later events find it non-null and do nothing.
                            progressDialog = DialogUtils.showLoadingAndShow(
                                    EventViewGraphActivity.this, false);
                        }
                    }
                }
                , false, null);
    }

    private void openFile(String path, boolean isTemp) {
        new FileOpener(EventViewGraphActivity.this).openFile(
                EventViewGraphActivity.this, path, isTemp);

    }

    /**
     * 删除该条活动
     */
    private void deleteActivity() {
        // Called only after the delete confirmation. No local state changes unless the server
        // accepts the delete.
        RequestParams requestParams = new RequestParams();
        requestParams.put("entityId", activityId);

        HttpUtils.post("mobileApp/delete", requestParams,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.d("AsyncHttpClient", response);

                        if (JsonUtils.isError(response)) {
                            ToastUtils.showToast(EventViewGraphActivity.this,
                                    JsonUtils.getErrorMessage(response, ""));
                        } else {
                            Intent i = new Intent();
                            i.putExtra("activityId", activityId);
                            // Result 1102 carries the deleted id back to the caller before the
                            // screen closes.
                            setResult(1102, i);
                            onBackPressed();
                            ActivityTransitions
                                    .exit(EventViewGraphActivity.this);
                        }
                    }
                });

    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs first for every click.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.event_list_infrom_principalId_icon:
                openUserHomePage(principalId);
                break;
            case R.id.event_viewgraph_back_img:
                // After a related activity has been opened from here, back returns result 1106
                // with a criteria matching all records and the finish status. From the
                // eventCheckParam entry it returns no result. Otherwise finishWithResult sends
                // 1104 with this activity's id.
                if (returnedFromChild) {
                    // 记录是否为点击活动post进入子Activity

                    returnedFromChild = true;

                    Intent i = new Intent();
                    String criteria = " (1=1) order by createdOn desc ";
                    i.putExtra("criteria", criteria);
                    i.putExtra("finishStatus", finished);
                    setResult(1106, i);
                    onBackPressed();
                    ActivityTransitions.exit(EventViewGraphActivity.this);
                } else if (entryParam.equals("eventCheckParam")) {
                    onBackPressed();
                    ActivityTransitions.exit(EventViewGraphActivity.this);
                } else {
                    finishWithResult();

                }
                break;
            case R.id.event_phone_head:
                openUserHomePage(owningUserValue);
                break;

            case R.id.event_phone_tvOwningUser:
                openUserHomePage(owningUserValue);
                break;
            case R.id.event_view_relative_record_lay:
                // relatedSystemTypeCode must be non-null here; an empty value falls back to this
                // activity's own type.
                if (relatedSystemTypeCode.isEmpty()) {
                    openActivityFromRelated(relatedActivityId, systemTypeCode);
                } else {
                    openActivityFromRelated(relatedActivityId,
                            Integer.parseInt(relatedSystemTypeCode));
                }

                break;
            case R.id.event_phone_tvPrincipalId:
                openUserHomePage(principalId);
                break;
            case R.id.event_phone_status:
                toggleFinished();

                break;
            case R.id.event_phone_tvFinished:
                toggleFinished();
                break;
            case R.id.event_view_graph_eventTime_content_tv:
                toggleFinished();
                break;
            case R.id.event_phone_like_lay:
                showLikeList();
                break;
            case R.id.event_viewgraph_assemble:
                showLikeList();
                break;
            case R.id.event_phone_likeCount:
                showLikeList();
                break;
            case R.id.event_phone_reward_lay:
                showRewardList();
                break;
            // goldRewardEntity is assigned only in showRewardList's callback, which is also the
            // only place that makes goldRewardLayout visible. The reward screen starts with
            // request code 4070; a RESULT_OK return reloads the counts and the reward list.
            case R.id.event_viewgraph_gold_reward:
                Intent giveIntent = new Intent(EventViewGraphActivity.this, GoldRewardActivity.class);
                giveIntent.putExtra("activityId", goldRewardEntity.getActivityId());
                giveIntent.putExtra("uncapped", goldRewardEntity.isNOT_MAX());
                giveIntent.putExtra("goldPool", goldRewardEntity.getUserGoldPoolLeft());
                giveIntent.putExtra("accountBalance", goldRewardEntity.getUserGoldValue());
                giveIntent.putExtra("userName", owningUserView.getText().toString());
                // The flag is added only when a pool id exists; otherwise the extra is absent.
                if (goldRewardEntity.getUserGoldPoolId() != null) {
                    giveIntent.putExtra("poolIsAvailable", true);
                }
                startActivityForResult(giveIntent, 4070);
                ActivityTransitions.enter(EventViewGraphActivity.this);
                break;
            case R.id.event_phone_comment_lay:
                showComments();
                break;
            case R.id.event_phone_comment:
                showComments();
                break;

            case R.id.event_phone_more_lay:
                showMoreMenu(v);
                break;
            case R.id.event_phone_more:
                showMoreMenu(v);
                break;
            case R.id.event_phone_moreCount:
                showMoreMenu(v);
                break;
            case R.id.event_viewgraph_like_bg_lay:

                // 点赞
                long currentTime = System.currentTimeMillis();
                // A tap within 500 ms of the previous one is dropped, and the baseline moves on
                // every tap. Taps 300 ms apart therefore never get through, while a tap 600 ms
                // after the last one toggles the like.
                if (currentTime - lastLikeClickTime > 500) {// 防快速重复点击
                    toggleLikeClick();
                }
                lastLikeClickTime = currentTime;
                break;

            case R.id.event_viewgraph_comment_bg_lay:

                openSendComment(null);
                break;
            case R.id.event_comment_send:
                // The inline box sends only when the screen was opened with commentMsgParam, the
                // entry that opens it. Other comments go through SendCommentActivity.
                if (entryParam.equals("commentMsgParam")) {
                    sendCommentWithParent(null);
                }

                break;

            case R.id.event_viewgraph_new_bg_lay:

                showNewMenu(v);

                break;
            case R.id.event_viewgraph_more_bg_lay:

                // The menu is rebuilt on each tap from LanguageManager labels. The click callback
                // compares the chosen label against freshly translated strings, so both must come
                // from the same language.
                moreMenuItems = new ArrayList<String>();
                moreMenuItems.add(LanguageManager.translate("edit"));
                moreMenuItems.add(LanguageManager.translate("delete"));

                moreMenuItems
                        .add(LanguageManager.translate("referenceToTheIM"));

                QuickActionPopup2.showListPopup(v.getContext(), v,
                        moreMenuItems, null, new
                                com.popup.menu.listener.ItemClickListener() {

                                    @Override
                                    public void onItemClick(
                                            android.widget.AdapterView<?> adapterView,
                                            View view, int position, long id) {
                                        String item = moreMenuItems.get(position);
                                        if (item
                                                .equals(LanguageManager
                                                        .translate("edit"))) {
                                            // Editing is allowed with the edit privilege, or for
                                            // type 4 when the current user is the principal.
                                            // toggleFinished uses the same rule.
                                            if (canEdit
                                                    || (systemTypeCode == 4 && WiseApplication
                                                    .getUserId().equals(
                                                            principalId))) {
                                                Intent intent = new Intent(
                                                        EventViewGraphActivity.this,
                                                        EventEditActivity.class);
                                                intent.putExtra("systemTypeCode",
                                                        systemTypeCode);
                                                intent.putExtra("activityId",
                                                        activityId);

                                                intent.putExtra("accountName",
                                                        accountName);
                                                intent.putExtra("contactName",
                                                        contactName);
                                                intent.putExtra("finished",
                                                        finished);
                                                // The type code doubles as the request code, and any
                                                // 1011 result then reloads the detail in
                                                // onActivityResult.
                                                startActivityForResult(
                                                        intent,
                                                        systemTypeCode); // 以系统type作为请求码
                                                ActivityTransitions
                                                        .enter(EventViewGraphActivity.this);
                                                return;
                                            } else {
                                                ToastUtils
                                                        .showToast(
                                                                EventViewGraphActivity.this,
                                                                LanguageManager
                                                                        .translate("noPrivilegeOperation"));
                                                return;
                                            }

                                        }

                                        if (item
                                                .equals(LanguageManager
                                                        .translate("delete"))) {
                                            if (canDelete) {
                                                confirmDelete(
                                                        "eventViewItem",
                                                        null,
                                                        null,
                                                        null);
                                            } else {
                                                ToastUtils
                                                        .showToast(
                                                                EventViewGraphActivity.this,
                                                                LanguageManager
                                                                        .translate("noPrivilegeOperation"));
                                            }

                                            return;
                                        }

                                        if (item
                                                .equals(LanguageManager
                                                        .translate("freshTypeShare"))) {
                                            if (canShare) {
                                                openEventShare();
                                            } else {
                                                ToastUtils
                                                        .showToast(
                                                                EventViewGraphActivity.this,
                                                                LanguageManager
                                                                        .translate("noPrivilegeOperation"));
                                            }

                                            return;
                                        }

                                        if (item
                                                .equals(LanguageManager
                                                        .translate("referenceToTheIM"))) {
                                            Intent intent = new Intent(
                                                    EventViewGraphActivity.this,
                                                    RongContactsActivity.class);

                                            intent.putExtra("selectParam",
                                                    "SingleSelection");
                                            intent.putExtra("entityId",
                                                    activityId);
                                            // Type 4 is referenced as a Task and every other type
                                            // as an Activity.
                                            if (systemTypeCode == 4) {
                                                intent.putExtra("entityName",
                                                        "Task");
                                                intent.putExtra(
                                                        "entityLabel",
                                                        LanguageManager
                                                                .translate("activityTypeTask"));
                                            } else {
                                                intent.putExtra("entityName",
                                                        "Activity");
                                                intent.putExtra(
                                                        "entityLabel",
                                                        LanguageManager
                                                                .translate("activity"));
                                            }

                                            intent.putExtra(
                                                    "isReferenceRecord", true);
                                            startActivity(intent);
                                            return;
                                        }

                                    }
                                });

                break;
            case R.id.event_comment_share_img:
                // Opens the picker with the current selection as its preselected lists. Its 1100
                // result under request 1019 appends @-mentions to the comment box.
                Intent shareIntent = new Intent(this, EventShareActivity.class);

                shareIntent.putExtra("shareType", "NewEventShare");
                shareIntent.putExtra("userIdsList", sharedUserIds);
                shareIntent.putExtra("bizUnitIdsList", sharedBizUnitIds);
                shareIntent.putExtra("displayNameList", sharedDisplayNames);
                shareIntent.putExtra("bizUnitNameList", sharedBizUnitNames);
                startActivityForResult(shareIntent, 1019);
                ActivityTransitions.enter(EventViewGraphActivity.this);
                break;
            default:
                break;
        }

    }

    /**
     * Returns result 1104 with this activity's id and completion flag. Used by the back button and
     * by the back key.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("activityId", activityId);
        intent.putExtra("finishStatus", finished);
        setResult(1104, intent);

        onBackPressed();
        ActivityTransitions.exit(EventViewGraphActivity.this);
    }

    /**
     * 打开对象的主页
     *
     * @param objectId
     */
    private void openUserHomePage(String objectId) {
        // Opens the user home page for any user id; the head, owner and principal views all use
        // it.
        Intent intent = new Intent(EventViewGraphActivity.this,
                MyHomePageActivity.class);
        intent.putExtra("userId", objectId);
        startActivity(intent);
        ActivityTransitions
                .enter(EventViewGraphActivity.this);
    }

    /**
     * 显示所有点赞人的头像
     */
    private void showLikeList() {
        // Marks the like list as the current tab, 7 in refreshTab, so it is restored after a child
        // returns.
        listTab = 7;

        hideActionIcons();


        likeImage.setVisibility(View.VISIBLE);

        showCount(todoCount, moreCountView);

        // loadListView always queries the like entity. These criteria select all likes on this
        // activity, oldest first.
        loadListView("createdBy@@@createdOn",
                String.format(
                        " (objectId='%s') order by createdOn asc ",
                        activityId));
    }

    private void toggleFinished() {

        // Without the edit privilege, only the principal of a type 4 item may change its
        // completion.
        if (!canEdit
                && !(systemTypeCode == 4 && WiseApplication.getUserId().equals(
                principalId))) {
            ToastUtils.showToast(EventViewGraphActivity.this,
                    LanguageManager.translate("noPrivilegeOperation"));
            return;
        }

        // A finished item asks for a time and is reopened. An open item is completed through the
        // edit screen, with finished preset to "1" and fromPage set; the result returns through
        // onActivityResult.
        if (finished.equals("1")) {

            showCompletionDialog(LanguageManager.translate("toDoTime"),
                    DateUtils.getCurrentDateTime());

        } else {
            Intent intent = new Intent(EventViewGraphActivity.this,
                    EventEditActivity.class);
            intent.putExtra("systemTypeCode", systemTypeCode);
            intent.putExtra("activityId", activityId);
            intent.putExtra("accountName", accountName);
            intent.putExtra("contactName", contactName);
            intent.putExtra("finished", "1");
            intent.putExtra("fromPage", "EventListView");

            startActivityForResult(intent, systemTypeCode); // 根据不同的类型以不同的code
            ActivityTransitions
                    .enter(EventViewGraphActivity.this);
        }
    }

    /**
     * 完成阶段用时间选择
     *
     * @param title       标题
     * @param defaultTime 默认时间
     */
    private void showCompletionDialog(String title, String defaultTime) {
        // The time chosen in the dialog is passed to changeCompletion.
        DialogUtils.showTimeSetDialog(this,
                title, defaultTime, new DialogUtils.TimeSelectListener() {

                    @Override
                    public void onTimeSelected(String selectedTime) {
                        changeCompletion(selectedTime);
                    }
                }).show();
    }

    /**
     * 变更完成状态
     */
    private void changeCompletion(String selectedTime) {

        // This check is wider than toggleFinished's: the creator and the principal may change
        // completion even without the edit privilege. createdByValue and principalId must be
        // non-null.
        if (canEdit
                || createdByValue.equals(WiseApplication.getUserId())
                || principalId.equals(WiseApplication.getUserId())) {
            // The flag flips. "1" sends "0" with the picked time as begin time, and "0" sends "1"
            // with it as end time.
            boolean finished_value = finished.equals("1") ? true : false;
            if (finished_value) {
                updateActivityField(activityId, "0",
                        selectedTime);
                return;
            } else {
                updateActivityField(activityId, "1", selectedTime);
                return;
            }

        } else {
            ToastUtils.showToast(EventViewGraphActivity.this,
                    LanguageManager.translate("cannotModifyCompletionStatusTips"));
        }
    }

    /**
     * 显示MoreCount的备忘录列表
     *
     * @param v
     */
    private void showMoreMenu(View v) {
        hideActionIcons();
        moreImage.setVisibility(View.VISIBLE);

        showReminders();

        showCount(todoCount, moreCountView);
    }

    private void confirmDelete(final String deleteEntryParam,
                               final String itemId, final String entityName, final String type) {

        // The first argument chooses between deleting this activity and deleting a child item.
        // Nothing runs until the user confirms.
        DialogUtils.showConfirmDialog(this,
                LanguageManager.translate("sureWantToDelete"), null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (deleteEntryParam.equals("eventViewItem")) { // 删除当前活动
                            deleteActivity();
                        } else if (deleteEntryParam
                                .equals("eventRelativeItem")) { // 评论/任务/备忘录-删除
                            // type is matched with contains. Comments are deleted with no further
                            // check, while tasks and reminders also need canDelete.
                            if (type.contains("comment")) {
                                deleteRelatedItem(itemId, entityName, type);
                            } else if (type.contains("task")) {
                                if (canDelete) {
                                    deleteRelatedItem(itemId, entityName,
                                            type);
                                } else {
                                    ToastUtils
                                            .showToast(
                                                    EventViewGraphActivity.this,
                                                    LanguageManager
                                                            .translate("noPrivilegeOperation"));
                                }

                            } else if (type.contains("remind")) {
                                if (canDelete) {
                                    deleteRelatedItem(itemId, entityName,
                                            type);
                                } else {
                                    ToastUtils
                                            .showToast(
                                                    EventViewGraphActivity.this,
                                                    LanguageManager
                                                            .translate("noPrivilegeOperation"));
                                }
                            }
                        }
                    }

                }).show();
    }

    /**
     * 更新活动相关字段
     *
     * @param activityId 活动的id
     * @param type       类型（完成与未完成）
     * @param selectTime 结束时间或起始时间
     */
    private void updateActivityField(String activityId, String type,
                                     String selectTime) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("entityName", "Activity");
        Map<String, Serializable> sf = new HashMap<String, Serializable>();
        sf.put("activityId", activityId);
        // Reopening ("0") moves beginTime and completing ("1") sets endTime, both from the chosen
        // time converted by DateUtils2.toTimestamp.
        if (type.equals("0")) {
            sf.put("beginTime", DateUtils2.toTimestamp(selectTime));

        } else if (type.equals("1")) {
            sf.put("endTime", DateUtils2.toTimestamp(selectTime));
        }

        // Type 6 gets begin and end set to the same moment, overwriting whichever one was set
        // above.
        if (systemTypeCode == 6) {
            sf.put("endTime", DateUtils2.toTimestamp(selectTime));
            sf.put("beginTime", DateUtils2.toTimestamp(selectTime));
        }

        sf.put("finished", type);
        sf.put("systemTypeCode", String.valueOf(systemTypeCode));
        // The whole update goes as one JSON object under entityData, with activityId identifying
        // the record.
        requestParams.add("entityData", JsonUtils.toJson(sf));
        HttpUtils.post(updateApiPath, requestParams,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        if (JsonUtils.isError(response)) {
                            ToastUtils.showToast(EventViewGraphActivity.this,
                                    JsonUtils.getMessage(response));
                        } else {

                            // showTimeRow runs at once, while the fields still hold the old
                            // values. The reload's bindDetailExtras redraws the row from the new
                            // detail when it arrives.
                            loadActivityDetail();
                            showTimeRow();
                        }
                    }
                });

    }

    private void sendComment(String replyCommentId) {
        String content = commentEditText.getText().toString();

        // An empty box shows a toast and closes the input without sending.
        if ("".equals(content) || content == null) {
            ToastUtils.showToast(EventViewGraphActivity.this,
                    LanguageManager.translate("contentCannotEmpty"));
            hideCommentInput();
            return;
        }
        DialogUtils.showLoading(this).show();
        RequestParams reqParams = new RequestParams();

        reqParams.add("entityName", commentEntityName);
        Map<String, Serializable> sf = new HashMap<String, Serializable>();
        sf.put("content", content);
        sf.put("objectId", activityId);
        // Null for a top-level comment; a comment id makes the comment a reply.
        sf.put("parentCommentId", replyCommentId);
        reqParams.add("entityData", JsonUtils.toJson(sf));

        String sharinString = shareParam;
        // When the picker has supplied a share parameter, the comment is posted through the share
        // endpoint with the chosen users, business units and shareAll. Null id lists are sent as
        // empty strings.
        if (sharinString != null && !sharinString.equals("")) {

            reqParams.add("sharedWorkTeamIds", null);

            reqParams.add("sharedUserIds",
                    sharedUserIds == null ? "" : JsonUtils
                            .toJson(sharedUserIds));
            reqParams.add("sharedBizUnitIds", sharedBizUnitIds == null ? ""
                    : JsonUtils.toJson(sharedBizUnitIds));

            reqParams.add("shareAll", shareAllUser);

            postCommentRequest(createActivityAndShareApiPath, reqParams);

        } else {
            postCommentRequest(createRelatedActivityApiPath, reqParams);
        }

    }

    /**
     * The loading dialog shown by sendComment is dismissed first on every response, error or not.
     */
    private void postCommentRequest(String createPath, RequestParams reqParams) {

        HttpUtils.post(createPath, reqParams,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        DialogUtils.dismissLoading();
                        if (JsonUtils.isError(response)) {
                            ToastUtils.showToast(EventViewGraphActivity.this,
                                    JsonUtils.getErrorMessage(response, ""));
                            return;
                        }
                        // After success, the box closes, the counts and the comment list reload,
                        // the text is cleared and the chosen id lists are emptied. The name lists
                        // and shareParam keep their values.
                        hideCommentInput();
                        loadActivityCounts();
                        showComments();
                        commentEditText.setText("");
                        if (sharedUserIds != null) {
                            sharedUserIds.clear();
                        }
                        if (sharedBizUnitIds != null) {
                            sharedBizUnitIds.clear();
                        }
                    }
                });
    }

    /**
     * 显示所有赞赏人列表
     */
    private void showRewardList() {
        // Lights the reward icon and loads the rewards. listTab is not changed, so a later return
        // restores the previous list.
        hideActionIcons();
        goldRewardImage.setVisibility(View.VISIBLE);

        final RequestParams requestParams = new RequestParams();

        requestParams.put("activityId", activityId);

        HttpUtils.post("mobileApp/getGoldRewardList",
                requestParams, new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.d("AsyncHttpClient", response);
                        if (JsonUtils.isError(response)) {
                            ToastUtils.showToast(EventViewGraphActivity.this, JsonUtils.getErrorMessage(response, ""));
                        } else {
                            goldRewardEntity = JsonUtils.fromJson(response, new TypeToken<GoldRewardEntity>() {
                            });
                            // Stores the user's gold balance application-wide, as a string.
                            WiseApplication.setGoldValue(goldRewardEntity.getUserGoldValue() + "");

                            GoldRewardRecordAdapter adapter = new GoldRewardRecordAdapter(EventViewGraphActivity.this,
                                    goldRewardEntity.getGoldRewardList(), goldRewardEntity.getUserHeadImgs());
                            listView.setAdapter(adapter);

                            // The give-reward area appears only when someone other than the owner
                            // views the activity. getOwningUser must be non-null.
                            if (!goldRewardEntity.getOwningUser().equals(WiseApplication.getUserId())) {
                                goldRewardLayout.setVisibility(View.VISIBLE);
                            } else {
                                goldRewardLayout.setVisibility(View.GONE);
                            }

                            emptyTextView.setText(LanguageManager.translate("temporarilyNoData"));
                            listView.setEmptyView(emptyTextView);

                        }
                    }
                });
    }

    /**
     * Always queries the like entity, whatever fields and criteria are given, and shows rows with
     * the like item layout.
     */
    private void loadListView(String fieldNames, String criteria) {

        RequestParams requestParams = new RequestParams();

        requestParams.put("firstResult", "0");
        requestParams.put("maxResults", "999");
        requestParams.put("entityName", likeEntityName);
        requestParams.put("fieldNames", fieldNames);

        requestParams.put("criteria", criteria);

        HttpUtils.post("mobileApp/queryListView", requestParams,
                new WiseResponseHandler() {


                    @Override
                    public void onSuccess(String response) {
                        LogUtils.d("AsyncHttpClient", response);
                        if (JsonUtils.isError(response)) {
                            ToastUtils.showToast(EventViewGraphActivity.this,
                                    JsonUtils.getErrorMessage(response, ""));
                        } else {

                            listViewData = JsonUtils.toListViewEntity(response);

                            OnGetViewListener2 adapterListener = new OnGetViewListener2() {

                                @Override
                                public void onGetView(int position,
                                                    View itemView, ViewGroup parent,
                                                    Map<String, String> item) {

                                    TextView CreatedOn = (TextView) itemView
                                            .findViewById(R.id.event_viewgraph_like_adapter_tvCreatedOn);

                                    ImageView head = (ImageView) itemView
                                            .findViewById(R.id.event_viewgraph_like_adapter_head);

                                    String createdOn = item.get("createdOn");

                                    String headUrl = item.get("myAvatar");

                                    if (headUrl != null && !headUrl.equals("")) {

                                        loadAvatar(headUrl, head);

                                    } else {
                                        head.setImageResource(R.drawable.default_avatar);
                                    }

                                    if (createdOn != null
                                            && !"".equals(createdOn)) {
                                        // Each row's avatar and time come from the row map. A
                                        // non-empty createdOn shorter than 11 characters fails at
                                        // the substring.
                                        DateUtils.setFriendlyTime(CreatedOn,
                                                createdOn, createdOn.substring(10, 11));
                                    }
                                }
                            };

                            DynamicListViewAdapter adapter = new DynamicListViewAdapter(
                                    EventViewGraphActivity.this,
                                    listViewData,
                                    "event_viewgraph_like_adapter_",
                                    R.layout.event_viewgraph_like_item_adapter,
                                    null, null, adapterListener);

                            listView.setAdapter(adapter);

                            // The reward area belongs to the reward list only, so it is hidden
                            // whenever another list takes over.
                            goldRewardLayout.setVisibility(View.GONE);

                            emptyTextView.setText(LanguageManager.translate("temporarilyNoData"));
                            listView.setEmptyView(emptyTextView);

                        }
                    }
                });

    }

    /**
     * 点击评论显示评论输入框
     */
    private void showCommentInput() {

        // Shows the inline box, focuses its field and opens the soft keyboard on it.
        commentInputLayout.setVisibility(View.VISIBLE);

        commentEditText.setFocusableInTouchMode(true);// request focus
        commentEditText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) commentEditText
                .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

        inputMethodManager.showSoftInput(commentEditText, 0);
        // A touch that reaches the layout's own listener closes the box and the keyboard, and the
        // event is consumed.
        commentInputLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentInput();
                return true;
            }
        });

    }

    /**
     * 打开评论输入界面
     */
    private void openSendComment(String commentId) {

        // Comments are written in SendCommentActivity. A result code of 2010 from it makes
        // onActivityResult reload the counts and the comment list.
        if (canComment) {
            Intent intent = new Intent(this, SendCommentActivity.class);

            intent.putExtra("objectId", activityId);
            // An empty replyId means a new comment. canShare is passed along as shareFlag.
            intent.putExtra("replyId", (commentId == null) ? "" : commentId);

            intent.putExtra("noComment", "no");

            intent.putExtra("shareFlag", canShare);

            startActivityForResult(intent, 2010);

            ActivityTransitions.enter(this);
        } else {

            ToastUtils.showToast(EventViewGraphActivity.this,
                    LanguageManager.translate("permissionDenied"));
        }
    }

    /**
     * 发送带父评论id回复
     *
     * @param replyID
     */
    private void sendCommentWithParent(String replyID) {

        // Thin wrapper around sendComment; null posts a top-level comment.
        sendComment(replyID);
    }

    /**
     * 隐藏评论输入框及输入法
     */
    private void hideCommentInput() {
        // Hides the box and the keyboard tied to the box's window token.
        commentInputLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(commentInputLayout.getApplicationWindowToken(), 0);
    }

    /**
     * 新建下拉菜单
     *
     * @param v
     */
    private void showNewMenu(View v) {
        // Without create rights, a toast replaces the menu. createItemMenuList must have arrived
        // from getEventNavMenu before the popup is shown.
        if (canCreateItem) {
            QuickActionPopup2.showMenuPopup(v.getContext(), v,
                    createItemMenuList, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            for (CreateEventItemInfo menuItem : createItemMenuList) {

                                // The tapped entry's tag carries its label. The entry with that
                                // label opens the create screen, and its menu URL value is used as
                                // the system type code.
                                if (v.getTag().equals(menuItem.getMenuLabel())) {
                                    showActivityTypeMenu(menuItem.getMenuURL(),
                                            menuItem.getMenuLabel());
                                }
                            }

                        }
                    });
        } else {
            ToastUtils.showToast(EventViewGraphActivity.this,
                    LanguageManager.translate("noPrivilegeOperation"));
        }
    }

    /**
     * 打开-创建活动分享界面
     */
    private void openEventShare() {
        // Asks the picker to share this existing activity. The result returns under the same
        // request code 1019 as the new-share path.
        Intent intent = new Intent(this, EventShareActivity.class);

        intent.putExtra("shareType", "EventShare");
        intent.putExtra("activityId", activityId);

        startActivityForResult(intent, 1019);
        ActivityTransitions.enter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 根据是否已点赞进行不同操作
     */
    private void toggleLikeClick() {

        // The call chosen depends on hasLiked, which loadLikeState and the like callbacks set.
        if (hasLiked) {
            removeLike();
        } else {
            addLike();
        }

    }

    private void setLikedUi() {
        likeButton.setBackgroundResource(R.drawable.iconfont_like_blue);
        likeLabel.setText(LanguageManager.translate("hadLiked"));
    }

    private void setUnlikedUi() {
        likeButton.setBackgroundResource(R.drawable.iconfont_like);
        likeLabel.setText("赞");
    }

    /**
     * 点赞
     */
    private void addLike() {
        // Creates a like record pointing at this activity, with flag "1".
        RequestParams requestParams = new RequestParams();

        requestParams.add("entityName", likeEntityName);
        Map<String, Serializable> sf = new HashMap<String, Serializable>();
        sf.put("objectId", activityId);
        sf.put("flag", String.valueOf(1));

        requestParams.add("entityData", JsonUtils.toJson(sf));

        HttpUtils.post(createRelatedActivityApiPath,
                requestParams, new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {

                        if (!JsonUtils.isError(response)) {
                            Map<String, String> map = JsonUtils.toMap(response);
                            // The new record's id is kept, so the like can be removed later
                            // without a reload.
                            likeId = map.get("entityId");
                            // 每次点赞后，likecount进行刷新操作
                            likeCount = likeCount + 1;
                            likeCountView.setText(likeCount + "");

                            showLikeList();

                            // The icon update is posted to the main thread, after the count and
                            // the like list have been refreshed inside the callback.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // 更新点赞图标等状态变为已点赞
                                    onLikeAdded();
                                }
                            });
                        }

                    }
                });
    }

    private void onLikeAdded() {
        hasLiked = true;
        setLikedUi();

        assembleImage
                .setImageResource(R.drawable.iconfont_like_blue);
    }

    /**
     * 取消赞
     */
    private void removeLike() {

        // Deletes the like by likeId, which loadLikeState or addLike must have set.
        RequestParams requestParams = new RequestParams();

        requestParams.add("entityName", likeEntityName);
        requestParams.add("entityId", likeId);

        HttpUtils.post(deleteRelatedActivityApiPath,
                requestParams, new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {

                        // The count never drops below zero: 1 becomes 0, and 0 stays 0.
                        if (likeCount >= 1) {
                            likeCount = likeCount - 1;
                        }

                        showCount(likeCount, likeCountView);

                        showLikeList();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // 更新点赞图标等状态变未点赞
                                onLikeRemoved();
                            }
                        });
                    }
                });
    }

    private void onLikeRemoved() {
        hasLiked = false;
        setUnlikedUi();
        assembleImage.setImageResource(R.drawable.iconfont_like);

    }

    /**
     * 创建关联活动
     */
    private void showActivityTypeMenu(int systemTypeCode, String menuLabel) {
        // Opens the create screen for a child item linked to this activity, passing this
        // activity's account and contact names and ids.
        if (canCreateItem) {
            Intent intent = new Intent(EventViewGraphActivity.this,
                    EventActivity.class);

            intent.putExtra("systemTypeCode", systemTypeCode);
            intent.putExtra("activityId", activityId);
            intent.putExtra("pageTransParam", "viewGraphParam");
            intent.putExtra("accountName", accountName);
            intent.putExtra("contactName", contactName);
            intent.putExtra("accountId", accountIdValue);
            intent.putExtra("contactId", contactIdValue);
            intent.putExtra("menuLabel", menuLabel);
            intent.putExtra("finished", "0");
            // The type code is the request code, and a 1011 result reloads the detail.
            startActivityForResult(intent, systemTypeCode);
            ActivityTransitions
                    .enter(EventViewGraphActivity.this);
        } else {
            ToastUtils.showToast(EventViewGraphActivity.this,
                    LanguageManager.translate("noPrivilegeOperation"));
        }
    }

    /**
     * 重新加载当前活动
     */
    private void reloadAfterResult() {
        // Restores the id the screen was started with, then reloads the detail.
        activityId = getIntent().getStringExtra("activityId");
        getIntent().getStringExtra("eventMsgParam");
        loadActivityDetail();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 获取分享参数发送评论
        if (requestCode == 1019 && resultCode == 1100) {

            // For a share result, each selected name is appended to the comment box as "@name "
            // unless it appeared in the text appended last time. If the last round appended "@X ",
            // a new selection of X and Y appends only "@Y ".
            StringBuffer sharetoString = new StringBuffer();
            sharetoString.delete(0, sharetoString.length());
            shareParam = data.getStringExtra("shareParam");
            if (shareParam != null && !"".equals(shareParam)) {

                shareAllUser = data.getStringExtra("shareAllUser");
                // A non-empty shareAllUser is appended first, as a mention. Otherwise it is set to
                // an empty string for sendComment.
                if (shareAllUser != null && !"".equals(shareAllUser)) {
                    sharetoString.append("@" + shareAllUser + " ");
                } else {
                    shareAllUser = "";
                }

                sharedUserIds = data.getStringArrayListExtra("userIdsList");
                sharedDisplayNames = data
                        .getStringArrayListExtra("displayNameList");

                // The picker must return both name lists whenever shareParam is set, because their
                // sizes are read without a null check.
                if (sharedDisplayNames.size() > 0) {// 去除重复添加
                    for (String displayName : sharedDisplayNames) {

                        if (!lastSharedText.contains(displayName)) {
                            sharetoString.append("@" + displayName + " ");
                        }

                    }
                }

                sharedBizUnitIds = data
                        .getStringArrayListExtra("bizUnitIdsList");
                sharedBizUnitNames = data
                        .getStringArrayListExtra("bizUnitNameList");

                if (sharedBizUnitNames.size() > 0) {
                    for (String bizUnitName : sharedBizUnitNames) {

                        if (!lastSharedText.contains(bizUnitName)) {
                            sharetoString.append("@" + bizUnitName + " ");
                        }

                    }
                }

                // The mentions go after the existing text, and the cursor moves to the end.
                commentEditText.setText(commentEditText.getText().toString()
                        + sharetoString.toString());
                // Only this round's text is remembered, so a name skipped now can be appended
                // again in a later round.
                lastSharedText = sharetoString.toString();
                // 切换光标位置至后端
                commentEditText.setSelection(commentEditText.getText().length());

            }
        }

        // Defaults to the tab saved in onPause, so the list the user left is redrawn.
        int lastTabNo = lastSystemType;

        // Any 1011 result reloads the detail whatever the request code; every branch here does the
        // same.
        if (resultCode == 1011 && requestCode == 1) {
            reloadAfterResult();
        } else if (resultCode == 1011 && requestCode == 2) {
            reloadAfterResult();
        } else if (resultCode == 1011 && requestCode == 4) {
            reloadAfterResult();
        } else if (resultCode == 1011 && requestCode == 6) {
            reloadAfterResult();
        } else if (resultCode == 1011 && requestCode == 7) {
            reloadAfterResult();
        } else if (resultCode == 1011 && requestCode == 8) {
            reloadAfterResult();
        } else if (resultCode == 1011 && requestCode == 9) {
            reloadAfterResult();
        } else if (resultCode == 1011) {
            reloadAfterResult();
        } else {
            // A result code of 2010 switches to the comment list. A return from the reward screen
            // (request 4070) refreshes counts and rewards on RESULT_OK and stops there.
            if (resultCode == 2010) {
                lastTabNo = 3;// 评论
            } else if (requestCode == 4070) {
                if (resultCode == RESULT_OK) {
                    loadActivityCounts();
                    showRewardList();
                }
                return;
            }

            // A 1005 result from one of these requests switches the screen to the activity id and
            // tab type returned in data, and sets returnedFromChild. data must not be null in that
            // case.
            if (resultCode == 1005
                    && (requestCode == 1 || requestCode == 2 || requestCode == 7
                    || requestCode == 8 || requestCode == 9)) {
                returnedFromChild = true;
                activityId = data.getStringExtra("activityId");
                lastTabNo = data.getIntExtra("systemType", 0);
            }

            // Every other result, including the share picker's, ends with a count reload and a
            // redraw of the chosen tab.
            loadActivityCounts();
            refreshTab(lastTabNo);

        }
    }

    private void refreshTab(int lastTabNo) {
        // 3 shows comments, 4 tasks and 7 likes; every other number, including 0, shows reminders.
        switch (lastTabNo) {
            case 3:
                showComments();
                break;
            case 4:
                showTasks();
                break;
            case 7:
                showLikeList();
                break;
            default:
                showReminders();
        }

    }

    /**
     * 显示评论列表
     */
    private void showComments() {

        listTab = 3;
        hideActionIcons();
        comImage.setVisibility(View.VISIBLE);

        showCount(todoCount, moreCountView);

        // Ascending order puts the newest comment last.
        commentCriteria = String
                .format(" (objectId='%s') order by createdOn asc ", activityId); // 最近的评论在最后
        loadRelatedList(commentEntityName,
                commentCriteria, "content@@@createdOn@@@createdBy@@@parentCommentId.createdBy@@@voiceFileUrl@@@photoFileUrl"
                        + "@@@attachmentFileUrl",
                "comment");

    }

    /**
     * 显示任务列表
     */
    private void showTasks() {

        listTab = 4;
        String currentId = activityId;

        // Tasks are the child activities of type 4 linked through relatedActivityId. The icons are
        // not touched, so the caller decides which tab icon is lit.
        String criteria = String
                .format(" (relatedActivityId='%s') and (systemTypeCode=4)  order by createdOn asc ",
                        currentId);

        loadRelatedList(activityEntityName, criteria,
                activityListFields, "task");
    }

    /**
     * 显示分享列表
     */
    private void showSharing() {

        // Sharing history has its own endpoint and adapter, and listTab is not changed.
        RequestParams requestParams = new RequestParams();

        requestParams.put("objectId", activityId);

        HttpUtils.post("mobileApp/getSharingHistory",
                requestParams, new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.d("AsyncHttpClient", response);

                        if (JsonUtils.isError(response)) {
                            ToastUtils.showToast(EventViewGraphActivity.this,
                                    JsonUtils.getErrorMessage(response, ""));
                        } else {
                            List<SharingHistory> shareHistories = JsonUtils.fromJsonList(
                                    response, SharingHistory.class);
                            EventShareAdapter adapter = new EventShareAdapter(
                                    EventViewGraphActivity.this, shareHistories);

                            listView.setAdapter(adapter);

                            goldRewardLayout.setVisibility(View.GONE);

                            emptyTextView.setText(LanguageManager
                                    .translate("forTheTimeBeingTheresNothingDear"));
                            listView.setEmptyView(emptyTextView);

                        }
                    }
                });
    }

    /**
     * 显示备忘录列表
     */
    private void showReminders() {

        listTab = 0;

        hideActionIcons();
        moreImage.setVisibility(View.VISIBLE);

        String currentId = activityId;

        // Reminders are the child activities whose type is none of 3, 4, 5 or 6. The braces are
        // part of the server query text and are sent as they are.
        String criteria = String
                .format(" (relatedActivityId='%s') and (systemTypeCode {not in (3,4,5,6)}) order by createdOn asc ",
                        currentId);

        loadRelatedList(activityEntityName, criteria,
                activityListFields, "remind"); // 备忘录

    }

    /**
     * Deletes a comment, task or reminder by entity and id, then reloads the list of that type and
     * the counts. A type other than those three refreshes nothing.
     */
    private void deleteRelatedItem(String itemId, String entityName, final String type) {
        RequestParams requestParams = new RequestParams();

        requestParams.add("entityName", entityName);
        requestParams.add("entityId", itemId);

        HttpUtils.post(deleteRelatedActivityApiPath,
                requestParams, new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        Log.e("content", "content" + response);

                        if (type.equals("comment")) {

                            loadActivityCounts();
                            showComments();
                        } else if (type.equals("task")) {

                            showTasks();
                            loadActivityCounts();
                        } else if (type.equals("remind")) {

                            showReminders();

                            loadActivityCounts();
                        }
                    }
                });
    }

    /**
     * 显示某个item的回复/删除菜单
     */
    private void showItemMenu(final String itemId, final String entityName,
                              final String type, final String creatorId) {

        // The menu's keys and values are both the translated labels, and the click handler matches
        // the tapped view's tag against them.
        MaskFloatMenuBuilder.showCenterMaskFloatMenu(this,
                42, new LinkedHashMap<String, String>() {
                    {

                        if (type.equals("comment")) {
                            put(LanguageManager
                                            .translate("replyToComment"),
                                    LanguageManager
                                            .translate("replyToComment"));
                            // A comment always offers reply, and offers delete only to its author.
                            // Tasks and reminders offer delete only.
                            if (WiseApplication.getUserId().equals(creatorId)) {
                                put(LanguageManager.translate("delete"),
                                        LanguageManager.translate("delete"));
                            }
                        } else {
                            put(LanguageManager.translate("delete"),
                                    LanguageManager.translate("delete"));
                        }

                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (v.getTag().equals(LanguageManager
                                .translate("replyToComment"))) {
                            MaskFloatMenuBuilder.hideMaskFloatMenu();

                            // Replying to one's own comment is refused with a toast.
                            if (!WiseApplication.getUserId().equals(creatorId)) {// 自己不能对自己回复
                                openSendComment(itemId);
                            } else {
                                ToastUtils
                                        .showToast(
                                                EventViewGraphActivity.this,
                                                LanguageManager
                                                        .translate("unableToReplyToMyself"));
                            }
                        } else if (v.getTag().equals(LanguageManager
                                .translate("delete"))) {
                            MaskFloatMenuBuilder.hideMaskFloatMenu();

                            // Deleting any item type needs comment rights and authorship.
                            // confirmDelete then also requires canDelete for tasks and reminders,
                            // so those need all three.
                            if (canComment) {
                                if (WiseApplication.getUserId().equals(creatorId)) {
                                    confirmDelete("eventRelativeItem",
                                            itemId, entityName, type);
                                } else {
                                    ToastUtils
                                            .showToast(
                                                    EventViewGraphActivity.this,
                                                    LanguageManager
                                                            .translate("userIsNotAuthorizedToDelete"));
                                }
                            } else {
                                ToastUtils
                                        .showToast(
                                                EventViewGraphActivity.this,
                                                LanguageManager
                                                        .translate("noPrivilegeOperation"));
                            }
                        }
                    }
                });
    }

    /**
     * Load 评论 | task | 备忘录
     *
     * @param entityName
     * @param criteria
     * @param fieldNames
     * @param type 代表加载的item类型（评论 | task | 备忘录）
     */
    private void loadRelatedList(final String entityName, String criteria,
                                 String fieldNames, final String type) {

        RequestParams requestParams = new RequestParams();

        requestParams.put("firstResult", "0");
        requestParams.put("maxResults", "999");
        requestParams.put("entityName", entityName);
        requestParams.put("fieldNames", fieldNames);

        requestParams.put("criteria", criteria);

        // The comment query omits entityId, while task and reminder queries include this
        // activity's id.
        if (!commentEntityName.equals(entityName)) { // 评论列表不传entityId
            requestParams.put("entityId", activityId);
        }

        HttpUtils.post("mobileApp/queryListView", requestParams,
                new WiseResponseHandler() {



                    @Override
                    public void onSuccess(String response) {
                        LogUtils.d("AsyncHttpClient", response);

                        if (JsonUtils.isError(response)) {
                            ToastUtils.showToast(EventViewGraphActivity.this,
                                    JsonUtils.getErrorMessage(response, ""));
                        } else {

                            listViewData = JsonUtils.toListViewEntity(response);

                            // Runs for every row drawn. Each row's media containers are refilled
                            // or hidden every time, so a reused row does not keep another row's
                            // files.
                            OnGetViewListener2 adapterListener = new OnGetViewListener2() {

                                @Override
                                public void onGetView(int position,
                                                    View itemView, ViewGroup parent, Map<String, String> item) {


                                    String createdOn = item.get("createdOn");
                                    String content = item.get("content"); // 内容
                                    String headUrl = item.get("myAvatar");

                                    ImageView head = (ImageView) itemView
                                            .findViewById(R.id.event_phone_content_adapter_head);
                                    TextView createdOnView = (TextView) itemView
                                            .findViewById(R.id.event_phone_content_adapter_CreatedOn);

                                    AtAndFaceTextView contentView = (AtAndFaceTextView) itemView
                                            .findViewById(R.id.event_phone_content_adapter_Content);
                                    TextView parentCommentIdCreatedBy = (TextView) itemView
                                            .findViewById(R.id.event_phone_content_adapter_parentCommentId_CreatedBy);

                                    LinearLayout attachGridView = (LinearLayout) itemView
                                            .findViewById(R.id.event_detail_activity_comment_attach_gridview);

                                    GridView photoGridView = (GridView) itemView
                                            .findViewById(R.id.event_detail_activity_comment_photo_gridview);

                                    LinearLayout voiceGridView = (LinearLayout) itemView
                                            .findViewById(R.id.event_detail_activity_comment_voice_gridview);// 语音

                                    // 控制不同返回样式

                                    if (type.equals("comment")) {

                                        String parentCommentIdCreatedByStr = null;

                                        // A row whose parent comment has an author shows the
                                        // reply-to label with that name; a top-level comment
                                        // clears the label.
                                        if ((item.get("parentCommentId.createdBy") == null || item
                                                .get("parentCommentId.createdBy").equals(""))) {
                                            parentCommentIdCreatedByStr = item
                                                    .get("createdBy");
                                        } else {
                                            parentCommentIdCreatedByStr = item
                                                    .get("parentCommentId.createdBy");
                                        }

                                        if (item.get("parentCommentId.createdBy") != null
                                                && !item.get("parentCommentId.createdBy")
                                                .equals("")) {
                                            parentCommentIdCreatedBy
                                                    .setText(LanguageManager
                                                            .translate("replyTo")
                                                            + parentCommentIdCreatedByStr);
                                        } else {
                                            parentCommentIdCreatedBy.setText("");
                                        }

                                        contentView
                                                .setTextColor(getResources().getColor(R.color.deep_dark_gray));

                                        contentView.setRichText(content,
                                                item.get("sharingAt"));

                                        String voiceFiles = StringUtils2.removeEdges(item.get("voiceFileUrl"),
                                                "|||");
                                        String voiceDuration = StringUtils2.removeEdges(item.get("voiceDurations"),
                                                "|||");

                                        String photoFiles = StringUtils2.removeEdges(item.get("photoFileUrl"),
                                                "|||");
                                        String attachFiles = StringUtils2.removeEdges(item.get("attachmentFileUrl"),
                                                "|||");
                                        String attachFileSizes = StringUtils2.removeEdges(item.get("attachmentFileSizes"), "|||");

                                        // 显示多附件
                                        if (attachFiles != null
                                                && !"".equals(attachFiles)) {

                                            attachGridView
                                                    .setVisibility(View.VISIBLE);

                                            String[] attachls = attachFiles
                                                    .split(FileTransfer.tripleBarPattern);
                                            // attachFileSizes must be non-null whenever
                                            // attachFiles is non-empty, because it is split
                                            // without a check.
                                            String[] attachLengths = attachFileSizes
                                                    .split(FileTransfer.tripleBarPattern);
                                            addAttachmentViews(attachls,
                                                    attachLengths, attachGridView);

                                        } else {

                                            attachGridView
                                                    .setVisibility(View.GONE);
                                        }

                                        // 是否要显示评论图片gridview
                                        if (photoFiles != null
                                                && !"".equals(photoFiles)) {

                                            photoGridView.setVisibility(View.VISIBLE);

                                            String[] photoFilesSplit = photoFiles
                                                    .split(FileTransfer.tripleBarPattern);
                                            showPhotoGrid(photoFilesSplit,
                                                    photoGridView);
                                        } else {

                                            photoGridView.setVisibility(View.GONE);
                                        }

                                        // 显示voice gridView
                                        if (voiceFiles != null
                                                && !"".equals(voiceFiles)) {

                                            voiceGridView.setVisibility(View.VISIBLE);

                                            String[] voiceFilesValue = voiceFiles
                                                    .split(FileTransfer.tripleBarPattern);

                                            String[] voiceDurations = voiceDuration
                                                    .split(FileTransfer.tripleBarPattern);

                                            addVoiceViews(voiceFilesValue,
                                                    voiceDurations, voiceGridView);

                                        } else {

                                            voiceGridView.setVisibility(View.GONE);
                                        }

                                    } else {

                                        // Task and reminder rows show a blue "click to view" line
                                        // built from the row's type label instead of the content
                                        // text.
                                        contentView
                                                .setTextColor(getResources().getColor(R.color.deep_blue));
                                        contentView
                                                .setText(LanguageManager.translate("clickToView")
                                                        + item.get("systemTypeCode-label")
                                                        + LanguageManager.translate("particulars"));
                                    }

                                    // createdOn must be non-null and, when non-empty, at least 11
                                    // characters long.
                                    if (!createdOn.equals("")) {
                                        DateUtils.setFriendlyTime(
                                                createdOnView, createdOn,
                                                createdOn.substring(10, 11));
                                    }

                                    if (headUrl != null && !headUrl.equals("")) {

                                        loadAvatar(headUrl, head);

                                    } else {
                                        head.setImageResource(R.drawable.default_avatar);
                                    }
                                }
                            };

                            DynamicListViewAdapter mAdapter = new DynamicListViewAdapter(
                                    EventViewGraphActivity.this,
                                    listViewData,
                                    "event_phone_content_adapter_",
                                    R.layout.event_phone_content_adapter,
                                    null, null, adapterListener);

                            // A row tap opens the item menu with the id field for its type:
                            // commentId for comments, activityId for tasks and reminders.
                            mAdapter.setOnItemClickListener(new ItemClickListener() {

                                @Override
                                public void onClick(View v, Map<String, String> item) {

                                    String creatorId = item.get("createdBy-value");

                                    String tempString = new String(type);

                                    if (tempString.equals("comment")) {// comment
                                        String commentIdString = item.get("commentId");
                                        showItemMenu(commentIdString, entityName,
                                                type, creatorId);

                                        return;
                                    }

                                    if (tempString.equals("task")) {// task
                                        String taskId = item.get("activityId");
                                        showItemMenu(taskId, entityName, type, creatorId);

                                        return;
                                    }

                                    if (tempString.equals("remind")) {// remind
                                        String remindId = item.get("activityId");
                                        showItemMenu(remindId, entityName, type, creatorId);

                                        return;
                                    }
                                }
                            });

                            goldRewardLayout.setVisibility(View.GONE);
                            listView.setAdapter(mAdapter);

                            goldRewardLayout.setVisibility(View.GONE);

                            // Only tasks and reminders get the content-tap handler. All three
                            // types show the same empty-list text.
                            if (type.equals("comment")) {

                                emptyTextView.setText(LanguageManager.translate("temporarilyNoData"));

                            } else if (type.equals("task")) {

                                setItemControlListener(mAdapter);

                                emptyTextView.setText(LanguageManager.translate("temporarilyNoData"));

                            } else {
                                if (type.equals("remind")) {
                                    setItemControlListener(mAdapter);
                                    emptyTextView
                                            .setText(LanguageManager.translate("temporarilyNoData"));
                                }
                            }
                            listView.setEmptyView(emptyTextView);
                        }
                    }
                });
    }

    /**
     * 为某个Item设置控件的监听事件
     *
     * @param mAdapter
     */
    private void setItemControlListener(DynamicListViewAdapter mAdapter) {

        // The key names the view inside a row whose tap opens the activity behind that row.
        Map<String, ItemClickListener> map = new HashMap<String, ItemClickListener>();

        map.put("event_phone_content_adapter_Content", new ItemClickListener() {

            @Override
            public void onClick(View v, Map<String, String> item) {
                String activityMsgIdStr = item.get("activityId");

                // systemTypeCode must be numeric for every task and reminder row.
                int systemtypeCode = Integer.parseInt(item
                        .get("systemTypeCode"));

                openActivityFromRelated(activityMsgIdStr, systemtypeCode);

            }
        });
        mAdapter.setOnItemControlClickListenerMap(map);
    }

    /**
     * 打开Related任务/备忘录列表中的item，打开一个新的viewGraph
     *
     * @param activityIdStr
     * @param systemtypeCode
     */
    private void openActivityFromRelated(String activityIdStr,
                                         int systemtypeCode) {
        // Set before the child starts, so that back from this screen later returns result 1106 and
        // the back key takes the default path.
        returnedFromChild = true;
        Intent intent = new Intent();
        intent.setClass(EventViewGraphActivity.this,
                EventViewGraphActivity.class);
        intent.putExtra("activityId", activityIdStr);
        intent.putExtra("systemType", systemtypeCode);
        intent.putExtra("eventMsgParam", "eventMsgParam");

        // Request 1107 is not in the 1005 branch of onActivityResult. A result from this child
        // therefore only reloads counts and redraws the saved tab, unless it returns 1011.
        startActivityForResult(intent, 1107);
        ActivityTransitions.enter(EventViewGraphActivity.this);
    }

    /**
     * 页面中包含浮动菜单时，需要监听键盘Back被按下事件，进行相关关闭操作
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {

        boolean result = false;

        // While the floating item menu is open, back closes the menu and the event is consumed;
        // otherwise the default handling applies.
        if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK // 浮动菜单监听
                && MaskFloatMenuBuilder.menuIsShowing()) {
            MaskFloatMenuBuilder.hideMaskFloatMenu();// 隐藏浮动菜单

            if (commentInputOpen) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);

                commentInputLayout.setVisibility(View.GONE);
            }

            result = true;
        } else {
            result = super.dispatchKeyEvent(ev);
        }
        return result;
    }

    /**
     * 获取新建menu内容
     */
    private void loadCreateItemMenu() {

        // Sends no parameters; the result fills createItemMenuList for the "new" popup.
        HttpUtils.post("mobileApp/getEventNavMenu", null,
                new WiseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.d("AsyncHttpClient", response);

                        if (JsonUtils.isError(response)) {
                            ToastUtils.showToast(EventViewGraphActivity.this,
                                    JsonUtils.getErrorMessage(response, ""));
                        } else {
                            Gson gson = new Gson();

                            Type type = new TypeToken<List<CreateEventItemInfo>>() {
                            }.getType();

                            // Parsed with a plain Gson instance into a typed list; an error
                            // response leaves the list as it was.
                            createItemMenuList = gson.fromJson(response, type);

                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The current list is saved before a child covers this screen, so onActivityResult can
        // restore it.
        lastSystemType = listTab;
        System.out.println("onPaseData:" + lastSystemType);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press with no child opened returns the 1104 result. After a related
        // activity has been opened from here, the default back handling runs instead.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)
                && !returnedFromChild) {
            // 返回到事件列表
            finishWithResult();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the emoji manager's hold on this activity before the base class tears down.
        EmojiManager.getInstance().release(this);
        super.onDestroy();
    }

}
