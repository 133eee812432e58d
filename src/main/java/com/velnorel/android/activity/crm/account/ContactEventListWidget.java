/*
 * Fetches rows of the Activity entity matching getKey() from the queryListView endpoint and
 * renders each one through a DynamicListViewAdapter. The adapter's row binder fills the content,
 * avatar, type button, date and time labels and any extra show-fields. createView must run first:
 * it inflates the list, sets this object as the pull listener and, once its response arrives,
 * creates eventAdapter, eventData and eventList, which refreshList and loadMoreList later use.
 * Pull gestures reach those two methods through a static Handler after a two-second delay. The
 * first visible row is saved to SharedPreferences whenever scrolling stops and restored on the
 * next createView unless isEnabled() is true.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.crm.event.EventViewGraphActivity;
import com.velnorel.android.activity.crm.listview.XListView;
import com.velnorel.android.adapter.DynamicListViewAdapter;
import com.velnorel.android.adapter.LetterDrawer;
import com.velnorel.android.adapter.OnGetViewListener2;
import com.velnorel.android.model.CustomizableHomeNumber;
import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.HomeEventNumber;
import com.velnorel.android.model.ListViewField;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.ui.RichListViews;
import com.velnorel.android.widget.AtAndFaceTextView;
import com.velnorel.android.widget.BaseListAdapter;
import com.velnorel.android.widget.RoundedImageView;
import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Shows the activity events for a contact, with pull-to-refresh and load-more in pages of 500.
 * Each instance has its own root view, list, adapter and rows; the paging state is static and
 * shared by every instance.
 */
public class ContactEventListWidget extends BaseListAdapter {

	/**
	 * Holds the list layout that createView returns; the response callback may later point it at
	 * the no-data layout and, on success, sets its background, after createView has already
	 * returned.
	 */
	private View rootView;
	/**
	 * Built only in the first successful response of createView; refreshList and loadMoreList call
	 * setNewData on it, so they rely on that response having arrived.
	 */
	private DynamicListViewAdapter eventAdapter;
	/**
	 * The first page as parsed; showExtraFields reads its show-field and field definitions for
	 * every row, including rows added later by refresh or load-more.
	 */
	private DynamicListViewJsonEntity eventData;

	/**
	 * Rows the adapter is given: refreshList replaces this list and loadMoreList appends each new
	 * page to it.
	 */
	private List<Map<String, String>> eventList;

	private XListView listView;
	
	/**
	 * 记住上次的滚动位置
	 */
	private SharedPreferences prefs;
	/**
	 * Kept so the scroll listener can write the position each time scrolling stops.
	 */
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Index of the first visible row, restored with setSelectionFromTop when isEnabled() is false.
	 */
	private int firstPosition = 0;

	private static String contactEntityName = "Contact";
	private static String activityEntityName = "Activity";

	/**
	 * Index of the first row requested. createView and refreshList reset it to 0, and loadMoreList
	 * adds pageSize before each request, so successive load-more calls ask for rows from 500, then
	 * 1000, and so on.
	 */
	private static int pageOffset = 0;
	/**
	 * Rows per request; a page shorter than this hides the load-more footer.
	 */
	private static int pageSize = 500;

	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class, and
	 * the delayed runnables run there.
	 */
	private static Handler handler = new Handler();
	/**
	 * Set to the first page's row count in createView.
	 */
	private static int loadedCount = 0;

	public ContactEventListWidget() {
		super();
	}

	public ContactEventListWidget(Context context, String url, String list) {
		super(context, url, list);
	}

	@Override
	public void onRefresh() {
		// The request starts only after a two-second delay; the refresh state ends only when
		// finishListRefresh runs in the response.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshList();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// The same two-second delay passes before loadMoreList advances the offset and sends the
		// next request.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadMoreList();
			}
		}, 2000);
	}

	@Override
	public View createView() {
        
		/* 记住上次的滚动位置  */
		prefs = getContext().getSharedPreferences(getUrl()+"-firstPosition",Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// When isEnabled() is true the saved position is reset to 0 and committed; otherwise the
		// last saved position is read back, defaulting to 0.
		if(isEnabled()){
			/* 默认值位置 0 */
			prefsEditor.putInt("firstPosition", 0);
			prefsEditor.commit();
			firstPosition = 0;
		}else{
			firstPosition = prefs.getInt("firstPosition", 0);
		}

		// Inflated and returned right away; rows appear only after the asynchronous response below
		// fills the list.
		rootView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.account_contact_event_list, null);

		listView = (XListView) rootView.findViewById(R.id.account_contact_content_lv);
		listView.setDividerHeight(0);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		// Routes pull-to-refresh and load-more gestures to onRefresh and onLoadMore of this
		// object.
		listView.setXListViewListener(this);

		RequestParams params = new RequestParams();
		// Resetting the shared offset here makes the next load-more start at pageSize.
		pageOffset = 0;
		params.put("firstResult", pageOffset);
		params.put("maxResults", pageSize);
		params.put("entityName", activityEntityName);
		// Field names are sent as one string joined with "@@@"; refreshList and loadMoreList send
		// the same list.
		params.put(
				"fieldNames",
				"content@@@reminderTime@@@owningUser@@@systemTypeCode@@@createdOn@@@createdBy@@@finished@@@likeCount@@@commentCount@@@principalId");
		params.put("criteria", getKey());
		params.put("isShowField", "true");

		// On an error response only a toast is shown, and eventAdapter, eventData and eventList
		// stay unset.
		HttpUtils.postRequest("mobileApp/queryListView", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				LogUtils.debug("AsyncHttpClient", response);
				if (JsonUtils.isErrorResponse(response)) {
					ToastUtils.showToast(getContext(),JsonUtils.getErrorMessage(response, ""));
				} else {
					
					eventData = JsonUtils.parseDynamicListView(response);

					// Row binder the adapter calls for each row view with that row's field map.
					OnGetViewListener2 l = new OnGetViewListener2() {

						@Override
						public void onGetView(int position, View view,
								ViewGroup parent,
								final Map<String, String> map) {
							Button eventSystemTypeCode_btn = (Button) view.findViewById(R.id.account_contact_list_event_SystemTypeCode);
							TextView eventTime_tv = (TextView) view.findViewById(R.id.account_contact_list_event_time);
							TextView eventDate_tv = (TextView) view.findViewById(R.id.account_contact_list_event_date);
							
							AtAndFaceTextView atAndFaceTextView = (AtAndFaceTextView)view.findViewById(R.id.account_contact_list_event_tvContent);
							atAndFaceTextView.setRichText(map.get("content"), map.get("sharingAt"));
							
							RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.account_contact_list_event_img);
							String avatarUrl = map.get("myAvatar");
							// An empty or missing myAvatar leaves the image view untouched.
							loadAvatar(getContext(), avatarUrl, imageView);
							String eventSystemTypeCode = map.get("systemTypeCode");
							// systemTypeCode and finished are read as integers. A null or empty
							// value is read as 0; any other non-numeric value throws
							// NumberFormatException and stops this row from rendering.
							int systemTypeCodeInt = (eventSystemTypeCode == null || "".equals(eventSystemTypeCode)) ? 0 : Integer.parseInt(eventSystemTypeCode);
							String createOn = map.get("createdOn");
							String finished = map.get("finished");
							int finishedInt = (finished == null || "".equals(finished)) ? 0 : Integer.parseInt(finished);

							RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.account_contact_lay);
							// Tapping a row opens EventViewGraphActivity with the row's
							// activityId, the parsed type code and a fixed eventMsgParam value.
							lay.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getContext(),
											EventViewGraphActivity.class);
									intent.putExtra("activityId",
											map.get("activityId"));
									intent.putExtra(
											"systemType",
											systemTypeCodeInt);
									intent.putExtra("eventMsgParam",
											"eventCheckParam");
									getContext().startActivity(intent);

								}
							});

							// createdOn is read at fixed character positions: year 0-4, month 5-7,
							// day 8-10.
							setDateLabel(eventDate_tv, createOn);

							eventSystemTypeCode_btn.setText(map
									.get("systemTypeCode-label"));

							// The time label is the first five characters of the part after the
							// first space, so a second part of 14:05:33 shows 14:05; a createdOn
							// with no space throws ArrayIndexOutOfBoundsException.
							eventTime_tv.setText(createOn.split(" ")[1]
									.substring(0, 5));

							// Extra show-fields are rebuilt on every bind of the row.
							showExtraFields(view, map);
						}

					};

					// The footer is hidden when this load returned fewer rows than a full page.
					if(eventData.getData().size() < pageSize){
						listView.hideFooter();
					}
					
					// The adapter receives the row id prefix, the item layout, the createdOn field
					// name, the date view id and the row binder l.
					eventAdapter = new DynamicListViewAdapter(getContext(),
							eventData, "account_contact_list_event_",
							R.layout.account_contact_event_list_item,
							"createdOn",
							"account_contact_list_event_date", l);
					eventAdapter.setSortLetterDrawer(new LetterDrawer());
					// LetterDisplayer is an inner class of the adapter, so it is created on this
					// adapter instance.
					eventAdapter.setSortLetterDisplayer(eventAdapter.new LetterDisplayer());

					// Keeping the same list the adapter was built from lets loadMoreList append to
					// it.
					eventList = eventData.getData();
					loadedCount = eventData.getData().size();
					listView.setAdapter(eventAdapter);
					
					listView.setOnScrollListener(new XListView.ScrollListener() {
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							// The position is saved only when scrolling becomes idle, with a
							// synchronous commit each time.
							if (scrollState == SCROLL_STATE_IDLE) {
								firstPosition = listView.getFirstVisiblePosition();
								prefsEditor.putInt("firstPosition", firstPosition);
								prefsEditor.commit();
							}
						}
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {

						}

						@Override
						public void onScrolling(View view) {
							
						}
					});

					// Restores the saved row only when the position was not reset in createView.
					if (!isEnabled()) {
						listView.setSelectionFromTop(firstPosition, 0);
					}

					// With no rows, rootView is replaced by a no-data tip; this assignment does
					// not change the layout createView already returned.
					if (eventList.size() == 0) {
						rootView = LayoutInflater.from(getContext()).inflate(R.layout.page_no_data_tips, null);
						((TextView) rootView.findViewById(R.id.page_no_data_remind)).setText(LanguageManager.translate("forTheTimeBeingTheresNothingDear"));
						listView.hideFooter();
					}

					// Posts the first page's row count both as a HomeEventNumber and as a
					// CustomizableHomeNumber keyed by getUrl().
					EventBus.getDefault().post(new HomeEventNumber(eventList.size(), 1));
					EventBus.getDefault().post(new CustomizableHomeNumber(eventList.size(), getUrl()));
					rootView.setBackgroundResource(R.drawable.common_content_layout_bg);

				}
			}
		});
		return rootView;
	}

	/**
	 * Runs for each bound row. When eventData lists show-fields, it clears the extra-field layout
	 * and, in show-field order, adds a label-and-value view for every field definition whose name
	 * matches. The finished field shows the translated "finished" only for "1" and "unfinished"
	 * for anything else, including a missing value; systemTypeCode shows its -label value. Null or
	 * empty values are skipped, and with no show-fields the layout is hidden.
	 */
	private void showExtraFields(View view, Map<String, String> map) {
		LinearLayout more_field_layout = (LinearLayout) view
				.findViewById(R.id.account_contact_list_event_more_field_value_layout);
		List<String> showList = eventData.getShowFieldList();
		if (showList != null && showList.size() > 0) {
			more_field_layout.setVisibility(View.VISIBLE);
			more_field_layout.removeAllViews();
			List<ListViewField> fields = eventData.getFieldList();
			for (String fieldName : showList) {
				for (ListViewField field : fields) {

					if (fieldName.equals(field.getFieldName())) {

						String fieldType = field.getFieldType();
						String fieldLabel = field.getDisplayLabel();

						String fieldValue = map.get(fieldName);

						// 设置特殊的显示效果
						if ("finished".equals(fieldName)) {
							if ("1".equals(fieldValue)) {
								fieldValue =LanguageManager.translate("finished");
							} else {
								fieldValue = LanguageManager.translate("unfinished");
							}
						} else if ("systemTypeCode".equals(fieldName)) {
							fieldValue = map.get("systemTypeCode-label");
						}

						if (fieldValue == null || "".equals(fieldValue)) {
							continue;
						}

						more_field_layout.addView(RichListViews.createInfoView(getContext(),fieldLabel, fieldValue));
					}

				}
			}
		} else {
			more_field_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks a label by comparing against DateUtils.currentDate(). A part before "T" equal to today
	 * shows "today", the same year shows day/month, and one or two years back use the lastYear or
	 * theYearBeforeLast prefix. Older dates show the full year. Both years are parsed as integers,
	 * so a non-numeric year throws NumberFormatException.
	 */
	private static void setDateLabel(TextView dateLabel, String dateStr) {
		String curDate = DateUtils.currentDate();
		String yearStr = dateStr.substring(0, 4);
		String curYearStr = curDate.substring(0, 4);
		String dateReminderTimeStr = dateStr.split("T")[0];
		if (dateReminderTimeStr.equals(curDate)) {
			dateLabel.setText(LanguageManager.translate("today"));
		} else if (yearStr.equals(curYearStr)) {
			StringBuilder str = new StringBuilder();
			str.append(dateStr.substring(8, 10)).append("/");
			str.append(dateStr.substring(5, 7)).append(LanguageManager.translate("month"));
			Spannable span = new SpannableString(str);

			// For day 07 and month 03 the text is "07/03" plus the month word: size 30 covers
			// "07/" and size 24 covers "03" and one more character, so the month word must add at
			// least one character.
			span.setSpan(new AbsoluteSizeSpan(30), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(24), 3, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			dateLabel.setText(span);
		} else {
			int yearInt = Integer.parseInt(yearStr);
			int year = Integer.parseInt(curYearStr);
			if (yearInt == (year - 1)) {
				
				setStyledDateText(LanguageManager.translate("lastYear") + dateStr.substring(5, 7) + LanguageManager.translate("month") + dateStr.substring(8, 10) + LanguageManager.translate("day_"), dateLabel, false);
			} else if (yearInt == (year - 2)) {
				setStyledDateText(LanguageManager.translate("theYearBeforeLast") + dateStr.substring(5, 7) + LanguageManager.translate("month") + dateStr.substring(8, 10) + LanguageManager.translate("day_"), dateLabel, false);
			} else {
				setStyledDateText(dateStr.substring(0, 4) + LanguageManager.translate("year") + " " + dateStr.substring(5, 7) + LanguageManager.translate("month") + dateStr.substring(8, 10) + LanguageManager.translate("day_"), dateLabel, true);
			}

		}
	}

	/**
	 * Applies sizes 24 and 30 at fixed character offsets, with the month and day digits in the
	 * larger size. For isCustomDate, the offsets match text whose year, month and day words are
	 * one character each: "YYYY", the year word and a space fill 0-6, month digits 6-8, the month
	 * word 8, day digits 9-11 and the day word 11. Otherwise they match a three-character prefix,
	 * month digits at 3-5 and day digits at 6-8.
	 */
	private static void setStyledDateText(String dateStr, TextView dateLabel,
			boolean isCustomDate) {
		Spannable spans = new SpannableString(dateStr);
		if (isCustomDate) {
			spans.setSpan(new AbsoluteSizeSpan(24), 0, 6,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spans.setSpan(new AbsoluteSizeSpan(30), 6, 8,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spans.setSpan(new AbsoluteSizeSpan(24), 8, 9,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spans.setSpan(new AbsoluteSizeSpan(30), 9, 11,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spans.setSpan(new AbsoluteSizeSpan(24), 11, 12,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else {
			spans.setSpan(new AbsoluteSizeSpan(24), 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spans.setSpan(new AbsoluteSizeSpan(30), 3, 5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spans.setSpan(new AbsoluteSizeSpan(24), 5, 6,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spans.setSpan(new AbsoluteSizeSpan(30), 6, 8,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spans.setSpan(new AbsoluteSizeSpan(24), 8, 9,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		dateLabel.setText(spans);
	}

	/**
	 * Skips loading for a null or empty URL; otherwise it loads into the view, passing
	 * default_avatar for both drawable arguments.
	 */
	private static void loadAvatar(Context context, String avatarImgUrl,
			ImageView imageView) {
		LogUtils.debug("avatarImgUrl.......", "....." + avatarImgUrl);
		if (avatarImgUrl != null && !"".equals(avatarImgUrl)) {
			ImageLoader.displayImageWithError(context, imageView,
					avatarImgUrl, R.drawable.default_avatar,
					R.drawable.default_avatar);
		}
	}

	/**
	 * Reloads the first page from offset 0. On success it toasts "isNewest", then either toasts
	 * "noMore" for an empty page and keeps the current rows, or replaces eventList and hands it to
	 * the adapter, showing the footer only for a full page. An error response shows a toast and
	 * returns without calling finishListRefresh.
	 */
	private void refreshList() {
		RequestParams params = new RequestParams();
		pageOffset = 0;
		params.put("firstResult", pageOffset);
		params.put("maxResults", pageSize);
		params.put("entityName", activityEntityName);
		params.put(
				"fieldNames",
				"content@@@reminderTime@@@owningUser@@@systemTypeCode@@@createdOn@@@createdBy@@@finished@@@likeCount@@@commentCount@@@principalId");
		params.put("criteria", getKey());
		params.put("isShowField", "true");

		HttpUtils.postRequest("mobileApp/queryListView", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {

				DialogUtils.dismissLoading();
				if (JsonUtils.isErrorResponse(new String(response))) {
					ToastUtils.showToast(getContext(),JsonUtils.getErrorMessage(response, ""));
				} else {
					ToastUtils.showToast(getContext(),LanguageManager.translate("isNewest"));
					DynamicListViewJsonEntity pageData = JsonUtils.parseDynamicListView(new String(response));

					if (pageData.getData().size() < 1) {
						ToastUtils.showToast(getContext(),LanguageManager.translate("noMore"));
					} else {

						if(pageData.getData().size() < pageSize){
							listView.hideFooter();
						}else{
							listView.showFooter();
						}
						eventList = pageData.getData();
						eventAdapter.setNewData(eventList);
					}

					finishListRefresh();
					if (pageData.getData().size() == pageSize) {
						listView.showFooter();
					}

				}

			}

		});

	}

	/**
	 * Advances the shared offset before sending, so from 0 the request asks for rows 500 to 999.
	 * The offset is not moved back after an empty page or an error response, so the next call asks
	 * for the page after it.
	 */
	private void loadMoreList() {
		RequestParams params = new RequestParams();
		pageOffset += pageSize;
		params.put("firstResult", pageOffset);
		params.put("maxResults", pageSize);
		params.put("entityName", activityEntityName);
		params.put(
				"fieldNames",
				"content@@@reminderTime@@@owningUser@@@systemTypeCode@@@createdOn@@@createdBy@@@finished@@@likeCount@@@commentCount@@@principalId");
		params.put("criteria", getKey());
		params.put("isShowField", "true");
		HttpUtils.postRequest("mobileApp/queryListView", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String response) {
				DialogUtils.dismissLoading();

				if (JsonUtils.isErrorResponse(new String(response))) {
					ToastUtils.showToast(getContext(),JsonUtils.getErrorMessage(response, ""));
				} else {
					DynamicListViewJsonEntity pageData = JsonUtils.parseDynamicListView(new String(response));

					if (pageData.getData().size() < 1) {
						ToastUtils.showToast(getContext(),LanguageManager.translate("noMore"));
					} else {
						
						if(pageData.getData().size() < pageSize){
							listView.hideFooter();
						}

						// New rows are appended to the current list, and that same list is passed
						// back to the adapter.
						eventList.addAll(pageData.getData());
						eventAdapter.setNewData(eventList);

					}
					finishListRefresh();
				}

			}
		});

	}
	
	/**
	 * Ends both pull states and sets the header time to now, formatted by DateUtils2.formatMinute.
	 */
	private void finishListRefresh(){
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils2.formatMinute(new Date()));
	}

}
