/*
 * Runs a sign-in or sign-out screen backed by the Baidu map and location SDKs, and it must be
 * built with an Activity as its context. The constructor inflates the layout, starts a Baidu
 * LocationClient and arms a 6-second timer that restarts it through the handler. Each good fix
 * stops the client and posts it to mobileAttendance/initView. That response sets the shared flags
 * (restricted, abnormal, errorType, attendanceScheduleId, useAttendanceApi), marks the attendance
 * point on the map, or falls back to the older mobileApp/mobileAttendance endpoint. A sign action
 * opens a note dialog and posts the attendance to one of the two endpoints; success flips
 * attendanceType and updates SharedPreferences. When the Baidu fix fails, the last fix from the
 * Android LocationManager, reverse-geocoded, feeds the same initView request.
 */
package com.velnorel.android.activity.crm.signin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Nothing in this class stops the restart timer or the system location listener by itself;
 * cancelRestartTimer and removeSystemLocationUpdates are the public ways to do so.
 */
public class SignInView {

	/**
	 * Content view of the most recent info window; createPopView builds a new one on every
	 * showInfoWindow call.
	 */
	private View popView = null;
	// 百度地图View
	MapView mapView = null;
	// 百度地图控制器
	BaiduMap baiduMap;
	// 基站定位
	public LocationReceiver locationReceiver = new LocationReceiver();
	// 百度地图定位服务
	LocationClient locationClient;
	/**
	 * The info window last handed to baiduMap, replaced on every showLocationOnMap call.
	 */
	private InfoWindow infoWindow;
	// 当前定位的LatLng对象
	private LatLng currentLatLng;

	// 上下文对象
	private Context context;

	/**
	 * rootView belongs to this instance, so getView() returns the layout this instance inflated.
	 */
	private View rootView;

	/**
	 * Last location result, written by LocationReceiver and by handleLocation; address and the
	 * coordinates are what the attendance submissions send.
	 */
	private String address;
	private String city;
	/**
	 * Both coordinates stay 0.0 until the first fix, so a submission made before any fix sends the
	 * pair "0.0,0.0".
	 */
	private double latitude;
	private double longitude;

	// 定义页面控件
	private RelativeLayout topBar;

	private TextView departmentText;
	private TextView signerLabel;

	private TextView signerName;
	private TextView locationText;
	private TextView signStateText;
	private TextView signPointText;
	private TextView signPointLabel;

	private Button cancelButton;
	private Button signButton;

	/**
	 * Set when an initView response carries an "error" key; it makes a sign attempt open the note
	 * dialog with a required note.
	 */
	private boolean abnormal = false;

	/**
	 * Blocks signing outright and takes precedence over abnormal; set by an "errorType" key or by
	 * an error response without className. requestInitViewByLocation clears it at the start of
	 * each response; requestAttendanceInfo never does.
	 */
	private boolean restricted = false;

	private EditText noteInput;

	// 更新动作标识文本
	private TextView actionText;

	// 签到签退标识
	private String attendanceType;

	// 考勤点地址名称
	private String addressName;

	/**
	 * Text of the "error" key from initView; a sign attempt checks whether it contains the
	 * translated haveAlreadySignedIn text.
	 */
	private String errorMessage;

	// 错误类型（如 privilege、NoRules）
	private String errorType = "";

	/**
	 * Stays empty until an initView response includes attendanceSchedule; submitAttendance refuses
	 * to send without it.
	 */
	private String attendanceScheduleId = "";

	/**
	 * True sends the attendance to mobileAttendance/attendance; set to false when initView returns
	 * neither a className nor an error, so the older mobileApp/mobileAttendance call is used.
	 */
	private boolean useAttendanceApi = true;

	/**
	 * Created lazily by scheduleRestartTimer and set back to null by cancelRestartTimer, together
	 * with timerTask.
	 */
	private Timer timer = null;

	private TimerTask timerTask = null;

	/**
	 * True while the note dialog is open; the handler skips location restarts then, so no new fix
	 * (and no new initView request) arrives while the user is typing a note.
	 */
	private boolean dialogShowing = false;
	/**
	 * Error text from an initView response without className; shown on a restricted sign attempt
	 * when errorType is neither privilege nor NoRules.
	 */
	private String responseError;

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds this object; the timer thread posts message 0 here so locationClient.restart
	 * runs on that thread instead.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 0 is the only message sent, by requestLocationRestart.
			case 0:
				if (locationClient != null) {
					if (!dialogShowing) {
						locationClient.restart();
					}

				}

				break;

			default:
				break;
			}

		}
	};

	/**
	 * 构造签到view
	 * 
	 * @param context
	 * @param signType
	 * @param actionText
	 */
	@SuppressLint("InflateParams")
	public SignInView(Context context, String signType, TextView actionText) {
		this.context = context;

		this.attendanceType = signType;

		this.actionText = actionText;

		// 加载背景布局
		rootView = LayoutInflater.from(this.context).inflate(
				R.layout.sign_in_activity, null);

		// 获取控件对象
		topBar = (RelativeLayout) getView().findViewById(
				R.id.sign_in_activity_top);

		cancelButton = (Button) getView().findViewById(
				R.id.sign_in_activity_cancel_btn);
		signButton = (Button) getView().findViewById(
				R.id.sign_in_activity_signBtn);
		signerLabel = (TextView) getView().findViewById(
				R.id.sign_in_activity_signer_text);
		signerName = (TextView) getView().findViewById(
				R.id.sign_in_activity_signer_name);
		locationText = (TextView) getView().findViewById(
				R.id.sign_in_activity_location);
		departmentText = (TextView) getView().findViewById(
				R.id.sign_in_activity_signer_department);
		signPointText = (TextView) getView().findViewById(
				R.id.sign_in_activity_sign_point);
		signPointLabel = (TextView) getView().findViewById(
				R.id.sign_in_activity_sign_point_text);
		signStateText = (TextView) getView().findViewById(
				R.id.sign_in_activity_sign_state);
		mapView = (MapView) getView().findViewById(
				R.id.sign_in_activity_bmapView);

		TextView locationLabel = (TextView) getView().findViewById(
				R.id.sign_in_activity_location_label);
		TextView signStateLabel = (TextView) getView().findViewById(
				R.id.sign_in_activity_sign_status_label);

		// i18n
		locationLabel.setText(LanguageManager.translate("currentPlace"));
		signStateLabel.setText(LanguageManager.translate("attendanceStatus"));

		// 获取地图控制器
		baiduMap = mapView.getMap();

		// 隐藏旧细节项不用
		topBar.setVisibility(View.GONE);
		signButton.setVisibility(View.GONE);

		// Must run after every findViewById above, since it writes into those views.
		updateLabels();

		// Needs baiduMap, which is taken from mapView just above.
		startLocation();
		hideZoomControls();

		bindSignButton();
	}

	/**
	 * The decision order is restricted, then abnormal, then a plain sign. Example: errorType
	 * "NoRules" with abnormal also true only shows the AttendanceCannotBePerformed toast, and no
	 * dialog opens.
	 */
	private void bindSignButton() {
		signButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View v) {

				if (restricted) {
					if ("privilege".equals(errorType)) {
						Toast.makeText(
								context,
								LanguageManager
										.translate("permissionDenied"),
								Toast.LENGTH_SHORT).show();

					} else if ("NoRules".equals(errorType)) {
						Toast.makeText(
								context,
								LanguageManager
										.translate("AttendanceCannotBePerformed"),
								Toast.LENGTH_SHORT).show();

					} else {
						// responseError is only set by an initView error response that has no
						// className.
						if (responseError != null && !"".equals(responseError)) {
							Toast.makeText(context, responseError,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									context,
									LanguageManager
											.translate("cannotSignInOrSignOutRepeatedly"),
									Toast.LENGTH_SHORT).show();
						}

					}
				} else if (abnormal == true) {
					// An abnormal state opens the dialog with a required note, unless the error
					// already says the user has signed, in which case the text is only shown as a
					// toast.
					if (!errorMessage
							.contains(LanguageManager
									.translate("haveAlreadySignedIn"))) {
						showNoteDialog(true);
					} else {
						Toast.makeText(context, errorMessage,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					showNoteDialog(false);
				}

			}
		});
	}

	public View getView() {
		return rootView;
	}

	/**
	 * 签到操作
	 */
	public void performSign() {
		if (restricted) {
			if ("privilege".equals(errorType)) {
				Toast.makeText(context,
						LanguageManager.translate("permissionDenied"),
						Toast.LENGTH_SHORT).show();
			} else if ("NoRules".equals(errorType)) {
				Toast.makeText(
						context,
						LanguageManager
								.translate("AttendanceCannotBePerformed"),
						Toast.LENGTH_SHORT).show();
			} else {
				// Like the button handler, this path only shows the toast when restricted for
				// reasons other than privilege or NoRules.

				if (responseError != null && !"".equals(responseError)) {
					Toast.makeText(context, responseError, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(
							context,
							LanguageManager
									.translate("cannotSignInOrSignOutRepeatedly"),
							Toast.LENGTH_SHORT).show();
				}

			}
		} else if (abnormal == true) {
			if (!errorMessage.contains(LanguageManager
					.translate("haveAlreadySignedIn"))) {
				showNoteDialog(true);
			} else {
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			showNoteDialog(false);

		}

	}

	/**
	 * isAbnormal chooses the hint text and whether an empty note is accepted. noteInput is
	 * replaced on each call, so it always points at the newest dialog's field.
	 */
	private void showNoteDialog(final boolean isAbnormal) {
		View noteContentView = LayoutInflater.from(context).inflate(
				R.layout.add_sign_notes_dialog_view, null);

		TextView tvTitle = (TextView) noteContentView
				.findViewById(R.id.add_sign_notes_dialog_title);

		noteInput = (EditText) noteContentView
				.findViewById(R.id.add_sign_notes_dialog_view_edt);
		TextView cancle = (TextView) noteContentView
				.findViewById(R.id.add_sign_notes_dialog_view_cancle);
		TextView sure = (TextView) noteContentView
				.findViewById(R.id.add_sign_notes_dialog_view_sure);
		LinearLayout dialog_layout = (LinearLayout) noteContentView
				.findViewById(R.id.add_sign_notes_dialog_layout);

		// i18n

		tvTitle.setText(LanguageManager.translate("makeSureToSignInOrSignOut"));

		if (isAbnormal == true) {
			noteInput.setHint(LanguageManager
					.translate("abnormalAttendancePleaseAddNote"));
		} else {
			noteInput.setHint(LanguageManager.translate("remarks"));
		}
		// 此处添加Dialog
		final Dialog dialog = new Dialog(context, R.style.exit_dialog_style);
		// Touches outside the dialog do not close it; the two buttons below dismiss it and clear
		// dialogShowing.
		dialog.setCanceledOnTouchOutside(false);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty note is always submitted. An empty note is refused with a toast in
				// abnormal mode, with the dialog left open, and sent as "" otherwise.
				String noteContent = noteInput.getText().toString();

				if (!"".equals(noteContent)) {
					dialog.dismiss();
					// useAttendanceApi, set by the last initView response, picks the endpoint.
					if (useAttendanceApi) {
						submitAttendance(noteContent);
					} else {
						submitMobileAttendance(noteContent);
					}

				} else {
					if (isAbnormal == true) {
						Toast.makeText(
								context,
								LanguageManager
										.translate("abnormalAttendanceNeedAddNote"),
								Toast.LENGTH_SHORT).show();

					} else {
						dialog.dismiss();
						if (useAttendanceApi) {
							submitAttendance(noteContent);
						} else {
							submitMobileAttendance(noteContent);
						}
					}
				}
				dialogShowing = false;
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				dialogShowing = false;
			}
		});
		// Adds the layout found in the inflated view as the dialog content, filling the dialog
		// window.
		dialog.addContentView(dialog_layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		setDialogWidth(dialog, context);

		// The cast requires an Activity context. A finishing activity gets no dialog, and
		// dialogShowing is only set when the dialog is really shown.
		if (!((Activity) context).isFinishing()) {
			dialog.show();
			dialogShowing = true;
		}
	}

	/**
	 * Sets the dialog window to 80% of the display width, truncated to an int; for example, 1080
	 * px gives 864 px.
	 */
	private static void setDialogWidth(Dialog mDialog, Context context) {
		Window window = mDialog.getWindow();
		int widthPixels = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (widthPixels * 0.8);
		window.setAttributes(p);
	}

	/**
	 * Needs a schedule id from initView; without one it only shows a toast. type is "0" for signIn
	 * and "1" for signOut, and the position goes as "lat,lng", e.g. latitude 31.2 and longitude
	 * 121.5 give "31.2,121.5". Any other attendanceType sends only the schedule id.
	 */
	private void submitAttendance(final String note) {
		RequestParams params = new RequestParams();
		if (attendanceScheduleId == null || "".equals(attendanceScheduleId)) {
			Toast.makeText(
					context,
					LanguageManager
							.translate("AttendanceCannotBePerformed"),
					Toast.LENGTH_LONG).show();

			return;
		} else {
			params.put("attendanceScheduleId", attendanceScheduleId);

		}
		if (attendanceType.equals("signIn")) {
			params.put("type", "0");
			params.put("onPosition", address);
			params.put("onLngLat", latitude + "," + longitude);
			params.put("workOnDesc", note);

		} else if (attendanceType.equals("signOut")) {
			params.put("type", "1");

			params.put("offPosition", address);
			params.put("offLngLat", latitude + "," + longitude);
			params.put("workOffDesc", note);
		}

		HttpUtils.request("mobileAttendance/attendance",
				params, new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						// A body that fails the JSON check gives the failure toast. An error key
						// shows the server text. A success key flips the state. Any other
						// non-empty body gives the failure toast, and "" or "{}" resends the same
						// note to the older endpoint.
						if (JsonUtils.isValidJson(response)) {

							if (JsonUtils.hasError(response)) {

								String errormessage = null;
								try {
									JSONObject jobj = new JSONObject(response);
									errormessage = jobj.getString("error");

									Toast.makeText(context, errormessage,
											Toast.LENGTH_SHORT).show();

								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else if (!"".equals(response)
									&& !"{}".equals(response)) {
								if (JsonUtils.hasKey(response, "success")) {
									// The local wall-clock time of success is formatted and passed
									// to saveSignInTime as the sign-in time.
									SimpleDateFormat formatter = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									Date curDate = new Date(System
											.currentTimeMillis());// 获取当前时间
									String str = formatter.format(curDate);

									if (attendanceType.equals("signIn")) {

										Toast.makeText(
												context,
												LanguageManager
														.translateWithFallback(
																"checkIn",
																"success"),
												Toast.LENGTH_SHORT).show();

										saveSignInTime(str);
										// Flipping attendanceType means the next sign attempt from
										// this view is a sign-out, and actionText is updated to
										// match.
										attendanceType = "signOut";
										actionText.setText(LanguageManager
												.translate("checkOut"));
									} else if (attendanceType
											.equals("signOut")) {
										Toast.makeText(
												context,
												LanguageManager
														.translateWithFallback(
																"checkOut",
																"success"),
												Toast.LENGTH_SHORT).show();
										// A successful sign-out clears the pending sign-out flag
										// that saveSignInTime set.
										clearNeedSignOut();
										attendanceType = "signIn";
										actionText.setText(LanguageManager
												.translate("checkIn"));
									}

								} else {
									Toast.makeText(
											context,
											LanguageManager
													.translate("failedToSignInOrSignOut"),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								submitMobileAttendance(note);
							}

						} else {
							Toast.makeText(
									context,
									LanguageManager
											.translate("failedToSignInOrSignOut"),
									Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	/**
	 * Counterpart of saveSignInTime, in the same "noteSwitchDate" file (mode 0, private); commit
	 * writes synchronously before returning.
	 */
	private void clearNeedSignOut() {

		SharedPreferences settings = context.getSharedPreferences(
				"noteSwitchDate", 0);
		SharedPreferences.Editor mSettingEdit;
		mSettingEdit = settings.edit();
		mSettingEdit.putBoolean("isNeedSignOut", false);
		mSettingEdit.commit();
	}

	/**
	 * Older endpoint: no schedule id, an "action" of "attendance" and the same type, position and
	 * note fields as submitAttendance.
	 */
	private void submitMobileAttendance(final String note) {

		RequestParams params = new RequestParams();
		params.put("action", "attendance");

		if (attendanceType.equals("signIn")) {
			params.put("type", "0");
			params.put("onPosition", address);
			params.put("onLngLat", latitude + "," + longitude);
			params.put("workOnDesc", note);

		} else if (attendanceType.equals("signOut")) {
			params.put("type", "1");

			params.put("offPosition", address);
			params.put("offLngLat", latitude + "," + longitude);
			params.put("workOffDesc", note);
		}
		HttpUtils.request("mobileApp/mobileAttendance",
				params, new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {

						if (JsonUtils.hasError(response)) {

							String errormessage = null;
							try {
								JSONObject jobj = new JSONObject(response);
								errormessage = jobj.getString("error");

								Toast.makeText(context, errormessage,
										Toast.LENGTH_SHORT).show();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {

							try {
								JSONObject jobj = new JSONObject(response);
								// org.json getString throws when "sequence" is missing, so such a
								// body only prints a trace: no toast and no state change.
								String sequence = jobj
										.getString("sequence");

								String startWorkTime = null;
								if (JsonUtils.hasKey(response,
										"startWorkTime")) {
									startWorkTime = jobj
											.getString("startWorkTime");
								}
								String endWorkTime = null;
								if (JsonUtils.hasKey(response,
										"endWorkTime")) {
									endWorkTime = jobj
											.getString("endWorkTime");
								}
								String workTime = null;
								if (JsonUtils.hasKey(response,
										"workTime")) {
									workTime = jobj
											.getString("workTime");
								}

								if (attendanceType.equals("signIn")) {
									Toast.makeText(
											context,
											LanguageManager
													.translateWithFallback(
															"checkIn",
															"success"),
											Toast.LENGTH_SHORT).show();

									// The server's startWorkTime, not the local clock, becomes the
									// stored sign-in time on this path.
									saveSignInTime(startWorkTime);

									attendanceType = "signOut";
									actionText.setText(LanguageManager
											.translate("checkOut"));
								} else if (attendanceType
										.equals("signOut")) {
									Toast.makeText(
											context,
											LanguageManager
													.translateWithFallback(
															"checkOut",
															"success"),
											Toast.LENGTH_SHORT).show();

									clearNeedSignOut();

									attendanceType = "signIn";
									actionText.setText(LanguageManager
											.translate("checkIn"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	/**
	 * Keeps only the hour and minute of the parsed time and applies them to the current day in
	 * GMT+8, with seconds and millis zeroed. Example: on a GMT+8 device, 08:57:31 becomes today's
	 * 08:57:00.000. setTimeZone comes after setTimeInMillis, so "today" is the GMT+8 day.
	 */
	private void saveSignInTime(String startWorkTime) {
		Date signInDate = DateUtils2.parseDateTime(startWorkTime);
		Calendar calendar = Calendar.getInstance();// 日历对象
		calendar.setTimeInMillis(System.currentTimeMillis());// 设置当前毫秒时间
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar.set(Calendar.MINUTE, signInDate.getMinutes());
		calendar.set(Calendar.HOUR_OF_DAY, signInDate.getHours());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		long signInTime = calendar.getTimeInMillis();// 签到时间
		SharedPreferences settings = context.getSharedPreferences(
				"noteSwitchDate", 0);
		SharedPreferences.Editor mSettingEdit;
		mSettingEdit = settings.edit();
		// Marks a sign-in as stored and a sign-out as pending, and stores the epoch millis
		// computed above.
		mSettingEdit.putBoolean("isSave", true);
		mSettingEdit.putBoolean("isNeedSignOut", true);
		mSettingEdit.putLong("signInLongTime", signInTime);
		mSettingEdit.commit();
	}

	private void requestInitViewByLocation(double locationLat, double locationLng) {

		// Stops fixes while this request is pending; the 6-second timer restarts the client
		// afterwards unless the note dialog is open.
		locationClient.stop();

		RequestParams params = new RequestParams();
		if (attendanceType.equals("signIn")) {
			params.put("type", "0");
		} else if (attendanceType.equals("signOut")) {
			params.put("type", "1");
		}

		params.put("locationLat", locationLat);
		params.put("locationLng", locationLng);

		HttpUtils
				.request("mobileAttendance/initView",
						params, new WiseResponseHandler() {

							@Override
							public void onSuccess(String response) {
								// Three outcomes. A non-empty className means the new API: flags
								// and the map point are set here. No className but an error means
								// signing is blocked with responseError. Anything else hands over
								// to the older endpoint.
								String className = "";
								// Cleared on each response, so a block only lasts as long as the
								// server keeps reporting it.
								restricted = false;
								boolean isClassName = JsonUtils.hasKey(response,
										"className");
								boolean isAttendanceSchedule = JsonUtils.hasKey(
										response, "attendanceSchedule");

								if (isClassName) {
									className = JsonUtils.getValue(
											response, "className");
								}

								// Kept from the last response that included it; a response without
								// the key leaves the old id in place.
								if (isAttendanceSchedule) {
									attendanceScheduleId = JsonUtils
											.getValue(response, "attendanceSchedule");
								}

								if (isClassName && !"".equals(className)) {
									JSONTokener jsonParser = new JSONTokener(
											response);

									// errorType being present is enough to block signing, whatever
									// its value; the value only picks the toast text.
									if (JsonUtils.hasKey(response, "errorType")) {
										restricted = true;
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											errorType = jsonObject
													.getString("errorType");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									if (JsonUtils.hasError(response)) {
										abnormal = true;
										try {
											JSONObject jobj = new JSONObject(
													response);
											errorMessage = jobj
													.getString("error");

											// 需要关联外围考勤异常标识

											boolean flag_addressError = (errorMessage != null && !""
													.equals(errorMessage)) ? true
													: false;

											if (JsonUtils.hasKey(response,
													"address-error")) {
												flag_addressError = jobj
														.getBoolean("address-error");
											}

											Toast.makeText(context,
													errorMessage,
													Toast.LENGTH_SHORT).show();

											if (!flag_addressError
													&& JsonUtils.hasKey(
															response,
															"addressName")) {

												addressName = jobj
														.getString("addressName");

												String lat_attendance = jobj
														.getString("attendancelat");

												String lng_attendance = jobj
														.getString("attendancelng");

												showLocationOnMap(addressName,
														lat_attendance,
														lng_attendance);
											} else {

												// Invalid state: the point label shows the error
												// text, and the status turns bold, in the fixed
												// color, with the translated "invalid".
												signPointText
														.setText(errorMessage);
												signStateText
														.setTextColor(Color
																.parseColor("#F54A26"));

												TextPaint tp = signStateText
														.getPaint();
												tp.setFakeBoldText(true);

												signStateText.setText(LanguageManager
														.translate("invalid"));

											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									} else {
										// A response without an error clears abnormal and must
										// carry addressName and both coordinates, otherwise
										// getString throws and the map is left as it was.
										abnormal = false;

										try {
											JSONObject jobj = new JSONObject(
													response);

											addressName = jobj
													.getString("addressName");

											String lat_attendance = jobj
													.getString("attendancelat");

											String lng_attendance = jobj
													.getString("attendancelng");

											showLocationOnMap(addressName,
													lat_attendance,
													lng_attendance);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									// Any response with a className keeps signing on
									// mobileAttendance/attendance.
									useAttendanceApi = true;

								}
								// 没有 className 时：有错误则显示错误，否则路由至旧接口
								else if (JsonUtils.hasError(response)) {
									// Both flags are set, so a sign attempt shows responseError
									// and opens no dialog.
									restricted = true;

									abnormal = true;
									responseError = JsonUtils.getValue(
											response, "error");

									boolean flag_addressError = (responseError != null && !""
											.equals(responseError)) ? true
											: false;

									if (JsonUtils.hasKey(response,
											"address-error")) {
										// Here address-error is read as text, and only the exact
										// string "true" keeps the address marked wrong; any other
										// value clears it.
										String flag = JsonUtils.getValue(
												response, "address-error");

										flag_addressError = (flag != null && "true"
												.equals(flag)) ? true : false;
									}

									Toast.makeText(context, responseError,
											Toast.LENGTH_SHORT).show();

									if (!flag_addressError
											&& JsonUtils.hasKey(response,
													"addressName")) {

										addressName = JsonUtils.getValue(
												response, "addressName");

										String lat_attendance = JsonUtils.getValue(
												response, "attendancelat");

										String lng_attendance = JsonUtils
												.getValue(response,
														"attendancelng");

										showLocationOnMap(addressName,
												lat_attendance,
												lng_attendance);
									} else {

										signPointText.setText(responseError);

										signStateText.setTextColor(Color
												.parseColor("#F54A26"));

										TextPaint tp = signStateText
												.getPaint();
										tp.setFakeBoldText(true);

										signStateText.setText(LanguageManager
												.translate("invalid"));

									}
								} else {
									// The older endpoint is used from now on for both the initView
									// data and the submission.
									useAttendanceApi = false;
									requestAttendanceInfo();
								}

							}
						});

	}

	/**
	 * 在地图位显示标记
	 * 
	 * @param addressName
	 * @param lat_attendance
	 * @param lng_attendance
	 */
	private void showLocationOnMap(String addressName, String lat_attendance,
			String lng_attendance) {
		// Both strings must be decimal numbers, since Double.parseDouble throws
		// NumberFormatException otherwise. The marker, map centre and info window all use this
		// point, and the status text switches to the translated "effective".
		LatLng latLng = new LatLng(Double.parseDouble(lat_attendance),
				Double.parseDouble(lng_attendance));

		signPointText.setText(addressName);

		signStateText.setText(LanguageManager.translate("effective"));// i18n
		signStateText.setTextColor(context.getResources().getColor(
				R.color.dark_gray_noalpha));

		// 覆盖物的可选属性
		OverlayOptions option = new MarkerOptions().position(latLng).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding));

		// 添加地图定位坐标到地图上
		baiduMap.addOverlay(option);

		// 更新当前显示经纬度
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));

		showInfoWindow(latLng, addressName);

	}

	private void showInfoWindow(LatLng latLng, String addressName) {

		// A new pop view is built for each info window.
		popView = createPopView(addressName);

		// 信息窗口位置偏离Y轴坐标-47个像素
		infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView),
				latLng, -47, null);
		baiduMap.showInfoWindow(infoWindow);

	}

	/**
	 * 创建弹出窗体的视图
	 */
	private View createPopView(String addressName) {
		// Inflated through the Activity's inflater, so the context must be an Activity here as
		// well.
		View popView = ((Activity) context).getLayoutInflater().inflate(
				R.layout.common_map_location_popview, null);

		// 设置标题不可见
		TextView title = (TextView) popView.findViewById(R.id.marker_title);
		title.setVisibility(View.GONE);

		TextView text = (TextView) popView.findViewById(R.id.marker_text);
		text.setText(addressName);

		return popView;
	}

	/**
	 * Sends the stored latitude and longitude fields, not a parameter pair, with an "action" of
	 * "initView". This response names the point "name" instead of "addressName" and does not clear
	 * restricted first.
	 */
	private void requestAttendanceInfo() {

		locationClient.stop();

		RequestParams params = new RequestParams();
		params.put("action", ("initView"));

		if (attendanceType.equals("signIn")) {
			params.put("type", "0");
		} else if (attendanceType.equals("signOut")) {
			params.put("type", "1");
		}

		params.put("locationLat", latitude);
		params.put("locationLng", longitude);
		HttpUtils.request("mobileApp/mobileAttendance",
				params, new WiseResponseHandler() {

					@Override
					public void onSuccess(String response) {
						JSONTokener jsonParser = new JSONTokener(response);

						// As on the new endpoint, any errorType value blocks signing.
						if (JsonUtils.hasKey(response, "errorType")) {
							restricted = true;
							try {
								JSONObject jsonObject = new JSONObject(response);
								errorType = jsonObject.getString("errorType");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						if (JsonUtils.hasError(response)) {
							abnormal = true;
							try {
								JSONObject jobj = new JSONObject(response);
								errorMessage = jobj.getString("error");

								// 需要关联外围考勤异常标识

								boolean flag_addressError = (errorMessage != null && "true"
										.equals(errorMessage)) ? true : false;

								// flag_addressError is true here only when the error text is
								// exactly "true"; any other error text with a "name" key still
								// shows the point on the map.
								Toast.makeText(context, errorMessage,
										Toast.LENGTH_SHORT).show();

								if (!flag_addressError
										&& JsonUtils.hasKey(response,
												"name")) {

									addressName = jobj
											.getString("name");

									String lat_attendance = jobj
											.getString("attendancelat");

									String lng_attendance = jobj
											.getString("attendancelng");

									showLocationOnMap(addressName,
											lat_attendance, lng_attendance);
								} else {

									signPointText.setText(errorMessage);
									signStateText.setTextColor(Color
											.parseColor("#F54A26"));

									TextPaint tp = signStateText.getPaint();
									tp.setFakeBoldText(true);

									signStateText.setText(LanguageManager
											.translate("invalid"));

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// Without an error, this response must carry name and both
							// coordinates, otherwise getString throws and only the trace is
							// printed.
							abnormal = false;

							try {
								JSONObject jobj = new JSONObject(response);

								addressName = jobj.getString("name");

								String lat_attendance = jobj
										.getString("attendancelat");

								String lng_attendance = jobj
										.getString("attendancelng");

								showLocationOnMap(addressName, lat_attendance,
										lng_attendance);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	// 处理标签内容
	private void updateLabels() {
		// Labels follow attendanceType once at construction; any type other than signIn or signOut
		// leaves the layout's own texts.
		if (attendanceType.equals("signIn")) {

			signerLabel.setText(LanguageManager.translate("signInPerson")
					+ ":");// i18n

			signPointLabel.setText(LanguageManager.translate("checkInPoint")
					+ ":");

			signButton.setText(LanguageManager.translate("checkIn"));// i18n
		} else if (attendanceType.equals("signOut")) {
			// i18n
			signerLabel.setText(LanguageManager.translate("signOutPerson")
					+ ":");

			signPointLabel.setText(LanguageManager.translate("checkOutPoint")
					+ ":");

			signButton.setText(LanguageManager.translate("checkOut"));
		}
		// The signer and the unit in brackets come from the application's stored account data.
		signerName.setText(WiseApplication.getUserAccount());
		departmentText.setText("(" + WiseApplication.getBusinessUnitName() + ")");
	}

	private void startLocation() {
		// 开启地图的定位图层
		baiduMap.setMyLocationEnabled(true);

		// 定位初始化
		locationClient = new LocationClient(context.getApplicationContext());

		// 基站定位的监听
		locationClient.registerLocationListener(locationReceiver);

		// bd09ll gives Baidu's coordinate system, so the coordinates sent to the server are in it.
		// Address output is requested because LocationReceiver reads getAddrStr.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 开启gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setLocationNotify(true);
		option.setIsNeedAddress(true);
		option.setIsNeedLocationPoiList(false);
		option.setIsNeedAltitude(true);
		option.setIsNeedLocationDescribe(false);
		option.setWifiCacheTimeOut(1000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locationClient.setLocOption(option);
		// 开始定位
		locationClient.start();

		// 定时更新位置
		scheduleRestartTimer();

	}

	/**
	 * The first restart comes 6 s after scheduling and then every 6 s, on the Timer's own thread.
	 * Scheduling a TimerTask that is already scheduled throws IllegalStateException, so call this
	 * at most once between cancelRestartTimer calls.
	 */
	public void scheduleRestartTimer() {
		if (timer == null)
			timer = new Timer();
		if (timerTask == null)
			timerTask = new TimerTask() {
				@Override
				public void run() {

					requestLocationRestart();

				}
			};
		if (timer != null && timerTask != null)
			timer.schedule(timerTask, 6000, 6000);
	}

	/**
	 * Both fields are nulled because a cancelled Timer or TimerTask cannot be scheduled again; the
	 * next scheduleRestartTimer then builds fresh ones.
	 */
	public void cancelRestartTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/** Removes the system location listener that the fallback in findLastKnownLocation registers. */
	public void removeSystemLocationUpdates() {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.removeUpdates(systemLocationListener);
	}

	/**
	 * Runs on the timer thread and only posts message 0; the restart itself happens on the
	 * handler's thread. The lazy branch builds a handler with the same behaviour as the field's
	 * initial one.
	 */
	public void requestLocationRestart() {

		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					switch (msg.what) {
					case 0:
						if (locationClient != null) {
							if (!dialogShowing) {
								locationClient.restart();
							}

						}

						break;

					default:
						break;
					}

				}
			};
		}

		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}

	/**
	 * Scans only the map view's direct children and hides the first ZoomControls found; if there
	 * is none, nothing changes.
	 */
	private void hideZoomControls() {
		int zoomControlsNum = mapView.getChildCount();
		View zoomControlView = null;
		for (int i = 0; i < zoomControlsNum; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoomControlView = child;
				break;
			}
		}
		if (zoomControlView != null) {
			zoomControlView.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否是签退
	 * 
	 * @return
	 */
	public boolean isSignOut() {
		// Follows the flips made after a successful submission, not only the type given to the
		// constructor.
		return "signOut".equals(attendanceType);
	}

	public MapView getMapView() {
		return mapView;
	}

	/**
	 * Only the field changes; baiduMap still belongs to the map view taken in the constructor.
	 */
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public BaiduMap getBaiduMap() {
		return baiduMap;
	}

	public LocationClient getLocationClient() {
		return locationClient;
	}

	/**
	 * 基站定位
	 */
	public class LocationReceiver extends BDAbstractLocationListener {

		/**
		 * Called by the LocationClient for each fix while it runs.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				// These fields are written before the validity check, so a failed fix still
				// overwrites them; only a usable fallback location replaces them afterwards.
				city = location.getCity();
				address = location.getAddrStr();

				latitude = location.getLatitude();
				longitude = location.getLongitude();

				// 4.9E-324 表示定位失败
				if (!(4.9E-324 + "").equals(latitude + "")
						&& !(4.9E-324 + "").equals(longitude + "")) {

					MyLocationData data = new MyLocationData.Builder()
							.accuracy(location.getRadius()).direction(100)
							.latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();

					baiduMap.setMyLocationData(data);

					currentLatLng = new LatLng(location.getLatitude(),
							location.getLongitude());

					baiduMap.setMapStatus(MapStatusUpdateFactory
							.newLatLng(currentLatLng));

					locationText.setText(address);

					// Each usable fix sends a new initView request, which stops the client until
					// the next timer restart.
					requestInitViewByLocation(location.getLatitude(),
							location.getLongitude());

				} else {
					// Fallback to the Android providers; a null result leaves the screen as it
					// was.
					Location last = findLastKnownLocation();
					handleLocation(last);

				}

			}
		}
	}

	/**
	 * Latitude and longitude are updated for any non-null location, but the map, the address text
	 * and the initView request only follow when the Geocoder returns at least one address. The
	 * Geocoder gives no accuracy, so a fixed 40 is shown.
	 */
	private void handleLocation(Location location) {
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			List<Address> addresses = null;
			Geocoder geoCoder = new Geocoder(context, Locale.CHINA);
			try {
				addresses = geoCoder.getFromLocation(
						java.lang.Double.valueOf(location.getLatitude()),
						Double.valueOf(location.getLongitude()), 1);
			} catch (IOException e) {
				// An IOException leaves addresses null, so only the coordinates are updated.
				e.printStackTrace();
				// 服务地址解析失败
			}
			if (addresses != null && addresses.size() > 0) {
				Address addr = addresses.get(0);

				city = addr.getLocality();

				address = addr.getAddressLine(0);

				MyLocationData data = new MyLocationData.Builder()
						.accuracy(40).direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();

				baiduMap.setMyLocationData(data);

				currentLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());

				baiduMap.setMapStatus(MapStatusUpdateFactory
						.newLatLng(currentLatLng));

				locationText.setText(address);

				requestInitViewByLocation(location.getLatitude(),
						location.getLongitude());

			}

		}

	}

	/**
	 * Needs fine or coarse location permission, otherwise it returns null and registers nothing.
	 * It picks the provider whose last fix has the smallest accuracy radius, e.g. gps at 12 m
	 * beats network at 30 m, then asks that provider for ongoing updates.
	 */
	private Location findLastKnownLocation() {
		// Check fine permission
		int permission = ActivityCompat.checkSelfPermission(context,
				android.Manifest.permission.ACCESS_FINE_LOCATION);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// Check coarse permission
			permission = ActivityCompat.checkSelfPermission(context,
					android.Manifest.permission.ACCESS_COARSE_LOCATION);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				return null;
			}
		}
		LocationManager locationMngr = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationMngr.getAllProviders();
		Location bestLocation = null;
		String bestProvider = null;
		for (String provider : providers) {
			Location loc = locationMngr.getLastKnownLocation(provider);
			if (loc == null) {
				continue;
			}
			// An equal accuracy keeps the provider found first.
			if (bestLocation == null || loc.getAccuracy() < bestLocation.getAccuracy()) {
				bestLocation = loc;
				bestProvider = provider;
			}
		}
		// 没有任何可用的最近位置时不注册更新
		if (bestProvider != null) {
			// Updates at most every 3 s or every 10 m, until removeSystemLocationUpdates.
			locationMngr.requestLocationUpdates(bestProvider, 3000, 10,
					systemLocationListener);
		}
		return bestLocation;
	}

	/**
	 * Each system update goes through handleLocation, so a geocoded fix also sends an initView
	 * request; the status and provider callbacks do nothing.
	 */
	private final LocationListener systemLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			handleLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};
}
