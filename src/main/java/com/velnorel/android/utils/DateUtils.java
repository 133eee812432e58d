/*
 * Parses date strings in the yyyy-MM-dd, yyyy-MM-dd HH:mm and yyyy-MM-dd HH:mm:ss forms and turns
 * dates into relative labels such as today or last year, including for TextViews. The parse
 * helpers catch ParseException and return null, and each helper builds a new SimpleDateFormat per
 * call in the device's default zone. formatFriendlyTime and formatFriendlyDate compare the input's
 * date part with strings from getCurrentDate and getDateAfterDays, so both sides must share the
 * yyyy-MM-dd pattern. The short-named methods at the end delegate to these helpers.
 */
package com.velnorel.android.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velnorel.android.utils.i18n.LanguageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
	public static String defaultTimeRange = "06:00:00--08:00:00";

	public static int modeShort = 2;
	public static int modeLong = 3;

	/**
	 * Returns true when createTime plus overdueDays days is already before now. createTime must
	 * match yyyy-MM-dd HH:mm:ss, because parseDateTime returns null for anything else.
	 */
	public static boolean isOverdue(String createTime, int overdueDays)
    {
		Date dCreateTime = parseDateTime(createTime);
		Date currentTime = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(dCreateTime);
		// The lenient Calendar rolls a day past month end into the next month. For example, day 30
		// plus 3 days in a 31-day month becomes day 2 of the following month; a negative
		// overdueDays moves back instead.
		c.set(Calendar.DATE, c.get(Calendar.DATE)+overdueDays);
		Date dOverdueTime = c.getTime();

        if (dOverdueTime.before(currentTime))
        {
            return true;
        }
        else
        {
        	Log.e("测试2", "f");
        	return false;
        }
    }

    /**
     * 解析 yyyy-MM-dd HH:mm:ss 格式的时间，失败时返回 null
     */
	public static Date parseDateTime(String dateTime)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date pt = null;
		try
        {
			// DateFormat.parse(String) reads from the start of the text and may ignore trailing
			// text after a match.
			pt = sdf.parse(dateTime);
		}
        catch (ParseException e)
        {
			e.printStackTrace();
		}
		return pt;
    }

    /**
     * 解析 yyyy-MM-dd HH:mm 格式的时间，失败时返回 null
     */
	public static Date parseDateTimeMinute(String dateTime)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date pt = null;
		try
        {
			pt = sdf.parse(dateTime);
		}
        catch (ParseException e)
        {
			e.printStackTrace();
		}
		return pt;
    }

    /**
     * 解析 yyyy-MM-dd 格式的日期，失败时返回 null
     */
	public static Date parseDate(String date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date pt = null;
		try
        {
			pt = sdf.parse(date);
		}
        catch (ParseException e)
        {
			e.printStackTrace();
		}
		return pt;
    }

	public static String getCurrentDateTime()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String getCurrentDate()
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 当前日期加上指定天数后的日期
	 */
	public static String getDateAfterDays(long days)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		// Shifts by whole 24-hour steps of 86400000 ms, so days = 1 gives tomorrow and -1 gives
		// yesterday, as the friendly formatters use it.
		date.setTime(date.getTime() + 86400000L * days);
		return sdf.format(date);
	}

	/**
	 * 相对本周偏移若干周后，指定星期几的日期
	 */
	public static String getWeekDayDate(int weekOffset, int dayOfWeek)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar c = Calendar.getInstance(Locale.CHINA);
		// Moves by whole weeks first; set(DAY_OF_WEEK) then picks that day inside the week as
		// Locale.CHINA defines it. dayOfWeek takes Calendar constants such as Calendar.MONDAY, so
		// offset -1 with MONDAY gives the Monday of last week.
		c.add(Calendar.DATE, weekOffset * 7);
		c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		return sdf.format(c.getTime());
	}

	/**
	 * 当天零点的时间（东八区）
	 */
	public static String getTodayStartTime()
	{
		// Shifts epoch millis by 8 hours, floors to a day boundary, then subtracts 8 hours, giving
		// midnight of the current UTC+8 date when the device zone is UTC+8.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date((System.currentTimeMillis() + 28800000L) / 86400000L * 86400000L - 28800000L));
	}

	/**
	 * 将时间格式化为今天、明天、昨天等友好显示，并附带时分
	 */
	public static String formatFriendlyTime(Context context, String time, String separator)
	{
		// All reference dates use the yyyy-MM-dd pattern, so they can be compared with the input's
		// date part as plain strings.
		String today = getCurrentDate();
		String tomorrow = getDateAfterDays(1L);
		String yesterday = getDateAfterDays(-1L);
		String dayBeforeYesterday = getDateAfterDays(-2L);
		String timePart = "";
		String datePart;
		// split reads separator as a regular expression, while indexOf matches it literally. For
		// input in yyyy-MM-dd HH:mm:ss form split on a space, the time part is cut to its first
		// five characters, HH:mm.
		if (time.indexOf(separator) > -1)
		{
			datePart = time.split(separator)[0];
			timePart = time.split(separator)[1];
			if (timePart.length() > 5)
			{
				timePart = timePart.substring(0, 5);
			}
		}
		else
		{
			// Without a separator, timePart stays empty and each label below ends with a single
			// trailing space.
			datePart = time;
		}
		StringBuffer sb = new StringBuffer();
		if (datePart.equals(today))
		{
			sb.append(LanguageManager.getString("today")).append(" ").append(timePart);
		}
		else if (datePart.equals(tomorrow))
		{
			sb.append(LanguageManager.getString("tomorrow")).append(" ").append(timePart);
		}
		else if (datePart.equals(yesterday))
		{
			sb.append(LanguageManager.getString("yesterday")).append(" ").append(timePart);
		}
		else if (datePart.equals(dayBeforeYesterday))
		{
			sb.append(LanguageManager.getString("theDayBeforeYesterday")).append(" ").append(timePart);
		}
		else if (time.substring(0, 4).equals(today.substring(0, 4)))
		{
			sb.append(time.substring(5, 10)).append(" ").append(timePart);
		}
		else
		{
			// For other years, one year back puts the lastYear label before MM-dd and two years
			// back uses theYearBeforeLast. Every other year, future ones included, shows the full
			// yyyy-MM-dd.
			int year = Integer.parseInt(time.substring(0, 4));
			int currentYear = Integer.parseInt(today.substring(0, 4));
			if (year == currentYear - 1)
			{
				sb.append(LanguageManager.getString("lastYear") + time.substring(5, 10)).append(" ").append(timePart);
			}
			else if (year == currentYear - 2)
			{
				sb.append(LanguageManager.getString("theYearBeforeLast") + time.substring(5, 10)).append(" ")
						.append(timePart);
			}
			else
			{
				sb.append(time.substring(0, 10)).append(" ").append(timePart);
			}
		}
		return sb.toString();
	}

	public static void setFriendlyTime(TextView view, String time, String separator)
	{
		// A null or blank time clears any earlier text and hides the view with GONE, so the view
		// takes no layout space.
		if (time != null && !"".equals(time.trim()))
		{
			view.setVisibility(View.VISIBLE);
			view.setText(formatFriendlyTime(view.getContext(), time, separator));
		}
		else
		{
			view.setText("");
			view.setVisibility(View.GONE);
		}
	}

	public static void setFriendlyDate(TextView view, String time, String separator)
	{
		if (time != null && !"".equals(time.trim()))
		{
			view.setVisibility(View.VISIBLE);
			view.setText(formatFriendlyDate(view.getContext(), time, separator));
		}
		else
		{
			view.setText("");
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 与 formatFriendlyTime 相同，但早于今年的日期不附带时分
	 */
	public static String formatFriendlyDate(Context context, String time, String separator)
	{
		String today = getCurrentDate();
		String tomorrow = getDateAfterDays(1L);
		String yesterday = getDateAfterDays(-1L);
		String dayBeforeYesterday = getDateAfterDays(-2L);
		String timePart = "";
		String datePart;
		if (time.indexOf(separator) > -1)
		{
			datePart = time.split(separator)[0];
			timePart = time.split(separator)[1];
			if (timePart.length() > 5)
			{
				timePart = timePart.substring(0, 5);
			}
		}
		else
		{
			datePart = time;
		}
		StringBuffer sb = new StringBuffer();
		if (datePart.equals(today))
		{
			sb.append(LanguageManager.getString("today")).append(" ").append(timePart);
		}
		else if (datePart.equals(tomorrow))
		{
			sb.append(LanguageManager.getString("tomorrow")).append(" ").append(timePart);
		}
		else if (datePart.equals(yesterday))
		{
			sb.append(LanguageManager.getString("yesterday")).append(" ").append(timePart);
		}
		else if (datePart.equals(dayBeforeYesterday))
		{
			sb.append(LanguageManager.getString("theDayBeforeYesterday")).append(" ").append(timePart);
		}
		else if (time.substring(0, 4).equals(today.substring(0, 4)))
		{
			sb.append(time.substring(5, 10)).append(" ").append(timePart);
		}
		else
		{
			int year = Integer.parseInt(time.substring(0, 4));
			int currentYear = Integer.parseInt(today.substring(0, 4));
			// Unlike formatFriendlyTime, the older-year branches add no space and no time. For
			// example, a date from last year shows only the lastYear label followed by MM-dd.
			if (year == currentYear - 1)
			{
				sb.append(LanguageManager.getString("lastYear") + time.substring(5, 10));
			}
			else if (year == currentYear - 2)
			{
				sb.append(LanguageManager.getString("theYearBeforeLast") + time.substring(5, 10));
			}
			else
			{
				sb.append(time.substring(0, 10));
			}
		}
		return sb.toString();
	}

	// The screens name the helpers above under these names as well.

	public static String currentDateTime() {
		return getCurrentDateTime();
	}

	public static String getCurrentTime() {
		return getCurrentDateTime();
	}

	public static String currentDate() {
		return getCurrentDate();
	}

	public static Date parseDateMinute(String dateTime) {
		return parseDateTimeMinute(dateTime);
	}

	public static void setRelativeDate(TextView view, String time, String separator) {
		setFriendlyDate(view, time, separator);
	}

	public static String formatRelativeDate(Context context, String time, String separator) {
		return formatFriendlyDate(context, time, separator);
	}
}
