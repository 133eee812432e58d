/*
 * Shows one user's monthly attendance statistics and a ranking of all returned users by average
 * work hours, built from the sign_fragment layout and exposed through getRootView. The constructor
 * looks up the views, translates their labels, fixes today's year and month, highlights the month,
 * requests that month's statistics and then wires the click listeners. Year arrows and month
 * buttons change selectedYear and selectedMonth. Only a month click triggers a new request, and
 * months after today's month in the current year are refused. Each response fills the summary
 * fields from the record whose createdBy equals the logged-in user id, then sorts the records and
 * feeds names and averages to a RankAdapter.
 */
package com.velnorel.android.activity.crm.signin;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class SignAnalysisFragment {
	/**
	 * Used to inflate layouts, read colours, show toasts and build each RankAdapter.
	 */
	private Context context;
	/**
	 * rootView belongs to this instance, so getRootView returns the layout this instance inflated.
	 */
	private View rootView;

	/**
	 * Both bars are hidden at the end of the constructor and never shown again here.
	 */
	private RelativeLayout topLayout;
	private LinearLayout bottomToolbar;

	/**
	 * Shows selectedYear followed by the translated "year" suffix.
	 */
	private TextView yearText;
	private ImageView yearLeftButton;
	private ImageView yearRightButton;

	/**
	 * The five summary fields are filled only from the current user's record and blanked by
	 * clearStatistics.
	 */
	private TextView totalHoursText;
	private TextView totalDaysText;
	private TextView averageHoursText;
	private TextView beLateDaysText;
	private TextView leaveEarlyDaysText;
	private ListView rankListView;
	/**
	 * rankText holds the user's 1-based index in the list as the server returned it, before
	 * sorting; allNumText holds the number of records returned.
	 */
	private TextView rankText;
	private TextView allNumText;

	/**
	 * Text colour marks today's month and the months after it, while a background colour marks the
	 * month the user picked.
	 */
	private TextView janButton;
	private TextView febButton;
	private TextView marButton;
	private TextView aprButton;
	private TextView mayButton;
	private TextView juneButton;
	private TextView julyButton;
	private TextView augButton;
	private TextView sepButton;
	private TextView octButton;
	private TextView novButton;
	private TextView decButton;

	/**
	 * Set once by initCurrentDate and never changed afterwards; the month is 1-based (1 to 12).
	 */
	private int currentYear;
	private int currentMonth;

	/**
	 * Track the user's choice and are sent with each statistics request; both start at today's
	 * year and month.
	 */
	private int selectedYear;
	private int selectedMonth;

	/**
	 * Builds the whole screen eagerly, so the first network request starts as soon as an instance
	 * is created.
	 */
	public SignAnalysisFragment(Context context) {
		this.context = context;
		rootView = LayoutInflater.from(this.context).inflate(
				R.layout.sign_fragment, null);

		topLayout = (RelativeLayout) rootView
				.findViewById(R.id.sign_analysis_activity_top);
		bottomToolbar = (LinearLayout) rootView
				.findViewById(R.id.sign_fragment_bottom_toolbar);

		yearText = (TextView) rootView.findViewById(R.id.sign_fragment_year);
		yearLeftButton = (ImageView) rootView
				.findViewById(R.id.sign_fragment_year_left_btn);
		yearRightButton = (ImageView) rootView
				.findViewById(R.id.sign_fragment_year_right_btn);
		totalHoursText = (TextView) rootView
				.findViewById(R.id.sign_fragment_total_hours);
		totalDaysText = (TextView) rootView
				.findViewById(R.id.sign_fragment_total_days);
		averageHoursText = (TextView) rootView
				.findViewById(R.id.sign_fragment_average_hours);
		beLateDaysText = (TextView) rootView
				.findViewById(R.id.sign_fragment_be_late_days);
		leaveEarlyDaysText = (TextView) rootView
				.findViewById(R.id.sign_fragment_leave_early_days);
		rankListView = (ListView) rootView
				.findViewById(R.id.sign_fragment_rank_listview);
		rankText = (TextView) rootView.findViewById(R.id.sign_fragment_rank);
		allNumText = (TextView) rootView
				.findViewById(R.id.sign_fragment_allNum);
		janButton = (TextView) rootView
				.findViewById(R.id.sign_fragment_jan_btn);
		febButton = (TextView) rootView
				.findViewById(R.id.sign_fragment_feb_btn);
		marButton = (TextView) rootView
				.findViewById(R.id.sign_fragment_mar_btn);
		aprButton = (TextView) rootView
				.findViewById(R.id.sign_fragment_apr_btn);
		mayButton = (TextView) rootView
				.findViewById(R.id.sign_fragment_may_btn);
		juneButton = (TextView) rootView
				.findViewById(R.id.sign_fragment_june_btn);
		julyButton = (TextView) rootView
				.findViewById(R.id.sign_fragment_july_btn);
		augButton = (TextView) rootView
				.findViewById(R.id.sign_fragment_aug_btn);
		sepButton = (TextView) rootView
				.findViewById(R.id.sign_fragment_sep_btn);
		octButton = (TextView) rootView
				.findViewById(R.id.sign_fragment_oct_btn);
		novButton = (TextView) rootView
				.findViewById(R.id.sign_fragment_nov_btn);
		decButton = (TextView) rootView
				.findViewById(R.id.sign_fragment_dec_btn);
		// These heading views only need translated text once, so they are kept as locals rather
		// than fields.
		TextView workingHours = (TextView) rootView
				.findViewById(R.id.sign_fragment_working_hours_title);
		TextView totalWorkingHours = (TextView) rootView
				.findViewById(R.id.sign_fragment_total_working_hours_title);
		TextView totalWorkDay = (TextView) rootView
				.findViewById(R.id.sign_fragment_total_workday);
		TextView averageWorkingHours = (TextView) rootView
				.findViewById(R.id.sign_fragment_average_working_hours);
		TextView beLateDaysTv = (TextView) rootView
				.findViewById(R.id.sign_fragment_be_late_days_tv);
		TextView leaveEarlyDaysTv = (TextView) rootView
				.findViewById(R.id.sign_fragment_leave_early_days_tv);
		TextView departmentMrank = (TextView) rootView
				.findViewById(R.id.sign_fragment_department_of_ranking);
		TextView averageWorkHoursRanking = (TextView) rootView
				.findViewById(R.id.sign_fragment_average_work_hours_ranking);
		TextView myAttendanceSummary = (TextView) rootView
				.findViewById(R.id.sign_fragment_my_attendance_summary);
		// 国际化设置
		janButton.setText(LanguageManager.translate("January"));
		febButton.setText(LanguageManager.translate("February"));
		marButton.setText(LanguageManager.translate("March"));
		aprButton.setText(LanguageManager.translate("April"));
		mayButton.setText(LanguageManager.translate("May"));
		juneButton.setText(LanguageManager.translate("June"));
		julyButton.setText(LanguageManager.translate("July"));
		augButton.setText(LanguageManager.translate("August"));
		sepButton.setText(LanguageManager.translate("September"));
		octButton.setText(LanguageManager.translate("October"));
		novButton.setText(LanguageManager.translate("November"));
		decButton.setText(LanguageManager.translate("December"));
		workingHours.setText(LanguageManager.translate("workHour"));
		totalWorkingHours
				.setText(LanguageManager.translate("totalWorkingHours"));
		totalWorkDay.setText(LanguageManager.translate("attendance.workDay"));
		averageWorkingHours.setText(LanguageManager
				.translate("averageWorkingHours"));
		beLateDaysTv.setText(LanguageManager.translate("attendance.late"));
		leaveEarlyDaysTv.setText(LanguageManager.translate("attendance.early"));
		departmentMrank.setText(LanguageManager.translate("deparmentRanking"));
		averageWorkHoursRanking.setText(LanguageManager
				.translate("averageWorkHoursRanking"));
		myAttendanceSummary.setText(LanguageManager
				.translate("myAttendance"));

		topLayout.setVisibility(View.GONE);
		bottomToolbar.setVisibility(View.GONE);

		// 初始化当前月份，设置高亮颜色
		initCurrentDate();
		// initCurrentDate must run before this and before the first loadStatistics call, because
		// selectedYear and selectedMonth are still 0 until it sets them.
		highlightMonth(currentMonth);

		// 初始化页面数据
		loadStatistics(selectedYear, selectedMonth);

		// Listeners are attached last, so no click can change the selection before the initial
		// state is set up.
		bindListeners();
	}

	/**
	 * The layout was inflated with a null parent, so the caller has to add this view to a
	 * container before it can be seen.
	 */
	public View getRootView() {
		return rootView;
	}

	/**
	 * Posts year and month as decimal strings, for example 3 becomes "3", to
	 * mobileAttendance/statistics. The response is expected to be a JSON array of string maps with
	 * the keys createdBy, allWorkHours, workDay, avgWorkHours, lateNum, earlyNum and userName.
	 */
	private void loadStatistics(int year, int month) {
		String yearStr = String.valueOf(year);
		String monthStr = String.valueOf(month);

		RequestParams params = new RequestParams();
		params.put("year", yearStr);
		params.put("month", monthStr);
		HttpUtils.sendRequest(
				"mobileAttendance/statistics", params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// Gson builds a list of string-keyed maps; avgWorkHours must hold a
						// numeric string, because it is later parsed with Double.parseDouble.
						ArrayList<Map<String, String>> statisticsObj = JsonUtils
								.fromJson(
										response,
										new TypeToken<ArrayList<Map<String, String>>>() {
										});
						// 当月没有数据时清空显示
						if (statisticsObj.size() == 0) {
							Toast.makeText(context,
									LanguageManager.translate("noDataForTheMonth"),
									Toast.LENGTH_SHORT).show();
							clearStatistics();
						} else {
							// The loop does not stop at the first match, so if several records
							// carry the user id, the last one found fills the fields.
							boolean isHaveMyData = false;
							for (int i = 0; i < statisticsObj.size(); i++) {
								Map<String, String> statistics = statisticsObj
										.get(i);
								// Every record needs a createdBy value, since equals is called on
								// it directly.
								if (statistics.get("createdBy").equals(
										WiseApplication.getUserId())) {
									isHaveMyData = true;
									totalHoursText.setText(statistics.get(
											"allWorkHours").toString());
									totalDaysText.setText(statistics.get(
											"workDay").toString());
									// "##.##" keeps at most two fraction digits and drops trailing
									// zeros, so 7.456 shows as 7.46 and 8.0 shows as 8.
									DecimalFormat decimalFormat = new DecimalFormat(
											"##.##");
									averageHoursText.setText(decimalFormat
											.format(Double.parseDouble(statistics
													.get("avgWorkHours")
													.toString())));
									beLateDaysText.setText(statistics.get(
											"lateNum").toString());
									leaveEarlyDaysText.setText(statistics.get(
											"earlyNum").toString());
									// The rank is computed from the response order before
									// sortByAverageHours runs, so it reflects the server's
									// ordering, not the average-hours order shown in the list.
									rankText.setText((i + 1) + "");
								}
							}
							// The total counts every returned record, including users other than
							// the current one.
							allNumText.setText("" + statisticsObj.size());
							// Data for other users but none for this user still clears the
							// personal fields, though allNumText keeps the count.
							if (!isHaveMyData) {
								clearStatistics();
							}
						}
						// Runs for an empty response too, so an empty month also replaces the rank
						// list with an empty one. The sort reorders statisticsObj in place.
						ArrayList<Map<String, String>> sortStatisticsObj = sortByAverageHours(statisticsObj);
						ArrayList<String> names = new ArrayList<String>();
						ArrayList<String> avgHoursAll = new ArrayList<String>();
						DecimalFormat decimalFormat = new DecimalFormat("##.##");
						// names and avgHoursAll are parallel lists, so index j in both describes
						// the same user; RankAdapter depends on this.
						for (int j = 0; j < sortStatisticsObj.size(); j++) {
							names.add(sortStatisticsObj.get(j).get("userName"));
							avgHoursAll.add(decimalFormat
									.format(Double.parseDouble(sortStatisticsObj
											.get(j).get("avgWorkHours"))));
						}
						// A fresh adapter is created on every load and replaces the previous one,
						// so earlier rows never carry over.
						RankAdapter rankAdapter = new RankAdapter(context,
								names, avgHoursAll);
						rankListView.setAdapter(rankAdapter);
						rankAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * 清空统计的显示内容
	 */
	private void clearStatistics() {
		// The rank and the total fall back to the text "0", while the other fields become empty
		// rather than zero.
		rankText.setText(0 + "");
		allNumText.setText(0 + "");
		totalHoursText.setText("");
		totalDaysText.setText("");
		averageHoursText.setText("");
		beLateDaysText.setText("");
		leaveEarlyDaysText.setText("");

	}

	/**
	 * 对数据进行从大到小排序
	 */
	private ArrayList<Map<String, String>> sortByAverageHours(
			ArrayList<Map<String, String>> statisticsObj) {
		// Orders records by avgWorkHours from largest to smallest. A record without that key, or
		// with a non-numeric value, makes Double.parseDouble throw during the sort.
		Collections.sort(statisticsObj, new Comparator<Object>() {
			@Override
			public int compare(Object first, Object second) {
				double a = Double.parseDouble(((Map<String, String>) first)
						.get("avgWorkHours"));
				double b = Double.parseDouble(((Map<String, String>) second)
						.get("avgWorkHours"));
				// Returning 1 when a < b places the larger value first; for 7.2 and 8.5, compare
				// returns 1, so 8.5 ends up ahead.
				if (a < b) {
					return 1;
				} else if (a == b) {
					return 0;
				} else if (a > b) {
					return -1;
				}
				// Reached only when neither comparison holds, for example when a value parses to
				// NaN; such pairs are treated as equal.
				return 0;
			}
		});
		// Returns the same list object it received, now reordered.
		return statisticsObj;
	}

	private void initCurrentDate() {
		// android.text.format.Time set to now gives the device's current local date.
		Time today = new Time();
		today.setToNow();
		currentYear = today.year;
		// For example, a Time month of 11 becomes 12, matching the 1-to-12 numbers the month
		// buttons pass to selectMonth.
		currentMonth = today.month + 1; // 月份从0开始
		selectedYear = currentYear;
		selectedMonth = currentMonth;
		// Logs the month chosen at start-up.
		LogUtils.log("qqqqqqqqqq",selectedMonth+"");
		// The year label is set from currentYear here, and from selectedYear after that.
		yearText.setText(currentYear + LanguageManager.translate("year"));
	}

	/**
	 * Paints the given month baby_blue and every later month second_dark_gray; earlier months keep
	 * whatever colour they already had. A value outside 1 to 12 matches no case and changes
	 * nothing.
	 */
	private void highlightMonth(int selectedMonth) {
		switch (selectedMonth) {
		case 1:
			janButton.setTextColor(context.getResources().getColor(
					R.color.baby_blue));
			febButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			marButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			aprButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			mayButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			juneButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			julyButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			augButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			sepButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			octButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			novButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			decButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			break;
		case 2:
			febButton.setTextColor(context.getResources().getColor(
					R.color.baby_blue));
			marButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			aprButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			mayButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			juneButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			julyButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			augButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			sepButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			octButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			novButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			decButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			break;
		case 3:
			marButton.setTextColor(context.getResources().getColor(
					R.color.baby_blue));
			aprButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			mayButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			juneButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			julyButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			augButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			sepButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			octButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			novButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			decButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			break;
		case 4:
			aprButton.setTextColor(context.getResources().getColor(
					R.color.baby_blue));
			mayButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			juneButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			julyButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			augButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			sepButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			octButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			novButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			decButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			break;
		case 5:
			mayButton.setTextColor(context.getResources().getColor(
					R.color.baby_blue));
			juneButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			julyButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			augButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			sepButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			octButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			novButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			decButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			break;
		case 6:
			juneButton.setTextColor(context.getResources().getColor(
					R.color.baby_blue));
			julyButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			augButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			sepButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			octButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			novButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			decButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			break;
		case 7:
			julyButton.setTextColor(context.getResources().getColor(
					R.color.baby_blue));
			augButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			sepButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			octButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			novButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			decButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			break;
		case 8:
			augButton.setTextColor(context.getResources().getColor(
					R.color.baby_blue));
			sepButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			octButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			novButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			decButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			break;
		case 9:
			sepButton.setTextColor(context.getResources().getColor(
					R.color.baby_blue));
			octButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			novButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			decButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			break;
		case 10:
			octButton.setTextColor(context.getResources().getColor(
					R.color.baby_blue));
			novButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			decButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			break;
		case 11:
			novButton.setTextColor(context.getResources().getColor(
					R.color.baby_blue));
			decButton.setTextColor(context.getResources().getColor(
					R.color.second_dark_gray));
			decButton.setFocusableInTouchMode(false);
			break;
		// December has no later months to grey out, so only its own colour changes.
		case 12:
			decButton.setTextColor(context.getResources().getColor(
					R.color.baby_blue));
			break;
		}

	}

	/**
	 * Connects the two year arrows and the twelve month buttons. Changing the year only updates
	 * labels and colours, and the data stays on the last loaded month until a month is clicked.
	 */
	private void bindListeners() {
		yearLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no lower bound here, so the year can go back without limit. Resetting
				// all text colours and backgrounds leaves no month highlighted or selected.
				selectedYear--;
				yearText.setText(selectedYear
						+ LanguageManager.translate("year"));
				resetMonthTextColors();
				resetMonthBackgrounds();
			}
		});

		// 不能选择大于当前年份的年份
		yearRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Increment first, then check: with the current year Y and selectedYear at Y-2,
				// one press gives Y-1, which is still below Y, so the plain-colour branch runs.
				selectedYear++;
				if (selectedYear < currentYear) {
					yearText.setText(selectedYear
							+ LanguageManager.translate("year"));
					resetMonthTextColors();
					resetMonthBackgrounds();
				} else {
					// Reaching or passing currentYear clamps the year back to currentYear and
					// restores the current-month highlight, so a year after today can never be
					// selected.
					selectedYear = currentYear;
					yearText.setText(selectedYear
							+ LanguageManager.translate("year"));
					highlightMonth(currentMonth);
					resetMonthBackgrounds();
				}
			}
		});

		// Each month button passes its own view and its 1-based month number to selectMonth.
		janButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMonth(janButton, 1);
			}
		});
		febButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMonth(febButton, 2);
			}
		});
		marButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMonth(marButton, 3);
			}
		});
		aprButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMonth(aprButton, 4);
			}
		});
		mayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMonth(mayButton, 5);
			}
		});
		juneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMonth(juneButton, 6);
			}
		});
		julyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMonth(julyButton, 7);
			}
		});
		augButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMonth(augButton, 8);
			}
		});
		sepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMonth(sepButton, 9);
			}
		});
		octButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMonth(octButton, 10);
			}
		});
		novButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMonth(novButton, 11);
			}
		});
		decButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMonth(decButton, 12);
			}
		});
	}

	/**
	 * Marks the chosen month and loads its data, unless that month is still in the future.
	 */
	private void selectMonth(TextView monthButton, int month) {
		// With currentMonth 5, clicking July (7) in the current year shows a toast and changes
		// nothing, while July of an earlier year passes and loads.
		if (selectedYear == currentYear && currentMonth < month) {
			Toast.makeText(context,
					LanguageManager.translate("currentMonthNotArrivedYet"),
					Toast.LENGTH_SHORT).show();
		} else {
			resetMonthBackgrounds();
			// Backgrounds are cleared first, so only the clicked month carries the
			// color_zuiqianhui background.
			monthButton.setBackgroundColor(context.getResources().getColor(
					R.color.color_zuiqianhui));
			selectedMonth = month;
			// selectedMonth is updated only on an accepted click, so a refused future month leaves
			// the previous selection and data in place.
			loadStatistics(selectedYear, selectedMonth);
		}
	}

	/**
	 * Sets all twelve month backgrounds to white, removing the selected-month mark.
	 */
	private void resetMonthBackgrounds() {
		janButton.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		febButton.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		marButton.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		aprButton.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		mayButton.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		juneButton.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		julyButton.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		augButton.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		sepButton.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		octButton.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		novButton.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		decButton.setBackgroundColor(context.getResources().getColor(
				R.color.white));
	}

	/**
	 * Gives every month the same dark grey, so no month looks current in an earlier year.
	 */
	private void resetMonthTextColors() {
		janButton.setTextColor(context.getResources().getColor(
				R.color.dark_gray_noalpha));
		febButton.setTextColor(context.getResources().getColor(
				R.color.dark_gray_noalpha));
		marButton.setTextColor(context.getResources().getColor(
				R.color.dark_gray_noalpha));
		aprButton.setTextColor(context.getResources().getColor(
				R.color.dark_gray_noalpha));
		mayButton.setTextColor(context.getResources().getColor(
				R.color.dark_gray_noalpha));
		juneButton.setTextColor(context.getResources().getColor(
				R.color.dark_gray_noalpha));
		julyButton.setTextColor(context.getResources().getColor(
				R.color.dark_gray_noalpha));
		augButton.setTextColor(context.getResources().getColor(
				R.color.dark_gray_noalpha));
		sepButton.setTextColor(context.getResources().getColor(
				R.color.dark_gray_noalpha));
		octButton.setTextColor(context.getResources().getColor(
				R.color.dark_gray_noalpha));
		novButton.setTextColor(context.getResources().getColor(
				R.color.dark_gray_noalpha));
		decButton.setTextColor(context.getResources().getColor(
				R.color.dark_gray_noalpha));
	}

	/**
	 * 为RankListView定制的adapter
	 * 
	 */
	private class RankAdapter extends BaseAdapter {
		/**
		 * names and avgHours are expected to have the same length and order; getCount uses only
		 * names.
		 */
		private Context context;
		private ArrayList<String> names;
		private ArrayList<String> avgHours;

		private RankAdapter(Context context, ArrayList<String> names,
				ArrayList<String> avgHours) {
			this.context = context;
			this.names = names;
			this.avgHours = avgHours;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			// The item for a position is the user name string, and the id is simply the position.
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ItemViewHolder vh = null;
			// Inflates a row only when no recycled view is given, and stores its three TextViews
			// in a holder so reused rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.sign_fragment_sign_list_item, null);

				vh = new ItemViewHolder();
				vh.numText = (TextView) convertView
						.findViewById(R.id.sign_fragment_sign_list_item_num);
				vh.nameText = (TextView) convertView
						.findViewById(R.id.sign_fragment_sign_list_item_name);
				vh.avgHoursText = (TextView) convertView
						.findViewById(R.id.sign_fragment_sign_list_item_avghours);

				convertView.setTag(vh);
			} else {
				// A recycled row always carries the holder set when it was first inflated, so the
				// cast holds.
				vh = (ItemViewHolder) convertView.getTag();
			}

			// The row number is position + 1, which gives the 1-based place in the list sorted by
			// descending average hours.
			vh.numText.setText((position + 1) + "");
			vh.nameText.setText(names.get(position));
			// The average is already formatted by loadStatistics; only the translated hour unit is
			// appended here.
			vh.avgHoursText.setText(avgHours.get(position)
					+ LanguageManager.translate("hourUnit"));

			return convertView;
		}

		/**
		 * Holds the three TextViews of one row, kept in the row's tag.
		 */
		public class ItemViewHolder {
			public TextView numText;
			public TextView nameText;
			public TextView avgHoursText;
		}

	}
}
