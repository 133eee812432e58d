/*
 * Runs an attendance check-in or check-out screen on a map. onCreate reads the sign type from the
 * launching intent and starts the location client. The first non-null location fix stores the
 * device address and coordinates, centres the map and posts a status request. That request first
 * goes to the schedule endpoint and falls back to the legacy endpoint when the reply has no class
 * name and no error. The status reply sets shared flags (hasErrorType, hasError, the error texts,
 * attendanceScheduleId and useScheduleApi), which the sign button reads to block, require a note
 * or allow an optional one. A successful submit updates the "noteSwitchDate" preferences and
 * closes the activity.
 */
package com.velnorel.android.activity.crm.signin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.DateUtils2;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.ui.ThrottledClickListener;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds its state in instance fields shared by the location callback, the HTTP callbacks and the
 * click handlers, so the value a handler sees depends on which callbacks have already run.
 */
public class SignFragmentSignInActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every view is bound before initSignLabels and initLocationClient run, because both write
		// to these views and the location callback later updates locationView, signPointView and
		// signStateView.
		setContentView(R.layout.sign_in_activity);
		cancelButton=(Button) findViewById(R.id.sign_in_activity_cancel_btn);
		signButton=(Button) findViewById(R.id.sign_in_activity_signBtn);
		signerLabel=(TextView) findViewById(R.id.sign_in_activity_signer_text);
		signerNameView=(TextView) findViewById(R.id.sign_in_activity_signer_name);
		locationView=(TextView) findViewById(R.id.sign_in_activity_location);
		departmentView=(TextView) findViewById(R.id.sign_in_activity_signer_department);
		signPointView=(TextView) findViewById(R.id.sign_in_activity_sign_point);
		signPointLabel=(TextView) findViewById(R.id.sign_in_activity_sign_point_text);
		signStateView=(TextView) findViewById(R.id.sign_in_activity_sign_state);
		
		mapView=(MapView) findViewById(R.id.sign_in_activity_bmapView);
		baiduMap = mapView.getMap();
		
		// Order matters: initSignLabels sets signType before locationClient.start, so signType is
		// already set when the first fix triggers requestAttendanceStatus, which branches on it.
		initSignLabels();
		initLocationClient();
		hideZoomControls();
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		signButton.setOnClickListener(new ThrottledClickListener() {
			@Override
			protected void onSingleClick(View v) {
				// hasErrorType blocks submission entirely. "privilege" and "NoRules" get fixed
				// messages, any other error type shows errorMessage from the status reply, and an
				// empty or null errorMessage falls back to the repeated-sign message.
				if(hasErrorType){
					if("privilege".equals(errorType)){
						Toast.makeText(SignFragmentSignInActivity.this, LanguageManager.translate("permissionDenied"), Toast.LENGTH_SHORT).show();
					}else if("NoRules".equals(errorType)){
						Toast.makeText(SignFragmentSignInActivity.this, LanguageManager.translate("AttendanceCannotBePerformed"), Toast.LENGTH_SHORT).show();
					}else{
						if(errorMessage!=null && !"".equals(errorMessage)){
							Toast.makeText(SignFragmentSignInActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(SignFragmentSignInActivity.this, LanguageManager.translate("cannotSignInOrSignOutRepeatedly"), Toast.LENGTH_SHORT).show();
						}
					}
					return;
				}
				
				// With hasError but no error type, the reply text is compared against the
				// translated "haveAlreadySignedIn" text, so the server must return that same
				// localized wording for the already-signed case to be caught. Any other error
				// still allows a submit, but with a required note.
				if(hasError){
					if(!resultError.contains(LanguageManager.translate("haveAlreadySignedIn"))){
						showAddNoteDialog(true);
					}else{
						Toast.makeText(SignFragmentSignInActivity.this, resultError, Toast.LENGTH_SHORT).show();
					}
				}else{
					showAddNoteDialog(false);
				}
			}
		});
	}
	
	/**
	 * The haveError flag makes the note mandatory. A new dialog and EditText are built on every
	 * click, and noteEditText is overwritten with the newest one.
	 */
	private void showAddNoteDialog(final boolean haveError) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.add_sign_notes_dialog_view,null);
		TextView titleView=(TextView) view.findViewById(R.id.add_sign_notes_dialog_title);
		noteEditText=(EditText) view.findViewById(R.id.add_sign_notes_dialog_view_edt);
		TextView cancleBtn = (TextView) view.findViewById(R.id.add_sign_notes_dialog_view_cancle);
		TextView sureBtn = (TextView) view.findViewById(R.id.add_sign_notes_dialog_view_sure);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.add_sign_notes_dialog_layout);
		
		titleView.setText(LanguageManager.translate("makeSureToSignInOrSignOut"));
		if(haveError){
			noteEditText.setHint(LanguageManager.translate("abnormalAttendancePleaseAddNote"));
		}else{
			noteEditText.setHint(LanguageManager.translate("remarks"));
		}
		
		// Tapping outside the dialog dismisses it without submitting, the same as the cancel
		// button.
		final Dialog dialog = new Dialog(this, R.style.exit_dialog_style);
		dialog.setCanceledOnTouchOutside(true);
		
		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		sureBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String text=noteEditText.getText().toString();
				// A non-empty note is always submitted. An empty note is refused with a toast only
				// when haveError is set, and the dialog then stays open. Both submit paths pick
				// the endpoint from useScheduleApi, which the last status reply set.
				if (!"".equals(text)) {
					dialog.dismiss();
					if(useScheduleApi){
						submitAttendance(text);
					}else{
						submitAttendanceLegacy(text);
					}
				} else {
					if(haveError){
						Toast.makeText(SignFragmentSignInActivity.this, LanguageManager.translate("abnormalAttendanceNeedAddNote"), Toast.LENGTH_SHORT).show();
					}else{
						dialog.dismiss();
						if (useScheduleApi) {
							submitAttendance(text);
						} else {
							submitAttendanceLegacy(text);
						}
					}
				}
			}
		});
		
		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		LinearLayout.LayoutParams.FILL_PARENT));
		// The width is applied after the content is added and before show, so the dialog opens at
		// the reduced width.
		setDialogWidth(dialog, this);
		dialog.show();
	}
	
	/**
	 * The context is cast to Activity, so callers must pass an Activity. The width is 80% of the
	 * display width in pixels; for example, a 1080 px screen gives 864 px.
	 */
	private static void setDialogWidth(Dialog dialog, Context myContext) {
		WindowManager.LayoutParams lp;
		Window windown;
		windown = dialog.getWindow();

		int width = ((Activity) myContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		lp = windown.getAttributes();
		lp.width = (int) (width * 0.8);
		windown.setAttributes(lp);
	}
	
	/**
	 * Needs a non-empty attendanceScheduleId, taken from the "attendanceSchedule" key of the
	 * schedule status reply. While it is still the default empty string, a toast is shown and no
	 * request is sent.
	 */
	private void submitAttendance(final String s){
		RequestParams params = new RequestParams();
		if (attendanceScheduleId == null || "".equals(attendanceScheduleId)) {
			Toast.makeText(this, LanguageManager.translate("AttendanceCannotBePerformed"), Toast.LENGTH_LONG).show();
			return;
		}
		
		params.put("attendanceScheduleId", attendanceScheduleId);
		if(signType.equals("signIn")){
			params.put("type", "0");
			params.put("onPosition", address);
			// Coordinates go as one "latitude,longitude" string; for example, 31.2 and 121.5
			// become "31.2,121.5". If signType is neither signIn nor signOut, only the schedule id
			// is posted.
			params.put("onLngLat", latitude+","+longitude);
			params.put("workOnDesc", s);
		}else if(signType.equals("signOut")){
			params.put("type", "1");
			params.put("offPosition", address);
			params.put("offLngLat", latitude+","+longitude);
			params.put("workOffDesc", s);
		}
		HttpUtils.post("mobileAttendance/attendance", params, new WiseResponseHandler(){
			
			@Override
			public void onSuccess(String content){
				// Replies are checked in order: invalid JSON is a failure, an "error" key shows
				// the server text, any other non-empty reply must contain "success", and an empty
				// string or "{}" falls through to the legacy endpoint with the same note.
				if (!JsonUtils.isValidJson(content)){
					Toast.makeText(SignFragmentSignInActivity.this, LanguageManager.translate("failedToSignInOrSignOut"), Toast.LENGTH_SHORT).show();
				}else if (JsonUtils.hasError(content)) {
					JSONTokener rowJson = new JSONTokener(content);
					String error;
					try {
						error = ((JSONObject) rowJson.nextValue()).getString("error");
						Toast.makeText(SignFragmentSignInActivity.this, error, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(!"".equals(content)&&!"{}".equals(content)){
					if(!JsonUtils.hasKey(content, "success")){
						Toast.makeText(SignFragmentSignInActivity.this, LanguageManager.translate("failedToSignInOrSignOut"), Toast.LENGTH_SHORT).show();
					}else{
						// The sign-in time here is the device clock at the moment the reply
						// arrives. saveSignInTime keeps only its hour and minute.
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String startWorkTime = df.format(new Date());
						if(signType.equals("signIn")){
							Toast.makeText(SignFragmentSignInActivity.this, LanguageManager.translateConcat("checkIn", "success"), Toast.LENGTH_SHORT).show();
							saveSignInTime(startWorkTime);
							finish();
						}else if(signType.equals("signOut")){
							Toast.makeText(SignFragmentSignInActivity.this, LanguageManager.translateConcat("checkOut", "success"), Toast.LENGTH_SHORT).show();
							clearSignOutFlag();
							finish();
						}
					}
				} else {
					// An empty or "{}" reply from the schedule endpoint re-submits the same note
					// through the legacy endpoint.
					submitAttendanceLegacy(s);
				}
			}
		});
	}
	
	/**
	 * Resets only "isNeedSignOut"; "isSave" and "signInLongTime" keep their values. commit writes
	 * synchronously before finish runs.
	 */
	private void clearSignOutFlag() {
		SharedPreferences sp = getSharedPreferences("noteSwitchDate", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isNeedSignOut", false);
		editor.commit();
	}

	/**
	 * Posts to the legacy endpoint with action=attendance and no schedule id. Here the sign-in
	 * time comes from the server's "startWorkTime" rather than the device clock.
	 */
	private void submitAttendanceLegacy(final String note){
		RequestParams params = new RequestParams();
		params.put("action", "attendance");
		if(signType.equals("signIn")){
			params.put("type", "0");
			params.put("onPosition",address);
			params.put("onLngLat", latitude+","+longitude);
			params.put("workOnDesc", note);
		}else if(signType.equals("signOut")){
			params.put("type", "1");
			params.put("offPosition", address);
			params.put("offLngLat", latitude+","+longitude);
			params.put("workOffDesc", note);
		}
		HttpUtils.post("mobileApp/mobileAttendance", params, new WiseResponseHandler(){
			
			@Override
			public void onSuccess(String content){
				// An "error" key shows the server text and returns, so no preferences are written
				// and the activity stays open.
				if (JsonUtils.hasError(content)) {
					JSONTokener rowJson = new JSONTokener(content);
					String error;
					try {
						error = ((JSONObject) rowJson.nextValue()).getString("error");
						Toast.makeText(SignFragmentSignInActivity.this, error, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
		
				JSONTokener rowJson = new JSONTokener(content);
				JSONObject resultJsonObj;
				try {
					resultJsonObj = (JSONObject) rowJson.nextValue();
					// getString throws JSONException when "sequence" is absent, which jumps to the
					// catch, so no success toast appears and the activity is not finished.
					String sequence=resultJsonObj.getString("sequence");
					String startWorkTime = null;
					if(JsonUtils.hasKey(content, "startWorkTime")){
						startWorkTime=resultJsonObj.getString("startWorkTime");
					}
					if(JsonUtils.hasKey(content, "endWorkTime")){
						String endWorkTime=resultJsonObj.getString("endWorkTime");
					}
					if(JsonUtils.hasKey(content, "workTime")){
						String workTime=resultJsonObj.getString("workTime");
					}
					if(signType.equals("signIn")){
						Toast.makeText(SignFragmentSignInActivity.this, LanguageManager.translateConcat("checkIn", "success"), Toast.LENGTH_SHORT).show();
						saveSignInTime(startWorkTime);
						finish();
					}else if(signType.equals("signOut")){
						Toast.makeText(SignFragmentSignInActivity.this, LanguageManager.translateConcat("checkOut", "success"), Toast.LENGTH_SHORT).show();
						clearSignOutFlag();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Scans only the direct children of mapView and hides the first ZoomControls it finds. If
	 * there is none, nothing changes.
	 */
	private void hideZoomControls() {
		int childCount = mapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		if (zoom != null)
			zoom.setVisibility(View.GONE);
	}

	/**
	 * Keeps only the hour and minute of the given time and moves them onto the current date in the
	 * GMT+8 zone, with seconds and milliseconds zeroed. For example, a parsed time of 08:59:42 is
	 * stored as today at 08:59:00 GMT+8, in milliseconds.
	 */
	private void saveSignInTime(String startWorkTime) {
		Date t = DateUtils2.parseDateTime(startWorkTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// The zone is set after the instant, so the date fields are recomputed as GMT+8 wall-clock
		// values before hour and minute are overwritten.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar.set(Calendar.MINUTE, t.getMinutes());
		calendar.set(Calendar.HOUR_OF_DAY, t.getHours());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long signInLongTime = calendar.getTimeInMillis();
		
		SharedPreferences settings = getSharedPreferences("noteSwitchDate", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// These keys in "noteSwitchDate" are shared state; clearSignOutFlag resets only
		// "isNeedSignOut".
		editor.putBoolean("isSave", true);			//保存报告标记
		editor.putBoolean("isNeedSignOut", true);	//签退显示标记
		editor.putLong("signInLongTime", signInLongTime);
		editor.commit();
	}
	
	//根据签到或签退发起请求
	private void requestAttendanceStatus(){
		// Stops the location client so later periodic fixes do not each start another status
		// request. Latitude and longitude are posted as separate raw doubles.
		locationClient.stop();
		RequestParams params = new RequestParams();
		
		if (signType.equals("signIn")) {
			params.put("type", "0");
		} else if (signType.equals("signOut")) {
			params.put("type", "1");
		}
		params.put("locationLat", latitude);
		params.put("locationLng", longitude);
		HttpUtils.post("mobileAttendance/initView", params, new WiseResponseHandler(){
			
			@Override
			public void onSuccess(String result) {
				// hasErrorType is reset on every reply, while hasError keeps its old value until
				// one of the branches below sets it.
				hasErrorType = false;
				// A non-empty "className" selects the schedule API. Without it, an error is shown
				// directly, and with no error the legacy status endpoint is tried instead.
				boolean hasClassName = JsonUtils.hasKey(result,"className");
				boolean hasAttendanceScheduleId = JsonUtils.hasKey(result,"attendanceSchedule");
				String className = "";
				if (hasClassName) {
					className = JsonUtils.getValue(result, "className"); 
				}
				if (hasAttendanceScheduleId) {
					// The schedule id is stored whenever the key exists, even if className turns
					// out to be empty.
					attendanceScheduleId = JsonUtils.getValue(result, "attendanceSchedule"); 
				}
				
				if (hasClassName && !"".equals(className)) {
					JSONTokener rowJson = new JSONTokener(result);
					if (JsonUtils.hasKey(result, "errorType")) {
						hasErrorType = true;
						try {
							JSONObject obj = (JSONObject) rowJson.nextValue();
							errorType = obj.getString("errorType");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (JsonUtils.hasError(result)) {
						hasError = true;
						JSONObject obj;
						try {
							obj = (JSONObject) rowJson.nextValue();
							resultError = obj.getString("error");
							// Any non-empty error text first counts as an address-range error, and
							// only an explicit "address-error" key can clear it. When it is clear
							// and "addressName" is present, the attendance point is drawn;
							// otherwise the error text replaces the point and the state is marked
							// invalid.
							boolean isAddressRangeError = false;
							if (resultError != null && !"".equals(resultError)) {
								isAddressRangeError = true;
							}
							if (JsonUtils.hasKey(result, "address-error").booleanValue()) {
								isAddressRangeError = obj.getBoolean("address-error");
							}
							// toast显示错误buffer
							Toast.makeText(SignFragmentSignInActivity.this, resultError, Toast.LENGTH_SHORT).show();
							// 在地图上以红点标记显示签到点
							if (!isAddressRangeError && JsonUtils.hasKey(result, "addressName")) {
								addressName = obj.getString("addressName");
								String lat = obj.getString("attendancelat");
								String lng = obj.getString("attendancelng");
								showSignLocation(addressName, lat, lng);
							} else {
								signPointView.setText(resultError);
								signStateView.setTextColor(Color.parseColor("#F54A26"));
								signStateView.getPaint().setFakeBoldText(true); // 加粗
								signStateView.setText(LanguageManager.translate("invalid"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						hasError = false;
						JSONObject obj;
						try {
							obj = (JSONObject) rowJson.nextValue();
							addressName = obj.getString("addressName");
							String lat = obj.getString("attendancelat");
							String lng = obj.getString("attendancelng");
							showSignLocation(addressName, lat, lng);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Set after parsing, whether or not an error was found, so the sign button
					// submits through the schedule endpoint.
					useScheduleApi = true;
				} else {
					// Sets both hasErrorType and hasError, so the sign button only toasts
					// errorMessage and never opens the note dialog.
					if(JsonUtils.hasError(result)){
						hasErrorType=true;
						hasError = true;
						errorMessage=JsonUtils.getValue(result, "error");
						boolean isAddressRangeError = false;
						if(errorMessage!=null && !"".equals(errorMessage)){
							isAddressRangeError = true;
						}
						if(JsonUtils.hasKey(result, "address-error")){
							String tempValue=JsonUtils.getValue(result, "address-error");
							// "address-error" is read as text here; only the exact string "true"
							// counts, and any other value such as "false" clears the flag.
							if(tempValue!=null && "true".equals(tempValue)){
								isAddressRangeError=true;
							}else{
								isAddressRangeError=false;
							}
						}
						Toast.makeText(SignFragmentSignInActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
						if(!isAddressRangeError && JsonUtils.hasKey(result, "addressName")){
							addressName=JsonUtils.getValue(result, "addressName");
							String lat = JsonUtils.getValue(result, "attendancelat");
							String lng = JsonUtils.getValue(result, "attendancelng");
							showSignLocation(addressName, lat, lng);
						}else{
							signPointView.setText(errorMessage);
						    signStateView.setTextColor(Color.parseColor("#F54A26"));  
						    signStateView.getPaint().setFakeBoldText(true); //加粗
						    signStateView.setText(LanguageManager.translate("invalid"));
						}
						// Returns so that an error reply does not also trigger the legacy status
						// request.
						return;
					}
					
					// Flags the legacy submit endpoint before the fallback request, so a submit
					// made while that request is in flight already uses it.
					useScheduleApi = false;
					requestAttendanceStatusFallback();
				}
			}
		});
	}

	//根据签到或签退发起请求
	private void requestAttendanceStatusFallback(){
		// Reads the address name from "name" rather than "addressName". It does not reset
		// hasErrorType, relying on the reset already done in requestAttendanceStatus.
		locationClient.stop();
		RequestParams params = new RequestParams();
		params.put("action", "initView");
		if (signType.equals("signIn")) {
			params.put("type", "0");
		} else if (signType.equals("signOut")) {
			params.put("type", "1");
		}
		params.put("locationLat", latitude);
		params.put("locationLng", longitude);
		HttpUtils.post("mobileApp/mobileAttendance", params, new WiseResponseHandler(){
			
			@Override
			public void onSuccess(String result) {
				JSONTokener rowJson = new JSONTokener(result);
				if (JsonUtils.hasKey(result, "errorType")) {
					hasErrorType=true;
					try {
						JSONObject obj = (JSONObject) rowJson.nextValue();
						errorType = obj.getString("errorType");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (JsonUtils.hasError(result)) {
					hasError = true;
					JSONObject obj;
					try {
						obj = (JSONObject) rowJson.nextValue();
						resultError = obj.getString("error");
						// toast显示错误buffer
						Toast.makeText(SignFragmentSignInActivity.this, resultError, Toast.LENGTH_SHORT).show();
						// 在地图上以红点标记显示签到点和地址名称
						boolean isAddressRangeError = false;
						// Here the flag becomes true only when the error text is literally "true".
						// Any other error text leaves it false, so the point is drawn whenever a
						// "name" key exists.
						if(resultError!=null && "true".equals(resultError)){
							isAddressRangeError=true;
						}
						if(!isAddressRangeError && JsonUtils.hasKey(result, "name")){
							addressName=obj.getString("name");
							String lat = obj.getString("attendancelat");
							String lng = obj.getString("attendancelng");
							showSignLocation(addressName, lat, lng);
						}else{
							signPointView.setText(resultError);
						    signStateView.setTextColor(Color.parseColor("#F54A26"));  
						    signStateView.getPaint().setFakeBoldText(true); //加粗
						    signStateView.setText(LanguageManager.translate("invalid"));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					hasError = false;
					JSONObject obj;
					try {
						obj = (JSONObject) rowJson.nextValue();
						addressName = obj.getString("name");
						String lat = obj.getString("attendancelat");
						String lng = obj.getString("attendancelng");
						showSignLocation(addressName, lat, lng);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	//显示签到地点
	private void showSignLocation(String location, String lat, String lng){
		// lat and lng must parse as doubles, since Double.parseDouble throws on anything else.
		LatLng point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		signPointView.setText(location);
		signStateView.setText(LanguageManager.translate("effective"));
		//在地图上标记
		baiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(point);
		baiduMap.setMapStatus(update);
		showInfoWindow(point, location);
	}
	
	private void showInfoWindow(LatLng point, String title) {
		popView = createInfoView(title);
		// The info window is a bitmap snapshot of popView, anchored at the point with a fixed
		// vertical offset and no click listener.
		infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView), point, -47, null);
		baiduMap.showInfoWindow(infoWindow);
	}
	
	private View createInfoView(String text) {
		View view = getLayoutInflater().inflate(R.layout.common_map_location_popview, null);
		TextView marker_title = (TextView)view.findViewById(R.id.marker_title);
		// Only the text line is shown; the title view is hidden.
		marker_title.setVisibility(View.GONE);
		TextView marker_text = (TextView)view.findViewById(R.id.marker_text);
		marker_text.setText(text);
		return view;
	}
	
	private void initSignLabels(){
		// The launching intent must carry "signType", because equals is called on it directly.
		// Values other than signIn and signOut leave the labels unset and later requests carry no
		// type.
		signType=getIntent().getStringExtra("signType");
		if(signType.equals("signIn")){
			signerLabel.setText(LanguageManager.translate("signInPerson")+":");
			signPointLabel.setText(LanguageManager.translate("checkInPoint")+":");
			signButton.setText(LanguageManager.translate("checkIn"));
		}else if(signType.equals("signOut")){
			signerLabel.setText(LanguageManager.translate("signOutPerson")+":");
			signPointLabel.setText(LanguageManager.translate("checkOutPoint")+":");
			signButton.setText(LanguageManager.translate("checkOut"));
		}
		// The signer name and department come from app-wide account state, not from the server
		// reply.
		signerNameView.setText(WiseApplication.getUserAccount());
		departmentView.setText("("+WiseApplication.getBusinessUnitName()+")");
	}
	
	/**
	 * Requests bd09ll coordinates every 3000 ms with address lookup, because the address is shown
	 * and also submitted as the sign position. The loading dialog stays up until the receiver gets
	 * a non-null fix.
	 */
	private void initLocationClient(){
		baiduMap.setMyLocationEnabled(true);
		locationClient= new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationReceiver);
		LocationClientOption option=new LocationClientOption();
		option.setOpenGps(true); // 打开Gps
		option.setCoorType("bd09ll"); // 设置百度经纬度坐标系
		option.setScanSpan(3000); // 定位时间间隔
		option.setIsNeedAddress(true); // 返回位置
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locationClient.setLocOption(option);
		locationClient.start();
		DialogUtils.showLoading(SignFragmentSignInActivity.this).show();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the client and disables the my-location layer before destroying the map view, then
		// drops the reference to it.
		locationClient.stop();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}
	
	/**
	 * A null location is ignored and the loading dialog stays up. Each non-null fix overwrites the
	 * stored position, centres the map, dismisses the loading dialog and starts a status request.
	 */
	public class LocationReceiver extends BDAbstractLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location!=null){
				//保存经纬度信息
				city=location.getCity();
				address=location.getAddrStr();
				latitude=location.getLatitude();
				longitude=location.getLongitude();
				MyLocationData data = new MyLocationData.Builder()
						.accuracy(location.getRadius()).direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				baiduMap.setMyLocationData(data);
				latLng = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
				baiduMap.setMapStatus(update);
			
				locationView.setText(address);
				DialogUtils.dismissLoading();
				requestAttendanceStatus();
			}
		}
	}
	
	MapView mapView = null;
	BaiduMap baiduMap;
	/**
	 * Created with the activity instance, before onCreate, so it exists when initLocationClient
	 * registers it.
	 */
	public LocationReceiver locationReceiver = new LocationReceiver();
	LocationClient locationClient;
	private LatLng latLng;
	private InfoWindow infoWindow;
	private View popView = null;
	private String addressName;
	
	private Button cancelButton;
	private Button signButton;
	private TextView signerLabel;
	private TextView signerNameView;
	private TextView locationView;
	private TextView departmentView;
	private TextView signPointView;
	private TextView signPointLabel;
	private TextView signStateView;
	/**
	 * Written by the status replies and read by the sign button. They stay at their defaults until
	 * a reply arrives.
	 */
	private boolean hasError = false;
	private boolean hasErrorType = false;
	private String resultError;
	private String errorType = "";
	private String errorMessage;
	
	private EditText noteEditText;
	/**
	 * The empty default makes submitAttendance refuse to post until a schedule reply supplies an
	 * id.
	 */
	private String attendanceScheduleId = "";
	
	private String city;
	/**
	 * Filled from the latest location fix; until then address is null and the coordinates are 0.0.
	 */
	private String address;
	private double latitude;
	private double longitude;
	private String signType;
	/**
	 * Defaults to the schedule endpoint; only the legacy status path switches it to false.
	 */
	private boolean useScheduleApi = true;
	
}
