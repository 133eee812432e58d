/*
 * Static probes that report device state: memory, storage, battery, screen orientation, location,
 * root markers, network type and operator, and a recent logcat excerpt. Most probes catch their
 * exceptions and fall back to a default ("", 0, 0.5, false or null) instead of throwing. The only
 * shared state is the cached orientation: updateOrientation sets it, and getOrientation prefers it
 * over querying the display. Storage sizes are returned as decimal strings built with BigInteger.
 */
package com.quatadex.android.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.List;
import java.util.regex.Pattern;

public class DeviceInfo {

	/**
	 * Cached orientation code: 1 wider than tall, 2 taller than wide, 3 square. -1 means it was
	 * never set.
	 */
	private static int orientation = -1;

	public static long getAvailableMemory(Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return mi.availMem;
	}
	
	/**
	 * Reads only the first line of /proc/meminfo, strips every non-digit and appends "000". So
	 * "MemTotal: 3809036 kB" becomes "3809036000". If the file cannot be read, the result is just
	 * "000".
	 */
	public static String getTotalMemory() {
	    String result = "";
	    try {
	        BufferedReader br;
            FileReader fr = new FileReader("/proc/meminfo");
	        br = new BufferedReader(fr, 8192);
	        String contents = br.readLine();
	        result = Pattern.compile("[^0-9]").matcher(contents).replaceAll("");
	    } catch (IOException e) {
	        // No results
	    }
	    return result + "000";
	}

	/**
	 * Same coding as getScreenOrientation, e.g. 1080x1920 gives 2.
	 */
	public static void updateOrientation(int width, int height) {
		orientation = width > height ? 1 : height > width ? 2 : 3;
	}

	/**
	 * Passing a null receiver fetches the sticky battery broadcast without registering anything.
	 * The result is level/scale, e.g. 45/100 = 0.45. If either extra is missing or not positive,
	 * or anything throws, the default 0.5 is returned, so a true level of 0 also reads as 0.5.
	 */
	public static double getBatteryLevel(Context context) {

		double battery = 0.5;

		try {
			Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = batteryIntent.getIntExtra("level", -1);
			double scale = (double) batteryIntent.getIntExtra("scale", -1);
			if (level > 0 && scale > 0) {
				battery = level / scale;
			}
		} catch (Exception e) {

		}

		return battery;
	}

	public static String getTotalExternalStorage() {

		String total = "";

		try {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());

			// Multiplying as BigInteger keeps int overflow out of the product: 1,000,000 blocks of
			// 4096 bytes gives "4096000000".
			total = BigInteger.valueOf(stat.getBlockCount()).multiply(BigInteger.valueOf(stat.getBlockSize())).toString();

		}
		catch (Exception e) {
		
		}

		return TextUtils.isEmpty(total) ? "" : total;
	}

	public static String getAvailableExternalStorage() {

		String available = "";

		try {

			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());

			// Counts only blocks available to apps, which can be fewer than the free blocks.
			available = BigInteger.valueOf(stat.getAvailableBlocks()).multiply(BigInteger.valueOf(stat.getBlockSize())).toString();

		} catch (Exception e) {

		}

		return TextUtils.isEmpty(available) ? "" : available;
	}

	/**
	 * Both the charging and the full status count as charging. A missing status (-1) or any
	 * failure gives false.
	 */
	public static boolean isCharging(Context context) {

		boolean isCharging = false;

		try {
			Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

			isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);

		} catch (Exception e) {

		}

		return isCharging;
	}

	/**
	 * Reads the default display's current pixel size and returns 1, 2 or 3 for wider, taller or
	 * equal.
	 */
	public static int getScreenOrientation(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		display.getMetrics(metrics);

		return metrics.widthPixels > metrics.heightPixels ? 1 : metrics.heightPixels > metrics.widthPixels ? 2 : 3;
	}

	public static String getTotalDataStorage() {

		String total = "";

		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			total = BigInteger.valueOf(stat.getBlockCount()).multiply(BigInteger.valueOf(stat.getBlockSize())).toString();
		} catch (Exception e) {

		}

		return TextUtils.isEmpty(total) ? "" : total;
	}

	/**
	 * Queries the display only while updateOrientation has never been called.
	 */
	public static int getOrientation(Context context) {
		return (orientation != -1) ? orientation : getScreenOrientation(context);
	}

	public static String getAvailableDataStorage() {
		String available = "";
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());

			available = BigInteger.valueOf(stat.getAvailableBlocks()).multiply(BigInteger.valueOf(stat.getBlockSize())).toString();

		} catch (Exception e) {

		}
		return available;
	}

	/**
	 * Asks only enabled providers, walking the list from last to first, and returns the first
	 * non-null cached fix, which may be stale. A SecurityException from missing permission yields
	 * null, as does no provider having a fix.
	 */
	public static Location getLastKnownLocation(Context context) {

		Location location = null;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			List<String> providers = locationManager.getProviders(true);

			for (int i = providers.size() - 1; i >= 0; i--) {
				location = locationManager.getLastKnownLocation(providers.get(i));
				if (location != null) {
					break;
				}
			}
		} catch (SecurityException e) {
			location = null;
		}

		return location;
	}

	/**
	 * Reports root when a file named "su" exists in any listed directory. It checks existence
	 * only.
	 */
	public static boolean isRooted() {

		String[] paths = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };

		for (String path : paths) {
			if (new File(path + "su").exists()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Maps Wi-Fi to 1 and mobile subtypes to 2, 3 or 4 by generation. It returns 0 when
	 * disconnected, on any other transport, or for an unlisted mobile subtype.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo activeNetwork = getActiveNetworkInfo(context);
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		if (isConnected) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				switch (activeNetwork.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_GPRS:
					return 2; // 2g
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
					return 3; // 3g
				case TelephonyManager.NETWORK_TYPE_LTE:
					return 4; // 4g
				default:
					return 0;
				}
			}
		}
		return 0; // UNKNOWN
	}

	// Returns the last logcat lines (skipping the first two), Base64-encoded.
	public static String getLogcat() {
		String thelog = "";
		int linecnt = 0;
		Process process = null;
		BufferedReader bufferedReader = null;
		try {
			// -t 100 dumps the last 100 lines and exits instead of following; -v time adds a
			// timestamp to each line.
			process = Runtime.getRuntime().exec("logcat -t 100 -v time");

			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			StringBuilder log = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				linecnt++;
				if (linecnt > 2) {
					log.append(line);
					log.append("\n");
				}
			}

			// Base64.DEFAULT inserts line breaks into the output. On a read failure the method
			// returns "".
			thelog = Base64.encodeToString(log.toString().getBytes("UTF-8"), Base64.DEFAULT);

		} catch (IOException e) {

		} finally {
			// exitValue throws IllegalThreadStateException while the process still runs; only then
			// is it destroyed.
			if (process != null) {
				try {
					try {
						process.exitValue();
					} catch (IllegalThreadStateException e) {
						process.destroy();
					}
				} catch (Exception e2) {

				}
			}

			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (Exception e2) {

				}
			}
		}
		return thelog;
	}

	/**
	 * Returns null when there is no active network or the lookup throws.
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo activeNetwork = null;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			activeNetwork = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {
		}
		return activeNetwork;
	}

	/**
	 * Builds "transport/subtype", with 1 for Wi-Fi and 0 for any other transport, e.g. "0/13" for
	 * mobile subtype 13. Returns "" when not connected.
	 */
	public static String getNetworkState(Context context) {
		NetworkInfo activeNetwork = getActiveNetworkInfo(context);
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		if (isConnected) {
			int offset = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? 1:0;
			return offset + "/" + activeNetwork.getSubtype();
		}
		return "";
	}

	/**
	 * Returns the operator code, or "0" when it is null or empty.
	 */
	public static String getNetworkOperator(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String networkOperator = manager.getNetworkOperator();

		if (networkOperator != null && !networkOperator.equals("")) {
			return networkOperator;
		}

		return "0";
	}
}
