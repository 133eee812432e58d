/*
 * Serves as a shared base screen that keeps app-wide session state, the current-activity pointer,
 * window layout and permission prompts consistent. onCreate first puts back the menu lists, user
 * fields and flags that onSaveInstanceState stored under the same keys. It then registers the
 * screen with the application and sets up a full-screen window. onResume marks this screen as the
 * application's current activity, while onPause and onDestroy clear that mark only if it still
 * points here. Static helpers check a permission and, when it is missing, either ask the system or
 * send the user to the settings page. unbindPushUser logs the user out through the server and
 * returns to the login screen.
 */
package com.velnorel.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import c4.ActivityTracker;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.activity.addressbook.MyLoginActivity;

import d5.Bridge;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import com.velnorel.android.utils.PermissionHelper;
import com.velnorel.android.utils.PermissionCheck;
import com.velnorel.android.utils.SessionState;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.JsonUtil;
import com.velnorel.android.utils.LogUtil;
import com.velnorel.android.utils.StringUtil;
import com.velnorel.android.utils.ToastUtil;

import v4.HttpResponseCallback;

import x4.LocaleStrings;

public class H5BaseActivity extends Activity implements View.OnClickListener {
	public WiseApplication app;
	public Bridge bridge=null;
	/**
	 * Static map, shared by every instance, from a permission constant to the label shown in the
	 * settings dialog; a permission not in the map gives null.
	 */
	public static Map<String,String> permissionLabels;

	/**
	 * Builds the map if it is null or empty; the context argument is not used.
	 */
	public static String getPermissionLabel(Context c, String p) {
		if (permissionLabels == null || permissionLabels.size() < 1) {
			initPermissionLabels();
		}
		return permissionLabels.get(p);
	}

	/**
	 * Replaces the whole map on every call, and onCreate calls it each time a screen is created.
	 */
	public static void initPermissionLabels() {
		permissionLabels = new HashMap<String, String>();
		permissionLabels.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储");
		permissionLabels.put(Manifest.permission.CAMERA, "相机");
		permissionLabels.put(Manifest.permission.ACCESS_FINE_LOCATION, "位置信息");
		permissionLabels.put(Manifest.permission.RECORD_AUDIO, "麦克风");
		permissionLabels.put(Manifest.permission.READ_CONTACTS, "通讯录");
		permissionLabels.put(Manifest.permission.CALL_PHONE, "电话");
	}

	public static void showPermissionDialog(final Activity a, final String p, String reason) {
		// A reason that is null, empty or only one character long is replaced by the default
		// sentence.
		if(reason==null||reason.length()<=1){
			reason="否则此功能无法正常运行！";
		}
		new AlertDialog.Builder(a)
				.setTitle("提醒！")
				.setMessage("请前往设置->应用管理->Northwind->权限中打开" + getPermissionLabel(a, p) + "相关权限，" + reason)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

							// From Android 11, storage access is the special all-files permission,
							// which is granted on a settings page rather than through a runtime
							// request. This opens that page for this package and falls back to the
							// general all-files list if no activity handles the per-app page.
							if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.R&&
									p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
								Intent i = new Intent();
								i.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
								i.setData(Uri.parse("package:" + a.getPackageName()));
								try {
									a.startActivity(i);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
									Intent it = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
									a.startActivity(it);
								}
							}else {
								// For any other permission, or an older system, this opens the
								// app's details page in settings.
								Intent i = new Intent();
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								i.setData(Uri.fromParts("package", a.getPackageName(), null));
								a.startActivity(i);
							}
					}
				})
				.show();
	}

	/**
	 * @return 是否有该权限
	 */
	public static boolean ensurePermission(Activity a, String[] permission, String p, int requestId, String reason) {
		// Returns true only when the permission is already held; every false path has already
		// started a request or shown the dialog, so the caller has to retry after the user acts.
		// On Android 11 and later, storage is checked with isExternalStorageManager and is never
		// requested at runtime.
		if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.R&&
				p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			if(!Environment.isExternalStorageManager()) {
				showPermissionDialog(a, p, reason);
				return false;
			} else {
				return true;
			}
		}else {
			if (PermissionCheck.checkPermission(a, p) != PackageManager.PERMISSION_GRANTED) {
				// When a rationale is due, the system dialog is requested with the whole array and
				// requestId, and the answer arrives in onRequestPermissionsResult. Otherwise the
				// user is sent to settings.
				if (PermissionHelper.shouldShowRationale(a, p)) {
					PermissionHelper.request(a, permission, requestId);
				} else {
					showPermissionDialog(a, p, reason);
				}
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Number dialled by callPhone; while it is empty, callPhone does nothing.
	 */
	public String phoneNumber ="";

	/**
	 * Clears the pointer only while it still refers to this screen, so a late onPause or onDestroy
	 * here cannot erase another screen that has since become current.
	 */
	public final void clearCurrentActivity(){
		Activity a = app.getCurrentActivity();
		if(a!=null&&a.equals(this))
			app.setCurrentActivity(null);
	}

	@Override
	public void onClick(View v){}

    /**
     * Sends the stored push user id to the server. A failed request still marks the user logged
     * out and opens the login screen. An error payload shows its message and keeps the user logged
     * in.
     */
    public void unbindPushUser(){
		RequestParams requestParams = new RequestParams();
		String jpushUUid=WiseApplication.getInstance().getUserPreferences().getPushUserId();
		requestParams.put("jpushUserId", jpushUUid);

		ApiClient.sendRequest( "pushChat/unbindUserId", requestParams, new HttpResponseCallback() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				WiseApplication.setLoggedIn(false);
				Intent intent = new Intent(H5BaseActivity.this, MyLoginActivity.class);
				intent.putExtra("isLogoff", true);
				// NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot
				// return into logged-in screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}

			@Override
			public void onSuccess(String response) {
				LogUtil.debug("baiduPushChat==",response);
				if(JsonUtil.isErrorResponse(response)){
					ToastUtil.showMessage(H5BaseActivity.this,
							JsonUtil.getErrorMessage(response,""));
					return;
				}
				// Login state is held in three places, and all three are reset before the login
				// screen is opened.
				WiseApplication.setLoggedIn(false);
				WiseApplication.getInstance().getUserPreferences().setLoginState(false);
				SessionState.set(WiseApplication.getInstance(),false);
				// 跳转到登陆页面
				Intent intent = new Intent(H5BaseActivity.this, MyLoginActivity.class);
				intent.putExtra("isLogoff", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 触摸分发中抛出的IllegalArgumentException被忽略
		try {
			return super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Returning false reports the touch as unhandled after the exception is swallowed.
		return false;
	}

	/**
	 * ACTION_CALL needs the CALL_PHONE permission; without it the SecurityException is caught and
	 * no call is placed.
	 */
	public void callPhone() {
		try {
			if (!StringUtil.isEmpty(phoneNumber)) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // After the process is recreated these application statics are empty, so they are refilled
	    // from the bundle before super.onCreate runs. The keys must match those in
	    // onSaveInstanceState.
	    if (savedInstanceState != null) {
			WiseApplication.setMenuList((List) savedInstanceState.getSerializable("menuList"));
			WiseApplication.setCrmList((List) savedInstanceState.getSerializable("CRMList"));
			WiseApplication.setGenericMenuList((List) savedInstanceState.getSerializable("genericMenuList"));
			WiseApplication.setUserInfo(
				savedInstanceState.getString("userId"),
				savedInstanceState.getString("userName"),
				savedInstanceState.getString("businessUnitName"),
				savedInstanceState.getString("organizationId"),
				savedInstanceState.getString("imgBucketDomain"),
				savedInstanceState.getString("myAvatarUrl"),
				savedInstanceState.getString("userRoleId"),
				savedInstanceState.getString("mobileToken"));
			WiseApplication.setGoldValue(savedInstanceState.getString("goldValue"));
			WiseApplication.setMobilePanelMenu((List) savedInstanceState.getSerializable("MobilePanelMenu"));
			WiseApplication.setUseNewLayout(savedInstanceState.getBoolean("UseNewLayout"));
			WiseApplication.setOpenDataDrilling(savedInstanceState.getBoolean("isOpenDataDrilling"));
	    }
		super.onCreate(savedInstanceState);

	    // Window features have to be requested before any content view is set, which is why this
	    // runs in the base onCreate.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    app = (WiseApplication) getApplicationContext();
	    app.addActivity(this);

		// On Android 9 and later the window extends into the short edges of a display cutout;
		// older versions hide the status bar with the fullscreen flag instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// 当WindowManager.LayoutParams.layoutInDisplayCutoutMode设置为LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES时，允许窗口延伸到刘海屏幕的短边上。
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		} else {
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		View decorView = getWindow().getDecorView();
		// Content is laid out behind the system bars, and the navigation bar stays hidden until
		// the next touch.
		decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

	    initPermissionLabels();
	}

	@Override
	public void onDestroy() {
		clearCurrentActivity();
		// Drops the bridge reference so the destroyed screen no longer holds it.
		this.bridge = null;

		super.onDestroy();
	}

	@Override
	public void onPause() {
	    clearCurrentActivity();
		super.onPause();
		ActivityTracker.onPause(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 11, the phone call, is handled here. An empty grantResults, which a
		// cancelled request produces, counts as a denial.
		switch (requestCode) {
			case 11: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					callPhone();
				} else {
					ToastUtil.showPermissionDenied(this);
				}
				return;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	    // The language is applied to the application's current activity, which the line above has
	    // just set to this screen.
	    app.setCurrentActivity(this);
		ActivityTracker.onResume(this);
		LocaleStrings.applyLanguage(WiseApplication.getInstance().getCurrentActivity(), "Multiple");
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    // Each list is cast to Serializable, so a list type that does not implement it would throw
	    // here. The two booleans are stored as Boolean objects, and onCreate reads them back with
	    // getBoolean.
	    outState.putSerializable("menuList", (Serializable) WiseApplication.getMenuList());
		outState.putSerializable("CRMList", (Serializable) WiseApplication.getCrmList());
		outState.putSerializable("genericMenuList", (Serializable) WiseApplication.getGenericMenuList());
		outState.putString("userId", WiseApplication.getUserId());
		outState.putString("userName", WiseApplication.getUserName());
		outState.putString("myAvatarUrl", WiseApplication.getMyAvatarUrl());
		outState.putString("userRoleId", WiseApplication.getUserRoleId());
		outState.putString("businessUnitName", WiseApplication.getBusinessUnitName());
		outState.putString("organizationId", WiseApplication.getOrganizationId());
		outState.putString("imgBucketDomain",WiseApplication.getImgBucketDomain());
		outState.putString("goldValue",WiseApplication.getGoldValue());
		outState.putString("mobileToken",WiseApplication.getMobileToken());
		outState.putSerializable("MobilePanelMenu", (Serializable) WiseApplication.getMobilePanelMenu());
		outState.putSerializable("UseNewLayout",WiseApplication.isUseNewLayout());
		outState.putSerializable("isOpenDataDrilling",WiseApplication.isOpenDataDrilling());
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}
}
