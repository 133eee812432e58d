/*
 * Shows one feed post, chosen by the activityId intent extra, and lets the viewer like, comment
 * on, reward, vote on, edit, delete, share or reference it. onCreate binds the views and reads the
 * extras, which may start loading a related list at once. It then posts a detail query whose
 * response fills the header, the panels for each post type (ask, vote, notice, day/week/month
 * report) and the media, and only then starts the count and like-state requests. A separate
 * privilege check fills the can* flags that the click handlers read later. One shared ListView
 * below the post is switched between likes, comments, reminders, tasks, sharing history and gold
 * rewards, and every loader replaces its adapter and the shared listData field. Child screens
 * report back through request and result code pairs in onActivityResult; any change sets
 * dataChanged, and leaving then returns result 5009 to the caller.
 */
package com.velnorel.android.activity.crm.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chat.emoji.EmojiManager;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.GoldRewardActivity;
import com.velnorel.android.activity.common.mycenter.MyHomePageActivity;
import com.velnorel.android.activity.crm.approval.SendCommentActivity;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.activity.crm.event.EventShareActivity;
import com.velnorel.android.activity.crm.map.ShowAddressOnMapActivity;
import com.velnorel.android.activity.rongcloud.RongContactsActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.DynamicListViewFiller;
import com.velnorel.android.adapter.EventListPhotoGridViewAdapter;
import com.velnorel.android.adapter.EventShareAdapter;
import com.velnorel.android.adapter.GoldRewardRecordAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.adapter.crm.fresh.FreshVoteListAdapter;
import com.velnorel.android.layout.components.MaskFloatMenuBuilder;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.GoldRewardEntity;
import com.velnorel.android.model.crm.fresh.FreshReportContent;
import com.velnorel.android.model.crm.fresh.FreshVoteOptionEntity;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.model.workteam.SharingHistory;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.FileOpener;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.NoScrollListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Views register this activity itself as their click listener, so every tap lands in onClick after
 * the BaseActivity handler runs. Implementing OnVoteSuccessListener lets the vote adapter call
 * back into onVoteSuccess, which reloads the whole post.
 */
public class FreshDetailActivity extends BaseActivity implements FreshVoteListAdapter.OnVoteSuccessListener {
    private TextView owningUserView;
    private RelativeLayout contentLayout;
    private RelativeLayout fileInformLayout;
    private LinearLayout visitLayout;
    private LinearLayout likeBgLayout;
    private LinearLayout moreLayout;
    private LinearLayout likeLayout;
    private LinearLayout commentBgLayout;
    private LinearLayout commentLayout;
    private LinearLayout tagsLayout;
    private TextView systemCodeView;
    private Button assembleButton;
    /**
     * Id of the post on screen. loadIntentExtras and reloadActivity read it from the intent, and
     * it is formatted into every query criteria and sent with every request of this screen.
     */
    private String activityId;
    /**
     * Where clause last built by loadComments. It is kept as a field, but each call of
     * loadComments rebuilds it from activityId.
     */
    private String commentCriteria;
    /**
     * modifiedOn of the loaded post. loadDetail hands it to setTimeText, so the view named
     * createdOnView actually shows the modification time.
     */
    private String modifiedOn;
    /**
     * Id of the viewer's MyLike record on this post. loadLikeState sets it from the first row it
     * finds, addLike sets it from the create response, and removeLike sends it to delete that
     * record.
     */
    private String likeId;
    /**
     * Selects the first related list shown. "eventMsgParam" and "eventCheckParam" open comments,
     * and the other values go through dispatchMsgParam.
     */
    private String eventMsgParam;

    private GoogleIconTextView signInIcon;
    private ImageView commentImg;
    private ImageView backImg;
    private ImageView editImg;
    private ImageView assembleImg;
    private ImageView headImg;
    private ImageView likeImg;
    private ImageView commentIconImg;
    private ImageView moreImg;
    private ImageView goldRewardImg;
    private GridView photoGrid;
    private LinearLayout attachLayout;
    private LinearLayout voiceLayout;

    private int todoCount;
    /**
     * Base for the local like badge. addLike adds one and removeLike subtracts one without asking
     * the server, and the next loadCounts overwrites it.
     */
    private int likeCount;
    private int goldRewardCount;
    /**
     * Progress dialog for attachment downloads. The first progress callback creates it; success
     * dismisses it and clears the field, and failure dismisses it.
     */
    private Dialog progressDialog;

    /**
     * Results of the share picker (request 1019, result 1100). They are stored here and sent back
     * to the picker the next time it opens from the share icon.
     */
    private String shareParam;
    private ArrayList<String> shareUserIds;
    private ArrayList<String> shareBizUnitIds;
    private ArrayList<String> shareDisplayNames;
    private ArrayList<String> shareBizUnitNames;
    /**
     * Name of the all-users share target from the picker. It is set to an empty string when the
     * picker returns none, and is prefixed with "@" in the mention text when present.
     */
    private String shareAllUser;

    /**
     * Privilege flags filled by checkPrivileges. They stay false until its response arrives, so a
     * tap made before then is treated as not allowed.
     */
    private boolean canEdit;
    private boolean canDelete;
    private boolean canShare;
    private boolean canComment;
    /**
     * True while the viewer has a like on this post. It decides whether a tap on the like button
     * adds or removes a like.
     */
    private boolean liked = false;
    /**
     * Set when this screen opens a related activity. After that, the back key on this instance
     * uses the default handling instead of handleBackPressed.
     */
    private boolean fromEventMsg = false;

    private LinearLayout moreBgLayout;
    private String sharedNames = "";
    /**
     * Time of the last tap on the like button, in milliseconds. It drives the 500 ms debounce in
     * onClick.
     */
    private long lastLikeClickTime = 0L;
    private String owningUserId;
    private LinearLayout rewardLayout;
    private RelativeLayout goldRewardLayout;
    /**
     * Reward data from the last showGoldRewards response, or null before one succeeds. The gold
     * reward button reads from it.
     */
    private GoldRewardEntity goldRewardEntity;
    private RelativeLayout rewardPanel;

    private TextView reportTimeView;
    private TextView sumUpLabel;
    private AtAndFaceTextView sumUpContent;
    private TextView planLabel;
    private AtAndFaceTextView planContent;
    private TextView goldRewardValueView;
    private RelativeLayout goldRewardValueLayout;
    private RelativeLayout endTimeLayout;
    private TextView endTimeView;
    private TextView voteButton;
    private LinearLayout reportApproverLayout;
    private TextView reportApproverView;
    private TextView reportStateView;
    private NoScrollListView voteOptionList;
    private LinearLayout goldGainerLayout;
    private TextView goldGainerView;
    /**
     * Post type parsed from the detail, 0 to 6. It selects the type label, the type-specific
     * panels, the report title keys and which items the menus offer.
     */
    private int freshType;
    /**
     * Id of the user paid for an ask post. Comment menus offer rewardEffect only while this is
     * empty.
     */
    private String askRewardUserId;
    private String reportApproverId;
    private RelativeLayout voteUsersLayout;
    private TextView notVoteLabel;
    private TextView notVoteValue;
    private TextView votedLabel;
    private TextView votedValue;
    private TextView voteEmptyView;
    /**
     * Set by every change made from this screen (like, comment, vote, edit, reward). Leaving with
     * it set returns result 5009.
     */
    private boolean dataChanged;

    private TextView personnelNumView;
    private RelativeLayout personnelLayout;

    private TextView noticeEndTimeView;

    /**
     * Labels of the overflow menu, rebuilt on each tap. The popup callback looks up the tapped
     * label in this list by its position.
     */
    private ArrayList<String> menuItems;

    private LinearLayout statisticsLayout;
    private TextView reportLastView;
    private TextView statisticalFilterView;
    /**
     * Report statistics filter. When true, loadReportStatistics also sends owningUserId; the
     * filter label toggles it.
     */
    private boolean onlyAuthor = false;

    /**
     * Shared by the detail, count, like and list loaders, and every response overwrites it. Code
     * must read it inside the same callback that assigned it, because a later response may already
     * have replaced it.
     */
    private DynamicListViewJsonEntity listData;
    private ScrollView scrollView;
    /**
     * The one list that shows whichever related section is open. Each loader replaces its adapter
     * and its empty view text.
     */
    private ListView listView;
    private TextView titleView;
    private ImageView moreIcon;
    private TextView emptyView;
    private TextView createdOnView;
    private TextView moreCountView;
    private TextView likeCountView;
    private TextView rewardCountView;
    private TextView likeTextView;
    private TextView commentCountView;
    private TextView tagsView;
    private TextView locationView;

    /**
     * Field lists for queryListView are joined with "@@@". This one is used for the related task
     * and reminder rows.
     */
    private String relatedFieldNames = "content@@@createdOn@@@createdBy@@@systemTypeCode@@@relatedActivityId";
    private String likeFieldNames = "flag@@@likeId";
    /**
     * Endpoints shared by likes and related items. Both take an entityName; create also takes
     * entityData JSON and delete takes an entityId.
     */
    private String createRelatedUrl = "mobileApp/createRelatedActivity";
    private String deleteRelatedUrl = "mobileApp/deleteRelatedActivity";
    private String likeEntityName = "MyLike";
    private String commentEntityName = "Comment";
    private String activityEntityName = "Activity";

    /**
     * Order matters: bindViews must run before loadIntentExtras, because that can already call
     * hideAllIcons and start a list load that touches views. The detail load and the privilege
     * check are started back to back, and their responses may arrive in either order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fresh_detail_activity_layout);

        this.bindViews();
        this.loadIntentExtras();
        this.loadDetail();
        this.bindClickListeners();
        this.checkPrivileges();
    }

    /**
     * Asks the server which of six feed privileges the viewer has on this post, sending the codes
     * as a JSON list together with the object id.
     */
    private void checkPrivileges() {
        List<Integer> pCodeList = new ArrayList<Integer>();
        pCodeList.add(Privileges.CREATE_FEED.getCode());
        pCodeList.add(Privileges.READ_FEED.getCode());
        pCodeList.add(Privileges.WRITE_FEED.getCode());
        pCodeList.add(Privileges.DELETE_FEED.getCode());
        pCodeList.add(Privileges.SHARE_FEED.getCode());
        pCodeList.add(Privileges.ALLOW_COMMENT.getCode());
        RequestParams params = new RequestParams();
        params.put("pCodeList", JsonUtils.toJson(pCodeList));
        params.put("objectId", activityId);
        HttpUtils.post("mobileApp/checkPrivilegesOn", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                LogUtils.debug("AsyncHttpClient", response);
                if (JsonUtils.isError(response)) {
                    ToastUtils.showToast(
                            FreshDetailActivity.this,
                            JsonUtils.getErrorMessage(response, ""));
                } else {
                    // The response is parsed as a map from privilege code to boolean. A null map
                    // leaves every flag false, and an error response only shows a toast.
                    Map<Integer, Boolean> privileges = JsonUtils.fromJson(response,
                            new TypeToken<Map<Integer, Boolean>>() {
                            });
                    // The flags are read from the keys 403, 404, 405 and 307 of the returned map,
                    // as written here, and not from the enum codes put into the request.
                    FreshDetailActivity.this.canEdit = privileges != null ? privileges.get(403) : false;
                    FreshDetailActivity.this.canDelete = privileges != null ? privileges.get(404) : false;
                    FreshDetailActivity.this.canShare = privileges != null ? privileges.get(405) : false;
                    FreshDetailActivity.this.canComment = privileges != null ? privileges.get(307) : false;
                }
            }

        });
    }

    /**
     * Works out whether the viewer has already liked this post by listing the MyLike rows for this
     * object that the viewer created.
     */
    private void loadLikeState() {
        RequestParams params = new RequestParams();
        params.put("firstResult", "0");
        params.put("maxResults", "999");
        params.put("entityName", likeEntityName);
        params.put("fieldNames", likeFieldNames);

        // Rows are filtered by this post and the current user id and sorted oldest first, so the
        // first row's likeId is the one used when the like is removed.
        String whereClause = String.format(" (objectId='%s') and (createdBy='%s') order by createdOn asc ", activityId, WiseApplication.getUserId());
        params.put("criteria", whereClause);
        HttpUtils.post("mobileApp/queryListView", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (JsonUtils.isError(response)) {
                    ToastUtils.showToast(
                            FreshDetailActivity.this,
                            JsonUtils.getErrorMessage(response, ""));
                } else {
                    LogUtils.debug("response", response);
                    listData = JsonUtils.parseListView(response);
                    // Any row means a like exists: the liked visuals are applied and liked is set.
                    // An empty result leaves the unliked state from the layout untouched.
                    if (listData.getData().size() > 0) {
                        likeId = listData.getData().get(0).get("likeId");
                        assembleButton.setBackgroundResource(R.drawable.iconfont_like_blue);
                        likeTextView.setText(LanguageManager.translate("hadLiked"));
                        liked = true;
                        assembleImg.setImageResource(R.drawable.iconfont_like_blue);
                    }
                }
            }
        });
    }

    /**
     * Refreshes the counters shown on the action bar. It is called after the detail loads, and
     * again after comments, deletions and rewards change them.
     */
    private void loadCounts() {
        RequestParams params = new RequestParams();
        params.put("firstResult", "0");
        params.put("maxResults", "999");
        params.put("entityName", activityEntityName);
        params.put("fieldNames", "commentCount@@@todoCount@@@taskCount@@@attachmentCount@@@likeCount@@@sharingCount@@@goldRewardCount");
        params.put("entityId", activityId);

        String criteria = String.format(" (activityId='%s') order by createdOn desc ", activityId);
        params.put("criteria", criteria);
        HttpUtils.post("mobileApp/queryListView", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (JsonUtils.isError(response)) {
                    ToastUtils.showToast(
                            FreshDetailActivity.this,
                            JsonUtils.getErrorMessage(response, ""));
                } else {
                    LogUtils.debug("response", response);
                    listData = JsonUtils.parseListView(response);
                    int commentCount = Integer.parseInt(listData.getData().get(0)
                            .get("commentCount"));
                    todoCount = Integer.parseInt(listData.getData().get(0).get("todoCount"));
                    likeCount = Integer.parseInt(listData.getData().get(0).get("likeCount"));
                    goldRewardCount = Integer.parseInt(listData.getData().get(0).get("goldRewardCount"));
                    setCountText(likeCount, likeCountView);
                    setCountText(todoCount, moreCountView);
                    setCountText(commentCount, commentCountView);
                    setRewardCountText(goldRewardCount, rewardCountView);
                }
            }
        });
    }

    /**
     * Shows the count as plain text, for example 12 becomes "12"; there is no clamping and no
     * grouping.
     */
    private void setCountText(int count, TextView textView) {
        textView.setText("" + count);
    }

    private void setRewardCountText(int count, TextView textView) {
        textView.setText("" + count);
    }

    /**
     * Reads the post id and the opening section. "eventMsgParam" is what openRelatedActivity
     * passes, so related activities opened from here start on their comments.
     */
    private void loadIntentExtras() {
        activityId = getIntent().getStringExtra("activityId");
        eventMsgParam = getIntent().getStringExtra("eventMsgParam");

        if (eventMsgParam.equals("eventMsgParam") || eventMsgParam.equals("eventCheckParam")) {
            loadComments();
        } else {
            dispatchMsgParam(eventMsgParam);
        }
    }

    /**
     * Resets the section icons and highlights the more icon before choosing the list to load.
     */
    private void dispatchMsgParam(String eventMsgParam) {
        hideAllIcons();
        moreImg.setVisibility(View.VISIBLE);
        if (eventMsgParam.equals("todoMsgParam")) {
            loadReminders();
        } else if (eventMsgParam.equals("taskMsgParam")) {
            loadTasks();
        } else if (eventMsgParam.equals("shareMsgParam")) {
            loadSharingHistory();
        } else {
            showGoldRewards();
        }
    }

    /**
     * Looks up every view once. The ids share the "fresh_detail_activity_" prefix, the same prefix
     * loadDetail passes to DynamicListViewFiller.bindFields together with contentLayout.
     */
    private void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.fresh_detail_activity_scrollview);
        voiceLayout = (LinearLayout) findViewById(R.id.fresh_detail_activity_voice_gridview);
        attachLayout = (LinearLayout) findViewById(R.id.fresh_detail_activity_attach_gridview);
        photoGrid = (GridView) findViewById(R.id.fresh_detail_activity_photo_gridview);
        owningUserView = (TextView) findViewById(R.id.fresh_detail_activity_tvOwningUser);
        visitLayout = (LinearLayout) findViewById(R.id.fresh_detail_activity_visit_lay);
        signInIcon = (GoogleIconTextView) findViewById(R.id.fresh_detail_activity_sign_in_img);
        locationView = (TextView) findViewById(R.id.fresh_detail_activity_tvLocation);
        tagsView = (TextView) findViewById(R.id.fresh_detail_activity_tvTags);
        tagsLayout = (LinearLayout) findViewById(R.id.fresh_detail_activity_tags_lay);
        commentCountView = (TextView) findViewById(R.id.fresh_detail_activity_tvCommentCount);
        likeTextView = (TextView) findViewById(R.id.fresh_detail_activity_like_tv);
        commentBgLayout = (LinearLayout) findViewById(R.id.fresh_detail_activity_comment_bg_lay);
        likeBgLayout = (LinearLayout) findViewById(R.id.fresh_detail_activity_like_bg_lay);
        commentLayout = (LinearLayout) findViewById(R.id.fresh_detail_activity_comment_lay);
        moreLayout = (LinearLayout) findViewById(R.id.fresh_detail_activity_more_lay);
        likeLayout = (LinearLayout) findViewById(R.id.fresh_detail_activity_like_lay);
        assembleImg = (ImageView) findViewById(R.id.fresh_detail_activity_assemble);
        headImg = (ImageView) findViewById(R.id.fresh_detail_activity_head);
        likeImg = (ImageView) findViewById(R.id.fresh_detail_activity_like_img);
        moreImg = (ImageView) findViewById(R.id.fresh_detail_activity_more_img);
        commentIconImg = (ImageView) findViewById(R.id.fresh_detail_activity_com_img);
        systemCodeView = (TextView) findViewById(R.id.fresh_detail_activity_systemCode_btn);
        likeCountView = (TextView) findViewById(R.id.fresh_detail_activity_likeCount);
        rewardCountView = (TextView) findViewById(R.id.fresh_detail_activity_rewardCount);
        assembleButton = (Button) findViewById(R.id.fresh_detail_activity_assemble_btn);
        editImg = (ImageView) findViewById(R.id.fresh_detail_activity_edit_img);
        moreCountView = (TextView) findViewById(R.id.fresh_detail_activity_moreCount);
        moreIcon = (ImageView) findViewById(R.id.fresh_detail_activity_more);
        backImg = (ImageView) findViewById(R.id.fresh_detail_activity_back_img);
        fileInformLayout = (RelativeLayout) findViewById(R.id.fresh_detail_activity_file_inform_lay);
        titleView = (TextView) findViewById(R.id.fresh_detail_activity_title_tv);
        commentImg = (ImageView) findViewById(R.id.fresh_detail_activity_comment);
        contentLayout = (RelativeLayout) findViewById(R.id.fresh_detail_activity_lay);
        listView = (ListView) findViewById(R.id.fresh_detail_activity_lv);
        emptyView = (TextView) findViewById(R.id.fresh_detail_activity_emptyText);
        createdOnView = (TextView) findViewById(R.id.fresh_detail_activity_tvCreatedOn);
        // Scrolls to the top before the content is filled, so the screen opens at the post header.
        scrollView.smoothScrollTo(0, 0);
        moreBgLayout = (LinearLayout) findViewById(R.id.fresh_detail_activity_more_bg_lay);
        rewardLayout = (LinearLayout) findViewById(R.id.fresh_detail_activity_reward_lay);
        goldRewardLayout = (RelativeLayout) findViewById(R.id.fresh_detail_activity_gold_reward);
        rewardPanel = (RelativeLayout) findViewById(R.id.fresh_detail_activity_reward_layout);
        goldRewardImg = (ImageView) findViewById(R.id.fresh_detail_activity_gold_reward_img);

        reportTimeView = (TextView) findViewById(R.id.fresh_detail_activity_report_time);
        sumUpLabel = (TextView) findViewById(R.id.fresh_detail_activity_sum_up);
        sumUpContent = (AtAndFaceTextView) findViewById(R.id.fresh_detail_activity_sum_up_content);
        planLabel = (TextView) findViewById(R.id.fresh_detail_activity_plan);
        planContent = (AtAndFaceTextView) findViewById(R.id.fresh_detail_activity_plan_content);
        goldRewardValueView = (TextView) findViewById(R.id.fresh_detail_activity_gold_reward_value);
        goldRewardValueLayout = (RelativeLayout) findViewById(R.id.fresh_detail_activity_gold_reward_layout);

        endTimeLayout = (RelativeLayout) findViewById(R.id.fresh_detail_activity_end_time_layout);
        endTimeView = (TextView) findViewById(R.id.fresh_detail_activity_end_time);

        voteButton = (TextView) findViewById(R.id.fresh_detail_activity_vote_btn);
        reportApproverLayout = (LinearLayout) findViewById(R.id.fresh_detail_activity_item_report_approver);
        reportApproverView = (TextView) findViewById(R.id.fresh_detail_activity_item_user_tv);
        reportStateView = (TextView) findViewById(R.id.fresh_detail_activity_item_state);
        voteOptionList = (NoScrollListView) findViewById(R.id.fresh_detail_activity_vote_option_no_scroll_list_view);

        goldGainerLayout = (LinearLayout) findViewById(R.id.fresh_detail_activity_gold_gainer_layout);
        goldGainerView = (TextView) findViewById(R.id.fresh_detail_activity_gold_gainer_tv);

        voteUsersLayout = (RelativeLayout) findViewById(R.id.fresh_detail_activity_vote_users_layout);
        notVoteLabel = (TextView) findViewById(R.id.fresh_detail_activity_not_vote_users_label);
        notVoteValue = (TextView) findViewById(R.id.fresh_detail_activity_not_vote_users_value);
        votedLabel = (TextView) findViewById(R.id.fresh_detail_activity_voted_users_label);
        votedValue = (TextView) findViewById(R.id.fresh_detail_activity_voted_users_value);
        voteEmptyView = (TextView) findViewById(R.id.fresh_detail_activity_vote_users_empty_tv);

        personnelNumView = (TextView) findViewById(R.id.fresh_detail_activity_item_state_personnel_num_label);
        personnelLayout = (RelativeLayout) findViewById(R.id.fresh_detail_activity_item_state_personnel_layout);

        noticeEndTimeView = (TextView) findViewById(R.id.fresh_detail_activity_notice_end_time);

        statisticsLayout = (LinearLayout) findViewById(R.id.fresh_detail_activity_report_statistics_items_layout);
        reportLastView = (TextView) findViewById(R.id.fresh_detail_activity_report_statistics_items_reportLastView);
        statisticalFilterView = (TextView) findViewById(R.id.fresh_detail_activity_edit_statistical_filtering);
        // The label starts on "onlyTheAuthorIsCounted" to match onlyAuthor being false. The toggle
        // in loadReportStatistics swaps it with "defaultStatistics".
        statisticalFilterView.setText(LanguageManager.translate("onlyTheAuthorIsCounted"));
    }

    /**
     * Routes every tappable view to onClick. Several views share one action: the like area, the
     * like icon and the like count all open the likes list.
     */
    private void bindClickListeners() {
        commentImg.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        backImg.setOnClickListener(this);
        editImg.setOnClickListener(this);
        assembleImg.setOnClickListener(this);
        moreCountView.setOnClickListener(this);
        likeBgLayout.setOnClickListener(this);
        commentBgLayout.setOnClickListener(this);
        moreBgLayout.setOnClickListener(this);
        owningUserView.setOnClickListener(this);
        headImg.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        likeCountView.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        rewardLayout.setOnClickListener(this);
        goldRewardLayout.setOnClickListener(this);
        personnelNumView.setOnClickListener(this);
        reportApproverView.setOnClickListener(this);
        goldGainerView.setOnClickListener(this);
    }

    /**
     * Loads the whole post and renders it. reloadActivity, onVoteSuccess and createGoldReward call
     * it again, so each step either resets or overwrites what an earlier run showed.
     */
    private void loadDetail() {
        // The loading dialog is dismissed first thing in the success callback, whether the
        // response is an error or not.
        DialogUtils.showLoading(this).show();

        RequestParams params = new RequestParams();
        params.put("firstResult", "0");
        params.put("maxResults", "999");
        params.put("entityName", activityEntityName);
        params.put("fieldNames", "location@@@content@@@createdOn@@@modifiedOn@@@systemTypeCode@@@principalId@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl@@@reminderTime@@@owningUser@@@isPrivate@@@endTime@@@beginTime@@@commentCount@@@sharingCount@@@todoCount@@@taskCount@@@likeCount@@@attachmentCount@@@locationData@@@tags@@@createdBy@@@reminderMinutes@@@accountId.shortName@@@owningUser@@@goldRewardCount@@@deadline@@@freshType@@@askRewardValue@@@askRewardUser@@@voteOptions@@@voteType@@@voteMultLimit@@@votePrivate@@@voteDeadline@@@noticeIsReceipt@@@noticeDeadline@@@reportApprover@@@reportStartTime@@@reportEndTime@@@reportStatus@@@askUserAndUnit@@@voteUserAndUnit@@@voteSuccessUserAndUnit@@@noticeUserAndUnit@@@noticeReceiptUserAndUnit@@@noticeReadUserAndUnit@@@noticeDeadlineSel@@@reportTimeSel");
        params.put("entityId", activityId);

        // The post is selected by activityId, sorted newest first, and only the first row is used.
        String criteria = String.format(" (activityId='%s') order by createdOn desc ", activityId);
        params.put("criteria", criteria);
        HttpUtils.post("mobileApp/queryListView", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                DialogUtils.dismissLoading();
                if (JsonUtils.isError(response)) {
                    ToastUtils.showToast(
                            FreshDetailActivity.this,
                            JsonUtils.getErrorMessage(response, ""));
                } else {
                    LogUtils.debug("response", response);
                    listData = JsonUtils.parseListView(response);
                    // A null result or an empty data list means the post is gone or not visible to
                    // this user. A toast is shown and the screen closes; return stops the binding
                    // that follows.
                    if (listData == null || (listData.getData() != null && listData.getData().size() < 1)) {
                        ToastUtils.showToast(
                                FreshDetailActivity.this,
                                LanguageManager.translate("recordHadBeenDeletedOrPermissionDenied"));
                        finish();
                        return;
                    }
                    // Binds the fields by id prefix within contentLayout, then reads the first row
                    // again for the fields that need custom handling.
                    DynamicListViewFiller.bindFields(listData, "fresh_detail_activity_", contentLayout);
                    modifiedOn = listData.getData().get(0).get("modifiedOn");
                    // Media fields are lists joined with "|||". Each one passes through
                    // StringUtils2.removeEdges with that separator before it is split with
                    // FileTransfer.tripleBarPattern.
                    String voiceFileUrl = StringUtils2.removeEdges(listData.getData().get(0)
                            .get("voiceFileUrl"), "|||");
                    String photoFileUrl = StringUtils2.removeEdges(listData.getData().get(0)
                            .get("photoFileUrl"), "|||");
                    String attachmentUrl = StringUtils2.removeEdges(listData.getData().get(0)
                            .get("attachmentFileUrl"),
                            "|||");
                    String tags = listData.getData().get(0).get("tags");
                    String sharingAt = listData.getData().get(0).get("sharingAt");
                    String content = listData.getData().get(0).get("content");
                    String myAvatar = listData.getData().get(0).get("myAvatar");
                    String coordinate = listData.getData().get(0).get("locationData");
                    String location = listData.getData().get(0).get("location");
                    // The code treats keys ending in "-value" as user ids, comparing them with
                    // WiseApplication.getUserId() or using them to open a home page, and the plain
                    // keys as display text.
                    owningUserId = listData.getData().get(0).get("owningUser-value");
                    String attachFileSizes = StringUtils2.removeEdges(listData.getData().get(0)
                            .get("attachmentFileSizes"),
                            "|||");
                    String voiceDurations = StringUtils2.removeEdges(listData.getData().get(0)
                            .get("voiceDurations"),
                            "|||");

                    String reportStartTime = listData.getData().get(0).get("reportStartTime");
                    String reportEndTime = listData.getData().get(0).get("reportEndTime");
                    String freshRewardVal = listData.getData().get(0).get("askRewardValue");
                    String endTime = listData.getData().get(0).get("voteDeadline");
                    String noticeDeadline = listData.getData().get(0).get("noticeDeadline");
                    String reportApprover = listData.getData().get(0).get("reportApprover");
                    reportApproverId = listData.getData().get(0).get("reportApprover-value");
                    String reportStatus = listData.getData().get(0).get("reportStatus");
                    String options = listData.getData().get(0).get("voteOptions");
                    String maxCount = listData.getData().get(0).get("voteMultLimit");
                    String askUserToPay = listData.getData().get(0).get("askRewardUser");
                    String votePrivate = listData.getData().get(0).get("votePrivate");
                    String needVoteUser = listData.getData().get(0).get("voteUserAndUnit");
                    String needVoteUserId = listData.getData().get(0).get("voteUserAndUnit-value");
                    String voteSuccessUser = listData.getData().get(0).get("voteSuccessUserAndUnit");
                    String voteSuccessUserId = listData.getData().get(0).get("voteSuccessUserAndUnit-value");
                    String needReadUser = listData.getData().get(0).get("noticeReceiptUserAndUnit");
                    String needReadUserId = listData.getData().get(0).get("noticeReadUserAndUnit");
                    askRewardUserId = listData.getData().get(0).get("askRewardUser-value");

                    // The raw content is first shown as rich text. Report types then replace it
                    // with the summary parsed out of that same content.
                    sumUpContent.setRichText(content, sharingAt);

                    String type;
                    // freshType is parsed with Integer.parseInt. The switch maps 0 to share, 1 to
                    // ask, 2 to vote, 3 to notice, 4 to week report, 5 to month report and 6 to
                    // day report; any other value gets the label "-1".
                    freshType = Integer.parseInt(listData.getData().get(0).get("freshType"));
                    switch (freshType) {
                        case 0:
                            type = LanguageManager.translate("freshTypeShare");
                            break;

                        case 1:
                            type = LanguageManager.translate("freshTypeAsk");

                            // An ask post shows its reward value only when one is set. The person
                            // who received it is shown only once askRewardUserId is present as
                            // well.
                            if (!TextUtils.isEmpty(freshRewardVal)) {
                                goldRewardValueView.setText(freshRewardVal);
                                goldRewardValueLayout.setVisibility(View.VISIBLE);
                                // The gainer name from askRewardUser is tappable, and onClick
                                // opens that user's home page by askRewardUserId.
                                if (!TextUtils.isEmpty(askRewardUserId)) {
                                    goldGainerLayout.setVisibility(View.VISIBLE);
                                    goldGainerView.setText(askUserToPay);
                                }
                            }

                            break;

                        case 2:
                            type = LanguageManager.translate("freshTypeVote");
                            endTimeLayout.setVisibility(View.VISIBLE);
                            voteButton.setVisibility(View.VISIBLE);

                            voteOptionList.setVisibility(View.VISIBLE);

                            voteButton.setTag(activityId);

                            // Vote options come from the voteOptions JSON. The viewer counts as
                            // having voted when their id appears as a substring of
                            // voteSuccessUserId; for example ids "u1,u2" and viewer "u2" give
                            // indexOf 3, so the options show as voted.
                            setupVoteList(JsonUtils.fromJson(options, new TypeToken<List<FreshVoteOptionEntity>>() {
                            }), voteOptionList, listData.getData().get(0).get("voteType"), Integer.parseInt(maxCount), voteSuccessUserId.indexOf(WiseApplication.getUserId()) > -1, voteButton);

                            // Voted names are the comma list with each comma replaced by "、", for
                            // example "A,C" becomes "A、C".
                            String votedUserNames = voteSuccessUser.replace(",", "、");
                            // Not-voted names are the entries of needVoteUser not found in
                            // voteSuccessUser. For example "A, B, C" against "A,C" leaves "B".
                            String notVotedUserNames = filterCommaItems(needVoteUser, voteSuccessUser, false);

                            personnelLayout.setVisibility(View.VISIBLE);

                            // Voter lists are shown when votePrivate is "0" or the viewer owns the
                            // post. Each list is hidden when its names are empty.
                            if ("0".equals(votePrivate) || owningUserId.equals(WiseApplication.getUserId())) {
                                if (TextUtils.isEmpty(notVotedUserNames)) {
                                    notVoteLabel.setVisibility(View.GONE);
                                    notVoteValue.setVisibility(View.GONE);
                                } else {
                                    notVoteLabel.setVisibility(View.VISIBLE);
                                    notVoteValue.setVisibility(View.VISIBLE);
                                    notVoteLabel.setText(LanguageManager
                                            .translate("noVote"));
                                    notVoteValue.setText(notVotedUserNames);
                                }

                                if (TextUtils.isEmpty(votedUserNames)) {
                                    votedLabel.setVisibility(View.GONE);
                                    votedValue.setVisibility(View.GONE);
                                } else {
                                    votedLabel.setVisibility(View.VISIBLE);
                                    votedValue.setVisibility(View.VISIBLE);
                                    votedLabel.setText(LanguageManager
                                            .translate("haveVoted"));
                                    votedValue.setText(votedUserNames);
                                }

                            } else {
                                // For a private vote seen by someone other than the owner, both
                                // lists are hidden and only voteEmptyView is shown.
                                notVoteLabel.setVisibility(View.GONE);
                                notVoteValue.setVisibility(View.GONE);
                                votedLabel.setVisibility(View.GONE);
                                votedValue.setVisibility(View.GONE);

                                voteEmptyView.setVisibility(View.VISIBLE);
                            }

                            // 现已投票（合格）人数，总人数
                            personnelNumView.setText(String.format(LanguageManager
                                            .translate("votePersonnelDetail"),
                                    countOccurrences(voteSuccessUserId, ","), countOccurrences(needVoteUserId, ",")));

                            // The deadline text fills the "byTheEndOf" template with the
                            // voteDeadline string as it is.
                            endTimeView.setText(String.format(LanguageManager
                                    .translate("byTheEndOf"), endTime));
                            break;

                        case 3:
                            type = LanguageManager.translate("freshTypeNotice");

                            // For notices, the names with a receipt come from
                            // noticeReadUserAndUnit with commas replaced by "、". The missing names
                            // are the noticeReceiptUserAndUnit entries not found in that read
                            // list.
                            String hadReadNames = needReadUserId.replace(",", "、");
                            // filterCommaItems with false keeps the entries of needReadUser that
                            // do not occur in needReadUserId.
                            String noReadNames = filterCommaItems(needReadUser, needReadUserId, false);

                            personnelLayout.setVisibility(View.VISIBLE);

                            // When no receipt users are listed, the count label is hidden and the
                            // lists are not filled.
                            if (TextUtils.isEmpty(needReadUser)) {
                                personnelNumView.setVisibility(View.GONE);
                            } else {
                                personnelNumView.setVisibility(View.VISIBLE);

                                // Fills "checkPersonnelDetail" with the count of read entries
                                // first and then the count of required entries, both counted by
                                // comma pieces in countOccurrences.
                                personnelNumView.setText(String.format(LanguageManager
                                        .translate("checkPersonnelDetail"), countOccurrences(needReadUserId, ","),
                                        countOccurrences(needReadUser, ",")));

                                if (TextUtils.isEmpty(hadReadNames)) {
                                    votedLabel.setVisibility(View.GONE);
                                    votedValue.setVisibility(View.GONE);
                                } else {
                                    // In the notice branch the labels and values only receive
                                    // text; their visibility stays as the layout or an earlier run
                                    // left it.
                                    votedLabel.setText(LanguageManager
                                            .translate("returnedReceipt"));
                                    votedValue.setText(hadReadNames);
                                }

                                if (TextUtils.isEmpty(noReadNames)) {
                                    notVoteLabel.setVisibility(View.GONE);
                                    notVoteValue.setVisibility(View.GONE);
                                } else {
                                    notVoteLabel.setText(LanguageManager
                                            .translate("noReceipt"));
                                    notVoteValue.setText(noReadNames);
                                }
                            }

                            // The notice deadline fills the same "byTheEndOf" template as the vote
                            // deadline.
                            noticeEndTimeView.setText(String.format(LanguageManager
                                    .translate("byTheEndOf"), noticeDeadline));
                            break;

                        case 4:
                            type = LanguageManager.translate("freshTypeWeekReport");
                            break;

                        case 5:
                            type = LanguageManager.translate("freshTypeMonthReport");
                            break;

                        case 6:
                            type = LanguageManager.translate("freshTypeDayReport");
                            break;

                        default:
                            type = "-1";
                    }

                    // 4, 5, 6: week, month and day reports
                    if (freshType == 4 || freshType == 5 || freshType == 6) {
                        // For reports, the content field holds JSON that is parsed into
                        // FreshReportContent, with separate summary and plan parts.
                        FreshReportContent freshReportContent = JsonUtils
                                .fromJson(content, new TypeToken<FreshReportContent>() {
                                });

                        planContent.setVisibility(View.VISIBLE);
                        sumUpLabel.setVisibility(View.VISIBLE);
                        planLabel.setVisibility(View.VISIBLE);
                        reportTimeView.setVisibility(View.VISIBLE);
                        reportApproverLayout.setVisibility(View.VISIBLE);

                        // An empty summary hides both its label and its text. Otherwise the label
                        // comes from getReportTitle with isSum true, and the text replaces the raw
                        // content shown earlier.
                        if (TextUtils.isEmpty(freshReportContent.getSumUp())) {
                            sumUpContent.setVisibility(View.GONE);
                            sumUpLabel.setVisibility(View.GONE);
                        } else {
                            sumUpContent.setVisibility(View.VISIBLE);
                            sumUpLabel.setVisibility(View.VISIBLE);

                            sumUpLabel.setText(getReportTitle(freshType, true));
                            sumUpContent.setRichText(freshReportContent.getSumUp(), sharingAt);
                        }

                        if (TextUtils.isEmpty(freshReportContent.getPlan())) {
                            planContent.setVisibility(View.GONE);
                            planLabel.setVisibility(View.GONE);
                        } else {
                            planContent.setVisibility(View.VISIBLE);
                            planLabel.setVisibility(View.VISIBLE);

                            planLabel.setText(getReportTitle(freshType, false));
                            planContent.setRichText(freshReportContent.getPlan(), sharingAt);
                        }

                        reportApproverView.setText(reportApprover);
                        // The test "0".endsWith(reportStatus) holds for "0" and also for an empty
                        // string; both show noComment with the pending background, and other
                        // statuses show commented.
                        if ("0".endsWith(reportStatus)) {
                            reportStateView.setText(LanguageManager
                                    .translate("noComment"));
                            reportStateView
                                    .setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);
                        } else {
                            reportStateView.setText(LanguageManager.translate("commented"));
                            reportStateView
                                    .setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
                        }
                        // The period shows the first ten characters of the start and end times
                        // joined by " ~ ". Both strings must be at least ten characters long, or
                        // substring throws.
                        reportTimeView.setText(reportStartTime.substring(0, 10) + " ~ "
                                + reportEndTime.substring(0, 10));

                        // Report statistics load only for report types. loadReportStatistics also
                        // returns early for any other type.
                        loadReportStatistics(freshType);
                    }

                    // The same type label fills both the system code view and the title bar.
                    systemCodeView.setText(type);
                    titleView.setText(type);

                    // Photos are shown only when at least one url remains after the edges are
                    // removed.
                    if (photoFileUrl != null && !"".equals(photoFileUrl)) {
                        photoGrid.setVisibility(View.VISIBLE);
                        String[] photoFileUrlArray = photoFileUrl
                                .split(FileTransfer.tripleBarPattern);
                        showPhotos(photoFileUrlArray, photoGrid);
                    }
                    // Attachments need both urls and sizes. The two arrays are paired by index in
                    // showAttachments, so their lengths must match.
                    if (attachmentUrl != null && !"".equals(attachmentUrl)
                            && attachFileSizes != null && !"".equals(attachFileSizes)) {
                        attachLayout.setVisibility(View.VISIBLE);
                        String[] attachmentUrlArray = attachmentUrl
                                .split(FileTransfer.tripleBarPattern);
                        String[] attachFileSizesArray = attachFileSizes
                                .split(FileTransfer.tripleBarPattern);

                        showAttachments(attachmentUrlArray, attachFileSizesArray, attachLayout);
                    }
                    // Voices likewise need both urls and durations, paired by index in showVoices.
                    if (voiceFileUrl != null && !"".equals(voiceFileUrl) && voiceDurations != null
                            && !"".equals(voiceDurations)) {
                        voiceLayout.setVisibility(View.VISIBLE);
                        String[] voiceFileUrlArray = voiceFileUrl
                                .split(FileTransfer.tripleBarPattern);
                        String[] voiceDurationsArray = voiceDurations
                                .split(FileTransfer.tripleBarPattern);

                        showVoices(voiceFileUrlArray, voiceDurationsArray, voiceLayout);
                    }
                    // createdOnView always differs from "", so this test depends only on the null
                    // check; the view shows the friendly form of modifiedOn.
                    if (createdOnView != null && !createdOnView.equals("")) {
                        setTimeText(createdOnView, modifiedOn);
                    }
                    // The tags row is hidden for a null or empty tags value, and tagsView gets the
                    // same visibility rule just below.
                    if ("".equals(tags) || tags == null) {
                        tagsLayout.setVisibility(View.GONE);
                    } else {
                        tagsLayout.setVisibility(View.VISIBLE);
                    }
                    // The sign-in icon, the visit row and the location text are shown only when
                    // the location field has a value.
                    setVisibleIfNotEmpty(signInIcon, "location", listData);
                    setVisibleIfNotEmpty(visitLayout, "location", listData);
                    setVisibleIfNotEmpty(locationView, "location", listData);
                    setVisibleIfNotEmpty(tagsView, "tags", listData);
                    // Sets up the map tap for this post's coordinates and shows the media header
                    // when any media kind is present.
                    setupLocation(voiceFileUrl, photoFileUrl, attachmentUrl, coordinate,
                            location);
                    // Counts and like state are requested only after the detail succeeds, so they
                    // run with a confirmed post id. Both overwrite listData when they return.
                    loadCounts();
                    loadLikeState();
                    showHeadImage(myAvatar, headImg);
                }
            }
        });
    }

    // Number of separator-delimited items; 0 when the content is empty.
    private int countOccurrences(String content, String strMain) {
        // Counting starts at 1 and adds one for each separator found. For example "a,b,c" with ","
        // gives 3 and "a" gives 1, while null or empty skips the loop and returns index, which is
        // still 0.
        int index = 0;
        if (!TextUtils.isEmpty(content)) {
            int count = 1;
            while (true) {
                index = content.indexOf(strMain, index);
                if (index == -1) {
                    return count;
                }
                index++;
                count++;
            }
        }
        return index;
    }

    /**
     * Splits allStr on commas, trims each entry and keeps it when its presence in filterStr (a
     * substring test) matches compareModel: true keeps entries that are found, false keeps those
     * that are not.
     */
    private String filterCommaItems(String allStr, String filterStr, boolean compareModel) {
        StringBuffer sb = new StringBuffer();
        String[] strArray = allStr.split(",");
        for (String str : strArray) {
            str = str.trim();
            if (compareModel) {
                if ((filterStr.indexOf(str)) > -1) {
                    sb.append(str).append("、");
                }
            } else {
                if ((filterStr.indexOf(str)) == -1) {
                    sb.append(str).append("、");
                }
            }
        }
        // Each kept entry is followed by "、". Deleting the last character drops the trailing one,
        // so ("A, B", "A", false) gives "B", and an empty result stays empty.
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString();
    }

    /**
     * Maps a report type to its summary or plan heading: 6 today and tomorrow, 4 this week and
     * next week, 5 this month and next month. isSum picks the summary key, and any other type
     * gives "-1".
     */
    private String getReportTitle(int freshType, boolean isSum) {
        String type;
        switch (freshType) {
            case 6:
                type = isSum ? LanguageManager.translate("summaryToday") : LanguageManager.translate("planOfTomorrow");
                break;

            case 4:
                type = isSum ? LanguageManager.translate("summaryThisWeek") : LanguageManager.translate("planOfNextWeek");
                break;

            case 5:
                type = isSum ? LanguageManager.translate("summaryThisMonth") : LanguageManager.translate("planOfNextMonth");
                break;

            default:
                type = "-1";
        }

        return type;
    }

    /**
     * Hides the four section indicators. Each section loader calls this and then shows its own
     * icon, so at most one indicator is visible.
     */
    private void hideAllIcons() {
        likeImg.setVisibility(View.GONE);
        commentIconImg.setVisibility(View.GONE);
        moreImg.setVisibility(View.GONE);
        goldRewardImg.setVisibility(View.GONE);
    }

    /**
     * One FreshVoteListAdapter handles both option taps and the vote button, and calls
     * onVoteSuccess on this activity after a vote succeeds.
     */
    private void setupVoteList(List<FreshVoteOptionEntity> options, NoScrollListView listView, String voteType, int maxCount,
                               boolean hasVoted, TextView voteButton) {
        FreshVoteListAdapter adapter = new FreshVoteListAdapter(FreshDetailActivity.this, options, voteType, maxCount, hasVoted, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        // A voter gets a disabled button labelled haveVoted and no click listener. Otherwise the
        // button is enabled and its clicks go to the adapter.
        if (hasVoted) {
            voteButton.setEnabled(false);
            voteButton.setText(LanguageManager
                    .translate("haveVoted"));
        } else {
            voteButton.setEnabled(true);
            voteButton.setText(LanguageManager
                    .translate("btnVote"));
            voteButton.setOnClickListener(adapter);
        }
    }

    /**
     * Clears the target layout and adds one AttachView per url, with the size parsed as a long
     * from the matching index of urlSizeArray. It is used both for the post and for each comment
     * row.
     */
    private void showAttachments(String[] urlArray, String[] urlSizeArray,
                                 LinearLayout layout) {
        if (layout != null) {
            layout.removeAllViews();
        }
        // Each tap reads the url back from the tapped AttachView and downloads it through
        // downloadAttachment.
        for (int i = 0; i < urlArray.length; i++) {
            AttachView attachView = new AttachView(FreshDetailActivity.this);
            attachView.setAttachUrl(urlArray[i]);
            attachView.setFileSize(Long.parseLong(urlSizeArray[i]));
            attachView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clickView) {
                    AttachView attachView = (AttachView) clickView;
                    String attachUrl = attachView.getAttachUrl();
                    downloadAttachment(attachUrl);
                }
            });
            layout.addView(attachView);
        }
    }

    /**
     * Builds one VoiceView per url with the duration at the same index, after clearing the layout.
     * It serves the post and the comment rows alike.
     */
    private void showVoices(String[] urlArray, String[] durationArray,
                            LinearLayout layout) {
        if (layout != null) {
            layout.removeAllViews();
        }
        for (int i = 0; i < urlArray.length; i++) {
            final VoiceView voiceView = new VoiceView(FreshDetailActivity.this);
            voiceView.setVoiceDuration(durationArray[i]);
            voiceView.setVoiceUrl(urlArray[i]);
            voiceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clickView) {
                    // The listener uses the captured view and not the click argument, and plays
                    // its url with its own icon as the animation target.
                    VoiceView test = voiceView;
                    playVoice(test.getVoiceUrl(), test.getIconImg());
                }
            });
            layout.addView(voiceView);
        }
    }

    /**
     * Created once, on the first playback, with the image of the first tapped voice. Later
     * playbacks reuse it.
     */
    private VoicePlayer voicePlayer;
    /**
     * Replaced on every playback, so the animation follows the icon that was tapped most recently.
     */
    private VoiceIconAnimator voiceAnimator;

    /**
     * Plays a voice clip from the "tempVoice" cache when present, and otherwise downloads it there
     * first.
     */
    private void playVoice(String url, final ImageView imageView) {
        // A non-null path means the clip is already cached, so it plays at once without a network
        // call.
        String voicePath = FileCacheUtils.getExistingFilePath("tempVoice", url);
        if (voicePlayer == null) {
            voicePlayer = new VoicePlayer(imageView);
        }
        voiceAnimator = new VoiceIconAnimator(imageView);
        // On a cache miss the download callback plays from the path it returns. No failure or
        // progress listener is passed for voice downloads.
        if (voicePath != null) {
            voicePlayer.startPlayback(voicePath, voiceAnimator);
        } else {
            FileTransfer.downloadFile(FreshDetailActivity.this, url, "tempVoice", null,
                    new BytesCallback() {
                        @Override
                        public void onSuccess(byte[] fileBytes, String path) {
                            voicePlayer.startPlayback(path, voiceAnimator);
                        }
                    }, null, null, false, null);
        }
    }

    /**
     * Binds the photo grid. A tap opens EventBigImgsActivity with every url of this grid and the
     * tapped position, so the viewer can page through the rest.
     */
    private void showPhotos(final String[] urlArray, GridView photoGrid) {
        EventListPhotoGridViewAdapter gridAdapter = new EventListPhotoGridViewAdapter(
                FreshDetailActivity.this, urlArray);
        photoGrid.setAdapter(gridAdapter);
        // urlArray is final so the listener can pass the whole array; each grid, for the post or a
        // comment row, captures its own array.
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent mIntent = new Intent(FreshDetailActivity.this,
                        EventBigImgsActivity.class);
                mIntent.putExtra("position", position);
                mIntent.putExtra("photoUrls", urlArray);
                startActivity(mIntent);
            }

        });
    }

    /**
     * An empty or null time clears and hides the view. Otherwise the view is shown with the
     * friendly date.
     */
    private void setTimeText(TextView targetView, String pattern) {
        if (pattern != null && !"".equals(pattern)) {
            targetView.setVisibility(View.VISIBLE);
            // The character at index 10 is passed to DateUtils.setFriendlyDate with the full
            // string, so the string must be at least eleven characters long.
            DateUtils.setFriendlyDate(targetView, pattern,
                    pattern.substring(10, 11));
        } else {
            targetView.setText("");
            targetView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads an avatar with the default avatar used both while loading and on error. An empty
     * source sets the default directly.
     */
    private void showHeadImage(String headImgSrc,
                               ImageView headImg) {
        if (headImgSrc != null && !"".equals(headImgSrc)) {
            // The view is tagged with the encoded url before loading, which ties the view to the
            // image requested for it.
            headImg.setTag(FileTransfer.encodeFileUrl(headImgSrc));
            ImageLoader.displayImageWithError(FreshDetailActivity.this, headImg, headImgSrc, R.drawable.default_avatar, R.drawable.default_avatar);
        } else {
            headImg.setImageResource(R.drawable.default_avatar);
        }
    }

    /**
     * Sets the map action for the visit row and reveals the media header and sections for the
     * kinds present.
     */
    private void setupLocation(String voiceVal, String photoVal, String attachVal,
                               final String coordinate, final String location) {
        visitLayout.setOnClickListener(new OnClickListener() {
            String longitude = null;// 经度
            String latitude = null;// 纬度
            String searchType = null;// 地址搜索类型：坐标搜索|位置名称搜索
            @Override
            public void onClick(View v) {
                // The coordinate is split on "," at tap time, first value as longitude and second
                // as latitude; for example "12.5,45.25" gives 12.5 and 45.25. Without a coordinate
                // the location text is sent instead.
                if (coordinate != null && !"".equals(coordinate)) {
                    longitude = coordinate.split(",")[0];
                    latitude = coordinate.split(",")[1];
                    searchType = "CoordinateSearch";
                } else {
                    searchType = "AddressSearch";
                }

                Intent mIntent = new Intent(FreshDetailActivity.this,
                        ShowAddressOnMapActivity.class);

                // Coordinates go to the map screen as Float extras, while an address search sends
                // the location string; searchType tells the map screen which of the two to use.
                if (searchType.equals("CoordinateSearch")) {
                    Float longitude_Double = Float.valueOf(longitude);
                    Float latitude_Double = Float.valueOf(latitude);
                    mIntent.putExtra("longitude", longitude_Double);
                    mIntent.putExtra("latitude", latitude_Double);
                } else {
                    mIntent.putExtra("address", location);
                }
                mIntent.putExtra("searchType", searchType);
                startActivity(mIntent);
                ActivityTransitions.openTransition(FreshDetailActivity.this);
            }
        });

        // Any one non-empty media kind shows the shared fileInformLayout together with that kind's
        // own section.
        if (voiceVal != null && !"".equals(voiceVal)) {
            fileInformLayout.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.VISIBLE);
        }
        if (photoVal != null && !"".equals(photoVal)) {
            fileInformLayout.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.VISIBLE);
        }
        if (attachVal != null && !"".equals(attachVal)) {
            fileInformLayout.setVisibility(View.VISIBLE);
            attachLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the view when the field in the first data row is non-empty, and hides it otherwise.
     */
    private void setVisibleIfNotEmpty(View targetView, String field,
                                      DynamicListViewJsonEntity listData) {
        String val = listData.getData().get(0).get(field);
        if (val != null && !"".equals(val)) {
            targetView.setVisibility(View.VISIBLE);
        } else {
            targetView.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads an attachment into "tempAttachment" and opens it. The progress dialog appears only
     * once bytes start to arrive.
     */
    private void downloadAttachment(String url) {
        FileTransfer.downloadFile(FreshDetailActivity.this, url, "tempAttachment", null,
                new BytesCallback() {
                    @Override
                    public void onSuccess(byte[] fileBytes, String path) {
                        // On success the dialog is dismissed and cleared, so the next download
                        // creates a fresh one, and then the file opens with a toast allowed.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        openFile(path, true);
                    }
                }, new TransferFailureListener() {
                    @Override
                    public void onFailure(int caller, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // On failure the dialog is dismissed and the fileDownloadFailed toast is
                        // shown.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.showToast(FreshDetailActivity.this, LanguageManager
                                .translate("fileDownloadFailed"));
                    }
                }, new TransferProgressListener() {
                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        // Only the first progress callback creates the dialog; later callbacks
                        // find it set and do nothing.
                        if (progressDialog == null) {
                            progressDialog = DialogUtils.showLoadingAndShow(
                                    FreshDetailActivity.this, false);
                        }
                    }
                }, false, null);
    }

    /**
     * Opens the downloaded file through FileOpener with the given path.
     */
    private void openFile(String fileName, boolean showToast) {
        FileOpener openFile = new FileOpener(this);
        openFile.openFile(this, fileName, showToast);
    }

    /**
     * Deletes the post itself. Only a non-error response closes the screen.
     */
    private void deleteActivity() {
        RequestParams params = new RequestParams();
        params.put("entityId", activityId);
        HttpUtils.post("mobileApp/delete", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                LogUtils.debug("AsyncHttpClient", response);
                if (JsonUtils.isError(response)) {
                    ToastUtils.showToast(
                            FreshDetailActivity.this,
                            JsonUtils.getErrorMessage(response, ""));
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("activityId", activityId);
                    // Returns result 5008 with the deleted activityId to the caller, then goes
                    // back with the close transition.
                    setResult(5008, intent);
                    FreshDetailActivity.this.onBackPressed();
                    ActivityTransitions.closeTransition(FreshDetailActivity.this);
                }
            }
        });
    }

    /**
     * Dispatches every tap registered in bindClickListeners by view id, after the BaseActivity
     * handler has seen it.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens the share picker with the current selections under request 1019. A result of
            // 1100 is folded into the share fields in onActivityResult.
            case R.id.event_comment_share_img: {
                Intent shareIntent = new Intent(this, EventShareActivity.class);
                shareIntent.putExtra("shareType", "NewEventShare");
                shareIntent.putExtra("userIdsList", shareUserIds);
                shareIntent.putExtra("bizUnitIdsList", shareBizUnitIds);
                shareIntent.putExtra("displayNameList", shareDisplayNames);
                shareIntent.putExtra("bizUnitNameList", shareBizUnitNames);
                startActivityForResult(shareIntent, 1019);
                ActivityTransitions.openTransition(this);
                break;
            }

            // The back image returns 5009 only when something changed here, then finishes without
            // the close transition that handleBackPressed adds.
            case R.id.fresh_detail_activity_back_img:
                if (dataChanged) {
                    setResult(5009);
                }
                this.finish();
                break;

            // The avatar and the owner name both open the owner's home page; the gainer and
            // approver views open their own users.
            case R.id.fresh_detail_activity_head:
                openUserHome(owningUserId);
                break;
            case R.id.fresh_detail_activity_tvOwningUser:
                openUserHome(owningUserId);
                break;

            case R.id.fresh_detail_activity_gold_gainer_tv:
                openUserHome(askRewardUserId);
                break;

            case R.id.fresh_detail_activity_item_user_tv:
                openUserHome(reportApproverId);
                break;

            // The personnel count acts as a toggle that shows or hides the voter lists.
            case R.id.fresh_detail_activity_item_state_personnel_num_label:
                if (voteUsersLayout.getVisibility() == View.VISIBLE) {
                    voteUsersLayout.setVisibility(View.GONE);
                } else {
                    voteUsersLayout.setVisibility(View.VISIBLE);
                }
                break;

            // The like area, the like icon and the like count all open the same likes list.
            case R.id.fresh_detail_activity_like_lay:
                showLikes();
                break;

            case R.id.fresh_detail_activity_assemble:
                showLikes();
                break;

            case R.id.fresh_detail_activity_likeCount:
                showLikes();
                break;

            // The reward area loads the gold reward list, and the other section taps open their
            // own lists in the same shared view.
            case R.id.fresh_detail_activity_reward_lay:
                showGoldRewards();
                break;

            case R.id.fresh_detail_activity_comment_lay:
                loadComments();
                break;

            case R.id.fresh_detail_activity_comment:
                loadComments();
                break;

            case R.id.fresh_detail_activity_more_lay:
                showMore(v);
                break;

            case R.id.fresh_detail_activity_more:
                showMore(v);
                break;

            case R.id.fresh_detail_activity_moreCount:
                showMore(v);
                break;

            // Opens the reward screen from goldRewardEntity, which showGoldRewards fills. A
            // RESULT_OK under request 4070 refreshes counts and rewards.
            case R.id.fresh_detail_activity_gold_reward:
                Intent intent = new Intent(this, GoldRewardActivity.class);
                intent.putExtra("activityId", goldRewardEntity.getActivityId());
                intent.putExtra("uncapped", goldRewardEntity.isNOT_MAX());
                intent.putExtra("goldPool", goldRewardEntity.getUserGoldPoolLeft());
                intent.putExtra("accountBalance", goldRewardEntity.getUserGoldValue());
                intent.putExtra("userName", owningUserView.getText().toString());

                // poolIsAvailable is sent only when the entity has a pool id; without it the extra
                // is absent.
                if (goldRewardEntity.getUserGoldPoolId() != null) {
                    intent.putExtra("poolIsAvailable", true);
                }

                startActivityForResult(intent, 4070);
                ActivityTransitions.openTransition(this);
                break;

            // Taps within 500 ms of the previous tap are ignored, and the time is updated even for
            // ignored taps. With taps at 0, 300 and 700 ms, only the first toggles, because the
            // third is 400 ms after the second.
            case R.id.fresh_detail_activity_like_bg_lay:
                long time = System.currentTimeMillis();
                if ((time - lastLikeClickTime) > 500) {
                    toggleLikeState();
                }
                lastLikeClickTime = time;
                break;

            case R.id.fresh_detail_activity_comment_bg_lay:
                openCommentEditor(null);
                break;

            // Edit is left out for vote posts (type 2); delete and referenceToTheIM are always
            // offered.
            case R.id.fresh_detail_activity_more_bg_lay:
                menuItems = new ArrayList<>();
                if (freshType != 2) {
                    menuItems
                            .add(LanguageManager.translate("edit"));
                }
                menuItems
                        .add(LanguageManager.translate("delete"));
                menuItems
                        .add(LanguageManager.translate("referenceToTheIM"));

                QuickActionPopup2.show(v.getContext(), v, menuItems, null,
                        new com.popup.menu.listener.ItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int pos, long id) {

                                // The tapped label is looked up by position and compared against
                                // the same translation keys used to build the list.
                                String clickitem = menuItems.get(pos);

                                if (clickitem.equals(LanguageManager
                                        .translate("edit"))) {
                                    // Edit needs canEdit and opens the edit screen under request
                                    // 5006; a 5007 result reloads the post.
                                    if (canEdit) {
                                        Intent mIntent = new Intent(FreshDetailActivity.this, FreshEditActivity.class);
                                        mIntent.putExtra("activityId", activityId);
                                        startActivityForResult(mIntent, 5006);
                                        ActivityTransitions.openTransition(FreshDetailActivity.this);
                                    } else {
                                        ToastUtils.showToast(
                                                FreshDetailActivity.this,
                                                LanguageManager
                                                        .translate("noPrivilegeOperation"));
                                    }
                                } else if (clickitem.equals(LanguageManager
                                        .translate("delete"))) {
                                    // Delete needs canDelete and goes through a confirmation
                                    // dialog as an "eventViewItem".
                                    if (canDelete) {
                                        showDeleteConfirm("eventViewItem", null, null, null);
                                    } else {
                                        ToastUtils
                                                .showToast(
                                                        FreshDetailActivity.this,
                                                        LanguageManager
                                                                .translate("noPrivilegeOperation"));
                                    }
                                } else if (clickitem.equals(LanguageManager
                                        .translate("freshTypeShare"))) {
                                    if (canShare) {
                                        openShareActivity();
                                    } else {
                                        ToastUtils
                                                .showToast(
                                                        FreshDetailActivity.this,
                                                        LanguageManager
                                                                .translate("noPrivilegeOperation"));
                                    }
                                } else if (clickitem.equals(LanguageManager
                                        .translate("referenceToTheIM"))) {
                                    // Opens the contact picker in single selection mode to
                                    // reference this post, sent as entity "Fresh", in a chat.
                                    Intent intent = new Intent(FreshDetailActivity.this, RongContactsActivity.class);
                                    intent.putExtra("selectParam", "SingleSelection");
                                    intent.putExtra("entityId", activityId);
                                    intent.putExtra("entityName", "Fresh");
                                    intent.putExtra("entityLabel", LanguageManager.translate("activityTypeTrends"));
                                    intent.putExtra("isReferenceRecord", true);
                                    startActivity(intent);
                                }

                            }
                        });
                break;
        }
    }

    /**
     * Opens a user's home page for the given id.
     */
    private void openUserHome(String userId) {
        Intent mIntent = new Intent(this, MyHomePageActivity.class);
        mIntent.putExtra("userId", userId);
        startActivity(mIntent);
        ActivityTransitions.openTransition(this);
    }

    private void showLikes() {
        hideAllIcons();
        likeImg.setVisibility(View.VISIBLE);
        setCountText(todoCount, moreCountView);

        String criteria = String.format(" (objectId='%s') order by createdOn asc ",
                activityId);
        // An id starting with "014-" also matches the same id with that prefix replaced; for
        // example "014-77" queries objectId "014-77" or "004-77".
        if (activityId.startsWith("014-")) {
            criteria = String.format(" (objectId='%s' or objectId='%s') order by createdOn asc ", activityId,
                    activityId.replace("014-", "004-"));

        }

        showLikeList("createdBy@@@createdOn", criteria);
    }

    private void showMore(View arg0) {
        hideAllIcons();
        moreImg.setVisibility(View.VISIBLE);
        loadReminders();
        setCountText(todoCount, moreCountView);
    }

    /**
     * Confirms a deletion. An "eventViewItem" deletes the post; an "eventRelativeItem" deletes a
     * related row, chosen by what the type string contains.
     */
    private void showDeleteConfirm(final String itemKind, final String entityId,
                                   final String entityName, final String type) {
        DialogUtils
                .showConfirmDialog(this, LanguageManager
                        .translate("sureWantToDelete"), null,
                        new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Deleting the post has no privilege check here, because the menu
                                // path that leads to it already checked canDelete.
                                if (itemKind.equals("eventViewItem")) {
                                    deleteActivity();
                                } else if (itemKind.equals("eventRelativeItem")) {
                                    // Comments are deleted without a canDelete check, while tasks
                                    // and reminders also need canDelete.
                                    if (type.contains("comment")) {
                                        deleteRelatedItem(entityId, entityName, type);
                                    } else if (type.contains("task")) {
                                        if (canDelete) {
                                            deleteRelatedItem(entityId, entityName, type);
                                        } else {
                                            ToastUtils.showToast(FreshDetailActivity.this, LanguageManager
                                                    .translate("noPrivilegeOperation"));
                                        }
                                    } else if (type.contains("remind")) {
                                        if (canDelete) {
                                            deleteRelatedItem(entityId, entityName, type);
                                        } else {
                                            ToastUtils.showToast(
                                                    FreshDetailActivity.this,
                                                    LanguageManager
                                                            .translate("noPrivilegeOperation"));
                                        }
                                    }
                                }
                            }
                        }).show();
    }

    /**
     * Loads the reward list into the shared view and shows the reward panel to viewers who do not
     * own the post.
     */
    private void showGoldRewards() {
        hideAllIcons();
        goldRewardImg.setVisibility(View.VISIBLE);
        RequestParams requestParams = new RequestParams();
        requestParams.put("activityId", activityId);
        HttpUtils.post("mobileApp/getGoldRewardList", requestParams, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                LogUtils.debug("AsyncHttpClient", response);
                if (JsonUtils.isError(response)) {
                    ToastUtils.showToast(FreshDetailActivity.this, JsonUtils.getErrorMessage(response, ""));
                } else {
                    // The parsed entity is kept in goldRewardEntity for the reward button, and
                    // supplies the rows and avatars for the adapter.
                    goldRewardEntity = JsonUtils.fromJson(response, new TypeToken<GoldRewardEntity>() {
                    });
                    GoldRewardRecordAdapter myAdapter = new GoldRewardRecordAdapter(
                            FreshDetailActivity.this, goldRewardEntity.getGoldRewardList(), goldRewardEntity.getUserHeadImgs());
                    listView.setAdapter(myAdapter);

                    // The panel is shown when the reward's owning user differs from the viewer,
                    // and hidden for the owner.
                    if (!goldRewardEntity.getOwningUser().equals(WiseApplication.getUserId())) {
                        rewardPanel.setVisibility(View.VISIBLE);
                    } else {
                        rewardPanel.setVisibility(View.GONE);
                    }

                    emptyView.setText(LanguageManager.translate("temporarilyNoData"));
                    listView.setEmptyView(emptyView);
                }
            }
        });
    }

    /**
     * Loads MyLike rows for the criteria and binds each row with the liker's avatar and a friendly
     * time.
     */
    private void showLikeList(String fields, String criteria) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("firstResult", "0");
        requestParams.put("maxResults", "999");
        requestParams.put("entityName", likeEntityName);
        requestParams.put("fieldNames", fields);
        requestParams.put("criteria", criteria);
        HttpUtils.post("mobileApp/queryListView", requestParams,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.debug("AsyncHttpClient", response);
                        if (JsonUtils.isError(response)) {
                            ToastUtils.showToast(
                                    FreshDetailActivity.this,
                                    JsonUtils.getErrorMessage(
                                            response, ""));
                        } else {
                            listData = JsonUtils
                                    .parseListView(response);

                            OnGetViewListener2 myGetViewListener = new OnGetViewListener2() {
                                @Override
                                public void onGetView(int position, View convertView,
                                                    ViewGroup parent, Map<String, String> itemData) {

                                    TextView recordedOTextView = (TextView) convertView
                                            .findViewById(R.id.event_viewgraph_like_adapter_tvCreatedOn);
                                    ImageView headImgImageView = (ImageView) convertView
                                            .findViewById(R.id.event_viewgraph_like_adapter_head);

                                    // A missing or empty avatar gets the default image directly;
                                    // otherwise showHeadImage loads it.
                                    String recordedOTime = itemData.get("createdOn");
                                    String headUrl = itemData.get("myAvatar");
                                    if (headUrl != null && !headUrl.equals("")) {
                                        showHeadImage(headUrl, headImgImageView);
                                    } else {
                                        headImgImageView.setImageResource(R.drawable.default_avatar);
                                    }

                                    // A non-empty time is passed to DateUtils.setFriendlyTime with
                                    // its character at index 10, like the post time.
                                    if (recordedOTime != null && !"".equals(recordedOTime)) {
                                        DateUtils.setFriendlyTime(recordedOTextView, recordedOTime,
                                                recordedOTime.substring(10, 11));
                                    }

                                }
                            };

                            DynamicListViewAdapter itemAdapter = new DynamicListViewAdapter(
                                    FreshDetailActivity.this,
                                    listData ,
                                    "event_viewgraph_like_adapter_",
                                    R.layout.event_viewgraph_like_item_adapter, null,
                                    null, myGetViewListener);
                            listView.setAdapter(itemAdapter);
                            // Any list other than rewards hides the reward panel.
                            rewardPanel.setVisibility(View.GONE);
                            emptyView.setText(LanguageManager
                                    .translate("temporarilyNoData"));
                            listView.setEmptyView(emptyView);
                        }
                    }
                });
    }

    /**
     * Opens the comment composer only with canComment; otherwise the permissionDenied toast is
     * shown.
     */
    private void openCommentEditor(String replyId) {
        if (canComment) {
            Intent mIntent = new Intent(FreshDetailActivity.this, SendCommentActivity.class);
            mIntent.putExtra("objectId", activityId);
            // A null reply id is sent as an empty string, which marks a top-level comment; replies
            // pass the comment id.
            mIntent.putExtra("replyId", replyId == null ? "" : replyId);
            mIntent.putExtra("noComment", "no");
            mIntent.putExtra("shareFlag", canShare);
            startActivityForResult(mIntent, 2010);
            ActivityTransitions.openTransition(FreshDetailActivity.this);
        } else {
            ToastUtils.showToast(
                    FreshDetailActivity.this,
                    LanguageManager.translate("permissionDenied"));
        }
    }

    /**
     * Opens the share screen for this post under request 1019.
     */
    private void openShareActivity() {
        Intent mIntent = new Intent(this, EventShareActivity.class);
        mIntent.putExtra("shareType", "EventShare");
        mIntent.putExtra("activityId", activityId);
        startActivityForResult(mIntent, 1019);
        ActivityTransitions.openTransition(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Removes the like when one exists, and otherwise adds one; the liked flag changes only after
     * the server answers.
     */
    private void toggleLikeState() {
        if (liked) {
            removeLike();
        } else {
            addLike();
        }
    }

    /**
     * Switches the like button to its liked icon and the hadLiked label.
     */
    private void showLikedState() {
        assembleButton.setBackgroundResource(R.drawable.iconfont_like_blue);
        likeTextView.setText(LanguageManager.translate("hadLiked"));
    }

    private void showUnlikedState() {
        assembleButton.setBackgroundResource(R.drawable.iconfont_like);
        likeTextView.setText("赞");
    }

    /**
     * Creates a MyLike record for this post with flag "1" through createRelatedUrl.
     */
    private void addLike() {
        RequestParams params = new RequestParams();
        params.add("entityName", likeEntityName);
        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("objectId", activityId);
        // The entity data is a JSON map holding the object id and the flag value.
        infoMap.put("flag", String.valueOf(1));
        String entityData = JsonUtils.toJson(infoMap);
        params.add("entityData", entityData);

        HttpUtils.post(createRelatedUrl, params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // An error response changes nothing. On success the new record id is kept for a
                // later removal, and the badge grows by one locally.
                if (!JsonUtils.isError(response)) {
                    dataChanged = true;

                    Map<String, String> result = JsonUtils.parseMap(response);
                    likeId = result.get("entityId");
                    likeCount = likeCount + 1;
                    likeCountView.setText(likeCount + "");
                    showLikes();
                    // The liked flag and icons are updated through runOnUiThread after the likes
                    // list reload has started.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLikeAdded();
                        }
                    });
                }
            }

        });
    }

    private void onLikeAdded() {
        liked = true;
        showLikedState();
        assembleImg.setImageResource(R.drawable.iconfont_like_blue);
    }

    /**
     * Deletes the viewer's like record by likeId and updates the badge without reading the
     * response.
     */
    private void removeLike() {
        RequestParams params = new RequestParams();
        params.add("entityName", likeEntityName);
        params.add("entityId", likeId);

        HttpUtils.post(deleteRelatedUrl, params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The local count never goes below zero: 1 becomes 0, and 0 stays 0.
                if (likeCount >= 1) {
                    likeCount = likeCount - 1;
                }
                setCountText(likeCount, likeCountView);
                showLikes();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLikeRemoved();
                    }
                });
            }

        });
    }

    /**
     * Clears liked and restores the unliked icons on both like controls.
     */
    private void onLikeRemoved() {
        liked = false;
        showUnlikedState();
        assembleImg.setImageResource(R.drawable.iconfont_like);
    }

    /**
     * Rereads the post id from the intent and reloads the detail; used after an edit.
     */
    private void reloadActivity() {
        activityId = getIntent().getStringExtra("activityId");
        loadDetail();
    }

    /**
     * Handles the child screens: 1019/1100 share picks, 5006/5007 edit, result 2010 from the
     * composer for any request code, and 4070/RESULT_OK rewards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1019
                && resultCode == 1100) {
            // Builds the "@name " mention text from the picker result, starting from an empty
            // buffer.
            StringBuffer sb = new StringBuffer();
            sb.delete(0, sb.length());
            shareParam = data.getStringExtra("shareParam");
            // 若共享参数名不为空，则执行拼接工作
            if (shareParam != null && !"".equals(shareParam)) {
                // A non-empty all-users target is mentioned first; otherwise the field is reset to
                // "".
                shareAllUser = data.getStringExtra("shareAllUser");
                if (!(shareAllUser == null || "".equals(shareAllUser))) {
                    sb.append("@" + shareAllUser + " ");
                } else {
                    shareAllUser = "";
                }

                shareUserIds = data.getStringArrayListExtra("userIdsList");
                shareDisplayNames = data
                        .getStringArrayListExtra("displayNameList");
                if (shareDisplayNames.size() > 0) {
                    for (String displayname : shareDisplayNames) {
                        // Names already in sharedNames are skipped. With sharedNames "@A " and
                        // picks A and B, the buffer becomes "@B ", and that then replaces
                        // sharedNames.
                        if (!sharedNames.contains(displayname)) {
                            sb.append("@" + displayname + " ");
                        }
                    }
                }

                shareBizUnitIds = data.getStringArrayListExtra("bizUnitIdsList");
                shareBizUnitNames = data
                        .getStringArrayListExtra("bizUnitNameList");
                if (shareBizUnitNames.size() > 0) {
                    for (String bizUnitName : shareBizUnitNames) {
                        if (!sharedNames.contains(bizUnitName)) {
                            sb.append("@" + bizUnitName + " ");
                        }
                    }
                }

                // The new mention text replaces the previous one instead of being appended to it.
                sharedNames = sb.toString();
            }
        }

        // A saved edit reloads the post and marks the data as changed for the caller.
        if (requestCode == 5006 && resultCode == 5007) {
            reloadActivity();
            dataChanged = true;
        } else if (resultCode == 2010) {
            String commentContent = data.getStringExtra("commentContent");
            loadCounts();
            loadComments();
            // 3秒后再获取一次评论列表
            if (commentContent.contains("@")) {
                // Only comment text containing "@" schedules the second reload, posted on
                // listView.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadComments();
                    }
                }, 3000);
            }
            dataChanged = true;
        } else if (requestCode == 4070
                && resultCode == Activity.RESULT_OK) {
            loadCounts();
            showGoldRewards();
            dataChanged = true;
        }
    }

    /**
     * Shows the comments section for this post, using the same "014-" id rule as the likes.
     */
    private void loadComments() {
        hideAllIcons();
        commentIconImg.setVisibility(View.VISIBLE);
        setCountText(todoCount, moreCountView);

        commentCriteria = String.format(" (objectId='%s') order by createdOn asc ",
                activityId);
        // For example "014-9" also matches comments on "004-9", ordered oldest first.
        if (activityId.startsWith("014-")) {
            commentCriteria = String.format(" (objectId='%s' or objectId='%s') order by createdOn asc ",
                    activityId, activityId.replace("014-", "004-"));

        }
        // The field list includes parentCommentId.createdBy so reply rows can name whom they
        // answer.
        loadRelatedList(commentEntityName, commentCriteria,
                "content@@@createdOn@@@createdBy@@@parentCommentId.createdBy@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl", "comment");
    }

    /**
     * Lists related activities with systemTypeCode 4 as "task" rows; unlike the other sections it
     * leaves the icons as they are.
     */
    private void loadTasks() {
        String taskCriteria = String.format(" (relatedActivityId='%s') and (systemTypeCode=4)  order by createdOn asc ",
                activityId);
        loadRelatedList(activityEntityName, taskCriteria, relatedFieldNames,
                "task");
    }

    /**
     * Loads who the post was shared with into EventShareAdapter, with its own empty view text.
     */
    private void loadSharingHistory() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("objectId", activityId);
        HttpUtils.post("mobileApp/getSharingHistory", requestParams, new WiseResponseHandler() {

            @Override
            public void onSuccess(String response) {
                LogUtils.debug("AsyncHttpClient", response);
                if (JsonUtils.isError(response)) {
                    ToastUtils.showToast(FreshDetailActivity.this, JsonUtils.getErrorMessage(response, ""));
                } else {
                    // The response is parsed as a list of SharingHistory entries.
                    List<SharingHistory> sharingHistories = JsonUtils.fromJsonList(response, SharingHistory.class);

                    EventShareAdapter adapter = new EventShareAdapter(FreshDetailActivity.this, sharingHistories);
                    listView.setAdapter(adapter);
                    rewardPanel.setVisibility(View.GONE);
                    emptyView.setText(LanguageManager
                            .translate("forTheTimeBeingTheresNothingDear"));
                    listView.setEmptyView(emptyView);
                }
            }
        });
    }

    /**
     * Shows the reminders section: related activities whose type is not among 3, 4, 5 and 6.
     */
    private void loadReminders() {
        hideAllIcons();
        moreImg.setVisibility(View.VISIBLE);
        // The braced "not in" clause is sent to the server exactly as written.
        String moreCriteria = String.format(" (relatedActivityId='%s') and (systemTypeCode {not in (3,4,5,6)}) order by createdOn asc ",
                activityId);
        loadRelatedList(activityEntityName, moreCriteria, relatedFieldNames,
                "remind");
    }

    /**
     * Deletes a related row, then reloads the matching list and the counts. The reload runs
     * whatever the response says.
     */
    private void deleteRelatedItem(String entityId, String entityName,
                                   final String type) {
        RequestParams param = new RequestParams();
        param.add("entityName", entityName);
        param.add("entityId", entityId);
        HttpUtils.post(deleteRelatedUrl, param, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.e("content", "content" + response);
                // The type string picks the list to reload: comments, tasks or reminders.
                if (type.equals("comment")) {
                    loadCounts();
                    loadComments();
                } else if (type.equals("task")) {
                    loadTasks();
                    loadCounts();
                } else if (type.equals("remind")) {
                    loadReminders();
                    loadCounts();
                }
            }

        });
    }

    /**
     * Builds the long-press style menu for a related row. Item values equal their keys, so each
     * tapped view's tag is the translated label.
     */
    private void showItemMenu(String entityId, final String entityName,
                              final String type, final String createBy) {
        LinkedHashMap<String, String> itemMap = new LinkedHashMap<String, String>();
        // A comment offers reply always, and delete only to its author.
        if (type.equals("comment")) {
            itemMap.put(LanguageManager.translate("replyToComment"), LanguageManager.translate("replyToComment"));
            if (WiseApplication.getUserId().equals(createBy)) {
                itemMap.put(LanguageManager.translate("delete"), LanguageManager.translate("delete"));
            }

            // rewardEffect is offered to the post owner on an ask post (type 1), for another
            // user's comment, while no reward has been paid.
            if (WiseApplication.getUserId().equals(owningUserId) && !WiseApplication.getUserId().equals(createBy)
                    && freshType == 1) {
                if (TextUtils.isEmpty(askRewardUserId)) {
                    itemMap.put(LanguageManager.translate("rewardEffect"), LanguageManager.translate("rewardEffect"));
                }
            }
        } else {
            itemMap.put(LanguageManager.translate("delete"), LanguageManager.translate("delete"));
        }
        // The id is copied to a final local so the menu listener can use it.
        final String id = entityId;
        MaskFloatMenuBuilder.showCenterMaskFloatMenu(
                FreshDetailActivity.this, 0x2a, itemMap,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replying to one's own comment is refused with a toast; otherwise the
                        // composer opens with this comment as the parent.
                        if (v.getTag().equals(LanguageManager.translate("replyToComment"))) {
                            MaskFloatMenuBuilder.hideMaskFloatMenu();
                            if (!WiseApplication.getUserId().equals(createBy)) {
                                openCommentEditor(id);
                            } else {
                                ToastUtils.showToast(FreshDetailActivity.this, LanguageManager.translate("unableToReplyToMyself"));
                            }
                        } else if (v.getTag().equals(LanguageManager.translate("delete"))) {
                            MaskFloatMenuBuilder.hideMaskFloatMenu();
                            // Deleting needs canComment and being the row's author, then goes
                            // through the confirmation dialog.
                            if (canComment) {
                                if (WiseApplication.getUserId().equals(
                                        createBy)) {
                                    showDeleteConfirm(
                                            "eventRelativeItem", id, entityName,
                                            type);
                                } else {
                                    ToastUtils.showToast(
                                            FreshDetailActivity.this,
                                            LanguageManager.translate("userIsNotAuthorizedToDelete"));
                                }
                            } else {
                                ToastUtils.showToast(FreshDetailActivity.this,
                                        LanguageManager.translate("noPrivilegeOperation"));
                            }
                        } else if (LanguageManager.translate("rewardEffect").equals(v.getTag())) {
                            // Pays the ask reward to the comment's author.
                            MaskFloatMenuBuilder.hideMaskFloatMenu();
                            createGoldReward(createBy);
                        }
                    }
                });
    }

    /**
     * Generic loader for comment, task and reminder rows. It shares one row layout and changes the
     * binding and taps by type.
     */
    private void loadRelatedList(final String entityName, String criteria,
                                 String entityFields, final String type) {
        RequestParams params = new RequestParams();
        params.put("firstResult", "0");
        params.put("maxResults", "999");
        params.put("entityName", entityName);
        params.put("fieldNames", entityFields);
        params.put("criteria", criteria);
        if (!commentEntityName.equals(entityName)) {
            // 如果载入评论，则不要绑定
            params.put("entityId", activityId);
        }
        HttpUtils.post("mobileApp/queryListView", params,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.debug("AsyncHttpClient", response);
                        if (JsonUtils.isError(response)) {
                            ToastUtils.showToast(
                                    FreshDetailActivity.this,
                                    JsonUtils.getErrorMessage(
                                            response, ""));
                        } else {
                            listData = JsonUtils
                                    .parseListView(response);

                            // Comment rows show the reply target, rich text and media. Other rows
                            // show a blue "clickToView" prompt built with their type label.
                            OnGetViewListener2 myGetViewListener = new OnGetViewListener2() {
                                @Override
                                public void onGetView(int position,
                                                    View convertView, ViewGroup parent,
                                                    Map<String, String> itemData) {
                                    String recordedOTime = itemData.get("createdOn");
                                    String contentText = itemData.get("content");
                                    String headUrl = itemData.get("myAvatar");
                                    ImageView headImgImageView = (ImageView) convertView
                                            .findViewById(R.id.event_phone_content_adapter_head);
                                    TextView recordedOTextView = (TextView) convertView
                                            .findViewById(R.id.event_phone_content_adapter_CreatedOn);
                                    AtAndFaceTextView contentTextView = (AtAndFaceTextView) convertView
                                            .findViewById(R.id.event_phone_content_adapter_Content);
                                    TextView parentCommentId_CreatedBy = (TextView) convertView
                                            .findViewById(R.id.event_phone_content_adapter_parentCommentId_CreatedBy);
                                    final LinearLayout commentAttachLinearLayout = (LinearLayout) convertView
                                            .findViewById(R.id.event_detail_activity_comment_attach_gridview);
                                    final GridView commentPhotoGrid = (GridView) convertView
                                            .findViewById(R.id.event_detail_activity_comment_photo_gridview);
                                    final LinearLayout commentVoiceLinearLayout = (LinearLayout) convertView
                                            .findViewById(R.id.event_detail_activity_comment_voice_gridview);

                                    // Only comment rows get media, and the media sections are
                                    // hidden again when a reused row has none.
                                    if (type.equals("comment")) {
                                        String parentCreatedBy = "";
                                        // The reply label uses parentCommentId.createdBy when
                                        // present; otherwise the label is cleared.
                                        if (itemData.get("parentCommentId.createdBy") == null
                                                || itemData.get("parentCommentId.createdBy")
                                                .equals("")) {
                                            parentCreatedBy = itemData.get("createdBy");
                                        } else {
                                            parentCreatedBy = itemData
                                                    .get("parentCommentId.createdBy");
                                        }

                                        if (itemData.get("parentCommentId.createdBy") == null
                                                || itemData.get("parentCommentId.createdBy")
                                                .equals("")) {
                                            parentCommentId_CreatedBy.setText("");
                                        } else {
                                            parentCommentId_CreatedBy
                                                    .setText(LanguageManager
                                                            .translate("replyTo") + parentCreatedBy);
                                        }
                                        contentTextView
                                                .setTextColor(getResources()
                                                        .getColor(
                                                                R.color.deep_dark_gray));
                                        contentTextView.setRichText(contentText, itemData.get("sharingAt"));

                                        String voiceFileUrl = itemData
                                                .get("voiceFileUrl");
                                        voiceFileUrl = StringUtils2.removeEdges(voiceFileUrl, "|||");
                                        String voiceDurations = itemData
                                                .get("voiceDurations");
                                        voiceDurations = StringUtils2.removeEdges(voiceDurations, "|||");

                                        String photoFileUrl = itemData
                                                .get("photoFileUrl");
                                        photoFileUrl = StringUtils2.removeEdges(photoFileUrl, "|||");
                                        String attachmentFileUrl = itemData.get("attachmentFileUrl");
                                        attachmentFileUrl = StringUtils2.removeEdges(attachmentFileUrl, "|||");
                                        String fileSizes = itemData.get("attachmentFileSizes");
                                        fileSizes = StringUtils2.removeEdges(fileSizes, "|||");
                                        // Comment attachments reuse showAttachments, with the
                                        // sizes from attachmentFileSizes split the same way as the
                                        // urls.
                                        if (attachmentFileUrl != null && !"".equals(attachmentFileUrl)) {
                                            commentAttachLinearLayout.setVisibility(View.VISIBLE);
                                            String[] attachmentFileUrlArray = attachmentFileUrl
                                                    .split(FileTransfer.tripleBarPattern);
                                            String[] fileSizesArray = fileSizes
                                                    .split(FileTransfer.tripleBarPattern);
                                            showAttachments(attachmentFileUrlArray,
                                                    fileSizesArray, commentAttachLinearLayout);

                                        } else {
                                            commentAttachLinearLayout.setVisibility(View.GONE);
                                        }

                                        if (photoFileUrl != null && !"".equals(photoFileUrl)) {
                                            commentPhotoGrid.setVisibility(View.VISIBLE);
                                            String[] photoFileUrlArray = photoFileUrl
                                                    .split(FileTransfer.tripleBarPattern);
                                            showPhotos(photoFileUrlArray, commentPhotoGrid);
                                        } else {
                                            commentPhotoGrid.setVisibility(View.GONE);
                                        }

                                        if (voiceFileUrl != null && !"".equals(voiceFileUrl)) {
                                            commentVoiceLinearLayout
                                                    .setVisibility(View.VISIBLE);
                                            String[] voiceFileUrlArray = voiceFileUrl
                                                    .split(FileTransfer.tripleBarPattern);
                                            String[] voiceDurationsArray = voiceDurations
                                                    .split(FileTransfer.tripleBarPattern);

                                            showVoices(voiceFileUrlArray, voiceDurationsArray,
                                                    commentVoiceLinearLayout);
                                        } else {
                                            commentVoiceLinearLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // Task and reminder rows show a prompt and no content
                                        // text; their content tap is wired in bindItemClick.
                                        contentTextView.setTextColor(getResources()
                                                .getColor(R.color.deep_blue));
                                        contentTextView.setText(LanguageManager.translate("clickToView")
                                                + itemData.get("systemTypeCode-label")
                                                + LanguageManager.translate("particulars"));
                                    }
                                    // The time label is set only for a non-empty createdOn, using
                                    // its character at index 10 as for the likes.
                                    if (!recordedOTime.equals("")) {
                                        DateUtils.setFriendlyTime(recordedOTextView, recordedOTime,
                                                recordedOTime.substring(10, 11));
                                    }

                                    if (headUrl != null && !headUrl.equals("")) {
                                        showHeadImage(headUrl, headImgImageView);
                                    } else {
                                        headImgImageView.setImageResource(R.drawable.default_avatar);
                                    }
                                }
                            };

                            // The adapter binds fields by the "event_phone_content_adapter_" id
                            // prefix and calls the binder above for each row.
                            DynamicListViewAdapter itemAdapter = new DynamicListViewAdapter(
                                    FreshDetailActivity.this,
                                    listData, "event_phone_content_adapter_",
                                    R.layout.event_phone_content_adapter, null,
                                    null, myGetViewListener);

                            // 点事件
                            itemAdapter
                                    .setOnItemClickListener(new ItemClickListener() {
                                        @Override
                                        public void onClick(View v,
                                                            Map<String, String> item) {
                                            // A row tap opens the item menu with the comment id
                                            // for comments, or the activity id for tasks and
                                            // reminders, plus the author id from createdBy-value.
                                            String createBy = item
                                                    .get("createdBy-value");
                                            String eventType = new String(type);
                                            if (eventType
                                                    .equals("comment")) {
                                                String commentId = item.get("commentId");
                                                showItemMenu(commentId, entityName, type,
                                                        createBy);
                                            } else if (eventType
                                                    .equals("task")) {
                                                String activityId = item.get("activityId");
                                                showItemMenu(activityId, entityName, type,
                                                        createBy);
                                            } else if (eventType
                                                    .equals("remind")) {
                                                String activityId = item.get("activityId");
                                                showItemMenu(activityId, entityName, type,
                                                        createBy);
                                            }
                                        }
                                    });

                            // The new adapter replaces the previous section, and the reward panel
                            // is hidden.
                            listView.setAdapter(itemAdapter);
                            rewardPanel.setVisibility(View.GONE);

                            // 绑定特殊事件
                            if (type.equals("comment")) {
                                emptyView.setText(LanguageManager
                                        .translate("temporarilyNoData"));
                            } else if (type.equals("task")) {
                                // Task and reminder rows also open their activity when the content
                                // text is tapped.
                                bindItemClick(itemAdapter);
                                emptyView.setText(LanguageManager
                                        .translate("temporarilyNoData"));
                            } else if (type.equals("remind")) {
                                bindItemClick(itemAdapter);
                                emptyView.setText(LanguageManager
                                        .translate("temporarilyNoData"));
                            }

                            listView.setEmptyView(emptyView);
                        }
                    }
                });
    }

    /**
     * Adds a control-level tap on the content view of each task or reminder row.
     */
    private void bindItemClick(DynamicListViewAdapter listAdapter) {
        Map<String, ItemClickListener> itemClickListenerMap = new HashMap<String, ItemClickListener>();
        // The map key is the content view's id name. The tap parses systemTypeCode as an int and
        // opens that related activity.
        itemClickListenerMap.put(
                "event_phone_content_adapter_Content",
                new ItemClickListener() {
                    @Override
                    public void onClick(View v, Map<String, String> item) {
                        String activityId = item.get("activityId");
                        int systemType = Integer.parseInt(item
                                .get("systemTypeCode"));
                        openRelatedActivity(activityId, systemType);
                    }
                });
        listAdapter.setOnItemControlClickListenerMap(itemClickListenerMap);
    }

    /**
     * Opens another instance of this screen for a related activity, starting on its comments,
     * under request 1107.
     */
    private void openRelatedActivity(String activityId, int systemType) {
        // Marks this instance, so that its own back key afterwards uses the default handling.
        fromEventMsg = true;
        Intent mIntent = new Intent();
        mIntent.setClass(this, FreshDetailActivity.class);
        mIntent.putExtra("activityId", activityId);
        mIntent.putExtra("systemType", systemType);
        mIntent.putExtra("eventMsgParam", "eventMsgParam");
        startActivityForResult(mIntent, 1107);
        ActivityTransitions.openTransition(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * A first back press (repeat count 0) goes to handleBackPressed and returns false, unless
     * fromEventMsg is set; other keys and repeats go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isPressed = false;
        // Held-key repeats are passed to super, so only the initial back press runs the custom
        // path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (fromEventMsg) {
                isPressed = super.onKeyDown(keyCode, event);
            } else {
                handleBackPressed();
            }
        } else {
            isPressed = super.onKeyDown(keyCode, event);
        }

        return isPressed;
    }

    /**
     * Returns 5009 when something changed, then goes back with the close transition.
     */
    private void handleBackPressed() {
        if (dataChanged) {
            setResult(5009);
        }
        FreshDetailActivity.this.onBackPressed();
        ActivityTransitions.closeTransition(FreshDetailActivity.this);
    }

    /**
     * A successful vote marks the data as changed and reloads the detail, which rebuilds the
     * options, the voter lists and the button state.
     */
    @Override
    public void onVoteSuccess(String activityId) {
        dataChanged = true;
        loadDetail();
    }

    /**
     * Pays the ask reward to toUser for this post.
     */
    private void createGoldReward(String toUser) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("activityId", activityId);
        requestParams.put("toUser", toUser);

        HttpUtils.post("mobileFresh/createGoldRewardForAsk", requestParams, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The server message is shown either way; on success the default text is
                // "success", the post reloads and the change is recorded.
                if (JsonUtils.isError(response)) {
                    ToastUtils.showToast(FreshDetailActivity.this, JsonUtils.getMessage(response));
                } else {
                    ToastUtils.showToast(FreshDetailActivity.this, JsonUtils.getMessage(response, "success"));
                    loadDetail();
                    dataChanged = true;
                }
            }
        });
    }

    /**
     * Releases this activity from EmojiManager before the normal teardown.
     */
    @Override
    protected void onDestroy() {
        EmojiManager.getInstance().release(this);
        super.onDestroy();
    }

    /**
     * Loads the statistics for a report post and lays them out three per row; other types return
     * at once.
     */
    private void loadReportStatistics(final int freshType) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("activityId", activityId);
        // Type 6 sends "day", 4 sends "week" and 5 sends "month".
        if (freshType == 6) {
            requestParams.put("type", "day");
        } else if (freshType == 4) {
            requestParams.put("type", "week");
        } else if (freshType == 5) {
            requestParams.put("type", "month");
        } else {
            return;
        }

        // The author-only filter adds the post owner's id to the request.
        if (onlyAuthor) {
            requestParams.put("owningUserId", owningUserId);
        }

        HttpUtils.post("mobileFresh/loadReportStatisticsItemsByType", requestParams, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (JsonUtils.isError(response)) {
                    ToastUtils.showToast(FreshDetailActivity.this, JsonUtils.getMessage(response));
                } else {
                    // A non-empty reportLastView is shown as HTML, and an absent key leaves the
                    // view as it was.
                    if (JsonUtils.hasKey(response, "reportLastView")) {
                        String html = JsonUtils.getFieldValue(response, "reportLastView");
                        if (!"".equals(html)) {
                            reportLastView.setVisibility(View.VISIBLE);
                            reportLastView.setText(Html.fromHtml(html));
                        }
                    }

                    // Items are maps with itemLabel, itemValue, entity and filter, parsed from the
                    // items field.
                    if (JsonUtils.hasKey(response, "items")) {
                        String items = JsonUtils.getFieldValue(response, "items");
                        List<HashMap<String, String>> itemList = new ArrayList<>();
                        itemList = JsonUtils.fromJson(
                                items,
                                new TypeToken<List<HashMap<String, String>>>() {
                                });
                        // A non-empty list clears the old rows and shows the filter toggle, whose
                        // listener is replaced on each load.
                        if (itemList != null && itemList.size() > 0) {
                            statisticsLayout.setVisibility(View.VISIBLE);
                            statisticsLayout.removeAllViews();
                            statisticalFilterView.setVisibility(View.VISIBLE);
                            // The toggle flips onlyAuthor, swaps its label and reloads the
                            // statistics with the new filter.
                            statisticalFilterView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onlyAuthor) {
                                        onlyAuthor = false;
                                        statisticalFilterView.setText(LanguageManager.translate("onlyTheAuthorIsCounted"));
                                    } else {
                                        onlyAuthor = true;
                                        statisticalFilterView.setText(LanguageManager.translate("defaultStatistics"));
                                    }
                                    loadReportStatistics(freshType);
                                }
                            });
                        }
                        // Collects the exclusive end index of every row: the multiples of 3 below
                        // the size, then the size itself. For 7 items this gives [3, 6, 7].
                        List<Integer> maxItemIndexList = new ArrayList<>();
                        for (int i = 1; i < itemList.size(); i++) {
                            if (i % 3 == 0) {
                                maxItemIndexList.add(i);
                            }
                        }
                        maxItemIndexList.add(itemList.size());
                        View convertView = null;
                        // Index 0 of each triple inflates a new row and fills slot 1, and indexes
                        // 1 and 2 fill slots 2 and 3 of that same row.
                        for (int i = 0; i < itemList.size(); i++) {
                            if (i % 3 == 0) {
                                convertView = LayoutInflater.from(FreshDetailActivity.this).inflate(R.layout.fresh_load_report_statistics_items_view, null);
                                LinearLayout linearLayout1 = (LinearLayout) convertView.findViewById(R.id.fresh_load_report_statistics_items_view_layout1);
                                TextView label1 = (TextView) convertView.findViewById(R.id.fresh_load_report_statistics_items_view_label1);
                                TextView value1 = (TextView) convertView.findViewById(R.id.fresh_load_report_statistics_items_view_value1);

                                linearLayout1.setVisibility(View.VISIBLE);
                                label1.setText(itemList.get(i).get("itemLabel"));
                                value1.setText(itemList.get(i).get("itemValue"));

                                final HashMap<String, String> data = itemList.get(i);
                                label1.setText(data.get("itemLabel"));
                                value1.setText(data.get("itemValue"));

                                // Each cell opens the counted records with the item's entity,
                                // filter and label.
                                linearLayout1.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openEntityList(FreshDetailActivity.this, data.get("entity"),
                                                data.get("filter"), data.get("itemLabel"), true);
                                    }
                                });
                            } else if (i % 3 == 1) {
                                // Slot 2 always follows a slot 1 in the same pass, so convertView
                                // is already the current row here.
                                LinearLayout linearLayout2 = (LinearLayout) convertView.findViewById(R.id.fresh_load_report_statistics_items_view_layout2);
                                TextView label2 = (TextView) convertView.findViewById(R.id.fresh_load_report_statistics_items_view_label2);
                                TextView value2 = (TextView) convertView.findViewById(R.id.fresh_load_report_statistics_items_view_value2);

                                linearLayout2.setVisibility(View.VISIBLE);
                                final HashMap<String,String> data = itemList.get(i);
                                label2.setText(data.get("itemLabel"));
                                value2.setText(data.get("itemValue"));

                                linearLayout2.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openEntityList(FreshDetailActivity.this, data.get("entity"),
                                                data.get("filter"), data.get("itemLabel"), true);
                                    }
                                });
                            } else if (i % 3 == 2) {
                                // Slot 3 completes a full row; the next index inflates a new one.
                                LinearLayout linearLayout3 = (LinearLayout) convertView.findViewById(R.id.fresh_load_report_statistics_items_view_layout3);
                                TextView label3 = (TextView) convertView.findViewById(R.id.fresh_load_report_statistics_items_view_label3);
                                TextView value3 = (TextView) convertView.findViewById(R.id.fresh_load_report_statistics_items_view_value3);
                                linearLayout3.setVisibility(View.VISIBLE);

                                final HashMap<String,String> data = itemList.get(i);
                                label3.setText(data.get("itemLabel"));
                                value3.setText(data.get("itemValue"));

                                linearLayout3.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openEntityList(FreshDetailActivity.this, data.get("entity"),
                                                data.get("filter"), data.get("itemLabel"), true);
                                    }
                                });
                            }

                            // A row is added after its last item: for 7 items at i = 2, 5 and 6,
                            // so a final partial row is still added.
                            if (maxItemIndexList.contains(i + 1)) {
                                statisticsLayout.addView(convertView);
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Opens the records a report statistics item counts: the events, approvals or feed list on
     * their own screen, filtered by the item's filter and titled by its label.
     */
    private void openEntityList(Context context, String entityName, String filter, String label,
                                boolean isMasterView) {
        // Only "Activity", "Fresh" and "Approval" map to a fragment; any other entity name returns
        // without opening anything.
        String fragment = "Activity".equals(entityName) ? "EventListInformation"
                : "Fresh".equals(entityName) ? "FeedList"
                : "Approval".equals(entityName) ? "Approval" : null;
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(context, com.velnorel.android.activity.common.MainWorkActivity.class);
        intent.putExtra("fragment", fragment);
        // The filter and title are sent only for a master view, and the statistics cells always
        // pass true.
        if (isMasterView) {
            intent.putExtra("homeFilterSql", filter);
            intent.putExtra("homeFilterName", label);
        }
        context.startActivity(intent);
    }
}
