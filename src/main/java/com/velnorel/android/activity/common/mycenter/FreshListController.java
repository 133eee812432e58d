/*
 * Drives a pull-to-refresh, paged XListView of feed posts. It posts the list query to
 * mobileApp/queryListView, wraps the returned rows in a DynamicListViewAdapter and fills each row
 * through bindItemHeader and then bindItemBody, which choose sections by the row's freshType
 * (share, reward, vote, notice or report). Paging state lives in pageOffset and items: loadPage
 * grows or replaces them, and the like, vote and delete actions edit rows in place before asking
 * the adapter to redraw. Row clicks go through a map of view keys to listeners that open detail,
 * map, account, contact or user screens, toggle likes, or check comment privilege first.
 * loadFreshList must run before any row is bound, because it creates expandedIds and listAdapter,
 * which later calls use.
 */
package com.velnorel.android.activity.common.mycenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.emoji.EmojiManager;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.addressbook.DetailsUserDataActivity;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.dynamic.FreshDetailActivity;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.map.ShowAddressOnMapActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.EventListPhotoGridViewAdapter;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.crm.fresh.FreshVoteListAdapter;
import com.velnorel.android.adapter.crm.fresh.FreshVoteListAdapter.OnVoteSuccessListener;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.RelateRecordInfo;
import com.velnorel.android.model.crm.fresh.FreshReportContent;
import com.velnorel.android.model.crm.fresh.FreshVoteOptionEntity;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DateUtils2;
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
import com.velnorel.android.widget.BaseListAdapter;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.multimedia.AttachView;
import com.velnorel.android.widget.multimedia.VoiceView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 干货的适配器类
 * 
 */
public class FreshListController extends BaseListAdapter implements
		OnVoteSuccessListener {
	// 加载显示的对话框
	private Dialog loadingDialog;

	// 列表界面Adapter
	private DynamicListViewAdapter listAdapter;

	// 干货json数据
	private DynamicListViewJsonEntity listData;
	/**
	 * Rows currently shown. They are taken from listData.getData() on each full load, appended to
	 * on load-more and edited in place by refreshItem.
	 */
	private List<Map<String, String>> items;

	// 标签
	private GoogleIconTextView tagIcon;
	/**
	 * bindItemHeader looks these row views up and bindItemBody reads them for the tag, location
	 * and time rows. They are overwritten on every bind, so they only hold the views of the last
	 * bound row.
	 */
	private TextView tagsView;

	// 位置
	private TextView locationView;
	private GoogleIconTextView signInIcon;

	private TextView createdOnView;
	/**
	 * Set from the most recent privilege check reply and read right after being set in
	 * checkCommentPrivilege.
	 */
	private boolean hasCommentPrivilege;

	/**
	 * 绑定关联记录URL
	 */
	private String createRelatedUrl = "mobileApp/createRelatedActivity";

	/**
	 * 解绑关联记录URL
	 */
	private String deleteRelatedUrl = "mobileApp/deleteRelatedActivity";

	/**
	 * 实体名
	 */
	private String likeEntityName = "MyLike";

	/**
	 * 分页查询的起始位置
	 */
	private int pageOffset = 0;

	/**
	 * Created on the first voice tap and then kept, so every later clip plays through this one
	 * player.
	 */
	private VoicePlayer voicePlayer;
	/**
	 * Rebuilt on every voice tap so the playback animation follows the icon of the clip just
	 * tapped.
	 */
	private VoiceIconAnimator voiceImageLoader;

	/**
	 * 记录点赞时间，用于防止连续点击造成的多次点赞Http消息
	 */
	private long lastLikeClickTime = 0;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * 		上下文
	 * @param url
	 * 		url
	 * @param key
	 * 		参数
	 * @param listView
	 * 		列表
	 */
	public FreshListController(Context context, String url, String key,
			XListView listView) {
		// The fourth argument is the literal "modifiedOn", the same literal bindItemBody tests
		// getAction() against when it picks which timestamp to show.
		super(context, url, key, "modifiedOn", listView);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// This controller receives onRefresh and onLoadMore, and both go through loadPage.
		listView.setXListViewListener(this);
		// Blocking descendant focus keeps the clickable children inside a row from taking focus
		// from the list itself.
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		listView.setFastScrollEnabled(true);
		listView.setSelector(R.color.transparent);
		listView.setBackgroundResource(R.color.main_viewgroup_bg);
		listView.setDivider(null);
	}

	@Override
	public View createView() {
		// Returns the list view at once; the rows arrive later in the asynchronous success
		// callback.
		return loadFreshList();
	}

	/**
	 * Holds the activityIds whose voter or reader name panel is expanded, used as a set with the
	 * value "1". bindItemBody reads it so an expanded panel stays open when its row is rebound.
	 * loadFreshList recreates it and pull-to-refresh clears it.
	 */
	private Map<String, String> expandedIds;
	/**
	 * 加载核心方法
	 * 
	 * @return
	 */
	public XListView loadFreshList() {
		// Must exist before any row binds, since bindItemBody calls containsKey on it with no null
		// check.
		expandedIds = new HashMap<String, String>();
		pageOffset = 0;
		RequestParams params = new RequestParams();
		// The first page always starts at record 0 with 20 rows, and loadPage keeps pageOffset in
		// step by adding 20 per load-more.
		params.put("firstResult", pageOffset);
		params.put("maxResults", String.valueOf(20));
		params.put("entityName", getUrl());
		// Field names are joined with @@@. loadPage and refreshItem send the same list, so a row
		// loaded by any of the three calls carries the same keys.
		params.put(
				"fieldNames",
				"location@@@content@@@createdOn@@@modifiedOn@@@systemTypeCode@@@principalId@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl@@@reminderTime@@@owningUser@@@endTime@@@beginTime@@@commentCount@@@sharingCount@@@todoCount@@@taskCount@@@likeCount@@@attachmentCount@@@locationData@@@tags@@@createdBy@@@reminderMinutes@@@accountId.shortName@@@owningUser@@@goldRewardCount@@@deadline@@@freshType@@@askRewardValue@@@askRewardUser@@@voteOptions@@@voteType@@@voteMultLimit@@@votePrivate@@@voteDeadline@@@noticeIsReceipt@@@noticeDeadline@@@reportApprover@@@reportStartTime@@@reportEndTime@@@reportStatus@@@askUserAndUnit@@@voteUserAndUnit@@@voteSuccessUserAndUnit@@@noticeUserAndUnit@@@noticeReceiptUserAndUnit@@@noticeReadUserAndUnit@@@noticeDeadlineSel@@@reportTimeSel");
		// refreshItem replaces these criteria with a filter on a single activityId.
		params.put("criteria", getKey());

		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);
						// Server-side errors arrive as a successful HTTP response, so they are
						// detected from the body and shown as a toast. No adapter is installed in
						// that case.
						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorMessage(response, ""));
							return;
						}
						listData = JsonUtils.toListEntity(response);
						// The adapter calls this for each row, and binding always runs the header
						// step before the body step.
						final OnGetViewListener2 handler = new OnGetViewListener2() {
							@Override
							public void onGetView(int position, View itemView,
									ViewGroup parent, Map<String, String> infoRecord) {
								bindItemHeader(itemView, infoRecord);
							}
						};

						// 没有数据
						if (listData.getData().size() == 0) {
							// An empty result installs a no-data view as the list's empty view,
							// which the list shows while the adapter has no rows.
							View view = LayoutInflater.from(getContext())
									.inflate(R.layout.page_no_data_tips, null);
							TextView noDataRemind = (TextView) view
									.findViewById(R.id.page_no_data_remind);
							noDataRemind.setText(LanguageManager
									.translate("temporarilyNoData"));
							getListView().setEmptyView(view);
						}
						// 少于一页
						if (listData.getData().size() < 20) {
							// Fewer than 20 rows means there is no further page, so the load-more
							// footer is switched off. For example, 7 rows end paging at once.
							getListView().setNoMoreData();
						}

						// The "fresh_list_inform_" prefix matches the keys used in
						// setItemClickListeners. listAdapter must be assigned before that method
						// runs, because it installs the listener map on this adapter.
						listAdapter = new DynamicListViewAdapter(getContext(),
								listData, "fresh_list_inform_",
								R.layout.fresh_list_view_item_layout, null,
								null, handler);

						// 设置列表项元素监听
						setItemClickListeners();
						// 保存列表项数据
						items = listData.getData();
						// 设置Adapter
						getListView().setAdapter(listAdapter);
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							byte[] responseBody, Throwable error) {
					}

				});
		return getListView();
	}

	/**
	 * 设置动态列表项元素的监听
	 */
	private void setItemClickListeners() {
		// Maps item control keys to handlers. Several keys share one listener, so an icon, its
		// count and the layout around them all act the same.
		Map<String, ItemClickListener> clickListenerMap = new HashMap<String, ItemClickListener>();
		// 定位
		ItemClickListener locationListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> infoRecord) {
				String address = null;
				Float longitude = null;
				Float latitude = null;
				String searchType = "";
				// When locationData is present it wins over the free-text location.
				String locationData = infoRecord.get("locationData");
				String location = infoRecord.get("location");
				String accountName = infoRecord.get("accountId");
				if (locationData != null && !locationData.equals("")) {
					// locationData is split on a comma into longitude and then latitude. For
					// example, "10.5,20.25" gives longitude 10.5, latitude 20.25 and a coordinate
					// search.
					longitude = Float.valueOf(locationData.split(",")[0]);
					latitude = Float.valueOf(locationData.split(",")[1]);
					searchType = "CoordinateSearch";
				} else {
					// Without coordinates, the map screen searches by the address text instead.
					address = location;
					searchType = "AddressSearch";
				}

				Intent intent = new Intent(getContext(),
						ShowAddressOnMapActivity.class);
				if (searchType.equals("CoordinateSearch")) {
					intent.putExtra("longitude", longitude);
					intent.putExtra("latitude", latitude);
				} else {
					intent.putExtra("address", address);
				}
				// 设置查询的方式
				intent.putExtra("accountName", accountName);
				intent.putExtra("searchType", searchType);
				getContext().startActivity(intent);
				// The cast requires the controller's context to be an Activity, and the other
				// navigation helpers here rely on the same cast.
				ActivityTransitions.applyOpenTransition((Activity) getContext());
			}
		};
		// 事件
		ItemClickListener eventListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> infoRecord) {
				String activityId = infoRecord.get("activityId");
				// A tap on the row and a tap on the type icon both open the detail screen in
				// eventMsgParam mode.
				openFreshDetail("eventMsgParam", activityId);
			}
		};
		// 点赞
		ItemClickListener likeListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> infoRecord) {
				// Clicks within 1000 ms of the last accepted one are dropped, and a dropped click
				// does not move the timestamp. For example, taps at 0 s, 0.6 s and 1.2 s send
				// requests only for the first and the third.
				if (System.currentTimeMillis() - lastLikeClickTime > 1000) {
					lastLikeClickTime = System.currentTimeMillis();
					String activityId = infoRecord.get("activityId");
					// A myLikeFlag of "0" means the post is not yet liked, so the tap likes it.
					// Any other value unlikes it using the stored myLikeId, which setLike filled
					// in on success.
					if (infoRecord.get("myLikeFlag").equals("0")) {
						setLike(activityId, "1");
					} else {
						cancelLike(activityId, "0",
								infoRecord.get("myLikeId"));
					}
				}
			}
		};
		// 客户
		ItemClickListener accountIdListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> infoRecord) {
				// A "-value" suffix holds the record id, while the bare key holds its display
				// name. Contact, owner, approver, reward-winner and related-record fields follow
				// the same rule.
				String accountId = infoRecord.get("accountId-value");
				String accountName = infoRecord.get("accountId");
				Intent intent = new Intent(getContext(),
						AccountHomePageActivity.class);
				intent.putExtra("accountId", accountId);
				intent.putExtra("accountName", accountName);
				getContext().startActivity(intent);
				ActivityTransitions.applyOpenTransition((Activity) getContext());
			}
		};
		// 联系人
		ItemClickListener contactIdListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> infoRecord) {
				String accountId = infoRecord.get("accountId-value");
				String contactId = infoRecord.get("contactId-value");
				String contactName = infoRecord.get("contactId");
				String accountName = infoRecord.get("accountId");
				Intent intent = new Intent(getContext(),
						ContactHomePageActivity.class);
				intent.putExtra("accountId", accountId);
				intent.putExtra("accountName", accountName);
				intent.putExtra("contactId", contactId);
				intent.putExtra("contactName", contactName);
				getContext().startActivity(intent);
				ActivityTransitions.applyOpenTransition((Activity) getContext());
			}
		};
		// 头像和姓名，查看用户资料
		ItemClickListener headImgListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> infoRecord) {
				String owningUser = infoRecord.get("owningUser-value");
				openUserHomePage(owningUser);
			}
		};
		// 关联记录，打开详情
		ItemClickListener relateRecordListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> infoRecord) {
				openRelateRecord(infoRecord);
			}
		};
		// 评论，打开详情
		ItemClickListener commentListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> infoRecord) {
				// Both values are parsed before the id check, so a row needs numeric commentCount
				// and systemTypeCode strings even to reach the privilege check.
				int commentCount = Integer.parseInt(infoRecord
						.get("commentCount"));
				String activityId = infoRecord.get("activityId");
				int systemTypeCode = Integer.parseInt(infoRecord
						.get("systemTypeCode"));
				// A tap on the comment area goes through the server privilege check instead of
				// opening the detail screen directly.
				if (!"".equals(activityId) && activityId != null) {
					checkCommentPrivilege(activityId, systemTypeCode,
							commentCount);
				}

			}
		};
		// 任务
		ItemClickListener viewTodoMsgListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> infoRecord) {
				String activityId = infoRecord.get("activityId");
				openFreshDetail("todoMsgParam", activityId);
			}
		};

		// 干货详情，打开详情
		ItemClickListener freshDetailListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> infoRecord) {
				String activityId = infoRecord.get("activityId");
				// A tap on the reward area opens the detail screen with the goldRewardParam mode
				// string.
				openFreshDetail("goldRewardParam", activityId);
			}
		};


		ItemClickListener reportApproverListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> infoRecord) {
				String approverId = infoRecord.get("reportApprover-value");
				openUserHomePage(approverId);
			}
		};

		// 打赏用户点击
		ItemClickListener askRewardUserListener = new ItemClickListener() {
			public void onClick(View view, Map<String, String> infoRecord) {
				String userId = infoRecord.get("askRewardUser-value");
				openUserHomePage(userId);
			}
		};

		// 定位
		clickListenerMap.put("fresh_list_inform_visit_lay", locationListener);
		// 动态图标点击
		clickListenerMap.put("fresh_list_inform_systemTypeCode", eventListener);
		// 点击item，打开详情
		clickListenerMap.put("fresh_list_inform_item_click", eventListener);
		// 喜欢
		clickListenerMap.put("fresh_list_inform_like", likeListener);
		// The like icon, its layout and the like count share the throttled like listener, so a tap
		// on any of them toggles at most once per second.
		clickListenerMap.put("fresh_list_inform_like_lay", likeListener);
		clickListenerMap.put("fresh_list_inform_LikeCount", likeListener);
		// 客户
		clickListenerMap.put("fresh_list_inform_tvAccountId",
				accountIdListener);
		// 联系人
		clickListenerMap.put("fresh_list_inform_tvContactId",
				contactIdListener);
		// 查看用户信息
		clickListenerMap.put("fresh_list_inform_head_img", headImgListener);
		// The avatar and the creator name both open the owner's profile.
		clickListenerMap.put("fresh_list_inform_tvCreated", headImgListener);
		// 关联记录
		clickListenerMap.put("fresh_list_inform_relate_record_title",
				relateRecordListener);
		clickListenerMap.put("fresh_list_inform_tvRelateRecord",
				relateRecordListener);
		// 任务
		clickListenerMap.put("fresh_list_inform_more_Img",
				viewTodoMsgListener);
		clickListenerMap.put("fresh_list_inform_moreCount",
				viewTodoMsgListener);
		clickListenerMap.put("fresh_list_inform_moreMsg_lay",
				viewTodoMsgListener);

		// 评论
		clickListenerMap.put("fresh_list_inform_comment", commentListener);
		clickListenerMap.put("fresh_list_inform_CommentCount",
				commentListener);
		clickListenerMap.put("fresh_list_inform__comment_lay",
				commentListener);

		// 干货
		clickListenerMap.put("fresh_list_inform_reward_lay",
				freshDetailListener);

		// The report approver and reward winner names open the profile of the id stored under
		// their "-value" key.
		clickListenerMap.put("fresh_list_inform_item_user_tv",
				reportApproverListener);
		clickListenerMap.put("fresh_list_inform_gold_gainer_tv",
				askRewardUserListener);
		// 设置监听
		listAdapter.setOnItemControlClickListenerMap(clickListenerMap);
	}

	/**
	 * 打开关联记录详情页面
	 * 
	 * @param infoRecord
	 */
	protected void openRelateRecord(Map<String, String> infoRecord) {
		// The relateId is sent to getRelateRecordInfo, and the prefix of the entityId in the reply
		// decides which screen opens.
		final String relateId = infoRecord.get("relateId-value");

		// 参数
		RequestParams params = new RequestParams();
		params.put("relateId", relateId);

		HttpUtils.post("mobileApp/getRelateRecordInfo",
				params, new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {

						LogUtils.d("AsyncHttpClient", response);

						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorMessage(response, ""));
							return;
						}

						RelateRecordInfo relateRecordInfo = JsonUtils
								.fromJson(response,
										new TypeToken<RelateRecordInfo>() {
										});

						// A record that no longer exists produces a toast and no navigation.
						if (!relateRecordInfo.getHasRecord()) {
							ToastUtils.showToast(getContext(),
									LanguageManager
											.translate("recordNotExistOrDelete"));
							return;
						}

						// Ids starting 002- open the account page, 003- the contact page with its
						// account, 004- the feed detail, 011- the approval detail and 027- the
						// user profile. Any other prefix opens the generic page with the reply's
						// entity name. Every branch passes relateId, not entityId.
						if (relateRecordInfo.getEntityId().startsWith("002-")) {
							Intent intent = new Intent(getContext(),
									AccountHomePageActivity.class);
							intent.putExtra("accountId", relateId);
							intent.putExtra("accountName",
									relateRecordInfo.getAccountName());
							getContext().startActivity(intent);
							ActivityTransitions
									.applyOpenTransition((Activity) getContext());
						} else if (relateRecordInfo.getEntityId().startsWith(
								"003-")) {
							Intent intent = new Intent(getContext(),
									ContactHomePageActivity.class);
							intent.putExtra("accountId",
									relateRecordInfo.getAccountId());
							intent.putExtra("accountName",
									relateRecordInfo.getAccountName());
							intent.putExtra("contactId", relateId);
							intent.putExtra("contactName",
									relateRecordInfo.getContactName());
							getContext().startActivity(intent);
							ActivityTransitions
									.applyOpenTransition((Activity) getContext());
						} else if (relateRecordInfo.getEntityId().startsWith(
								"004-")) {
							openFreshDetail("eventMsgParam", relateId);
						} else if (relateRecordInfo.getEntityId().startsWith(
								"011-")) {
							// 打开审批界面
							Intent intent = new Intent(getContext(),
									ApprovalDetailActivity.class);
							intent.putExtra("approvalId", relateId);
							intent.putExtra("approvalParam",
									"ApprovalDetailMsgParam");
							getContext().startActivity(intent);
						} else if (relateRecordInfo.getEntityId().startsWith(
								"027-")) {
							openUserHomePage(relateId);
						} else {
							Intent intent = new Intent(getContext(),
									GenericHomePageActivity.class);
							intent.putExtra("entityName",
									relateRecordInfo.getEntity());
							intent.putExtra("entityId", relateId);
							getContext().startActivity(intent);
						}

					}

				});

	}

	/**
	 * 打开用户详情页面
	 * 
	 * @param owningUser
	 */
	private void openUserHomePage(String owningUser) {
		// Shared by the avatar, creator, approver and reward-winner taps and by related records
		// whose id starts 027-.
		Intent intent = new Intent(getContext(), DetailsUserDataActivity.class);
		intent.putExtra("userId", owningUser);
		getContext().startActivity(intent);
		ActivityTransitions.applyOpenTransition((Activity) getContext());
	}

	/**
	 * 点赞操作，flag=1时更新本地的点赞数据
	 * 
	 * @param activityId
	 * @param flag
	 */
	private void setLike(final String activityId, final String flag) {
		// Creates a MyLike record through createRelatedActivity. entityData is a JSON object
		// holding the post id as objectId and flag 1.
		RequestParams params = new RequestParams();
		params.add("entityName", likeEntityName);
		Map<String, String> entityDataMap = new HashMap<String, String>();
		entityDataMap.put("objectId", activityId);
		entityDataMap.put("flag", String.valueOf(1));
		params.add("entityData", JsonUtils.toJson(entityDataMap));

		HttpUtils.post(createRelatedUrl, params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				if (JsonUtils.hasError(response)) {
					ToastUtils.showToast(getContext(),
							JsonUtils.getErrorMessage(response, ""));
					return;
				}

				// The id of the new like record comes back as entityId and is stored as myLikeId,
				// so a later tap can delete that record.
				Map<String, String> jsonMap = JsonUtils.toMap(response);

				// The row is looked up by id after the reply arrives. A null result, meaning the
				// row is no longer loaded, skips the local update.
				Map<String, String> item = findItemById(activityId);

				if (flag.equals("1") && item != null) {
					item.put("myLikeFlag", "1");
					item.put("myLikeId", jsonMap.get("entityId"));
					item.put(
							"likeCount",
							String.valueOf(Integer.valueOf(
									item.get("likeCount")).intValue() + 1));
					listAdapter.notifyDataSetChanged();
				}
			}

		});

	}

	/**
	 * 取消赞
	 * 
	 * @param activityId
	 * @param flag
	 * @param likeId
	 */
	private void cancelLike(final String activityId, final String flag,
			String likeId) {
		// Deletes the like record by the myLikeId stored on the row, through
		// deleteRelatedActivity.
		RequestParams params = new RequestParams();
		params.add("entityName", likeEntityName);
		params.add("entityId", likeId);

		HttpUtils.post(deleteRelatedUrl, params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {

				Map<String, String> item = findItemById(activityId);

				if (flag.equals("0") && item != null) {
					// The count is lowered only when it is at least 1, so "0" stays "0" instead of
					// going negative.
					if (Integer.valueOf(item.get("likeCount")).intValue() >= 1) {
						item.put(
								"likeCount",
								String.valueOf(Integer.valueOf(
										item.get("likeCount")).intValue() - 1));
					}
					item.put("myLikeFlag", "0");
					listAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	/**
	 * 打开干货详情
	 * 
	 * @param msgParam
	 * 		参数
	 * @param activityId
	 * 		活动ID
	 */
	private void openFreshDetail(String msgParam, String activityId) {
		// msgParam is always sent under the key "eventMsgParam", whatever mode it names. The
		// screen is started for a result with request code 1103, so the hosting Activity's result
		// handler receives its return.
		Intent intent = new Intent();
		intent.setClass(getContext(), FreshDetailActivity.class);
		intent.putExtra("activityId", activityId);
		intent.putExtra("eventMsgParam", msgParam);
		((Activity) getContext()).startActivityForResult(intent, 1103);
		((Activity) getContext())
				.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
	}

	/**
	 * Scans the loaded rows in order and returns the first one whose activityId matches, or null
	 * if none does. activityId must not be null, since equals is called on it.
	 */
	private Map<String, String> findItemById(String activityId) {
		Map<String, String> item = null;
		for (Map<String, String> s : listData.getData()) {
			if (activityId.equals(s.get("activityId"))) {
				item = s;
				break;
			}
		}
		return item;
	}

	/**
	 * 绑定Item Header数据
	 * 
	 * @param view
	 * @param recordData
	 */
	private void bindItemHeader(View view, Map<String, String> recordData) {

		// 标签
		tagIcon = (GoogleIconTextView) view
				.findViewById(R.id.fresh_list_inform_tag_title);
		// These views go into fields rather than locals because bindItemBody, called next, reads
		// them for the tag, location and time rows.
		tagsView = (TextView) view.findViewById(R.id.fresh_list_inform_tvTags);

		// 位置
		locationView = (TextView) view
				.findViewById(R.id.fresh_list_inform_tvLocation);
		signInIcon = (GoogleIconTextView) view
				.findViewById(R.id.fresh_list_inform_sign_in_icon);

		createdOnView = (TextView) view
				.findViewById(R.id.fresh_list_inform_tvCreatedOn);

		// 绑定其他数据数据
		bindItemBody(view, recordData);
	}

	/**
	 * Fills one row from its record map. Every optional section is hidden first, the freshType
	 * switch then shows the sections for that type, and the shared parts are bound afterwards:
	 * owner, media, counts, like icon, time, avatar, tags and location. freshType, likeCount,
	 * goldRewardCount and commentCount must parse as integers.
	 */
	private void bindItemBody(View view, Map<String, String> recordData) {
		TextView userName;
		TextView tvLikeCount;
		// freshType holds the display label; "-1" means the label is not yet set, which the report
		// fall-through below relies on.
		String freshType = "-1";
		GridView photoGridView;
		LinearLayout voiceGridView;
		LinearLayout attachGridView;
		NoScrollListView voteOptionsList;
		ImageView imgHead;
		String voiceUrl;
		String fileUrl;
		String photoUrl;
		String photoOwningUser;
		String modifiedOn;
		TextView freshTypeView;
		TextView tvCommentCount;
		TextView tvGoldRewardCount;
		String createdOnDate;
		String dateSlice;
		ImageView ivLike;
		// 总结计划用
		TextView sumUpLabel;
		TextView sumUp;
		TextView planLabel;
		TextView plan;
		TextView reportTime;
		// 悬赏用
		TextView goldRewardValueText;
		RelativeLayout goldRewardLayout;
		RelativeLayout endTimeLayout;
		TextView endTimeText;
		TextView voteBtn;
		// 参与投票
		LinearLayout joinUserLayout;
		TextView joinUserTv;
		TextView joinUserStatusTv;
		LinearLayout rewardUserLayout;
		TextView rewardUserTv;
		final RelativeLayout voteUsersRelativelayout;
		TextView notVoteUserLabel;
		TextView notVoteUserValue;
		TextView votedUserLabel;
		TextView votedUserValue;
		TextView noVoteUsersTv;
		RelativeLayout voteUserInfoRelativelayout;
		TextView voteUserInfoText;
		TextView businessEndTime;

		// 初始化
		voteUsersRelativelayout = (RelativeLayout) view.findViewById(R.id.fresh_list_inform_vote_users_layout);
		rewardUserLayout = (LinearLayout) view.findViewById(R.id.fresh_list_inform_gold_gainer_layout);
		joinUserLayout = (LinearLayout) view.findViewById(R.id.fresh_list_inform_item_report_approver);
		plan = (TextView) view.findViewById(R.id.fresh_list_inform_plan_content);
		sumUpLabel = (TextView) view.findViewById(R.id.fresh_list_inform_sum_up);
		sumUp = (TextView) view.findViewById(R.id.fresh_list_inform_sum_up_content);
		planLabel = (TextView) view.findViewById(R.id.fresh_list_inform_plan);
		reportTime = (TextView) view.findViewById(R.id.fresh_list_inform_report_time);
		goldRewardLayout = (RelativeLayout) view.findViewById(R.id.fresh_list_inform_gold_reward_layout);
		endTimeLayout = (RelativeLayout) view.findViewById(R.id.fresh_list_inform_end_time_layout);
		goldRewardValueText = (TextView) view.findViewById(R.id.fresh_list_inform_gold_reward_value);
		endTimeText = (TextView) view.findViewById(R.id.fresh_list_inform_end_time);
		voteBtn = (TextView) view.findViewById(R.id.fresh_list_inform_vote_btn);
		voteOptionsList = (NoScrollListView) view.findViewById(R.id.vote_option_no_scroll_list_view);
		joinUserTv = (TextView) view.findViewById(R.id.fresh_list_inform_item_user_tv);
		joinUserStatusTv = (TextView) view.findViewById(R.id.fresh_list_inform_item_state);
		rewardUserTv = (TextView) view.findViewById(R.id.fresh_list_inform_gold_gainer_tv);
		notVoteUserLabel = (TextView) view.findViewById(R.id.fresh_list_inform_not_vote_users_label);
		notVoteUserValue = (TextView) view.findViewById(R.id.fresh_list_inform_not_vote_users_value);
		votedUserLabel = (TextView) view.findViewById(R.id.fresh_list_inform_voted_users_label);
		votedUserValue = (TextView) view.findViewById(R.id.fresh_list_inform_voted_users_value);
		noVoteUsersTv = (TextView) view.findViewById(R.id.fresh_list_inform_vote_users_empty_tv);
		voteUserInfoRelativelayout = (RelativeLayout) view.findViewById(R.id.fresh_list_inform_item_state_personnel_layout);
		voteUserInfoText = (TextView) view.findViewById(R.id.fresh_list_inform_item_state_personnel_num_label);
		businessEndTime = (TextView) view.findViewById(R.id.fresh_list_inform_notice_end_time);
		
		// 默认全部不显示
		voteUsersRelativelayout.setVisibility(View.GONE);
		rewardUserLayout.setVisibility(View.GONE);
		joinUserLayout.setVisibility(View.GONE);
		plan.setVisibility(View.GONE);
		sumUpLabel.setVisibility(View.GONE);
		planLabel.setVisibility(View.GONE);
		reportTime.setVisibility(View.GONE);
		goldRewardLayout.setVisibility(View.GONE);
		endTimeLayout.setVisibility(View.GONE);
		voteBtn.setVisibility(View.GONE);
		voteOptionsList.setVisibility(View.GONE);
		voteUserInfoRelativelayout.setVisibility(View.GONE);
		voteUserInfoText.setVisibility(View.GONE);
		businessEndTime.setVisibility(View.GONE);
		noVoteUsersTv.setVisibility(View.GONE);
		// sumUp carries the main content text for every type, and only the report types may hide
		// it.
		sumUp.setVisibility(View.VISIBLE);
		// 获取各字段数据
		final String shareId = recordData.get("activityId");
		voiceUrl = recordData.get("voiceFileUrl");
		photoUrl = recordData.get("photoFileUrl");
		fileUrl = recordData.get("attachmentFileUrl");
		// The cleaned URL strings are later split on FileTransfer.tripleBarPattern into one entry
		// per file.
		voiceUrl = StringUtils2.removeEdges(voiceUrl, "|||");
		photoUrl = StringUtils2.removeEdges(photoUrl, "|||");
		photoOwningUser = recordData.get("myAvatar");
		// The owner's user id. It is compared with the current user to decide whether the voter
		// names of a private vote are shown.
		final String shareRelationId = recordData.get("owningUser-value");
		fileUrl = StringUtils2.removeEdges(fileUrl, "|||");
		String shareContent = recordData.get("content");
		String mentionId = recordData.get("sharingAt");
		createdOnDate = recordData.get("createdOn");
		modifiedOn = recordData.get("modifiedOn");
		String fileSizes = StringUtils2.removeEdges(recordData.get("attachmentFileSizes"), "|||");
		String voiceDurations = StringUtils2.removeEdges(recordData.get("voiceDurations"), "|||");
		String owningUserName = recordData.get("owningUser");
		String reportStartTimeStr = recordData.get("reportStartTime");
		String reportEndTimeStr = recordData.get("reportEndTime");
		String giveReward = recordData.get("askRewardValue");
		String voteEndTime = recordData.get("voteDeadline");
		String businessEndTimeStr = recordData.get("noticeDeadline");
		String joinUser = recordData.get("reportApprover");
		String joinStatus = recordData.get("reportStatus");
		String voteOptions = recordData.get("voteOptions");
		String multOptions = recordData.get("voteMultLimit");
		String gainGoldUser = recordData.get("askRewardUser");
		String gainGoldUserValue = recordData.get("askRewardUser-value");
		String voteIsPrivate = recordData.get("votePrivate");
		String noVoteUsers = recordData.get("voteUserAndUnit");
		String votedUsers = recordData.get("voteSuccessUserAndUnit");
		String votedUsersValue = recordData.get("voteSuccessUserAndUnit-value");
		String receiptUsers = recordData.get("noticeReceiptUserAndUnit");
		String readUsers = recordData.get("noticeReadUserAndUnit");

		// 内容中被@的人高亮显示
		setMentionedText(sumUp, shareContent, mentionId);
		// The content is highlighted for every type first, and the report types overwrite it below
		// with their summary section. freshType must be an integer string.
		int freshTypeInt = Integer.parseInt(recordData.get("freshType"));

		switch (freshTypeInt) {

			//分享
			case 0:
				freshType = LanguageManager.translate("freshTypeShare");
				break;
			//悬赏
			case 1:
				freshType = LanguageManager.translate("freshTypeAsk");
				// A reward section needs a non-empty reward value, and the winner line also needs
				// a winner id.
				if (!TextUtils.isEmpty(giveReward)) {
					goldRewardValueText.setText(giveReward);
					goldRewardLayout.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(gainGoldUserValue)) {
						rewardUserLayout.setVisibility(View.VISIBLE);
						rewardUserTv.setText(gainGoldUser);
					}
				}
				break;
			//投票
			case 2:
				freshType = LanguageManager.translate("freshTypeVote");
				voteBtn.setVisibility(View.VISIBLE);
				voteOptionsList.setVisibility(View.VISIBLE);
				endTimeText.setVisibility(View.VISIBLE);
				endTimeLayout.setVisibility(View.VISIBLE);
				voteBtn.setTag(shareId);
				// The vote list gets the parsed options, voteType and voteMultLimit, which must be
				// an integer string. The current user counts as having voted when their id occurs
				// anywhere inside voteSuccessUserAndUnit-value.
				bindVoteOptions(JsonUtils.fromJson(voteOptions,
						new TypeToken<List<FreshVoteOptionEntity>>() {
						}), voteOptionsList, recordData.get("voteType"), Integer
						.parseInt(multOptions),
						votedUsersValue
								.indexOf(WiseApplication.getUserId()) > -1,
						voteBtn);
				// Voted names swap their comma separators for the 、 mark for display. Not-voted
				// names are the entries of voteUserAndUnit that are not found inside the voted
				// string.
				String votedUsersString = votedUsers.replace(",", "、");
				String noVoteUsersString = filterNames(noVoteUsers,
						votedUsers, false);
				voteUserInfoRelativelayout.setVisibility(View.VISIBLE);
				voteUserInfoText.setVisibility(View.VISIBLE);

				// 不公开且不是自己创建的
				if (!"0".equals(voteIsPrivate)
						&& !shareRelationId.equals(WiseApplication
								.getUserId())) {
					// When the vote is private and owned by someone else, both name lists are
					// hidden and only the placeholder text shows. The owner, or anyone viewing a
					// public vote ("0"), sees the lists.
					notVoteUserLabel.setVisibility(View.GONE);
					notVoteUserValue.setVisibility(View.GONE);
					votedUserLabel.setVisibility(View.GONE);
					votedUserValue.setVisibility(View.GONE);
					noVoteUsersTv.setVisibility(View.VISIBLE);
				} else { // 公开的或自己创建的，显示投票人员
					if (TextUtils.isEmpty(noVoteUsersString)) {
						notVoteUserLabel.setVisibility(View.GONE);
						notVoteUserValue.setVisibility(View.GONE);
					} else {
						notVoteUserLabel.setVisibility(View.VISIBLE);
						notVoteUserValue.setVisibility(View.VISIBLE);
						notVoteUserLabel.setText(LanguageManager
								.translate("noVote"));
						notVoteUserValue.setText(noVoteUsersString);
					}
					if (TextUtils.isEmpty(votedUsersString)) {
						votedUserLabel.setVisibility(View.GONE);
						votedUserValue.setVisibility(View.GONE);
					} else {
						votedUserLabel.setVisibility(View.VISIBLE);
						votedUserValue.setVisibility(View.VISIBLE);
						votedUserLabel.setText(LanguageManager
								.translate("haveVoted"));
						votedUserValue.setText(votedUsersString);
					}
				}
				// Two counts fill the votePersonnelDetail format: first the voted names, then
				// every name in voteUserAndUnit. For example, voted "A,B" and list "A,B,C" give 2
				// and 3.
				voteUserInfoText.setText(String.format(
						LanguageManager.translate("votePersonnelDetail"),
						countOccurrences(votedUsers, ","),
						countOccurrences(noVoteUsers, ",")));
				endTimeText.setText(String.format(
						LanguageManager.translate("byTheEndOf"), voteEndTime));
				// Restores the expanded or collapsed state that toggleExpanded saved for this
				// post.
				if(expandedIds.containsKey(shareId)){
					voteUsersRelativelayout.setVisibility(View.VISIBLE);
				}else{
					voteUsersRelativelayout.setVisibility(View.GONE);
				}
				break;
			//公告
			case 3:
				freshType = LanguageManager.translate("freshTypeNotice");
				businessEndTime.setVisibility(View.VISIBLE);
				// Notices reuse the vote views: readers fill the voted slot, and receipt users not
				// found among the readers fill the not-voted slot.
				String readUsersString = readUsers.replace(",", "、");
				String unreadUsersString = filterNames(receiptUsers,readUsers, false);

				voteUserInfoRelativelayout.setVisibility(View.VISIBLE);
				// Without receipt users, the summary line and both name lists stay hidden, but the
				// panel container is still shown.
				if(TextUtils.isEmpty(receiptUsers)){
					voteUserInfoText.setVisibility(View.GONE);
					votedUserLabel.setVisibility(View.GONE);
					votedUserValue.setVisibility(View.GONE);
					notVoteUserLabel.setVisibility(View.GONE);
					notVoteUserValue.setVisibility(View.GONE);
				}else{
					voteUserInfoText.setVisibility(View.VISIBLE);
					// checkPersonnelDetail receives the reader count first and then the
					// receipt-user count.
					voteUserInfoText.setText(String.format(LanguageManager
							.translate("checkPersonnelDetail"),countOccurrences(readUsers, ","),countOccurrences(receiptUsers, ",")));
					if (TextUtils.isEmpty(readUsersString)) {
						votedUserLabel.setVisibility(View.GONE);
						votedUserValue.setVisibility(View.GONE);
					} else {
						votedUserLabel.setVisibility(View.VISIBLE);
						votedUserValue.setVisibility(View.VISIBLE);
						votedUserLabel.setText(LanguageManager.translate("returnedReceipt"));
						votedUserValue.setText(readUsersString);
					}
					if (TextUtils.isEmpty(unreadUsersString)) {
						notVoteUserLabel.setVisibility(View.GONE);
						notVoteUserValue.setVisibility(View.GONE);
					} else {
						notVoteUserLabel.setVisibility(View.VISIBLE);
						notVoteUserValue.setVisibility(View.VISIBLE);
						notVoteUserLabel.setText(LanguageManager
								.translate("noReceipt"));
						notVoteUserValue.setText(unreadUsersString);
					}
				}
				businessEndTime.setText(String.format(
					LanguageManager.translate("byTheEndOf"), businessEndTimeStr));
				if(expandedIds.containsKey(shareId)){
					voteUsersRelativelayout.setVisibility(View.VISIBLE);
				}else{
					voteUsersRelativelayout.setVisibility(View.GONE);
				}
				break;
			//周报
			case 4:
				// Cases 4, 5 and 6 fall through on purpose, and each sets the label only while it
				// is still "-1". A weekly report keeps the week label but still runs the shared
				// report binding; code 5 skips the first assignment and takes the month label.
				freshType = LanguageManager.translate("freshTypeWeekReport");
			//月报
			case 5:
				if ("-1".equals(freshType)) {
					freshType = LanguageManager.translate("freshTypeMonthReport");
				}
			//日报
			case 6:
				if ("-1".equals(freshType)) {
					freshType = LanguageManager.translate("freshTypeDayReport");
				}
				// Report content is JSON with a summary part and a plan part rather than plain
				// text, so it is parsed before display.
				FreshReportContent freshReportContent = JsonUtils.fromJson(shareContent,
						new TypeToken<FreshReportContent>() {
						});
				plan.setVisibility(View.VISIBLE);
				sumUpLabel.setVisibility(View.VISIBLE);
				planLabel.setVisibility(View.VISIBLE);
				reportTime.setVisibility(View.VISIBLE);
				joinUserLayout.setVisibility(View.VISIBLE);
				// An empty part hides both its text and its label. A filled part gets a title from
				// getSectionTitle and the same @-highlighting as plain content.
				if (TextUtils.isEmpty(freshReportContent.getSumUp())) {
					sumUp.setVisibility(View.GONE);
					sumUpLabel.setVisibility(View.GONE);
				} else {
					sumUp.setVisibility(View.VISIBLE);
					sumUpLabel.setVisibility(View.VISIBLE);
					sumUpLabel.setText(getSectionTitle(freshTypeInt, true));
					setMentionedText(sumUp,
							freshReportContent.getSumUp(), mentionId);
				}
				if (TextUtils.isEmpty(freshReportContent.getPlan())) {
					plan.setVisibility(View.GONE);
					planLabel.setVisibility(View.GONE);
				} else {
					plan.setVisibility(View.VISIBLE);
					planLabel.setVisibility(View.VISIBLE);
					planLabel.setText(getSectionTitle(freshTypeInt, false));
					setMentionedText(plan, freshReportContent.getPlan(), mentionId);
				}
				joinUserTv.setText(joinUser);
				// A status of "0" shows the pending label and background; other values show the
				// commented label and background.
				if ("0".endsWith(joinStatus)) {
					joinUserStatusTv.setText(LanguageManager.translate("noComment"));
					joinUserStatusTv.setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);
				} else {
					joinUserStatusTv.setText(LanguageManager.translate("commented"));
					joinUserStatusTv.setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
				}
				// Only the first 10 characters of each time are shown, so both strings must be at
				// least 10 characters long.
				reportTime.setText(reportStartTimeStr.substring(0, 10) + " ~ "
						+ reportEndTimeStr.substring(0, 10));
				break;
		default:
			// An unknown type keeps "-1", and that text is shown as the type label.
			freshType = "-1";
			break;
		}

		// Set for every type, but it only has an effect where voteUserInfoText is visible, which
		// means votes and notices with receipt users.
		voteUserInfoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleExpanded(shareId,voteUsersRelativelayout);
			}
		});

		// 用户信息
		userName = (TextView) view.findViewById(R.id.fresh_list_inform_OwningUser);
		// 图片
		photoGridView = (GridView) view.findViewById(R.id.fresh_list_inform_photo_gridview);
		// 附件
		attachGridView = (LinearLayout) view.findViewById(R.id.fresh_list_inform_attach_gridview);
		// 语音
		voiceGridView = (LinearLayout) view.findViewById(R.id.fresh_list_inform_voice_gridview);
		// 获取头像
		imgHead = (ImageView) view.findViewById(R.id.fresh_list_inform_head_img);
		// 动态类型
		freshTypeView = (TextView) view.findViewById(R.id.fresh_list_systemTypeCode);
		// 评论
		tvCommentCount = (TextView) view.findViewById(R.id.fresh_list_inform_CommentCount);
		tvGoldRewardCount = (TextView) view.findViewById(R.id.fresh_list_inform_goldRewardCount);
		tvLikeCount = (TextView) view.findViewById(R.id.fresh_list_inform_LikeCount);
		// 赞一个
		ivLike = (ImageView) view.findViewById(R.id.fresh_list_inform_like);
		freshTypeView.setText(freshType);
		if (owningUserName != null && !"".equals(owningUserName))
			userName.setText(owningUserName);
		if (photoUrl != null && !"".equals(photoUrl)) {
			photoGridView.setVisibility(View.VISIBLE);
			// Photo URLs split on the triple-bar pattern go into a grid whose taps open the large
			// image viewer.
			bindPhotoGrid(photoUrl.split(FileTransfer.tripleBarPattern),
					photoGridView);
		} else
			photoGridView.setVisibility(View.GONE);

		String likeCount = recordData.get("likeCount");
		// likeCount, goldRewardCount and commentCount must be integer strings; a missing or blank
		// value throws NumberFormatException here.
		int likeCountInt = Integer.parseInt(likeCount);
		String goldRewardCount = recordData.get("goldRewardCount");
		int goldRewardCountInt = Integer.parseInt(goldRewardCount);

		String commentCount = recordData.get("commentCount");
		int commentCountInt = Integer.parseInt(commentCount);
		setCountText(commentCountInt, tvCommentCount);
		setCountText(likeCountInt, tvLikeCount);

		setGoldCountText(goldRewardCountInt, tvGoldRewardCount);
		// Attachments need both URLs and sizes. The two strings are split the same way and paired
		// by index.
		if (fileUrl != null && !"".equals(fileUrl) && fileSizes != null
				&& !"".equals(fileSizes)) {
			Log.v("activityId", recordData.get("activityId"));
			attachGridView.setVisibility(View.VISIBLE);
			addAttachmentViews(fileUrl.split(FileTransfer.tripleBarPattern),
					fileSizes.split(FileTransfer.tripleBarPattern),
					attachGridView);
		} else
			attachGridView.setVisibility(View.GONE);
		// Voice clips likewise need both URLs and durations, which are paired by index.
		if (voiceUrl != null && !"".equals(voiceUrl) && voiceDurations != null
				&& !"".equals(voiceDurations)) {
			voiceGridView.setVisibility(View.VISIBLE);
			addVoiceViews(voiceUrl.split(FileTransfer.tripleBarPattern),
					voiceDurations.split(FileTransfer.tripleBarPattern),
					voiceGridView);
		} else
			voiceGridView.setVisibility(View.GONE);

		// 绑定赞,如果已经被赞则显示蓝色
		if (recordData.get("myLikeFlag").equals("1"))
			ivLike.setImageResource(R.drawable.iconfont_like_blue);
		else
			ivLike.setImageResource(R.drawable.iconfont_like);
		// 判断是否为最近那一栏布局，是则绑定最近时间，否则绑定创建时间
		if (this.getAction().equals("modifiedOn")) {
			// The relative time is taken from modifiedOn here, and the character at index 10 of
			// the timestamp is passed along as dateSlice.
			if (modifiedOn != null) {
				dateSlice = modifiedOn.substring(10, 11);
				DateUtils.setRelativeDate(createdOnView, modifiedOn, dateSlice);
			}
		} else {
			// This branch checks the view rather than the string, so createdOn must be present and
			// at least 11 characters long.
			if (createdOnView != null) {
				dateSlice = createdOnDate.substring(10, 11);
				DateUtils.setRelativeDate(createdOnView, createdOnDate,
						dateSlice);
			}
		}

		loadAvatar(photoOwningUser, imgHead);
		// 如果标签为空，那么就不显示这一栏
		setVisibilityByField(tagIcon, recordData, "tags");
		// The tag icon and the tag text both follow the tags field, and updateGroupVisibility then
		// hides the whole tag row when neither child is visible.
		setVisibilityByField(tagsView, recordData, "tags");
		// 标签栏内没有可见内容时隐藏整栏
		updateGroupVisibility(view, R.id.fresh_list_inform_tag_lay);

		// 位置
		setVisibilityByField(signInIcon, recordData, "location");
		setVisibilityByField(locationView, recordData, "location");

		// The location row is handled the same way; it is also the view registered under the
		// location click key.
		updateGroupVisibility(view, R.id.fresh_list_inform_visit_lay);
	}

	/**
	 * Flips the post's entry in expandedIds and shows or hides its names panel at once, so the new
	 * state also holds at the next rebind of that row.
	 */
	private void toggleExpanded(String shareId,
			View voteUsersRelativelayout) {
		if(expandedIds.containsKey(shareId)){
			expandedIds.remove(shareId);
			voteUsersRelativelayout.setVisibility(View.GONE);
		}else{
			expandedIds.put(shareId, "1");
			voteUsersRelativelayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Counts the entries in a comma-separated list as separators plus one, and returns 0 for an
	 * empty or null string. For example, "A,B,C" gives 1 + 2 = 3. The search starts at index -1,
	 * which indexOf treats as 0, and steps one past each hit.
	 */
	private int countOccurrences(String voteedUsers, String string) {
		int count = 0;
		if(!TextUtils.isEmpty(voteedUsers)){
			count++;
			int index = -1;
			while((index = voteedUsers.indexOf(string,index)) != -1){
				count++;
				index++;
			}
		}
		return count;
	}

	/**
	 * Keeps the trimmed names from the comma list allUsers that are found (userSelected true) or
	 * not found (false) anywhere inside selectedUsers, joins them with 、 and drops the trailing
	 * mark. For example, "A, B,C" with "B" and false gives "A、C". Neither argument may be null.
	 */
	private String filterNames(String allUsers, String selectedUsers, boolean userSelected) {
		StringBuffer buffer = new StringBuffer();

		String[] allUserList = allUsers.split(",");

		for(String s : allUserList){
			s = s.trim();
			if(userSelected){
				if(selectedUsers.indexOf(s)>-1){
					buffer.append(s).append("、");
				}
			}else{
				if(selectedUsers.indexOf(s)==-1){
					buffer.append(s).append("、");
				}
			}
		}
		if(buffer.length()>0){
			buffer.delete(buffer.length()-1, buffer.length());
		}
		return buffer.toString();
	}

	/**
	 * Picks the summary or plan title for report codes 4, 5 and 6; any other code returns "-1".
	 */
	private String getSectionTitle(int freshTypeCode, boolean isSummary) {
		String str = "-1";
		switch(freshTypeCode){
			case 4:
				str = isSummary?LanguageManager.translate("summaryThisWeek"):LanguageManager.translate("planOfNextWeek");
				break;
			case 5:
				str = isSummary?LanguageManager.translate("summaryThisMonth"):LanguageManager.translate("planOfNextMonth");
				break;
			case 6:
				str = isSummary?LanguageManager.translate("summaryToday"):LanguageManager.translate("planOfTomorrow");
				break;
		}
		return str;
	}

	/**
	 * 高亮显示被@的人
	 *
	 * @param textview
	 *   		要显示的TextView
	 * @param notifyName
	 * 		要显示的内容
	 * @param mentionId
	 * 		被@的人
	 */
	private void setMentionedText(TextView textview, String notifyName,
			String mentionId) {
		// mentionId is a list such as "@x, @y". Removing commas and spaces and then splitting on @
		// gives ["", "x", "y"].
		if ((mentionId != null) && (!"".equals(mentionId))) {
			String[] tmp = mentionId.replace(",", "")
					.replace(" ", "").split("@");
			SparseArray<String> mentionedList = new SparseArray<String>();

			// 解析出所有被@的人
			Matcher m = Pattern.compile("@(.*?) ").matcher(notifyName);
			// Each "@name " in the content, with its trailing space, is a candidate. It is
			// highlighted only if it is the company-wide mention or one of the listed names.
			while (m.find()) {
				String str = m.group(1);
				if (LanguageManager.translate("wholeCompany").equals(str)) {
					// The entry is keyed by the first index of that mention in the text, so a name
					// mentioned twice is highlighted once, at its first position.
					mentionedList.put(
							notifyName.indexOf("@"
									+ LanguageManager
											.translate("wholeCompany")),
							"@" + LanguageManager.translate("wholeCompany")
									+ " ");
				} else {
					for (int j = 0; j < tmp.length; j++) {
						if (tmp[j].equals(str))
							mentionedList.put(
									notifyName.indexOf("@" + tmp[j]),
									"@" + tmp[j] + " ");
					}
				}
			}
			// Emoji parsing builds the spannable first, and the highlights are then applied to it
			// by character offset.
			SpannableStringBuilder spannable = EmojiManager
					.getInstance()
					.parseEmoji(getContext(), textview, notifyName);

			for (int i = 0; i < mentionedList.size(); i++) {
				int start = mentionedList.keyAt(i);
				// The span covers the @, the name and the trailing space. For example, "@x " at
				// index 3 spans from 3 to 6.
				spannable.setSpan(new ForegroundColorSpan(getContext()
						.getResources().getColor(R.color.home_blue)), start,
						start + mentionedList.get(start, "").length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			textview.setText(spannable);
		} else {
			textview.setText(EmojiManager.getInstance().parseEmoji(
					getContext(), textview, notifyName));
		}
	}

	/**
	 * 得到添加语音按钮，并响应点击（录音）事件
	 * 
	 * @param voiceUrls
	 * 		语音地址
	 * @param voiceDurations
	 * 		语音时长
	 */
	private void addVoiceViews(String[] voiceUrls, String[] voiceDurations,
			LinearLayout voiceGridView) {

		// The layout is cleared first so that rebinding a row does not stack the previous record's
		// clips.
		if (voiceGridView != null)
			voiceGridView.removeAllViews();
		for (int i = 0; i < voiceUrls.length; i++) {
			final VoiceView v = new VoiceView(getContext());

			// voiceDurations must have at least as many entries as voiceUrls, since both arrays
			// are read by the same index.
			v.setVoiceDuration(voiceDurations[i]);
			v.setVoiceUrl(voiceUrls[i]);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					loadVoice(v.getVoiceUrl(), v.getIconImg());
				}
			});
			voiceGridView.addView(v);
		}
	}

	/**
	 * 下载并播放语音
	 * 
	 * @param url
	 * 		下载地址
	 * @param voiceImg
	 * 		保存并播放的img
	 */
	private void loadVoice(String url, ImageView voiceImg) {
		// A cached file under tempVoice plays at once. Otherwise the clip downloads into that
		// folder and plays when the bytes arrive.
		String cacherPath = FileCacheUtils.getExistingFilePath("tempVoice", url);
		if (voicePlayer == null)
			voicePlayer = new VoicePlayer(voiceImg);
		voiceImageLoader = new VoiceIconAnimator(voiceImg);

		if (cacherPath != null) {
			voicePlayer.startPlayback(cacherPath, voiceImageLoader);
		} else {
			FileTransfer.downloadFile(getContext(), url, "tempVoice", null,
					new BytesCallback() {

						@Override
						public void onSuccess(byte[] response, String filePath) {
							voicePlayer.startPlayback(filePath,
									voiceImageLoader);
						}

					}, null, null, false, null);
		}

	}

	/**
	 * 绑定投票选项
	 * 
	 * @param voteOptions
	 * @param voteOptionsList
	 * @param voteType
	 * @param voteMultLimit
	 * @param voted
	 * @param voteBtn
	 */
	private void bindVoteOptions(List<FreshVoteOptionEntity> voteOptions,
			NoScrollListView voteOptionsList, String voteType,
			int voteMultLimit, boolean voted, TextView voteBtn) {
		// The adapter is the option click handler and the vote button handler. Because this
		// controller is passed in, it is also the source of the onVoteSuccess callbacks that
		// refresh the row.
		FreshVoteListAdapter voteListAdapter = new FreshVoteListAdapter(
				getContext(), voteOptions, voteType, voteMultLimit, voted, this);
		voteOptionsList.setAdapter(voteListAdapter);
		voteOptionsList.setOnItemClickListener(voteListAdapter);
		// A user who has already voted sees a disabled button labelled as voted; otherwise the
		// button submits through the adapter.
		if (voted) {
			voteBtn.setEnabled(false);
			voteBtn.setText(LanguageManager.translate("haveVoted"));
		} else {
			voteBtn.setEnabled(true);
			voteBtn.setText(LanguageManager.translate("btnVote"));
			voteBtn.setOnClickListener(voteListAdapter);
		}

	}

	/**
	 * 绑定图片，并设置监听事件
	 * 
	 * @param photoUrls
	 * 		图片地址
	 */
	private void bindPhotoGrid(final String[] photoUrls,
			GridView photoGridView) {
		EventListPhotoGridViewAdapter photoGridAdapter = new EventListPhotoGridViewAdapter(
				getContext(), photoUrls);

		photoGridView.setAdapter(photoGridAdapter);
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = new Intent(getContext(),
						EventBigImgsActivity.class);
				intent.putExtra("position", pos);
				// The full URL array and the tapped position are both passed, so the viewer can
				// page through every photo of the post.
				intent.putExtra("photoUrls", photoUrls);
				getContext().startActivity(intent);
			}
		});

	}

	/**
	 * 得到添加附件按钮，并响应点击（下载）事件
	 * 
	 * @param attachName
	 * 		附件地址
	 * @param attachSize
	 * 		附件大小
	 */
	private void addAttachmentViews(String[] attachName, String[] attachSize,
			LinearLayout attachGridView) {
		// The layout is cleared first so that a rebind shows only this record's attachments.
		if (attachGridView != null)
			attachGridView.removeAllViews();
		for (int i = 0; i < attachName.length; i++) {
			final AttachView attachView = new AttachView(getContext());
			attachView.setAttachUrl(attachName[i]);
			// Each size must parse as a long; a non-numeric size throws here.
			attachView.setFileSize(Long.parseLong(attachSize[i]));
			attachView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String bitAttachUrl = attachView.getAttachUrl();
					downloadAttachment(bitAttachUrl);
				}
			});
			attachGridView.addView(attachView);
		}
	}

	/**
	 * The loading dialog appears on the first progress callback. It is dismissed on success, just
	 * before the file is opened from its temporary path, or on failure, together with a toast.
	 */
	private void downloadAttachment(String bitAttachUrl) {
		FileTransfer.downloadFile(getContext(), bitAttachUrl,
				"tempAttachment", null, new BytesCallback() {
					@Override
					public void onSuccess(byte[] response, String filePath) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						openFile(filePath, true);
					}

				}, new TransferFailureListener() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (loadingDialog != null)
							loadingDialog.dismiss();
						ToastUtils.showToast(getContext(), LanguageManager
								.translate("fileDownloadFailed"));
					}
				}, new TransferProgressListener() {

					@Override
					public void onProgress(int loaded, int total) {
						if (loadingDialog == null) {
							// Created only once per download, because later progress calls find it
							// non-null.
							loadingDialog = DialogUtils.showLoadingAndShow(
									getContext(), false);
						}
					}
				}, false, null);
	}

	/**
	 * 打开文件
	 * 
	 * @param filePath
	 * 		打开文件的地址
	 */
	private void openFile(String filePath, boolean inTempFile) {
		// inTempFile is passed straight to FileOpener, and downloadAttachment always passes true.
		new FileOpener(getContext()).openFile(getContext(), filePath, inTempFile);
	}

	/**
	 * 加载头像
	 *
	 * @param url
	 * @param photoImg
	 */
	private void loadAvatar(String url, ImageView photoImg) {
		// A null or empty URL loads the bundled default avatar through Picasso. Otherwise
		// ImageLoader uses that same default as both the placeholder and the error image.
		if (url == null || "".equals(url)) {
			com.squareup.picasso.Picasso.with(getContext())
					.load(R.drawable.default_avatar)
					.placeholder(R.drawable.default_avatar)
					.error(R.drawable.default_avatar)
					.into(photoImg);
		} else {
			ImageLoader.displayImageWithError(getContext(), photoImg, url,
					R.drawable.default_avatar, R.drawable.default_avatar);
		}

	}

	/**
	 * 检测值情况，控制显示或不显示某些模块
	 *
	 * @param view
	 * 		需要控制的模块
	 * @param id
	 * 		View的Id
	 */
	private void updateGroupVisibility(View view, int id) {
		// Shows the group if any direct child is visible and hides it otherwise. For example,
		// empty tags hide both children, so the whole tag row disappears.
		ViewGroup v = (ViewGroup) view.findViewById(id);
		for (int i = 0; i < v.getChildCount(); i++)
			if (v.getChildAt(i).getVisibility() == View.VISIBLE) {
				v.setVisibility(View.VISIBLE);
				return;
			}
		v.setVisibility(View.GONE);
	}

	/**
	 * 通过值检测来控制View显示或不显示
	 *
	 * @param view
	 * 		需要控制的View
	 * @param recordData
	 * 		根据recordData的值来判断
	 * @param key
	 * 		根据key的对应值来判断
	 */
	private void setVisibilityByField(View view,
			Map<String, String> recordData, String key) {
		// The view is visible only for a value that is neither null nor empty.
		String value = recordData.get(key);
		if (value != null && !"".equals(value))
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
	}

	private void setCountText(int count, TextView textview) {
		textview.setText("" + count);
	}

	private void setGoldCountText(int count, TextView textview) {
		textview.setText("" + count);
	}

	/**
	 * 检查用户评论权限
	 * 
	 * @param activityId
	 * 		活动ID
	 * @param systemTypeCode
	 * 		对象值
	 * @param commentCount
	 * 		评论对应值
	 */
	private void checkCommentPrivilege(final String activityId,
			final int systemTypeCode, int commentCount) {

		// 参数
		List<Integer> pCodeList = new ArrayList<Integer>();
		// Asks the server whether the current user holds the comment privilege on this post.
		pCodeList.add(Privileges.ALLOW_COMMENT.getCode());

		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(pCodeList));
		params.put("objectId", activityId);

		HttpUtils.post("mobileApp/checkPrivilegesOn", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {

						LogUtils.d("AsyncHttpClient", response);

						if (JsonUtils.hasError(response)) {
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorMessage(response, ""));
							return;
						}

						Map<Integer, Boolean> privilegeResults = JsonUtils
								.fromJson(response,
										new TypeToken<Map<Integer, Boolean>>() {
										});

						// The answer is read from the result map under key 307 and unboxed into
						// the boolean field, so a missing key throws here.
						hasCommentPrivilege = privilegeResults
								.get(307);

						// 拥有评论权限，则进入评论界面，否则提示
						if (hasCommentPrivilege) {
							// With the privilege, the detail screen opens in eventMsgParam mode;
							// without it, only a toast appears.
							openFreshDetail("eventMsgParam", activityId);
						} else {
							ToastUtils
									.showToast(
											getContext(),
											LanguageManager
													.translate("noPrivilegeOperation"));
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh collapses every expanded panel before reloading from the first page.
		if (expandedIds != null && !expandedIds.isEmpty()) {
			expandedIds.clear();
		}
		loadPage(false);
	}

	@Override
	public void onLoadMore() {
		loadPage(true);
	}

	/**
	 * 加载完或下拉刷新完成，要执行的操作
	 */
	private void finishLoad() {
		// Both stop calls run whichever gesture started the load, and the refresh time is stamped
		// with the current minute.
		getListView().stopRefresh();
		getListView().stopLoadMore();
		getListView().setRefreshTime(
				DateUtils2.formatMinute(new Date()));
	}

	/**
	 * 加载分页
	 * 
	 * @param notFistLoad
	 */
	private void loadPage(final boolean notFistLoad) {

		// 代表下一页的第一条记录
		if (notFistLoad) {
			// pageOffset moves forward before the request, for example from 20 to 40. The error
			// paths below take the 20 back, so the next load-more asks for the same page again.
			pageOffset = pageOffset + 20;
		} else {
			pageOffset = 0;
		}

		RequestParams params = new RequestParams();
		params.put("firstResult", String.valueOf(pageOffset));
		params.put("maxResults", String.valueOf(20));
		params.put("entityName", getUrl());
		params.put(
				"fieldNames",
				"location@@@content@@@createdOn@@@modifiedOn@@@systemTypeCode@@@principalId@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl@@@reminderTime@@@owningUser@@@endTime@@@beginTime@@@commentCount@@@sharingCount@@@todoCount@@@taskCount@@@likeCount@@@attachmentCount@@@locationData@@@tags@@@createdBy@@@reminderMinutes@@@accountId.shortName@@@owningUser@@@goldRewardCount@@@deadline@@@freshType@@@askRewardValue@@@askRewardUser@@@voteOptions@@@voteType@@@voteMultLimit@@@votePrivate@@@voteDeadline@@@noticeIsReceipt@@@noticeDeadline@@@reportApprover@@@reportStartTime@@@reportEndTime@@@reportStatus@@@askUserAndUnit@@@voteUserAndUnit@@@voteSuccessUserAndUnit@@@noticeUserAndUnit@@@noticeReceiptUserAndUnit@@@noticeReadUserAndUnit@@@noticeDeadlineSel@@@reportTimeSel");
		params.put("criteria", getKey());

		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					// This raw-bytes success callback does all the page handling; the string
					// variant below is left empty.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (JsonUtils.hasError(new String(responseBody))) {
							ToastUtils
									.showToast(
											getContext(),
											JsonUtils.getErrorMessage(new String(responseBody),
													""));
							if (notFistLoad) {
								pageOffset = pageOffset - 20;
							}
							finishLoad();
							return;
						}

						// 解析json数据，自动绑定到bean上
						DynamicListViewJsonEntity listData = JsonUtils
								.toListEntity(new String(responseBody));

						if (notFistLoad) {
							if (listData.getData().size() < 1) {
								ToastUtils.showToast(getContext(),
										LanguageManager.translate("noMore"));

							}
							// Load-more appends to items and hands the grown list back to the
							// adapter. An empty page shows a noMore toast and then ends paging,
							// since 0 is less than 20.
							items.addAll(listData.getData());
							listAdapter.setNewData(items);
							finishLoad();
							// 少于一页
							if (listData.getData().size() < 20) {
								getListView().setNoMoreData();// 底部全部加载完毕
							}
						} else {

							// A refresh always reports isNewest and swaps in the new data as both
							// listData and items. It reopens the footer only for a full page of 20
							// rows.
							ToastUtils.showToast(getContext(),
									LanguageManager.translate("isNewest"));

							FreshListController.this.listData = listData;
							items = listData.getData();
							// 替换列表数据
							if (listAdapter != null)
								listAdapter.setNewData(items);
							finishLoad();
							// 满一页，可继续加载
							if (listData.getData().size() == 20) {
								getListView().resetFooter();
							}

						}

					}

					@Override
					public void onSuccess(String response) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Network failures also undo the offset advance and stop the spinners.
						super.onFailure(statusCode, headers, responseBody, error);
						if (notFistLoad) {
							pageOffset = pageOffset - 20;
						}
						finishLoad();
					}
				});
	}

	/**
	 * 刷新item信息
	 * 
	 * @param activityId
	 */
	private void refreshItem(final String activityId) {

		RequestParams params = new RequestParams();
		// A single-row query filtered by activityId, using the same field names as the list
		// queries.
		params.put("firstResult", String.valueOf(0));
		params.put("maxResults", String.valueOf(1));
		params.put("entityName", getUrl());
		params.put(
				"fieldNames",
				"location@@@content@@@createdOn@@@modifiedOn@@@systemTypeCode@@@principalId@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl@@@reminderTime@@@owningUser@@@endTime@@@beginTime@@@commentCount@@@sharingCount@@@todoCount@@@taskCount@@@likeCount@@@attachmentCount@@@locationData@@@tags@@@createdBy@@@reminderMinutes@@@accountId.shortName@@@owningUser@@@goldRewardCount@@@deadline@@@freshType@@@askRewardValue@@@askRewardUser@@@voteOptions@@@voteType@@@voteMultLimit@@@votePrivate@@@voteDeadline@@@noticeIsReceipt@@@noticeDeadline@@@reportApprover@@@reportStartTime@@@reportEndTime@@@reportStatus@@@askUserAndUnit@@@voteUserAndUnit@@@voteSuccessUserAndUnit@@@noticeUserAndUnit@@@noticeReceiptUserAndUnit@@@noticeReadUserAndUnit@@@noticeDeadlineSel@@@reportTimeSel");

		params.put("criteria", "activityId ='" + activityId + "'");

		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						if (JsonUtils.hasError(new String(response))) {
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorDetail(response));
							return;
						}

						// 解析json数据，自动绑定到bean上
						DynamicListViewJsonEntity listData = JsonUtils
								.toListEntity(new String(response));

						// When no matching row comes back, the list is left untouched.
						if (listData.getData() == null
								|| listData.getData().size() <= 0) {
							return;
						}

						Map<String, String> item = listData.getData().get(0);

						// The refreshed row replaces the old one at the same index, which keeps
						// the list order. Only the first match is replaced.
						for (int i = 0, count = items.size(); i < count; i++) {
							Map<String, String> tmp = items.get(i);
							if (activityId.equals(tmp.get("activityId"))) {
								items.remove(i);
								items.add(i, item);
								listAdapter.setNewData(items);
								break;
							}
						}
					}

				});
	}

	@Override
	public void onVoteSuccess(String activityId) {
		// Called by the vote adapter after a vote succeeds. It fetches that post again so its
		// counts and voter names update.
		refreshItem(activityId);
	}

	/**
	 * Removes the first row with this activityId from listData and redraws. If no row matches,
	 * nothing is removed, but the adapter is still notified.
	 */
	public void onRecordDeleted(String activityId) {
		int i = 0;
		for (Map<String, String> s : listData.getData()) {
			if (activityId.equals(s.get("activityId"))) {
				listData.getData().remove(i);
				break;
			}
			i++;
		}
		listAdapter.notifyDataSetChanged();
	}
}
