package com.velnorel.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Date ranges for the calendar views: the days of a week, the first and last day of a week or a
 * month, the day before or after a day, a week before or after a day. Dates handed in as
 * "year-month-day" strings carry the month as Calendar counts it (0 = January), as the date views
 * keep it; dates handed out are "yyyy-MM-dd". Weeks start on Sunday.
 */
public class DateRangeUtil {

	private static final String ENGLISH_PATTERN = "yyyy-MM-dd";
	private static final String CHINESE_PATTERN = "yyyy\u5e74MM\u6708dd\u65e5";

	private static String format(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
	}

	/** "year-month-day" with a 0-based month, or today when null. */
	private static Calendar parseViewDate(String date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			String[] parts = date.split("-");
			calendar.clear();
			calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		}
		return calendar;
	}

	/** Today as "yyyy年MM月dd日" (chinese) or "yyyy-MM-dd". */
	public static String formatDayLabel(boolean chinese) {
		return format(Calendar.getInstance(), chinese ? CHINESE_PATTERN : ENGLISH_PATTERN);
	}

	/**
	 * The day after (forward) or before a day given as "yyyy年MM月dd日": "chineseDate" in that
	 * form and "englishDate" as "yyyy-MM-dd".
	 */
	public static Map<String, String> shiftDay(String chineseDate, boolean forward) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(CHINESE_PATTERN, Locale.getDefault()).parse(chineseDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.add(Calendar.DATE, forward ? 1 : -1);
		Map<String, String> day = new HashMap<String, String>();
		day.put("chineseDate", format(calendar, CHINESE_PATTERN));
		day.put("englishDate", format(calendar, ENGLISH_PATTERN));
		return day;
	}

	/** First (Sunday) and last (Saturday) day of the week holding the date; today's week when null. */
	public static List<String> getWeekRange(String date) {
		Calendar calendar = parseViewDate(date);
		calendar.add(Calendar.DATE, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
		List<String> range = new ArrayList<String>();
		range.add(format(calendar, ENGLISH_PATTERN));
		calendar.add(Calendar.DATE, 6);
		range.add(format(calendar, ENGLISH_PATTERN));
		return range;
	}

	/** First and last day of the month holding the date; this month when null. */
	public static List<String> monthRange(String date) {
		Calendar calendar = parseViewDate(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		List<String> range = new ArrayList<String>();
		range.add(format(calendar, ENGLISH_PATTERN));
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		range.add(format(calendar, ENGLISH_PATTERN));
		return range;
	}

	/**
	 * The seven days of the week holding the date (month 0-based), Sunday first: each a map of
	 * "year", "month" (0-based), "day" and "weekOfYear".
	 */
	public static List<Map<String, String>> getWeekDates(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
		calendar.add(Calendar.DATE, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
		List<Map<String, String>> dates = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 7; i++) {
			Map<String, String> date = new HashMap<String, String>();
			date.put("year", String.valueOf(calendar.get(Calendar.YEAR)));
			date.put("month", String.valueOf(calendar.get(Calendar.MONTH)));
			date.put("day", String.valueOf(calendar.get(Calendar.DATE)));
			date.put("weekOfYear", String.valueOf(weekOfYear));
			dates.add(date);
			calendar.add(Calendar.DATE, 1);
		}
		return dates;
	}

	/** The same weekday one week later (next) or earlier: "year", "month" (0-based), "day". */
	public static Map<String, Integer> getAdjacentDate(int year, int month, int day, boolean next) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, day);
		calendar.add(Calendar.DATE, next ? 7 : -7);
		Map<String, Integer> date = new HashMap<String, Integer>();
		date.put("year", calendar.get(Calendar.YEAR));
		date.put("month", calendar.get(Calendar.MONTH));
		date.put("day", calendar.get(Calendar.DATE));
		return date;
	}
}
