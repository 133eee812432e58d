/*
 * Static helpers for device state, dates and tracking rules: storage and network checks, Wi-Fi
 * control, current time and weekday formatting, a one-month-back date shift, login input
 * validation, screen size and image path lookup. isTrack ties several of them together. It reads
 * the current HH:mm time through getNowDate and today's weekday digit through getWeekOfDate,
 * compares times as integers through TimeChange, and checks the logged-in user id against a list
 * with containsId. No state is kept between calls.
 */
package com.velnorel.android.model.crm.map;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.velnorel.android.activity.WiseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 环境检测
 *
 */
public class EnvironmentChecker {
	/**
	 * 判断SD卡是否存在
	 * 
	 * @return
	 */
	public static boolean SDExist() {
		// Compares against the literal mounted state, so any other state, including read-only,
		// counts as no card.
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * 判断SD卡是否有可用空间
	 * 
	 * @return
	 */
	public static boolean isSDHasNoAvaliableBlocks() {
		// 取得sdcard文件路径
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// 获取block的SIZE
		long blockSize = statFs.getBlockSize();
		// 可使用的Block的数量
		long availableBlocks = statFs.getAvailableBlocks();
		// 尚未使用的空间
		long resultBlock = blockSize * availableBlocks;
		// Free space is block size times available blocks, divided by 1000 twice with integer
		// division. So 10,999,999 bytes gives 10 and returns true, meaning too little space, while
		// 11,000,000 gives 11 and returns false. The debug log uses the message as both tag and
		// text.
		String sdCardMesage = "/n 尚未被使用的空间大小："+ resultBlock + "byte";
		Log.d(sdCardMesage, sdCardMesage+"");
		// 空间达到10MB为可以拍照上传图片的边界
		if (resultBlock / 1000 / 1000 <= 10) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取当前时间
	 * 
	 * @Return
	 */
	public static String getNowTime() {
		// 获取当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// A new formatter is built on each call with the default time zone, producing text such as
		// 2012/01/05 09:03:07.
		return sdf.format(curDate);
	}

	/**
	 * 获取当前时间，可指定格式
	 * @param style 如yyyy/MM/dd
	 * @Return
	 */
	public static String getNowDate(String style) {
		// 获取当前时间
		SimpleDateFormat sdf = new SimpleDateFormat(style);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// An invalid style has already thrown IllegalArgumentException in the constructor. isTrack
		// calls this with HH:mm, which gives 24-hour text such as 09:05.
		return sdf.format(curDate);
	}
	
	/**
	 * 获取日期是星期几
	 * @param dt
	 * @return
	 */
	public static String getWeekOfDate(Date dt) {
		// Index is Calendar DAY_OF_WEEK minus one, where Sunday is 1. So Sunday maps to 7 and
		// Monday to 1, the same 1 to 7 digits that getShowWeekOfDate reads and isTrack searches
		// for.
		String[] weekDays = { "7", "1", "2", "3", "4", "5", "6" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);

		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// DAY_OF_WEEK runs from 1 to 7, so w is already 0 to 6 when it reaches this check.
		if (w < 0)
			w = 0;

		return weekDays[w];
	}
	
	/**
	 * 显示星期重复
	 */
	public static String getShowWeekOfDate(String days,Context context) {
		// Tests each digit with a substring search, so separators and order in days do not matter
		// and repeats show once. For example, 7,1,3 gives 一三日, always listed Monday first. A null
		// days throws NullPointerException.
		StringBuilder sb=new StringBuilder("");
		if(days.contains("1")){
			sb.append("一");
		}
		if(days.contains("2")){
			sb.append("二");
		}
		if(days.contains("3")){
			sb.append("三");
		}
		if(days.contains("4")){
			sb.append("四");
		}
		if(days.contains("5")){
			sb.append("五");
		}
		if(days.contains("6")){
			sb.append("六");
		}
		if(days.contains("7")){
			sb.append("日");
		}
		return sb.toString();
	}

	/**
	 * 2012/01/01转成2011/12/01
	 * 
	 * @param fromDate
	 * @return
	 */
	public static String toOneMonthbefore(String fromDate) {
		String toDate = null;
		// Returns null for null input or for text that does not split into exactly three parts on
		// slashes. Only a month written exactly as 01 rolls back the year, so 2012/01/01 gives
		// 2011/12/01.
		if (fromDate != null) {
			// 以/为分割点
			String[] mStrings = fromDate.split("/");
			// 保证格式为 年/月/日
			if (mStrings.length == 3) {
				// 如果是 01 月 需要退到上一年
				if ("01".equals(mStrings[1])) {
					// 年份减一
					int previousYear = Integer.parseInt(mStrings[0]) - 1;
					// 月份设为12
					toDate = previousYear + "/12/" + mStrings[2];
				} else {
					// Subtracts one from the month and pads results below 10 with a zero, keeping
					// the day unchanged. For example, 2012/10/15 gives 2012/09/15, 2012/12/03
					// gives 2012/11/03, and 2012/03/31 gives 2012/02/31. A non-numeric year or
					// month throws NumberFormatException.
					int month = Integer.parseInt(mStrings[1]);
					String finalMonth = null;
					// 上一个月小于10时补0
					if (month - 1 < 10) {
						finalMonth = "0" + (Integer.parseInt(mStrings[1]) - 1);
					} else {
						finalMonth = (Integer.parseInt(mStrings[1]) - 1) + "";
					}
					toDate = mStrings[0] + "/" + finalMonth + "/" + mStrings[2];
				}
			}
		}
		return toDate;
	}

	/**
	 * 判知网络的连接状态
	 * @return
	 */
	public static boolean hasInternet(Activity activity) {
		// Returns true whenever an active network exists and reports available. Roaming and
		// non-roaming both lead to true, so only the null and availability checks decide the
		// result.
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if (info.isRoaming()) {
				// 漫游
				return true;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean fileIsExist(String strFile) {
		// Tests existence only, so a directory at the path also returns true.
		File f = new File(strFile);
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取相册绝对路径
	 * 
	 * @param activity
	 * @param uri
	 * @return
	 */
	public static String getAbsoluteImagePath(Activity activity, Uri uri) {
		String imagePath = null;
		// Queries only the image data column through the activity-managed cursor and reads the
		// first row after moveToFirst. It returns null when the query yields no cursor.
		Cursor cursor = activity.managedQuery(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imagePath = cursor.getString(column_index);
		}
		return imagePath;
	}

	/**
	 * 检查登陆页面输入信息正确性
	 * 
	 * @Return
	 */
	public static int CheckLoginEditMessage(String username, String password, 
			String ip, String port) {
		// Returns 0 when the username or password is empty, 1 when both are filled but the IP or
		// port is empty, and 2 when all four are filled. For example, a, b, an empty IP and 80
		// give 1. A null argument throws NullPointerException because equals is called on it.
		return
		// 用户名输入不为空
		username.equals("") || password.equals("")
				// IP输入不为空
				|| (ip.equals("") || port.equals("")) ? 
						// 任意一个输入框空，即信息输入错误
				username.equals("") || password.equals("") ? 0 : 1
				// 返回去说明信息输入不正确,0无用户名密码，1无IP:port
				: 2;// 返回2说明信息输入无误
	}

	/**
	 * 获取屏幕的宽和高
	 * 
	 * @param activity
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Point getWindowSize(Activity activity) {
		// Width and height are in pixels, taken from the default display's DisplayMetrics.
		Point outSize = new Point();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		outSize.x = dm.widthPixels;
		outSize.y = dm.heightPixels;
		// 窗口大小
		return outSize;
	}

	/**
	 * 判断wifi是否连接
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports only whether the Wi-Fi network itself is connected, not whether some other
		// network is active.
		NetworkInfo mWifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifiInfo.isConnected();
	}

	/**
	 * 判断wifi状态，如果关闭开启
	 */
	public static void WifiSet(Context context){
		// Only switches Wi-Fi on, never off; when it is already enabled nothing is called.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
		if (!wifiManager.isWifiEnabled()) {  
			wifiManager.setWifiEnabled(true);//开启wifi
		}
	}
	
	/**
	 * 根据规则过滤判断是否需要跟踪
	 * @param startTime 开始时间 HH:mm
	 * @param endTime 结束时间 HH:mm
	 * @param days 需要跟踪的星期
	 * @param userIds 用户id集合
	 * @return 是否需要跟踪
	 */
	public static boolean isTrack(String startTime, String endTime,
			String days, String userIds) {
		// Tracking holds only when the current time lies between start and end inclusive, today's
		// digit appears in days, and the user check below passes. Times compare as integers, so
		// 08:30 to 18:00 becomes 830 to 1800, and 12:15 becomes 1215 and passes. The day test is a
		// substring search, so days 12345 matches Monday's 1.
		String nowTime = EnvironmentChecker.getNowDate("HH:mm");
		boolean isTrack = true;
		boolean isWeek=false;
		isWeek=days.contains(EnvironmentChecker.getWeekOfDate(new Date())) ? true : false;
		isTrack = TimeChange(nowTime) > TimeChange(endTime) ? false : isWeek;
		isTrack = TimeChange(nowTime) < TimeChange(startTime) ? false : isTrack;
		// 跟踪人
		if (WiseApplication.getUserId() != null) {
			// The user check matches the id in userIds only where it is not part of a longer id.
			isTrack = containsId(userIds, WiseApplication.getUserId()) ? isTrack
					: false;
		} else {
			// With no logged-in user id the result is always false, whatever the time and day
			// rules gave.
			isTrack = false;
		}
		return isTrack;
	}
	
	/**
	 * 判断id是否作为完整的一项出现在ids中
	 */
	public static boolean containsId(String ids, String id) {
		// Pattern.quote keeps any regex characters in the id literal, and the lookarounds reject a
		// neighbouring letter, digit or underscore. In 12,345, id 12 matches but ids 2 and 34 do
		// not.
		return Pattern.compile("(?<!\\w)" + Pattern.quote(id) + "(?!\\w)")
				.matcher(ids).find();
	}

	/**
	 * 时间转换
	 */
	private static int TimeChange(String inTime) {
		// Drops colons and parses the rest, so 18:00 becomes 1800. Comparisons stay correct only
		// when both sides use the same zero-padded HH:mm form, and non-digit text throws
		// NumberFormatException.
		String time = inTime.replace(":", "");
		return Integer.parseInt(time);
	}
}
