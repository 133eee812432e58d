/*
 * Loads a paged list of feed entries from the "mobileApp/queryListView" service into an XListView,
 * draws each row according to its freshType (share, reward question, vote, notice, or week, month
 * and day report) and sends taps on row controls to detail screens or to like and unlike requests.
 * createView calls loadFreshList, which fetches the first 20 rows. On success it parses them into
 * listEntity, builds a DynamicListViewAdapter whose row binder calls bindHeaderViews and then
 * bindFieldValues, hands that adapter to the parent fragment and installs the click map.
 * Pull-to-refresh and load-more go through fetchPage, refreshList reloads everything already paged
 * in, and a successful vote reloads one row through refreshSingleItem. These paths share
 * listEntity, dataList, adapter, pageIndex and expandedItems, so setFragment and loadFreshList
 * must run before any of the others.
 */
package com.velnorel.android.activity.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.mycenter.MyHomePageActivity;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.dynamic.FreshDetailActivity;
import com.velnorel.android.activity.crm.dynamic.FreshFragment;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.map.ShowAddressOnMapActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.EventListPhotoGridViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.adapter.crm.fresh.FreshVoteListAdapter;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.ListViewField;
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
import com.velnorel.android.utils.ui.RichListViews;
import com.velnorel.android.widget.AtAndFaceTextView;
import com.velnorel.android.widget.BaseListAdapter;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.multimedia.AttachView;
import com.velnorel.android.widget.multimedia.VoiceView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * List widget and vote callback in one: the XListView calls back onRefresh and onLoadMore here,
 * and each FreshVoteListAdapter built in setupVoteOptions calls back onVoteSuccess.
 */
public class FreshListWidget extends BaseListAdapter implements FreshVoteListAdapter.OnVoteSuccessListener {
	/**
	 * Looked up inside the base widget's footer view by loadFreshList; fetchPage and
	 * stopAndUpdateRefreshTime use it without a null check, so they need loadFreshList to have run
	 * first.
	 */
	private XListView freshListView;
	/**
	 * Latest parsed response. loadFreshList, refreshList and a non-load-more fetchPage replace it,
	 * while load-more only appends to its data list through dataList. findItemById and
	 * onActivityRemoved read rows through it.
	 */
	private DynamicListViewJsonEntity listEntity;
	/**
	 * Created only in the success branch of loadFreshList; refresh, load-more and single-row
	 * reloads feed it new data through setNewData instead of building another adapter.
	 */
	private DynamicListViewAdapter adapter;
	/**
	 * Starts as an empty list and, after each full load, refers to listEntity's own data list, so
	 * changes made through either name show up in both.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * Supplied by setFragment and used for setAdapter and for reading and storing the list
	 * position. It must be set before the first response arrives.
	 */
	private FreshFragment parentFragment;

	/**
	 * These five views belong to whichever row was bound last. bindHeaderViews overwrites them for
	 * every row, and they are read only near the end of that same row's bind.
	 */
	private GoogleIconTextView tagIcon;
	private TextView tagsText;
	private TextView locationText;
	private GoogleIconTextView signInIcon;
	private TextView createdOnText;

	/**
	 * Offset of the most recently requested page, in steps of 20: 0 after a load or refresh, 20
	 * after one load-more, 40 after two.
	 */
	private int pageIndex = 0;
	/**
	 * Time of the last accepted like or unlike tap, used to drop taps that come within one second
	 * of it.
	 */
	private long lastLikeClickTime = 0L;


	/**
	 * Returns the list view at once, while its rows arrive later through the asynchronous request
	 * sent by loadFreshList.
	 */
	@Override
	public View createView() {
		return loadFreshList();
	}

	public FreshListWidget(MainWorkActivity mainWorkActivity, String entityName,
			String entityRule, View view) {
		super(mainWorkActivity, null, entityName, entityRule, view);
	}

	/**
	 * The key set here is sent as the "criteria" parameter of every list request except
	 * refreshSingleItem, which builds its own criteria.
	 */
	@Override
	public void setKey(String key) {
		super.setKey(key);
	}

	public void setFragment(FreshFragment fragment) {
		this.parentFragment = fragment;
	}

	/**
	 * Resets the expanded-row state and the page offset, then sends the first-page request. The
	 * XListView is returned before any data arrives.
	 */
	public XListView loadFreshList() {
		expandedItems = new HashMap<String, String>();
		// The loading dialog is shown only while the hosting activity is not finishing; each
		// response path dismisses it.
		if (!((Activity) getContext()).isFinishing()) {
			DialogUtils.showLoading(getContext()).show();
		}

		freshListView = (XListView) getFooterView().findViewById(R.id.fresh_fragment_lv);
		freshListView.setPullRefreshEnable(true);
		freshListView.setPullLoadEnable(true);
		// Registering this widget is what routes pull-to-refresh to onRefresh and load-more to
		// onLoadMore.
		freshListView.setXListViewListener(this);

		pageIndex = 0;
		RequestParams params = new RequestParams();
		// Page size 20 is used throughout: it sets maxResults here and is also the threshold that
		// decides whether the footer stays visible.
		params.put("firstResult", pageIndex);
		params.put("maxResults", String.valueOf(20));
		params.put("entityName", getUrl());
		// The requested columns are joined with "@@@". The same string appears in refreshList,
		// fetchPage and refreshSingleItem, so a column added here must be added there too, or rows
		// from those paths will lack it.
		params.put(
				"fieldNames",
				"location@@@content@@@createdOn@@@modifiedOn@@@systemTypeCode@@@principalId@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl@@@reminderTime@@@owningUser@@@endTime@@@beginTime@@@commentCount@@@sharingCount@@@todoCount@@@taskCount@@@likeCount@@@attachmentCount@@@locationData@@@tags@@@createdBy@@@reminderMinutes@@@accountId.shortName@@@goldRewardCount@@@deadline@@@freshType@@@askRewardValue@@@askRewardUser@@@voteOptions@@@voteType@@@voteMultLimit@@@votePrivate@@@voteDeadline@@@noticeIsReceipt@@@noticeDeadline@@@reportApprover@@@reportStartTime@@@reportEndTime@@@reportStatus@@@askUserAndUnit@@@voteUserAndUnit@@@voteSuccessUserAndUnit@@@noticeUserAndUnit@@@noticeReceiptUserAndUnit@@@noticeReadUserAndUnit@@@noticeDeadlineSel@@@reportTimeSel");
		params.put("criteria", getKey());
		params.put("isShowField", "true");

		HttpUtils.sendRequest("mobileApp/queryListView",
				params, new WiseResponseHandler() {

					@Override
					public void onSuccess(String json) {

						LogUtils.d("AsyncHttpClient", json);
						// A service-level error dismisses the dialog and shows the server message;
						// the list stays empty and no adapter is created.
						if (JsonUtils.isErrorResponse(json)) {
							DialogUtils.dismissLoading();
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorMessage(json, ""));
						} else {
							listEntity = JsonUtils.parseListView(json);

							// The adapter calls this binder for every row it draws. Header and
							// content come first because bindHeaderViews fills the fields that its
							// own content step reads; the extra field rows come after.
							OnGetViewListener2 itemBinder = new OnGetViewListener2() {

								@Override
								public void onGetView(
										int itemIndex,
										View convertView,
										final ViewGroup parent,
										final Map<String, String> itemData) {
									bindHeaderViews(convertView, itemData);
									bindFieldValues(convertView, itemData);
									// 绑定动态数据
								}
							};
							List<Map<String, String>> data = new ArrayList<Map<String, String>>();
							data = listEntity.getData();

							// With no rows, the list shows a translated "no data" view instead.
							if (data.size() == 0) {
								LayoutInflater inflater = LayoutInflater
										.from(getContext());
								View emptyView = inflater.inflate(
										R.layout.page_no_data_tips, null);
								TextView goView = (TextView) emptyView
										.findViewById(R.id.page_no_data_remind);
								goView.setText(LanguageManager.translate("temporarilyNoData"));
								freshListView.setEmptyView(emptyView);

							}

							// A short first page means there is nothing more to load: for example,
							// 13 rows hide the footer, while 20 rows keep load-more available.
							if (data.size() < 20) {
								freshListView.hideFooter();
							} 

							// The "fresh_list_inform_" prefix given here is the one carried by
							// every key in the click map built by bindItemClickListeners.
							adapter = new DynamicListViewAdapter(
									getContext(), listEntity, "fresh_list_inform_",
									R.layout.fresh_list_view_item_layout,
									null, null, itemBinder);
							parentFragment.setAdapter(adapter);

							// Must come after the adapter is assigned, because
							// bindItemClickListeners installs its map on the adapter field.
							bindItemClickListeners();

							// dataList points at the same list as listEntity.getData(). Load-more
							// appends to it, and findItemById reads through listEntity.
							dataList = listEntity.getData();
							freshListView.setAdapter(adapter);

							DialogUtils.dismissLoading();
							
						}
					}
					
					// On a transport failure only the dialog is dismissed, so no adapter is
					// created and later like, refresh or removal calls have nothing to work on.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						DialogUtils.dismissLoading();
					}
				});

		return freshListView;
	}

	/**
	 * Reloads every row the user has paged through in a single request: from offset 0 with
	 * maxResults set to the fragment's list position plus 20, so position 40 asks for 60 rows. It
	 * updates the adapter and list passed in, replaces listEntity and dataList, and leaves
	 * pageIndex unchanged.
	 */
	public void refreshList(final DynamicListViewAdapter adapter , final XListView listView) {
		if (!((Activity) getContext()).isFinishing()) {
			DialogUtils.showLoading(getContext()).show();
		}

		RequestParams params = new RequestParams();
		params.put("firstResult", 0); 
		params.put("maxResults", String.valueOf(parentFragment.getListPosition() + 20));
		params.put("entityName", getUrl());
		params.put(
				"fieldNames",
				"location@@@content@@@createdOn@@@modifiedOn@@@systemTypeCode@@@principalId@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl@@@reminderTime@@@owningUser@@@endTime@@@beginTime@@@commentCount@@@sharingCount@@@todoCount@@@taskCount@@@likeCount@@@attachmentCount@@@locationData@@@tags@@@createdBy@@@reminderMinutes@@@accountId.shortName@@@goldRewardCount@@@deadline@@@freshType@@@askRewardValue@@@askRewardUser@@@voteOptions@@@voteType@@@voteMultLimit@@@votePrivate@@@voteDeadline@@@noticeIsReceipt@@@noticeDeadline@@@reportApprover@@@reportStartTime@@@reportEndTime@@@reportStatus@@@askUserAndUnit@@@voteUserAndUnit@@@voteSuccessUserAndUnit@@@noticeUserAndUnit@@@noticeReceiptUserAndUnit@@@noticeReadUserAndUnit@@@noticeDeadlineSel@@@reportTimeSel");
		params.put("criteria", getKey());
		params.put("isShowField", "true");

		HttpUtils.sendRequest("mobileApp/queryListView",
				params, new WiseResponseHandler() {

					@Override
					public void onSuccess(String json) {

						LogUtils.d("AsyncHttpClient", json);
						if (JsonUtils.isErrorResponse(json)) {
							DialogUtils.dismissLoading();
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorMessage(json, ""));
						} else {
							listEntity = JsonUtils.parseListView(json);

							List<Map<String, String>> data = new ArrayList<Map<String, String>>();
							data = listEntity.getData();

							// Same empty-view handling as the first load, but applied to the list
							// view passed in.
							if (data.size() == 0) {
								LayoutInflater inflater = LayoutInflater
										.from(getContext());
								View emptyView = inflater.inflate(
										R.layout.page_no_data_tips, null);
								TextView goView = (TextView) emptyView
										.findViewById(R.id.page_no_data_remind);
								goView.setText(LanguageManager.translate("temporarilyNoData"));
								listView.setEmptyView(emptyView);

							}

							if (data.size() < 20) {
								listView.hideFooter();
							} 
						
							dataList = listEntity.getData();
							// The caller's adapter may be null, for example when the first load
							// never succeeded; in that case only the fields are updated.
							if (adapter != null && dataList != null) {
								adapter.setNewData(dataList);
							}
							
							DialogUtils.dismissLoading();
							
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						DialogUtils.dismissLoading();
					}
				});
	}
	
	/**
	 * Rebuilds the row's block of extra fields from scratch, because row views are reused. Names
	 * in the show-field list are taken in their listed order and matched against the field
	 * metadata for label and type. A value is added only when it is non-empty after conversion.
	 */
	private void bindFieldValues(View itemView,
			Map<String, String> itemData) {

		LinearLayout ll=(LinearLayout)itemView.findViewById(R.id.fresh_list_inform_more_field_value_layout);

		List<String> showFieldList = listEntity.getShowFieldList();

		if (showFieldList != null && showFieldList.size() > 0) {
			ll.setVisibility(View.VISIBLE);
			// Clearing first keeps a reused row from showing the previous item's field rows
			// alongside this item's.
			ll.removeAllViews();
			List<ListViewField> fieldList = listEntity.getFieldList();

			for (String field : showFieldList) {
				// Every metadata entry with the matching name produces a row, so duplicate field
				// names would add the same value more than once.
				for (ListViewField f : fieldList) {
					if (field.equals(f.getFieldName())) {
						String fieldType = f.getFieldType();
						String fieldLabel = f.getDisplayLabel();
						String fieldValue = itemData.get(field);

						// "finished" shows the translated finished label for "1" and the
						// unfinished label for any other value, including a missing one.
						if ("finished".equals(field)) {
							if ("1".equals(fieldValue)) {
								fieldValue = LanguageManager.translate("finished");
							} else {
								fieldValue = LanguageManager.translate("unfinished");
							}
						} else if ("systemTypeCode".equals(field)) {
							if ("6".equals(itemData.get("systemTypeCode"))) {
								fieldValue = LanguageManager.translate("activityTypeTrends");
							} else {
								fieldValue = "";
							}
						} else if ("freshType".equals(field)) {
							fieldValue = getFreshTypeLabel(itemData.get("freshType"));
						} else if (itemData.containsKey(field + "-label")) {
							fieldValue = itemData.get(field + "-label");
						}

						if (fieldValue != null && !"".equals(fieldValue)) {
							View moreFieldView = RichListViews.createInfoView(
									getContext(), fieldLabel, fieldValue);
							ll.addView(moreFieldView);
						}
					}
				}
			}

		} else {
			ll.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 解析快报类型
	 */
	private String getFreshTypeLabel(String value) {
		// Maps freshType codes 0 to 6 to their translated names; any other number yields an empty
		// string, which bindFieldValues treats as nothing to show.
		String freshType = "";
		switch (Integer.parseInt(value)) {
			case 0:freshType = LanguageManager.translate("freshTypeShare");break;
			case 1:freshType = LanguageManager.translate("freshTypeAsk");break;
			case 2:freshType = LanguageManager.translate("freshTypeVote");break;
			case 3:freshType = LanguageManager.translate("freshTypeNotice");break;
			case 4:freshType = LanguageManager.translate("freshTypeWeekReport");break;
			case 5:freshType = LanguageManager.translate("freshTypeMonthReport");break;
			case 6:freshType = LanguageManager.translate("freshTypeDayReport");break;
		}
		return freshType;
	}
	
//	---------------ItemClick----------------
	private void bindItemClickListeners() {
		
		// Keys are the prefixed view-id names of row controls, and several controls share one
		// listener. The adapter runs the matching listener with the tapped row's data.
		Map<String, ItemClickListener> onItemControlClickListenerMap = new HashMap<>();
		
		// Opens the map screen. A non-empty "locationData" is split at the comma into longitude
		// and latitude for a coordinate search (for example "121.5,31.2" gives longitude 121.5 and
		// latitude 31.2), and the address is dropped. Otherwise the "location" text is sent for an
		// address search.
		ItemClickListener location = new ItemClickListener() {
			@Override
			public void onClick(View v, Map<String, String> itemData) {

				String searchType = null;
				String longitude = null;
				String latitude = null;
				String address = null;
				String accountId = null;

				String visitMap = itemData.get("locationData");

				address = itemData.get("location");
				accountId = itemData.get("accountId");

				if (visitMap != null && !visitMap.equals("")) {
					longitude = visitMap.split(",")[0];
					latitude = visitMap.split(",")[1];
					searchType = "CoordinateSearch";
					address = null;
				} else {
					searchType = "AddressSearch";
				}

				Intent intent = new Intent(getContext(),
						ShowAddressOnMapActivity.class);
				if (searchType.equals("CoordinateSearch")) {
					intent.putExtra("longitude", Float.valueOf(longitude));
					intent.putExtra("latitude", Float.valueOf(latitude));
				} else {
					intent.putExtra("address", address);
				}
				// The plain "accountId" entry is passed as the account name, following the same
				// convention as the account listener, which reads the id from "accountId-value".
				intent.putExtra("accountName", accountId);
				intent.putExtra("searchType", searchType);

				getContext().startActivity(intent);
				ActivityTransitions.playEnterAnimation((Activity) getContext());

			}
		};
		
		ItemClickListener msg = new ItemClickListener() {

			@Override
			public void onClick(View v, Map<String, String> itemData) {

				String activityId = itemData.get("activityId");

				openFreshDetail("eventMsgParam", activityId);
			}
		};
		
		// Drops any tap within 1000 ms of the last accepted one. With taps at 0 ms, 800 ms and
		// 1200 ms, the second is ignored and the third is handled. A "myLikeFlag" of "0" sends a
		// like; any other value deletes the stored like record named by "myLikeId".
		ItemClickListener like = new ItemClickListener() {
			@Override
			public void onClick(View v, Map<String, String> itemData) {

				if (System.currentTimeMillis() - lastLikeClickTime > 1000) {
					lastLikeClickTime = System.currentTimeMillis();
					String activityId = itemData.get("activityId");

					String like = itemData.get("myLikeFlag");
					if (like.equals("0")) {
						likeActivity(activityId, "1");
					} else {
						String entityId = itemData.get("myLikeId");
						unlikeActivity(activityId, "0", entityId);
					}
				}

			}
		};
		
		// By the convention used in these listeners, "-value" entries hold ids and the plain
		// entries hold display names.
		ItemClickListener account = new ItemClickListener() {
			@Override
			public void onClick(View v, Map<String, String> itemData) {

				// accountId
				String accountId = itemData.get("accountId-value");
				String accountName = itemData.get("accountId");
				Intent intent = new Intent(getContext(),
						AccountHomePageActivity.class);
				intent.putExtra("accountId", accountId);
				intent.putExtra("accountName", accountName);
				getContext().startActivity(intent);
				ActivityTransitions.playEnterAnimation((Activity) getContext());

			}
		};
		
		ItemClickListener contact = new ItemClickListener() {
			@Override
			public void onClick(View v, Map<String, String> itemData) {
				String accountId = itemData.get("accountId-value");
				String contactId = itemData.get("contactId-value");
				String contactName = itemData.get("contactId");
				String accountName = itemData.get("accountId");

				Intent intent = new Intent(getContext(),
						ContactHomePageActivity.class);
				
				intent.putExtra("accountId", accountId);
				intent.putExtra("accountName", accountName);
				intent.putExtra("contactId", contactId);
				intent.putExtra("contactName", contactName);
				
				getContext().startActivity(intent);
				ActivityTransitions.playEnterAnimation((Activity) getContext());

			}
		};
		
		// The avatar and creator name both open the home page of the user in "owningUser-value".
		ItemClickListener createOnHomePage = new ItemClickListener() {
			@Override
			public void onClick(View v, Map<String, String> itemData) {
				String createUserId = itemData.get("owningUser-value");

				openUserHomePage(createUserId);
			}
		};

		ItemClickListener relateRecord = new ItemClickListener() {
			@Override
			public void onClick(View v, Map<String, String> itemData) {

				openRelateRecord(itemData);
			}
		};
		
		// Opens the detail screen only after the server confirms comment permission for this
		// activity; an empty or missing activityId does nothing. The two counts are parsed before
		// that check, so a row must carry numeric "commentCount" and "systemTypeCode".
		ItemClickListener comment = new ItemClickListener() {
			
			@Override
			public void onClick(View v, Map<String, String> itemData) {
				
				int commentCount = Integer.parseInt(itemData.get("commentCount"));
				String activityId = itemData.get("activityId");
				int systemTypeCode = Integer.parseInt(itemData.get("systemTypeCode"));
				if (!"".equals(activityId) && activityId != null) {
					checkCommentPrivilege(activityId, systemTypeCode, commentCount);
				}
			}
		};
		
		ItemClickListener eventMsgParam = new ItemClickListener() {
			
			@Override
			public void onClick(View v, Map<String, String> itemData) {
				
				String activityId = itemData.get("activityId");

				openFreshDetail("todoMsgParam", activityId);
			}
		};
		
		ItemClickListener goldRewardMsgParam = new ItemClickListener() {
			
			@Override
			public void onClick(View v, Map<String, String> itemData) {
				
				String activityId = itemData.get("activityId");

				openFreshDetail("goldRewardParam", activityId);
			}
		};
		
		// Tapping the report approver's name opens that approver's user home page.
		ItemClickListener reportApproverClick = new ItemClickListener() {
			
			@Override
			public void onClick(View v, Map<String, String> itemData) {
				
				String userId = itemData.get("reportApprover-value");

				openUserHomePage(userId);
			}
		};
		
		ItemClickListener askRewardUserClick = new ItemClickListener() {
			
			@Override
			public void onClick(View v, Map<String, String> itemData) {
				String userId = itemData.get("askRewardUser-value");

				openUserHomePage(userId);
			}
		};
		
		
		// Each key is the adapter prefix followed by a view-id name in the row layout; a key that
		// matches no control is never triggered.
		onItemControlClickListenerMap.put("fresh_list_inform_visit_lay", location);
		
		onItemControlClickListenerMap.put("fresh_list_inform_systemTypeCode", msg);
		onItemControlClickListenerMap.put("fresh_list_inform_item_click", msg);
		onItemControlClickListenerMap.put("fresh_list_inform_sum_up_content", msg);
		onItemControlClickListenerMap.put("fresh_list_inform_plan_content", msg);
	
		onItemControlClickListenerMap.put("fresh_list_inform_like", like);
		onItemControlClickListenerMap.put("fresh_list_inform_like_lay", like);
		onItemControlClickListenerMap.put("fresh_list_inform_LikeCount", like);
		
		onItemControlClickListenerMap.put("fresh_list_inform_tvAccountId", account);
	
		onItemControlClickListenerMap.put("fresh_list_inform_tvContactId", contact);

		onItemControlClickListenerMap.put("fresh_list_inform_head_img", createOnHomePage);
		onItemControlClickListenerMap.put("fresh_list_inform_tvCreated", createOnHomePage);

		onItemControlClickListenerMap.put("fresh_list_inform_relate_record_title", relateRecord);
		onItemControlClickListenerMap.put("fresh_list_inform_tvRelateRecord", relateRecord);

		onItemControlClickListenerMap.put("fresh_list_inform_more_Img", eventMsgParam);
		onItemControlClickListenerMap.put("fresh_list_inform_moreCount", eventMsgParam);
		onItemControlClickListenerMap.put("fresh_list_inform_moreMsg_lay", eventMsgParam);
		
		onItemControlClickListenerMap.put("fresh_list_inform_comment", comment);
		onItemControlClickListenerMap.put("fresh_list_inform_CommentCount", comment);
		onItemControlClickListenerMap.put("fresh_list_inform__comment_lay", comment);
		
		onItemControlClickListenerMap.put("fresh_list_inform_reward_lay", goldRewardMsgParam);
		onItemControlClickListenerMap.put("fresh_list_inform_item_user_tv", reportApproverClick);
		onItemControlClickListenerMap.put("fresh_list_inform_gold_gainer_tv", askRewardUserClick);
		// Replaces whatever map the adapter had before, since loadFreshList builds a new adapter
		// and map on every call.
		adapter.setOnItemControlClickListenerMap(onItemControlClickListenerMap);
		
	}

	/**
	 * Looks up the related record on the server and picks a screen from the prefix of the returned
	 * entityId. A record reported as missing shows a toast and opens nothing. Only the success
	 * callback is overridden.
	 */
	protected void openRelateRecord(Map<String, String> itemData) {
		final String relateId = itemData.get("relateId-value");

		RequestParams params = new RequestParams();
		params.put("relateId", relateId);
		
		HttpUtils.sendRequest("mobileApp/getRelateRecordInfo", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String json) {

						LogUtils.d("AsyncHttpClient", json);
						if (JsonUtils.isErrorResponse(json)) {
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorMessage(json, ""));
						} else {

							RelateRecordInfo info = JsonUtils.fromJson(json,
									new TypeToken<RelateRecordInfo>() {
									});
							if (!info.getHasRecord()) {
								ToastUtils.showToast(getContext(),
										LanguageManager.translate("recordNotExistOrDelete"));
								return;
							}

							// Each prefix leads to a different screen: "002-" opens an account
							// page, "003-" a contact page, "004-" this feed's detail screen,
							// "011-" an approval detail, "027-" a user home page, and anything
							// else the generic page for info's entity.
							if (info.getEntityId().startsWith("002-")) {
								Intent intent = new Intent(getContext(),
										AccountHomePageActivity.class);
								intent.putExtra("accountId", relateId);
								intent.putExtra("accountName",
										info.getAccountName());

								getContext().startActivity(intent);
								ActivityTransitions
										.playEnterAnimation((Activity) getContext());
							} else if (info.getEntityId().startsWith("003-")) {
								Intent intent = new Intent(getContext(),
										ContactHomePageActivity.class);
								intent.putExtra("accountId", info.getAccountId());
								intent.putExtra("accountName",
										info.getAccountName());
								intent.putExtra("contactId", relateId);
								intent.putExtra("contactName",
										info.getContactName());

								getContext().startActivity(intent);
								ActivityTransitions
										.playEnterAnimation((Activity) getContext());
							} else if (info.getEntityId().startsWith("004-")) {
								openFreshDetail("eventMsgParam", relateId);
							} else if (info.getEntityId().startsWith("011-")) {
								Intent intent = new Intent(getContext(),
										ApprovalDetailActivity.class);
								intent.putExtra("approvalId", relateId);
								intent.putExtra("approvalParam",
										"ApprovalDetailMsgParam");
								getContext().startActivity(intent);
							} else if (info.getEntityId().startsWith("027-")) {
								// relateId itself is passed as the user id here.
								openUserHomePage(relateId);
							} else {
								Intent intent = new Intent(getContext(),
										GenericHomePageActivity.class);
								intent.putExtra("entityName",
										info.getEntity());
								intent.putExtra("entityId", relateId);

								getContext().startActivity(intent);
							}

						}
					}
				});

	}
	
	private void openUserHomePage(String userId) {
		Intent intent = new Intent(getContext(), MyHomePageActivity.class);
		intent.putExtra("userId", userId);
		getContext().startActivity(intent);
		ActivityTransitions.playEnterAnimation((Activity) getContext());
	}

	
	/**
	 * A like is stored as a "MyLike" record related to the activity. likeActivity creates it
	 * through createActivityUrl, and unlikeActivity deletes it by its entity id through
	 * deleteActivityUrl.
	 */
	private String createActivityUrl = "mobileApp/createRelatedActivity";
	private String likeEntityName = "MyLike";
	/**
	 * Sends the activity id with flag "1" as JSON entityData. On success it patches the cached row
	 * in place, with no reload: the flag becomes "1", the new record id from the response is
	 * stored as "myLikeId", and the count goes up by one, for example "4" to "5".
	 */
	private void likeActivity(final String activityId, final String likeFlag) {

		RequestParams params = new RequestParams();
		params.add("entityName", likeEntityName);

		Map<String, Object> dataHash = new HashMap<String, Object>();
		dataHash.put("objectId", activityId);
		dataHash.put("flag", String.valueOf(1));

		params.add("entityData", JsonUtils.toJson(dataHash));

		HttpUtils.sendRequest(createActivityUrl, params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String json) {

						if (JsonUtils.isErrorResponse(json)) {
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorMessage(json, ""));
						} else {
							Map<String, String> dataMap = JsonUtils.toMap(json);
							// The row is looked up by id rather than held from the tap, so if the
							// list was reloaded in the meantime the update lands on the current
							// copy, or is skipped when the row is gone.
							Map<String, String> activityItem = findItemById(activityId);
							if (likeFlag.equals("1") && activityItem != null) {
								activityItem.put("myLikeFlag", "1");
								activityItem.put("myLikeId",
										dataMap.get("entityId"));
								int likeCount = Integer.valueOf(activityItem
										.get("likeCount")) + 1;
								activityItem.put("likeCount",
										String.valueOf(likeCount));

								adapter.notifyDataSetChanged();
							}

						}
					}

				});
	}
	private String deleteActivityUrl = "mobileApp/deleteRelatedActivity";
	/**
	 * Deletes the like record by its entity id. When the success callback runs, the body is not
	 * inspected: the cached count drops by one but never below zero ("3" becomes "2", "0" stays
	 * "0"), and the flag is reset to "0".
	 */
	private void unlikeActivity(final String activityId, final String likeFlag,
			final String entityId) {

		RequestParams params = new RequestParams();
		params.add("entityName", likeEntityName);
		params.add("entityId", entityId);

		
		HttpUtils.sendRequest(deleteActivityUrl, params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String json) {

						
						Map<String, String> activityItem = findItemById(activityId);
						if (likeFlag.equals("0") && activityItem != null) {
							if (Integer.valueOf(activityItem.get("likeCount")) >= 1) {
								int likeCount = Integer.valueOf(activityItem
										.get("likeCount")) - 1;
								activityItem.put("likeCount",
										String.valueOf(likeCount));
							}
							activityItem.put("myLikeFlag", "0");
							adapter.notifyDataSetChanged();
						}

					}

				});
	}
	
	/**
	 * 打开快报详情页面
	 */
	private void openFreshDetail(String msgParam , String activityId) {
		// The detail screen is started for a result on the hosting activity, so any result goes to
		// that activity, not to this widget. The msgParam value is always sent under the
		// "eventMsgParam" extra.
		Intent intent = new Intent();
		intent.setClass(getContext(), FreshDetailActivity.class);
		intent.putExtra("activityId", activityId);
		intent.putExtra("eventMsgParam", msgParam);
		((Activity) getContext()).startActivityForResult(intent, 1103);
		((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	

	/**
	 * Linear scan over listEntity's rows that returns the first whose "activityId" equals the
	 * argument, or null when none does.
	 */
	private Map<String, String> findItemById(String activityId) {
		Map<String, String> activityItem = null;

		for (Map<String, String> itemData : listEntity.getData()) {

			String activityId_ = itemData.get("activityId");
			if (activityId.equals(activityId_)) {
				activityItem = itemData;
				return activityItem;
			}
		}

		return activityItem;
	}
	
//	-------------BindViews---------------
	
	private void bindHeaderViews(View itemView, Map<String, String> itemData) {
		// These views are kept in fields because bindItemContent reads them at its end for the tag
		// and location visibility, so they must be assigned before that call.
		tagIcon = (GoogleIconTextView) itemView.findViewById(R.id.fresh_list_inform_tag_title);
		tagsText = (TextView) itemView.findViewById(R.id.fresh_list_inform_tvTags);

		locationText = (TextView) itemView.findViewById(R.id.fresh_list_inform_tvLocation);
		signInIcon = (GoogleIconTextView) itemView.findViewById(R.id.fresh_list_inform_sign_in_icon);

		createdOnText = (TextView) itemView.findViewById(R.id.fresh_list_inform_tvCreatedOn);

		// content
		bindItemContent(itemView, itemData);
	}

	/**
	 * 绑定数据
	 */
	private void bindItemContent(View itemView, Map<String, String> itemData) {
		
		// Every widget is looked up again on each bind, because the adapter reuses row views
		// across items of different types.
		TextView item_OwningUser = (TextView) itemView.findViewById(R.id.fresh_list_inform_OwningUser);
		TextView item_likeCount = (TextView) itemView.findViewById(R.id.fresh_list_inform_LikeCount);
		GridView photoGridView = (GridView) itemView.findViewById(R.id.fresh_list_inform_photo_gridview);
		LinearLayout attachGridView = (LinearLayout) itemView.findViewById(R.id.fresh_list_inform_attach_gridview);
		LinearLayout voiceGridView = (LinearLayout) itemView.findViewById(R.id.fresh_list_inform_voice_gridview);
		NoScrollListView voteNoScrollListView = (NoScrollListView) itemView.findViewById(R.id.vote_option_no_scroll_list_view);
		
		
		ImageView head_img = (ImageView) itemView.findViewById(R.id.fresh_list_inform_head_img);
		
		TextView ls_dyna_state = (TextView) itemView.findViewById(R.id.fresh_list_systemTypeCode);
		
		TextView ls_dyna_comment = (TextView) itemView.findViewById(R.id.fresh_list_inform_CommentCount);
		TextView ls_dyna_goldRewardComment = (TextView) itemView.findViewById(R.id.fresh_list_inform_goldRewardCount);
		ImageView ls_dyna_like = (ImageView) itemView.findViewById(R.id.fresh_list_inform_like);
		final TextView reportTime = (TextView) itemView.findViewById(R.id.fresh_list_inform_report_time);
		final TextView sumUpStr = (TextView) itemView.findViewById(R.id.fresh_list_inform_sum_up);
		final AtAndFaceTextView sumUpContent = (AtAndFaceTextView) itemView.findViewById(R.id.fresh_list_inform_sum_up_content);
		final TextView planStr = (TextView) itemView.findViewById(R.id.fresh_list_inform_plan);
		final AtAndFaceTextView planContent = (AtAndFaceTextView) itemView.findViewById(R.id.fresh_list_inform_plan_content);
		TextView goldRewardValue = (TextView) itemView.findViewById(R.id.fresh_list_inform_gold_reward_value);
		RelativeLayout goldRewardLayout = (RelativeLayout) itemView.findViewById(R.id.fresh_list_inform_gold_reward_layout);
		RelativeLayout rlEndTime = (RelativeLayout) itemView.findViewById(R.id.fresh_list_inform_end_time_layout);
		TextView tvEndTime = (TextView) itemView.findViewById(R.id.fresh_list_inform_end_time);
		TextView buttonVote = (TextView) itemView.findViewById(R.id.fresh_list_inform_vote_btn);
		LinearLayout reportApproverLayout = (LinearLayout) itemView.findViewById(R.id.fresh_list_inform_item_report_approver);
		TextView userCount = (TextView) itemView.findViewById(R.id.fresh_list_inform_item_user_tv);
		TextView state = (TextView) itemView.findViewById(R.id.fresh_list_inform_item_state);
		LinearLayout goldGainerLayout = (LinearLayout) itemView.findViewById(R.id.fresh_list_inform_gold_gainer_layout);
		TextView goldGainerUserCount = (TextView) itemView.findViewById(R.id.fresh_list_inform_gold_gainer_tv);
		
		RelativeLayout rlVoteUsers = (RelativeLayout) itemView.findViewById(R.id.fresh_list_inform_vote_users_layout);
		TextView tvNoVote = (TextView) itemView.findViewById(R.id.fresh_list_inform_not_vote_users_label);
		TextView tvNoVoteUsers = (TextView) itemView.findViewById(R.id.fresh_list_inform_not_vote_users_value);
		TextView tvVote = (TextView) itemView.findViewById(R.id.fresh_list_inform_voted_users_label);
		TextView tvVoteUsers = (TextView) itemView.findViewById(R.id.fresh_list_inform_voted_users_value);
		TextView tvVoteUsersEmpty = (TextView) itemView.findViewById(R.id.fresh_list_inform_vote_users_empty_tv);
		
		RelativeLayout rl_item_state_personnel = (RelativeLayout) itemView.findViewById(R.id.fresh_list_inform_item_state_personnel_layout);
		TextView item_state_personnel_num = (TextView) itemView.findViewById(R.id.fresh_list_inform_item_state_personnel_num_label);
		
		TextView tvNoticeDeadline = (TextView) itemView.findViewById(R.id.fresh_list_inform_notice_end_time);	//通知棒截止时间
		
		// 初始隐藏投票的人员
		rlVoteUsers.setVisibility(View.GONE);
		// Every optional section is hidden before the switch, so a reused row never keeps a vote,
		// reward, notice or report section from the item it showed before; each case turns its own
		// sections back on.
		goldGainerLayout.setVisibility(View.GONE);
		reportApproverLayout.setVisibility(View.GONE);
		planContent.setVisibility(View.GONE);
		sumUpStr.setVisibility(View.GONE);
		planStr.setVisibility(View.GONE);
		reportTime.setVisibility(View.GONE);
		goldRewardLayout.setVisibility(View.GONE);
		rlEndTime.setVisibility(View.GONE);
		buttonVote.setVisibility(View.GONE);
		voteNoScrollListView.setVisibility(View.GONE);
		rl_item_state_personnel.setVisibility(View.GONE);
		item_state_personnel_num.setVisibility(View.GONE);
		tvNoticeDeadline.setVisibility(View.GONE);
		tvVoteUsersEmpty.setVisibility(View.GONE);
		// Plain content is shown by default for every type; the report cases replace it with the
		// summary text or hide it.
		sumUpContent.setVisibility(View.VISIBLE);
		
		
		final String activityId = itemData.get("activityId");
		String _voiceUrl = itemData.get("voiceFileUrl");
		final String voiceUrl = StringUtils2.removeEdges(_voiceUrl, "|||");

		String _imgUrl = itemData.get("photoFileUrl");
		final String imgUrl = StringUtils2.removeEdges(_imgUrl, "|||");
		
		String myAvatar = itemData.get("myAvatar");
		final String owningUserId = itemData.get("owningUser-value");
		
		String _attachmentUrl = itemData.get("attachmentFileUrl");
		final String attachmentUrl = StringUtils2.removeEdges(_attachmentUrl, "|||");
		
		
		String content = itemData.get("content");
		final String sharingAt = itemData.get("sharingAt");
		final String createdOn = itemData.get("createdOn");
		final String modifiedOn = itemData.get("modifiedOn");

		String _attachmentSize = itemData.get("attachmentFileSizes");
		final String attachmentSize = StringUtils2.removeEdges(_attachmentSize,
				"|||");
		
		String _voiceDuration = itemData.get("voiceDurations");
		final String voiceDuration = StringUtils2.removeEdges(_voiceDuration,
				"|||");
		
		final String owningUser = itemData.get("owningUser");
		
		final String reportStartTime_ = itemData.get("reportStartTime");
		final String reportEndTime_ = itemData.get("reportEndTime");
		
		final String askRewardValue_ = itemData.get("askRewardValue");
		
		final String voteDeadline_ = itemData.get("voteDeadline");
		final String noticeDeadline_ = itemData.get("noticeDeadline");
		
		final String reportApprover_ = itemData.get("reportApprover");
		final String reportStatus_ = itemData.get("reportStatus");
		
		final String voteOptions_ = itemData.get("voteOptions");
		final String voteType_ = itemData.get("voteType");
		final String voteMultLimit_ = itemData.get("voteMultLimit");
		final String askRewardUser_ = itemData.get("askRewardUser");
		final String askRewardUserValue_ = itemData.get("askRewardUser-value");
		
		final String votePrivate_ = itemData.get("votePrivate");
		final String voteUserAndUnitValue = itemData.get("voteUserAndUnit");
		final String voteUserAndUnit = itemData.get("voteUserAndUnit-value");
		final String voteSuccessUserAndUnitValue = itemData.get("voteSuccessUserAndUnit");
		final String voteSuccessUserAndUnit = itemData.get("voteSuccessUserAndUnit-value");
		
		final String noticeReceiptUserAndUnit = itemData.get("noticeReceiptUserAndUnit");
		final String noticeReadUserAndUnit = itemData.get("noticeReadUserAndUnit");
		
		// The raw content goes in first. For report types this is JSON that the report case parses
		// and then replaces with the summary text.
		sumUpContent.setRichText(content, sharingAt);
		
		// "-1" marks that no type label has been picked yet; the fall-through report cases depend
		// on it.
		String state__ = "-1";
		
		switch (Integer.parseInt(itemData.get("freshType"))) {

		// 普通快报
		case 0:
			state__ = LanguageManager.translate("freshTypeShare");
			break;

		// 悬赏
		case 1:
			// The reward amount appears only when "askRewardValue" is non-empty, and the winner's
			// name only when a winner id is also present.
			state__ = LanguageManager.translate("freshTypeAsk");
			if (!TextUtils.isEmpty(askRewardValue_)) {
				goldRewardValue.setText(askRewardValue_);
				goldRewardLayout.setVisibility(View.VISIBLE);
				
				if (!TextUtils.isEmpty(askRewardUserValue_)) {
					goldGainerLayout.setVisibility(View.VISIBLE);
					goldGainerUserCount.setText(askRewardUser_);
				}
				
			}
			break;
		// 投票
		case 2:
			state__ = LanguageManager.translate("freshTypeVote");
			buttonVote.setVisibility(View.VISIBLE);
			voteNoScrollListView.setVisibility(View.VISIBLE);
			
			tvEndTime.setVisibility(View.VISIBLE);
			rlEndTime.setVisibility(View.VISIBLE);
			
			// The vote button carries the activity id in its tag.
			buttonVote.setTag(activityId);
			List<FreshVoteOptionEntity> voteList = JsonUtils.fromJson(voteOptions_,
					new TypeToken<List<FreshVoteOptionEntity>>() {
					});
			boolean voted = false;
			// Whether the current user has voted is decided by a substring search for their id in
			// the comma-separated "voteSuccessUserAndUnit-value" list.
			if (voteSuccessUserAndUnit.indexOf(WiseApplication.getUserId()) > -1) {
				voted = true;
			}
			setupVoteOptions(voteList, voteNoScrollListView, voteType_, Integer.parseInt(voteMultLimit_), voted, buttonVote);
			
			// Voters are listed with "、" between names. Non-voters are the names in the invited
			// list that do not occur in the voters list.
			String voteU = voteSuccessUserAndUnitValue.replace(",", "、");	//已投票的人员
			String noVoteU = joinNames(voteUserAndUnitValue, voteSuccessUserAndUnitValue, false);	//未投票的人员
			
			rl_item_state_personnel.setVisibility(View.VISIBLE);
			item_state_personnel_num.setVisibility(View.VISIBLE);
			
			// 私密投票只对发起人显示投票人员
			if ("0".equals(votePrivate_) || owningUserId.equals(WiseApplication.getUserId())) {
				// Each label and its name list are hidden together when that list is empty, so an
				// empty heading never appears.
				if (TextUtils.isEmpty(noVoteU)) {
					tvNoVote.setVisibility(View.GONE);
					tvNoVoteUsers.setVisibility(View.GONE);
				}	else {
					tvNoVote.setVisibility(View.VISIBLE);
					tvNoVoteUsers.setVisibility(View.VISIBLE);
					tvNoVote.setText(LanguageManager.translate("noVote"));
					tvNoVoteUsers.setText(noVoteU);
				}
				
				if (TextUtils.isEmpty(voteU)) {
					tvVote.setVisibility(View.GONE);
					tvVoteUsers.setVisibility(View.GONE);
				}	else {
					tvVote.setVisibility(View.VISIBLE);
					tvVoteUsers.setVisibility(View.VISIBLE);
					tvVote.setText(LanguageManager.translate("haveVoted"));
					tvVoteUsers.setText(voteU);
				}
			}	else {
				// For private votes seen by anyone but the creator, both lists are hidden and only
				// the placeholder text is shown.
				tvNoVote.setVisibility(View.GONE);
				tvNoVoteUsers.setVisibility(View.GONE);
				tvVote.setVisibility(View.GONE);
				tvVoteUsers.setVisibility(View.GONE);
				tvVoteUsersEmpty.setVisibility(View.VISIBLE);
			}
			
//			投票人数
			item_state_personnel_num.setText(String.format(
					LanguageManager.translate("votePersonnelDetail"), 
					Integer.valueOf(getPersonnelNum(voteSuccessUserAndUnit, ",")).intValue(), 
					Integer.valueOf(getPersonnelNum(voteUserAndUnit, ",")).intValue()));
			
			// The deadline is put into the translated "by the end of" pattern.
			tvEndTime.setText(String.format(LanguageManager.translate("byTheEndOf"), voteDeadline_));
			
			// The people panel is expanded per item, not per view: its state lives in
			// expandedItems under the activity id, so scrolling a reused row does not carry over
			// another item's expansion.
			if (expandedItems.containsKey(activityId)) {
				rlVoteUsers.setVisibility(View.VISIBLE);
			} else {
				rlVoteUsers.setVisibility(View.GONE);
			}
			break;
			
		// 通知棒
		case 3:
			// Notices reuse the vote widgets: the "voted" pair lists readers who returned a
			// receipt and the "not voted" pair lists those who have not.
			state__ = LanguageManager.translate("freshTypeNotice");
			tvNoticeDeadline.setVisibility(View.VISIBLE);
			
			String readUser = noticeReadUserAndUnit.replace(",", "、");	//已阅读员工
			String noReadUser = joinNames(noticeReceiptUserAndUnit, noticeReadUserAndUnit, false);	//未阅读员工
			
			rl_item_state_personnel.setVisibility(View.VISIBLE);
			// Without a receipt list there is nothing to count, so the count and both name lists
			// are hidden.
			if (TextUtils.isEmpty(noticeReceiptUserAndUnit)) {			
				item_state_personnel_num.setVisibility(View.GONE);
				tvVote.setVisibility(View.GONE);
				tvVoteUsers.setVisibility(View.GONE);
				tvNoVote.setVisibility(View.GONE);
				tvNoVoteUsers.setVisibility(View.GONE);
				
			}	else {
				item_state_personnel_num.setVisibility(View.VISIBLE);
				// The counts come from getPersonnelNum: readers "a,b" and receipt list "a,b,c"
				// fill the pattern with 2 and 3.
				item_state_personnel_num.setText(String.format(
						LanguageManager.translate("checkPersonnelDetail"), 
						Integer.valueOf(getPersonnelNum(noticeReadUserAndUnit, ",")).intValue(), 
						Integer.valueOf(getPersonnelNum(noticeReceiptUserAndUnit, ",")).intValue()));
				
				if (TextUtils.isEmpty(readUser)) {
					tvVote.setVisibility(View.GONE);
					tvVoteUsers.setVisibility(View.GONE);
				}	else {
					tvVote.setVisibility(View.VISIBLE);
					tvVoteUsers.setVisibility(View.VISIBLE);
					tvVote.setText(LanguageManager.translate("returnedReceipt"));
					tvVoteUsers.setText(readUser);
				}
				
				if (TextUtils.isEmpty(noReadUser)) {
					tvNoVote.setVisibility(View.GONE);
					tvNoVoteUsers.setVisibility(View.GONE);
				}	else {
					tvNoVote.setVisibility(View.VISIBLE);
					tvNoVoteUsers.setVisibility(View.VISIBLE);
					tvNoVote.setText(LanguageManager.translate("noReceipt"));
					tvNoVoteUsers.setText(noReadUser);
				}
			}
			tvNoticeDeadline.setText(String.format(LanguageManager.translate("byTheEndOf"), noticeDeadline_));
			
			if (expandedItems.containsKey(activityId)) {
				rlVoteUsers.setVisibility(View.VISIBLE);
			} else {
				rlVoteUsers.setVisibility(View.GONE);
			}
			break;
			
		// 周报
		case 4:
			// Cases 4, 5 and 6 fall through on purpose so all reports share one parsing path. For
			// type 4 the week label is set here and the "-1" checks below leave it alone. For type
			// 5, state__ is still "-1" on entry, so the month label is set and case 6 keeps it.
			state__ = LanguageManager.translate("freshTypeWeekReport");
			
		// 月报
		case 5:
			if ("-1".equals(state__)) {
				state__ = LanguageManager.translate("freshTypeMonthReport");
			}
			
		// 日报
		case 6:
			if ("-1".equals(state__)) {
				state__ = LanguageManager.translate("freshTypeDayReport");
			}
			
			// For report types, "content" is JSON holding separate summary and plan texts.
			FreshReportContent freshReportContent = JsonUtils.fromJson(content, new TypeToken<FreshReportContent>() {});
			
			planContent.setVisibility(View.VISIBLE);
			sumUpStr.setVisibility(View.VISIBLE);
			planStr.setVisibility(View.VISIBLE);
			reportTime.setVisibility(View.VISIBLE);
			reportApproverLayout.setVisibility(View.VISIBLE);
			
			// The summary block and its heading are hidden when the summary is empty, and likewise
			// the plan block below it.
			if (TextUtils.isEmpty(freshReportContent.getSumUp())) {
				sumUpContent.setVisibility(View.GONE);
				sumUpStr.setVisibility(View.GONE);
			}	else {
				sumUpContent.setVisibility(View.VISIBLE);
				sumUpStr.setVisibility(View.VISIBLE);
				// The heading depends on the report period, for example this week's summary for
				// type 4 or today's summary for type 6.
				sumUpStr.setText(getSummaryOrPlanTitle(Integer.parseInt(itemData.get("freshType")), true));
				sumUpContent.setRichText(freshReportContent.getSumUp(), sharingAt);
			}
			
			if (TextUtils.isEmpty(freshReportContent.getPlan())) {
				planContent.setVisibility(View.GONE);
				planStr.setVisibility(View.GONE);
			}	else {
				planContent.setVisibility(View.VISIBLE);
				planStr.setVisibility(View.VISIBLE);
				planStr.setText(getSummaryOrPlanTitle(Integer.parseInt(itemData.get("freshType")), false));
				planContent.setRichText(freshReportContent.getPlan(), sharingAt);
			}
			
			userCount.setText(reportApprover_);
			
			if ("0".endsWith(reportStatus_)) {
				state.setText(LanguageManager.translate("noComment"));
				state.setBackgroundResource(R.drawable.approval_fragment_item_approval_pending_bg);
				
			}	else {
				state.setText(LanguageManager.translate("commented"));
				state.setBackgroundResource(R.drawable.approval_fragment_item_approval_agree_bg);
			}
			
			// Keeps the first 10 characters of each report time, so both times must be at least 10
			// characters long.
			reportTime.setText(reportStartTime_.substring(0, 10) + " ~ " + reportEndTime_.substring(0, 10));
			break;
		}
		
		// Installed for every row type, though the count label is visible only for votes and
		// notices. Tapping it flips the people panel for this activity.
		item_state_personnel_num.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleExpanded(activityId, rlVoteUsers);
			}
		});
		
		ls_dyna_state.setText(state__);
		
		if (owningUser != null && !"".equals(owningUser)) {
			item_OwningUser.setText(owningUser);
		}

		if (imgUrl != null && !"".equals(imgUrl)) {
			photoGridView.setVisibility(View.VISIBLE);
			
			// Photo URLs are split on FileTransfer.URL_SEPARATOR, and each entry becomes a grid
			// cell.
			setupPhotoGrid(imgUrl.split(FileTransfer.URL_SEPARATOR), photoGridView);
			
		}	else {
			photoGridView.setVisibility(View.GONE);
		}
		
		// All three counts are numeric strings that every row must carry; parseInt fails on a
		// missing or empty value.
		int likedCount = Integer.parseInt(itemData.get("likeCount"));
		int goldRewardCount = Integer.parseInt(itemData.get("goldRewardCount"));
		int commentCount = Integer.parseInt(itemData.get("commentCount"));
		
		setCommentCount(commentCount, ls_dyna_comment);
		// setCommentCount only writes the number as text, so it serves the like count as well.
		setCommentCount(likedCount, item_likeCount);
		setGoldRewardCount(goldRewardCount, ls_dyna_goldRewardComment);
		
		// Attachment URLs and sizes are parallel lists, split the same way and paired by index, so
		// both must be present.
		if (attachmentUrl != null && !"".equals(attachmentUrl) && attachmentSize != null && !"".equals(attachmentSize)) {
			Log.v("activityId", itemData.get("activityId"));
			attachGridView.setVisibility(View.VISIBLE);

			addAttachmentViews(attachmentUrl.split(FileTransfer.URL_SEPARATOR) , attachmentSize.split(FileTransfer.URL_SEPARATOR), attachGridView);
			
		}	else {
			attachGridView.setVisibility(View.GONE);
		}
		
		// Voice URLs and durations are paired by index in the same way.
		if (voiceUrl != null && !"".equals(voiceUrl) && voiceDuration != null && !"".equals(voiceDuration)) {
			voiceGridView.setVisibility(View.VISIBLE);
			
			addVoiceViews(voiceUrl.split(FileTransfer.URL_SEPARATOR), voiceDuration.split(FileTransfer.URL_SEPARATOR), voiceGridView);
			
		}	else {
			voiceGridView.setVisibility(View.GONE);
		}
		
		if (itemData.get("myLikeFlag").equals("1")) {
			ls_dyna_like.setImageResource(R.drawable.iconfont_like_blue);
		} else {
			ls_dyna_like.setImageResource(R.drawable.iconfont_like);
		}

		// When the base widget's action is "modifiedOn", the relative date shows the modification
		// time; otherwise it shows the creation time. The character at index 10, which follows a
		// 10-character date part, is passed as the date and time separator.
		if (getAction().equals("modifiedOn")) {
			if (modifiedOn != null) {
				String tag = modifiedOn.substring(10, 11);
				DateUtils.setRelativeDate(createdOnText, modifiedOn, tag);
			}
		} else {
			if (createdOnText != null) {
				String tag = createdOn.substring(10, 11);
				DateUtils.setRelativeDate(createdOnText, createdOn, tag);
			}
		}

		loadAvatar(myAvatar, head_img);

		// Children are set visible or gone first; hideEmptyGroup then hides the whole tag or
		// location group when none of its children is visible, so the order of these calls
		// matters.
		setVisibilityByValue(tagIcon, itemData, "tags");
		setVisibilityByValue(tagsText, itemData, "tags");
		hideEmptyGroup(itemView, R.id.fresh_list_inform_tag_lay);

		setVisibilityByValue(signInIcon, itemData, "location");
		setVisibilityByValue(locationText, itemData, "location");
		hideEmptyGroup(itemView, R.id.fresh_list_inform_visit_lay);
	}
	
	/**
	 * Used as a set of expanded activity ids, with a placeholder value. It is created in
	 * loadFreshList and cleared on pull-to-refresh, so binding rows or toggling before
	 * loadFreshList would find it null.
	 */
	private Map<String, String> expandedItems;	//是否展开
	
	/**
	 * Flips both the stored state and the panel at once, without notifying the adapter, so only
	 * the row on screen changes.
	 */
	private void toggleExpanded(String activityId, View v) {
		if (expandedItems.containsKey(activityId)) {
			expandedItems.remove(activityId);
			v.setVisibility(View.GONE);
		}	else {
			expandedItems.put(activityId, "1");
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/* bindView helpers */
	private int getPersonnelNum(String str, String regex) {
		int count = 0;
		if (!TextUtils.isEmpty(str)) {
			count = 1;
			int index = 0;
			while ((index = str.indexOf(regex, index)) != -1){
				++index;
		        ++count;
		    }
	    }
		return count;
	}
	
	/**
	 * 根据字符串截取员工名字
	 */
	private String joinNames(String fullStr, String compareStr, boolean want) {
		// Splits fullStr on commas, trims each name and keeps those that occur (want true) or do
		// not occur (want false) in compareStr by substring search, joined with "、". For example,
		// "A, B, C" against "A,C" with want false gives "B". An empty fullStr yields one empty
		// name, which is found at index 0 of any compareStr, so the result is "".
		StringBuffer sb = new StringBuffer();
		String[] nameArr = fullStr.split(",");
		for (String name : nameArr) {
			name = name.trim();
			if (want) {
				if (compareStr.indexOf(name) > -1) {
					sb.append(name);
					sb.append("、");
				}
			}	else {
				if (compareStr.indexOf(name) == -1) {
					sb.append(name);
					sb.append("、");
				}
			}
			
		}
		// Removes the trailing "、" left by the last appended name.
		if (sb.length() > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}
		
		return sb.toString();
	}
	
	/**
	 * 日报、周报、月报的头部标题
	 */
	private String getSummaryOrPlanTitle(int type, boolean isSumUp) {
		// Only report types 4, 5 and 6 have headings; any other type returns "-1".
		String title = "-1";
		switch (type) {
			case 4:title = isSumUp ? LanguageManager.translate("summaryThisWeek"): LanguageManager.translate("planOfNextWeek");break;
			case 5:title = isSumUp ? LanguageManager.translate("summaryThisMonth"): LanguageManager.translate("planOfNextMonth");break;
			// 日报
			case 6:title = isSumUp ? LanguageManager.translate("summaryToday"): LanguageManager.translate("planOfTomorrow");break;
		}
		
		return title;
	}
	
	
	/**
	 * One player is shared by all rows and created with the first tapped icon. The animator is
	 * replaced on every tap so that the tapped icon is the one animated.
	 */
	private VoicePlayer voicePlayer;
	private VoiceIconAnimator voiceIconHolder;
	
	/**
	 * Clears the container and adds one VoiceView per URL, paired with its duration by index, so
	 * there must be at least as many durations as URLs.
	 */
	private void addVoiceViews(final String[] voiceUrl,
			String[] voiceDuration, LinearLayout viewGroup) {
		if (viewGroup != null) {
			viewGroup.removeAllViews();
		}

		for (int i = 0; i < voiceUrl.length; i++) {
			final VoiceView voiceView = new VoiceView(getContext());
			voiceView.setVoiceDuration(voiceDuration[i]);
			voiceView.setVoiceUrl(voiceUrl[i]);

			voiceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadVoice(voiceView.getVoiceUrl(), voiceView.getIconImg());
				}
			});

			viewGroup.addView(voiceView);
		}

	}
	
	
	/**
	 * A clip already cached under "tempVoice" plays straight away; otherwise it is downloaded into
	 * that cache and played from the returned path.
	 */
	private void loadVoice(String voiceUrl, ImageView imageView) {
		String path = FileCacheUtils.getExistingFilePath("tempVoice",
				voiceUrl);

		if (voicePlayer == null) {
			voicePlayer = new VoicePlayer(imageView);
		}

		voiceIconHolder = new VoiceIconAnimator(imageView);

		if (path != null) {
			voicePlayer.startPlayback(path, voiceIconHolder);
		} else {
			FileTransfer.downloadFile(getContext(), voiceUrl, "tempVoice",
					null, new BytesCallback() {

						@Override
						public void onSuccess(byte[] resByte, String path) {
							voicePlayer.startPlayback(path, voiceIconHolder);
						}

					}, null, null, false, null);
		}

	}
	
	
	/**
	 * One adapter serves both option taps and the vote button. This widget is passed as its
	 * success listener, so a completed vote reaches onVoteSuccess and reloads the row.
	 */
	private void setupVoteOptions(List<FreshVoteOptionEntity> res,
			NoScrollListView voteNoScrollListView, String voteType,
			int maxNum, boolean voted, TextView button) {
		FreshVoteListAdapter adapter = new FreshVoteListAdapter(getContext(),
				res, voteType, maxNum, voted, this);
		voteNoScrollListView.setAdapter(adapter);
		voteNoScrollListView.setOnItemClickListener(adapter);

		// After voting, the button is disabled and relabelled, and no click listener is attached.
		if (voted) {
			button.setEnabled(false);
			button.setText(LanguageManager.translate("haveVoted"));
		} else {
			button.setEnabled(true);
			button.setText(LanguageManager.translate("btnVote"));
			button.setOnClickListener(adapter);
		}
	}
	
	/**
	 * A photo tap opens the full-size viewer with the whole URL array and the tapped position, so
	 * the user can swipe through the rest.
	 */
	private void setupPhotoGrid(final String[] photoUrls, GridView grid) {
		final EventListPhotoGridViewAdapter gridViewAdapter = new EventListPhotoGridViewAdapter(
				getContext(), photoUrls);

		grid.setAdapter(gridViewAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getContext(),
						EventBigImgsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("photoUrls", photoUrls);

				getContext().startActivity(intent);
			}
		});
	}
	
	/**
	 * Clears the container and adds one AttachView per URL. The paired size must parse as a long,
	 * or the bind fails.
	 */
	private void addAttachmentViews(final String[] attachUrl,
			String[] attachSize, LinearLayout viewGroup) {
		if (viewGroup != null) {
			viewGroup.removeAllViews();
		}

		for (int i = 0; i < attachUrl.length; i++) {
			AttachView attachView = new AttachView(getContext());
			attachView.setAttachUrl(attachUrl[i]);
			attachView.setFileSize(Long.parseLong(attachSize[i]));

			attachView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					AttachView attachView = (AttachView) v;
					downloadAttachment(attachView.getAttachUrl());

				}
			});
			viewGroup.addView(attachView);
		}

	}

	/**
	 * Created lazily on the first progress callback of a download and dismissed when the download
	 * succeeds or fails.
	 */
	private Dialog progressDialog;
	/**
	 * Downloads the attachment into "tempAttachment" and, on success, opens it with FileOpener; a
	 * failure shows a translated toast.
	 */
	private void downloadAttachment(String attachUrl) {

		FileTransfer.downloadFile(getContext(), attachUrl,
				"tempAttachment", null, new BytesCallback() {

					@Override
					public void onSuccess(byte[] resByte, String path) {

						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						openFile(path, true);

					}

				}, new TransferFailureListener() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errResponse, Throwable error) {

						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						ToastUtils.showToast(getContext(),
								LanguageManager.translate("fileDownloadFailed"));
					}

				}, new TransferProgressListener() {

					@Override
					public void onProgress(int fileSize, int downloaded) {
						if (progressDialog == null) {
							progressDialog = DialogUtils.showLoadingAndShow(
									getContext(), false);
						}
					}

				}, false, null);
	}

	private void openFile(String filePath, boolean hasViewActivity) {
		FileOpener fileOpener = new FileOpener(getContext());
		fileOpener.openFile(getContext(), filePath, hasViewActivity);
	}

	/**
	 * An empty value still loads the default avatar explicitly, so a reused row does not keep the
	 * previous item's picture.
	 */
	private void loadAvatar(String userId, ImageView head_img) {
		if (userId != null && !"".equals(userId)) {
			ImageLoader.displayImageWithError(getContext(), head_img,
					userId, R.drawable.default_avatar,
					R.drawable.default_avatar);
		}	else {
			com.squareup.picasso.Picasso.with(getContext()).load(R.drawable.default_avatar)
					.placeholder(R.drawable.default_avatar)
					.error(R.drawable.default_avatar).into(head_img);
		}
	}

	/**
	 * Hide the group if all the child view's visibility is "GONE".
	 */
	private void hideEmptyGroup(View parentLayout, int groupId) {
		// Returns at the first visible child; only a group whose children are all not visible ends
		// up GONE.
		ViewGroup viewGroup = (ViewGroup) parentLayout.findViewById(groupId);
		int i = 0;
		View child = null;
		for (; i < viewGroup.getChildCount(); i++) {
			child = viewGroup.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				viewGroup.setVisibility(View.VISIBLE);
				return;
			}
		}
		viewGroup.setVisibility(View.GONE);
	}

	/**
	 * Shows the view only for a non-null, non-empty value and hides it otherwise.
	 */
	private void setVisibilityByValue(View view, Map<String, String> itemData,
			String fieldName) {
		String value = itemData.get(fieldName);
		if (value != null && !"".equals(value)) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	private void setCommentCount(int commentCount, TextView ls_dyna_comment) {

		ls_dyna_comment.setText("" + commentCount);

	}
	
	private void setGoldRewardCount(int commentCount, TextView ls_dyna_goldRewardComment) {

		ls_dyna_goldRewardComment.setText("" + commentCount);

	}
	
	
//	-----------------Click----------------------
	private boolean hasCommentPrivilege;
	/**
	 * Asks the server whether the current user holds the ALLOW_COMMENT privilege on this activity.
	 * The reply is read as a map from privilege code to boolean, and its entry under key 307
	 * decides whether the detail screen opens or a "no privilege" toast appears.
	 */
	private void checkCommentPrivilege(final String activityId, final int systemTypeCode, int commentCount) {
		List<Integer> pCodeList = new ArrayList<>();

		pCodeList.add(Privileges.ALLOW_COMMENT.getCode());

		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(pCodeList));
		params.put("objectId", activityId);

		HttpUtils.sendRequest("mobileApp/checkPrivilegesOn",
				params, new WiseResponseHandler() {
			
					@Override
					public void onSuccess(String json) {
						LogUtils.d("AsyncHttpClient", json);
						if (JsonUtils.isErrorResponse(json)) {
							ToastUtils.showToast(getContext(), JsonUtils.getErrorMessage(json, ""));
						}	else {
							Map<Integer, Boolean> data = JsonUtils.fromJson(json, new TypeToken<Map<Integer, Boolean>>(){});
						
							hasCommentPrivilege = data.get(307);
							if (hasCommentPrivilege) {
								openFreshDetail("eventMsgParam" ,activityId);
							}	else {
								ToastUtils.showToast(getContext(), LanguageManager.translate("noPrivilegeOperation"));
							}
						
						}
					}
				});
	}
	
//	-----------------Refresh Logic
	
	@Override
	public void onRefresh() {
		// A full refresh collapses every expanded people panel before reloading.
		if (expandedItems != null && !expandedItems.isEmpty()) {
			expandedItems.clear();
		}
		fetchPage(false);
	}
	
	@Override
	public void onLoadMore() {
		fetchPage(true);
	}
	
	/**
	 * 更新刷新时间
	 */
	private void stopAndUpdateRefreshTime() {
		// Ends both the refresh and load-more indicators and stamps the current time as the last
		// refresh time.
		freshListView.stopRefresh();
		freshListView.stopLoadMore();
		freshListView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

	/**
	 * Loads one page of 20 rows, either replacing the list or appending to it. For example, with
	 * pageIndex 20, load-more requests offset 40 and stores 40; if that fails, both pageIndex and
	 * the fragment position go back to 20.
	 */
	private void fetchPage(final boolean loadmore) {
		int firstResult = 0;
		// pageIndex moves before the request is sent and is stepped back if the load-more fails.
		if (loadmore) {
			firstResult = pageIndex + 20;
			pageIndex = firstResult;
		}	else {
			firstResult = 0;
			pageIndex = 0;
		}
		// The fragment's list position follows the requested offset, and refreshList reads it to
		// decide how many rows to reload.
		parentFragment.setListPosition(firstResult);
		
		RequestParams params = new RequestParams();
		params.put("firstResult", String.valueOf(firstResult));
		params.put("maxResults", String.valueOf(20));
		params.put("entityName", getUrl());
		params.put("fieldNames","location@@@content@@@createdOn@@@modifiedOn@@@systemTypeCode@@@principalId@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl@@@reminderTime@@@owningUser@@@endTime@@@beginTime@@@commentCount@@@sharingCount@@@todoCount@@@taskCount@@@likeCount@@@attachmentCount@@@locationData@@@tags@@@createdBy@@@reminderMinutes@@@accountId.shortName@@@goldRewardCount@@@deadline@@@freshType@@@askRewardValue@@@askRewardUser@@@voteOptions@@@voteType@@@voteMultLimit@@@votePrivate@@@voteDeadline@@@noticeIsReceipt@@@noticeDeadline@@@reportApprover@@@reportStartTime@@@reportEndTime@@@reportStatus@@@askUserAndUnit@@@voteUserAndUnit@@@voteSuccessUserAndUnit@@@noticeUserAndUnit@@@noticeReceiptUserAndUnit@@@noticeReadUserAndUnit@@@noticeDeadlineSel@@@reportTimeSel");
		params.put("criteria", getKey());
		params.put("isShowField", "true");
		
		
		HttpUtils.sendRequest("mobileApp/queryListView",
				params, new WiseResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] respByte) {

						// The response is handled here from raw bytes; the String onSuccess
						// override below does nothing.
						if (JsonUtils.isErrorResponse(new String(respByte))) {
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorMessage(new String(respByte), ""));
							if (loadmore) {
								pageIndex = pageIndex - 20;
								parentFragment.setListPosition(pageIndex);
							}
							stopAndUpdateRefreshTime();
						} else {
							
							DynamicListViewJsonEntity listEntity =JsonUtils.parseListView(new String(respByte));
							if (loadmore) {

								// An empty page shows a "no more" toast but still runs the append
								// and the indicator stop below.
								if (listEntity.getData().size() < 1) {
									ToastUtils.showToast(getContext(), LanguageManager.translate("noMore"));
								}
								
								// New rows go after the existing ones; the local listEntity only
								// carries this page and is not kept.
								dataList.addAll(listEntity.getData());
								
								adapter.setNewData(dataList);
								stopAndUpdateRefreshTime();

								// A short page means the end of the list has been reached, so the
								// footer is hidden.
								if (listEntity.getData().size() < 20) {
									freshListView.hideFooter();
								} 

							} else {
								ToastUtils.showToast(getContext(), LanguageManager.translate("isNewest"));
								// The qualifier is needed because the local variable shadows the
								// field; a refresh makes this page the new listEntity.
								FreshListWidget.this.listEntity = listEntity;
								dataList = listEntity.getData();
								if (adapter != null) {
									adapter.setNewData(dataList);
								}
								stopAndUpdateRefreshTime();

								// A full first page shows the footer again, which turns load-more
								// back on after an earlier short page had hidden it.
								if (listEntity.getData().size() == 20) {
									freshListView.showFooter();
								} 
							}

						}
					}

					@Override
					public void onSuccess(String content) {
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Both failure paths undo the load-more offset step and stop the
						// indicators, so the next load-more requests the same page again.
						super.onFailure(statusCode, headers, responseBody, error);
						if (loadmore) {
							pageIndex = pageIndex - 20;
							parentFragment.setListPosition(pageIndex);
						}
						stopAndUpdateRefreshTime();
					}

				});
	}
	
	/**
	 * Reloads one row by its activity id and swaps it into dataList at the same index, so list
	 * order is kept. If the row is not present, nothing changes.
	 */
	private void refreshSingleItem(final String activityId) {
		RequestParams params = new RequestParams();
		params.put("firstResult", String.valueOf(0));
		params.put("maxResults", String.valueOf(1));
		params.put("entityName", getUrl());
		params.put("fieldNames","location@@@content@@@createdOn@@@modifiedOn@@@systemTypeCode@@@principalId@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl@@@reminderTime@@@owningUser@@@endTime@@@beginTime@@@commentCount@@@sharingCount@@@todoCount@@@taskCount@@@likeCount@@@attachmentCount@@@locationData@@@tags@@@createdBy@@@reminderMinutes@@@accountId.shortName@@@goldRewardCount@@@deadline@@@freshType@@@askRewardValue@@@askRewardUser@@@voteOptions@@@voteType@@@voteMultLimit@@@votePrivate@@@voteDeadline@@@noticeIsReceipt@@@noticeDeadline@@@reportApprover@@@reportStartTime@@@reportEndTime@@@reportStatus@@@askUserAndUnit@@@voteUserAndUnit@@@voteSuccessUserAndUnit@@@noticeUserAndUnit@@@noticeReceiptUserAndUnit@@@noticeReadUserAndUnit@@@noticeDeadlineSel@@@reportTimeSel");
		// 转义单引号，防止查询条件被注入
		params.put("criteria", "activityId ='" + String.valueOf(activityId).replace("'", "''") + "'");
		params.put("isShowField", "true");
		
		HttpUtils.sendRequest("mobileApp/queryListView",
				params, new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						if (JsonUtils.isErrorResponse(new String(content))) {
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorText(content));
						} else {
							
							DynamicListViewJsonEntity listEntity =JsonUtils.parseListView(new String(content));
							
							if (listEntity.getData() != null && listEntity.getData().size() > 0) {
								Map<String, String> newMap = listEntity.getData().get(0);
								// Stops at the first row whose id matches and pushes the patched
								// list to the adapter.
								for (int i = 0; i < dataList.size(); i++) {
									Map<String, String> dataItem = dataList.get(i);
									String id = dataItem.get("activityId");
									if (activityId.equals(id)) {
										dataList.remove(i);
										dataList.add(i, newMap);
										adapter.setNewData(dataList);
										return;
									}
								}
							}

						}
					}

				});
	}

	/**
	 * Called by the vote adapter after a vote goes through, so the row's counts and voter lists
	 * are reloaded from the server.
	 */
	@Override
	public void onVoteSuccess(String activityId) {
		refreshSingleItem(activityId);
	}

	/**
	 * Removes the first row whose "activityId" matches, breaking right after the removal so the
	 * for-each loop never advances over the changed list, which would throw
	 * ConcurrentModificationException. The adapter is notified even when no row matched.
	 */
	public void onActivityRemoved(String id) {
		int i = 0;
		for (Map<String, String> item : listEntity.getData()) {
			if (id.equals(item.get("activityId"))) {
				listEntity.getData().remove(i);
				break;
			}
			i++;
		}
		adapter.notifyDataSetChanged();
	}

}
