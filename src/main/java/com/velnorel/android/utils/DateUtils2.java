/*
 * Formats Date values as strings at year-through-second precision using shared pattern instances.
 * It also parses date strings back into a Date or a millisecond timestamp string. toTimestamp
 * picks the pattern by input length, while parseDateTime builds its own formatter on each call and
 * accepts only the full seconds pattern.
 */
package com.velnorel.android.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils2 {
	public static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	public static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
	public static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd HH");
	public static final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * 格式化年
	 * @param date
	 * @return
	 */
	public static String formatYear(Date date){
		return yearFormat.format(date);
	}
	/**
	 * 格式化月
	 * @param date
	 * @return
	 */
	public static String formatMonth(Date date){
		return monthFormat.format(date);
	}
	/**
	 * 格式化日
	 * @param date
	 * @return
	 */
	public static String formatDay(Date date){
		return dayFormat.format(date);
	}
	/**
	 * 格式化时
	 * @param date
	 * @return
	 */
	public static String formatHour(Date date){
		return hourFormat.format(date);
	}
	/**
	 * 格式化分
	 * @param date
	 * @return
	 */
	public static String formatMinute(Date date){
		return minuteFormat.format(date);
	}
	/**
	 * 格式化秒
	 * @param date
	 * @return
	 */
	public static String formatSecond(Date date){
		return secondFormat.format(date);
	}
	
	/**
	 * 时间戳
	 * @param time
	 * @return
	 */
	public static String toTimestamp(String time){
		// Null or empty input yields null without attempting a parse.
		if(time==null||"".equals(time)){
			return null;
		}
		Date date=null;
		try {
			// Length selects the pattern: 10 characters uses yyyy-MM-dd, 16 uses yyyy-MM-dd HH:mm,
			// and any other length falls to the seconds pattern, so a 13-character hour string is
			// parsed as seconds and fails.
			if(time.length()==10){
				date=dayFormat.parse(time);
			}else if(time.length()==16){
				date=minuteFormat.parse(time);
			}else{
				date=secondFormat.parse(time);
			}
			// Milliseconds since the epoch, returned as decimal text.
			return String.valueOf(date.getTime());
		} catch (ParseException e) {			
			e.printStackTrace();
			// Parse failures are logged and reported as null.
			return null;
		}
		   
	}

	/**
	 * 将 string 类型日期转化为 date 类型，
	 *@param dateTime
	 * @return
	 */
	public static Date parseDateTime(String dateTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return format.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
