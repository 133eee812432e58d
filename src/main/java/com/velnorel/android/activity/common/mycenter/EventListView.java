/*
 * Shows a paged, pull-to-refresh list of activity records fetched from mobileApp/queryListView and
 * binds each row's text, media, counters and status. loadList makes the first request for 20 rows
 * and builds the row adapter, giving it an item binder and a map of per-control tap handlers.
 * onRefresh and onLoadMore call loadData, which replaces the rows or appends the next page. The
 * tap handlers open related screens, or post like, unlike, reminder and privilege requests and
 * then update the matching row map and ask the adapter to redraw. bindViews must run before the
 * other row helpers, because it stores the current row's views in fields that setFinishedStatus
 * and the reminder code read.
 */
package com.velnorel.android.activity.common.mycenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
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
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.map.ShowAddressOnMapActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.EventListPhotoGridViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.RelateRecordInfo;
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
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * List controller for activity rows: it holds the paging offset, the loaded row maps, the adapter
 * and the views of the row being bound, and answers the list's pull callbacks through onRefresh
 * and onLoadMore.
 */
public class EventListView extends BaseListAdapter{

	/**
	 * Loading dialog for attachment downloads; the null check in the progress callback keeps
	 * repeated progress events from opening a second dialog.
	 */
	private Dialog progressDialog;
	
	/**
	 * Holds the drawable built by the latest setIconImage call; each call replaces it with a new
	 * one.
	 */
	private com.teldarel.font.IconDrawable iconDrawable;
	
	// 语音播放器。
	private VoicePlayer voicePlayer;
	
	// 语音播放动画类。
	private VoiceIconAnimator voiceImageHolder;
	
	/**
	 * Stays null until loadList gets a successful response; the tap handlers and loadData call it
	 * to redraw after changing row data.
	 */
	private DynamicListViewAdapter listAdapter;
	/**
	 * Parsed result of the first query; findActivityMap and removeRecord search its data list.
	 */
	private DynamicListViewJsonEntity listData;
	/**
	 * Rows currently handed to the adapter; load more appends to this list and refresh swaps in a
	 * new one.
	 */
	private List<Map<String,String>> dataList;
	/**
	 * Rebuilt each time the reminder menu opens; the popup reports a position that indexes into
	 * this list, so the order of the adds decides which label each position returns.
	 */
	private ArrayList<String> reminderOptions;
	/**
	 * Set inside the privilege-check response handler from the server's answer.
	 */
	private boolean canComment;
	
	/**
	 * Column list joined with "@@@", sent unchanged as the fieldNames parameter by both loadList
	 * and loadData.
	 */
	private String fieldNames="contactId@@@accountId@@@location@@@content@@@finished@@@createdOn@@@modifiedOn@@@systemTypeCode@@@principalId@@@voiceFileUrl@@@photoFileUrl@@@attachmentFileUrl@@@reminderTime@@@owningUser@@@endTime@@@beginTime@@@commentCount@@@sharingCount@@@todoCount@@@taskCount@@@likeCount@@@attachmentCount@@@locationData@@@principalId@@@tags@@@createdBy@@@reminderMinutes@@@accountId.shortName@@@relatedActivityId.content@@@relatedActivityId.createdBy@@@relatedActivityId@@@relatedActivityId.createdOn@@@relateId@@@relateRecordContent@@@relatedActivityId.systemTypeCode@@@relatedActivityId.owningUser@@@systemTypeCode@@@owningUser@@@goldRewardCount";
	
	/**
	 * Endpoint that likeActivity posts the new MyLike record to.
	 */
	private String createRelatedActivityUrl = "mobileApp/createRelatedActivity";
	
	/**
	 * Endpoint that unlikeActivity posts the stored like id to.
	 */
	private String deleteRelatedActivityUrl = "mobileApp/deleteRelatedActivity";
	
	/**
	 * Entity name sent with both like and unlike requests.
	 */
	private String myLikeEntityName = "MyLike";
	
	/**
	 * Offset of the next page; starts at 0, grows by 20 on each load more and goes back to 0 on
	 * refresh.
	 */
	private int firstResult;
	
	/**
	 * Sent as maxResults by loadData; a page shorter than this turns pull-to-load off.
	 */
	private int pageSize = 20;
	
	/**
	 * These view fields hold the views of the row most recently passed to bindViews;
	 * setFinishedStatus and the reminder code read them, so they point at the right row only while
	 * that row is being bound.
	 */
	private TextView createdOnText;
	
	private TextView statusText;
	
	private ImageView statusImg;
	
	private TextView warnText;
	
	private RelativeLayout principalLayout;
	
	private TextView relateRecordText;
	
	private GoogleIconTextView relateRecordIcon;
	
	private TextView tagsText;
	
	private GoogleIconTextView tagTitleIcon;
	
	private GoogleIconTextView warnIcon;
	
	private GoogleIconTextView signInIcon;
	
	private TextView systemTypeText;
	
	private TextView locationText;
	
	private TextView endTimeText;
	
	private TextView principalText;
	
	private GoogleIconTextView principalIcon;
	
	/**
	 * Compared with the clock in the like handler; a tap within 500 ms of this value is ignored.
	 */
	private long lastClickTime = 0;
	
	@Override
	public View createView() {
		return loadList();
	}
	
	
	/**
	 * Passes "modifiedOn" as the order field; bindItemFields reads it back through getAction()
	 * to choose which timestamp the row shows. FOCUS_BLOCK_DESCENDANTS keeps child controls from
	 * taking focus away from the row.
	 */
	public EventListView(Context context, String getUrl,String criteria,XListView vl) {
		super(context, getUrl, criteria, "modifiedOn",vl);
		
		// Turns on both pull gestures and routes them to this object's onRefresh and onLoadMore.
		vl.setPullLoadEnable(true);
		vl.setPullRefreshEnable(true);
		vl.setXListViewListener(this);	
		
		vl.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Removes the row divider and uses a transparent selector, so tapping a row shows no
		// highlight.
		vl.setDivider(null);
		vl.setFastScrollEnabled(true);
		vl.setSelector(R.color.transparent);
	}
	
	public XListView loadList(){
		// Always starts at offset 0 with 20 rows; later pages go through loadData, which uses
		// firstResult and pageSize.
		RequestParams params = new RequestParams();
		
		params.put("firstResult",String.valueOf(0));
		params.put("maxResults",String.valueOf(20));
		params.put("entityName", getUrl());
		params.put("fieldNames", fieldNames);
		params.put("criteria", getKey());

		// On an error body only a toast is shown and no adapter is set, so listAdapter stays null.
		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String data) {
						LogUtils.debug("AsyncHttpClient", data);
						if (JsonUtils.isError(data)) {
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorMessage(data, ""));
						} else {
							listData = JsonUtils.parseDynamicList(data);
							// itemBinder runs for each row the adapter draws: it binds every field
							// through bindViews and then rewrites the related-record text.
							OnGetViewListener2 itemBinder = new OnGetViewListener2()
							{
								@Override
								public void onGetView(int position, View convertView, ViewGroup parent, Map<String, String> dataMapTemp) 
								{
									bindViews(convertView, dataMapTemp);
									//做特殊处理
									LogUtils.info("dataMapObj",dataMapTemp+"");
									TextView relateRecordContent =(TextView)convertView.findViewById(R.id.event_list_inform_tvRelateRecord);
									String activityRelatedRecord =dataMapTemp.get("relateRecordContent");
									// Turns the server's ":::" separator into a dash, e.g. "A:::B"
									// becomes "A - B"; it runs after bindViews, so this is the
									// text the row finally shows.
									relateRecordContent.setText(activityRelatedRecord.replace(":::", " - "));
								}
							};
							
							//列表为空时。
							if(listData.getData().size()==0) {
								getListView().setEmptyView(getTitleView());
							}
							
							// A first page with fewer than 20 rows, e.g. 12, means there are no
							// more pages, so pull-to-load is turned off.
							if(listData.getData().size()<pageSize) {
								getListView().disablePullLoad();
							}
							
							// The adapter must exist before setItemClickListeners runs, because
							// that method hands its listener map to listAdapter.
							listAdapter=new DynamicListViewAdapter(getContext(),listData,"event_list_inform_",R.layout.event_list_inform_person_adapter,null,null,itemBinder);
							setItemClickListeners();

							// dataList and listData.getData() start as the same list. A refresh
							// in loadData replaces dataList but not listData, so findActivityMap
							// and removeRecord keep searching the list from the initial load.
							dataList=listData.getData();
							getListView().setAdapter(listAdapter);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// 加载失败时不做处理。
					}

				});

		return getListView();
	}
	
	/**
	 * Builds one listener per kind of tap and registers it under the id name of each control that
	 * should trigger it, so the icon, the count text and the surrounding layout can share one
	 * handler; the map goes to the adapter at the end.
	 */
	private void setItemClickListeners() {
		//add on city click listener for eventListView.
		Map<String,ItemClickListener> onItemClickListenerMapTemp = new HashMap<String,ItemClickListener>();
			ItemClickListener onCityItemClickListener = new ItemClickListener(){
			@Override
			public void onClick(View itemView, Map<String, String> dataMap) {
				String longitude = null;
				String latitude = null;
				String address = null;
				String searchType = "AddressSearch";
				
				String locationData =dataMap.get("locationData");//locationData: 经度,纬度
				String location =dataMap.get("location");//location: 地址文本
				String accountName=dataMap.get("accountId");
				// Coordinates win over the address text: a non-empty locationData such as
				// "120.1,30.2" gives longitude 120.1 and latitude 30.2, and it must contain a
				// comma or reading the second part fails.
				if(locationData!=null&&!locationData.equals("")){
					longitude= locationData.split(",")[0];
					latitude = locationData.split(",")[1];
					searchType = "CoordinateSearch";
				}else{
					searchType = "AddressSearch";		
					address = location;
				}
				
				// The map screen gets either the two float coordinates or the address, chosen by
				// searchType; accountName is sent in both cases.
				Intent intent = new Intent(getContext(),ShowAddressOnMapActivity.class);
				//坐标定位
				if(searchType.equals("CoordinateSearch")){
					intent.putExtra("longitude", Float.valueOf(longitude));
					intent.putExtra("latitude", Float.valueOf(latitude));
				}else{
					intent.putExtra("address", address);
				}
				intent.putExtra("accountName", accountName);
				intent.putExtra("searchType", searchType);
				getContext().startActivity(intent);
				// The cast requires the list's context to be an Activity.
				ActivityTransitions.applyOpenTransition((Activity)getContext());
			}
		};
		
		//add on item click listener for eventListView 脉络.
		ItemClickListener onEventItemClickListener = new ItemClickListener(){
			public void onClick(View itemView, Map<String, String> dataMap) {
				// The row tap opens the row's own activity; the related-record handler below opens
				// relatedActivityId-value instead.
				String activityIdTemp = dataMap.get("activityId");
				openActivityDetail("eventMsgParam", activityIdTemp);	
			}
		};
			
		//点击动态 上的相关记录区域 
		ItemClickListener onRelativeRecordItemClickListener = new ItemClickListener(){
			@Override
			public void onClick(View itemView, Map<String, String> dataMap) {
				String activityIdTemp = dataMap.get("relatedActivityId-value");
				openActivityDetail("eventMsgParam", activityIdTemp);	
			}
		};
			
			//add on item like click listener for eventListView 点赞。
		ItemClickListener onLikeBtnClickListener = new ItemClickListener(){
			@Override
			public void onClick(View itemView, Map<String, String> dataMapTemp) {
				// A myLikeFlag of "0" sends a like; any other value sends an unlike using the
				// myLikeId saved from an earlier like response.
				if((System.currentTimeMillis() - lastClickTime) > 500)
				{
					String activityId =dataMapTemp.get("activityId");
					String myLikeFlag =dataMapTemp.get("myLikeFlag");
					if(myLikeFlag.equals("0"))
					{				
						likeActivity(activityId,"1");
					}
					else
					{
						String myLikeId =dataMapTemp.get("myLikeId");
						unlikeActivity(activityId,"0",myLikeId);
					}		
				}				
			}
		};
			
		//add on item likeTime click listener for eventListView 更多中的提醒。
		ItemClickListener onRemindInformItemClickListener = new ItemClickListener(){
			@Override
			public void onClick(View itemView, Map<String, String> dataMapTemp) {
				String activityId =dataMapTemp.get("activityId");
				// The creator's id goes to the menu so it can compare it with the current user
				// before allowing an advance reminder.
				String createUserId = dataMapTemp.get("createdBy-value");
				showReminderMenu(activityId,createUserId,dataMapTemp,itemView);	
			}
		};

		//add on item  client  click listener for eventListView 客户。
		ItemClickListener onEventAccountItemClickListener = new ItemClickListener() {
			@Override
			public void onClick(View itemView, Map<String, String> dataMapTemp) {
				// The "-value" keys hold record ids and the bare keys hold display names, e.g.
				// accountId-value is the id and accountId is the name.
				String accountId = dataMapTemp.get("accountId-value");
				String accountName = dataMapTemp.get("accountId");
				Intent intent=new Intent(getContext(),AccountHomePageActivity.class);
				intent.putExtra("accountId", accountId);
				intent.putExtra("accountName", accountName);
				getContext().startActivity(intent);
				ActivityTransitions.applyOpenTransition((Activity)getContext());
			}
		};
		
		//add on item  contact  click listener for eventListView 联系人。
		ItemClickListener onEventContactItemClickListener = new ItemClickListener() {
			@Override
			public void onClick(View itemView, Map<String, String> dataMapTemp) {
				String accountId = dataMapTemp.get("accountId-value");
				String contactId = dataMapTemp.get("contactId-value");
				String contactName = dataMapTemp.get("contactId");
				String accountName = dataMapTemp.get("accountId");
				Intent intent=new Intent(getContext(),ContactHomePageActivity.class);
				
				intent.putExtra("accountId", accountId);
				intent.putExtra("accountName", accountName);
				intent.putExtra("contactId", contactId);
				intent.putExtra("contactName", contactName);
				
				
				getContext().startActivity(intent);
				ActivityTransitions.applyOpenTransition((Activity)getContext());
				
			}
		};
		
		//创建者
		ItemClickListener onCreateUserImgClickListener =  new ItemClickListener() {
			@Override
			public void onClick(View itemView, Map<String, String> dataMapTemp) {
				// owningUser-value carries the owner's user id, which openUserHome puts into the
				// user page intent.
				String createUserIdTemp = dataMapTemp.get("owningUser-value");
				openUserHome(createUserIdTemp);
			}
		};
		
		//执行者
		ItemClickListener onPrincipalIdImgItemClickListener =  new ItemClickListener() {
			@Override
			public void onClick(View itemView, Map<String, String> dataMapTemp) {
				String principaldIdTemp = dataMapTemp.get("principalId-value");
				openUserHome(principaldIdTemp);
			}
		};
		
		//关联记录
		ItemClickListener onRelateRecordImgItemClickListener =  new ItemClickListener() {
			@Override
			public void onClick(View itemView, Map<String, String> dataMapTemp) {
				openRelateRecord(dataMapTemp);
			}
		};
		
		//点击评论图标。
		ItemClickListener onCommentBtnItemClickListener =  new ItemClickListener() {
			@Override
			public void onClick(View itemView, Map<String, String> dataMapTemp) {
				// Both counts are parsed before the id check, so they must be numeric strings;
				// only a non-empty activityId leads to the privilege request.
				int commentCount= Integer.parseInt(dataMapTemp.get("commentCount"));
				String activityId =dataMapTemp.get("activityId");
				int systemTypeCode = Integer.parseInt(dataMapTemp.get("systemTypeCode"));
				if(!"".equals(activityId)&&activityId!=null) {
					checkCommentPrivilege(activityId,systemTypeCode,commentCount);
				}
			}
		};
		
		//点击更多文字
		ItemClickListener onMoreTextItemClickListener =  new ItemClickListener() {
			@Override
			public void onClick(View itemView, Map<String, String> dataMapTemp) {
				String activityId =dataMapTemp.get("activityId");
				int systemTypeCode =Integer.parseInt(dataMapTemp.get("systemTypeCode"));
				openActivityDetail("todoMsgParam", activityId);
			}
		};
		
		//点击金币
		ItemClickListener onGoldRewardItemClickListener =  new ItemClickListener() {
			@Override
			public void onClick(View itemView, Map<String, String> dataMapTemp) {
				String activityId =dataMapTemp.get("activityId");
				openActivityDetail("goldRewardParam", activityId);
			}
		};
		
		// Several keys share a listener; e.g. event_list_infrom_like, event_list_like_lay and
		// event_list_inform_LikeCount all toggle the like.
		onItemClickListenerMapTemp.put("event_list_inform_visit_lay",onCityItemClickListener);//city location
		onItemClickListenerMapTemp.put("event_list_systemTypeCode", onEventItemClickListener);//visit event listView
		onItemClickListenerMapTemp.put("event_list_inform_item_click", onEventItemClickListener);//visit event listView
		onItemClickListenerMapTemp.put("event_list_infrom_like", onLikeBtnClickListener);//like activity
		onItemClickListenerMapTemp.put("event_list_like_lay", onLikeBtnClickListener);//like activity
		onItemClickListenerMapTemp.put("event_list_inform_LikeCount", onLikeBtnClickListener);//like activity
		onItemClickListenerMapTemp.put("event_list_inform_tvAccountId", onEventAccountItemClickListener);//account
		onItemClickListenerMapTemp.put("event_list_inform_tvContactId", onEventContactItemClickListener);// contact
		onItemClickListenerMapTemp.put("event_list_inform_head_img", onCreateUserImgClickListener);// created user by
		onItemClickListenerMapTemp.put("event_list_inform_tvCreated", onCreateUserImgClickListener);// created user by 
		onItemClickListenerMapTemp.put("event_list_infrom_principalId_icon", onPrincipalIdImgItemClickListener);// execution person
		onItemClickListenerMapTemp.put("event_list_inform_tvPrincipalId", onPrincipalIdImgItemClickListener);
		onItemClickListenerMapTemp.put("event_list_inform_relate_record_title", onRelateRecordImgItemClickListener);//relateRecord
		onItemClickListenerMapTemp.put("event_list_inform_tvRelateRecord", onRelateRecordImgItemClickListener);//relateRecord
		//add on item more click listener for eventListView 更多。
		onItemClickListenerMapTemp.put("event_list_infrom_more_Img", onMoreTextItemClickListener);
		onItemClickListenerMapTemp.put("event_list_infrom_moreCount", onMoreTextItemClickListener);
		onItemClickListenerMapTemp.put("event_list_moreMsg_lay", onMoreTextItemClickListener);
		onItemClickListenerMapTemp.put("event_list_infrom_comment", onCommentBtnItemClickListener);//comment 评论。
		onItemClickListenerMapTemp.put("event_list_inform_CommentCount", onCommentBtnItemClickListener);//comment 评论。
		onItemClickListenerMapTemp.put("event_list_comment_lay", onCommentBtnItemClickListener);//comment 评论。
		onItemClickListenerMapTemp.put("event_list_inform_relative_record_lay", onRelativeRecordItemClickListener);
		onItemClickListenerMapTemp.put("event_list_gold_reward_lay", onGoldRewardItemClickListener);
		
		listAdapter.setOnItemControlClickListenerMap(onItemClickListenerMapTemp);

	}

	/**
	 * 展示提醒菜单列表。
	 * 
	 * @param v
	 */

	private void showReminderMenu(final String activityId,final String createduserId,final Map<String, String> map,
			View v) {

		// Ten options in fixed order: no reminder, on time, then 5, 10, 30, 60, 120, 360, 1440 and
		// 2880 minutes ahead.
		reminderOptions = new ArrayList<String>();

		reminderOptions.add(LanguageManager.translate("noReminder"));
		reminderOptions.add(LanguageManager.translate("ontime"));
		reminderOptions.add(LanguageManager.translate("5minutesInAdvance"));
		reminderOptions.add(LanguageManager.translate("10minutesInAdvance"));
		reminderOptions.add(LanguageManager.translate("30minutesInAdvance"));
		reminderOptions.add(LanguageManager.translate("60minutesInAdvance"));
		reminderOptions.add(LanguageManager.translate("120minutesInAdvance"));
		reminderOptions.add(LanguageManager.translate("360minutesInAdvance"));
		reminderOptions.add(LanguageManager.translate("1440minutesInAdvance"));
		reminderOptions.add(LanguageManager.translate("2880minutesInAdvance"));

		// The popup is anchored to the tapped view v and uses its context.
		QuickActionPopup2.show(v.getContext(), v, reminderOptions, null,
				new com.popup.menu.listener.ItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						String selectOption = reminderOptions.get(position);

						// Labels are matched by translated text; choosing "noReminder" does
						// nothing, and the on-time choice skips the creator check that each of the
						// other eight choices applies.
						if (!selectOption.equals(LanguageManager.translate("noReminder"))) {

							if (selectOption.equals(LanguageManager.translate("ontime"))) 
							{
								setReminder(activityId, 0, map);
							}
							 else if (selectOption.equals(LanguageManager.translate("5minutesInAdvance"))) 
							{
								 // Only the creator may set an advance reminder; others get a
								 // toast. E.g. the creator picking 5 minutes calls setReminder
								 // with 5.
								 if(createduserId.equals(WiseApplication.getUserId())){
										setReminder(activityId, 5, map);
									}else{
										 ToastUtils.showToast(getContext(),	LanguageManager.translate("cannotModifyCompletionStatusTips"));
									}
							} 
							else if (selectOption.equals(LanguageManager.translate("10minutesInAdvance"))) 
							{
								if(createduserId.equals(WiseApplication.getUserId())){
									setReminder(activityId, 10, map);
								}else{
									 ToastUtils.showToast(getContext(),	LanguageManager.translate("cannotModifyCompletionStatusTips"));
								}
							} 
							else if (selectOption.equals(LanguageManager.translate("30minutesInAdvance"))) 
							{
								if(createduserId.equals(WiseApplication.getUserId())){
									setReminder(activityId, 30, map);
								}else{
									 ToastUtils.showToast(getContext(),	LanguageManager.translate("cannotModifyCompletionStatusTips"));
								}
							} 
							else if (selectOption.equals(LanguageManager.translate("60minutesInAdvance"))) 
							{
								if(createduserId.equals(WiseApplication.getUserId())){
									setReminder(activityId, 60, map);
								}else{
									 ToastUtils.showToast(getContext(),	LanguageManager.translate("cannotModifyCompletionStatusTips"));
								}
							} 
							else if (selectOption.equals(LanguageManager.translate("120minutesInAdvance"))) 
							{
								if(createduserId.equals(WiseApplication.getUserId())){
									setReminder(activityId, 120, map);
								}else{
									 ToastUtils.showToast(getContext(),	LanguageManager.translate("cannotModifyCompletionStatusTips"));
								}
							} 
							else if (selectOption.equals(LanguageManager.translate("360minutesInAdvance"))) 
							{	
								if(createduserId.equals(WiseApplication.getUserId())){
									setReminder(activityId, 360, map);
								}else{
									 ToastUtils.showToast(getContext(),	LanguageManager.translate("cannotModifyCompletionStatusTips"));
								}
							} 
							else if (selectOption.equals(LanguageManager.translate("1440minutesInAdvance"))) 
							{
								if(createduserId.equals(WiseApplication.getUserId())){
									setReminder(activityId, 1440, map);
								}else{
									 ToastUtils.showToast(getContext(),	LanguageManager.translate("cannotModifyCompletionStatusTips"));
								}
							} 
							else if (selectOption.equals(LanguageManager.translate("2880minutesInAdvance"))) 
							{	
								if(createduserId.equals(WiseApplication.getUserId())){
									setReminder(activityId, 2880, map);
								}else{
									 ToastUtils.showToast(getContext(),	LanguageManager.translate("cannotModifyCompletionStatusTips"));
								} 
							}

						}

					}
				});
	}
		

	/**
	 * 为某活动设置特定提醒。
	 * 
	 * @param activityId
	 * @param remindMins
	 */
	private void setReminder(String activityId, int remindMins,Map<String, String> map) {

		// Compares the current time with the row's scheduled time, both parsed to minute
		// precision, and sends the update only if the reminder moment is still in the future.
		String nowTime = DateUtils.getCurrentDateTime();
		final String remindMinutes = String.valueOf(remindMins);
		
		int systemTypeCode = Integer.parseInt(map.get("systemTypeCode"));
		String EndTimeFlag = map.get("finished");//1为已完成。0为未完成。
		
		// finished "0" takes beginTime and "1" takes endTime; any other value leaves time null
		// before the parse below.
		String time = null;
		if(EndTimeFlag.equals("0")) 
		{
			// 获取未完成的开始时间。
			time = map.get("beginTime");
		}
		else if(EndTimeFlag.equals("1"))
		{
			// 获取已完成的完成时间。
			time = map.get("endTime");
		}
		// For systemTypeCode 6 beginTime is used whatever finished says.
		if(systemTypeCode==6)
		{
			String endTime=map.get("endTime");
			time=map.get("beginTime");
		}

		// Example: beginTime 90 minutes ahead with 60 chosen leaves 30 minutes of lead, so
		// updateReminder runs; with 120 chosen the reminder would fall in the past and a toast is
		// shown. The largest choice, 2880, gives 172,800,000 ms, which fits in an int.
		final long scheduledTime = DateUtils.parseDateTimeMinute(time).getTime();
		long nowtimeTemp = DateUtils.parseDateTimeMinute(nowTime).getTime();
		// A scheduled time in the current minute equals nowtimeTemp and counts as past.
		if (scheduledTime > nowtimeTemp)//若未过期
		{
			//安排时间大于提醒时间，设置提醒
			if (scheduledTime - remindMins * 60 * 1000 > nowtimeTemp)
			{ 
				updateReminder(activityId, remindMinutes);

			} else {
				ToastUtils.showToast(
						getContext(),
						LanguageManager.translate("reminderTimeMustNotExceedScheduledTime"));
			}
		} else {
			ToastUtils.showToast(getContext(),
					LanguageManager.translate("setTimeNotLessThanCurrentTime"));
		}
	}

	
	
	/**
	 * The entity data JSON holds only two keys, activityId and reminderMinutes.
	 */
	private void updateReminder(final String activityId, final String remindMinutes) {

		// 发送请求
		RequestParams params = new RequestParams();
		params.put("entityName", "Activity");
		Map<String, String> aRequestParamData=new HashMap<String, String>();
		aRequestParamData.put("activityId", activityId);
		aRequestParamData.put("reminderMinutes",remindMinutes);
		params.add("entityData", JsonUtils.toJson(aRequestParamData));

		HttpUtils.post("mobileApp/update", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String data) {
				// On success the cached row map takes the new minutes so the reminder label
				// redraws without a reload; an error body is dropped without a toast.
				if (!JsonUtils.isError(data)) {	
					Map<String, String> resultMap = findActivityMap(activityId);
					if (resultMap != null) {
						resultMap.put("reminderMinutes", remindMinutes);
						listAdapter.notifyDataSetChanged();
					}
				}
			}

		});

	}
	
	/**
	 * 打开相关记录对象。
	 * 
	 * @param map
	 */
	protected void openRelateRecord(Map<String, String> map) {
		// Asks the server what kind of record relateId points to, then opens the matching screen;
		// the entityId prefix picks the screen, and a prefix not listed falls through to
		// GenericHomePageActivity with the entity name.
		final String relateId = map.get("relateId-value");
		RequestParams params = new RequestParams();
		params.put("relateId", relateId);
		
		HttpUtils.post("mobileApp/getRelateRecordInfo", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String data) {
						LogUtils.debug("AsyncHttpClient", data);
						if (JsonUtils.isError(data)) {
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorMessage(data, ""));
						} else {
							RelateRecordInfo relateRecordInfo = JsonUtils.fromJson(data, new TypeToken<RelateRecordInfo>() {});
							// A record the server reports as missing only produces a toast.
							if (!relateRecordInfo.getHasRecord()) {
								ToastUtils.showToast(getContext(), LanguageManager.translate("recordNotExistOrDelete"));
							} else {
								// relateId is passed as the target record's id in each branch; the
								// names, and for contacts the account id, come from the response.
								if (relateRecordInfo.getEntityId().startsWith("002-")) { //客户
									Intent intent = new Intent(getContext(), AccountHomePageActivity.class);
									intent.putExtra("accountId", relateId);
									intent.putExtra("accountName", relateRecordInfo.getAccountName());
									getContext().startActivity(intent);
									ActivityTransitions.applyOpenTransition((Activity)getContext());
								} else if (relateRecordInfo.getEntityId().startsWith("003-")) { //联系人
									Intent intent = new Intent(getContext(), ContactHomePageActivity.class);
									intent.putExtra("accountId", relateRecordInfo.getAccountId());
									intent.putExtra("accountName", relateRecordInfo.getAccountName());
									intent.putExtra("contactId", relateId);
									intent.putExtra("contactName", relateRecordInfo.getContactName());
									getContext().startActivity(intent);
									ActivityTransitions.applyOpenTransition((Activity)getContext());
								} else if (relateRecordInfo.getEntityId().startsWith("004-")) { //活动
									String eventMsgParam = "eventMsgParam";
									openActivityDetail(eventMsgParam, relateId);
								} else if (relateRecordInfo.getEntityId().startsWith("011-")) {//审批
									Intent intent = new Intent(getContext(), ApprovalDetailActivity.class);
									intent.putExtra("approvalId", relateId);
									intent.putExtra("approvalParam", "ApprovalDetailMsgParam");
									getContext().startActivity(intent);
								} else if (relateRecordInfo.getEntityId().startsWith("027-")) {//用户
									openUserHome(relateId);
								} else {
									Intent intent = new Intent(
											getContext(),
											GenericHomePageActivity.class);
									intent.putExtra("entityName",
											relateRecordInfo.getEntity());
									intent.putExtra("entityId", relateId);
									getContext().startActivity(intent);
								}
							}
						}
					}

				});
	}

	/**
	 * Opens MyHomePageActivity for the given id; the creator, principal and related-user taps all
	 * come through here.
	 */
	private void openUserHome(String userId) {
		Intent intent = new Intent(getContext(), MyHomePageActivity.class);
		intent.putExtra("userId", userId);
		getContext().startActivity(intent);
		ActivityTransitions.applyOpenTransition((Activity)getContext());
	}
	
	/**
	 * Posts a new MyLike record whose objectId is the activity; the flag in the entity data is the
	 * constant 1.
	 */
	private void likeActivity(final String activityId,final String likeFlag) {
		// 发送请求
		RequestParams params = new RequestParams();
		params.add("entityName", myLikeEntityName);
		Map<String, String> aRequestParamData=new HashMap<String, String>();
		aRequestParamData.put("objectId", activityId);
		aRequestParamData.put("flag",String.valueOf(1));
		params.add("entityData", JsonUtils.toJson(aRequestParamData));

		HttpUtils.post(createRelatedActivityUrl, params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String data) {
						if (JsonUtils.isError(data)) {
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorMessage(data, ""));
						} else {
							// The response's entityId is stored as myLikeId so a later unlike can
							// delete that record; e.g. likeCount "4" becomes "5".
							Map<String,String> myLikeObj = JsonUtils.parseMap(data);
							Map<String,String> activityObj = findActivityMap(activityId);

							if(likeFlag.equals("1"))
							{
								if(activityObj!=null)
								{	
									activityObj.put("myLikeFlag", "1");
									activityObj.put("myLikeId", myLikeObj.get("entityId"));	
									String likeCount = activityObj.get("likeCount");
									int likeCountValue = Integer.valueOf(likeCount);
									activityObj.put("likeCount", String.valueOf(likeCountValue+1));
									listAdapter.notifyDataSetChanged();//通知列表数据改变
								}
							
							}

						}
					}

				});

	}

	/**
	 * Deletes the MyLike record by its id; the row is updated in any success callback, without
	 * inspecting the body.
	 */
	private void unlikeActivity(final String activityId,final String likeFlag,String myLikeId) {
		// 发送请求
		RequestParams params = new RequestParams();
		params.add("entityName", myLikeEntityName);
		params.add("entityId", myLikeId);		
		HttpUtils.post(deleteRelatedActivityUrl, params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String data) {
						Map<String,String> activityObj = findActivityMap(activityId);
						if(likeFlag.equals("0"))
						{
							if (activityObj != null) {						
								String likeCount = activityObj.get("likeCount");//当前赞数
								
								// The count never drops below zero: "1" becomes "0", while "0"
								// stays "0" and only the flag changes.
								if (Integer.valueOf(likeCount) >= 1) {
									activityObj.put("likeCount", String.valueOf(Integer.valueOf(activityObj.get("likeCount")) - 1));
								}
								activityObj.put("myLikeFlag", "0");
								listAdapter.notifyDataSetChanged();
							}
						}
					}

				});

	}

	/**
	 * 打开事件详情
	 * 
	 * @param param
	 * @param activityId
	 */
	private void openActivityDetail(String param, String activityId) {

		// Whatever param holds, it travels under the single extra key "eventMsgParam", so the
		// detail screen tells the modes apart by value.
		Intent detailsIntent = new Intent();
		detailsIntent.setClass(getContext(), EventViewGraphActivity.class);
		detailsIntent.putExtra("activityId", activityId);
		detailsIntent.putExtra("eventMsgParam", param);
		((Activity) getContext()).startActivityForResult(detailsIntent, 1103);
		((Activity) getContext()).overridePendingTransition(
				R.anim.push_left_in, R.anim.push_left_out);
	}
	//通过id从listData获取数据。
	private Map<String, String> findActivityMap(String activityId) {
		
		// Linear search by activityId that returns the live row map, so a caller's put changes the
		// row data itself; returns null when no row matches.
		for(Map<String, String> data : listData.getData())
		{
			if(activityId.equals(data.get("activityId")))
			{
				return data;
			}
		}
		return null;
	}
	
	/**
	 * bind the views with the data fields
	 * 
	 * @param rowView
	 *            the root view of the specific layout
	 * @param dataMap
	 */
	private void bindViews(View rowView, final Map<String, String> dataMap) {
		// Stores the shared views in fields before bindItemFields runs, because bindItemFields and
		// setFinishedStatus reach them through those fields.
		tagTitleIcon =(GoogleIconTextView) rowView.findViewById(R.id.event_list_inform_tag_title);
		tagsText =(TextView)rowView.findViewById(R.id.event_list_inform_tvTags);
		relateRecordIcon =(GoogleIconTextView)rowView.findViewById(R.id.event_list_inform_relate_record_title);
		relateRecordText =(TextView)rowView.findViewById(R.id.event_list_inform_tvRelateRecord);
		locationText =(TextView)rowView.findViewById(R.id.event_list_inform_tvLocation);
		endTimeText =(TextView)rowView.findViewById(R.id.event_list_inform_endTime_content);
		principalIcon =(GoogleIconTextView) rowView.findViewById(R.id.event_list_infrom_principalId_icon);
		principalText =(TextView)rowView.findViewById(R.id.event_list_inform_tvPrincipalId);
		principalLayout =(RelativeLayout)rowView.findViewById(R.id.event_list_infrom_principalId_lay);
		warnIcon =(GoogleIconTextView) rowView.findViewById(R.id.event_list_infrom_warn_img);
		systemTypeText =(TextView)rowView.findViewById(R.id.event_list_systemTypeCode);
		signInIcon =(GoogleIconTextView)rowView.findViewById(R.id.event_list_inform_sign_in_icon);
		createdOnText =(TextView)rowView.findViewById(R.id.event_list_inform_tvCreatedOn);
		statusText =(TextView)rowView.findViewById(R.id.event_list_inform_status_tv);
		statusImg=(ImageView)rowView.findViewById(R.id.event_list_infrom_status_img);
		warnText =(TextView)rowView.findViewById(R.id.event_list_inform_warn_tv);
		bindItemFields(rowView, dataMap);
	}
	
	
	
	private void bindItemFields(View rowView,final Map<String,String> dataMap) {
		TextView createdUserText = (TextView)rowView.findViewById(R.id.event_list_inform_OwningUser);
		TextView split =(TextView)rowView.findViewById(R.id.event_list_inform_split);
		RelativeLayout relativeRecord =(RelativeLayout)rowView.findViewById(R.id.event_list_inform_relative_record_lay);
		LinearLayout customRecord =(LinearLayout)rowView.findViewById(R.id.event_list_infrom_custom_lay);
		TextView contactText =(TextView)rowView.findViewById(R.id.event_list_inform_tvContactId);
		TextView accountText =(TextView)rowView.findViewById(R.id.event_list_inform_tvAccountId);
		TextView likeCountTextView=(TextView)rowView.findViewById(R.id.event_list_inform_LikeCount);
		GridView photoGridView =(GridView)rowView.findViewById(R.id.event_list_inform_photo_gridview);
		LinearLayout attachGridView =(LinearLayout)rowView.findViewById(R.id.event_list_inform_attach_gridview);
		LinearLayout voiceGridView =(LinearLayout)rowView.findViewById(R.id.event_list_inform_voice_gridview);
		GoogleIconTextView customRecordSplitTf =(GoogleIconTextView)rowView.findViewById(R.id.event_list_inform_custom_img);
		ImageView headImageView =(ImageView) rowView.findViewById(R.id.event_list_inform_head_img);
		ImageView relateRecordImg =(ImageView) rowView.findViewById(R.id.event_list_inform_relative_record_img);
		TextView contentText = (TextView) rowView.findViewById(R.id.event_list_inform_tvContent);
		TextView moreCountText =(TextView)rowView.findViewById(R.id.event_list_infrom_moreCount);
		TextView commentCountText=(TextView)rowView.findViewById(R.id.event_list_inform_CommentCount);
		TextView goldRewardCountText=(TextView)rowView.findViewById(R.id.event_list_inform_goldRewardCount);
		TextView relateRecordCreatedBy=(TextView)rowView.findViewById(R.id.event_list_relative_record_createdBy);
		TextView relateRecordContent=(TextView)rowView.findViewById(R.id.event_list_relative_record_content);
		TextView relateRecordCreatedOn=(TextView)rowView.findViewById(R.id.event_list_relative_record_createdOn);
		ImageView likeIcon = (ImageView)rowView.findViewById(R.id.event_list_infrom_like);
		ImageView moreIcon = (ImageView)rowView.findViewById(R.id.event_list_infrom_more_Img);
		ImageView commentIcon = (ImageView)rowView.findViewById(R.id.event_list_infrom_comment);
		
		// systemTypeCode here and the count fields below go through Integer.parseInt, so each must
		// be a numeric string on every row.
		int systemTypeCodeTemp = Integer.parseInt(dataMap.get("systemTypeCode"));
		String voiceFileUrls = dataMap.get("voiceFileUrl");
		voiceFileUrls = StringUtils2.removeEdges(voiceFileUrls, "|||");
		String photoFileUrls = dataMap.get("photoFileUrl");
		photoFileUrls = StringUtils2.removeEdges(photoFileUrls, "|||");
		
		String createdUserImg = dataMap.get("myAvatar");
		String attachmentFileUrls = dataMap.get("attachmentFileUrl");
		attachmentFileUrls = StringUtils2.removeEdges(attachmentFileUrls, "|||");
		String remind = dataMap.get("reminderMinutes");
		
		String content=dataMap.get("content");
		
		// sharingAt holds the mentioned names and is passed as scheduledTime into
		// setTextWithMentions.
		String scheduledTime = dataMap.get("sharingAt");
		
		final String endTime = dataMap.get("endTime");
		final String beginTime = dataMap.get("beginTime");
		final String finished = dataMap.get("finished");
		String createdOn = dataMap.get("createdOn");
		String modifiedOn = dataMap.get("modifiedOn");
		String attachmentFileSizes = dataMap.get("attachmentFileSizes");
		attachmentFileSizes = StringUtils2.removeEdges(attachmentFileSizes, "|||");
		String voiceDurations = dataMap.get("voiceDurations");
		voiceDurations = StringUtils2.removeEdges(voiceDurations, "|||");
		String createdUserId = dataMap.get("owningUser");
		String accountIdTemp = dataMap.get("accountId");
		String contactIdTemp =dataMap.get("contactId");
		String relateRecordIdTemp = dataMap.get("relatedActivityId-value");//相关记录
		String relateRecordContentl = dataMap.get("relatedActivityId.content");
		String relateRecordCreatedByl = dataMap.get("relatedActivityId.createdBy");
		String relateRecordCreatedOnl = dataMap.get("relatedActivityId.createdOn");
		String  relateRecordImgl = dataMap.get("relatedActivityId.myAvatar");
		String systemTypeCodeLabel = dataMap.get("systemTypeCode-label");
		
		// The related block shows only when its id, creator and creation time are all non-empty;
		// its content text may still be empty.
		if(relateRecordIdTemp!=null&&!relateRecordIdTemp.equals("")&&relateRecordCreatedByl!=null&&!relateRecordCreatedByl.equals("")&&relateRecordCreatedOnl!=null&&!relateRecordCreatedOnl.equals("")){
			relativeRecord.setVisibility(View.VISIBLE);
			relateRecordContent.setText(relateRecordContentl);
			relateRecordCreatedBy.setText(relateRecordCreatedByl);
			setTimeText(relateRecordCreatedOn,relateRecordCreatedOnl);
			loadAvatar(relateRecordImgl, relateRecordImg);
		}else{//相关记录
			relativeRecord.setVisibility(View.GONE);
		}

		//self and client group.
		if(!"".equals(accountIdTemp) && !"".equals(contactIdTemp))
		{
			// Account and contact share one group: both present shows the split marker between
			// them, one alone hides the marker, and both empty hides the group. The contact-only
			// branch leaves accountText unset, and setVisibilityByField later hides it because
			// accountId is empty.
			customRecord.setVisibility(View.VISIBLE);
			split.setVisibility(View.VISIBLE);
			accountText.setText(accountIdTemp);
		}
		else if(contactIdTemp!= null && !"".equals(contactIdTemp))
		{
			customRecord.setVisibility(View.VISIBLE);
			split.setVisibility(View.GONE);

		}
		else if(!"".equals(accountIdTemp)&&accountIdTemp!= null )
		{
			accountText.setText(accountIdTemp);
			customRecord.setVisibility(View.VISIBLE);
			split.setVisibility(View.GONE);

		}
		else if("".equals(accountIdTemp)&&"".equals(contactIdTemp))
		{		
			customRecord.setVisibility(View.GONE);
			split.setVisibility(View.GONE);
		}
		
		//创建者
		if(createdUserId!= null && !"".equals(createdUserId))
		{
			// With no owner value the previous text on the view is left in place.
			createdUserText.setText(createdUserId);
		}
		
		//图片
		if( photoFileUrls!= null && !"".equals(photoFileUrls))
		{
			photoGridView.setVisibility(View.VISIBLE);
			showPhotoGrid(photoFileUrls.split(FileTransfer.tripleBarPattern),photoGridView);
		}
		else
		{
			photoGridView.setVisibility(View.GONE);
		}
		
		//情感 。
		int tweetCount =  Integer.parseInt(dataMap.get("todoCount"));//待办数。
		int todoCount =  Integer.parseInt(dataMap.get("taskCount"));//任务数。
		int moreCount = tweetCount+todoCount+Integer.parseInt(dataMap.get("sharingCount"));//更多数。
		
		int likeCount = Integer.parseInt(dataMap.get("likeCount"));//赞数
		int goldRewardCount = Integer.parseInt(dataMap.get("goldRewardCount"));//金币数
		int commentCount = Integer.parseInt(dataMap.get("commentCount"));//留言数。
		setCountText(commentCount,commentCountText);
		setCountText(likeCount, likeCountTextView);
		setCountText(tweetCount, moreCountText);
		setGoldCountText(goldRewardCount,goldRewardCountText);
		
		//附件
		if( attachmentFileUrls!= null && !"".equals(attachmentFileUrls) && attachmentFileSizes != null && !"".equals(attachmentFileSizes))
		{
			// Attachments need both URLs and sizes; the two lists are split the same way and read
			// by index, so sizes must have at least as many entries as URLs.
			Log.v("activityId", dataMap.get("activityId"));
			attachGridView.setVisibility(View.VISIBLE);
			addAttachmentViews(attachmentFileUrls.split(FileTransfer.tripleBarPattern),attachmentFileSizes.split(FileTransfer.tripleBarPattern),attachGridView);
		}
		else
		{
			attachGridView.setVisibility(View.GONE);
		}
		
		//语音
		if( voiceFileUrls!= null && !"".equals(voiceFileUrls) && voiceDurations != null && !"".equals(voiceDurations))
		{
			// Voice clips likewise need a duration entry for every URL index.
			voiceGridView.setVisibility(View.VISIBLE);
			addVoiceViews(voiceFileUrls.split(FileTransfer.tripleBarPattern),voiceDurations.split(FileTransfer.tripleBarPattern),voiceGridView);
		}
		else
		{
			voiceGridView.setVisibility(View.GONE);
		}
		
		//3.content detail
		setTextWithMentions(contentText, content, scheduledTime);

		//4.提醒 warm remind.
		if(!"".equals(remind)&&remind!=null)
		{
			warnIcon.setVisibility(View.VISIBLE);
			warnText.setVisibility(View.VISIBLE);
			// Reminder minutes become a short label: 45 gives "45" plus minutesAgo, 120 gives
			// 120/60 = 2 hours, 2880 gives (2880/24)/60 = 2 days, 0 gives the on-time text, and -1
			// hides both views.
			int remindMinute = Integer.parseInt(remind);
			if(remindMinute<60&&remindMinute>0)
			{
				warnText.setText(remindMinute+LanguageManager.translateWithFallback("minutesAgo","reminder"));
			}
			else if(remindMinute>=60&&remindMinute<=360)
			{
				warnText.setText(remindMinute/60+LanguageManager.translateWithFallback("hoursAgo","reminder"));
			}
			else if(remindMinute>360)
			{
				warnText.setText((remindMinute/24)/60+LanguageManager.translateWithFallback("daysAgo","reminder"));
			}
			else if(remindMinute==0)
			{
				warnText.setText(LanguageManager.translate("timeReminder"));
			}
			else if(remindMinute==-1)
			{
				warnIcon.setVisibility(View.GONE);
				warnText.setVisibility(View.GONE);
				warnText.setText("");
			}
		}else{
			warnText.setText("");
			warnIcon.setVisibility(View.GONE);
			warnText.setVisibility(View.GONE);
		}
		
		// This runs after the reminder block, so for systemTypeCode 6 the reminder views are
		// hidden again even when a reminder is set.
		if(systemTypeCodeTemp==6)
		{
			statusImg.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
			warnIcon.setVisibility(View.GONE);
			warnText.setVisibility(View.GONE);
			endTimeText.setVisibility(View.GONE);
		}
		else
		{
			endTimeText.setVisibility(View.VISIBLE);
			statusImg.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.VISIBLE);
			// Unfinished rows show beginTime and finished rows show endTime, the same choice
			// setReminder uses for its time check.
			if(finished.equals("0")) 
			{//1为已完成。0为未完成。
				setFinishedStatus(dataMap,beginTime);
			}
			else if(finished.equals("1"))
			{
				setFinishedStatus(dataMap,endTime);
			}
		}
		
		
		//is liked
		if(dataMap.get("myLikeFlag").equals("1"))
		{
			// The like handlers flip myLikeFlag after the server answers, and the redraw picks the
			// filled or outline icon from it.
			likeIcon.setImageResource(R.drawable.iconfont_like_blue);
		}
		else
		{
			likeIcon.setImageResource(R.drawable.iconfont_like);
		}
		
		//create time set
		if(getAction().equals("modifiedOn")){
			if(modifiedOn!=null){
				String type = modifiedOn.substring(10, 11);
				DateUtils.setFriendlyTime(createdOnText, modifiedOn,type);						
			}
		}else{
			if(createdOnText!=null){
				String type = createdOn.substring(10, 11);
				DateUtils.setFriendlyTime(createdOnText, createdOn,type);							
			}
		}
		
		// Each field sets its views' visibility first, and only then does hideEmptyGroup inspect
		// the children; in the other order a group would be judged by the visibility left from the
		// previous row.
		setVisibilityByField(principalIcon,dataMap,"principalId");//principle
		setVisibilityByField(principalText,dataMap,"principalId");
		setVisibilityByField(principalLayout,dataMap,"principalId");
		setVisibilityByField(signInIcon,dataMap,"location");//visit record
		setVisibilityByField(contactText,dataMap,"contactId");//contactId
		setVisibilityByField(accountText,dataMap,"accountId");//accountId
		setVisibilityByField(locationText,dataMap,"location");//location
		hideEmptyGroup(rowView,R.id.event_list_inform_visit_lay);//location group
		setVisibilityByField(tagTitleIcon,dataMap,"tags");//tags
		setVisibilityByField(tagsText,dataMap,"tags");
		hideEmptyGroup(rowView,R.id.event_list_inform_tag_lay);//tag group
		setVisibilityByField(relateRecordIcon,dataMap,"relateId-value");//relate record
		setVisibilityByField(relateRecordText,dataMap,"relateRecordContent");
		hideEmptyGroup(rowView,R.id.event_list_inform_relate_record_lay);//relate record group
		
		// systemTypeCode-label is the display text for the numeric code parsed at the top.
		systemTypeText.setText(systemTypeCodeLabel);
		loadAvatar(createdUserImg,headImageView);		
	}
	
	private void setTextWithMentions(TextView contentText, String content, String scheduledTime) {
		if(scheduledTime!= null && !"".equals(scheduledTime))
		{
			//处理@某人。
			SparseArray<String> mapList = new SparseArray<String>();

			// Commas and spaces are removed before splitting on "@", e.g. "@userA, @userB" becomes
			// "@userA@userB" and splits into "", "userA" and "userB".
			scheduledTime = scheduledTime.replace(",", "");
			scheduledTime = scheduledTime.replace(" ", "");
			String[] splitResult = scheduledTime.split("@"); //获取了userName。

			// A mention is "@" followed by the shortest text up to a space, so a name at the very
			// end of content with no trailing space is not matched.
			Pattern pattern = Pattern.compile("@(.*?) ");
			Matcher matcher = pattern.matcher(content);
			while (matcher.find()) {
				String match = matcher.group(1);
				if(LanguageManager.translate("wholeCompany").equals(match))
				{
					mapList.put(content.indexOf("@"+LanguageManager.translate("wholeCompany")),"@"+LanguageManager.translate("wholeCompany")+" ");
				}
				else
				{
					for(int i=0;i<splitResult.length;i++)
					{
						if(splitResult[i].equals(match))
						{
							// The key is the first index of the mention in content, so a name
							// mentioned twice is colored once; e.g. "@userA hi" stores 0 with
							// "@userA " and colors offsets 0 to 7.
							mapList.put(content.indexOf("@"+splitResult[i]), "@"+splitResult[i]+" ");
						}	
					}
				}		 
			} 
			SpannableStringBuilder builder = EmojiManager.getInstance().parseEmoji(getContext(), contentText, content);
			for(int i=0;i<mapList.size();i++)
			{
				int start = mapList.keyAt(i);
				String end = mapList.get(start,"");
				int length = start + end.length();
				// SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start join the color span
				// while text inserted at the end does not.
				builder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.home_blue)), start, length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			contentText.setText(builder);
		}
		else
		{
			contentText.setText(EmojiManager.getInstance().parseEmoji(getContext(),
					contentText, content));
		}
	}


	/**
	 * Old children are cleared first so a reused row does not pile up clips from earlier rows.
	 */
	private void addVoiceViews(String[] voiceUrls,String[] voiceDurations,LinearLayout voiceGridView) {
		if (voiceGridView != null) {
			voiceGridView.removeAllViews();
		}
		
		for (int i = 0; i < voiceUrls.length; i++) {
			final VoiceView voiceView = new VoiceView(getContext());
			voiceView.setVoiceDuration(voiceDurations[i]);
			voiceView.setVoiceUrl(voiceUrls[i]);
			
			voiceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// URL and icon are read from the view when it is tapped, so the clip played is
					// the one this view holds.
					playVoice(voiceView.getVoiceUrl(),voiceView.getIconImg());
				}
			});
			
			voiceGridView.addView(voiceView);
		}
	}
	
	/**
	 * Plays from the tempVoice cache when the file is already there; otherwise downloads it into
	 * that cache and plays the saved file in the success callback.
	 */
	private void playVoice(String url,ImageView voiceImageView){
		final String voiceImageUrl = url;
		final ImageView voiceImg = voiceImageView; 
		// 检查本地是否缓存了录音文件。
		String cachedFilePath = FileCacheUtils.getExistingFilePath(
				"tempVoice", voiceImageUrl);
		
		
		// The player is created once, with the icon of the first clip played, and reused; each
		// call builds a fresh animator for the tapped icon and hands it to startPlayback.
		if(voicePlayer==null) {
			voicePlayer = new VoicePlayer(voiceImg);
		}
		voiceImageHolder = new VoiceIconAnimator(voiceImg);
		
		if (cachedFilePath != null) {
			voicePlayer.startPlayback(cachedFilePath,voiceImageHolder);
		} else {
			// No failure or progress listener is passed, so a failed download shows nothing.
			FileTransfer.downloadFile(getContext(), voiceImageUrl, "tempVoice", null, new BytesCallback() {
				@Override
				public void onSuccess(byte[] bytes, String fileName) {
					voicePlayer.startPlayback(fileName,voiceImageHolder);
				}
			}, null, null, false, null);
		}
	}
	
	/**
	 * A new adapter is set on every bind; a tap opens the full-size viewer at the tapped position
	 * along with the whole URL array.
	 */
	private void showPhotoGrid(final String[] photoFileUrls,
			GridView photoGridView) {
		photoGridView.setAdapter(new EventListPhotoGridViewAdapter(
				getContext(), photoFileUrls));
		
		//点击小图造成了查看大图。
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getContext(),
						EventBigImgsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("photoUrls", photoFileUrls);
				getContext().startActivity(intent);

			}
		});
	}

	/**
	 * Each size string goes through Long.parseLong, so it must be a whole number; old children are
	 * cleared first, as with voice clips.
	 */
	private void addAttachmentViews(String[] attachmentFileUrls,String[] fileSizes,LinearLayout attachmentGridView) {
		if (attachmentGridView != null) {
			attachmentGridView.removeAllViews();
		}
		for (int i = 0; i < attachmentFileUrls.length; i++) {
			AttachView attachmentView = new AttachView(getContext());
			attachmentView.setAttachUrl(attachmentFileUrls[i]);
			attachmentView.setFileSize(Long.parseLong(fileSizes[i]));
			
			attachmentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL is read back from the tapped AttachView rather than captured from
					// the loop variable.
					downloadAttachment(((AttachView)v).getAttachUrl());
				}
			});
			
			attachmentGridView.addView(attachmentView);
		}
	}
	
	/**
	 * Downloads into tempAttachment and opens the saved file; the loading dialog appears on the
	 * first progress callback and is dismissed on success or failure.
	 */
	private void downloadAttachment(String attachmentFileUrl) {
		// 用户查看这个附件。
		FileTransfer.downloadFile(getContext(), attachmentFileUrl,"tempAttachment", null, new BytesCallback() {
			@Override
			public void onSuccess(byte[] bytes, String fileName) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// true is passed as fromMemory for a file that was just downloaded.
				openAttachment(fileName,true);
			}
		}, new TransferFailureListener() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				ToastUtils.showToast(getContext(),LanguageManager.translate("fileDownloadFailed"));
			}
		}, new TransferProgressListener() {
			@Override
			public void onProgress(int current, final int count) {
				if (progressDialog == null) {
					progressDialog = DialogUtils.showLoadingAndShow(getContext(),false);
				}// end of the create dialog.
			}
		},false,null);
	
	}
	
	/**
	 * 打开附件。
	 * 
	 * @param attachmentFile
	 * @param fromMemory
	 */
	private void openAttachment(String attachmentFile, boolean fromMemory) {
		new FileOpener(getContext()).openFile(getContext(),attachmentFile, fromMemory);
	}

	private void setFinishedStatus(Map<String, String> dataMap,
			String time) {
		if (dataMap.get("finished").equals("1")) {
			warnIcon.setVisibility(View.GONE);
			warnText.setVisibility(View.GONE);
			setTimeText(endTimeText, time);
			setIconImage(statusImg,com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o,R.color.third_dark_gray,24,122);
			statusText.setText(LanguageManager.translate("completeAt"));
		} else if (dataMap.get("finished").equals("0")) {
			setTimeText(endTimeText, time);
			setIconImage(statusImg,com.teldarel.font.IconFonts.IconGlyph.fa_square_o,R.color.third_dark_gray,24,122);
			statusText.setText(LanguageManager.translate("todoAt"));
		}
	}

	/**
	 * A null or empty time hides the view and clears its text; otherwise character 10 is passed as
	 * the type argument, which needs a string of at least 11 characters.
	 */
	private void setTimeText(TextView expectTime, String time) {
		if(time != null && !"".equals(time))
		{
			expectTime.setVisibility(View.VISIBLE);
			DateUtils.setFriendlyDate(expectTime, time,
					time.substring(10, 11));
		}
		else
		{
			expectTime.setText("");
			expectTime.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Chains color, size and alpha setters on a new IconDrawable, keeps it in iconDrawable and
	 * sets it on the image view.
	 */
	private void setIconImage(ImageView imageView,com.teldarel.font.IconFonts.IconGlyph iconCode,int color,int smallDp,int iconAlpha) {
		iconDrawable = new com.teldarel.font.IconDrawable(getContext(), iconCode);
		iconDrawable.setColorRes(color).setSize(smallDp).setAlpha(iconAlpha);
		imageView.setImageDrawable(iconDrawable);
	}

	/**
	 * Without a URL the default avatar is loaded through Picasso, so the view is given an image in
	 * every case; with a URL the same default serves as placeholder and error image.
	 */
	private void loadAvatar(String myNickImg,ImageView headImageView) {
		if (myNickImg != null && !"".equals(myNickImg))
			ImageLoader.displayImageWithError(getContext(),
					headImageView, myNickImg, R.drawable.default_avatar, R.drawable.default_avatar);
		else
			com.squareup.picasso.Picasso.with(getContext()).load(R.drawable.default_avatar)
					.placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
					.into(headImageView);
	}
	//组内没有可见的子视图时隐藏整组
	private void hideEmptyGroup(View rowView,int groupId)
	{
		// The group is shown as soon as one child is visible; a group with no visible children, or
		// none at all, is hidden.
		ViewGroup couponFilterViewGroup = (ViewGroup)rowView.findViewById(groupId);
		for (int i = 0; i < couponFilterViewGroup.getChildCount(); i++) {
			if(couponFilterViewGroup.getChildAt(i).getVisibility()==View.VISIBLE)
			{
				couponFilterViewGroup.setVisibility(View.VISIBLE);//只要组中有一个值，就显示零件区。
				return ;	
			}
		}
		couponFilterViewGroup.setVisibility(View.GONE);//如果没有一个值，就隐藏该组。
	}
	// 根据字段值是否为空控制视图的显示；
	private void setVisibilityByField(View mView,	Map<String, String> dataMap,String fieldName)
	{
		// A null or empty value hides the view; any other value, even whitespace, shows it.
		String fieldValue = dataMap.get(fieldName);
		if (fieldValue == null || "".equals(fieldValue)) 
		{
			mView.setVisibility(View.GONE);
		}else {
			mView.setVisibility(View.VISIBLE);
		}
	}	
	
	private void setCountText(int count,TextView countText)
	{
		// Writes the plain number, e.g. 0 shows "0"; setGoldCountText below does the same.
		countText.setText(""+count);
	}
	
	private void setGoldCountText(int count,TextView countText)
	{
		countText.setText(""+count);
	}
	
	/**
	 * Asks the server whether the allow-comment privilege holds on this activity and opens the
	 * detail screen only when it does.
	 */
	private void checkCommentPrivilege(final String activityId,final int systemTypeCode,int commentCount) {
		List<Integer> privilegeCodeList = new ArrayList<Integer>();
		privilegeCodeList.add(Privileges.ALLOW_COMMENT.getCode());//add privilege to list.
		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(privilegeCodeList));
		params.put("objectId",activityId);

		HttpUtils.post("mobileApp/checkPrivilegesOn",
				params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String data) {
				LogUtils.debug("AsyncHttpClient", data);
				if (JsonUtils.isError(data)) {
					ToastUtils.showToast(getContext(),
							JsonUtils.getErrorMessage(data, ""));
				} else {
					Map<Integer, Boolean> getPrivileges = JsonUtils.fromJson(data, new TypeToken<Map<Integer, Boolean>>() {});
					// The response is read as a map from privilege code to boolean, and the entry
					// under key 307 decides.
					canComment = getPrivileges.get(307);
					if (canComment) {
						openActivityDetail("eventMsgParam", activityId);
					} else {
						ToastUtils.showToast(getContext(),
								LanguageManager.translate("noPrivilegeOperation"));
					}
				}
			}

		});
	}
	
	@Override
	public void onRefresh() {
		// Refresh reloads from offset 0 and replaces the rows.
		loadData(false);
	}

	@Override
	public void onLoadMore() {
		// Load more asks for the next page and appends it.
		loadData(true);
	}
	
	/**
	 * Stops both pull indicators and stamps the refresh time; runs after every successful page,
	 * appended or refreshed.
	 */
	private void finishLoad() {
		getListView().stopRefresh();
		getListView().stopLoadMore();
		getListView().setRefreshTime(DateUtils2.formatMinute(new Date()));		
	}
	
	private void loadData(final boolean loadMore) {
		
		if(loadMore){
			// Adds 20 rather than pageSize; both are 20, so e.g. after two load-more calls the
			// offset is 40.
			firstResult = firstResult + 20;
		}else{
			firstResult = 0;
		}
		
		RequestParams params = new RequestParams();
		params.put("firstResult",String.valueOf(firstResult));
		params.put("maxResults",String.valueOf(pageSize));
		params.put("entityName", getUrl());
		params.put("fieldNames", fieldNames);
		params.put("criteria", getKey());
		Log.i("TAG", params.toString());
		
		HttpUtils.post("mobileApp/queryListView", params,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] data) {
						// This handler works on the raw bytes, turning them into a String for each
						// check and parse; the String overload below is left empty.
						if (JsonUtils.isError(new String(data))) {
							ToastUtils.showToast(getContext(),
									JsonUtils.getErrorMessage(new String(data), ""));
						} else {
							DynamicListViewJsonEntity result = JsonUtils
									.parseDynamicList(new String(data));

							if (loadMore) {
								// An empty page still goes through the append and finishLoad,
								// along with a noMore toast.
								if (result.getData().size() < 1) {
									ToastUtils.showToast(getContext(), LanguageManager.translate("noMore"));
								}
								// dataList must not be null here, so load more depends on the
								// initial load having succeeded.
								dataList.addAll(result.getData());
								listAdapter.setNewData(dataList);
								finishLoad();
								// A short page, e.g. 7 of 20 rows, means the end was reached, so
								// pull-to-load is turned off.
								if(result.getData().size()<pageSize) {
									getListView().disablePullLoad();
								}
								
								
							} else {
								ToastUtils.showToast(getContext(), LanguageManager.translate("isNewest"));// 请求刷新时。
								dataList=result.getData();
								// listAdapter is null if loadList never received a successful
								// response; the refreshed data is then kept only in dataList.
								if(listAdapter!=null) {//最初第一次没有数据,加载其他tab卡后刷新，报空指针。
									listAdapter.setNewData(dataList);
								}
								
								finishLoad();
								// Pull-to-load is turned back on only for a full page of exactly
								// pageSize rows, which undoes a disable left by an earlier short
								// page.
								if(result.getData().size()==pageSize) {
									getListView().enablePullLoad();
								}
								
							}

						}
					}

						@Override
					public void onSuccess(String data) {
					
					}

				});
	}
	
	/**
	 * Removes the given entity's row from listData and stops after the first match. Removing by
	 * index inside the for-each is followed at once by break, so the iterator is not advanced
	 * after the change.
	 */
	@Override
	public void removeRecord(String entityId) {
		super.removeRecord(entityId);
		int i=0;
		for(Map<String, String> data:listData.getData()){
			if(entityId.equals(data.get("activityId"))){
				listData.getData().remove(i);
				listAdapter.notifyDataSetChanged();
				break;
			}
			i++;
		}
	}


}
