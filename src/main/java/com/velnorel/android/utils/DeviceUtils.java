/*
 * Gathers facts about the app and the device: version name and code with hard-coded fallbacks, a
 * device ID, the wlan0 MAC, the current IP address, a process name from /proc and the screen
 * width. getDeviceId returns the model alone unless isInternalTest is set. In that case it returns
 * Build.SERIAL below Android 10, and from Android 10 on it returns the model joined by a dash to a
 * MAC. getIpAddress uses the interface scan of getLocalIpAddress when mobile data is connected,
 * and otherwise the WifiManager address converted by intToIp.
 */
package com.velnorel.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.velnorel.android.activity.WiseApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 获取设备的一些信息的工具类
 *
 * 1、获取设备ID
 * 2、获取屏幕宽度
 * 3、获取本机IP地址
 * 4、获取应用程序中进程列表的进程名
 *
 */
public class DeviceUtils {

	/** 使用SDK获取versionName、versionCode失败备选值 */
	private static String fallbackVersionName = "5.2.0_1839";
	private static int fallbackVersionCode = 1839;

	/**
	 * 获取应用程序版本(versionName)
	 *
	 * @return 当前应用的版本号
	 */
	public static String getVersionName(Context context){
		String version;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version =  fallbackVersionName;
		}
		return version;
	}

	public static int getVersionCode(Context context) {
		int versionCode;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionCode = fallbackVersionCode;
		}
		return versionCode;
	}


	/**
	 * 获取设备ID
	 *
	 * @return 设备ID
	 */
	public static String getDeviceId(boolean isInternalTest) {
		// MODEL is a static field; the Build instance only serves to read it.
		Build build = new Build();
		
		String deviceMode=build.MODEL;
		LogUtils.log("DeviceName", "");
		String serialNum = Build.SERIAL;
		
		String mac;
		// Outside internal tests the ID is the bare model, so every device of one model gets the
		// same ID.
		if(!isInternalTest){
			return deviceMode;
		}else{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// getMacAddress may return "unknown" or an empty string, and that value then
				// becomes the suffix after the model.
				mac=getMacAddress();
				//android10 不能序列号取设备号，用mac地址区分每台设备
				serialNum=getDeviceModel()+"-"+mac;
				String savedMac = WiseApplication.getInstance().getPushMsgPrefs().getString("MacAddress");
				// If the live MAC differs from the saved "MacAddress", the saved one wins so the
				// ID stays stable; with no saved value the live MAC is kept.
				if(!TextUtils.isEmpty(savedMac) && !mac.equals(savedMac)){
					serialNum=getDeviceModel()+"-"+savedMac;
				}
			}
		}

		return serialNum;
	}

	/**
	 * 获取设备型号
	 *
	 * @return 设备型号
	 */
	public static String getDeviceModel() {
		Build build = new Build();

		String deviceMode=build.MODEL;
		LogUtils.log("DeviceName", deviceMode);
		return deviceMode;
	}

	//获取Mac地址
	public static String getMacAddress() {
		// "unknown" is kept when no interface is named wlan0 or the enumeration throws. A wlan0
		// with no hardware address returns an empty string at once.
		String macSerial = "unknown";
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : interfaces) {
				if(nif.getName().equalsIgnoreCase("wlan0")){
					byte[] bytes = nif.getHardwareAddress();
					if (bytes == null) {
						return "";
					}

					StringBuilder mac = new StringBuilder();
					for (byte b : bytes) {
						// Each byte becomes two uppercase hex digits and a colon, so a byte of -1
						// gives FF. The trailing colon is removed after the loop.
						mac.append(String.format("%02X:", b));
					}

					if (mac.length() > 0) {
						mac.deleteCharAt(mac.length() - 1);
					}
					macSerial= mac.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macSerial;
	}


	/**
	 * 根据当前连接的是移动数据还是wifi获取设备的ip地址
	 */

	public static String getIpAddress(Context context) {
		String ip = "";

		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Mobile data is checked first, so when both links are up the result comes from the
		// interface scan, not from WifiManager.
		if (mobile != null && mobile.isConnected()) {
			// 获取 移动数据ip地址
			ip = getLocalIpAddress(context);
			LogUtils.d("getIpAddress", "本地ip----" + ip);
		} else if (wifi != null && wifi.isConnected()) {
				// 获取wifi ip地址
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int ipAddress = wifiInfo.getIpAddress();
				// WifiInfo packs the address with the first octet in the lowest byte, which is the
				// order intToIp reads.
				ip = DeviceUtils.intToIp(ipAddress);
				LogUtils.d("getIpAddress", "wifi_ip地址为----" + ip);
		}
		// An empty ip, whether no link is up or the lookup found nothing, becomes a fixed message
		// string.
		return StringUtils2.isEmpty(ip)?"未获取到IP地址":ip;
	}
	
	/**
	 * 遍历网络接口，返回第一个非回环的ipv4地址
	 *
	 * @return ip地址 ，为空的话再提示没有获取到ip地址
	 */

	public static String getLocalIpAddress(Context context) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					// IPv6 addresses fail isIPv4Address and are passed over. A SocketException
					// leads to the empty-string return.
					if (!addr.isLoopbackAddress()) {
						String add = addr.getHostAddress();
						if (InetAddressUtils.isIPv4Address(add)) {
							LogUtils.d("getLocIpAddress", "ipv4----" + add);
							return add;
						}
					}
				}
			}
		} catch (SocketException ex) {
			LogUtils.d("getLocIpAddress", ex.toString());
		}

		return "";
	}

	/**
	 * 将int形式的ip地址转换为点分十进制字符串
	 *
	 * @param i int形式的ip地址
	 * @return 点分十进制的ip地址
	 */

	public static String intToIp(int i) {
		StringBuilder buffer = new StringBuilder();
		
		// Reads the lowest byte first, so 0x04030201 gives 1.2.3.4. The & 0xFF mask keeps each
		// octet in 0 to 255 even though >> copies the sign bit of a negative i.
		buffer.append((i & 0xFF)).append(".");
		buffer.append((i >> 8 & 0xFF)).append(".");
		buffer.append((i >> 16 & 0xFF)).append(".");
		buffer.append((i >> 24 & 0xFF));
		return buffer.toString();
	}


	/**
	 * 获取应用程序中进程列表的进程名
	 *
	 * @return 本应用程序进程名：《application package name》
	 */
	public static String getProcessName(int pid) {

		BufferedReader reader = null;
		try {
			// cmdline separates its arguments with NUL characters. trim removes the trailing NUL
			// because it strips every char at or below a space, but NULs between arguments stay.
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			String processName = reader.readLine();
			if (!TextUtils.isEmpty(processName)) {
				processName = processName.trim();
			}
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		// Reached when opening or reading throws; the reader is closed in finally either way.
		return null;
	}
	
	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
