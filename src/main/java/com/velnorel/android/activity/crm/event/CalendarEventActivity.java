/*
 * Shows the current user's calendar events in a three-page pager for day, week and month. Each
 * page has a date header, previous/next arrows, a today button and a list filled from the
 * "event/calendar" endpoint. Start-up runs the requests in a chain: the day list first, then the
 * week range, then the month range, and only after the month response is the pager built and the
 * loading dialog dismissed. Week and month responses mark which dates have events on their date
 * views and then fetch the selected day's events into that page's list. currentTab,
 * filterCondition and selectedDate are shared by the tab listeners, the filter result, the
 * add-event flow and the list row callbacks in render.
 */
package com.velnorel.android.activity.crm.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.adapter.OnGetViewListener;
import com.velnorel.android.adapter.crm.fresh.CalendarEventAdapter;
import com.velnorel.android.model.CalendarEventModel;
import com.velnorel.android.model.CreateEventItemInfo;
import com.velnorel.android.model.crm.MonthDateView;
import com.velnorel.android.model.crm.WeekDateView;
import com.velnorel.android.model.privilege.Privileges;
import com.velnorel.android.utils.DateRangeUtil;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.widget.quickaction.QuickActionPopup2;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarEventActivity extends BaseActivity implements OnGetViewListener {

	private ImageView backButton;
	private ImageView filterButton;
	private ImageView addButton;

	private TextView topbarTitle;
	private TextView dayTab;
	private TextView weekTab;
	private TextView monthTab;

	private ViewPager viewPager;
	/**
	 * Filled once by setupViewPager, so the pager's page index matches currentTab: 0 is day, 1 is
	 * week, 2 is month.
	 */
	private List<View> pageViews = new ArrayList<View>();

	private View dayView;
	private View weekView;
	private View monthView;

	private ListView dayListView;
	private ListView weekListView;
	private ListView monthListView;

	private CalendarEventAdapter dayAdapter;
	private CalendarEventAdapter weekAdapter;
	private CalendarEventAdapter monthAdapter;

	/**
	 * Shape backgrounds for the three tabs; the highlight methods recolor them in place whenever
	 * the selected tab changes.
	 */
	private GradientDrawable dayTabBackground;
	private GradientDrawable weekTabBackground;
	private GradientDrawable monthTabBackground;

	private TextView dayDateText;
	private TextView weekDateText;
	private TextView weekWeekText;
	private TextView monthDateText;
	private TextView monthWeekText;

	private ImageView dayLeftButton;
	private ImageView dayRightButton;
	private TextView dayTodayButton;

	private ImageView weekLeftButton;
	private ImageView weekRightButton;
	private TextView weekTodayButton;

	private ImageView monthLeftButton;
	private ImageView monthRightButton;
	private TextView monthTodayButton;

	/**
	 * Custom date views that keep the selected year, month and day. The code adds 1 to
	 * getmSelMonth before formatting a date for a request, so it treats that value as zero-based.
	 */
	private WeekDateView weekDateView;
	private MonthDateView monthDateView;

	// Selected tab: 0 day, 1 week, 2 month
	private int currentTab = 0;

	// Filter sent with each calendar request
	private String filterCondition = "(systemTypeCode {not in (3,5,6)})";

	/**
	 * Date of the day page in the form sent to the server. initPages, the day arrows and the today
	 * button set it. The filter result and getSelectedDateTime read it when the day tab is
	 * current.
	 */
	private String selectedDate = "";
	/**
	 * Stays false until the privilege response arrives and sets it, so the add button shows the
	 * no-privilege toast until then.
	 */
	private boolean hasCreatePrivilege;
	private Dialog loadingDialog;
	/**
	 * Null until the nav menu response is parsed; the add popup is built from this list.
	 */
	private List<CreateEventItemInfo> eventMenuItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calendar_event_list_activity);

		backButton = (ImageView) findViewById(R.id.calendar_event_list_activity_backbtn);
		filterButton = (ImageView) findViewById(R.id.calendar_event_list_activity_filter_btn);
		addButton = (ImageView) findViewById(R.id.calendar_event_list_activity_add_img);

		topbarTitle = (TextView) findViewById(R.id.calendar_event_list_activity_topbar_title);
		dayTab = (TextView) findViewById(R.id.calendar_event_list_activity_viewpager_title_day);
		weekTab = (TextView) findViewById(R.id.calendar_event_list_activity_viewpager_title_week);
		monthTab = (TextView) findViewById(R.id.calendar_event_list_activity_viewpager_title_month);

		viewPager = (ViewPager) findViewById(R.id.calendar_event_list_activity_viewpager);

		// Do the translation
		topbarTitle.setText(LanguageManager.translate("calendar"));
		dayTab.setText(LanguageManager.translate("day_"));
		weekTab.setText(LanguageManager.translate("week"));
		monthTab.setText(LanguageManager.translate("month")); 

		// Check if the user has the create activity privilege
		checkCreatePrivilege();
		
		// Both the privilege check above and this menu request are asynchronous, and their results
		// are only read later when the add button is tapped.
		loadEventNavMenu();

		/**
		 * Button On Click Listeners
		 */
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CalendarEventActivity.this, CalendarEventFilterActivity.class);
				// Request code 1990 is what onActivityResult checks before it applies the returned
				// filter.
				startActivityForResult(intent, 1990);
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without the create privilege the popup never opens.
				if (!hasCreatePrivilege) {
					ToastUtils.showToast(CalendarEventActivity.this, LanguageManager.translate("noPrivilegeOperation"));
				} else {
					// The popup tags each entry with its menu label. The click handler compares
					// that tag with every item, so addEvent runs once for each item whose label
					// matches.
					QuickActionPopup2.show(addButton.getContext(), addButton, eventMenuItems, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							for (CreateEventItemInfo item : eventMenuItems) {
								if (v.getTag().equals(item.getMenuLabel())) {
									// The item's getMenuURL value is what addEvent receives as the
									// system type code.
									addEvent(item.getMenuURL(), item.getMenuLabel());
								}
							}
						}
					});
				}
			}
		});
		
		// Tab backgrounds
		dayTabBackground = (GradientDrawable) getResources().getDrawable(
				R.drawable.account_contact_list_activity_viewpager_title_left_label_bg_shape);
		weekTabBackground = (GradientDrawable) getResources().getDrawable(
				R.drawable.share_to_custom_sms_bg_shape);
		monthTabBackground = (GradientDrawable) getResources().getDrawable(
				R.drawable.account_contact_list_activity_viewpager_title_right_label_bg_shape);

		// Highlight the day tab by default
		highlightDayTab();

		// One listener serves all three tabs and tells them apart by comparing view identity.
		TabClickListener tabClickListener = new TabClickListener();

		dayTab.setOnClickListener(tabClickListener);
		weekTab.setOnClickListener(tabClickListener);
		monthTab.setOnClickListener(tabClickListener);

		// Runs last, after the tab backgrounds and listeners are set up, and it starts the network
		// chain that later builds the pager.
		initPages();
	}

	/**
	 * Add new event.
	 *
	 * @param systemTypeCode the system type code
	 */
	protected void addEvent(int systemTypeCode, String eventName) {
		
		// Takes the date selected on the current tab plus the current time of day, so a new event
		// opens on the date the user is looking at.
		String dateTime = getSelectedDateTime();

		// Go to the event activity
		Intent intent = new Intent(this, EventActivity.class);
		intent.putExtra("systemTypeCode", systemTypeCode);
		intent.putExtra("menuLabel", eventName);
		intent.putExtra("pageTransParam", "addEventParam");
		intent.putExtra("selectionDate", dateTime);
		// Request code 1105 is not checked on return; onActivityResult reacts to result code 1106
		// whatever the request code was.
		startActivityForResult(intent, 1105);
		ActivityTransitions.playOpenAnimation(this);
	}

	/**
	 * Inflates the day, week and month pages and starts loading today's events.
	 */
	private void initPages() {

		/**
		 * Day
		 */
		dayView = LayoutInflater.from(this).inflate(R.layout.calendar_event_day_view_layout, null);
		// Pages are inflated with no parent, because setupViewPager hands them to the pager only
		// after the start-up requests finish.
		dayView.setBackgroundResource(R.drawable.common_content_layout_bg);
		dayListView = (ListView) dayView.findViewById(R.id.calendar_event_day_view_listview);
		dayDateText = (TextView) dayView.findViewById(R.id.calendar_event_day_view_date_text);
		dayLeftButton = (ImageView) dayView.findViewById(R.id.calendar_event_day_view_iv_left);
		dayRightButton = (ImageView) dayView.findViewById(R.id.calendar_event_day_view_iv_right);
		dayTodayButton = (TextView) dayView.findViewById(R.id.calendar_event_day_view_tv_today);

		// Set today's date
		dayDateText.setText(DateRangeUtil.formatDayLabel(true));

		// The day arrows shift by parsing the label text shown in dayDateText, so that label must
		// stay in the format DateRangeUtil produces.
		setupDayListeners();

		/**
		 * Week
		 */
		weekView = LayoutInflater.from(this).inflate(R.layout.calendar_event_week_view_layout, null);
		weekView.setBackgroundResource(R.drawable.common_content_layout_bg);
		weekListView = (ListView) weekView.findViewById(R.id.calendar_event_week_view_listview);
		weekDateText = (TextView) weekView.findViewById(R.id.calendar_event_week_view_date_text);
		weekWeekText = (TextView) weekView.findViewById(R.id.calendar_event_week_view_week_text);
		weekTodayButton = (TextView) weekView.findViewById(R.id.calendar_event_week_view_tv_today);
		weekLeftButton = (ImageView) weekView.findViewById(R.id.calendar_event_week_view_iv_left);
		weekRightButton = (ImageView) weekView.findViewById(R.id.calendar_event_week_view_iv_right);
		weekDateView = (WeekDateView) weekView.findViewById(R.id.calendar_event_week_view_weekDateView);
		// The week view writes its own date and weekday header texts whenever its selection
		// changes.
		weekDateView.setTextView(weekDateText, weekWeekText);

		setupWeekListeners();

		/**
		 * Month
		 */
		monthView = LayoutInflater.from(this).inflate(R.layout.calendar_event_month_view_layout, null);
		monthView.setBackgroundResource(R.drawable.common_content_layout_bg);
		monthListView = (ListView) monthView.findViewById(R.id.calendar_event_month_view_listview);
		monthDateView = (MonthDateView) monthView.findViewById(R.id.calendar_event_month_view_monthDateView);
		monthDateText = (TextView) monthView.findViewById(R.id.calendar_event_month_view_date_text);
		monthWeekText = (TextView) monthView.findViewById(R.id.calendar_event_month_view_week_text);
		monthLeftButton = (ImageView) monthView.findViewById(R.id.calendar_event_month_view_iv_left);
		monthRightButton = (ImageView) monthView.findViewById(R.id.calendar_event_month_view_iv_right);
		monthTodayButton = (TextView) monthView.findViewById(R.id.calendar_event_month_view_tv_today);

		// The month view writes its header texts in the same way as the week view.
		monthDateView.setTextView(monthDateText, monthWeekText);

		setupMonthListeners();

		// Load events data
		String todayDate = DateRangeUtil.formatDayLabel(false);
		// Keeps selectedDate in the request format, not the display label format.
		selectedDate = todayDate;
		
		// Replaces the field's starting value with one that also limits results to the signed-in
		// user. For example, user id 42 gives "(systemTypeCode {not in (3,5,6)}) and
		// (owningUser='42') ".
		filterCondition = String.format("(systemTypeCode {not in (3,5,6)}) and (owningUser='%s') ", WiseApplication.getUserId());
		// With isInit set, the day response goes on to load the week and then the month, which in
		// turn sets up the pager.
		loadEvents(todayDate, true, "dayListView");
	}

	/**
	 * Load events.
	 *
	 * @param date
	 *            the date
	 * @param isInit
	 *            whether this is the initial load, which goes on to load week and month events
	 * @param targetData
	 *            the list view to fill
	 */
	private void loadEvents(String date, final boolean isInit, final String targetData) {

		// Only the start-up call shows the loading dialog; the month response dismisses it at the
		// end of the chain.
		if (isInit) {
			loadingDialog = DialogUtils.showLoading(this);
			loadingDialog.show();
		}

		// Request params
		RequestParams params = new RequestParams();
		params.put("start", date);
		// Start and end share one date, so the window covers that single day: date D becomes the
		// range D to "D 23:59:59".
		params.put("end", date + " 23:59:59");
		params.put("filter", filterCondition);

		HttpUtils.post("event/calendar", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String result) {

				LogUtils.logInfo("getLikeAtMe", result);

				// On a server error the start-up chain still goes on to the week request, so the
				// remaining pages are loaded anyway.
				if (JsonUtils.hasError(result)) {
					Toast.makeText(CalendarEventActivity.this, JsonUtils.errorMessage(result, ""), Toast.LENGTH_SHORT).show();
					if (isInit) {
						loadWeekEvents(null, null, isInit);
					}
				} else {

					// The anonymous TypeToken subclass keeps the generic List element type, so
					// Gson can build CalendarEventModel objects.
					Type listType = new TypeToken<List<CalendarEventModel>>() {
					}.getType();

					Gson gson = new Gson();
					List<CalendarEventModel> events = gson.fromJson(result, listType);

					// Sorted in place before the list is shown, so rows appear in start-time
					// order.
					sortEventsByStart(events);

					// The target string decides which of the three lists receives the events.
					showEventList(targetData, events);

					// The next step runs after this response, whether it succeeds or fails, so the
					// week and month pages are still loaded at start-up.
					if (isInit) {
						loadWeekEvents(null, null, isInit);
					}
				}
			}
		});
	}

	/**
	 * Show event list.
	 *
	 * @param targetData
	 *            the list view to fill
	 * @param events
	 *            the events
	 */
	private void showEventList(String targetData, List<CalendarEventModel> events) {
		// Update different ListView depends on the targetData
		if (targetData != "" && "dayListView".equals(targetData)) {
			// Each call builds a fresh adapter and replaces the list's old one. The equals test
			// picks the list, and any other target string leaves all lists unchanged.
			dayAdapter = new CalendarEventAdapter(CalendarEventActivity.this, events);
			dayAdapter.setOnGetViewListener(CalendarEventActivity.this);
			dayListView.setAdapter(dayAdapter);
		} else if (targetData != "" && "weekListView".equals(targetData)) {
			weekAdapter = new CalendarEventAdapter(CalendarEventActivity.this, events);
			weekAdapter.setOnGetViewListener(CalendarEventActivity.this);
			weekListView.setAdapter(weekAdapter);
		} else if (targetData != "" && "monthListView".equals(targetData)) {
			monthAdapter = new CalendarEventAdapter(CalendarEventActivity.this, events);
			monthAdapter.setOnGetViewListener(CalendarEventActivity.this);
			monthListView.setAdapter(monthAdapter);
		}
	}

	/**
	 * Load week events.
	 *
	 * @param dateStart
	 *            the date start
	 * @param dateEnd
	 *            the date end
	 * @param isInit
	 *            whether this is the initial load
	 */
	private void loadWeekEvents(String dateStart, String dateEnd, final boolean isInit) {

		RequestParams params = new RequestParams();

		// If either bound is missing, both come from getWeekRange(null): element 0 is the start
		// and element 1 is the end.
		if (dateStart == null || dateEnd == null) {
			List<String> week = DateRangeUtil.getWeekRange(null);
			dateStart = week.get(0);
			dateEnd = week.get(1);
		}

		params.put("start", dateStart);
		// The end bound is extended to the last second of its day so events on the final day are
		// included.
		params.put("end", dateEnd + " 23:59:59");
		params.put("filter", filterCondition);

		HttpUtils.post("event/calendar", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String result) {

				LogUtils.logInfo("getLikeAtMe", result);

				// The error branch still moves on to the month request during start-up, so the
				// chain is not broken.
				if (JsonUtils.hasError(result)) {
					Toast.makeText(CalendarEventActivity.this, JsonUtils.errorMessage(result, ""), Toast.LENGTH_SHORT).show();
					if (isInit) {
						loadMonthEvents(null, null, isInit);
					}
				} else {

					Type listType = new TypeToken<List<CalendarEventModel>>() {
					}.getType();

					Gson gson = new Gson();
					List<CalendarEventModel> events = gson.fromJson(result, listType);

					sortEventsByStart(events);

					// Fill and set dates that have events
					weekDaysWithEvents = new ArrayList<String>();
					// Each event adds its start date, so a day with three events appears three
					// times in the list.
					for (CalendarEventModel event : events) {
						// The first ten characters of the start string are taken as the date part,
						// so each start must be at least that long.
						String eventStart = event.getStart().substring(0, 10);
						weekDaysWithEvents.add(eventStart);
					}

					// Tells the week view which dates to mark as having events.
					weekDateView.setDaysHasThingList(weekDaysWithEvents);

					// Load selected day
					int weekDateYear = weekDateView.getmSelYear();
					// Turns the zero-based month into a calendar month. For example, index 2 and
					// day 5 give "-03-05" after the padding below.
					int weekDateMonth = weekDateView.getmSelMonth() + 1;
					int weekDateDay = weekDateView.getmSelDay();
					String weekDate = weekDateYear + "-"
							+ (weekDateMonth < 10 ? "0" + weekDateMonth : weekDateMonth) + "-"
							+ (weekDateDay < 10 ? "0" + weekDateDay : weekDateDay);
					// isInit is false here, so this day request fills only the week list and does
					// not restart the chain.
					loadEvents(weekDate, false, "weekListView");

					// Only the start-up pass goes on to the month; arrow navigation stops after
					// the week.
					if (isInit) {
						// Load month events
						loadMonthEvents(null, null, isInit);
					}
				}
			}
		});
	}

	/**
	 * Replaced by each week or month response and used only to mark dates on the matching date
	 * view.
	 */
	private List<String> weekDaysWithEvents;
	private List<String> monthDaysWithEvents;

	/**
	 * Load month events.
	 *
	 * @param dateStart
	 *            the date start
	 * @param dateEnd
	 *            the date end
	 * @param isInit
	 *            whether this is the initial load
	 */
	private void loadMonthEvents(String dateStart, String dateEnd, final boolean isInit) {

		// With no bounds given, monthRange(null) supplies the start and end, which are used like
		// the week range.
		if (dateStart == null || dateEnd == null) {
			List<String> month = DateRangeUtil.monthRange(null);
			dateStart = month.get(0);
			dateEnd = month.get(1);
		}

		RequestParams params = new RequestParams();
		params.put("start", dateStart);
		params.put("end", dateEnd + " 23:59:59");
		params.put("filter", filterCondition);

		HttpUtils.post("event/calendar", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String result) {

				LogUtils.logInfo("getLikeAtMe", result);

				if (JsonUtils.hasError(result)) {
					Toast.makeText(CalendarEventActivity.this, JsonUtils.errorMessage(result, ""), Toast.LENGTH_SHORT).show();
					if (isInit) {
						// Even after an error the start-up pass builds the pager and closes the
						// dialog, so the screen never stays on the loading dialog.
						setupViewPager();

						// The dialog exists only if start-up created it.
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					}
				} else {

					Type listType = new TypeToken<List<CalendarEventModel>>() {
					}.getType();

					Gson gson = new Gson();
					List<CalendarEventModel> events = gson.fromJson(result, listType);

					sortEventsByStart(events);

					// Fill and set dates that have events
					monthDaysWithEvents = new ArrayList<String>();
					for (CalendarEventModel event : events) {
						// Same date-part extraction as the week response; a repeated date is added
						// once per event.
						String eventStart = event.getStart().substring(0, 10);
						monthDaysWithEvents.add(eventStart);
					}

					monthDateView.setDaysHasThingList(monthDaysWithEvents);

					// Load selected day
					int weekDateYear = monthDateView.getmSelYear();
					int weekDateMonth = monthDateView.getmSelMonth() + 1;
					int weekDateDay = monthDateView.getmSelDay();
					String weekDate = weekDateYear + "-"
							+ (weekDateMonth < 10 ? "0" + weekDateMonth : weekDateMonth) + "-"
							+ (weekDateDay < 10 ? "0" + weekDateDay : weekDateDay);

					// Fills the month list with the events of the day currently selected in the
					// month view.
					loadEvents(weekDate, false, "monthListView");

					// The month response is the last link of the start-up chain, so the pager is
					// built only here.
					if (isInit) {
						// Setup view pager
						setupViewPager();

						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	/**
	 * Setup listeners on day view
	 */
	private void setupDayListeners() {

		// Left
		dayLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// shiftDay reads the displayed label and returns a map with "chineseDate" for the
				// new label and "englishDate" for the request form; false moves one day back.
				Map<String, String> day = DateRangeUtil.shiftDay(dayDateText.getText().toString(), false);

				dayDateText.setText(day.get("chineseDate"));
				// Keeps selectedDate in step with the label so the filter and add-event flows use
				// the day shown.
				selectedDate = day.get("englishDate");
				loadEvents(day.get("englishDate"), false, "dayListView");
			}
		});

		// Right
		dayRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true moves one day forward; the label, selectedDate and the list are updated the
				// same way as for the left arrow.
				Map<String, String> date = DateRangeUtil.shiftDay(dayDateText.getText().toString(), true);

				dayDateText.setText(date.get("chineseDate"));
				selectedDate = date.get("englishDate");
				loadEvents(date.get("englishDate"), false, "dayListView");
			}
		});

		// Today
		dayTodayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The true form of formatDayLabel is the display label and the false form is the
				// request date.
				dayDateText.setText(DateRangeUtil.formatDayLabel(true));
				selectedDate = DateRangeUtil.formatDayLabel(false);
				loadEvents(DateRangeUtil.formatDayLabel(false), false, "dayListView");
			}
		});
	}

	/**
	 * Setup month listeners.
	 */
	private void setupMonthListeners() {

		// Month Date View Callback
		monthDateView.setDateClick(new MonthDateView.DateClick() {

			@Override
			public void onClickOnDate() {
				// A tap on a date reloads only that day's list and keeps the month's event
				// markers.
				loadSelectedMonthDay();
			}
		});

		// Left
		monthLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view moves its own selection first, so refreshMonthData reads the new month.
				monthDateView.onLeftClick();
				refreshMonthData();
			}
		});

		// Right
		monthRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				monthDateView.onRightClick();
				refreshMonthData();
			}
		});

		// Today
		monthTodayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view jumps to today, then the list is reloaded for the day it now selects.
				monthDateView.setTodayToView();
				loadSelectedMonthDay();
			}
		});
	}

	/**
	 * Setup week listeners.
	 */
	private void setupWeekListeners() {

		// Week Date View Callback
		weekDateView.setWeekDateClick(new WeekDateView.WeekDateClick() {
			@Override
			public void onClickOnWeekDate() {
				// A tap on a week date reloads only that day's list and keeps the markers.
				loadSelectedWeekDay();
			}
		});

		// Left
		weekLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection moves first so refreshWeekData fetches the new week.
				weekDateView.onLeftClick();
				refreshWeekData();
			}
		});

		// Right
		weekRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weekDateView.onRightClick();
				refreshWeekData();
			}
		});

		// Today
		weekTodayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works like the month today button, using the week view instead.
				weekDateView.setTodayToView();
				loadSelectedWeekDay();
			}
		});
	}

	/**
	 * Setup view pager.
	 */
	private void setupViewPager() {

		// Add views to the list
		pageViews.add(dayView);
		// The add order sets the page indexes that currentTab and the tab listeners rely on.
		pageViews.add(weekView);
		pageViews.add(monthView);

		// Bind the adapter
		EventPagerAdapter adapter = new EventPagerAdapter(pageViews);

		viewPager.setAdapter(adapter);
		// Swipes update the tab highlight and currentTab through this listener.
		viewPager.setOnPageChangeListener(new TabPageChangeListener());
		viewPager.setCurrentItem(0);
	}

	/**
	 * Highlight day tab.
	 */
	private void highlightDayTab() {

		// The selected tab gets a dark background and white text, and the other two get a white
		// background and dark text; the other two highlight methods follow the same pattern.
		dayTabBackground.setColor(getResources().getColor(R.color.second_dark_gray));
		dayTab.setTextColor(Color.WHITE);
		dayTab.setBackgroundDrawable(dayTabBackground);

		weekTab.setTextColor(getResources().getColor(R.color.dark_gray));
		weekTabBackground.setColor(Color.WHITE);
		weekTab.setBackgroundDrawable(weekTabBackground);

		monthTab.setTextColor(getResources().getColor(R.color.dark_gray));
		monthTabBackground.setColor(Color.WHITE);
		monthTab.setBackgroundDrawable(monthTabBackground);
	}

	/**
	 * Highlight week tab.
	 */
	private void highlightWeekTab() {
		weekTabBackground.setColor(getResources().getColor(R.color.second_dark_gray));
		weekTab.setTextColor(Color.WHITE);
		weekTab.setBackgroundDrawable(weekTabBackground);

		dayTab.setTextColor(getResources().getColor(R.color.dark_gray));
		dayTabBackground.setColor(Color.WHITE);
		dayTab.setBackgroundDrawable(dayTabBackground);

		monthTab.setTextColor(getResources().getColor(R.color.dark_gray));
		monthTabBackground.setColor(Color.WHITE);
		monthTab.setBackgroundDrawable(monthTabBackground);
	}

	/**
	 * Highlight month tab.
	 */
	private void highlightMonthTab() {
		monthTabBackground.setColor(getResources().getColor(R.color.second_dark_gray));
		monthTab.setTextColor(Color.WHITE);
		monthTab.setBackgroundDrawable(monthTabBackground);

		weekTab.setTextColor(getResources().getColor(R.color.dark_gray));
		weekTabBackground.setColor(Color.WHITE);
		weekTab.setBackgroundDrawable(weekTabBackground);

		dayTab.setTextColor(getResources().getColor(R.color.dark_gray));
		dayTabBackground.setColor(Color.WHITE);
		dayTab.setBackgroundDrawable(dayTabBackground);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Filter 
		if (requestCode == 1990 && resultCode == Activity.RESULT_OK) {
			// The filter screen's returned string replaces the whole condition, including the
			// owning-user clause set in initPages.
			filterCondition = data.getStringExtra("filterData");
			// Only the page on screen is reloaded; the other pages keep data fetched under the old
			// filter.
			if (currentTab == 0) {
				loadEvents(selectedDate, false, "dayListView");
			} else if (currentTab == 1) {
				// Reloads the week markers and then the selected day's list.
				refreshWeekData();
			} else if (currentTab == 2) {
				refreshMonthData();
			}
		} 
		
		// Event added
		else if (resultCode == 1106) {
			// Keeps the date part of the returned time and loads that date into the current tab's
			// list.
			String showTime = data.getStringExtra("showTime").substring(0, 10);
			if (currentTab == 0) {
				loadEvents(showTime, false, "dayListView");
			} else if (currentTab == 1) {
				loadEvents(showTime, false, "weekListView");
			} else if (currentTab == 2) {
				loadEvents(showTime, false, "monthListView");
			}
		}
	}

	/**
	 * Refresh month data.
	 */
	private void refreshMonthData() {
		// Refresh Month Date View
		String monthDateString = monthDateView.getmSelYear() + "-" + monthDateView.getmSelMonth() + "-"
				+ monthDateView.getmSelDay();
		// Builds a date string from the month view's raw year, month and day, asks monthRange for
		// its start and end, and reloads markers and the selected day without running the start-up
		// chain.
		List<String> monthDateRange = DateRangeUtil.monthRange(monthDateString);
		loadMonthEvents(monthDateRange.get(0), monthDateRange.get(1), false);
	}

	/**
	 * Refresh week data.
	 */
	private void refreshWeekData() {
		// Refresh Week Date View
		String weekDateString = weekDateView.getmSelYear() + "-" + weekDateView.getmSelMonth() + "-"
				+ weekDateView.getmSelDay();
		// Same as refreshMonthData, but for the week view and getWeekRange.
		List<String> weekDateRange = DateRangeUtil.getWeekRange(weekDateString);
		loadWeekEvents(weekDateRange.get(0), weekDateRange.get(1), false);
	}

	// Load selected DAY in the Month View

	/**
	 * Load selected month day.
	 */
	private void loadSelectedMonthDay() {
		int mYear = monthDateView.getmSelYear();
		int mMonth = monthDateView.getmSelMonth() + 1;
		int mDay = monthDateView.getmSelDay();
		// Pads month and day to two digits, so year Y, month index 0 and day 7 become "Y-01-07".
		String selectedDate = mYear + "-" + (mMonth < 10 ? "0" + mMonth : mMonth) + "-"
				+ (mDay < 10 ? "0" + mDay : mDay);
		loadEvents(selectedDate, false, "monthListView");
	}

	// Load selected DAY in the Week View

	/**
	 * Load selected week day.
	 */
	private void loadSelectedWeekDay() {
		int mYear = weekDateView.getmSelYear();
		int mMonth = weekDateView.getmSelMonth() + 1;
		int mDay = weekDateView.getmSelDay();
		// Uses the same padding as the month version, applied to the week view's selection.
		String selectedDate = mYear + "-" + (mMonth < 10 ? "0" + mMonth : mMonth) + "-"
				+ (mDay < 10 ? "0" + mDay : mDay);
		loadEvents(selectedDate, false, "weekListView");
	}

	// Sort a list of calendar events by the start time
	private void sortEventsByStart(List<CalendarEventModel> events) {

		// Collections.sort orders the list in place with the comparator below.
		Collections.sort(events, new Comparator<Object>() {

			private int compareEventStart(CalendarEventModel event1, CalendarEventModel event2) {

				// Starts at -1, so an earlier first start returns -1. If either start cannot be
				// parsed, the exception is printed and -1 is returned.
				int returnValue = -1;
				Date time1;

				try {

					// Both starts are parsed with the shared DateUtils2.secondFormat and then
					// compared as millisecond values.
					time1 = DateUtils2.secondFormat.parse(event1.getStart());
					Date time2 = DateUtils2.secondFormat.parse(event2.getStart());

					if (time1.getTime() > time2.getTime()) {
						returnValue = 1;
					} else if (time1.getTime() == time2.getTime()) {
						returnValue = 0;
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

				return returnValue;
			}

			public int compare(Object obj1, Object obj2) {
				// The list holds only CalendarEventModel items, so both casts match the elements.
				return compareEventStart((CalendarEventModel) obj1, (CalendarEventModel) obj2);
			}

		});
	}

	@Override
	public void render(final int position, final View view, final ViewGroup parent,
			final CalendarEventModel event) {
		// Called through OnGetViewListener for each list row, and wires that row's views to the
		// event shown in it.
		final TextView eventContentTextView = (TextView) view
				.findViewById(R.id.calendar_event_day_view_info_list_content);
		TextView eventTypeTextView = (TextView) view.findViewById(R.id.calendar_event_day_view_info_list_type);
		final ImageView eventFinishedImageView = (ImageView) view
				.findViewById(R.id.calendar_event_day_view_info_list_upcoming);

		eventFinishedImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final String isFinished = event.getFinished();

				// A finished event ("1") asks for a to-do time because it is being reopened;
				// otherwise the dialog asks for a completion time.
				String timeSelectionTitle = isFinished.equals("1") ? LanguageManager.translate("toDoTime") : LanguageManager.translate("completeTime"); 
				
				// The dialog starts at the current date-time, and the new FinishToggleListener
				// sends the update once a time is chosen.
				DialogUtils
						.showTimeSetDialog(CalendarEventActivity.this, timeSelectionTitle , DateUtils.getCurrentDateTime(), new FinishToggleListener(event, eventFinishedImageView))
						.show();
			}
		});

		// The content text and the type text both open the event's detail page.
		eventContentTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEventDetail(event);
			}
		});

		eventTypeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEventDetail(event);
			}
		});
	}

	// Open the event detail page
	private void openEventDetail(CalendarEventModel event) {
		Intent intent = new Intent(this, EventViewGraphActivity.class);
		intent.putExtra("activityId", event.getId());
		// The type code arrives as a string and is parsed to an int; a non-numeric value makes
		// Integer.parseInt throw a NumberFormatException.
		intent.putExtra("systemType", Integer.parseInt(event.getSystemTypeCode()));
		intent.putExtra("eventMsgParam", "eventCheckParam");
		// Started without a result code, so coming back from details does not reload any list.
		startActivity(intent);
	}

	// Date selected on the current tab (the day tab's date otherwise), plus the current time of day

	/**
	 * Gets the selected date time.
	 * 
	 * @return the selected date time
	 */
	private String getSelectedDateTime() {
		// On the day tab selectedDate is used as is; the week and month tabs rebuild the date from
		// their date views.
		String selectedDateTime = selectedDate;
		
		if (currentTab == 1) {
			int mYear = weekDateView.getmSelYear();
			int mMonth = weekDateView.getmSelMonth() + 1;
			int mDay = weekDateView.getmSelDay();
			selectedDateTime = mYear + "-" + (mMonth < 10 ? "0" + mMonth : mMonth) + "-"
					+ (mDay < 10 ? "0" + mDay : mDay);
		} else if (currentTab == 2) {
			int mYear = monthDateView.getmSelYear();
			int mMonth = monthDateView.getmSelMonth() + 1;
			int mDay = monthDateView.getmSelDay();
			selectedDateTime = mYear + "-" + (mMonth < 10 ? "0" + mMonth : mMonth) + "-"
					+ (mDay < 10 ? "0" + mDay : mDay);
		}

		// Appends characters 11 to 18 of getCurrentDateTime, the time part when it is laid out as
		// date, space, time. This gives "D HH:mm:ss".
		selectedDateTime += " " + DateUtils.getCurrentDateTime().substring(11, 19);

		return selectedDateTime;
	}

	/**
	 * Captures the event's state when the dialog opens and, after a time is chosen, sends the
	 * opposite finished value to the server.
	 */
	class FinishToggleListener implements DialogUtils.TimeSelectListener {

		private CalendarEventModel event;
		private String eventId;
		private String newFinished;
		private String systemTypeCode;

		private ImageView checkIcon;
		private boolean wasFinished;

		public FinishToggleListener(CalendarEventModel event, ImageView checkIcon) {
			this.event = event;
			this.eventId = event.getId();
			// The value to send is the opposite of the current state: "1" becomes "0" and anything
			// else becomes "1".
			this.newFinished = event.getFinished().equals("1") ? "0" : "1";
			this.systemTypeCode = event.getSystemTypeCode();

			this.checkIcon = checkIcon;
			this.wasFinished = event.getFinished().equals("1");
		}

		@Override
		public void onTimeSelected(String time) {

			RequestParams params = new RequestParams();

			params.put("entityName", "Activity");

			Map<String, String> activityMap = new HashMap<String, String>();
			activityMap.put("activityId", eventId);

			// Reopening ("0") sends the chosen time as beginTime, and completing ("1") sends it as
			// endTime.
			if (newFinished.equals("0")) {
				activityMap.put("beginTime", DateUtils2.toTimestamp(time));
			} else if (newFinished.equals("1")) {
				activityMap.put("endTime", DateUtils2.toTimestamp(time));
			}
			activityMap.put("finished", newFinished);
			activityMap.put("systemTypeCode", String.valueOf(systemTypeCode));

			// The update fields travel as one JSON string under "entityData", with "entityName"
			// naming the entity type.
			params.add("entityData", JsonUtils.toJson(activityMap));

			HttpUtils.post("mobileApp/update", params, new WiseResponseHandler() {

				@Override
				public void onSuccess(String result) {

					if (JsonUtils.hasError(result)) {
						// Error
						ToastUtils.showToast(CalendarEventActivity.this, JsonUtils.parseErrorMessage(result));
					} else {

						// Only after the server accepts the change do the icon and the model's
						// finished flag flip, so the next dialog for this row starts from the new
						// state.
						if (wasFinished) {
							checkIcon.setImageResource(R.drawable.checkbox_unselect);
							wasFinished = false;

							event.setFinished("0");
						} else {
							checkIcon.setImageResource(R.drawable.checkbox_selected);
							wasFinished = true;

							event.setFinished("1");
						}
					}
				}
			});
		}
	}

	// Class EventPagerAdapter
	class EventPagerAdapter extends PagerAdapter {

		/**
		 * Left null when the list given is null or empty; setupViewPager always passes the three
		 * pages.
		 */
		List<View> views = null;

		public EventPagerAdapter(List<View> views) {
			if (views == null || views.size() == 0) {
				LogUtils.logDebug("CustomizedPageAdapter", "Init error, no views!");
			} else {
				this.views = views;
			}
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key object, matching what instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the page to the pager and returns it as the key.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page from the pager when it is destroyed.
			container.removeView(views.get(position));
		}
	}

	// Class TabPageChangeListener
	class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int index) {

			// Tab clicks call setCurrentItem, and a page change set that way also ends here, so
			// this handler is where the highlight changes for both clicks and swipes.
			switch (index) {
			case 0:
				highlightDayTab();
				break;
			case 1:
				highlightWeekTab();
				break;
			case 2:
				highlightMonthTab();
				break;
			default:
				break;
			}

			// Set after the highlight for every index, including ones with no matching tab.
			currentTab = index;
		}
	};

	// Class TabClickListener
	class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (view.equals(dayTab)) {
				// A tap on the tab already shown does nothing; otherwise currentTab is set before
				// the pager moves.
				if (currentTab != 0) {
					currentTab = 0;
					viewPager.setCurrentItem(currentTab);
				}
			} else if (view.equals(weekTab)) {
				if (currentTab != 1) {
					currentTab = 1;
					viewPager.setCurrentItem(currentTab);
				}
			} else if (view.equals(monthTab)) {
				if (currentTab != 2) {
					currentTab = 2;
					viewPager.setCurrentItem(currentTab);
				}
			}
		}
	}
	
	/**
	 * Check if has create privilege.
	 */
	private void checkCreatePrivilege() {
		// init privilege list
		List<Integer> privilegeList = new ArrayList<Integer>();
		// Asks only for the create-activity privilege code, sent as a JSON list.
		privilegeList.add(Privileges.CREATE_ACTIVITY.getCode()); // Create activity privilege

		// Request params
		RequestParams params = new RequestParams();
		params.put("pCodeList", JsonUtils.toJson(privilegeList));

		HttpUtils.post("mobileApp/checkPrivileges", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String result) {
				LogUtils.logDebug("AsyncHttpClient", result);

				if (JsonUtils.hasError(result)) {
					Toast.makeText(CalendarEventActivity.this, JsonUtils.errorMessage(result, ""), Toast.LENGTH_SHORT).show();
				} else {

					// The response is read as a map from privilege code to a granted flag.
					Map<Integer, Boolean> returnMap = JsonUtils.fromJson(result, new TypeToken<Map<Integer, Boolean>>() {
					});

					// The flag stored under key 201 decides whether the add button opens its menu.
					hasCreatePrivilege = returnMap.get(201);
				}
			}
		});
	}
	
	/**
	 * Load event nav menu.
	 */
	private void loadEventNavMenu() {
		
		// Sent with no parameters. Each returned item gives a label that is matched against the
		// popup tag and a value that addEvent takes as the type code.
		HttpUtils.post("mobileApp/getEventNavMenu", null, new WiseResponseHandler() {
			
			@Override
			public void onSuccess(String result) {
				LogUtils.logDebug("AsyncHttpClient", result);

				if (JsonUtils.hasError(result)) {
					Toast.makeText(CalendarEventActivity.this, JsonUtils.errorMessage(result, ""), Toast.LENGTH_SHORT).show();
				} else {

					Gson gson = new Gson();
					Type listType= new TypeToken<List<CreateEventItemInfo>>(){}.getType();
					eventMenuItems = gson.fromJson(result, listType);
				}
			}
		});
	}
}
