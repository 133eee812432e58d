/*
 * Builds and runs a paged, pull-to-refresh list of activity records for a fragment. loadListView
 * fetches the first page and parses it into a list entity. It then creates a
 * DynamicListViewAdapter whose per-row callback fills each row, and registers click handlers keyed
 * by view id name. Row handlers either open detail screens or send update, like or reminder
 * requests, then patch the cached row map found by activityId and notify the adapter. onRefresh
 * and onLoadMore run loadData after a two-second delay, which replaces or appends to the shown
 * rows. setFragment must be called before createView, because every network callback reads or
 * writes the parent fragment.
 */
package com.velnorel.android.activity.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.mycenter.MyHomePageActivity;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.activity.crm.account.ContactHomePageActivity;
import com.velnorel.android.activity.crm.approval.ApprovalDetailActivity;
import com.velnorel.android.activity.crm.event.EventBigImgsActivity;
import com.velnorel.android.activity.crm.event.EventEditActivity;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.activity.crm.map.ShowAddressOnMapActivity;
import com.velnorel.android.activity.customizable.GenericHomePageActivity;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.EventListPhotoGridViewAdapter;
import com.velnorel.android.adapter.ItemClickListener;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.ListViewField;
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
import com.velnorel.android.utils.ui.RichListViews;
import com.velnorel.android.widget.AtAndFaceTextView;
import com.velnorel.android.widget.BaseListAdapter;
import com.velnorel.android.widget.GoogleIconTextView;
import com.velnorel.android.widget.multimedia.AttachView;
import com.velnorel.android.widget.multimedia.VoiceView;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;
import com.teldarel.font.IconDrawable;
import com.teldarel.font.IconFonts.IconGlyph;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * List adapter for activity rows; getContext() is cast to Activity in many places, so the context
 * handed to the constructor must be an Activity.
 */
public class EventListView extends BaseListAdapter {

	/**
	 * Pull-to-refresh list found inside the base class's footer view; this object is registered as
	 * its refresh and load-more listener.
	 */
	private XListView eventListView;
	/**
	 * Created once, in loadListView's success callback; the click map, like, reminder and finish
	 * callbacks and loadData all call into it, so they rely on that first load having succeeded.
	 */
	private DynamicListViewAdapter adapter;
	/**
	 * Latest parsed list response, replaced by loadListView and refreshList and trimmed in place
	 * by updateFinishedStatus; findActivityItem searches its data. loadData passes its response to
	 * the fragment but does not assign it here.
	 */
	private DynamicListViewJsonEntity entity;

	/**
	 * Per-row view references, reassigned by bindViews each time a row is bound; they point at the
	 * row currently being drawn, which is what bindDetails and updateStatusIcon act on.
	 */
	private GoogleIconTextView tagTitleIcon;
	private TextView tagsView;
	private GoogleIconTextView trackProgressTitleIcon;
	private TextView trackProgressView;
	private GoogleIconTextView principalIcon;
	private TextView principalView;
	private RelativeLayout principalLayout;

	private GoogleIconTextView relateRecordIcon;
	private TextView relateRecordView;

	private GoogleIconTextView signInIcon;
	private TextView locationView;

	private GoogleIconTextView warnIcon;
	private TextView warnTextView;

	private TextView endTimeView;
	private TextView statusTextView;
	private ImageView statusImage;
	private TextView systemTypeView;
	private IconDrawable iconDrawable;

	/**
	 * Result of the last comment-privilege check, written in checkCommentPrivilege's callback just
	 * before it is tested.
	 */
	private boolean hasCommentPrivilege;

	/**
	 * Supplies criteria, paging offset, select mode and write permission, and receives the parsed
	 * entity and the adapter.
	 */
	private EventListInformationFragment parentFragment;
	/**
	 * Shared across instances; the no-argument Handler binds to the looper of the thread that
	 * first loads this class, and is used only to delay refresh and load-more by 2000 ms.
	 */
	private static Handler mainHandler = new Handler();

	/**
	 * Column list sent as fieldNames by loadData, joined with "@@@"; dotted entries such as
	 * relatedActivityId.content request fields of a referenced record, and bindDetails reads those
	 * same dotted keys from each row map. loadListView and refreshList use the base class's
	 * request params instead.
	 */
	private String fieldNames = "contactId@@@accountId@@@location@@@content@@@finished"
			+ "@@@createdOn@@@modifiedOn@@@systemTypeCode@@@principalId@@@voiceFileUrl"
			+ "@@@photoFileUrl@@@attachmentFileUrl@@@reminderTime@@@owningUser@@@endTime"
			+ "@@@beginTime@@@commentCount@@@sharingCount@@@todoCount@@@taskCount@@@likeCount"
			+ "@@@attachmentCount@@@locationData@@@trackProgress@@@principalId@@@tags@@@createdBy"
			+ "@@@reminderMinutes"

			+ "@@@accountId.shortName"
			+ "@@@relatedActivityId.content@@@relatedActivityId.createdBy@@@relatedActivityId@@@relatedActivityId.createdOn"
			+ "@@@relateId@@@relateRecordContent"
			+ "@@@relatedActivityId.systemTypeCode@@@systemTypeCode@@@relatedActivityId.owningUser"
			+ "@@@owningUser@@@goldRewardCount";

	/**
	 * Loading dialog for attachment downloads, created on the first progress callback and
	 * dismissed on success or failure; the null check keeps one dialog per download.
	 */
	private Dialog attachmentDialog;

	/**
	 * All arguments go to BaseListAdapter, which getUrl, getAction, getRequestParams and
	 * getFooterView read back later.
	 */
	public EventListView(MainWorkActivity context, RequestParams requestParams,
			String url, String action, View rootView) {
		super(context, requestParams, url, action, rootView);
	}

	/**
	 * Row view for the created or modified time, also reassigned by bindViews per row.
	 */
	private TextView createdOnView;

	/**
	 * Rebuilt on every showReminderDialog call; the popup callback indexes into it with the
	 * clicked position, so the add order defines which option each row means.
	 */
	private ArrayList<String> reminderOptions;

	/**
	 * Rows currently shown; loadListView and refreshList set it to the entity's list, a load-more
	 * appends to it and a refresh replaces it.
	 */
	private List<Map<String, String>> dataList;

	/**
	 * Must run before createView; every success callback dereferences parentFragment.
	 */
	public void setFragment(EventListInformationFragment eventListInformationFragment) {
		this.parentFragment = eventListInformationFragment;
	}

	/**
	 * Relative endpoint used to create a like record; deleteActivityUrl below removes one by its
	 * id.
	 */
	private String createActivityUrl = "mobileApp/createRelatedActivity";
	private String deleteActivityUrl = "mobileApp/deleteRelatedActivity";

	/**
	 * Entity name sent with both like requests.
	 */
	private String likeEntityName = "MyLike";

	/**
	 * Used both as maxResults and as the threshold: a page with fewer rows than this disables
	 * load-more.
	 */
	private int pageSize = 20;

	/**
	 * Time of the last accepted like click, in milliseconds, for the 500 ms debounce in
	 * likeClickListener.
	 */
	private long lastClickTime = 0;
	/**
	 * Created on first playback and bound to the icon of the first voice view played; reused
	 * afterwards. voiceImageHelper is replaced on every playback.
	 */
	private VoicePlayer voicePlayer;
	private VoiceIconAnimator voiceImageHelper;

	@Override
	public View createView() {
		return loadListView();
	}

	/**
	 * Shows the loading dialog, enables pull-to-refresh and load-more, and fires the first-page
	 * request; the list is returned before the response comes back.
	 */
	public XListView loadListView() {

		// The dialog is skipped when the activity is finishing, since there would be no live
		// window to show it on.
		if (!((Activity) getContext()).isFinishing()) {
			DialogUtils.showLoading(getContext()).show();
		}
		eventListView = (XListView) getFooterView().findViewById(R.id.event_list_information_lv);
		eventListView.setPullRefreshEnable(true);
		eventListView.setPullLoadEnable(true);
		eventListView.setXListViewListener(this);

		// Uses the request params held by the base class, not the fieldNames and criteria that
		// loadData builds.
		HttpUtils.sendRequest("mobileApp/queryListView", getRequestParams(),
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {

						LogUtils.d("AsyncHttpClient", response);
						// On an error payload the loader is dismissed and the server message
						// toasted; entity and adapter stay unset.
						if (JsonUtils.isErrorResponse(response)) {
 							DialogUtils.dismissLoading();
							Toast.makeText(getContext(),
									JsonUtils.getErrorMessage(response, ""),
 									Toast.LENGTH_SHORT).show();
						} else {

							// The parsed entity is kept here for findActivityItem and
							// bindFieldValues and also handed to the fragment.
							entity = JsonUtils.parseListViewEntity(response);
							parentFragment.setListEntity(entity);

							// Called for each row the adapter draws; bindViews runs first because
							// it reassigns the row-view fields that bindDetails and the reminder
							// and status code read.
							OnGetViewListener2 viewListener = new OnGetViewListener2() {

								@Override
								public void onGetView(int position, View convertView,
										ViewGroup parentView,
										Map<String, String> dataMapObj) {

									// Bind views.
									bindViews(convertView, dataMapObj);

									// Bind field values.
									bindFieldValues(convertView, dataMapObj);

									LogUtils.log("dataMapObj", "" + dataMapObj);
									TextView relateTextView = (TextView) convertView
											.findViewById(R.id.event_list_inform_tvRelateRecord);
									// relateId is read but the text below comes from
									// relateRecordContent.
									String relateId = dataMapObj
											.get("relateId");
									// Turns the ":::" separator into " - ", e.g. "Acme:::Visit"
									// becomes "Acme - Visit".
									relateTextView
											.setText(dataMapObj.get(
													"relateRecordContent").replace(":::", " - "));
								}
							};

							// A short first page means there is nothing more to load; e.g. 13 rows
							// with pageSize 20 disables load-more.
							if (entity.getData().size() < pageSize) {

								eventListView.disableLoadMore();
							}

							// Created with the "event_list_inform_" prefix and the row layout; the
							// click map below is keyed by view id names from that layout.
							adapter = new DynamicListViewAdapter(
									getContext(), entity, "event_list_inform_",
									R.layout.event_list_inform_person_adapter,
									null, null, viewListener);

							// bindItemClickListeners must come after the adapter exists, since it
							// ends by installing the map on it.
							parentFragment.setListAdapter(adapter);
							bindItemClickListeners();

							// dataList and entity share one list object here, so rows appended on
							// load-more also become visible to findActivityItem.
							dataList = entity.getData();

							eventListView.setAdapter(adapter);
							DialogUtils.dismissLoading();

						}

					}

					// A failed request only dismisses the loader; no message is shown and the list
					// stays without an adapter.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						DialogUtils.dismissLoading();
  						return;
					}
				});

		return eventListView;
	}

	/**
	 * Bind field values.
	 */
	private void bindFieldValues(View convertView,
			Map<String, String> dataMapObj) {
		// Adds one label/value row per entry of showFieldList, in that list's order, using the
		// matching ListViewField for type and label; each shown name is checked against every
		// field definition.
		LinearLayout fieldList = (LinearLayout) convertView
				.findViewById(R.id.event_list_inform_more_field_value_layout);
		List<String> showFieldList = entity.getShowFieldList();

		// A null or empty showFieldList hides the whole container.
		if (showFieldList != null && showFieldList.size() > 0) {
			fieldList.setVisibility(View.VISIBLE);
			// The row view may be recycled, so old label rows are cleared before new ones are
			// added.
			fieldList.removeAllViews();
			List<ListViewField> fieldNameList = entity.getFieldList();
			for (String fieldName : showFieldList) {
				for (ListViewField listViewField : fieldNameList) {
					if (fieldName.equals(listViewField.getFieldName())) {
						String fieldType = listViewField.getFieldType();
						String displayLabel = listViewField.getDisplayLabel();
						String value = dataMapObj.get(fieldName);
						// "1" shows the translated finished text; any other value, including null,
						// shows unfinished.
						if ("finished".equals(fieldName)) {
							if ("1".equals(value)) {
								value = LanguageManager.translate("finished");
							} else {
								value = LanguageManager.translate("unfinished");
							}
						} else if ("systemTypeCode".equals(fieldName)) {
							// systemTypeCode displays its "-label" companion, and when that label
							// equals the translated task type the display label is replaced by a
							// fixed string.
							value = dataMapObj.get("systemTypeCode-label");
							if (LanguageManager
									.translate("activityTypeTask").equals(value)) {
								displayLabel = "系统类型";
							}
						} else if (dataMapObj.containsKey(fieldName + "-label")) {
							value = dataMapObj.get(fieldName + "-label");
						}
						// Null or empty values add no row, so a field can be listed yet not
						// appear.
						if (value != null && !"".equals(value)) {
							fieldList.addView(RichListViews
									.createInfoView(getContext(), displayLabel,
											value));
						}
					}
				}
			}
		} else {
			fieldList.setVisibility(View.GONE);
		}

	}

	/**
	 * Refresh list data of caller list view.
	 */
	public void refreshList(final DynamicListViewAdapter listAdapter,
			final XListView listView) {
		// Reloads the first page with the base params into a caller-supplied adapter and list,
		// replacing entity and dataList; it only ever disables load-more, never re-enables it.
		if (!((Activity) getContext()).isFinishing()) {
			DialogUtils.showLoading(getContext()).show();
		}
		HttpUtils.sendRequest("mobileApp/queryListView", getRequestParams(),
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);
						if (JsonUtils.isErrorResponse(response)) {
							DialogUtils.dismissLoading();

							Toast.makeText(getContext(),
									JsonUtils.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							entity = JsonUtils.parseListViewEntity(response);
							parentFragment.setListEntity(entity);
							// Same short-page rule as loadListView, applied to the caller's list.
							if (entity.getData().size() < pageSize) {
								listView.disableLoadMore();
							}

							dataList = entity.getData();

							// A null adapter leaves the screen untouched while entity and dataList
							// are still replaced.
							if (dataList != null && listAdapter != null) {
								listAdapter.setNewData(dataList);
							}

							DialogUtils.dismissLoading();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						DialogUtils.dismissLoading();

						return;
					}
				});
	}

	/**
	 * Builds the view-name-to-listener map the adapter uses for row clicks; several names share
	 * one listener so an icon, its count and its surrounding layout react alike. Must run after
	 * adapter is assigned.
	 */
	private void bindItemClickListeners() {
		Map<String, ItemClickListener> itemControlClickListenerMap = new HashMap<String, ItemClickListener>();

		// Locaton.
		ItemClickListener locationListener = new ItemClickListener() {

			@Override
			public void onClick(View control, Map<String, String> dataMapObj) {
				// locationData holds "longitude,latitude"; e.g. "116.40,39.90" gives longitude
				// 116.40 and latitude 39.90. When it is present the address is dropped and a
				// coordinate search is used; otherwise the address is used.
				String locationCoordinate = dataMapObj.get("locationData");
				String locationAddress = dataMapObj.get("location");
				String searchTypeParam = null;
				String searchContentParam = null;
				String accountName = dataMapObj.get("accountId");
				String longitude = null;

				if (locationCoordinate != null
						&& !locationCoordinate.equals("")) {
					longitude = locationCoordinate.split(",")[0];
					searchContentParam = locationCoordinate.split(",")[1];
					searchTypeParam = "CoordinateSearch";
					locationAddress = null;
				} else {
					searchTypeParam = "AddressSearch";
					longitude = null;
				}

				Intent intent = new Intent(getContext(),
						ShowAddressOnMapActivity.class);
				// Coordinates go as floats; the address search sends only the address text.
				if (searchTypeParam.equals("CoordinateSearch")) {
					intent.putExtra("longitude", Float.valueOf(longitude));
					intent.putExtra("latitude",
							Float.valueOf(searchContentParam));
				} else {
					intent.putExtra("address", locationAddress);
				}
				intent.putExtra("accountName", accountName);
				intent.putExtra("searchType", searchTypeParam);
				getContext().startActivity(intent);
				ActivityTransitions.applyEnterTransition((Activity) getContext());
			}

		};

		// View activity message detail.
		ItemClickListener activityMessageClickListener = new ItemClickListener() {

			@Override
			public void onClick(View control, Map<String, String> dataMapObj) {
				// Opens the activity's own detail graph; the related-activity listener below does
				// the same with relatedActivityId-value.
				String activityId = dataMapObj.get("activityId");
				openEventViewGraph("eventMsgParam", activityId);
			}
		};

		// View related activity message detail.
		ItemClickListener relatedActivityMessageClickListener = new ItemClickListener() {

			@Override
			public void onClick(View control, Map<String, String> dataMapObj) {
				String activityId = dataMapObj.get("relatedActivityId-value");
				openEventViewGraph("eventMsgParam", activityId);
			}
		};

		// Change finished status.
		ItemClickListener finishedClickListener = new ItemClickListener() {

			@Override
			public void onClick(View control, final Map<String, String> dataMapObj) {
				// Needs fragment write permission. A finished row opens a time picker preset to
				// now, whose choice flows to toggleFinished; an unfinished row opens the editor
				// with finished "1" for request code 1020 instead of updating in place.
				if (parentFragment.isWriteAllowed()) {
					if (dataMapObj.get("finished").equals("1")) {
						showTimePicker(control, dataMapObj, LanguageManager.translate("toDoTime"),
								DateUtils.getCurrentDateTime());
					} else {
						Intent intent = new Intent(getContext(),
								EventEditActivity.class);
						// systemTypeCode is parsed to an int before being passed as an extra.
						int systemTypeCode = Integer.parseInt(dataMapObj
								.get("systemTypeCode"));
						intent.putExtra("systemTypeCode", systemTypeCode);
						intent.putExtra("activityId",
								dataMapObj.get("activityId"));
						intent.putExtra("accountName",
								dataMapObj.get("accountId"));
						intent.putExtra("contactName",
								dataMapObj.get("contactId"));
						intent.putExtra("finished", "1");
						intent.putExtra("fromPage", "EventListView");

						((Activity) getContext()).startActivityForResult(
								intent, 1020);
						ActivityTransitions.applyEnterTransition((Activity) getContext());
					}
				} else {
					ToastUtils.showToast(getContext(), LanguageManager.translate("noPrivilegeOperation"));
  				}

			}
		};

		// Like.
		ItemClickListener likeClickListener = new ItemClickListener() {

			@Override
			public void onClick(View control, Map<String, String> dataMapObj) {
				// Clicks within 500 ms of the last accepted one are ignored; lastClickTime moves
				// only on accepted clicks, so clicks at 1000, 1300 and 1600 ms act at 1000 and
				// 1600.
				long currentTimeMillis = System.currentTimeMillis();
				if (currentTimeMillis - lastClickTime > 500) {
					lastClickTime = currentTimeMillis;
					String activityId = dataMapObj.get("activityId");
					// myLikeFlag "0" creates a like; any other value deletes the like whose id was
					// stored in myLikeId.
					if (dataMapObj.get("myLikeFlag").equals("0")) {
						setLikeFlag(activityId, "1");
					} else {
						String myLikeId = dataMapObj.get("myLikeId");
						cancelLike(activityId, "0", myLikeId);
					}
				}
			}
		};

		// Remind Me Later.
		final ItemClickListener remindLaterClickListener = new ItemClickListener() {

			@Override
			public void onClick(final View control, Map<String, String> dataMapObj) {
				// The creator id is passed on because only the creator may change the reminder.
				final String activityId = dataMapObj.get("activityId");
				final String createdBy = dataMapObj.get("createdBy-value");
				showReminderDialog(activityId, createdBy, dataMapObj, control);
			}
		};

		// View related account homepage.
		ItemClickListener relateAccClickListener = new ItemClickListener() {

			@Override
			public void onClick(View control, Map<String, String> dataMapObj) {
				// Plain keys such as accountId hold display names and "-value" keys hold ids; the
				// account page gets both.
				String accountIdVal = dataMapObj.get("accountId-value");
				String accountName = dataMapObj.get("accountId");
				Intent intent = new Intent(getContext(),
						AccountHomePageActivity.class);
				intent.putExtra("accountId", accountIdVal);
				intent.putExtra("accountName", accountName);
				getContext().startActivity(intent);
				ActivityTransitions.applyEnterTransition((Activity) getContext());
			}
		};

		// View related contact homepage.
		ItemClickListener relateConClickListener = new ItemClickListener() {

			@Override
			public void onClick(View control, Map<String, String> dataMapObj) {
				// The contact page needs both contact and account, each as id plus display name.
				String accountIdVal = dataMapObj.get("accountId-value");
				String contactIdVal = dataMapObj.get("contactId-value");
				String contactName = dataMapObj.get("contactId");
				String accountName = dataMapObj.get("accountId");
				Intent intent = new Intent(getContext(),
						ContactHomePageActivity.class);
				intent.putExtra("accountId", accountIdVal);
				intent.putExtra("accountName", accountName);
				intent.putExtra("contactId", contactIdVal);
				intent.putExtra("contactName", contactName);

				getContext().startActivity(intent);
				ActivityTransitions.applyEnterTransition((Activity) getContext());
			}
		};

		// View owner user personal homepage.
		ItemClickListener userOwerClickListener = new ItemClickListener() {

			@Override
			public void onClick(View control, Map<String, String> dataMapObj) {
				// Owner avatar and creator label open the owning user's home page via
				// owningUser-value.
				String owningUserIdVal = dataMapObj.get("owningUser-value");
				openUserHomePage(owningUserIdVal);
			}
		};

		// View principal user personal homepage.
		ItemClickListener userPriClickListener = new ItemClickListener() {

			@Override
			public void onClick(View control, Map<String, String> dataMapObj) {
				// Principal icon and name open the principal's home page via principalId-value.
				String likeUserIdVal = dataMapObj.get("principalId-value");
				openUserHomePage(likeUserIdVal);
			}
		};

		// View relate record message detail.
		ItemClickListener relateRecordClickListener = new ItemClickListener() {

			@Override
			public void onClick(View control, Map<String, String> dataMapObj) {
				// Routing depends on the record type, which openRelateRecord fetches from the
				// server first.
				openRelateRecord(dataMapObj);
			}
		};

		// Comment message.
		ItemClickListener commentClickListener = new ItemClickListener() {

			@Override
			public void onClick(View control, Map<String, String> dataMapObj) {
				// The privilege request is sent only when activityId is non-empty; the parsed
				// counts are passed along.
				int commentCount = Integer.parseInt(dataMapObj
						.get("commentCount"));
				String activityId = dataMapObj.get("activityId");
				int systemTypeCode = Integer.parseInt(dataMapObj
						.get("systemTypeCode"));
				if (!"".equals(activityId) && activityId != null) {
					checkCommentPrivilege(activityId, systemTypeCode,
							commentCount);
				}

			}
		};

		// More message detail.
		ItemClickListener moreMsgClickListener = new ItemClickListener() {

			@Override
			public void onClick(View control, Map<String, String> dataMapObj) {
				String activityId = dataMapObj.get("activityId");
				int systemTypeCode = Integer.parseInt(dataMapObj
						.get("systemTypeCode"));
				openEventViewGraph("todoMsgParam", activityId);
			}
		};

		// Gold reward.
		ItemClickListener goldRewardClickListener = new ItemClickListener() {

			@Override
			public void onClick(View control, Map<String, String> dataMapObj) {
				// Opens the detail graph with "goldRewardParam" as its mode.
				String activityId = dataMapObj.get("activityId");
				openEventViewGraph("goldRewardParam", activityId);
			}
		};

		// Keys must match the layout's view id names exactly as spelled, including those written
		// "infrom".
		itemControlClickListenerMap.put("event_list_inform_visit_lay",
				locationListener);

		// The status icon, end time and status text all toggle the finished state.
		itemControlClickListenerMap.put("event_list_infrom_status_img",
				finishedClickListener);
		itemControlClickListenerMap.put("event_list_inform_endTime_content",
				finishedClickListener);
		itemControlClickListenerMap.put("event_list_inform_status_tv",
				finishedClickListener);

		// Type label, item body and content text all open the activity's detail graph.
		itemControlClickListenerMap.put("event_list_systemTypeCode",
				activityMessageClickListener);
		itemControlClickListenerMap.put("event_list_inform_item_click",
				activityMessageClickListener);
		itemControlClickListenerMap.put("event_list_inform_tvContent",
				activityMessageClickListener);

		// Like icon, like layout and like count share the debounced like handler.
		itemControlClickListenerMap.put("event_list_infrom_like",
				likeClickListener);
		itemControlClickListenerMap.put("event_list_like_lay",
				likeClickListener);
		itemControlClickListenerMap.put("event_list_inform_LikeCount",
				likeClickListener);

		itemControlClickListenerMap.put("event_list_inform_tvAccountId",
				relateAccClickListener);

		itemControlClickListenerMap.put("event_list_inform_tvContactId",
				relateConClickListener);

		itemControlClickListenerMap.put("event_list_inform_head_img",
				userOwerClickListener);
		itemControlClickListenerMap.put("event_list_inform_tvCreated",
				userOwerClickListener);

		itemControlClickListenerMap.put("event_list_infrom_principalId_icon",
				userPriClickListener);
		itemControlClickListenerMap.put("event_list_inform_tvPrincipalId",
				userPriClickListener);

		itemControlClickListenerMap.put("event_list_inform_relate_record_title",
				relateRecordClickListener);
		itemControlClickListenerMap.put("event_list_inform_tvRelateRecord",
				relateRecordClickListener);

		itemControlClickListenerMap.put("event_list_infrom_more_Img",
				moreMsgClickListener);
		itemControlClickListenerMap.put("event_list_infrom_moreCount",
				moreMsgClickListener);
		itemControlClickListenerMap.put("event_list_moreMsg_lay",
				moreMsgClickListener);

		// Comment icon, count and layout go through the comment-privilege check.
		itemControlClickListenerMap.put("event_list_infrom_comment",
				commentClickListener);
		itemControlClickListenerMap.put("event_list_inform_CommentCount",
				commentClickListener);
		itemControlClickListenerMap.put("event_list_comment_lay",
				commentClickListener);

		itemControlClickListenerMap.put(
				"event_list_inform_relative_record_lay",
				relatedActivityMessageClickListener);

		itemControlClickListenerMap.put("event_list_gold_reward_lay",
				goldRewardClickListener);

		// Installed on the single adapter, so these handlers serve every row.
		adapter.setOnItemControlClickListenerMap(itemControlClickListenerMap);
	}

	/**
	 * Show reminder dialog.
	 */
	private void showReminderDialog(final String activityId,
			final String createdBy, final Map<String, String> dataMapObj,
			final View control) {

		// Order here is the order shown in the popup; the callback maps a position back to its
		// text.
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

		// Popup anchored on the clicked control, with a fixed title string.
		QuickActionPopup2.show(control.getContext(), control,
				reminderOptions,
				"请选择提醒时间",
				new com.popup.menu.listener.ItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// The chosen text is matched against each translated label to find its
						// minutes; e.g. the "30minutesInAdvance" label calls scheduleReminder with
						// 30. "noReminder" sends nothing.
						String selectedReminderOption = reminderOptions
								.get(position);

						// Users other than the creator get a toast and no request.
						if (createdBy.equals(WiseApplication.getCurrentUserId())) {

							if (!selectedReminderOption.equals(LanguageManager.translate("noReminder"))) {
								if (selectedReminderOption.equals(LanguageManager.translate("ontime"))) {
									scheduleReminder(activityId, 0, dataMapObj);

								} else if (selectedReminderOption
										.equals(LanguageManager.translate("5minutesInAdvance"))) {
									scheduleReminder(activityId, 5, dataMapObj);

								} else if (selectedReminderOption
										.equals(LanguageManager.translate("10minutesInAdvance"))) {
									scheduleReminder(activityId, 10, dataMapObj);

								} else if (selectedReminderOption
										.equals(LanguageManager.translate("30minutesInAdvance"))) {
									scheduleReminder(activityId, 30, dataMapObj);

								} else if (selectedReminderOption
										.equals(LanguageManager.translate("60minutesInAdvance"))) {
									scheduleReminder(activityId, 60, dataMapObj);

								} else if (selectedReminderOption
										.equals(LanguageManager.translate("120minutesInAdvance"))) {
									scheduleReminder(activityId, 120, dataMapObj);

								} else if (selectedReminderOption
										.equals(LanguageManager.translate("360minutesInAdvance"))) {
									scheduleReminder(activityId, 360, dataMapObj);

								} else if (selectedReminderOption
										.equals(LanguageManager.translate("1440minutesInAdvance"))) {
									scheduleReminder(activityId, 1440, dataMapObj);

								} else if (selectedReminderOption
										.equals(LanguageManager.translate("2880minutesInAdvance"))) {
									scheduleReminder(activityId, 2880, dataMapObj);

								}
							}
						} else {
							ToastUtils.showToast(getContext(),
									LanguageManager.translate("cannotModifyCompletionStatusTips"));
 						}

					}
				});
	}

	/**
	 * Schedule reminder.
	 */
	private void scheduleReminder(final String activityId, final int minute,
			Map<String, String> dataMapObj) {

		// Now is taken as a string and parsed at minute precision, matching how the activity time
		// is parsed.
		String nowTime = DateUtils.getCurrentDateTime();
		final String reminder = String.valueOf(minute);
		int systemTypeCode = Integer.parseInt(dataMapObj
				.get("systemTypeCode"));
		String endTime = dataMapObj.get("endTime");
		String beginTime = dataMapObj.get("beginTime");
		String finished = dataMapObj.get("finished");
		String statusTime = null;
		// Unfinished rows are timed by beginTime and finished rows by endTime; any other finished
		// value leaves statusTime null.
		if (finished.equals("0")) {
			statusTime = beginTime;
		} else if (finished.equals("1")) {
			statusTime = endTime;
		}
		// Type 6 items are always timed by their begin time.
		if (systemTypeCode == 6) {
			endTime = dataMapObj.get("endTime");
			statusTime = dataMapObj.get("beginTime");

		}
		// Both times become epoch milliseconds at minute resolution.
		long activityTime = DateUtils.parseDateTimeMinute(statusTime).getTime();
		long nowTimeEnd = DateUtils.parseDateTimeMinute(nowTime).getTime();

		// The activity must still be ahead, and so must its reminder; with the activity at 10:00
		// and now 9:40, 10 minutes (9:50) is accepted but 30 minutes (9:30) is refused.
		// minute*60*1000 stays within int, as the largest option, 2880, gives 172800000.
		if (activityTime > nowTimeEnd) {

			if (activityTime - minute * 60 * 1000 > nowTimeEnd) {
				updateReminderMinutes(activityId, reminder);
			} else {
				ToastUtils
						.showToast(getContext(), LanguageManager.translate("reminderTimeMustNotExceedScheduledTime"));
 			}
		} else {
			ToastUtils.showToast(getContext(),
					LanguageManager.translate("setTimeNotLessThanCurrentTime"));
 		}

	}

	/**
	 * Update reminder minutes.
	 */
	private void updateReminderMinutes(final String activityId,
			final String reminder) {
		// Sends a partial Activity update holding only the id and reminderMinutes as JSON in
		// entityData.
		RequestParams requestParams = new RequestParams();
		requestParams.put("entityName", "Activity");

		Map<String, String> entityDataMap = new HashMap<String, String>();
		entityDataMap.put("activityId", activityId);
		entityDataMap.put("reminderMinutes", reminder);
		requestParams.add("entityData", JsonUtils.toJson(entityDataMap));

		HttpUtils.sendRequest("mobileApp/update", requestParams,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// On success the cached row is patched so the reminder text re-renders; an
						// error payload changes nothing and shows no message.
						if (!JsonUtils.isErrorResponse(response)) {
							Map<String, String> activityItemMap = findActivityItem(activityId);
							if (activityItemMap != null) {
								activityItemMap.put("reminderMinutes", reminder);
								adapter.notifyDataSetChanged();
							}
						}

					}
				});
	}

	/**
	 * 
	 * Open relate record.
	 */
	protected void openRelateRecord(Map<String, String> dataMapObj) {
		// Asks the server what kind of record relateId-value points to, then opens the matching
		// screen by the prefix of its entityId.
		final String relateIdVal = dataMapObj.get("relateId-value");
		RequestParams requestParams = new RequestParams();
		requestParams.put("relateId", relateIdVal);

		HttpUtils.sendRequest("mobileApp/getRelateRecordInfo", requestParams, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				LogUtils.d("AsyncHttpClient", response);
				if (JsonUtils.isErrorResponse(response)) {
					Toast.makeText(getContext(),
							JsonUtils.getErrorMessage(response, ""),
							Toast.LENGTH_SHORT).show();
				} else {
					RelateRecordInfo entity = JsonUtils
							.fromJson(response,
									new TypeToken<RelateRecordInfo>() {
									});
					// A missing or deleted record only shows a toast.
					if (!entity.getHasRecord()) {
						Toast.makeText(getContext(), LanguageManager.translate("recordNotExistOrDelete"),
								Toast.LENGTH_SHORT).show();
					} else if (entity.getEntityId().startsWith("002-")) {
 						Intent intent = new Intent(getContext(),
								AccountHomePageActivity.class);
						intent.putExtra("accountId", relateIdVal);
						intent.putExtra("accountName", entity.getAccountName());
						getContext().startActivity(intent);
 						ActivityTransitions.applyEnterTransition((Activity) getContext());
					} else if (entity.getEntityId().startsWith("003-")) {
 						Intent intent = new Intent(getContext(),
								ContactHomePageActivity.class);
						intent.putExtra("accountId", entity.getAccountId());
						intent.putExtra("accountName", entity.getAccountName());
						intent.putExtra("contactId", relateIdVal);
						intent.putExtra("contactName", entity.getContactName());
						getContext().startActivity(intent);
 						ActivityTransitions.applyEnterTransition((Activity) getContext());
					} else if (entity.getEntityId().startsWith("004-")) {
						openEventViewGraph("eventMsgParam", relateIdVal);
					} else if (entity.getEntityId().startsWith("011-")) {
						Intent intent = new Intent(getContext(),
								ApprovalDetailActivity.class);
						intent.putExtra("approvalId", relateIdVal);
						intent.putExtra("approvalParam",
								"ApprovalDetailMsgParam");
						getContext().startActivity(intent);
					} else if (entity.getEntityId().startsWith("027-")) {
						openUserHomePage(relateIdVal);
					} else {
						Intent intent = new Intent(getContext(),
								GenericHomePageActivity.class);
						intent.putExtra("entityName", entity.getEntity());
						intent.putExtra("entityId", relateIdVal);
						getContext().startActivity(intent);
					}
				}
			}
		});

	}

	/**
	 * 
	 * Open user home page.
	 */
	private void openUserHomePage(String userId) {
 		// Opens the personal home page for the given user id, with the standard enter transition.
 		Intent intent = new Intent(getContext(), MyHomePageActivity.class);
		intent.putExtra("userId", userId);
		getContext().startActivity(intent);
 		ActivityTransitions.applyEnterTransition((Activity) getContext());
	}

	/**
	 * 
	 * Set like flag.
	 */
	private void setLikeFlag(final String activityId, final String flag) {
		// Creates a like record for the activity; the flag written into entityData is 1 whatever
		// flag is passed.
		RequestParams params = new RequestParams();
		params.add("entityName", likeEntityName);

		Map<String, String> entityDataMap = new HashMap<String, String>();
		entityDataMap.put("objectId", activityId);
		entityDataMap.put("flag", String.valueOf(1));
		params.add("entityData", JsonUtils.toJson(entityDataMap));

		HttpUtils.sendRequest(createActivityUrl, params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (JsonUtils.isErrorResponse(response)) {

					ToastUtils.showToast(getContext(), JsonUtils.getErrorMessage(response, ""));
 				} else {

					// The new like's id from the response's entityId is stored as myLikeId, so a
					// later unlike can delete it.
					Map<String, String> responseMap = JsonUtils.parseMap(response);
					Map<String, String> activityItemMap = findActivityItem(activityId);
					if (flag.equals("1") && activityItemMap != null) {
						activityItemMap.put("myLikeFlag", "1");
						activityItemMap.put("myLikeId",
								responseMap.get("entityId"));

						// The count is parsed, incremented and stored back as text; "4" becomes
						// "5".
						activityItemMap.put("likeCount", String
								.valueOf(Integer.valueOf(activityItemMap
										.get("likeCount")) + 1));
						adapter.notifyDataSetChanged();
					}
 				}
			}
		});
	}

	/**
	 * 
	 * Cancel like.
	 */
	private void cancelLike(final String activityId, final String flag,
			final String likeId) {
		// Deletes the like record by id and updates the cached row from the reply.
		RequestParams params = new RequestParams();
		params.add("entityName", likeEntityName);
		params.add("entityId", likeId);
 
		HttpUtils.sendRequest(deleteActivityUrl, params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Map<String, String> activityItemMap = findActivityItem(activityId);
				if (flag.equals("0") && activityItemMap != null) {
					// The count never goes below zero: "3" becomes "2", while "0" stays "0".
					if (Integer.valueOf(activityItemMap.get("likeCount")) >= 1) {
						activityItemMap.put("likeCount", String.valueOf(Integer
								.valueOf(activityItemMap.get("likeCount")) - 1));
					}
					activityItemMap.put("myLikeFlag", "0");
					adapter.notifyDataSetChanged();
				}
 			}
		});
	}

	/**
	 * 
	 * Open event info graph.
	 */
	private void openEventViewGraph(String eventParam, String activityId) {
		// The mode argument always travels under the "eventMsgParam" extra, whatever mode is
		// passed; the result comes back under request code 1103 with a slide-left animation.
		Intent intent = new Intent();
		intent.setClass(getContext(), EventViewGraphActivity.class);
		intent.putExtra("activityId", activityId);
		intent.putExtra("eventMsgParam", eventParam);
		((Activity) getContext()).startActivityForResult(intent, 1103);
		((Activity) getContext()).overridePendingTransition(
				R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Show time picker.
	 */
	private void showTimePicker(final View view,
			final Map<String, String> dataMapObj, String title, String value) {
		// The dialog starts at the given time, and the picked time string goes straight to
		// toggleFinished for the row that was clicked.
		final Dialog timeSetDialog = DialogUtils.showTimeSetDialog(getContext(), title, value,
				new DialogUtils.TimeSelectListener() {

					@Override
					public void onTimeSelected(String timeString) {
						toggleFinished(view, dataMapObj, timeString);
					}
				});
		timeSetDialog.show();

	}

	/**
	 * 
	 * Toggle finished status.
	 */
	private void toggleFinished(View control,
			final Map<String, String> dataMapObj, String timeString) {
		// Creator and principal ids come from the "-value" keys so they can be compared with the
		// current user id.
		final String activityId = dataMapObj.get("activityId");
		final String owningUser = dataMapObj.get("createdBy-value");
		final String Principal = dataMapObj.get("principalId-value");
		int systemTypeCode = Integer.parseInt(dataMapObj
				.get("systemTypeCode"));
		// Looked up from the clicked control and passed through to updateFinishedStatus.
		ImageView finishImage = (ImageView) control
				.findViewById(R.id.event_list_infrom_status_img);
		String toggleFlag = "0";

 		// For the "Task" entity, permission follows the fragment's select mode; otherwise it
 		// follows write permission. The creator and the principal are allowed either way.
 		boolean hasPrivilege = "Task".equals(getUrl()) ? parentFragment
				.isSelectMode() : parentFragment.isWriteAllowed();

		if (hasPrivilege
				|| owningUser.equals(WiseApplication.getCurrentUserId())
				|| Principal.equals(WiseApplication.getCurrentUserId())) {
			// Flips the state: "1" becomes "0", and anything else becomes "1".
			if (dataMapObj.get("finished").equals("1")) {
				toggleFlag = "0";
				updateFinishedStatus(activityId, toggleFlag, finishImage,
						timeString, systemTypeCode);
			} else {
				toggleFlag = "1";
				updateFinishedStatus(activityId, toggleFlag, finishImage,
						timeString, systemTypeCode);
			}
		} else {
			ToastUtils
					.showToast(getContext(), LanguageManager.translate("cannotModifyCompletionStatusTips"));

		}
	}

	/**
	 * 
	 * Update finished status.
	 */
	private void updateFinishedStatus(final String activityId,
			final String finished, final ImageView finishImage,
			String timeString, int systemTypeCode) {
		// Reopening stores the picked time as beginTime and completing stores it as endTime; type
		// 6 gets both. Times are converted with DateUtils2.toTimestamp.
		RequestParams requestParams = new RequestParams();
		requestParams.put("entityName", "Activity");

		Map<String, String> entityDataMap = new HashMap<String, String>();
		entityDataMap.put("activityId", activityId);
		if (finished.equals("0")) {
			entityDataMap.put("beginTime", DateUtils2.toTimestamp(timeString));
		} else if (finished.equals("1")) {
			entityDataMap.put("endTime", DateUtils2.toTimestamp(timeString));
		}
		if (systemTypeCode == 6) {
			entityDataMap.put("endTime", DateUtils2.toTimestamp(timeString));
			entityDataMap.put("beginTime", DateUtils2.toTimestamp(timeString));
		}
		// finished and systemTypeCode are always sent along with the time fields.
		entityDataMap.put("finished", finished);
		entityDataMap.put("systemTypeCode", String.valueOf(systemTypeCode));
		requestParams.add("entityData", JsonUtils.toJson(entityDataMap));

		HttpUtils.sendRequest("mobileApp/update", requestParams, new WiseResponseHandler() {
			@Override
			public void onSuccess(String response) {

				if (!JsonUtils.isErrorResponse(response)) {
					// On success the row is dropped from the loaded data instead of being updated
					// in place, because a toggled item no longer matches the current list's
					// filter. dataList still points at the old list until the next load.
					List<Map<String, String>> dataMapList = new ArrayList<Map<String, String>>();
					for (Map<String, String> rowMap : entity.getData()) {
						if (!activityId.equals(rowMap.get("activityId"))) {
							dataMapList.add(rowMap);
						}
					}
					entity.setData(dataMapList);
					adapter.notifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * 
	 * Find activity item.
	 */
	private Map<String, String> findActivityItem(String activityId) {
		// Linear scan of entity's rows returning the first with a matching activityId, or null;
		// every caller checks for null before patching.
		Map<String, String> activityItemMap = null;
		for (Map<String, String> dataMapObj : entity.getData()) {
			if (activityId.equals(dataMapObj.get("activityId"))) {
				activityItemMap = dataMapObj;
				break;
			}
		}

		return activityItemMap;
	}

	/**
	 * 
	 * Bind views.
	 */
	private void bindViews(View convertView, Map<String, String> dataMapObj) {

		// Stores this row's views in fields, then calls bindDetails; the order matters because
		// bindDetails and updateStatusIcon read these fields.
		tagTitleIcon = (GoogleIconTextView) convertView
				.findViewById(R.id.event_list_inform_tag_title);
		tagsView = (TextView) convertView
				.findViewById(R.id.event_list_inform_tvTags);

		trackProgressTitleIcon = (GoogleIconTextView) convertView
				.findViewById(R.id.event_list_inform_track_progress_title);
		trackProgressView = (TextView) convertView
				.findViewById(R.id.event_list_inform_tvTrackProgress);

		relateRecordIcon = (GoogleIconTextView) convertView
				.findViewById(R.id.event_list_inform_relate_record_title);
		relateRecordView = (TextView) convertView
				.findViewById(R.id.event_list_inform_tvRelateRecord);
 		locationView = (TextView) convertView
				.findViewById(R.id.event_list_inform_tvLocation);

		endTimeView = (TextView) convertView
				.findViewById(R.id.event_list_inform_endTime_content);
 		principalIcon = (GoogleIconTextView) convertView
				.findViewById(R.id.event_list_infrom_principalId_icon);
		principalView = (TextView) convertView
				.findViewById(R.id.event_list_inform_tvPrincipalId);
 		principalLayout = (RelativeLayout) convertView
				.findViewById(R.id.event_list_infrom_principalId_lay);
  		warnIcon = (GoogleIconTextView) convertView
 				.findViewById(R.id.event_list_infrom_warn_img);
		systemTypeView = (TextView) convertView
				.findViewById(R.id.event_list_systemTypeCode);
  		signInIcon = (GoogleIconTextView) convertView
				.findViewById(R.id.event_list_inform_sign_in_icon);
		createdOnView = (TextView) convertView
				.findViewById(R.id.event_list_inform_tvCreatedOn);  
		statusTextView = (TextView) convertView
				.findViewById(R.id.event_list_inform_status_tv);  
		statusImage = (ImageView) convertView
				.findViewById(R.id.event_list_infrom_status_img);
		warnTextView = (TextView) convertView
				.findViewById(R.id.event_list_inform_warn_tv);

 		bindDetails(convertView, dataMapObj);

	}

	/**
	 * Fills one row from its map; visibility is set in both directions because rows are reused for
	 * other items.
	 */
	private void bindDetails(View convertView, Map<String, String> dataMapObj) {

		TextView ownerTextView = (TextView) convertView
				.findViewById(R.id.event_list_inform_OwningUser);
		TextView splitView = (TextView) convertView
				.findViewById(R.id.event_list_inform_split);
		RelativeLayout relativeRecordView = (RelativeLayout) convertView
				.findViewById(R.id.event_list_inform_relative_record_lay);
		LinearLayout customFiledLay = (LinearLayout) convertView
				.findViewById(R.id.event_list_infrom_custom_lay);
		TextView contactIdView = (TextView) convertView
				.findViewById(R.id.event_list_inform_tvContactId);
 		TextView accountIdView = (TextView) convertView
				.findViewById(R.id.event_list_inform_tvAccountId);
		TextView likeView = (TextView) convertView
				.findViewById(R.id.event_list_inform_LikeCount);
		GridView mPhotoGridView = (GridView) convertView
				.findViewById(R.id.event_list_inform_photo_gridview);
		LinearLayout mAttachGridView = (LinearLayout) convertView
				.findViewById(R.id.event_list_inform_attach_gridview);
		LinearLayout mVoiceGridView = (LinearLayout) convertView
				.findViewById(R.id.event_list_inform_voice_gridview);
		GoogleIconTextView customIcon = (GoogleIconTextView) convertView
				.findViewById(R.id.event_list_inform_custom_img);
		ImageView headImgView = (ImageView) convertView
				.findViewById(R.id.event_list_inform_head_img);
		ImageView relativeImgView = (ImageView) convertView
				.findViewById(R.id.event_list_inform_relative_record_img);
		AtAndFaceTextView contentView = (AtAndFaceTextView) convertView
				.findViewById(R.id.event_list_inform_tvContent);
		TextView moreMsgCountView = (TextView) convertView
				.findViewById(R.id.event_list_infrom_moreCount);
		TextView commentCountView = (TextView) convertView
				.findViewById(R.id.event_list_inform_CommentCount);
		TextView mGoldRewardCountView = (TextView) convertView
				.findViewById(R.id.event_list_inform_goldRewardCount);
		TextView relateCreatedByView = (TextView) convertView
				.findViewById(R.id.event_list_relative_record_createdBy);
		TextView relateContentView = (TextView) convertView
				.findViewById(R.id.event_list_relative_record_content);
		TextView relateCreatedOnView = (TextView) convertView
				.findViewById(R.id.event_list_relative_record_createdOn);
 		ImageView mLikeImageView = (ImageView) convertView
				.findViewById(R.id.event_list_infrom_like);
		ImageView moreMsgImageView = (ImageView) convertView
				.findViewById(R.id.event_list_infrom_more_Img);
		ImageView commentImage = (ImageView) convertView
				.findViewById(R.id.event_list_infrom_comment);
		// Bind values.
		int systemTypeCode = Integer.parseInt(dataMapObj
				.get("systemTypeCode"));

		String voiceUrl = dataMapObj.get("voiceFileUrl");

		String photoUrl = dataMapObj.get("photoFileUrl");
		// The "|||"-joined URL, size, duration and reminder strings pass through removeEdges
		// before later being split on FileTransfer.tripleBarPattern.
		photoUrl = StringUtils2.removeEdges(photoUrl, "|||");
		String myAvatar = dataMapObj.get("myAvatar");
		String attachUrl = dataMapObj.get("attachmentFileUrl");
		attachUrl = StringUtils2.removeEdges(attachUrl, "|||");
		String reminderMinutes = dataMapObj.get("reminderMinutes");
		reminderMinutes = StringUtils2.removeEdges(reminderMinutes, "|||");
		String content = dataMapObj.get("content");
		String sharingAt = dataMapObj.get("sharingAt");
		String endTime = dataMapObj.get("endTime");
		String beginTime = dataMapObj.get("beginTime");
		String finished = dataMapObj.get("finished");
		String createdOn = dataMapObj.get("createdOn");
		String modifiedOn = dataMapObj.get("modifiedOn");
		String attachmentFileSize = dataMapObj.get("attachmentFileSizes");
		attachmentFileSize = StringUtils2.removeEdges(attachmentFileSize, "|||");
		String audioLength = dataMapObj.get("voiceDurations");
		audioLength = StringUtils2.removeEdges(audioLength, "|||");
		String ownerVal = dataMapObj.get("owningUser");
		String accountId = dataMapObj.get("accountId");
		String contactId = dataMapObj.get("contactId");

		final String relatedActivityId = dataMapObj
				.get("relatedActivityId-value");
		final String relatedContent = dataMapObj.get("relatedActivityId.content");
		final String relatedCreatedBy = dataMapObj
				.get("relatedActivityId.createdBy");
		final String relatedCreatedOn = dataMapObj
				.get("relatedActivityId.createdOn");
		String relatedActivityHeadImgUrl = dataMapObj.get("relatedActivityId.myAvatar");
		String label = dataMapObj.get("systemTypeCode-label");
		// The quoted related activity shows only when its id, creator and creation time are all
		// non-empty.
		if (relatedActivityId != null && !relatedActivityId.equals("")
				&& relatedCreatedBy != null && !relatedCreatedBy.equals("")
				&& relatedCreatedOn != null && !relatedCreatedOn.equals("")) {
			relativeRecordView.setVisibility(View.VISIBLE);
			relateContentView.setText(relatedContent);
			relateCreatedByView.setText(relatedCreatedBy);

			setDateText(relateCreatedOnView, relatedCreatedOn);

			loadAvatar(relatedActivityHeadImgUrl, relativeImgView);
		} else {
			relativeRecordView.setVisibility(View.GONE);
		}

		// Both names present show the layout with the separator; only contact or only account show
		// it without one; both empty hide it. A null paired with an empty string matches no
		// branch, so the layout keeps its visibility.
		if (!"".equals(accountId) && !"".equals(contactId)) {
			customFiledLay.setVisibility(View.VISIBLE);
			splitView.setVisibility(View.VISIBLE);
			accountIdView.setText(accountId);
		} else if (contactId != null && !"".equals(contactId)) {
			customFiledLay.setVisibility(View.VISIBLE);
			splitView.setVisibility(View.GONE);
 		} else if (!"".equals(accountId) && accountId != null) {
			accountIdView.setText(accountId);
			customFiledLay.setVisibility(View.VISIBLE);
			splitView.setVisibility(View.GONE);
		} else if ("".equals(accountId) && "".equals(contactId)) {
			customFiledLay.setVisibility(View.GONE);
			splitView.setVisibility(View.GONE);
		}

		// An empty owner leaves the owner text as it was.
		if (ownerVal != null && !"".equals(ownerVal)) {
			ownerTextView.setText(ownerVal);
		}

		// Each URL becomes one cell of the photo grid.
		if (photoUrl != null && !"".equals(photoUrl)) {
			mPhotoGridView.setVisibility(View.VISIBLE);
			setPhotoGrid(photoUrl.split(FileTransfer.tripleBarPattern),
					mPhotoGridView);
		} else {
			mPhotoGridView.setVisibility(View.GONE);
		}

		int todoCount = Integer.parseInt(dataMapObj.get("todoCount"));
		int taskCount = Integer.parseInt(dataMapObj.get("taskCount"));
		int sharingCount = Integer
				.parseInt(dataMapObj.get("sharingCount"));
		int count = todoCount + taskCount + sharingCount;

		int likeCount = Integer.parseInt(dataMapObj.get("likeCount"));
		int goldRewardCount = Integer.parseInt(dataMapObj.get("goldRewardCount"));
		int commentCount = Integer.parseInt(dataMapObj
				.get("commentCount"));
		
		setCountText(commentCount, commentCountView);
		setCountText(likeCount, likeView);
 		setCountText(todoCount, moreMsgCountView);
		setGoldRewardCountText(goldRewardCount, mGoldRewardCountView);

		// Attachments need both URLs and sizes; the two split arrays are paired by index in
		// addAttachViews.
		if (attachUrl != null && !"".equals(attachUrl) && attachmentFileSize != null
				&& !"".equals(attachmentFileSize)) {
			Log.v("activityId", dataMapObj.get("activityId"));
			mAttachGridView.setVisibility(View.VISIBLE);
			addAttachViews(attachUrl.split(FileTransfer.tripleBarPattern),
					attachmentFileSize.split(FileTransfer.tripleBarPattern),
					mAttachGridView);
		} else {
			mAttachGridView.setVisibility(View.GONE);
		}

		// Voice clips need both URLs and durations, paired by index in addVoiceViews.
		if (voiceUrl != null && !"".equals(voiceUrl) && audioLength != null
				&& !"".equals(audioLength)) {

			mVoiceGridView.setVisibility(View.VISIBLE);
			addVoiceViews(voiceUrl.split(FileTransfer.tripleBarPattern),
					audioLength.split(FileTransfer.tripleBarPattern),
					mVoiceGridView);
		} else {
			mVoiceGridView.setVisibility(View.GONE);
		}
 		contentView.setRichText(content, sharingAt);

 		// 1 to 59 shows minutes; 60 to 360 shows whole hours (90 gives 1); above 360 shows whole
 		// days (2880 gives 2, 720 gives 0). 0 shows the on-time text, -1 hides both views, and
 		// other negatives change nothing.
 		if (!"".equals(reminderMinutes) && reminderMinutes != null) {
			warnIcon.setVisibility(View.VISIBLE);
			warnTextView.setVisibility(View.VISIBLE);
			int reminder = Integer.parseInt(reminderMinutes);
			if (reminder < 60 && reminder > 0) {
				warnTextView.setText(reminder
						+ LanguageManager.translateWithFallback("minutesAgo", "reminder"));
			} else if (reminder >= 60 && reminder <= 360) {
				warnTextView
						.setText(reminder / 60 + LanguageManager.translateWithFallback("hoursAgo", "reminder"));
			} else if (reminder > 360) {
				warnTextView.setText(reminder / 24 / 60 + LanguageManager.translateWithFallback("daysAgo", "reminder"));
			} else if (reminder == 0) {
 				warnTextView.setText(LanguageManager.translate("timeReminder"));
			} else if (reminder == -1) {
				warnIcon.setVisibility(View.GONE);
				warnTextView.setVisibility(View.GONE);
				warnTextView.setText("");
			}
		} else {
			warnTextView.setText("");
			warnIcon.setVisibility(View.GONE);
			warnTextView.setVisibility(View.GONE);
		}
		// Type 6 rows hide status, reminder and end time; other rows show a status icon timed by
		// beginTime when unfinished or endTime when finished.
		if (systemTypeCode == 6) {
			statusImage.setVisibility(View.GONE);
			statusTextView.setVisibility(View.GONE);
			warnIcon.setVisibility(View.GONE);
			warnTextView.setVisibility(View.GONE);
			endTimeView.setVisibility(View.GONE);
		} else {
			endTimeView.setVisibility(View.VISIBLE);
			statusImage.setVisibility(View.VISIBLE);
			statusTextView.setVisibility(View.VISIBLE);
			if (finished.equals("0")) {
 				updateStatusIcon(dataMapObj, beginTime);
			} else if (finished.equals("1")) {
 				updateStatusIcon(dataMapObj, endTime);
			}
		}
		// The blue icon marks rows the current user has liked.
		if (dataMapObj.get("myLikeFlag").equals("1")) {
			mLikeImageView.setImageResource(R.drawable.iconfont_like_blue);
		} else {
			mLikeImageView.setImageResource(R.drawable.iconfont_like);
		}
		// Action "modifiedOn" shows the modified time, anything else the created time; the
		// character at index 10, the one right after the first ten characters, is passed to
		// setFriendlyTime.
		if (getAction().equals("modifiedOn")) {
			if (modifiedOn != null) {
				String suffix = modifiedOn.substring(10, 11);
				DateUtils.setFriendlyTime(createdOnView, modifiedOn, suffix);
			}
		} else {

			if (createdOnView != null) {
				String suffix = createdOn.substring(10, 11);

				DateUtils.setFriendlyTime(createdOnView, createdOn, suffix);
			}
		}
		// Each icon and label is shown only when its key has a value; updateVisibility runs after
		// its children are set, so a group whose children are all hidden is hidden too.
		setVisibleIfNotEmpty(principalIcon, dataMapObj, "principalId");
		setVisibleIfNotEmpty(principalIcon, dataMapObj, "principalId");
		setVisibleIfNotEmpty(principalView, dataMapObj, "principalId");
		setVisibleIfNotEmpty(principalLayout, dataMapObj, "principalId");
		setVisibleIfNotEmpty(signInIcon, dataMapObj, "location");
		setVisibleIfNotEmpty(contactIdView, dataMapObj, "contactId");
		setVisibleIfNotEmpty(accountIdView, dataMapObj, "accountId");
		setVisibleIfNotEmpty(locationView, dataMapObj, "location");
 		updateVisibility(convertView, R.id.event_list_inform_visit_lay);

		setVisibleIfNotEmpty(tagTitleIcon, dataMapObj, "tags");
		setVisibleIfNotEmpty(tagsView, dataMapObj, "tags");
		updateVisibility(convertView, R.id.event_list_inform_tag_lay);

		setVisibleIfNotEmpty(trackProgressTitleIcon, dataMapObj,
				"trackProgress");
		setVisibleIfNotEmpty(trackProgressView, dataMapObj, "trackProgress");
		setVisibleIfNotEmpty(relateRecordIcon, dataMapObj, "relateId-value");
		setVisibleIfNotEmpty(relateRecordView, dataMapObj,
				"relateRecordContent");
		updateVisibility(convertView, R.id.event_list_inform_relate_record_lay);

 		// Type label and the author avatar are set last, for every row.
 		systemTypeView.setText(label);
		loadAvatar(myAvatar, headImgView);

	}

	/**
	 * Clears the container and adds one VoiceView per URL; audioLengths must have at least as many
	 * entries as voiceUrls.
	 */
	private void addVoiceViews(String[] voiceUrls, String[] audioLengths,
			LinearLayout ll) {
 
		if (ll != null) {
			ll.removeAllViews();
		}
		for (int i = 0; i < voiceUrls.length; i++) {
			final VoiceView voiceView = new VoiceView(getContext());
			voiceView.setVoiceDuration(audioLengths[i]);
			voiceView.setVoiceUrl(voiceUrls[i]);
			voiceView.setOnClickListener(new View.OnClickListener() {

 				@Override
				public void onClick(View arg) {
					// Reads the URL back from the view, so each click plays that view's own clip.
					loadVoice(voiceView.getVoiceUrl(), voiceView.getIconImg());
				}
			});
			ll.addView(voiceView);
		}
	}

	/**
	 * Load voice message.
	 */
	private void loadVoice(final String fileUrl, final ImageView imageView) {
		// A clip already cached under "tempVoice" plays at once; otherwise it is downloaded there
		// first and played from the local path.
		String cachedFilePath = FileCacheUtils.getExistingFilePath("tempVoice",
				fileUrl);

		if (voicePlayer == null) {
			voicePlayer = new VoicePlayer(imageView);
		}

		voiceImageHelper = new VoiceIconAnimator(imageView);

		if (cachedFilePath != null) {
			voicePlayer.startPlayback(cachedFilePath, voiceImageHelper);
		} else {

			FileTransfer.downloadFile(getContext(), fileUrl,
					"tempVoice", null, new BytesCallback() {

						@Override
						public void onSuccess(byte[] fileData,
								String localFilePath) {

							voicePlayer.startPlayback(localFilePath,
									voiceImageHelper);
						}

					}, null, null, false, null);
		}

	}

	/**
	 * A tap opens the full-size viewer at the tapped index with all URLs; a long press opens the
	 * download screen for that one photo.
	 */
	private void setPhotoGrid(final String[] photoUrls, GridView mPhotoGridView) {

		EventListPhotoGridViewAdapter mEventListPhotoGridViewAdapter = new EventListPhotoGridViewAdapter(
				getContext(), photoUrls);
		mPhotoGridView.setAdapter(mEventListPhotoGridViewAdapter);

		/*****************
		 * 点击GridView的图片，跳转到预览大图
		 */
		mPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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
		/**********************
		 * 
		 * 
		 * 长按下载图片
		 */
		mPhotoGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						Intent intent = new Intent(getContext(),
								FileFragmentDownloadActivity.class);
						intent.putExtra("downloadFileUrl", photoUrls[position]);
						intent.putExtra("downloadFileName",
								fileNameFromUrl(photoUrls[position]));
						intent.putExtra("type", "photo");
						getContext().startActivity(intent);

						// Returning true consumes the long press, so the tap handler does not also
						// fire.
						return true;
					}
				});

	}

	/**
	 * Returns the text after the last '/', cut before "?_upt=" or else before "!w" when present;
	 * "files/pic.jpg?_upt=9" gives "pic.jpg". A value without '/' is returned whole, and null or
	 * empty gives null.
	 */
	private static String fileNameFromUrl(String fileUrl) {

		String fileName = fileUrl;

		if (fileUrl != null && !"".equals(fileUrl)) {

			if (fileUrl.indexOf("/") != -1) {

				if (fileUrl.indexOf("?_upt=") != -1) {
					fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1,
							fileUrl.indexOf("?_upt="));
				} else if (fileUrl.indexOf("!w") != -1) {
					fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1,
							fileUrl.indexOf("!w"));
				} else {
					fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
				}
			}

			return fileName;

		} else {

			return null;

		}
	}

	/**
	 * Clears the container and adds one AttachView per URL, its size parsed as a long from the
	 * entry at the same index.
	 */
	private void addAttachViews(String[] attachmentUrls,
			String[] attachmentFileSizes, LinearLayout ll) {
 
		if (ll != null) {
			ll.removeAllViews();
		}
		for (int i = 0; i < attachmentUrls.length; i++) {
			final AttachView attachView = new AttachView(getContext());
			attachView.setAttachUrl(attachmentUrls[i]);
			attachView.setFileSize(Long.parseLong(attachmentFileSizes[i]));
			attachView.setOnClickListener(new View.OnClickListener() {

 				@Override
				public void onClick(View arg) {
					// The URL comes from the clicked view, so each attachment downloads its own
					// file.
					AttachView attachView = (AttachView) arg;
					String fileUrl = attachView.getAttachUrl();

					downloadAttachment(fileUrl);
				}

			});
			ll.addView(attachView);
		}
	}

	/**
	 * Download attachment files.
	 */
	private void downloadAttachment(String fileUrl) {
		// Downloads into "tempAttachment"; the first progress callback shows the loading dialog,
		// and success dismisses it and opens the file in view-only mode.
		FileTransfer.downloadFile(getContext(), fileUrl,
				"tempAttachment", null, new BytesCallback() {

					@Override
					public void onSuccess(byte[] fileData, String localFilePath) {
						if (attachmentDialog != null) {
							attachmentDialog.dismiss();
							attachmentDialog = null;
						}

						openFile(localFilePath, true);
					}

				}, new TransferFailureListener() {
 
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						if (attachmentDialog != null) {
							attachmentDialog.dismiss();
						}

						ToastUtils.showToast(getContext(),
								LanguageManager.translate("fileDownloadFailed"));
					}
				}, new TransferProgressListener() {

 					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						if (attachmentDialog == null) {
							attachmentDialog = DialogUtils.showLoadingAndShow(getContext(), false);
						}
					}
				}, false, null);
	}

	/**
	 * Open file.
	 */
	private void openFile(String filePath, boolean isViewOnlyMode) {
		// Delegates to FileOpener with the view-only flag as given.
		FileOpener fileOpener = new FileOpener(getContext());
		fileOpener.openFile(getContext(), filePath, isViewOnlyMode);
	}

	/**
	 * Update status icon.
	 */
	private void updateStatusIcon(Map<String, String> todoItem, String timeString) {

		// Uses the statusImage, statusTextView and reminder fields set by bindViews for this row.
		// A finished row hides the reminder and shows a checked box; an unfinished one shows an
		// empty box. Both show the given time in endTimeView.
		if (todoItem.get("finished").equals("1")) {
			// todoitem finished.
			warnIcon.setVisibility(View.GONE);
			warnTextView.setVisibility(View.GONE);
			setDateText(endTimeView, timeString);
			setIconImage(statusImage, IconGlyph.fa_check_square_o,
					R.color.third_dark_gray, 24, 122);
			statusTextView.setText(LanguageManager.translate("completeAt"));
		} else if (todoItem.get("finished").equals("0")) {
			// todoitem unfinished.
			setDateText(endTimeView, timeString);
			setIconImage(statusImage, IconGlyph.fa_square_o,
					R.color.third_dark_gray, 24, 122);
			statusTextView.setText(LanguageManager.translate("todoAt"));
		}
	}

	/**
	 * A non-empty value must be at least 11 characters, since the character at index 10 is passed
	 * as the separator; an empty value clears and hides the view.
	 */
	private void setDateText(TextView textView, String dateText) {
		if (dateText != null && !"".equals(dateText)) {
			textView.setVisibility(View.VISIBLE);
			DateUtils.setFriendlyDate(textView, dateText, dateText.substring(10, 11));
		} else {
			textView.setText("");
			textView.setVisibility(View.GONE);
		}

	}

	private void setIconImage(ImageView iconView, IconGlyph iconCode,
			int colorId, int iconSize, int alpha) {
		// A new drawable is built per call and kept in the field, so the field holds the last icon
		// drawn.
		iconDrawable = new IconDrawable(getContext(), iconCode);
		iconDrawable.setColorRes(colorId).setSize(iconSize).setAlpha(alpha);
		iconView.setImageDrawable(iconDrawable);
	}

	private void loadAvatar(String avatarUrl, ImageView headImgView) {

		// Empty URLs load the bundled default avatar through Picasso; other URLs go to ImageLoader
		// with the default avatar for both fallback arguments.
		if (avatarUrl == null || "".equals(avatarUrl)) {
			Picasso.with(getContext()).load(R.drawable.default_avatar)
					.placeholder(R.drawable.default_avatar)
					.error(R.drawable.default_avatar).into(headImgView);
		} else {
			ImageLoader.displayImageWithError(getContext(),
					headImgView, avatarUrl, R.drawable.default_avatar,
					R.drawable.default_avatar);
		}

	}

 
	/**
	 * Shows the group when any child is visible, stopping at the first; a group with no visible
	 * child, or no children, is hidden.
	 */
	private void updateVisibility(View convertView, int groupId) {
		ViewGroup viewGroup = (ViewGroup) convertView.findViewById(groupId);
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			if (viewGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
				viewGroup.setVisibility(View.VISIBLE);
				return;
			}
		}
		viewGroup.setVisibility(View.GONE);

	}

	private void setVisibleIfNotEmpty(View view,
			Map<String, String> dataMapObj, String key) {
		// Null and empty values both hide the view.
		String val = dataMapObj.get(key);
		if (val != null && !"".equals(val)) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
 
	private void setCountText(int count, TextView countView) {
		// Prints the number as is; zero shows "0".
		countView.setText("" + count);
	}

	/**
	 * 
	 * Set goldRewardCount text.
	 */
	private void setGoldRewardCountText(int count, TextView goldRewardCountView) {
		goldRewardCountView.setText(""+count);
	}
	
	/**
	 * 
	 * Check activity comment privilege.
	 */
	private void checkCommentPrivilege(final String activityId,
			final int systemTypeCode, final int commentCount) {

		// Asks the server whether the current user holds the ALLOW_COMMENT privilege on this
		// activity; the reply is a map from privilege code to boolean.
		List<Integer> privilegeTypeList = new ArrayList<Integer>();
		privilegeTypeList.add(Privileges.ALLOW_COMMENT.getCode());
		RequestParams requestParams = new RequestParams();
		requestParams.put("pCodeList", JsonUtils.toJson(privilegeTypeList));
		requestParams.put("objectId", activityId);

		HttpUtils.sendRequest("mobileApp/checkPrivilegesOn", requestParams,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						LogUtils.d("AsyncHttpClient", response);
						if (JsonUtils.isErrorResponse(response)) {
							Toast.makeText(getContext(),
									JsonUtils.getErrorMessage(response, ""),
									Toast.LENGTH_SHORT).show();
						} else {
							Map<Integer, Boolean> privilegeMap = JsonUtils
									.fromJson(response,
											new TypeToken<Map<Integer, Boolean>>() {
											});
							// Reads the entry stored under key 307; when true the detail graph
							// opens, otherwise a no-privilege toast is shown.
							hasCommentPrivilege = privilegeMap
									.get(307);

							if (hasCommentPrivilege) {
								openEventViewGraph("eventMsgParam", activityId);
							} else {
								ToastUtils.showToast(getContext(), LanguageManager.translate("noPrivilegeOperation"));
  							}

						}
					}
				});
	}

	/**
	 * Ends both the refresh and the load-more spinners and shows the current time, formatted to
	 * the minute, as the last refresh time.
	 */
	private void refreshTimeStamp() {

		eventListView.stopLoadMore();// 停止加载更多数据，并恢复加载更多的状态

		eventListView.stopRefresh();// 停止刷新数据，并恢复刷新状态

		eventListView.setRefreshTime(DateUtils2.formatMinute(new Date()));// 显示刷新的时间
	}

	/**
	 * Builds the paged query itself rather than using the base params: offset, pageSize, entity
	 * name from getUrl, fieldNames and a combined criteria string.
	 */
	private void loadData(final boolean isLoadMore) {

		String filterCriteria = parentFragment.getFilterCriteria();
		int firstResult = 0;
		if (isLoadMore) {
			// Paging: each load-more moves the offset one page forward from the fragment's stored
			// offset (0, 20, 40, ...). A refresh resets it to 0. The offset is saved only once
			// the request succeeds.
			firstResult = parentFragment.getFirstResult() + pageSize;
		}
		// Kept final so the callback can save exactly the offset it asked for.
		final int requestedFirstResult = firstResult;

		String listCriteria = parentFragment.getListCriteria();

		RequestParams requestParams = new RequestParams();
		requestParams.put("firstResult", String.valueOf(firstResult));
		requestParams.put("maxResults", String.valueOf(pageSize));
		requestParams.put("entityName", getUrl());
		requestParams.put("fieldNames", fieldNames);
		// The fragment's base criteria are joined with " and " to listCriteria in the first branch
		// or to filterCriteria in the second; base "a=1" with "b=2" sends "a=1 and b=2".
		if (listCriteria != "") {
			requestParams.put("criteria", parentFragment.getCriteria() + " and "
					+ listCriteria);
		} else {
			requestParams.put("criteria", parentFragment.getCriteria() + " and "
					+ filterCriteria);
		}
		requestParams.put("isShowField", "true");

		Log.i("TAG", requestParams.toString());

		HttpUtils.sendRequest("mobileApp/queryListView", requestParams, new WiseResponseHandler() {

			// Left empty; this request's result is handled in the byte-array overload below.
			@Override
			public void onSuccess(String response) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// An error payload toasts the message and stops the spinners without saving the
				// offset.
				if (JsonUtils.isErrorResponse(new String(responseBody))) {
					ToastUtils.showToast(getContext(),
							JsonUtils.getErrorMessage(new String(responseBody), ""));
					refreshTimeStamp();
				} else {
					parentFragment.setFirstResult(requestedFirstResult);
					DynamicListViewJsonEntity responseEntity = JsonUtils
							.parseListViewEntity(new String(responseBody));
					parentFragment.setListEntity(responseEntity);
					// A load-more appends to dataList and resets the adapter with the whole list;
					// an empty page shows "noMore", and a short page (7 of 20 rows) disables
					// further loading.
					if (isLoadMore) {
						if (responseEntity.getData().size() < 1) {
							ToastUtils.showToast(getContext(), LanguageManager.translate("noMore"));
 						}
						dataList.addAll(responseEntity.getData());// 添加到全局的集合里
						adapter.setNewData(dataList);// 这个方法会刷掉之前的数据，然后把参数的数据显示上
						refreshTimeStamp();

						if (responseEntity.getData().size() < pageSize) {
							eventListView.disableLoadMore();
						}

					} else {
						// A refresh replaces dataList, and re-enables load-more only when exactly
						// pageSize rows came back.
						ToastUtils.showToast(getContext(), LanguageManager.translate("isNewest"));
						dataList = responseEntity.getData();
						if (adapter != null) {
							adapter.setNewData(dataList);
						}
						refreshTimeStamp();
						if (responseEntity.getData().size() == pageSize) {
							eventListView.enableLoadMore();
						}
					}

				}
			}
		});

	}

	/**
	 * Delays the refresh load by 2000 ms on the shared handler, so the pull spinner stays up at
	 * least that long.
	 */
	@Override
	public void onRefresh() {

		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData(false);
			}
		}, 2000);
	}

	/**
	 * Same 2000 ms delay before fetching the next page.
	 */
	@Override
	public void onLoadMore() {
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData(true);// 上啦加载的方法接口
			}
		}, 2000);
	}

}
