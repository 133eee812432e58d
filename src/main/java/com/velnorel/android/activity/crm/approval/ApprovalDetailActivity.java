/*
 * Shows one approval record and lets the viewer act on it. onCreate binds the views and calls
 * initData, which opens a loading dialog, reads the approvalId and approvalParam extras and asks
 * the server for the viewer's privileges on that record. Once the privilege flags arrive,
 * loadApprovalDetail fetches the single approval row, starts the expense-item, count and list
 * loaders, and fills the header, type-specific, customer, location, attachment and voice sections.
 * One NoScrollListView under the header is reused for approval history, a merged
 * history-and-comment timeline or sharing history; each load replaces its adapter and resizes it
 * with setListViewHeight. Submitting, withdrawing, approving, editing, sharing and commenting go
 * through server requests or child screens whose results come back through onActivityResult, and
 * editedFlag and stateChangedFlag decide which result code the back button returns to the caller.
 */
package com.velnorel.android.activity.crm.approval;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.emoji.EmojiManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.popup.menu.listener.ItemClickListener;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.addressbook.SelectAddressBookContactActivity;
import com.velnorel.android.activity.common.mycenter.MyHomePageActivity;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.activity.crm.event.EventShareActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.map.ShowAddressOnMapActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.activity.rongcloud.RongContactsActivity;
import com.velnorel.android.adapter.DynamicListViewFiller;
import com.velnorel.android.adapter.EventListPhotoGridViewAdapter;
import com.velnorel.android.adapter.EventShareAdapter;
import com.velnorel.android.layout.components.MaskFloatMenuBuilder;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.model.RelateRecordInfo;
import com.velnorel.android.model.crm.account.ContactBean;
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
import com.velnorel.android.widget.FlowLayout;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.multimedia.AttachView;
import com.velnorel.android.widget.multimedia.VoiceView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Approval home page.
 */
@SuppressLint("ShowToast")
public class ApprovalDetailActivity extends BaseActivity {

	private ImageView backImg;
	private ImageView operationImg;
	private TextView topTitleText;

	private ImageView headImg;
	private TextView owningUserText;
	private TextView createdOnText;

	private TextView approvalTypeText;
	private AtAndFaceTextView describeText;

	private RelativeLayout approvalTimeDetail;
	private TextView startDateText;
	private TextView endDateText;
	private TextView workingHoursText;
	private TextView travelPlaceText;
	private TextView travelCostText;

	private LinearLayout expenseLayout;// 费用支出
	private LinearLayout expenseDetailLayout;
	private FlowLayout expenseDetailContainer;
	private TextView expenseText;

	private LinearLayout attachLayout;// 附件
	private LinearLayout voiceGridLayout;
	private LinearLayout attachGridLayout;

	private GridView photoGridView;

	private TextView quoteAmountText;

	private LinearLayout customerLayout;// 客户
	private TextView customerAccountText;
	private TextView customerContactText;
	private TextView customerSplitText;
    private GoogleIconTextView customerIcon;

	private GoogleIconTextView locationIcon;
	private LinearLayout locationLayout;
	private TextView locationText;

	private LinearLayout tagLayout;// 标签
	private TextView tagsText;

	private LinearLayout relateRecordLayout;// 关联记录
	private TextView relateRecordText;

	private TextView approverText;
	private TextView approvalStateText;

	private LinearLayout recordLayout;
	private TextView recordCountText;
	private ImageView recordImg;

	private LinearLayout historyLayout;
	private TextView historyCountText;
	private ImageView historyImg;

	private TextView emptyHintText;
	private LinearLayout approveLayout;
	private LinearLayout commentLayout;
	private LinearLayout approvalInfoLayout;

	private FrameLayout commentFrameLayout;
	private EditText commentContentEdit;
	private Button commentSendButton;

	private ImageView commentShareImg;
	private int sharingCount;// 用于判断分享的数量

	/**
	 * Id from the owningUser-value column, set by loadApprovalDetail and passed to
	 * openUserHomePage when the avatar or owner name is tapped.
	 */
	private String owningUserId;
	/**
	 * Id from the approverId-value column; setApprovalStateChange lets only the user with this id
	 * change the state, and tapping the approver name opens this user's page.
	 */
	private String approverId;

	private ImageView historyPoint;// 小点
	private ImageView commentPoint;

	// Fields for pass parameter between each activities
	private String approvalId, approvalParam, accountName, accountId,
			contactId, contactName;
	/**
	 * Id from the relateId-value column; a non-empty value shows the related-record row, and
	 * openRelatedRecord resolves it when that row is tapped.
	 */
	private String relateId;

	/**
	 * Numeric systemTypeCode of the approval, which picks the title in setApprovalTypeTitle and
	 * the type-specific sections; it is also the request code used to start the edit screen.
	 */
	private int approvalType;

	/**
	 * Privilege flags filled by checkPrivileges before any menu or comment listener is installed;
	 * they stay false until that response arrives.
	 */
	private boolean canCreate, canRead, canWrite, canDelete, canShare;
	private boolean canAssign, canComment;

	/**
	 * Last parsed list result; loadApprovalHistory and loadApprovalCounts both overwrite it, so it
	 * holds whichever of their responses came last.
	 */
	private DynamicListViewJsonEntity queryResult;

	/**
	 * Shared list under the header; the history, merged timeline and sharing history loaders each
	 * replace its adapter instead of using separate lists.
	 */
	private NoScrollListView listView;
	private TextView emptyView;

	/**
	 * locationData holds a longitude,latitude pair read by the location row's click handler;
	 * isPrivate is passed on unchanged to the edit screen.
	 */
	private String locationData, isPrivate;// 地点，可视方式
	private String shareParam;

	private ArrayList<String> operationItems;
	private ArrayList<String> stateItems;

	/**
	 * Parallel lists rebuilt by bindHistoryList for the shown timeline: index i in every list
	 * describes the same row, and the adapter reads them by position.
	 */
	private ArrayList<String> historyIdList;// 审批类
	private ArrayList<String> contentList;
	private ArrayList<String> avatarUrlList;
	private ArrayList<String> createdByList;
	private ArrayList<String> createdOnList;
	private ArrayList<String> createdByValueList;

	private ArrayList<String> approvalTypeList;
	private ArrayList<String> nextApproverIdList;
	private ArrayList<String> sharingAtList;
	private ArrayList<String> attachUrlList;
	private ArrayList<String> photoUrlList;
	private ArrayList<String> voiceUrlList;
	private ArrayList<String> attachSizeList;
	private ArrayList<String> voiceDurationList;
	private ArrayList<String> parentCreatedByList;

	/**
	 * Parameters of the latest detail query, rebuilt on every loadApprovalDetail call.
	 */
	private RequestParams lastQueryParams;

    // 分享的userId,displayName
	private ArrayList<String> userIdList;
	private ArrayList<String> displayNameList;
    // 分享的bizUnitId，bizUnitName
    private ArrayList<String> bizUnitIdList;
	private ArrayList<String> bizUnitNameList;

	/**
	 * Download progress dialog; it is non-null only between the first progress callback of
	 * downloadAttachment and that download's success or failure, which lets those callbacks create
	 * it once and dismiss it once.
	 */
	private Dialog progressDialog;

	// Play voice
	private VoicePlayer voicePlayer;
	/**
	 * The voice player is created on first playback and then reused; this animator is replaced on
	 * each playback with one bound to the icon just tapped.
	 */
	private VoiceIconAnimator voicePlayerTarget;

	/** Fields queried for the approval detail */
	private String approvalFieldList = "approvalId@@@accountId@@@contactId@@@approverId@@@content@@@location@@@locationData@@@voiceFileUrl@@@photoFileUrl"
			+ "@@@attachmentFileUrl@@@beginTime@@@endTime@@@travelCity@@@approvalHours@@@approvalAmount@@@commentCount"
			+ "@@@finished@@@sharingCount@@@historyCount@@@tags@@@createdOn@@@createdBy@@@owningUser@@@isPrivate"
			+ "@@@systemTypeCode@@@relateId@@@relateRecordContent";

	private String createRelatedActivityUrl = "mobileApp/createRelatedActivity";
	private String createActivityAndShareUrl = "mobileApp/createActivityAndShare";
	/**
	 * Key of the comment block in the queryApprovalHistoryAndComment response, and the entity name
	 * that every timeline row passes to showCommentMenu.
	 */
	private String commentEntityName = "Comment";
	/**
	 * Set when the edit screen returns result 1011; makes the back button return result 1106.
	 */
	private boolean editedFlag = false;
	/**
	 * Set after a submit, withdraw, approver decision or comment deletion; makes the back button
	 * return result 2009 when no edit happened.
	 */
	private boolean stateChangedFlag = false;
	/**
	 * Approval state string from the finished column: -1, 0, 1 and 2 get the auditRefuse,
	 * toBeAudited, auditAgree and auditCancelle labels; it stays 0 until the detail loads.
	 */
	private String finishedState = "0";

	/**
	 * Ids of the expense rows shown; deleteExpenseItems deletes each one when the approval is
	 * deleted, and reloadAfterResult clears them together with their views.
	 */
	private ArrayList<String> expenseItemIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_detail_activity);

		/** 初始化界面组件 */
		backImg = (ImageView) findViewById(R.id.approval_detail_activity_back_img);
		operationImg = (ImageView) findViewById(R.id.approval_detail_activity_operation_img);
		topTitleText = (TextView) findViewById(R.id.approval_detail_activity_top_title);

		headImg = (ImageView) findViewById(R.id.approval_detail_activity_head_img);
		owningUserText = (TextView) findViewById(R.id.approval_detail_activity_approval_OwningUser);
		createdOnText = (TextView) findViewById(R.id.approval_detail_activity_createdon_tv);

		approvalTypeText = (TextView) findViewById(R.id.approval_detail_activity_approval_type);
		describeText = (AtAndFaceTextView) findViewById(R.id.approval_detail_activity_approval_describe);

		approvalTimeDetail = (RelativeLayout) findViewById(R.id.approval_detail_activity_approval_time_detail);
		startDateText = (TextView) findViewById(R.id.approval_detail_activity_approval_startdate);
		endDateText = (TextView) findViewById(R.id.approval_detail_activity_approval_enddate);
		workingHoursText = (TextView) findViewById(R.id.approval_detail_activity_approval_working_hours);
		travelPlaceText = (TextView) findViewById(R.id.approval_detail_activity_approval_travel_place);
		travelCostText = (TextView) findViewById(R.id.approval_detail_activity_approval_travel_cost);
		expenseLayout = (LinearLayout) findViewById(R.id.approval_detail_activity_approval_expense_layout);
		expenseDetailLayout = (LinearLayout) findViewById(R.id.approval_detail_activity_approval_expense_detail);
		expenseDetailContainer = (FlowLayout) findViewById(R.id.approval_detail_activity_approval_expense_detail_container);
		expenseText = (TextView) findViewById(R.id.approval_detail_activity_approval_expense);

		attachLayout = (LinearLayout) findViewById(R.id.approval_detail_activity_approval_attach_layout);
		attachGridLayout = (LinearLayout) findViewById(R.id.approval_detail_activity_attach_gridview);
		voiceGridLayout = (LinearLayout) findViewById(R.id.approval_detail_activity_voice_gridview);
		photoGridView = (GridView) findViewById(R.id.approval_detail_activity_photo_gridview);

		quoteAmountText = (TextView) findViewById(R.id.approval_detail_activity_quote_amount);

		customerLayout = (LinearLayout) findViewById(R.id.approval_detail_activity_customer_layout);
		customerAccountText = (TextView) findViewById(R.id.approval_detail_activity_customer_account);
		customerContactText = (TextView) findViewById(R.id.approval_detail_activity_customer_contact);
		customerSplitText = (TextView) findViewById(R.id.approval_detail_activity_customer_spilt);
        customerIcon = (GoogleIconTextView)findViewById(R.id.approval_detail_activity_customer_img);

		locationIcon = (GoogleIconTextView)findViewById(R.id.approval_detail_activity_location_img);
        locationLayout = (LinearLayout)findViewById(R.id.approval_detail_activity_location_layout);
		locationText = (TextView) findViewById(R.id.approval_detail_activity_location_tv);

		tagLayout = (LinearLayout) findViewById(R.id.approval_detail_activity_tag_layout);
		tagsText = (TextView) findViewById(R.id.approval_detail_activity_tags_tv);

		relateRecordLayout = (LinearLayout) findViewById(R.id.approval_detail_activity_relate_record_layout);
		relateRecordText = (TextView) findViewById(R.id.approval_detail_activity_relate_record_tv);

		approverText = (TextView) findViewById(R.id.approval_detail_activity_approver_tv);
		approvalStateText = (TextView) findViewById(R.id.approval_detail_activity_approval_state);

		recordLayout = (LinearLayout) findViewById(R.id.approval_detail_activity_record_layout);
		recordCountText = (TextView) findViewById(R.id.approval_detail_activity_record_count);
		recordImg = (ImageView) findViewById(R.id.approval_detail_activity_record_img);

		historyLayout = (LinearLayout) findViewById(R.id.approval_detail_activity_history_layout);
		historyCountText = (TextView) findViewById(R.id.approval_detail_activity_history_count);
		historyImg = (ImageView) findViewById(R.id.approval_detail_activity_history_img);

		emptyHintText = (TextView) findViewById(R.id.approval_detail_activity_emptyText);

		approveLayout = (LinearLayout) findViewById(R.id.approval_detail_activity_approve_layout);
		commentLayout = (LinearLayout) findViewById(R.id.approval_detail_activity_comment_layout);
		approvalInfoLayout = (LinearLayout) findViewById(R.id.approval_detail_activity_approval_infor_layout);

		commentFrameLayout = (FrameLayout) findViewById(R.id.approval_detail_activity_comment_fram_layout);
		commentContentEdit = (EditText) findViewById(R.id.approval_detail_activity_comment_content_edt);
		commentSendButton = (Button) findViewById(R.id.approval_detail_activity_comment_send);

		commentShareImg = (ImageView) findViewById(R.id.approval_detail_activity_comment_share_img);

		listView = (NoScrollListView) findViewById(R.id.approval_detail_activity_phone_lv);
		emptyView = (TextView) findViewById(R.id.approval_detail_activity_emptyText);

		commentPoint = (ImageView) findViewById(R.id.approval_detail_activity_comment_point);
		historyPoint = (ImageView) findViewById(R.id.approval_detail_activity_history_point);

        // The overflow icon is drawn at runtime as a white material icon; it only gets its click
        // listener later, inside checkPrivileges.
        operationImg.setImageDrawable(MaterialIcon.getDrawable(this, "ic_more_horiz", Color.parseColor("#ffffff"), 64));
		// Starts the load chain; the listeners set below read ids, names and state that stay null
		// until the detail response fills them.
		initData();

		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result code tells the caller what changed: an edit takes precedence over a
				// state change, and with neither the screen finishes without setting a result.
				if (editedFlag) {
					Intent intent = new Intent();
					setResult(1106, intent);
					onBackPressed();
					ActivityTransitions.exitTransition(ApprovalDetailActivity.this);
				} else if (stateChangedFlag) {
					Intent intent = new Intent();
					setResult(2009, intent);
					onBackPressed();
					ActivityTransitions.exitTransition(ApprovalDetailActivity.this);
				} else {
					finish();
				}
			}
		});

		headImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserHomePage(owningUserId);
			}
		});

		owningUserText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserHomePage(owningUserId);
			}
		});

		approverText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserHomePage(approverId);
			}
		});

		// Uses the account id and name taken from the detail row; before that row loads, both
		// extras are null.
		customerAccountText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent accountIntent = new Intent(ApprovalDetailActivity.this,
						AccountHomePageActivity.class);
				accountIntent.putExtra("accountId", accountId);
				accountIntent.putExtra("accountName", accountName);
				startActivity(accountIntent);
				ActivityTransitions.enterTransition(ApprovalDetailActivity.this);

			}
		});

		customerContactText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent contactIntent = new Intent(ApprovalDetailActivity.this,
						ContactHomePageActivity.class);
				contactIntent.putExtra("accountId", accountId);
				contactIntent.putExtra("accountName", accountName);
				contactIntent.putExtra("contactId", contactId);
				contactIntent.putExtra("contactName", contactName);
				startActivity(contactIntent);
				ActivityTransitions.enterTransition(ApprovalDetailActivity.this);
			}
		});

		relateRecordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openRelatedRecord(relateId);
			}
		});

		// The state badge and the approve button open the same state menu, which itself checks
		// that the viewer is the current approver.
		approvalStateText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setApprovalStateChange(v);
			}
		});

		approveLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setApprovalStateChange(v);
			}
		});
		// The record tab shows the merged history and comment timeline; the history tab below
		// shows history only, with the marker dot moved to it first.
		recordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showComments();
			}
		});
		historyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				historyPoint.setVisibility(View.VISIBLE);
				commentPoint.setVisibility(View.GONE);
				loadApprovalHistory();
			}
		});
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // locationData is expected as longitude,latitude; the first and second
                // comma-separated parts are parsed as floats, e.g. parts 12.5 and 34.25 send
                // longitude 12.5 and latitude 34.25 to the map screen.
                if(locationData != null && !locationData.equals("")) {
                    String lo = locationData.split(",")[0];
                    String la = locationData.split(",")[1];
                    // 地址的中转页面
                    Intent mapIntent = new Intent(ApprovalDetailActivity.this,ShowAddressOnMapActivity.class);
                    mapIntent.putExtra("longitude", Float.valueOf(lo));
                    mapIntent.putExtra("latitude", Float.valueOf(la));
                    mapIntent.putExtra("accountName", "公司名");
                    mapIntent.putExtra("searchType", "CoordinateSearch");

                    startActivity(mapIntent);
                    ActivityTransitions.enterTransition(ApprovalDetailActivity.this);
                }
            }
        });
	}

	/**
	 * Lookup the related record from approval detail.
	 */
	protected void openRelatedRecord(final String relateId) {
		// Asks the server what kind of record relateId points to, then routes by the prefix of the
		// returned entity id: the 002-, 003-, 004-, 011- and 027- prefixes open the account,
		// contact, event, approval and user pages, and any other prefix opens the generic page for
		// the returned entity name.
		final RequestParams params = new RequestParams();
		params.put("relateId", relateId);

		HttpUtils.request("mobileApp/getRelateRecordInfo", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LogUtils.debug("AsyncHttpClient", content);
						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(ApprovalDetailActivity.this,
									JsonUtils.getErrorMessage(content, ""));
						} else {
							RelateRecordInfo relateRecordInfo = JsonUtils.fromJson(
									content, new TypeToken<RelateRecordInfo>() {
									});
							// A related record reported as missing produces only a toast and no
							// navigation.
							if (!relateRecordInfo.getHasRecord()) {
								ToastUtils.showToast(ApprovalDetailActivity.this,
										LanguageManager.translate("recordNotExistOrDelete"));
							} else {
								if (relateRecordInfo.getEntityId().startsWith("002-")) {// 客户详情页
									Intent intent = new Intent(
											ApprovalDetailActivity.this,
											AccountHomePageActivity.class);
									intent.putExtra("accountId", relateId);
									intent.putExtra("accountName", relateRecordInfo.getAccountName());
									startActivity(intent);
									ActivityTransitions
											.enterTransition(ApprovalDetailActivity.this);
                                } else if (relateRecordInfo.getEntityId()
										.startsWith("003-")) {// 联系人详情页
									Intent intent = new Intent(ApprovalDetailActivity.this,ContactHomePageActivity.class);
									intent.putExtra("accountId", relateRecordInfo.getAccountId());
									intent.putExtra("accountName", relateRecordInfo.getAccountName());
									intent.putExtra("contactId", relateId);
									intent.putExtra("contactName", relateRecordInfo.getContactName());
									startActivity(intent);
									ActivityTransitions.enterTransition(ApprovalDetailActivity.this);
                                } else if (relateRecordInfo.getEntityId()
										.startsWith("004-")) {// 事件详情页
									Intent intent = new Intent();
									intent.setClass(ApprovalDetailActivity.this,EventViewGraphActivity.class);
									intent.putExtra("activityId",relateId);
									intent.putExtra("systemType",relateRecordInfo.getSystemType());
									intent.putExtra("eventMsgParam","eventMsgParam");
									startActivity(intent);
                                } else if (relateRecordInfo.getEntityId().startsWith("011-")) {// 审批详情页
									// Opens a new instance of this screen; the
									// ApprovalDetailMsgParam value makes applyModeVisibility show
									// the comment timeline first.
									Intent intent = new Intent(ApprovalDetailActivity.this, ApprovalDetailActivity.class);
									intent.putExtra("approvalId", relateId);
									intent.putExtra("approvalParam","ApprovalDetailMsgParam");
									startActivity(intent);
                                } else if (relateRecordInfo.getEntityId()
										.startsWith("027-")) {// 个人主页
									openUserHomePage(relateId);
								} else {// 自定义页面
									Intent intent = new Intent(ApprovalDetailActivity.this, GenericHomePageActivity.class);
									intent.putExtra("entityName", relateRecordInfo.getEntity());
									intent.putExtra("entityId", relateId);
									startActivity(intent);
								}
							}
						}
					}
				});
	}

	/**
	 * Sends seven approval-related privilege codes as a JSON list together with the object id; the
	 * response is read as a map from integer code to boolean.
	 */
	public void checkPrivileges(String objectId) {
		ArrayList<Integer> pCodeList = new ArrayList<Integer>();
		pCodeList.add(Privileges.CREATE_APPROVAL.getCode());
		pCodeList.add(Privileges.READ_APPROVAL.getCode());
		pCodeList.add(Privileges.WRITE_APPROVAL.getCode());
		pCodeList.add(Privileges.DELETE_APPROVAL.getCode());
		pCodeList.add(Privileges.SHARE_APPROVAL.getCode());
		pCodeList.add(Privileges.ASSIGN_APPROVAL.getCode());
		pCodeList.add(Privileges.ALLOW_COMMENT.getCode());

		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(pCodeList));
		params.put("objectId", objectId);

		HttpUtils.request("mobileApp/checkPrivilegesOn", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						Map<Integer, Boolean> map = JsonUtils.fromJson(content,new TypeToken<Map<Integer, Boolean>>() {
								});
						// Each flag is read from a fixed integer key of the returned map; with a
						// null map every flag is false.
						canCreate = map != null ? map.get(4401) : false;
						canRead = map != null ? map.get(4402) : false;
						canWrite = map != null ? map.get(4403) : false;
						canDelete = map != null ? map.get(4404) : false;
						canShare = map != null ? map.get(4405) : false;
						canAssign = map != null ? map.get(4406) : false;
						canComment = map != null ? map.get(307) : false;

						// The detail load and the overflow and comment listeners are set up only
						// here, after the flags are known, so taps on those controls before this
						// response do nothing.
						loadApprovalDetail();

						operationImg.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showOperationMenu(v);
							}
						});

						/** Button:评论 */
						commentLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								LogUtils.info("commentLayout", "点击了该按钮");
								// A new top-level comment passes an empty replyId; replyToComment
								// sends the same extras with the chosen comment's id. Result 2010
								// from that screen refreshes the timeline and counts in
								// onActivityResult.
								if (canComment) {
									Intent commentIntent = new Intent(
											ApprovalDetailActivity.this,
											SendCommentActivity.class);
									commentIntent.putExtra("objectId",
											approvalId);
									commentIntent.putExtra("replyId", "");
									commentIntent.putExtra("noComment", "no");
									commentIntent.putExtra("shareFlag",
											canShare);
									startActivityForResult(commentIntent, 2010);
									ActivityTransitions
											.enterTransition(ApprovalDetailActivity.this);
								} else {
									Toast.makeText(
											ApprovalDetailActivity.this,
											LanguageManager.translate("noPrivilegeOperation"),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
	}

	/** 通过弹出菜单显示操作菜单 */
	private void showOperationMenu(final View v) {

		// The list is rebuilt on every open because its first entry depends on state: when the
		// displayed owner name equals the current user's name, a submit entry is added if the
		// state is 2, otherwise a withdraw entry; edit, delete, share and chat reference always
		// follow.
		operationItems = new ArrayList<String>();
		if (owningUserText.getText() != null
				&& owningUserText.getText().toString()
						.equals(WiseApplication.getCurrentUserName().toString())) {
			if (finishedState.equals("2")) {
				operationItems.add(LanguageManager.translate("submit"));
			} else {
				operationItems.add(LanguageManager.translate("btnWithdraw"));
			}
		}

		operationItems.add(LanguageManager.translate("edit"));
		operationItems.add(LanguageManager.translate("delete"));
		operationItems.add(LanguageManager.translate("shares"));
		operationItems.add(LanguageManager.translate("referenceToTheIM"));

		QuickActionPopup2.showDropDown(v.getContext(), v, operationItems,
				null, new ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
									  int position, long rowId) {

						// Entries are matched by comparing the tapped label with freshly
						// translated strings, so each branch relies on translate returning the
						// same text that was put into the list.
						String item = operationItems.get(position);
						if (item.equals(LanguageManager.translate("edit"))) {
							if (canWrite) {
								// Edits are refused in states 1, -1 and 2; only state 0 or an
								// unrecognised value reaches the owner check.
								if (finishedState.equals("1")
										|| finishedState.equals("-1")
										|| finishedState.equals("2")) {
									Toast.makeText(
											ApprovalDetailActivity.this,
											LanguageManager.translate("approvalIsOverCannotEdit"),
											Toast.LENGTH_SHORT).show();
								} else {
									if (!owningUserText.getText().toString()
											.equals(WiseApplication.getCurrentUserName()
													.toString())) {
										Toast.makeText(
												ApprovalDetailActivity.this,
														LanguageManager
														.translate("notEditOtherPeopleApproval"),
												Toast.LENGTH_SHORT).show();
									} else {
										Intent editIntent = new Intent(
												ApprovalDetailActivity.this,
												ApprovalEditActivity.class);
										editIntent.putExtra("systemTypeCode",
												approvalType);
										editIntent.putExtra("approvalId",
												approvalId);
										editIntent.putExtra("accountName",
												accountName);
										editIntent.putExtra("contactName",
												contactName);
										editIntent.putExtra("finished",
												finishedState);
										editIntent.putExtra("isPrivate",
												isPrivate);
										// The approval type doubles as the request code;
										// onActivityResult reacts to result 1011 from the edit
										// screen without looking at the request code.
										startActivityForResult(editIntent,
												approvalType);
										ActivityTransitions
												.enterTransition(ApprovalDetailActivity.this);
									}
								}
							} else {
								Toast.makeText(
										ApprovalDetailActivity.this,
										LanguageManager.translate("noPrivilegeOperation"),
										Toast.LENGTH_SHORT).show();
							}
						} else if (item
								.equals(LanguageManager.translate("delete"))) {
							if (canDelete) {
								if (!owningUserText
												.getText()
												.toString()
												.equals(WiseApplication.getCurrentUserName()
														.toString())) {
									Toast.makeText(
											ApprovalDetailActivity.this,
											LanguageManager.translate("notDeteleOtherPeopleApproval"),
											Toast.LENGTH_SHORT).show();
								} else {
									// The approvalViewItem type makes confirmDeletion delete the
									// whole approval rather than a single comment or history
									// entry.
									confirmDeletion("approvalViewItem", null,
											null);
								}
							} else {
								Toast.makeText(
										ApprovalDetailActivity.this,
										LanguageManager.translate("noPrivilegeOperation"),
										Toast.LENGTH_SHORT).show();
							}
						} else if (item
								.equals(LanguageManager.translate("shares"))) {// 分享--审批分享
							if (canShare) {
								Intent intent = new Intent(
										ApprovalDetailActivity.this,
										EventShareActivity.class);
								intent.putExtra("shareType", "ApprovalShare");
								intent.putExtra("activityId", approvalId);
								// Request code 1019; a 1100 result carrying the chosen share
								// targets is read back in onActivityResult.
								startActivityForResult(intent, 1019);
								ActivityTransitions
										.enterTransition(ApprovalDetailActivity.this);
							} else {
								Toast.makeText(
										ApprovalDetailActivity.this,
										LanguageManager
												.translate("noPrivilegeOperation"),
										Toast.LENGTH_SHORT).show();
							}
						} else if (item
								.equals(LanguageManager.translate("submit"))) {// 提交操作
							showActionConfirmMenu("applyOperation");
						} else if (item
								.equals(LanguageManager.translate("btnWithdraw"))) {// 撤回操作
							showActionConfirmMenu("cancelOperation");
						} else if (item.equals(LanguageManager.translate("referenceToTheIM"))) {// 融云

							// Opens the chat contact picker in single-selection mode to reference
							// this approval as a record; no result is expected back.
							Intent intent = new Intent(ApprovalDetailActivity.this, RongContactsActivity.class);
							intent.putExtra("selectParam", "SingleSelection");
							intent.putExtra("entityId", approvalId);
							intent.putExtra("entityName", "Approval");
							intent.putExtra("entityLabel", LanguageManager.translate("approval"));
							intent.putExtra("isReferenceRecord",true);
							startActivity(intent);
						}

					}
				});
	}

	/**
	 * Shows a centred menu with one confirm entry whose tag is its translated label; any tap
	 * closes the menu, and only confirm acts. Submit opens a multi-select contact picker with
	 * request code 1018, whose choice becomes the next approver; withdraw sets the state to 2 with
	 * the current user as approver.
	 */
	private void showActionConfirmMenu(final String operationType) {
		MaskFloatMenuBuilder.showCenterMaskFloatMenu(this, 42,
				new LinkedHashMap<String, String>() {
					{
						put(LanguageManager.translate("btnConfirm"),
								LanguageManager.translate("btnConfirm"));
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag().equals(
								LanguageManager.translate("btnConfirm"))) {
							if (operationType.equals("applyOperation")) {
								Intent selectUserIntent = new Intent(
										ApprovalDetailActivity.this,
										SelectAddressBookContactActivity.class);
								selectUserIntent.putExtra("selectfromActivity",
										"EventActivity");
								selectUserIntent.putExtra("selectParam",
										"MultiSelect");
								startActivityForResult(selectUserIntent, 1018);
							} else if (operationType
									.equals("cancelOperation")) {
								updateApprovalState("2", WiseApplication.getCurrentUserId(),
										WiseApplication.getCurrentUserName());
							}
						}

						MaskFloatMenuBuilder.hideMaskFloatMenu();
					}
				});
	}

	/**
	 * Shows a loading dialog, writes the new finished state and approver through updateAndShare,
	 * and on success updates the badge, approver name and finishedState before recording a history
	 * entry. State 0 writes history type 0 with the chosen approver as next approver; state 2
	 * writes type 4 with none, which the history row renders without a next-approver line.
	 */
	private void updateApprovalState(final String state,
			final String approverId, final String approverName) {
		DialogUtils.createLoading(ApprovalDetailActivity.this).show();

		RequestParams params = new RequestParams();
		params.add("entityName", "Approval");
		Map<String, Object> entityMap = new HashMap<String, Object>();
		entityMap.put("approvalId", approvalId);
		entityMap.put("approverId", approverId);
		entityMap.put("finished", state);
		params.add("entityData", JsonUtils.toJson(entityMap));

		HttpUtils.request("mobileApp/updateAndShare", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// On an error response none of the local state or badge text changes.
						if (!JsonUtils.hasError(content)) {
							if (state.equals("0")) {
								finishedState = "0";
								approvalStateText.setText(LanguageManager.translate("toBeAudited"));
								approverText.setText(approverName);
								approvalStateText
										.setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);
								Toast.makeText(
										ApprovalDetailActivity.this,
										LanguageManager.translate("submitApprovalSuccessfully"),
										Toast.LENGTH_SHORT).show();
								createApprovalHistory(LanguageManager.translate("submit"),
										approverId, "0");
							} else if (state.equals("2")) {
								finishedState = "2";
								approvalStateText.setText(LanguageManager.translate("auditCancelle"));
								approverText.setText(approverName);
								approvalStateText
										.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
								Toast.makeText(
										ApprovalDetailActivity.this,
										LanguageManager.translate("approvalHadBeenCancelled"),
										Toast.LENGTH_SHORT).show();
								createApprovalHistory(LanguageManager.translate("btnCancel"),
										null, "4");
							}
							stateChangedFlag = true;
						}
					}
				});
	}

	/**
	 * Creates an ApprovalHistory entity for this approval authored by the current user; on success
	 * it closes the loading dialog opened by updateApprovalState and switches the list to history,
	 * which also refreshes the counters.
	 */
	private void createApprovalHistory(String content, String nextApproverId,
			String approvalType) {
		RequestParams historyParams = new RequestParams();
		historyParams.add("entityName", "ApprovalHistory");
		Map<String, Object> historyMap = new HashMap<String, Object>();
		historyMap.put("approvalId", approvalId);
		historyMap.put("content", content);
		historyMap.put("nextApproverId", nextApproverId);
		historyMap.put("approvalType", approvalType);
		historyMap.put("createdBy", WiseApplication.getCurrentUserId());
		historyParams.add("entityData", JsonUtils.toJson(historyMap));

		HttpUtils.request("mobileApp/create", historyParams,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// 审批历史创建成功，关闭加载框并显示历史记录
						DialogUtils.dismissLoading();
						LogUtils.info("approvalHistory", content);
						hideHistoryPoints();
						historyPoint.setVisibility(View.VISIBLE);

						loadApprovalHistory();

					}
				});
	}

	/**
	 * Queries at most the first 20 history rows of this approval, oldest first, and shows them in
	 * the shared list. loadApprovalCounts is started before the response is checked, so the tab
	 * counters refresh even when this query reports an error.
	 */
	private void loadApprovalHistory() {
		RequestParams historyParams = new RequestParams();
		historyParams.put("firstResult", "0");
		historyParams.put("maxResults", "20");
		historyParams.put("entityName", "ApprovalHistory");
		historyParams
				.put("fieldNames",
						"content@@@nextApproverId@@@approvalType@@@createdBy@@@createdOn@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl");
		// The id goes through escapeCriteriaValue because it is placed inside a quoted criteria
		// literal.
		historyParams.put("criteria", String.format(
				"(approvalId='%s') order by createdOn asc ", escapeCriteriaValue(approvalId)));

		HttpUtils.request("mobileApp/queryListView",
				historyParams, new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// 更新审批的集计字段
						loadApprovalCounts();
						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(ApprovalDetailActivity.this,
									JsonUtils.getErrorMessage(content, ""));
						} else {
							queryResult = JsonUtils.toDynamicListViewEntity(content);
							bindHistoryList(queryResult.getData());
							emptyView.setText(LanguageManager.translate("forTheTimeBeingTheresNothingDear"));
							listView.setEmptyView(emptyView);
						}
					}
				});
	}

	/**
	 * approvalViewItem deletes the approval itself; approvalRelativeItem deletes one timeline
	 * entry by objectId and entity name and marks the state as changed so the caller hears of it
	 * on back.
	 */
	private void confirmDeletion(final String objectType,
			final String objectId, final String objectName) {
		DialogUtils.showConfirmDialog(this, LanguageManager.translate("sureWantToDelete"),
				null, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (objectType.equals("approvalViewItem")) {
							deleteApproval();
						} else if (objectType.equals("approvalRelativeItem")) {
							stateChangedFlag = true;
							deleteRelatedRecord(objectId, objectName);
						}
					}
				}).show();
	}

	/** 加载评论、分享和历史的集计字段 */
	private void loadApprovalCounts() {
		// Reads the comment, sharing and history counters of this approval and dismisses any open
		// loading dialog, which makes this the step that normally closes the dialog opened in
		// initData.
		RequestParams params = new RequestParams();
		params.put("firstResult", "0");
		params.put("maxResults", "20");
		params.put("entityName", "Approval");
		params.put("fieldNames", "commentCount@@@sharingCount@@@historyCount");
		params.put("criteria", String.format(
				" (approvalId='%s') order by modifiedOn desc ", escapeCriteriaValue(approvalId)));

		HttpUtils.request("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						DialogUtils.dismissLoading();

						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(ApprovalDetailActivity.this,
									JsonUtils.getErrorMessage(content, ""));
						} else {
							queryResult = JsonUtils.toDynamicListViewEntity(content);
							if (queryResult.getData() != null
									&& queryResult.getData().size() != 0) {
								// The record tab counts comments and history together, e.g. 3
								// comments and 2 history entries show 5 there and 2 on the history
								// tab; each counter must parse as an integer.
								int commentCount = Integer
										.parseInt(queryResult.getData().get(0).get("commentCount"));
								int historyCount = Integer
										.parseInt(queryResult.getData().get(0).get("historyCount"));
								sharingCount = Integer
										.parseInt(queryResult.getData().get(0).get("sharingCount"));
								int sum = sharingCount;
								setCountText(commentCount + historyCount,
										recordCountText);
								setCountText(historyCount, historyCountText);
							}
						}
					}
				});
	}

	private void setCountText(int count, TextView text) {
		text.setText(String.valueOf(count));
	}

	/**
	 * Moves the marker dot to the record tab before loading, so the dot matches the requested list
	 * while the response is pending.
	 */
	private void showComments() {
		hideHistoryPoints();
		commentPoint.setVisibility(View.VISIBLE);
		loadComments();
	}

	/**
	 * Fetches history and comments in one response keyed by entity name, concatenates history
	 * before comments and sorts the result by createdOn; because Collections.sort is stable, an
	 * entry pair with equal timestamps keeps the history entry first.
	 */
	private void loadComments() {
		RequestParams params = new RequestParams();
		params.put("approvalId", approvalId);

		HttpUtils.request("mobileApp/queryApprovalHistoryAndComment",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(ApprovalDetailActivity.this,
									JsonUtils.getErrorMessage(content, ""));
						} else {

							Map<String, DynamicListViewJsonEntity> resultMap = JsonUtils.fromJson(content,
									new TypeToken<Map<String, DynamicListViewJsonEntity>>() {
											});

							// Both the Comment and ApprovalHistory blocks are expected to be
							// present in the response map.
							List<Map<String,String>> commentData = resultMap.get(commentEntityName).getData();
							List<Map<String,String>> historyData = resultMap.get("ApprovalHistory").getData();
							List<Map<String,String>> tempHistoryData = new ArrayList<Map<String,String>>();

							for (int item = 0; item < historyData.size(); item++) {
								tempHistoryData.add(historyData.get(item));
							}
							for (int item = 0; item < commentData.size(); item++) {
								tempHistoryData.add(commentData.get(item));
							}
							List<Map<String,String>> finalDataList = new ArrayList<Map<String,String>>();

							finalDataList = sortByCreatedOn(tempHistoryData);

							bindHistoryList(finalDataList);
							emptyView.setText(LanguageManager.translate("forTheTimeBeingTheresNothingDear"));
							listView.setEmptyView(emptyView);
						}
					}
				});
	}

	/** 根据createdOn对所有记录升序排列 */
	private List<Map<String, String>> sortByCreatedOn(
			List<Map<String, String>> dataList) {
		// Sorts in place by plain string comparison of createdOn, which matches chronological
		// order as long as all timestamps share one fixed-width, most-significant-first format;
		// the same list object is returned.
		Collections.sort(dataList, new Comparator() {
			public int compare(Object first, Object second) {
				String big = ((Map<String, String>) first).get("createdOn");
				String small = ((Map<String, String>) second).get("createdOn");
				if (big.compareTo(small) < 0) {
					return -1;
				} else if (big.compareTo(small) == 0) {
					return 0;
				} else if (big.compareTo(small) > 0) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		return dataList;
	}

	/**
	 * Splits the row maps into parallel lists for the adapter. A row with a historyId key is a
	 * history entry; a row with an objectId key is a comment, whose commentId fills the id slot
	 * and whose parentCommentId fills the next-approver slot. Fields both kinds share are added
	 * for each row after that branch.
	 */
	private void bindHistoryList(List<Map<String, String>> dataList) {
		historyIdList = new ArrayList<String>();
		contentList = new ArrayList<String>();
		avatarUrlList = new ArrayList<String>();
		createdByList = new ArrayList<String>();
		createdOnList = new ArrayList<String>();

		nextApproverIdList = new ArrayList<String>();
		approvalTypeList = new ArrayList<String>();
		createdByValueList = new ArrayList<String>();
		sharingAtList = new ArrayList<String>();
		attachUrlList = new ArrayList<String>();
		photoUrlList = new ArrayList<String>();
		voiceUrlList = new ArrayList<String>();
		attachSizeList = new ArrayList<String>();
		voiceDurationList = new ArrayList<String>();
		parentCreatedByList = new ArrayList<String>();

		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).containsKey("historyId")) {
				historyIdList.add(dataList.get(i).get("historyId"));
				nextApproverIdList.add(dataList.get(i).get("nextApproverId"));
				approvalTypeList.add(dataList.get(i).get("approvalType"));
				sharingAtList.add(dataList.get(i).get("sharingAt"));
				attachUrlList.add(dataList.get(i).get("attachmentFileUrl"));
				photoUrlList.add(dataList.get(i).get("photoFileUrl"));
				voiceUrlList.add(dataList.get(i).get("voiceFileUrl"));
				attachSizeList.add(dataList.get(i).get("attachmentFileSizes"));
				voiceDurationList.add(dataList.get(i).get("voiceDurations"));
				parentCreatedByList.add(dataList.get(i).get(
						"parentCommentId.createdBy"));
			} else if (dataList.get(i).containsKey("objectId")) {
				historyIdList.add(dataList.get(i).get("commentId"));
				nextApproverIdList
						.add(dataList.get(i).get("parentCommentId"));
				// Comments get type -1 to keep this list in step with the others; the adapter
				// itself tells the two kinds apart by id prefix.
				approvalTypeList.add("-1");
				sharingAtList.add(dataList.get(i).get("sharingAt"));
				attachUrlList.add(dataList.get(i).get("attachmentFileUrl"));
				photoUrlList.add(dataList.get(i).get("photoFileUrl"));
				voiceUrlList.add(dataList.get(i).get("voiceFileUrl"));
				attachSizeList.add(dataList.get(i).get("attachmentFileSizes"));
				voiceDurationList.add(dataList.get(i).get("voiceDurations"));
				parentCreatedByList.add(dataList.get(i).get(
						"parentCommentId.createdBy"));
			}

			contentList.add(dataList.get(i).get("content"));
			avatarUrlList.add(dataList.get(i).get("myAvatar"));
			createdByList.add(dataList.get(i).get("createdBy"));

			createdOnList.add(dataList.get(i).get("createdOn"));
			createdByValueList.add(dataList.get(i).get("createdBy-value"));
		}
		HistoryAndCommentAdapter adapter = new HistoryAndCommentAdapter(this,
				historyIdList, contentList, avatarUrlList, createdByList,
				createdOnList, nextApproverIdList, createdByValueList,
				sharingAtList, attachUrlList, photoUrlList, voiceUrlList,
				attachSizeList, voiceDurationList, parentCreatedByList);
		// The list does not scroll on its own, so its height is recomputed from the new rows each
		// time the adapter changes.
		listView.setAdapter(adapter);
		setListViewHeight(listView);
	}

	/**
	 * Renders one timeline row per position from the parallel lists built by bindHistoryList. Rows
	 * whose id starts with 013 are drawn as history entries with a coloured decision badge and an
	 * optional next-approver line; all others are drawn as comments with an optional reply target.
	 * Attachments, photos and voice clips are rebound on every call, and a tap on a row opens the
	 * comment menu.
	 */
	public class HistoryAndCommentAdapter extends BaseAdapter {
		private Context context;/** 上下文对象引用 */
		private ArrayList<String> HACObjectId;
		private ArrayList<String> HACContent;
		private ArrayList<String> HACAvatarUrl;
		private ArrayList<String> HACCreatedBy;
		private ArrayList<String> HACCreatedOn;
		/**
		 * Holds the list passed as the relativeName argument, which bindHistoryList fills from
		 * nextApproverIdList: the next approver for history rows, the parentCommentId for
		 * comments.
		 */
		private ArrayList<String> HACRelativeId;
		private ArrayList<String> HACCreatedByValue;
		private ArrayList<String> HACSharingAt;
		private ArrayList<String> HACAttachUrl;
		private ArrayList<String> HACPhotoUrl;
		private ArrayList<String> HACVoiceUrl;
		private ArrayList<String> HACAttachSize;
		private ArrayList<String> HACVoiceDur;
		/**
		 * Holds the list passed as the relativeId argument, which is parentCreatedByList, shown as
		 * the reply target of comment rows.
		 */
		private ArrayList<String> HACRelativeName;

		public HistoryAndCommentAdapter(
				Context context,
				ArrayList<String> commentId,
				ArrayList<String> commentContent,
				ArrayList<String> myAvatarUrl,
				ArrayList<String> createdBy,
				ArrayList<String> createdOn,
				ArrayList<String> relativeName,
				ArrayList<String> createdByValue,
				ArrayList<String> sharingAt,
				ArrayList<String> attachFileUrl,
				ArrayList<String> photoFileUrl,
				ArrayList<String> voiceFileUrl,
				ArrayList<String> attachFileSizes,
				ArrayList<String> voiceDurations,
				ArrayList<String> relativeId

		) {
			super();
			this.context = context;
			this.HACObjectId = commentId;
			this.HACContent = commentContent;
			this.HACAvatarUrl = myAvatarUrl;
			this.HACCreatedBy = createdBy;

			this.HACCreatedOn = createdOn;
			this.HACRelativeId = relativeName;
			this.HACCreatedByValue = createdByValue;
			this.HACSharingAt = sharingAt;
			this.HACAttachUrl = attachFileUrl;

			this.HACPhotoUrl = photoFileUrl;
			this.HACVoiceUrl = voiceFileUrl;
			this.HACAttachSize = attachFileSizes;
			this.HACVoiceDur = voiceDurations;
			this.HACRelativeName = relativeId;
		}

		@Override
		public int getCount() {

			// The id list sets the row count; every other list is indexed by the same position and
			// must be at least as long.
			return HACObjectId.size();
		}

		@Override
		public Object getItem(int position) {

			return HACObjectId.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {

				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
                        R.layout.approval_history_item_view, null);
				viewHolder = new ViewHolder();

				viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.approval_history_item_layout);
				viewHolder.contentText = (AtAndFaceTextView) convertView.findViewById(R.id.approval_history_item_Content);
				viewHolder.createdByText = (TextView) convertView.findViewById(R.id.approval_history_item_tvCreatedBy);
				viewHolder.createdOnText = (TextView) convertView.findViewById(R.id.approval_history_item_CreatedOn);
				viewHolder.approvalTypeText = (TextView) convertView.findViewById(R.id.approval_history_item_approval_type);
				viewHolder.nextApproverLayout = (LinearLayout) convertView.findViewById(R.id.approval_history_item_next_approver_layout);
				viewHolder.headImg = (ImageView) convertView.findViewById(R.id.approval_history_item_head);
				viewHolder.nextApproverLinkText = (TextView) convertView.findViewById(R.id.approval_history_item_next_approver_link);
				viewHolder.nextApproverText = (TextView) convertView.findViewById(R.id.approval_history_item_next_approver);
				viewHolder.nextApproverStateText = (TextView) convertView.findViewById(R.id.approval_history_item_next_approver_state);

				viewHolder.attachGrid = (LinearLayout) convertView.findViewById(R.id.approval_detail_activity_comment_attach_gridview);
				viewHolder.photoGrid = (GridView) convertView.findViewById(R.id.approval_detail_activity_comment_photo_gridview);
				viewHolder.voiceGrid = (LinearLayout) convertView.findViewById(R.id.approval_detail_activity_comment_voice_gridview);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.createdByText
							.setText(HACCreatedBy.get(position));

			// The character at index 10, right after the ten-character date part, is passed to
			// DateUtils as the date/time separator; an empty createdOn skips the time text.
			if (!HACCreatedOn.get(position).equals("")) {
				String splitFlag = HACCreatedOn.get(position).substring(10, 11);
				DateUtils.setFriendlyTime(viewHolder.createdOnText,HACCreatedOn.get(position), splitFlag);
			}

			if (HACAvatarUrl.get(position) != null
					&& !HACAvatarUrl.get(position).equals("")) {
				loadHeadImage(HACAvatarUrl.get(position), viewHolder.headImg);
			} else {
				viewHolder.headImg
						.setImageResource(R.drawable.default_avatar);
			}

			// Rows are told apart by the first three characters of their id; the media grids are
			// hidden here and shown again further down when the entry has media.
			if (HACObjectId.get(position).substring(0, 3).equals("013")) {

				viewHolder.attachGrid.setVisibility(View.GONE);
				viewHolder.photoGrid.setVisibility(View.GONE);
				viewHolder.voiceGrid.setVisibility(View.GONE);

				viewHolder.contentText.setRichText(
								HACContent.get(position),
								HACSharingAt.get(position));

				viewHolder.approvalTypeText.setVisibility(View.VISIBLE);

				// The badge reads the activity's approvalTypeList at the same position, which
				// bindHistoryList fills in step with these lists: 1, 2, 3, 0 and 4 get the agree,
				// refuse, review, submit and cancelled labels, and other values leave the badge
				// text unchanged.
				if (approvalTypeList.get(position).equals("1")) {
					viewHolder.approvalTypeText.setText(LanguageManager.translate("auditAgree"));
					viewHolder.approvalTypeText
							.setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
				} else if (approvalTypeList.get(position)
						.equals("2")) {
					viewHolder.approvalTypeText.setText(LanguageManager.translate("auditRefuse"));
					viewHolder.approvalTypeText
							.setBackgroundResource(R.drawable.approval_fragment_item_approval_refuse_bg);
				} else if (approvalTypeList.get(position).equals("3")) {
					viewHolder.approvalTypeText.setText(LanguageManager.translate("auditReview"));
					viewHolder.approvalTypeText
							.setBackgroundResource(R.drawable.approval_fragment_item_approval_reconsider_bg);
				} else if (approvalTypeList.get(position)
						.equals("0")) {
					viewHolder.approvalTypeText.setText(LanguageManager.translate("auditSubmit"));
					viewHolder.approvalTypeText
							.setBackgroundResource(R.drawable.approval_fragment_item_approval_reconsider_bg);
				} else if (approvalTypeList.get(position)
						.equals("4")) {
					viewHolder.approvalTypeText.setText(LanguageManager.translate("auditCancelle"));
					viewHolder.approvalTypeText
							.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
				}

				if (HACRelativeId.get(position) != null
						&& !HACRelativeId.get(position).equals("")) {
					// Type 4 hides the next-approver line even when an id is present, matching the
					// null next approver that createApprovalHistory writes for a withdrawal.
					if (approvalTypeList.get(position).equals("4")) {
						viewHolder.nextApproverLayout
								.setVisibility(View.GONE);
					} else {
						viewHolder.nextApproverLayout
								.setVisibility(View.VISIBLE);
						viewHolder.nextApproverStateText
								.setVisibility(View.VISIBLE);
						viewHolder.nextApproverText
								.setText(HACRelativeId.get(position));
					}

				} else {
					viewHolder.nextApproverLayout.setVisibility(View.GONE);
				}
			}
			/** 评论内容 */
			else {
				viewHolder.contentText.setRichText(
								HACContent.get(position),
								HACSharingAt.get(position));

				viewHolder.approvalTypeText.setVisibility(View.GONE);
				// For comments a non-empty parentCommentId marks a reply, shown as the reply label
				// followed by the parent comment's author.
				if (HACRelativeId.get(position) != null
						&& !HACRelativeId.get(position).equals("")) {
					viewHolder.nextApproverLayout
							.setVisibility(View.VISIBLE);
					viewHolder.nextApproverLinkText.setText(" "
							+ LanguageManager.translate("reply"));
					viewHolder.nextApproverText
							.setText(HACRelativeName.get(position));
				} else {
					viewHolder.nextApproverLayout.setVisibility(View.GONE);
				}

			}

			// Attachments need both URLs and sizes, split on the same separator so index i of each
			// array belongs to the same file.
			if (HACAttachUrl.get(position) != null
					&& !"".equals(HACAttachUrl.get(position))
					&& HACAttachSize.get(position) != null
					&& !"".equals(HACAttachSize.get(position))) {
				viewHolder.attachGrid.setVisibility(View.VISIBLE);
				String[] attachUrls = HACAttachUrl.get(position).split(
						FileTransfer.tripleBarPattern);
				String[] attachNames = HACAttachSize.get(position).split(
						FileTransfer.tripleBarPattern);
				addAttachmentViews(attachUrls, attachNames, viewHolder.attachGrid);
			} else {
				viewHolder.attachGrid.setVisibility(View.GONE);
			}
			if (HACPhotoUrl.get(position) != null
					&& !"".equals(HACPhotoUrl.get(position))) {
				viewHolder.photoGrid.setVisibility(View.VISIBLE);
				String[] tempPhotoUrls = HACPhotoUrl.get(position).split(
						FileTransfer.tripleBarPattern);
				bindPhotoGrid(tempPhotoUrls, viewHolder.photoGrid);

			} else {
				viewHolder.photoGrid.setVisibility(View.GONE);
			}
			if (HACVoiceUrl.get(position) != null
					&& !"".equals(HACVoiceUrl.get(position))
					&& HACVoiceDur.get(position) != null) {
				viewHolder.voiceGrid.setVisibility(View.VISIBLE);
				String[] tempVoiceUrls = HACVoiceUrl.get(position).split(
						FileTransfer.tripleBarPattern);
				String[] voiceDur = HACVoiceDur.get(position).split(
						FileTransfer.tripleBarPattern);

                addVoiceViews(tempVoiceUrls, voiceDur, viewHolder.voiceGrid);
			} else {
				viewHolder.voiceGrid.setVisibility(View.GONE);
			}

			// The listener is recreated on each bind so it captures the current position, not the
			// one the recycled view was first built for.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String createdBy = HACCreatedByValue.get(position);
					String objectId = HACObjectId.get(position);
					showCommentMenu(objectId, commentEntityName, createdBy,
							view);
				}
			});

			// Keeps the creator and next-approver names on one line: when their lengths sum above
			// 10, both get 4 ems if equal or both longer than 5, otherwise the longer name is
			// limited to 8 minus the shorter length. E.g. lengths 8 and 4 sum to 12, so the
			// creator gets 4 ems; lengths 7 and 3 sum to 10 and are left alone.
			int createdByLength = viewHolder.createdByText
					.getText().toString().length();
			int nextApproverLength = viewHolder.nextApproverText
					.getText().toString().length();
			if (createdByLength + nextApproverLength > 10) {
				if (createdByLength == nextApproverLength
						|| (createdByLength > 5 && nextApproverLength > 5)) {
					viewHolder.createdByText.setMaxEms(4);
					viewHolder.nextApproverText.setMaxEms(4);
					viewHolder.createdByText
							.setText(viewHolder.createdByText
									.getText());
					viewHolder.nextApproverText
							.setText(viewHolder.nextApproverText
									.getText());
				} else if (createdByLength > nextApproverLength) {
					viewHolder.createdByText.setMaxEms(8 - nextApproverLength);
					viewHolder.createdByText
							.setText(viewHolder.createdByText
									.getText());
				} else {
					viewHolder.nextApproverText.setMaxEms(8 - createdByLength);
					viewHolder.nextApproverText
							.setText(viewHolder.nextApproverText
									.getText());
				}
			}
			return convertView;
		}

		/**
		 * Caches a row's child views on the row's tag so recycled rows skip the view lookups.
		 */
		public class ViewHolder {
			public AtAndFaceTextView contentText;
			public TextView createdByText;
			public TextView createdOnText;
			public TextView approvalTypeText;
			public LinearLayout nextApproverLayout;
			public ImageView headImg;
			public TextView nextApproverLinkText;
			public TextView nextApproverText;
			public TextView nextApproverStateText;
			public LinearLayout itemLayout;
            // 评论中的附件
			public LinearLayout attachGrid;
			public GridView photoGrid;
			public LinearLayout voiceGrid;
		}

	}

	/** 隐藏评论和历史的小点 */
	private void hideHistoryPoints() {
		commentPoint.setVisibility(View.GONE);
		historyPoint.setVisibility(View.GONE);
	}

	/**
	 * Only the current approver may decide, and only while the state is none of 1, -1 or 2. The
	 * three choices become the suggest extra agree, refuse or wait for SendToNextApproverActivity,
	 * started with request code 2008; onActivityResult applies the decision when that screen
	 * returns result 2008.
	 */
	public void setApprovalStateChange(View v) {
		if (approverId != null && approverId.equals(WiseApplication.getCurrentUserId())) {
			if (finishedState.equals("1") ||
					finishedState.equals("-1")) {
				Toast.makeText(ApprovalDetailActivity.this,
						LanguageManager.translate("approvalHadBeenCompleted"),
						Toast.LENGTH_SHORT).show();
			} else {
				if (finishedState.equals("2")) {
					Toast.makeText(ApprovalDetailActivity.this,
							LanguageManager.translate("approvalHadBeenCancelled"),
							Toast.LENGTH_SHORT).show();
				} else {
					stateItems = new ArrayList<String>();
					stateItems.add(LanguageManager.translate("approval.status.agree"));
					stateItems.add(LanguageManager.translate("approval.status.refuse"));
					stateItems.add(LanguageManager.translate("approval.status.reconsideration"));

					QuickActionPopup2.show(v
									.getContext(), v, stateItems,null,
							new ItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
												  View view, int position, long rowId) {
									String item = stateItems.get(position);
									Intent sendIntent = new Intent();
									sendIntent.setClass(ApprovalDetailActivity.this,SendToNextApproverActivity.class);
									sendIntent.putExtra("approvalId",approvalId);
									sendIntent.putExtra("shareFlag",canShare);
									if (item.equals(LanguageManager.translate("approval.status.agree"))) {// 同意
										sendIntent.putExtra("suggest","agree");
									} else if (item.equals(LanguageManager.translate("approval.status.refuse"))) {
										sendIntent.putExtra("suggest","refuse");
									} else if (item.equals(LanguageManager.translate("approval.status.reconsideration"))) {
										sendIntent.putExtra("suggest","wait");
									}
									startActivityForResult(sendIntent, 2008);
								}
							});
				}
			}
		} else {
			Toast.makeText(
					ApprovalDetailActivity.this,
					LanguageManager
							.translate("noPrivilegeOperation"),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Offers reply on every row and delete only when the id starts with 006. Users cannot reply to
	 * their own entry and can delete only their own; createdBy here is the row's createdBy-value,
	 * compared with the current user id, and each handler closes the menu before acting.
	 */
	private void showCommentMenu(final String objectId,
			final String entityName, final String createdBy, final View v) {
		MaskFloatMenuBuilder.showCenterMaskFloatMenu(this, 42,
				new LinkedHashMap<String, String>() {
					{
						put(LanguageManager.translate("replyToComment"),
								LanguageManager.translate("replyToComment"));
						if (objectId.substring(0, 3).equals("006")) {
							put(LanguageManager.translate("delete"),
									LanguageManager.translate("delete"));
						}
					}
				}, new OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						if (v.getTag().equals(
								LanguageManager
										.translate("replyToComment"))) {
							MaskFloatMenuBuilder.hideMaskFloatMenu();
							if (!WiseApplication.getCurrentUserId().equals(createdBy)) {
								replyToComment(objectId);
							} else {
								ToastUtils
										.showToast(
												ApprovalDetailActivity.this,
												LanguageManager
														.translate("unableToReplyToMyself"));
							}
						} else if (v.getTag().equals(
								LanguageManager.translate("delete"))) {
							MaskFloatMenuBuilder.hideMaskFloatMenu();
							if (WiseApplication.getCurrentUserId().equals(createdBy)) {
								confirmDeletion("approvalRelativeItem",
										objectId, entityName);
							} else {
								ToastUtils
										.showToast(
												ApprovalDetailActivity.this,
												LanguageManager
														.translate("userIsNotAuthorizedToDelete"));
							}
						}
					}
				});
	}

	/**
	 * Opens the same comment screen as the top-level comment button, but with replyId set to the
	 * chosen entry's id, and only when commenting is permitted.
	 */
	private void replyToComment(String objectId) {
		if (canComment) {
			Intent commentIntent = new Intent(ApprovalDetailActivity.this,
					SendCommentActivity.class);
			commentIntent.putExtra("objectId", approvalId);
			commentIntent.putExtra("replyId", objectId);
			commentIntent.putExtra("noComment", "no");
			commentIntent.putExtra("shareFlag", canShare);
			startActivityForResult(commentIntent, 2010);
			ActivityTransitions.enterTransition(ApprovalDetailActivity.this);
		} else {
			Toast.makeText(ApprovalDetailActivity.this,
					LanguageManager.translate("noPrivilegeOperation"),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sizes the list to show every row at once: each row view is built and measured unconstrained,
	 * their heights are summed, and one divider is added per gap. E.g. three rows of 80 px with a
	 * 2 px divider give 240 + 2 × 2 = 244 px. The cast needs the list's layout params to be
	 * MarginLayoutParams, and 10 px margins are set on each side.
	 */
	public void setListViewHeight(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {

			return;
		}

		int totalHeight = 0;

		for (int i = 0; i < listAdapter.getCount(); i++) {

			View listItem = listAdapter.getView(i, null, listView);

			listItem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,

			LayoutParams.WRAP_CONTENT));

			listItem.measure(0, 0);

			totalHeight += listItem.getMeasuredHeight();

		}

		LayoutParams params = listView.getLayoutParams();

		params.height = totalHeight

		+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		((MarginLayoutParams) params).setMargins(10, 10, 10, 10);

		listView.setLayoutParams(params);

	}

	/**
	 * Deletes the approval; on success it fires a delete for each expense item without waiting for
	 * them, returns result 1102 with the approval id and leaves the screen.
	 */
	private void deleteApproval() {
		RequestParams params = new RequestParams();
		params.put("entityId", approvalId);

		HttpUtils.request("mobileApp/delete", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(ApprovalDetailActivity.this,
									JsonUtils.getErrorMessage(content, ""));
						} else {
							deleteExpenseItems();
							Intent approvalIntentDelete = new Intent();
							approvalIntentDelete.putExtra("approvalId",
									approvalId);
							setResult(1102, approvalIntentDelete);
							onBackPressed();
							ActivityTransitions
									.exitTransition(ApprovalDetailActivity.this);
						}
					}
				});
	}

	/**
	 * Sends one delete request per collected expense item id; a failed delete only shows a toast,
	 * and an empty list sends nothing.
	 */
	private void deleteExpenseItems() {
		if (expenseItemIds.size() > 0) {
			for (int i = 0; i < expenseItemIds.size(); i++) {
				RequestParams expenseParams = new RequestParams();
				expenseParams.put("entityId", expenseItemIds.get(i));
				HttpUtils.request("mobileApp/delete", expenseParams,
						new WiseResponseHandler() {
							@Override
							public void onSuccess(String content) {
								if (JsonUtils.hasError(content)) {
									ToastUtils.showToast(
											ApprovalDetailActivity.this,
											JsonUtils.getErrorMessage(content, ""));
								}
							}
						});
			}
		}
	}

	// 删除审批关联的历史和评论
	private void deleteRelatedRecord(String objectId, String entityName) {
		// On success reloads the merged timeline and the counters so the deleted entry and its
		// count disappear from the screen.
		RequestParams params = new RequestParams();
		params.add("entityName", entityName);
		params.add("entityId", objectId);
		HttpUtils.request("mobileApp/deleteRelatedActivity",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						showComments();
						loadApprovalCounts();
					}
				});
	}

	/**
	 * Fetches the one approval row with the columns in approvalFieldList. When a row comes back it
	 * first starts the expense, count and initial list loads, then copies ids, names and state
	 * into fields and fills each section; when none comes back it reports the record as deleted or
	 * not permitted and closes the screen.
	 */
	private void loadApprovalDetail() {
		lastQueryParams = new RequestParams();
		lastQueryParams.put("firstResult", String.valueOf(0));
		lastQueryParams.put("maxResults", String.valueOf(1));
		lastQueryParams.put("entityName", "Approval");
		lastQueryParams.put("fieldNames", approvalFieldList);
		lastQueryParams.put("criteria", String.format(
				"(approvalId='%s') order by modifiedOn desc ", escapeCriteriaValue(approvalId)));

		HttpUtils.request("mobileApp/queryListView",lastQueryParams,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						if (JsonUtils.hasError(content)) {// 提示错误信息
							ToastUtils.showToast(ApprovalDetailActivity.this,
									JsonUtils.getErrorMessage(content, ""));
						} else {
							DynamicListViewJsonEntity resultEntity = JsonUtils
									.toDynamicListViewEntity(content);
							// An empty result is treated as a record that no longer exists or is
							// not visible to this user.
							if (resultEntity != null
									&& resultEntity.getData().size() > 0) {
								loadExpenseItems();
								loadApprovalCounts();
								applyModeVisibility();
								DynamicListViewFiller.bindFields(resultEntity,
										"approval_detail_activity_",
										approvalInfoLayout);

								// 数据获得
								String headImgUrl = resultEntity.getData().get(0).get("myAvatar");
								String createdOn = resultEntity.getData().get(0).get("createdOn");
								String beginTime = resultEntity.getData().get(0).get("beginTime");
								String endTime = resultEntity.getData().get(0).get("endTime");
								// systemTypeCode must parse as an integer; it selects the title
								// and which type-specific sections appear below.
								int systemTypeCode = Integer.parseInt(resultEntity.getData().get(0).get("systemTypeCode"));
								String approvalHours = resultEntity.getData().get(0).get("approvalHours");
								String travelCity = resultEntity.getData().get(0).get("travelCity");
								// The single approvalAmount column serves as travel cost, quote
								// amount and expense total, depending on the type.
								String travelCost = resultEntity.getData().get(0).get("approvalAmount");
								String quoteAmount = resultEntity.getData().get(0).get("approvalAmount");
								String expenseAmount = resultEntity.getData().get(0).get("approvalAmount");

								String photoFileUrlList = resultEntity.getData().get(0).get("photoFileUrl");
								photoFileUrlList = StringUtils2.removeEdges(photoFileUrlList, "|||");

								// Columns with a -value suffix carry ids, while the plain column
								// of the same name carries display text; e.g. accountId gives the
								// account name and accountId-value the account id.
								String owingUserIdTemp = resultEntity.getData().get(0).get("owningUser-value");
								owningUserId = owingUserIdTemp;

								String approverIdTemp = resultEntity.getData().get(0).get("approverId-value");
								approverId = approverIdTemp;

								String accountNameTemp = resultEntity.getData().get(0).get("accountId");
								accountName = accountNameTemp;

								String accountIdTemp = resultEntity.getData().get(0).get("accountId-value");
								accountId = accountIdTemp;

								String contactNameTemp = resultEntity.getData().get(0).get("contactId");
								contactName = contactNameTemp;

								String contactIdTemp = resultEntity.getData().get(0).get("contactId-value");
								contactId = contactIdTemp;

								String finishedStateTemp = resultEntity.getData().get(0).get("finished");
								finishedState = finishedStateTemp;

								String location = resultEntity.getData().get(0).get("location");
								locationData = resultEntity.getData().get(0).get("locationData");

								String tags = resultEntity.getData().get(0).get("tags");

								String relateIdTemp = resultEntity.getData().get(0).get("relateId-value");
								relateId = relateIdTemp;

								String relateRecord = resultEntity.getData().get(0).get("relateRecordContent");

								String approvalContent = resultEntity.getData().get(0).get("content");
								String atJobInfo = resultEntity.getData().get(0).get("sharingAt");

								// 附件和语音
								String attachFileUrlList = resultEntity.getData().get(0).get("attachmentFileUrl");
								attachFileUrlList = StringUtils2.removeEdges(attachFileUrlList, "|||");

								String attachFileSizes = resultEntity.getData().get(0).get("attachmentFileSizes");
								attachFileSizes = StringUtils2.removeEdges(attachFileSizes, "|||");

								String voiceFileUrlList = resultEntity.getData().get(0).get("voiceFileUrl");
								voiceFileUrlList = StringUtils2.removeEdges(voiceFileUrlList, "|||");

								String voiceDurations = resultEntity.getData().get(0).get("voiceDurations");
								voiceDurations = StringUtils2.removeEdges(voiceDurations, "|||");

								String isPrivateTemp = resultEntity.getData().get(0).get("isPrivate");
								isPrivate = isPrivateTemp;
								approvalType = systemTypeCode;

								owningUserText
										.setText(resultEntity.getData().get(0).get("owningUser"));

								if (createdOnText != null) {
									// Index 10 holds the separator after the date part, passed to
									// DateUtils together with the full string.
									String splitFlag = createdOn.substring(10, 11);
									DateUtils.setFriendlyTime(createdOnText, createdOn, splitFlag);
								}

                                describeText.setRichText(approvalContent, atJobInfo);

                                // 设置审批的状态 --- 拒绝、同意、等待、撤销
								if (finishedState.equals("-1")) {
									approvalStateText
											.setText(LanguageManager.translate("auditRefuse"));
									approvalStateText
											.setBackgroundResource(R.drawable.approval_fragment_item_approval_refuse_bg);
								} else if (finishedState.equals("1")) {
									approvalStateText
											.setText(LanguageManager.translate("auditAgree"));
									approvalStateText
											.setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
								} else if (finishedState.equals("0")) {
									approvalStateText
											.setText(LanguageManager.translate("toBeAudited"));
									approvalStateText
											.setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);
								} else if (finishedState.equals("2")) {
									approvalStateText
											.setText(LanguageManager.translate("auditCancelle"));
									approvalStateText
											.setBackgroundResource(R.drawable.approval_fragment_item_approval_cancel_bg);
								}

								setApprovalTypeTitle(systemTypeCode);

                                // Types 2, 3 and 4 show the time block when both begin and end
                                // times are present. Type 2 shows hours with a minus sign and type
                                // 3 with a plus, e.g. approvalHours 8 on type 2 reads -8 followed
                                // by the hour unit; type 4 shows the travel city, the cost wrapped
                                // in currency words, or both.
                                if (systemTypeCode == 2 || systemTypeCode == 3
										|| systemTypeCode == 4) {

                                    // 是否有开始时间和结束时间？
                                    if (beginTime != null
											&& !"".equals(beginTime)
											&& endTime != null && !"".equals(endTime)) {

										approvalTimeDetail.setVisibility(View.VISIBLE);

										String splitFlag = beginTime.substring(10, 11);
										String endSplitFlag = endTime.substring(10,11);

										DateUtils.setFriendlyTime(startDateText,beginTime, splitFlag);
										DateUtils.setFriendlyTime(endDateText,endTime, endSplitFlag);
                                    }

                                    if (systemTypeCode == 2 && approvalHours != null && !"".equals(approvalHours)) {

                                        // 请假
										travelPlaceText.setVisibility(View.GONE);
										travelCostText.setVisibility(View.GONE);
										workingHoursText.setVisibility(View.VISIBLE);
										workingHoursText.setText("-"
												+ approvalHours
												+ LanguageManager.translate("hourUnit"));

                                    } else if (systemTypeCode == 3 && approvalHours != null && !"".equals(approvalHours)) {

                                        // 加班
										travelPlaceText.setVisibility(View.GONE);
										travelCostText.setVisibility(View.GONE);
										workingHoursText.setVisibility(View.VISIBLE);
										workingHoursText.setText("+"
												+ approvalHours
												+ LanguageManager.translate("hourUnit"));

                                    } else if (systemTypeCode == 4) {

                                        // 出差
										workingHoursText.setVisibility(View.GONE);
                                        // 出差城市
										if (travelCity != null && !"".equals(travelCity) && (travelCost == null || "".equals(travelCost))) {
											travelPlaceText.setVisibility(View.VISIBLE);
											travelPlaceText.setText(travelCity);
                                        // 出差花费
										} else if (travelCost != null && !"".equals(travelCost) && (travelCity == null || "".equals(travelCity))) {
											travelCostText.setVisibility(View.VISIBLE);
											travelCostText.setText(LanguageManager.translate("travelExpense") + travelCost + LanguageManager.translate("yuan"));
                                        // 城市花费都有
										} else if (travelCity != null && !"".equals(travelCity) && travelCost != null && !"".equals(travelCost)) {
											travelPlaceText.setVisibility(View.VISIBLE);
											travelCostText.setVisibility(View.VISIBLE);
											travelPlaceText.setText(travelCity);
											travelCostText.setText(LanguageManager.translate("travelExpense") + travelCost + LanguageManager.translate("yuan"));
                                        }
                                    }

                                } else {
									approvalTimeDetail.setVisibility(View.GONE);
                                }

                                // 请款
                                if (systemTypeCode == 5 && expenseAmount != null && !"".equals(expenseAmount)) {

									// Type 5 shows the expense total here; the per-item rows come
									// from loadExpenseItems.
									expenseLayout.setVisibility(View.VISIBLE);
									expenseText.setText(expenseAmount);

                                } else {
									expenseLayout.setVisibility(View.GONE);
                                }
                                // 添加附件
                                if (attachFileUrlList != null && !"".equals(attachFileUrlList) &&
										attachFileSizes != null && !"".equals(attachFileSizes)) {

									attachGridLayout.setVisibility(View.VISIBLE);
									String[] attachUrls = attachFileUrlList.split(FileTransfer.tripleBarPattern);
									String[] attachNames = attachFileSizes.split(FileTransfer.tripleBarPattern);

									addAttachmentViews(attachUrls, attachNames, attachGridLayout);

                                } else {
									attachGridLayout.setVisibility(View.GONE);
                                }

                                // 客户
                                if ((accountName != null && !"".equals(accountName)) ||
										(contactName != null && !"".equals(contactName))) {

									// The customer row shows the account, the contact, or both
									// with the separator, depending on which names are non-empty.
									customerLayout.setVisibility(View.VISIBLE);

                                    // 客户的显示
                                    if (accountName != null && !"".equals(accountName) &&
											(contactName == null || "".equals(contactName))) {

										customerAccountText.setVisibility(View.VISIBLE);
										customerContactText.setVisibility(View.GONE);
										customerSplitText.setVisibility(View.GONE);

										customerAccountText.setText(accountName);

                                    } else if (contactName != null
											&& !"".equals(contactName)
											&& (accountName == null || "".equals(accountName))) {

										customerAccountText.setVisibility(View.GONE);
										customerContactText.setVisibility(View.VISIBLE);
										customerSplitText.setVisibility(View.GONE);

										customerContactText.setText(contactName);

                                    } else if (contactName != null && !"".equals(contactName) && (accountName != null && !"".equals(accountName))) {

										customerAccountText.setVisibility(View.VISIBLE);
										customerContactText.setVisibility(View.VISIBLE);
										customerSplitText.setVisibility(View.VISIBLE);

										customerAccountText.setText(accountName);
										customerContactText.setText(contactName);
                                    }

                                } else {
									customerLayout.setVisibility(View.GONE);
                                }

                                // 地点
                                if (location != null && !"".equals(location)) {
									locationLayout.setVisibility(View.VISIBLE);
									locationText.setText(location);
                                } else {
									locationLayout.setVisibility(View.GONE);
                                }

                                // 标签
                                if (tags != null && !"".equals(tags)) {
									tagLayout.setVisibility(View.VISIBLE);
									tagsText.setText(tags);
                                } else {
									tagLayout.setVisibility(View.GONE);
                                }

                                // 关联记录
                                if (relateId != null && !"".equals(relateId)) {
									relateRecordLayout.setVisibility(View.VISIBLE);
									// Parts of relateRecordContent joined by ::: are shown with a
									// dash, e.g. A:::B reads A - B; the row appears only when
									// relateId is non-empty.
									relateRecordText.setText(relateRecord.replace(":::"," - "));
                                } else {
									relateRecordLayout.setVisibility(View.GONE);
                                }

                                // 添加审批人
								approverText.setText(resultEntity.getData().get(0).get("approverId"));

                                // 添加图片附件
                                if (photoFileUrlList != null && !"".equals(photoFileUrlList)) {
									photoGridView.setVisibility(View.VISIBLE);
									String[] tempUrls = photoFileUrlList.split(FileTransfer.tripleBarPattern);

									bindPhotoGrid(tempUrls, photoGridView);

                                } else {
									photoGridView.setVisibility(View.GONE);
                                }

                                // 报价金额
                                if (systemTypeCode == 6 || systemTypeCode == 7) {

                                    // 有报价金额就显示
                                    if (quoteAmount != null && !"".equals(quoteAmount)) {
										// Types 6 and 7 show the amount with thousands separators
										// between the currency symbol and the unit word.
										quoteAmountText.setVisibility(View.VISIBLE);
										quoteAmountText.setText(LanguageManager.translate("symbolOfRMB")
												+ formatThousands(quoteAmount)
												+ LanguageManager.translate("yuan"));
                                    } else {
										quoteAmountText.setVisibility(View.GONE);
                                    }

                                } else {
									quoteAmountText.setVisibility(View.GONE);
                                }

                                // 显示声音文件
                                if ((voiceFileUrlList != null && !"".equals(voiceFileUrlList) && voiceDurations != null && !"".equals(voiceDurations) )) {

									voiceGridLayout.setVisibility(View.VISIBLE);

									String[] tempUrls = voiceFileUrlList.split(FileTransfer.tripleBarPattern);
									String[] voiceDurationString = voiceDurations.split(FileTransfer.tripleBarPattern);

                                    addVoiceViews(tempUrls, voiceDurationString, voiceGridLayout);

                                } else {
									voiceGridLayout.setVisibility(View.GONE);
                                }

                                // 加载头像
								loadHeadImage(headImgUrl, headImg);
							} else {
								Toast.makeText(
										ApprovalDetailActivity.this,
										LanguageManager.translate("recordHadBeenDeletedOrPermissionDenied"),
										Toast.LENGTH_SHORT).show();
								// The loading dialog is dismissed here because loadApprovalCounts,
								// which normally closes it, is not started on this path.
								finish();
								ActivityTransitions
										.exitTransition(ApprovalDetailActivity.this);
								DialogUtils.dismissLoading();
							}
						}
					}
				});
	}

	/**
	 * 每3位数处理，逗号分隔
	 */
	private String formatThousands(String approverAmount) {
		// Reverses the string, cuts it into groups of three characters with a comma after each,
		// drops a trailing comma and reverses back. E.g. 1234567 reverses to 7654321, groups to
		// 765,432,1 and returns 1,234,567; 123456 groups to 654,321, with the trailing comma
		// removed, and returns 123,456. Every character counts toward a group, digit or not.
		String reverse = reverseString(approverAmount);
		String string = "";
		for (int i = 0; i < reverse.length(); i++) {
			if (i * 3 + 3 > reverse.length()) {
				string += reverse.substring(i * 3, reverse.length());
				break;
			}
			string += reverse.substring(i * 3, i * 3 + 3) + ",";
		}
		if (string.endsWith(",")) {
			string = string.substring(0, string.length() - 1);
		}
		return reverseString(string);
	}

	/**
	 * 字符串翻转，如 1234 -> 4321
	 */
	private String reverseString(String s) {
		char[] arr = s.toCharArray();
		StringBuffer tempSb = new StringBuffer();
		for (int i = arr.length - 1; i >= 0; i--) {
			tempSb = tempSb.append(arr[i]);
		}
		return tempSb.toString();
	}

	/** 加载并显示费用明细 */
	public void loadExpenseItems() {
		// Loads up to 20 expense items of this approval and appends one inflated row per item to
		// the flow container, recording each id for later deletion. The container is not cleared
		// here; reloadAfterResult clears it and the id list when the detail is reloaded.
		RequestParams params = new RequestParams();
		params.put("firstResult", String.valueOf(0));
		params.put("maxResults", String.valueOf(20));
		params.put("entityName", "ExpenseItem");
		params.put("fieldNames",
				"expenseItemId@@@itemName@@@itemAmount@@@description");
		params.put("criteria", String.format("(approvalId='%s')", escapeCriteriaValue(approvalId)));

		HttpUtils.request(
				"mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {

						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(
									ApprovalDetailActivity.this,
									JsonUtils.getErrorMessage(content, ""));
						} else {
							DynamicListViewJsonEntity resultEntity = JsonUtils
									.toDynamicListViewEntity(content);

							if (resultEntity.getData().size() != 0) {
								expenseDetailLayout.setVisibility(View.VISIBLE);
							}

							for (int i = 0; i < resultEntity.getData().size(); i++) {
								String viewItemId = resultEntity.getData().get(i).get("expenseItemId");
								String viewItemName = resultEntity.getData().get(i).get("itemName");
								String viewItemAmount = resultEntity.getData().get(i).get("itemAmount");
								String viewItemDescribe = resultEntity.getData().get(i).get("description");

								// 添加组件
								View view = getLayoutInflater()
										.inflate(
                                                R.layout.approval_detail_activity_amount_detail_item,null);

								TextView amountProjectText = (TextView) view
										.findViewById(R.id.approval_detail_activity_amount_detail_item_amount_project);
								TextView amountCountText = (TextView) view
										.findViewById(R.id.approval_detail_activity_amount_detail_item_amount_count);
								TextView amountDescribeText = (TextView) view
										.findViewById(R.id.approval_detail_activity_amount_detail_item_amount_describe);
								TextView amountIdText = (TextView) view
										.findViewById(R.id.approval_detail_activity_amount_detail_item_id);

								amountProjectText
										.setText(viewItemName);
								amountCountText
										.setText(viewItemAmount);
								amountDescribeText
										.setText(viewItemDescribe);
								amountIdText.setText(viewItemId);
								expenseDetailContainer
										.addView(
                                                view,
                                                expenseDetailContainer.getChildCount());

								expenseItemIds.add(viewItemId);
							}
						}
					}
				});
	}

	/** Doubles single quotes so the value stays inside its quoted criteria literal. */
	private static String escapeCriteriaValue(String value) {
		// E.g. a'b becomes a''b; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	private void initData() {
		// The loading dialog opened here stays up through the privilege and detail requests and is
		// closed when loadApprovalCounts answers, or on the record-missing path.
		DialogUtils.createLoading(this).show();
		approvalId = getIntent().getStringExtra("approvalId");
		approvalParam = getIntent().getStringExtra("approvalParam");
		// approvalId is both the object of the privilege check and the record every later request
		// uses.
		checkPrivileges(approvalId);
	}

	private void applyModeVisibility() {
		// approvalParam chooses the first list shown: both comment modes and the message mode show
		// the merged timeline, the share mode shows sharing history with no marker dot, and the
		// history mode shows history only; any other value loads no list. approvalParam must be
		// non-null here.
		if (approvalParam.equals("approvalCommentParam")
				|| approvalParam.equals("ApprovalDetailMsgParam")) {
			commentPoint.setVisibility(View.VISIBLE);
			historyPoint.setVisibility(View.GONE);
			showComments();
		} else if (approvalParam.equals("approvalNOCommentParam")) {
			commentPoint.setVisibility(View.VISIBLE);
			historyPoint.setVisibility(View.GONE);
			showComments();
		} else if (approvalParam.equals("approvalShareParam")) {
			historyPoint.setVisibility(View.GONE);
			commentPoint.setVisibility(View.GONE);
			loadSharingHistory();
		} else if (approvalParam.equals("approvalHistoryParam")) {
			historyPoint.setVisibility(View.VISIBLE);
			commentPoint.setVisibility(View.GONE);
			loadApprovalHistory();
		}
	}

	/** Opens home page for a specific user. */
	private void openUserHomePage(String id) {
		Intent myHomePageIntent = new Intent(this, MyHomePageActivity.class);
		myHomePageIntent.putExtra("userId", id);
		startActivity(myHomePageIntent);
		ActivityTransitions.enterTransition(this);
	}

	/** 根据附件的url和尺寸集合，向LinearLayout加入AttachView */
	private void addAttachmentViews(String[] attachUrls, String[] attachSizes,
                                    LinearLayout layout) {
		// Clears the layout first so rebinding a recycled row does not stack views. Each URL pairs
		// with the size at the same index, which must parse as a long; tapping a view downloads
		// and opens that file.
		if (layout != null) {
			layout.removeAllViews();
		}

		for (int i = 0; i < attachUrls.length; i++) {
			final AttachView attachView = new AttachView(
                    this);
			attachView.setAttachUrl(attachUrls[i]);
			attachView.setFileSize(Long.parseLong(attachSizes[i]));
			attachView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = ((AttachView) v).getAttachUrl();
					downloadAttachment(url);
				}
			});
			layout.addView(attachView);
		}
	}

	/** 下载文件 */
	private void downloadAttachment(String url) {
		// Downloads into the tempAttachment location; the progress dialog appears on the first
		// progress callback and is dismissed on success or failure, and on success the file is
		// opened as a temporary file.
		FileTransfer.downloadFile(this, url, "tempAttachment", null,
				new BytesCallback() {
			@Override
			public void onSuccess(byte[] bytes, String localPath) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				openAttachmentFile(localPath, true);
			}
		}, new TransferFailureListener() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] b, Throwable error) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				ToastUtils.showToast(
                        ApprovalDetailActivity.this,
                        LanguageManager.translate("fileDownloadFailed"));
			}
		}, new TransferProgressListener() {
			@Override
			public void onProgress(int bytesWritten, int totalBytes) {
				if (progressDialog == null) {
					progressDialog = DialogUtils.showLoadingAndShow(
                            ApprovalDetailActivity.this, false);
				}
			}
		}, false, null);
	}

	/** 打开文件 */
	private void openAttachmentFile(String localUrl, boolean temp) {
		FileOpener fo = new FileOpener(this);
		fo.openFile(this, localUrl, temp);
	}

	/** 绑定照片的gridview */
	private void bindPhotoGrid(final String[] photoUrls, GridView gridView) {
		// A tap opens the full-image viewer with the whole URL array and the tapped index, so the
		// viewer can page through all photos of that entry.
		final EventListPhotoGridViewAdapter adapter = new EventListPhotoGridViewAdapter(
				this, photoUrls);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // 点击一个，能放大一个
				Intent intent = new Intent(ApprovalDetailActivity.this,
                        EventBigImgsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("photoUrls", photoUrls);
				startActivity(intent);
			}
		});
	}

	/**
	 * Rebuilds the layout with one voice view per URL, taking the duration at the same index; the
	 * durations array needs at least as many entries as URLs.
	 */
	private void addVoiceViews(String[] voiceUrls, String[] voiceTimes,
                               LinearLayout layout) {
		if (layout != null) {
			layout.removeAllViews();
		}

		for (int i = 0; i < voiceUrls.length; i++) {
			final VoiceView voiceView = new VoiceView(this);
			voiceView.setVoiceDuration(voiceTimes[i]);
			voiceView.setVoiceUrl(voiceUrls[i]);

			voiceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView iconImg = voiceView.getIconImg();
					String voiceUrl = voiceView.getVoiceUrl();
					playVoice(voiceUrl, iconImg);
				}
			});
			layout.addView(voiceView);
		}

	}

	/**
	 * Plays from the tempVoice cache when a local copy exists, otherwise downloads into that cache
	 * first and plays on success. The player is built once, with the first icon tapped, and
	 * reused; each call gives it a fresh animator bound to the icon just tapped.
	 */
	private void playVoice(String url, ImageView iconImg) {
		String localPath = FileCacheUtils.getExistingFilePath(
				"tempVoice", url);
		
		if (voicePlayer == null) {
			voicePlayer = new VoicePlayer(iconImg);
		}
	
		voicePlayerTarget = new VoiceIconAnimator(iconImg);

        // 如果有本地的路径，直接从本地加载
		if (localPath != null) {
			voicePlayer.startPlayback(localPath, voicePlayerTarget);
        // 如果没有，网络下载声音文件
		} else {
			FileTransfer.downloadFile(this, url, "tempVoice", null,
					new BytesCallback() {
						@Override
						public void onSuccess(byte[] bytes, String localPath) {
							voicePlayer.startPlayback(localPath, voicePlayerTarget);
						}
					}, null, null, false, null);
		}
		
	}

    /** 加载头像 */
	private void loadHeadImage(String headImgUrl, ImageView imageView) {
		// Tags the view with the encoded URL before loading, and falls back to the default avatar
		// on error; a null or empty URL shows the default avatar directly.
		if (headImgUrl != null && !"".equals(headImgUrl)) {
			imageView.setTag(FileTransfer
					.encodeFileUrl(headImgUrl));
			ImageLoader.displayImageWithError(this, imageView,headImgUrl, R.drawable.default_avatar, R.drawable.default_avatar);
		} else {
			imageView.setImageResource(R.drawable.default_avatar);
		}
	}

	/** show the approvalType according to different approvalTypeCode */
	private void setApprovalTypeTitle(int approvalTypeCode) {
		// Codes 1 to 7 set both the top title and the type label; any other code leaves both
		// unchanged.
		switch (approvalTypeCode) {
		case 1: {
            // general
			topTitleText.setText(LanguageManager.translate("generalApproval"));
			approvalTypeText.setText(LanguageManager.translate("generalApproval"));
			break;
		}
		case 2: {
            // leave
			topTitleText.setText(LanguageManager.translate("leaveApproval"));
			approvalTypeText.setText(LanguageManager.translate("leaveApproval"));
			break;
		}
		case 3: {
            // overtime
			topTitleText.setText(LanguageManager.translate("overtimeApproval"));
			approvalTypeText.setText(LanguageManager.translate("overtimeApproval"));
			break;
		}
		case 4: {
            // business trip
			topTitleText.setText(LanguageManager.translate("businessTravelApproval"));
			approvalTypeText.setText(LanguageManager.translate("businessTravelApproval"));
			break;
		}
		case 5: {
            // expense
			topTitleText.setText(LanguageManager.translate("costApproval"));
			approvalTypeText.setText(LanguageManager.translate("costApproval"));
			break;
		}
		case 6: {
            // quote
			topTitleText.setText(LanguageManager.translate("quoteApproval"));
			approvalTypeText.setText(LanguageManager.translate("quoteApproval"));
			break;
		}
		case 7: {
            // contract
			topTitleText.setText(LanguageManager.translate("contractApproval"));
			approvalTypeText.setText(LanguageManager.translate("contractApproval"));
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		// Dispatches on the request and result codes of screens started here: 1019/1100 from
		// sharing keeps the chosen users or units, 1016/1017 reloads sharing history, 1011 from
		// edit reloads the detail, 2008 applies an approver's decision, 1018 with RESULT_OK
		// submits to the picked contact, and 2010 refreshes comments and counts.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1019 && resultCode == 1100) {// 分享回传
			// The share screen reports whether users or business units were chosen, and the
			// matching id and name lists are kept in fields.
			shareParam = data.getStringExtra("shareParam");
			StringBuffer sb = new StringBuffer();
            // 添加分享到评论的内容
			if (shareParam != null && !"".equals(shareParam)) {
				if (shareParam.equals("user")) {
					sb.delete(0, sb.length());
					userIdList = data.getStringArrayListExtra("userIdsList");
					displayNameList = data.getStringArrayListExtra("displayNameList");
				} else if (shareParam.equals("bizUnit")) {
					sb.delete(0, sb.length());
					bizUnitIdList = data.getStringArrayListExtra("bizUnitIdsList");
					bizUnitNameList = data.getStringArrayListExtra("bizUnitNameList");
				}
				commentContentEdit.setText(commentContentEdit.getText()
						.toString() + sb.toString());
			}
		}
		if (resultCode == 1017 && requestCode == 1016) {
			loadSharingHistory();
		}
		// The 1011 and 2008 checks look at the result code alone; the 1018 and 2010 handling below
		// runs only when neither of them matched.
		if (resultCode == 1011) {
			editedFlag = true;
			reloadAfterResult();
		} else if (resultCode == 2008) {
			hideHistoryPoints();

			// agree sets state 1 and refuse sets -1; wait shows the pending badge but leaves
			// finishedState unchanged.
			String flag = data.getStringExtra("suggest");
            // 同意
			if (flag.equals("agree")) {
				finishedState = "1";
				approvalStateText.setText(LanguageManager
						.translate("auditAgree"));
				approvalStateText
						.setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
            // 拒绝
			} else if (flag.equals("refuse")) {
				finishedState = "-1";
				approvalStateText.setText(LanguageManager
						.translate("auditRefuse"));
				approvalStateText
						.setBackgroundResource(R.drawable.approval_fragment_item_approval_refuse_bg);
            // 重新审批
			} else if (flag.equals("wait")) {
				approvalStateText.setText(LanguageManager
						.translate("toBeAudited"));
				approvalStateText
						.setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);
			}
			historyPoint.setVisibility(View.VISIBLE);
			loadApprovalHistory();
			stateChangedFlag = true;
		} else {
			// 提交审批
			if (requestCode == 1018 && resultCode == RESULT_OK) {
				// The picker returns its selection as JSON; the loop keeps the last contact, so
				// with several picked only the last becomes the approver, and with none picked
				// empty strings are sent.
				String list = data.getStringExtra("list");
				List<ContactBean> contactList = new ArrayList<ContactBean>();
				contactList = new Gson().fromJson(list,
						new TypeToken<List<ContactBean>>() {
						}.getType());
				String approverName = new String();
				String approverId = new String();
				for (ContactBean contact : contactList) {
					approverId = contact.getUserId();
					approverName = contact.getDisplayName();
				}
				updateApprovalState("0", approverId, approverName);
			}
			if (resultCode == 2010) {
				showComments();
				loadApprovalCounts();
			}
		}
	}

	private void reloadAfterResult() {
		// Re-reads the id and type extras from the launching intent and reloads the detail with
		// the edited values.
		approvalId = getIntent().getStringExtra("approvalId");
		approvalType = getIntent().getIntExtra("approvalType", 0);
		getIntent().getStringExtra("eventMsgParam");
		loadApprovalDetail();

		// The old expense ids and rows are cleared so that loadExpenseItems, called from the
		// detail response, does not add to them.
		expenseItemIds.clear();
		expenseDetailContainer.removeAllViews();
	}

	/**
	 * Replaces the shared list's adapter with the sharing history of this approval and resizes the
	 * list; an error response only shows a toast.
	 */
	private void loadSharingHistory() {
		RequestParams params = new RequestParams();
		params.put("objectId", approvalId);
		HttpUtils.request("mobileApp/getSharingHistory",params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						if (JsonUtils.hasError(content)) {
							ToastUtils.showToast(ApprovalDetailActivity.this,
									JsonUtils.getErrorMessage(content, ""));
						} else {
							List<SharingHistory> shareList = JsonUtils.fromJsonList(content, SharingHistory.class);
							EventShareAdapter adapter = new EventShareAdapter(ApprovalDetailActivity.this, shareList);
							listView.setAdapter(adapter);
							emptyView.setText(LanguageManager.translate("forTheTimeBeingTheresNothingDear"));
							setListViewHeight(listView);
							listView.setEmptyView(emptyView);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Releases this activity from the emoji manager before the superclass teardown.
		EmojiManager.getInstance().release(this);
		super.onDestroy();
	}

}
