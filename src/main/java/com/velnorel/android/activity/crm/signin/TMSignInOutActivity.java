/*
 * Runs the attendance screen: it first asks the server whether the user next needs to check in or
 * check out, then starts device location and shows a server-hosted map page in a web view. Each
 * fix goes through refreshMapView, which loads or updates the map, posts the position for reverse
 * geocoding, and posts it again to learn the schedule id and whether the spot counts as valid. The
 * check button opens a remark dialog whose note is sent with the stored position and schedule id.
 * A success reply flips between check-in and check-out and records the result in shared
 * preferences.
 */
package com.velnorel.android.activity.crm.signin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.account.AccountHomePageActivity;
import com.velnorel.android.widget.WiseWebView;

import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;


import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.DateUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;

import com.velnorel.android.utils.http.WiseResponseHandler;

import com.velnorel.android.utils.i18n.LanguageManager;

import navigation.MapNavigator;

/**
 * Click events from the title bar and the three tab views arrive at onClick. initLocation
 * registers this activity as the web view listener, so page-finished events drive marker drawing.
 */
public class TMSignInOutActivity extends BaseActivity implements
		WiseWebView.WebViewListener {

	private ImageView backButton;
	private TextView titleText;
	private ImageView settingsButton;
	private LinearLayout inquireContainer;
	private LinearLayout contentContainer;
	private LinearLayout mapContainer;
	private WiseWebView mapWebView;
	private TextView inquireTab;
	private TextView checkButton;
	private TextView analysisTab;
	private TextView addressText;
	private TextView currentPlaceLabel;
	private TextView locationText;
	private TextView locationLabel;
	private TextView statusText;
	private TextView statusLabel;

	/**
	 * Latest fix. It stays null until requestLocation finds a last-known one or the listener
	 * delivers one, and refreshMapView does nothing while it is null.
	 */
	private Location currentLocation;
	/**
	 * Text from the reverse geocoder reply, or the fixed fallback text when the reply has no
	 * usable address. It is null before the first reply, which is why refreshMapView builds its
	 * URL two ways.
	 */
	private String address;
	/**
	 * Copied from currentLocation in refreshMapView and read by the geocode, lookup and submit
	 * requests, so all of them use the fix of that refresh.
	 */
	private double latitude;
	private double longitude;
	private String mapUrl;
	/**
	 * Set when the attendance lookup reply carries an error, and cleared when a reply with a class
	 * name has none. onCheckButtonClick uses it to choose between a dialog and a toast.
	 */
	private boolean alreadySignedIn = false;
	/**
	 * Reset to false at the start of every lookup reply. It is set when a reply without a class
	 * name has an error, or when one with a class name has an errorType.
	 */
	private boolean hasAttendanceError = false;
	private String errorMessage;
	/**
	 * Server error category, kept between replies. The values privilege and NoRules stop
	 * onCheckButtonClick from opening the dialog.
	 */
	private String errorType = "";
	/**
	 * Filled from the lookup reply's attendanceSchedule value. submitAttendance refuses to post
	 * while this is null or empty.
	 */
	private String attendanceScheduleId = "";
	private String addressName;
	private String attendanceError;
	/**
	 * Becomes true on the first finished page load. After that, location changes redraw markers
	 * instead of only storing the fix.
	 */
	private boolean mapLoaded = false;
	/**
	 * True when the next action is check-in. checkSignStatus chooses it and each successful submit
	 * flips it; it selects type 0 or 1 for both the lookup and the submit.
	 */
	private boolean isCheckIn = true;

	/**
	 * Created once and shared by initLocation and onResume, which register it under the name the
	 * page script calls.
	 */
	private JavaScriptBridge jsBridge;
	private EditText remarkInput;

	/**
	 * Active tab: 0 is analysis, 1 is the map with the check button, 2 is inquiry. Only switchTab
	 * changes it.
	 */
	public int currentTab = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tm_sign_in_out);
		initViews();
		// The sign-state request must come first, because its reply, whether success or failure,
		// is what calls initLocation and starts location and the map.
		checkSignStatus();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registers the saved listener. Before initLocation has run there is no listener and
		// this does nothing.
		resumeLocationUpdates();

		if (mapWebView != null) {
			mapWebView.onResume();
			if (jsBridge == null) {
				jsBridge = new JavaScriptBridge();
			}
			// Re-added here because onPause removes it, so the page can reach the bridge again
			// after the screen returns.
			mapWebView.addJavascriptInterface(jsBridge, "javaScriptObject");
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// While paused, location updates stop and the page loses the bridge; onResume restores
		// both.
		pauseLocationUpdates();
		if (mapWebView != null) {
			mapWebView.removeJavascriptInterface("javaScriptObject");
			mapWebView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		if (mapWebView != null) {
			// Blanks the page, drops its history and detaches the view before destroy. The cast
			// requires the view's parent to be a LinearLayout.
			mapWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			mapWebView.clearHistory();
			((LinearLayout) mapWebView.getParent()).removeView(mapWebView);
			mapWebView.destroy();
			// Clearing the field lets late network callbacks, which check for null, skip the map.
			mapWebView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.image_left_button);
		titleText = (TextView) findViewById(R.id.text_title);
		settingsButton = (ImageView) findViewById(R.id.image_right_button);
		inquireContainer = (LinearLayout) findViewById(R.id.linear_inquire_panel);
		contentContainer = (LinearLayout) findViewById(R.id.linear_content_panel);
		mapContainer = (LinearLayout) findViewById(R.id.linear_mapview_panel);
		mapWebView = (WiseWebView) findViewById(R.id.webview_tm_signinout);
		inquireTab = (TextView) findViewById(R.id.text_inquire_groupbussiness);
		checkButton = (TextView) findViewById(R.id.text_inquire_yesterday);
		analysisTab = (TextView) findViewById(R.id.text_inquiry_nextday);
		addressText = (TextView) findViewById(R.id.text_tm_signinout_address);
		currentPlaceLabel = (TextView) findViewById(R.id.text_tm_signinout_current_place);
		locationText = (TextView) findViewById(R.id.text_tm_signinout_location_status);
		locationLabel = (TextView) findViewById(R.id.text_tm_signinout_location_text);
		statusText = (TextView) findViewById(R.id.text_tm_signinout_sign_status);
		statusLabel = (TextView) findViewById(R.id.text_tm_signinout_sign_status_text);

		currentPlaceLabel.setText(LanguageManager.get("currentPlace"));
		statusLabel.setText(LanguageManager.get("attendanceStatus"));
		titleText.setText(LanguageManager.get("attendance"));
		analysisTab.setText(LanguageManager.get("attendanceAnaysis"));
		inquireTab.setText(LanguageManager.get("attendanceInquire"));

		// The activity is the listener for all five views, and onClick dispatches by view id.
		backButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		inquireTab.setOnClickListener(this);
		checkButton.setOnClickListener(this);
		analysisTab.setOnClickListener(this);

	}

	/**
	 * 按钮点击事件的回调函数
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.image_left_button:
			finish();
			break;
		case R.id.image_right_button:
			Intent intent = new Intent();
			intent.setClass(this,
					SignFragmentSignSettingActivity.class);
			startActivity(intent);
			break;
		// Inquiry tab: builds a fresh SignSearchView on each click, puts it in place of the
		// content panel's children, hides the map and selects tab 2.
		case R.id.text_inquire_groupbussiness:
			SignSearchView inquiryView = new SignSearchView(
					TMSignInOutActivity.this);
			View inquiryContent = inquiryView.getRootView();
			contentContainer.removeAllViews();
			contentContainer.addView(inquiryContent);
			mapWebView.setVisibility(View.GONE);
			mapContainer.setVisibility(View.GONE);
			contentContainer.setVisibility(View.VISIBLE);
			switchTab(2);
			break;
		// Analysis tab: the same swap with SignAnalysisFragment, selecting tab 0.
		case R.id.text_inquiry_nextday:
			SignAnalysisFragment analysisView = new SignAnalysisFragment(
					TMSignInOutActivity.this);
			View analysisContent = analysisView.getRootView();
			contentContainer.removeAllViews();
			contentContainer.addView(analysisContent);
			mapWebView.setVisibility(View.GONE);
			mapContainer.setVisibility(View.GONE);
			contentContainer.setVisibility(View.VISIBLE);
			switchTab(0);
			break;
		case R.id.text_inquire_yesterday:
			// The check button doubles as the map tab. On tab 1 it starts signing; from any other
			// tab it only brings the map back and relabels itself through switchTab(1).
			if (currentTab == 1) {
				onCheckButtonClick();
			} else {
				mapWebView.setVisibility(View.VISIBLE);
				mapContainer.setVisibility(View.VISIBLE);
				contentContainer.setVisibility(View.GONE);
				switchTab(1);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onPageStarted() {

	}

	@Override
	public void onPageFinished(WebView view) {
		// Runs after each load, including the reload reverseGeocode makes once the address is
		// known. Refreshing with false then draws markers by script instead of loading again,
		// which ends the cycle.
		mapLoaded = true;
		refreshMapView(false);
	}

	/**
	 * 刷新地图相关信息
	 */
	private void refreshMapView(boolean isLoadMap) {
		// Without a fix, nothing is built or sent.
		if (currentLocation != null) {
			latitude = currentLocation.getLatitude();
			longitude = currentLocation.getLongitude();
			// The address parameter is added only after a geocode reply has set it, and it is
			// URL-encoded so spaces or ampersands keep the query intact. Example: lng 121.5 and
			// lat 31.2 with no address give /map?lng=121.5&lat=31.2&mobileToken= plus the token,
			// after the server URL.
			if (address != null) {
				addressText.setText(address);
				mapUrl = WiseApplication.getServerUrl() + "/map?lng="
						+ longitude + "&lat="
						+ latitude + "&address=" + Uri.encode(address)
						+ "&mobileToken=" + WiseApplication.getMobileToken();
			} else {
				mapUrl = WiseApplication.getServerUrl() + "/map?lng="
						+ longitude + "&lat="
						+ latitude + "&mobileToken="
						+ WiseApplication.getMobileToken();
			}
			// Only calls from initLocation pass true; they copy cookies for the URL into the web
			// view and load the page. Later calls leave the page as it is.
			if (isLoadMap) {
				mapWebView.syncCookie(this, mapUrl);
				mapWebView.loadUrl(mapUrl);
			}
			// Both requests run on every refresh, so each location change geocodes again and
			// checks the attendance site again.
			reverseGeocode(isLoadMap);
			loadAttendanceStatus();
		}
	}

	@Override
	public void onPageError() {

	}

	@Override
	public void onTitleChanged(String message) {

	}

	/**
	 * 检查定位权限，有权限则开始定位并加载地图
	 */
	private void initLocation() {
		// The sign state can come back after the user left: onDestroy has dropped the web view.
		if (mapWebView == null) {
			return;
		}
		// Labels follow the sign state that checkSignStatus has just decided.
		updateCheckLabels();
		// Either permission lets setup continue, but only fine location is requested, with code 1.
		// Once it is granted, onRequestPermissionsResult comes back here.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat
						.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					1);
			return;
		}
		// The returned last-known fix, which may be null, becomes the starting location; later
		// fixes arrive through the listener.
		currentLocation = requestLocation(this, new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				System.out.println("==onLocationChanged==");
				if (location != null) {
					currentLocation = location;
					// Before the page has finished loading once, a new fix is only stored, and
					// onPageFinished picks it up.
					if (mapLoaded && mapWebView != null) {
						refreshMapView(false);
					}
				}
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		});
		if (jsBridge == null) {
			jsBridge = new JavaScriptBridge();
		}

		// 添加游览器和Javascript代码交互
		mapWebView.addJavascriptInterface(jsBridge, "javaScriptObject");
		// 设置WebView事件监听
		mapWebView.setOnWebViewListener(this);
		// Loads the map for the current fix.
		refreshMapView(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, and codes 1 and 2 are handled the same way.
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// This second pass through initLocation clears the permission check and starts
			// location.
			initLocation();
		} else if (requestCode == 2 && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			initLocation();
		}
	}

	/**
	 * Sets the button text and the point label from isCheckIn. switchTab(1) also calls this when
	 * returning to the map.
	 */
	private void updateCheckLabels() {
		if (isCheckIn) {
			checkButton.setText(LanguageManager.get("checkIn"));
			locationLabel.setText(LanguageManager.get("checkInPoint") + ":");
		} else {
			checkButton.setText(LanguageManager.get("checkOut"));
			locationLabel.setText(LanguageManager.get("checkOutPoint") + ":");
		}
	}

	/**
	 * 签到/签退
	 */
	private void submitAttendance(String note) {
		RequestParams params = new RequestParams();
		// The schedule id comes only from an attendance lookup reply; without one, nothing is
		// sent.
		if (attendanceScheduleId == null || "".equals(attendanceScheduleId)) {
			ToastUtils.show(this,
					LanguageManager.get("AttendanceCannotBePerformed"));
			return;
		}

		params.put("attendanceScheduleId", attendanceScheduleId);

		// Check-in sends type 0 with on-prefixed keys, and check-out sends type 1 with
		// off-prefixed keys. The coordinate pair puts latitude first: 31.2 and 121.5 give
		// "31.2,121.5".
		if (isCheckIn) {
			params.put("type", "0");
			params.put("onPosition", address);
			params.put("onLngLat", latitude + "," + longitude);
			params.put("workOnDesc", note);
		} else {
			params.put("type", "1");
			params.put("offPosition", address);
			params.put("offLngLat", latitude + "," + longitude);
			params.put("workOffDesc", note);
		}
		ApiClient.post("mobileAttendance/attendance",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String result) {
						// A reply that is not JSON counts as a failure.
						if (!JsonUtils.isJson(result)) {
							ToastUtils.show(
									TMSignInOutActivity.this,
									LanguageManager.get("failedToSignInOrSignOut"));
							return;
						}
						// An error reply shows the server's own text. If that text cannot be
						// parsed, only the stack trace is printed.
						if (JsonUtils.hasError(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String errorMsg = jsonObject.getString("error");
								ToastUtils.show(
										TMSignInOutActivity.this, errorMsg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if("".equals(result)||"{}".equals(result)){
							
						} else if (JsonUtils.has(result, "success")) {
							// Client time, formatted here and parsed again in saveSignInTime.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date date = new Date();
							String format = sdf.format(date);

							if (isCheckIn) {
								ToastUtils.show(
										TMSignInOutActivity.this,
										LanguageManager.join("checkIn", "success"));
								saveSignInTime(format);
								isCheckIn = false;
								checkButton.setText(LanguageManager
										.get("checkOut"));
							} else {
								ToastUtils.show(
										TMSignInOutActivity.this,
										LanguageManager.join("checkOut", "success"));
								resetSignOutPreference();
								isCheckIn = true;
								checkButton.setText(LanguageManager
										.get("checkIn"));
							}
						} else {
							ToastUtils
									.show(TMSignInOutActivity.this,
											LanguageManager.get("failedToSignInOrSignOut"));
						}
					}
				});
	}

	/**
	 * Stores the check-in clock time and flags that a check-out is pending. Hour and minute come
	 * from the parsed date in the device zone and are set on a calendar for now, switched to
	 * GMT+8, with seconds and milliseconds zeroed. Example: a check-in at 09:30:47 stores the
	 * millis of 09:30:00.000 GMT+8 on the current GMT+8 date.
	 */
	private void saveSignInTime(String dateStr) {
		Date date = DateUtils.parseDateTime(dateStr);
		int minutes = date.getMinutes();
		int hours = date.getHours();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		cal.set(Calendar.MINUTE, minutes);
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		long timeInMillis = cal.getTimeInMillis();
		// Mode 0 keeps the file private to the app, and commit writes before returning.
		SharedPreferences preferences = getSharedPreferences("noteSwitchDate",
				0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isSave", true);
		editor.putBoolean("isNeedSignOut", true);
		editor.putLong("signInLongTime", timeInMillis);
		editor.commit();
	}

	/**
	 * After a successful check-out this clears only the pending check-out flag; the stored
	 * check-in time and isSave stay.
	 */
	private void resetSignOutPreference() {
		SharedPreferences preferences = getSharedPreferences("noteSwitchDate",
				0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isNeedSignOut", false);
		editor.commit();
	}

	/**
	 * 根据经纬度查询地址
	 */
	private void reverseGeocode(final boolean isLoadMap) {
		RequestParams params = new RequestParams();
		params.put("lat", latitude);
		params.put("lng", longitude);
		ApiClient.post("map/inverseGeocoder",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String result) {
						// The fallback text is set first, so a reply without status 0 and a result
						// still shows an address.
						address = "未知地址";
						if (JsonUtils.has(result, "status")
								&& "0".equals(JsonUtils.getString(result,
										"status"))) {
							// The result value is parsed as a JSON object and its
							// formatted_address is taken; optString yields an empty string when
							// that key is absent.
							if (JsonUtils.has(result, "result")) {
								String jsonResult = JsonUtils.getString(result,
										"result");
								try {
									JSONObject jsonObject = new JSONObject(
											jsonResult);
									String formatted_address = jsonObject
											.optString("formatted_address");
									address = formatted_address;
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
						addressText.setText(address);
						// The screen may have been destroyed while the request ran.
						if (mapWebView == null) {
							return;
						}

						// On the first refresh, the page is reloaded with the address in its URL.
						// That load fires onPageFinished and a second refresh with false.
						if (isLoadMap) {
							mapUrl = WiseApplication.getServerUrl() + "/map?lng="
									+ longitude + "&lat="
									+ latitude + "&address=" + Uri.encode(address)
									+ "&mobileToken=" + WiseApplication.getMobileToken();
							mapWebView.loadUrl(mapUrl);
						} else {
							// Otherwise, existing overlays are cleared and a labelled marker is
							// placed at the device position, longitude first.
							mapWebView.evaluateJavascript(
									"javascript:WMap.call('clearOverLays')",
									new ValueCallback<String>() {
										@Override
										public void onReceiveValue(String value) {
											LogUtils.debug("onReceiveValue",
													value);
										}
									});
							// 地址作为JS字符串字面量传入，需转义
							mapWebView
									.evaluateJavascript(
											"javascript:WMap.functions.addMarkerWithLabel("
													+ longitude + "," + latitude
													+ "," + JSONObject.quote(address) + ")",
											new ValueCallback<String>() {
												@Override
												public void onReceiveValue(
														String value) {
													LogUtils.debug(
															"onReceiveValue",
															value);
												}
											});
						}

					}

					// Nothing here updates the address text, so it keeps whatever it showed
					// before.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
					}
				});
	}

	/**
	 * 查询考勤及判断是否在考勤范围
	 */
	private void loadAttendanceStatus() {
		RequestParams params = new RequestParams();
		// The type sent matches the action the button will perform.
		if (isCheckIn) {
			params.put("type", "0");
		} else {
			params.put("type", "1");
		}
		params.put("locationLat", latitude);
		params.put("locationLng", longitude);
		ApiClient.post("mobileAttendance/initView",
				params, new WiseResponseHandler() {
					@Override
					public void onSuccess(String result) {
						// Every reply starts out with no error. The schedule id, by contrast,
						// keeps its previous value unless this reply carries one.
						hasAttendanceError = false;
						boolean classNameBoolean = JsonUtils.has(result,
								"className");
						boolean attendanceScheduleBoolean = JsonUtils.has(result,
								"attendanceSchedule");
						String className = "";
						if (classNameBoolean)
							className = JsonUtils.getString(result, "className");
						if (attendanceScheduleBoolean) {
							String attendanceScheduleStr = JsonUtils.getString(result,
									"attendanceSchedule");
							attendanceScheduleId = attendanceScheduleStr;
						}
						// Without a class name, the reply is acted on only when it carries an
						// error.
						if (!classNameBoolean || "".equals(className)) {
							if (JsonUtils.hasError(result)) {
								hasAttendanceError = true;
								alreadySignedIn = true;

								errorMessage = JsonUtils.getString(result, "error");

								// flag decides whether the error means the position is invalid. A
								// non-empty error sets it, but an address-error key overrides it,
								// and only the string "true" keeps it set. Example: error text
								// with address-error "false" and an addressName present still
								// draws the site as effective after the warning toast.
								boolean flag = false;
								if (errorMessage != null
										&& !"".equals(errorMessage)) {
									flag = true;
								}
								if (JsonUtils.has(result, "address-error")) {
									String addressError = JsonUtils.getString(result,
											"address-error");
									if (addressError != null
											&& "true".equals(addressError)) {
										flag = true;
									} else {
										flag = false;
									}
								}
								ToastUtils.showWarning(
										TMSignInOutActivity.this,
										errorMessage);
								// Invalid position: the error text takes the place of the site
								// name, and the status turns bold red.
								if (flag
										|| !JsonUtils.has(result,
												"addressName")) {
									locationText.setText(errorMessage);
									statusText.setTextColor(Color
											.parseColor("#F54A26"));
									statusText.getPaint().setFakeBoldText(true);
									statusText.setText(LanguageManager
											.get("invalid"));
								} else {
									addressName = JsonUtils.getString(result,
											"addressName");
									String attendancelat = JsonUtils.getString(result,
											"attendancelat");
									String attendancelng = JsonUtils.getString(result,
											"attendancelng");
									addMapMarker(
											addressName, attendancelat, attendancelng);
								}

							}
						} else {
							new JSONTokener(result);
							// With a class name present, an errorType marks the lookup as failed
							// and records the category that onCheckButtonClick checks.
							if (JsonUtils.has(result, "errorType")) {
								hasAttendanceError = true;
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									errorType = jsonObject.getString("errorType");
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Same decision as above, but address-error is read with getBoolean. A
							// JSONException from that read skips both the toast and the screen
							// update; one from the addressName or coordinate reads skips only the
							// marker.
							if (JsonUtils.hasError(result)) {
								alreadySignedIn = true;
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									attendanceError = jsonObject
											.getString("error");
									boolean isAddressError = false;

									if (attendanceError != null
											&& !"".equals(attendanceError)) {
										isAddressError = true;
									}

									if (JsonUtils.has(result, "address-error")) {
										isAddressError = jsonObject
												.getBoolean("address-error");
									}
									ToastUtils.showWarning(
											TMSignInOutActivity.this,
											attendanceError);
									if (isAddressError
											|| !JsonUtils.has(result,
													"addressName")) {
										locationText.setText(attendanceError);
										statusText.setTextColor(Color
												.parseColor("#F54A26"));
										statusText.getPaint().setFakeBoldText(
												true);
										statusText.setText(LanguageManager
												.get("invalid"));
									} else {
										addressName = jsonObject.getString("addressName");
										String attendancelat = jsonObject.getString("attendancelat");
										String attendancelng = jsonObject.getString("attendancelng");
										addMapMarker(
												addressName, attendancelat, attendancelng);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								// No error: the user may sign, and the attendance site is drawn
								// from addressName and its coordinates. A missing key leaves the
								// screen untouched.
								alreadySignedIn = false;

								try {
									JSONObject jsonObject = new JSONObject(
											result);
									addressName = jsonObject.getString("addressName");
									String attendancelat = jsonObject.getString("attendancelat");
									String attendancelng = jsonObject.getString("attendancelng");
									addMapMarker(
											addressName, attendancelat, attendancelng);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}

					}
				});
	}

	/**
	 * 添加地图位置
	 */
	private void addMapMarker(String addressName, String attendancelat,
			String attendancelng) {
		// Marks the position effective in the theme colour and, if the page still exists, draws
		// the attendance site. Longitude goes first and the name is quoted into a JS string
		// literal.
		locationText.setText(addressName);
		statusText.setText(LanguageManager.get("effective"));
		statusText.setTextColor(getResources().getColor(
				R.color.P1Base));
		if (mapWebView == null) {
			return;
		}
		mapWebView.evaluateJavascript(
				"javascript:WMap.functions.addMarkerWithLabel(" + attendancelng
						+ "," + attendancelat + "," + JSONObject.quote(addressName) + ")",
				new ValueCallback<String>() {

					@Override
					public void onReceiveValue(String value) {
						LogUtils.debug("onReceiveValue", value);
					}
				});
	}

	/**
	 * 刷新标签
	 */
	private void switchTab(int mode) {
		// Tabs 0 and 2 relabel the check button as the general attendance tab and highlight their
		// own tab. Tab 1 restores the check-in or check-out label and greys both other tabs.
		if (mode == 0) {
			checkButton.setText(LanguageManager.get("attendance"));
			analysisTab.setTextColor(getResources().getColor(
					R.color.P1GrayIII));
			inquireTab.setTextColor(getResources().getColor(R.color.P7GrayII));
		} else if (mode == 1) {
			updateCheckLabels();
			analysisTab.setTextColor(getResources().getColor(R.color.P7GrayII));
			inquireTab.setTextColor(getResources().getColor(R.color.P7GrayII));
		} else if (mode == 2) {
			checkButton.setText(LanguageManager.get("attendance"));
			analysisTab.setTextColor(getResources().getColor(R.color.P7GrayII));
			inquireTab.setTextColor(getResources().getColor(R.color.P1GrayIII));
		}
		currentTab = mode;
	}

	/**
	 * 设置dialog宽度
	 */
	public static void setDialogWidth(Dialog dialog, Context context) {
		// Sizes the dialog to 80% of the display width, truncated, so a 1080-pixel display gives
		// 864. The context must be an Activity for the cast.
		Window window = dialog.getWindow();
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		int width = display.getWidth();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = (int) (width * 0.8);
		window.setAttributes(attributes);
	}

	/**
	 * 签到弹出框
	 */
	private void showRemarkDialog(final boolean isWarn) {
		// Builds the confirmation dialog. isWarn marks abnormal attendance, for which a note is
		// required.
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.custom_tm_signinout_panel, null);

		TextView promptLabel = (TextView) dialogView
				.findViewById(R.id.text_tm_signinout_title);
		// Kept in a field, and each call replaces it with the new dialog's input.
		remarkInput = (EditText) dialogView
				.findViewById(R.id.edit_tm_signinout_input);
		TextView cancelBtn = (TextView) dialogView
				.findViewById(R.id.text_tm_signinout_cancel);
		TextView okBtn = (TextView) dialogView
				.findViewById(R.id.text_tm_signinout_ok);
		LinearLayout linearLayout = (LinearLayout) dialogView
				.findViewById(R.id.linear_tm_signinout_panel);

		promptLabel.setText(LanguageManager.get("makeSureToSignInOrSignOut"));

		if (isWarn) {
			remarkInput.setHint(LanguageManager
					.get("abnormalAttendancePleaseAddNote"));
		} else {
			remarkInput.setHint(LanguageManager.get("remarks"));
		}

		final Dialog dialog = new Dialog(this,
				R.style.Theme_wise_cloud_android_TransparentDialog);
		dialog.setCanceledOnTouchOutside(false);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String noteString = remarkInput.getText().toString();
				// A non-empty note is always sent. An empty one is sent only when isWarn is false;
				// otherwise a toast asks for a note and the dialog stays open.
				if (!"".equals(noteString)) {
					dialog.dismiss();
					submitAttendance(noteString);
				} else {
					if (isWarn) {
						Toast.makeText(
								TMSignInOutActivity.this,
								LanguageManager
										.get("abnormalAttendanceNeedAddNote"),
								Toast.LENGTH_SHORT).show();
					} else {
						dialog.dismiss();
						submitAttendance(noteString);
					}
				}

			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The inner panel is added as content at full size, and then the window is narrowed to 80%
		// of the screen.
		dialog.addContentView(linearLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setDialogWidth(dialog, this);
		// Not shown while the activity is finishing, because its window is going away.
		if (!isFinishing()) {
			dialog.show();
		}

	}

	/**
	 * JsBridge
	 */
	public class JavaScriptBridge {

		/**
		 * Called by page script on a WebView background thread, not the UI thread. It opens the
		 * account home page read-only for the given id and name.
		 */
		@JavascriptInterface
		public void showDetailCustomer(String accountId, String accountName) {
			Intent intent = new Intent(TMSignInOutActivity.this,
					AccountHomePageActivity.class);
			intent.putExtra("accountId", accountId);
			intent.putExtra("accountName", accountName);
			intent.putExtra("pageStatus", "READONLYPAGE");
			startActivity(intent);
		}

		/**
		 * Passes the tapped point's coordinates and city to MapNavigator; addressTitle is not
		 * used.
		 */
		@JavascriptInterface
		public void goToThirdMapNavigation(String addressTitle, double latitude,
				double longitude, String city) {
			MapNavigator.navigate(TMSignInOutActivity.this,
					latitude, longitude, city);

		}
	}

	/**
	 * 检查是否签到过
	 */
	private void checkSignStatus() {
		// The request carries no parameters.
		ApiClient.post("mobileAttendance/checkSign",
				null, new WiseResponseHandler() {
					@Override
					public void onSuccess(String result) {
						// An error reply defaults to check-in, the same as a failure does.
						if (JsonUtils.hasError(result)) {
							isCheckIn = true;
							checkButton.setText(LanguageManager
									.get("checkIn"));
						} else if (JsonUtils.has(result, "sign")) {
							String hasSign = JsonUtils.getString(result, "sign");
							// Any other sign value leaves isCheckIn as it was, which is true on
							// the first load.
							if ("need-signIn".equals(hasSign)) {
								isCheckIn = true;
								checkButton.setText(LanguageManager
										.get("checkIn"));
							} else if ("need-signBack".equals(hasSign)) {
								isCheckIn = false;
								checkButton.setText(LanguageManager
										.get("checkOut"));
							}

						}
						// initLocation runs after either outcome, so location and the map always
						// wait for this reply.
						initLocation();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						isCheckIn = true;
						checkButton.setText(LanguageManager.get("checkIn"));

						initLocation();
					}

				});
	}

	/**
	 * Kept so that pause and resume can remove and re-add the same listener. The first
	 * requestLocation call sets it.
	 */
	private LocationListener locationUpdatesListener;

	/**
	 * Registers the listener for fixes from the device's location providers and returns the last
	 * known fix, or null when there is none yet.
	 */
	private Location requestLocation(Context context, LocationListener listener) {
		locationUpdatesListener = listener;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			// getProviders(true) lists only enabled providers. Each one gets updates every 5000 ms
			// with no minimum distance, and the newest last-known fix by timestamp wins: a GPS fix
			// at time 100 and a network fix at 120 return the network one.
			for (String provider : manager.getProviders(true)) {
				manager.requestLocationUpdates(provider, 5000, 0, listener);
				Location known = manager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			}
		} catch (SecurityException e) {
			// A missing permission is only logged, and the result stays null or holds whatever was
			// found before the exception.
			LogUtils.debug("requestLocation", e.toString());
		}
		return last;
	}

	/** Stops the fixes while the screen is paused. */
	private void pauseLocationUpdates() {
		if (locationUpdatesListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE))
					.removeUpdates(locationUpdatesListener);
		}
	}

	/** Takes the fixes up again when the screen comes back. */
	private void resumeLocationUpdates() {
		if (locationUpdatesListener != null) {
			// Registers again with every enabled provider; the returned fix is ignored.
			requestLocation(this, locationUpdatesListener);
		}
	}

	/**
	 * 签到按钮click回调
	 */
	public void onCheckButtonClick() {
		// A failed lookup is checked first. privilege and NoRules only show a toast; any other
		// error opens the note-required dialog and shows the error text, or the repeated-sign
		// message when that text is empty.
		if (hasAttendanceError) {
			if ("privilege".equals(errorType)) {
				Toast.makeText(TMSignInOutActivity.this,
						LanguageManager.get("permissionDenied"), Toast.LENGTH_SHORT).show();
			} else if ("NoRules".equals(errorType)) {
				Toast.makeText(TMSignInOutActivity.this,
						LanguageManager
								.get("AttendanceCannotBePerformed"),
						Toast.LENGTH_SHORT).show();
			} else {
				showRemarkDialog(true);
				if (errorMessage == null || "".equals(errorMessage)) {
					Toast.makeText(
							TMSignInOutActivity.this,
							LanguageManager
									.get("cannotSignInOrSignOutRepeatedly"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TMSignInOutActivity.this, errorMessage, Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else if (alreadySignedIn) {
			// Otherwise, a lookup error whose text contains the localized already-signed-in phrase
			// is only shown as a toast; any other error text opens the note-required dialog.
			if (!attendanceError.contains(LanguageManager
					.get("haveAlreadySignedIn"))) {
				showRemarkDialog(true);
			} else {
				Toast.makeText(this, attendanceError, Toast.LENGTH_SHORT).show();
			}

		} else {
			// A clean lookup opens the dialog with an optional note.
			showRemarkDialog(false);
		}
	}

}
