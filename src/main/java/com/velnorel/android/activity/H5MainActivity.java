/*
 * Hosts the app's H5 home page in a WebView and bridges it to native features. initData reads the
 * launch extras, may show an ad image with a skip countdown, copies stored HTTP cookies into the
 * WebView and loads the home URL with a mobileToken header. Page script calls WebAppBridge,
 * registered as "wcrm", for scanning, location, push binding, version checks and navigation. File
 * inputs reach the chrome-client callbacks, which keep the page's ValueCallback and show an upload
 * menu. onActivityResult and onRequestPermissionsResult then either return the chosen Uris or
 * cancel, and must answer that callback exactly once.
 */
package com.velnorel.android.activity;

import imageloader.ImageLoader;
import badge.BadgeHelper;
import popup.PopupHelper;
import permission.PermissionHelper;
import support.ColorUtils;
import common.DialogHelper;
import common.PreferenceStore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.addressbook.MyLoginActivity;
import com.velnorel.android.activity.common.FragmentsStorageActivity;
import com.velnorel.android.activity.common.MyMessageWebViewActivity;
import com.velnorel.android.activity.common.mycenter.AuthorizedLoginActivity;
import com.velnorel.android.activity.crm.ZxingQRcodeScanActivity;
import com.velnorel.android.activity.crm.event.EventImgFileListActivity;
import com.velnorel.android.activity.crm.map.NewNearbyLocationActivity;
import com.velnorel.android.model.webview.ReWebChomeClient;
import com.velnorel.android.model.webview.WiseH5WebView;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

import util.ApiClient;
import util.AppInfo;
import util.JsonUtil;
import util.LogUtil;
import util.ToastUtil;

import http.CookieUtil;
import http.HttpResponseCallback;

import dialog.CustomDialog;

import photopicker.PhotoItem;
import photopicker.PhotoPicker;
import photopicker.PhotoPickerConfig;

import listener.OnButtonClickListener;
import listener.OnItemClickListener;
import listener.OnOperCancelListener;

import location.LocationHelper;
import location.MapNavigator;

/**
 * 主界面
 *
 */
public class H5MainActivity extends H5BaseActivity implements WiseH5WebView.OnWebViewListener, ReWebChomeClient.OpenFileChooserCallBack {
	/**
	 * Request codes that onActivityResult dispatches on. The photo picker uses the literal 1111
	 * instead, and permission requests reuse 1 and 2 in a separate code space.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	private static final int REQUEST_QR_CODE_SCAN = 2;
	private static final int REQUEST_QR_CODE_LOGIN = 3;
	private static final int REQUEST_FILE_CHOOSER = 4;

	/**
	 * createImageFile sets this to the file Uri of the latest temp photo, and the
	 * REQUEST_IMAGE_CAPTURE branch of onActivityResult reads it back. Being static, it holds the
	 * last file created in the process, not per activity.
	 */
	public static Uri photoUri;

	public WiseH5WebView webView;

	public String title;
	public String entityName;
	public String homePath;
	public String homeUrl;

	public ImageView adImage;
	public String adImgUrl;
	public String adClickUrl;
	public TextView skipButton;

	/**
	 * Seconds left on the ad, taken from the "adShowTime" extra. countdownTask lowers it and the
	 * skip button sets it to 0.
	 */
	public int countdown;
	/**
	 * Runs on the main looper. With an ad URL it starts the one-second ticker and posts a hide
	 * after countdown seconds. Otherwise it hides the overlay after whatever is left of countdown
	 * since startTime: with countdown 3 and 1200 ms elapsed it waits 1800 ms, and once 3000 ms
	 * have passed it waits 0.
	 */
	public final Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (adImgUrl != null && !"".equals(adImgUrl)) {
				//倒计时
				timer.schedule(countdownTask, 1000, 1000);
				delayHandler = new Handler();
				// Kept in a field so the skip button can remove it before it fires.
				delayHandler.postDelayed(delayRunnable = new Runnable() {
					public void run() {
						adImage.setVisibility(View.GONE);
						skipButton.setVisibility(View.GONE);
					}
				}, countdown * 1000);
			} else {
				// startTime is overwritten here with the elapsed milliseconds since the field was
				// initialised.
				startTime = System.currentTimeMillis() - startTime;
				long remainingMillis = 0;
				if (startTime < countdown * 1000) {
					// The remainder is waited out on the main looper without blocking.
					remainingMillis = countdown * 1000 - startTime;
				}

				new Handler().postDelayed(new Runnable() {
					public void run() {
						adImage.setVisibility(View.GONE);
						skipButton.setVisibility(View.GONE);
					}
				}, remainingMillis);
			}
		}
	};
	/**
	 * Ticks on its own background thread, which is why countdownTask hops back to the UI thread.
	 */
	public Timer timer = new Timer();
	public Handler delayHandler;
	public Runnable delayRunnable;
	/**
	 * Captured when the activity object is constructed, before onCreate runs.
	 */
	public long startTime = System.currentTimeMillis();

	/**
	 * Passed to EventImgFileListActivity by buildChooserIntent, and reset when a photo-picker
	 * result arrives.
	 */
	public ArrayList<String> photoList;
	public StringBuffer photoBuffer;

	/**
	 * Replaced on every startLocation call and stopped once the page has received a fix.
	 */
	public LocationHelper locationClient;
	public ArrayList<String> operItems;
	public boolean isAutoLogin = false;

	public int reconnectNum = 0;
	/**
	 * Built before the permission check so onRequestPermissionsResult can launch it after a grant.
	 */
	public Intent pendingIntent;

	/**
	 * Created once and registered again in onResume under the same JS name.
	 */
	public WebAppBridge jsBridge;
	public PreferenceStore userInfo;
	/**
	 * Callback for the single-file path; the next field is the multi-file one. Each must get
	 * exactly one onReceiveValue, from a result or from cancelFileChooser.
	 */
	public ValueCallback<Uri> filePathCallback;
	public ValueCallback<Uri[]> filePathsCallback;
	public WebChromeClient.FileChooserParams fileChooserParams;

	public String[] acceptTypes;
	public String[] permissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			android.Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_CALL_LOG,
			Manifest.permission.PROCESS_OUTGOING_CALLS,
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS,
			Manifest.permission.SEND_SMS,
			Manifest.permission.READ_SMS,
			Manifest.permission.RECEIVE_SMS,
	};
	public boolean permissionGranted = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews must run before initData, which uses the views it looks up.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		initViews();

		initData();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed before the superclass tears the activity down.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first. When there is none, the default handling runs and
		// normally finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {  // 表示按返回键
			webView.goBack();   // 后退
			return true;    //已处理
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void initViews() {
		adImage = (ImageView) findViewById(R.id.ad_image);
		skipButton = (TextView) findViewById(R.id.skip_button);
		webView = (WiseH5WebView) findViewById(R.id.main_web_view);

		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adImage.setVisibility(View.GONE);
				skipButton.setVisibility(View.GONE);
				countdown = 0;
				// delayRunnable is still null if skip is pressed before countdownHandler has
				// posted it.
				if (delayRunnable != null) {
					delayHandler.removeCallbacks(delayRunnable);
				}
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	public final void initData() {
		homePath = ApiClient.buildUrl("h5/home");
		photoList = new ArrayList<String>();
		photoBuffer = new StringBuffer();

		Intent i = getIntent();

		if (i != null) {
			title = getIntent().getStringExtra("titleValue");
			entityName = getIntent().getStringExtra("entityName");

			reconnectNum = getIntent().getIntExtra("reconnectNum", 0);
			isAutoLogin = i.getBooleanExtra("isAutoLogin", false);

			adImgUrl = i.getStringExtra("adImgUrl");
			countdown = i.getIntExtra("adShowTime", 0);
			adClickUrl = i.getStringExtra("adClickUrl");
		}

		// The ad overlay appears only when an image URL was passed. A click URL is optional and
		// opens in an external viewer.
		if (adImgUrl != null && !"".equals(adImgUrl)) {
			adImage.setVisibility(View.VISIBLE);
			skipButton.setVisibility(View.VISIBLE);

			ImageLoader.with(this).load(adImgUrl).into(adImage);

			if (adClickUrl != null && !"".equals(adClickUrl)) {
				adImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(adClickUrl);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
					}
				});
			}

			// The thread only posts a message. countdownHandler was built on the main thread, so
			// handleMessage runs there.
			new Thread(new Runnable() {
				@Override
				public void run() {
					countdownHandler.sendEmptyMessage(0);
				}
			}).start();
		} else if (isAutoLogin) {
			// Without an ad, an auto-login launch shows the splash drawable behind a transparent
			// WebView while the page loads.
			webView.setBackgroundColor(ColorUtils.getColor(this, android.R.color.transparent));
			webView.setBackgroundResource(R.drawable.bg_splash);
		}
		if (jsBridge == null) {
			jsBridge = new WebAppBridge();
		}
		// "wcrm" is the global name page script uses to reach WebAppBridge methods.
		webView.addJavascriptInterface(jsBridge, "wcrm");

		webView.setOnWebViewListener(this);
		webView.setIsNeedGoBack(true);

		// A relative path gets the server URL in front. The "http" prefix test also lets "https"
		// URLs through unchanged.
		if (!homePath.startsWith("http")) {
			homeUrl = WiseApplication.getServerUrl() + homePath;
		} else {
			homeUrl = homePath;
		}

		ensureImageDir();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new ReWebChomeClient(this));

		// 同步cookie
		syncCookies(this, homeUrl);

		// Extra headers apply only to this initial load; later navigations started by the page do
		// not carry mobileToken.
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("mobileToken", WiseApplication.getMobileToken());

		webView.loadUrl(homeUrl, extraHeaders);
	}

	/**
	 * Runs on the Timer thread each second and moves the work to the UI thread. From countdown 5
	 * the label reads 4s, 3s, 2s, 1s, and at 0 the timer is cancelled and the button hidden.
	 */
	public TimerTask countdownTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					countdown -= 1;
					skipButton.setVisibility(View.VISIBLE);
					skipButton.setText("跳过 " + countdown + "s");

					if (countdown <= 0) {
						timer.cancel();
						skipButton.setVisibility(View.GONE);
					}
				}
			});
		}
	};


	// js回调
	public class WebAppBridge {
		@JavascriptInterface
		public void scanCode() {
			Intent i = new Intent();
			i.setClass(H5MainActivity.this, ZxingQRcodeScanActivity.class);
			i.putExtra("scanFromAction", "扫码");
			startActivityForResult(i, REQUEST_QR_CODE_SCAN);
		}

		@JavascriptInterface
		public void getLocation(final String handler) {
			String[] permissions = {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
			};
			String reason = "该页面字段定位字段需授权位置信息权限以自动定位信息填写功能";
			if (!H5BaseActivity.ensurePermission(H5MainActivity.this, permissions,
					Manifest.permission.ACCESS_FINE_LOCATION, 907, reason)) {
				return;
			}
			new Thread(() -> startPositioning(handler)).start();
		}

		@JavascriptInterface
		public void finishCurrActivity() {
			finish();
		}

		@JavascriptInterface
		public void setJPushBind(boolean isBind) {
			String registrationId = JPushInterface.getRegistrationID(getApplicationContext());
			bindJPush(isBind);
		}

		@JavascriptInterface
		public void setUnReadMsgCount(String msg) {
			LogUtil.debug("H5Main", msg + "");
			BadgeHelper.setCount(Integer.parseInt(msg));
		}

		@JavascriptInterface
		public void checkNewVersionAndDownload(String downloadUrl, String versionName, String fileVer) {
			checkVersion(downloadUrl, versionName, fileVer);
		}

		@JavascriptInterface
		public void openLocation(double x, double y, String address) {
			MapNavigator.navigate(H5MainActivity.this, x, y, address);
		}

		@JavascriptInterface
		public void openURLWithBrowser(String url) {
			Intent intent = new Intent();
			intent.setData(Uri.parse(url));//Url 就是你要打开的网址
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent); //启动浏览器
		}

		@JavascriptInterface
		public void checkNearbyAccount() {
			Intent i = new Intent(H5MainActivity.this, NewNearbyLocationActivity.class);
			i.putExtra("city", "");
			i.putExtra("address", "");
			i.putExtra("accountName", "");
			i.putExtra("isFromHomePage", true);
			startActivity(i);
		}

		@JavascriptInterface
		public void scanCodeLogin() {
			Intent i = new Intent();
			i.setClass(H5MainActivity.this, ZxingQRcodeScanActivity.class);
			i.putExtra("scanFromAction", "扫码登录");
			startActivityForResult(i, REQUEST_QR_CODE_LOGIN);
		}

		@JavascriptInterface
		public void clearWebCache() {
			// WebView methods must be called on its UI thread, not the bridge thread this runs on.
			runOnUiThread(() -> webView.clearCache(true));
		}

		@JavascriptInterface
		public void openLocation(String address) {
			// Expects JSON with address, latitude and longitude. The casts need the parsed
			// coordinates to be Double values, and a missing key fails when it is unboxed.
			Map<String, Object> addressMap = JsonUtil.parseMap(address);
			String addressText = (String) addressMap.get("address");
			double lat = (double) addressMap.get("latitude");
			double lng = (double) addressMap.get("longitude");
			MapNavigator.navigate(H5MainActivity.this, lat, lng, addressText);
		}

		@JavascriptInterface
		public void startAttendance() {
			Intent i = new Intent(H5MainActivity.this, FragmentsStorageActivity.class);
			i.putExtra("flag", "2");
			startActivity(i);
		}

		@JavascriptInterface
		public void loginOutApp() {
			unbindPushUser();
		}

		@JavascriptInterface
		public void backToLoginPage() {
			Intent i = new Intent(H5MainActivity.this, MyLoginActivity.class);
			i.putExtra("isLogoff", true);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}

		private void startPositioning(final String handler) {
			startLocation(handler);
		}
	}

	/**
	 * 选择菜单
	 */
	public void showUploadDialog() {
		operItems = new ArrayList<>();
		operItems.add("文件上传");
		operItems.add("拍照上传");
		PopupHelper.show(H5MainActivity.this, webView, operItems, null, new OnItemClickListener() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = operItems.get(position);
				if (item.equals("文件上传")) {// 存储卡
					// The intent is built first so a permission grant with request code 1 can
					// resume the same action.
					pendingIntent = buildChooserIntent();
					if (ColorUtils.checkPermission(H5MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ToastUtil.showToast(H5MainActivity.this, "请检查存储权限是否开启");
						PermissionHelper.requestPermissions(H5MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
						return;
					}

					// With no FileChooserParams, from the single-file path, or an image-only
					// accept type, the photo picker opens with code 1111. Otherwise the system
					// chooser built from the params is used. Short-circuiting reads acceptTypes
					// only when params exist.
					if (fileChooserParams == null || "image/*".equals(acceptTypes[0])) {
						PhotoPicker.start(H5MainActivity.this, 1111, new PhotoPickerConfig.Builder()
								.setShowCamera(false)
								.setPreview(false)
								.build());
					} else {
						startActivityForResult(pendingIntent, REQUEST_FILE_CHOOSER);
					}
				} else if (item.equals("拍照上传")) {// 照相
					// Building the camera intent already creates the temp file and sets photoUri,
					// before the permission check.
					pendingIntent = createCameraIntent();
					if (ColorUtils.checkPermission(H5MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						ToastUtil.showToast(H5MainActivity.this, "请检查相机权限是否开启");
						PermissionHelper.requestPermissions(H5MainActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
						return;
					}
					startActivityForResult(pendingIntent, REQUEST_IMAGE_CAPTURE);
				}
			}
		}, new OnOperCancelListener() {
			@Override
			public void OnOperCancelClick(View v) {
				cancelFileChooser();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				cancelFileChooser();
			}
		});
	}

	@Override
	public void onPageFinish(WebView view, String url) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A URL ending in "login/exit" is handled natively and returns true so the WebView does
		// not load it. javascript: URLs are evaluated in place and still return false.
		if (url.endsWith("login/exit")) {
			unbindPushUser();
			return true;
		} else if ("javascript".equalsIgnoreCase(Uri.parse(url).getScheme())) {
			// 支持javascript
			view.evaluateJavascript(url, null);
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

	}

	@TargetApi(23)
	@Override
	public void onLoadError(WebView view, WebResourceRequest request, WebResourceError error) {
		int errorCode = error.getErrorCode();
		String description = error.getDescription().toString();
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if (this.title != null && !"".equals(this.title)) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();

		// The bridge is added again on every resume, under the same "wcrm" name as in initData.
		if (jsBridge == null) {
			jsBridge = new WebAppBridge();
		}
		webView.addJavascriptInterface(jsBridge, "wcrm");
	}

	public final void checkVersion(final String downloadUrl, String versionName, String fileVer) {
		// curr version
		BigDecimal wiseCRMLiteVerDoler = new BigDecimal(AppInfo.getVersionName(this));
		// release version
		BigDecimal wiseCRMLiteFileVerDoler = new BigDecimal(fileVer);

		// current version compare to release version
		if (wiseCRMLiteVerDoler.compareTo(wiseCRMLiteFileVerDoler) == -1) {
			// Called from the JS bridge thread, so the dialog is built and shown on the UI thread.
			runOnUiThread(() -> {

			CustomDialog dialog = DialogHelper.showConfirm(H5MainActivity.this, "发现新版本【" + versionName + "】，赶紧下载更新体验吧！", 20, "现在更新", "不更新", new OnButtonClickListener() {
				@Override
				public void onClick() {
					// String.replace removes every "/dl/" and then every "/dl" in the URL before
					// it is opened in a browser.
					String dlurl = downloadUrl.replace("/dl/", "").replace("/dl", "");

					Intent i = new Intent();
					i.setData(Uri.parse(dlurl));//Url 就是你要打开的网址
					i.setAction(Intent.ACTION_VIEW);
					startActivity(i); //启动浏览器
				}
			}, new OnButtonClickListener() {
				@Override
				public void onClick() {
					// 关闭当前页面
					finish();
				}
			});
			// Showing a dialog on a finishing activity would fail, so the show is skipped then.
			if (!isFinishing()) {
				dialog.show();
			}
			});
		}
	}

	public final void bindJPush(boolean isBind) {
		// Binding sends the device's JPush registration ID, and unbinding sends the user ID under
		// the same parameter name. Any non-error response stores the registration ID and a bound
		// flag in the user preferences, whichever endpoint was called.
		userInfo = WiseApplication.getInstance().getUserInfo();
		String jpushUserId = JPushInterface.getRegistrationID(getApplicationContext());
		LogUtil.debug("jpush", jpushUserId);
		RequestParams params = new RequestParams();
		String url = "";
		if (isBind) {
			params.put("jpushUserId", jpushUserId);
			url = "/pushChat/bindUserId";
		} else {
			params.put("jpushUserId", userInfo.getUserId());
			url = "/pushChat/unbindUserId";
		}
		ApiClient.post(url, params, new HttpResponseCallback() {
			@Override
			public void onSuccess(String response) {
				LogUtil.error("JPushChat==", response);
				if (JsonUtil.isError(response)) {
					LogUtil.debug("Jpush绑定：", "Jpush绑定失败");
					return;
				} else {
					userInfo.setJpushId(jpushUserId);
					userInfo.setJpushBound(true);
					LogUtil.debug("Jpush绑定：", "Jpush绑定成功");
				}
			}
		});
		// Runs right after the request is queued, without waiting for the server response.
		setPushNotification(true);
	}

	// 设置推送通知样式
	public final void setPushNotification(final boolean hasSound) {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
		builder.statusBarDrawable = R.drawable.ic_logo_white;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
		// true gives sound and vibration; false gives sound only.
		if (hasSound) {
			builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;  //设置为铃声、震动
		} else {
			builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为铃声
		}
		JPushInterface.setPushNotificationBuilder(100, builder);
	}

	/**
	 * 开启定位并将结果回传给H5页面
	 */
	public final void startLocation(final String handleObj) {
		// 定位初始化
		locationClient = new LocationHelper(this, new LocationHelper.LocationListener() {
			@Override
			public void onLocation(BDLocation location) {
				if (null == location) {
					return;
				}

				List<Poi> poiList = location.getPoiList();
				String city = location.getCity();
				String province = location.getProvince();
				String addrStr = location.getAddrStr();

				// The first POI's address plus name is used, with the city prepended if missing
				// and then the province if missing. For example, POI "Xihu Rd" + "Tower" with city
				// "Hangzhou" becomes "HangzhouXihu RdTower", then "ZhejiangHangzhouXihu RdTower".
				// A null city or province makes contains throw NullPointerException.
				if (poiList != null && poiList.size() > 0) {
					Poi poi1 = poiList.get(0);
					String addrStr1 = poi1.getAddr() + poi1.getName();

					if (!addrStr1.contains(city)) {
						addrStr = city + addrStr1;
						addrStr1 = city + addrStr1;
					}

					if (!addrStr1.contains(province)) {
						addrStr = province + addrStr1;
					}
				}

				LogUtil.debug("H5Main", "定位信息:" + addrStr + ":(" + location.getLatitude() + "," + location.getLongitude() + ")");

				// 转义后放入JS字符串参数
				String jsAddrStr = addrStr == null ? null : addrStr.replace("\\", "\\\\").replace("'", "\\'");

				webView.evaluateJavascript("javascript:H5WXC.positioning('" + location.getLatitude() + "'," + "'" + location.getLongitude() + "'," + "'" + jsAddrStr + "'," + "'" + handleObj + "')", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
						// Stopping only after the page has taken the value limits each call to a
						// single delivered fix.
						locationClient.stop();
						LogUtil.debug("H5Main", "location传递成功:::" + s);
					}
				});
			}
		});
		// init must come before start.
		locationClient.init();

		// 开启定位
		locationClient.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	/**
	 * Clears the WebView's session cookies, then copies each cookie held by CookieUtil in
	 * "name=value;domain=…;path=…" form, keyed by its own domain rather than the page URL. Only
	 * cookie lengths are logged. Any exception is logged and swallowed, and the page then loads
	 * without the copied cookies.
	 */
	public final void syncCookies(Context context, String url) {
		try {
			LogUtil.debug("Nat: webView.syncCookie.url", url);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookies(null);
			cookieManager.flush();

			String oldCookie = cookieManager.getCookie(url);
			if (oldCookie != null) {
				LogUtil.debug("Nat: webView.syncCookieOutter.oldCookie", "length=" + oldCookie.length());
			}

			List<Cookie> cookies = CookieUtil.getCookies(this);

			if (cookies != null) {
				for (int i = 0; i < cookies.size(); i++) {
					Cookie temp = cookies.get(i);
					String strCookie = String.format("%s=%s", temp.getName(), temp.getValue()) + String.format(";domain=%s", temp.getDomain()) + String.format(";path=%s", temp.getPath());

					cookieManager.setCookie(temp.getDomain(), strCookie);
					cookieManager.flush();
				}
			}
			String newCookie = cookieManager.getCookie(url);
			if (newCookie != null) {
				LogUtil.debug("Nat: webView.syncCookie.newCookie", "length=" + newCookie.length());
			}
		} catch (Exception e) {
			LogUtil.error("Nat: webView.syncCookie failed", e.toString());
		}
	}

	/**
	 * 获取网页上传图片的存放目录
	 */
	public static String getPhotoDir() {
		// Path under the shared external storage root. ensureImageDir creates it before any
		// upload.
		String photoDir = Environment.getExternalStorageDirectory().getPath() + "/WebViewUploadImage";

		return photoDir;
	}

	public final void ensureImageDir() {
		String dir = getPhotoDir();
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}

	public final Intent createCameraIntent() {
		// EXTRA_OUTPUT is set only when a camera app resolves and the temp file was created. It
		// carries a FileProvider content Uri, whose authority must match the provider declared for
		// the app, while photoUri keeps the file Uri of the same file for reading back.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 确保有可处理拍照的应用
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// 创建图片文件
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// 图片文件创建失败
				ex.printStackTrace();
			}
			// 图片文件创建成功
			if (photoFile != null) {
				Uri photoUri = FileProvider.getUriForFile(this,
						"com.velnorel.lite.FileProvider",
						photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			}
		}
		takePictureIntent.putExtra("orientation", 0);
		return takePictureIntent;
	}

	public final File createImageFile() throws IOException {
		// 图片的命名, 初始化
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "WiseCRM_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
				imageFileName,
				".jpg",
				storageDir
		);
		// 保存为Uri, 供拍照返回后读取
		photoUri = Uri.fromFile(image);
		return image;
	}

	/**
	 * Uses the same routing rule as showUploadDialog: the system chooser from FileChooserParams
	 * for non-image types, otherwise the local image list screen with the current photo state.
	 */
	public final Intent buildChooserIntent() {
		Intent intent;
		if (fileChooserParams != null && !"image/*".equals(acceptTypes[0])) {
			intent = fileChooserParams.createIntent();
		} else {
			intent = new Intent();
			intent.setClass(this, EventImgFileListActivity.class);
			intent.putStringArrayListExtra("photolists", photoList);
			intent.putExtra("photobuffer", photoBuffer.toString());
		}
		return intent;
	}

	/**
	 * Answering null lets the WebView accept the next file input. Each callback is nulled after
	 * use so it is never answered twice, and clearing the params sends later uploads back to the
	 * photo picker.
	 */
	public final void cancelFileChooser() {
		if (filePathCallback != null) {
			filePathCallback.onReceiveValue(null);
			filePathCallback = null;
		}

		if (filePathsCallback != null) {
			filePathsCallback.onReceiveValue(null);
			filePathsCallback = null;
			fileChooserParams = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1111 为相册选择的请求码
		if (requestCode == 1111 && resultCode != RESULT_OK || requestCode == REQUEST_IMAGE_CAPTURE && resultCode != RESULT_OK) {
			cancelFileChooser();
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_IMAGE_CAPTURE) {
			Uri[] results = null;
			String filepath = "";

			// A file Uri gives its path directly and is announced to the media scanner. Any other
			// scheme is resolved by reading column 1 of the first row the content resolver
			// returns.
			if ("file".equals(photoUri.getScheme())) {// 本地文件
				filepath = photoUri.getPath();
				// 作用相当于更新图库
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
				this.sendBroadcast(intent);
			} else {
				Cursor cursor = getContentResolver().query(photoUri, null, null,
						null, null);
				cursor.moveToFirst();
				filepath = cursor.getString(1);
			}

			// 如果文件不存在
			if (TextUtils.isEmpty(filepath) || !new File(filepath).exists()) {
				cancelFileChooser();
				return;
			}

			Uri coverUri = Uri.fromFile(new File(filepath));
			results = new Uri[]{coverUri};

			// Only the multi-file callback is answered here. If none is pending, the result is
			// dropped.
			if (filePathsCallback == null) {
				return;
			}

			filePathsCallback.onReceiveValue(results);
			filePathsCallback = null;
		} else if (requestCode == 1111) {
			// Picked paths whose files no longer exist leave null entries at their positions in
			// the results array.
			photoList.clear();
			photoBuffer = new StringBuffer();

			List<PhotoItem> result = PhotoPicker.getResult(data);
			if (result.size() <= 0) {
				cancelFileChooser();
				return;
			}

			Uri[] results = new Uri[result.size()];
			for (int i = 0; i < result.size(); i++) {
				PhotoItem photoItem = result.get(i);
				String path = photoItem.getPath();
				File image = new File(path);
				if (image.exists()) {
					Uri coverUri = Uri.fromFile(image);
					results[i] = coverUri;
				}
			}

			if (filePathsCallback == null) {
				return;
			}

			filePathsCallback.onReceiveValue(results);
			filePathsCallback = null;
		} else if (requestCode == REQUEST_QR_CODE_SCAN) {// 扫描二维码 结果码
			// matches() needs the whole result to look like a URL: an optional scheme, a host
			// ending in one of the listed suffixes or a dotted IPv4 address, optional ports and an
			// optional path. "example.com/a" matches and opens in MyMessageWebViewActivity;
			// "hello" only shows a toast.
			if (data != null) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				String regexUrl1 = "((http|ftp|https|ftps):\\/\\/)?(([a-zA-Z0-9\\._-]+\\.(com|cn|net|co|cc|org|name|info|tv|so|asia|software|lawyer|me|biz|mobi|link|wang|site|online|website|live|tech|video|trade|science|wiki|vip|store|xin|game|mom|work|pub|club|ren|shop|ltd|news|im))|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,5})*(\\/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?";
				if (scanResult.toString().matches(regexUrl1)) {
					// 以下为站外网址方式，引用新建立activity（非自身）入栈方式
					Intent i = new Intent(H5MainActivity.this, MyMessageWebViewActivity.class);
					i.putExtra("loadUrl", scanResult);
					i.putExtra("titleValue", "扫码结果");
					startActivity(i);
				} else {
					ToastUtil.showToast(H5MainActivity.this, "扫码结果:" + scanResult);
				}
			}
		} else if (requestCode == REQUEST_QR_CODE_LOGIN) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");

				// A result with the login-scheme prefix is confirmed with the server first.
				// URL-like results open in a web view, and anything else opens
				// AuthorizedLoginActivity with isAuthorizedLogin false.
				if (scanResult.startsWith("wisecrm://login/")) {
					handleLoginQrCode(scanResult);
				} else {
					String regexUrl2 = "((http|ftp|https|ftps):\\/\\/)?(([a-zA-Z0-9\\._-]+\\.(com|cn|net|co|cc|org|name|info|tv|so|asia|software|lawyer|me|biz|mobi|link|wang|site|online|website|live|tech|video|trade|science|wiki|vip|store|xin|game|mom|work|pub|club|ren|shop|ltd|news|im))|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,5})*(\\/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?";
					if (scanResult.toString().matches(regexUrl2)) {
						Intent i = new Intent(H5MainActivity.this, MyMessageWebViewActivity.class);
						i.putExtra("loadUrl", scanResult);
						i.putExtra("titleValue", "扫码结果");
						startActivity(i);
					} else {
						Intent i = new Intent(H5MainActivity.this, AuthorizedLoginActivity.class);
						i.putExtra("qrCodeValue", scanResult);
						i.putExtra("isAuthorizedLogin", false);
						startActivity(i);
					}
				}
			}
		} else if (requestCode == REQUEST_FILE_CHOOSER) {
			try {
				if (filePathsCallback == null) {
					return;
				}

				// parseResult returns null for a non-OK result code, and that also ends in
				// cancelFileChooser.
				Uri[] results = WebChromeClient.FileChooserParams.parseResult(
						resultCode,
						data
				);
				if (results == null || results.length < 1) {
					cancelFileChooser();
					return;
				}

				filePathsCallback.onReceiveValue(results);
				filePathsCallback = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据解析到二维码的URL，调用相关接口登录
	 *
	 * @param qrCode 二维码URL
	 */
	public final void handleLoginQrCode(final String qrCode) {
		// Posts the raw QR text. Only a non-error response whose result check for "success" passes
		// opens AuthorizedLoginActivity with isAuthorizedLogin true. An error response shows the
		// server's message, and an HTTP failure shows a generic scan-failed toast.
		RequestParams params = new RequestParams();
		params.put("qrCodeStr", qrCode);
		ApiClient.post("/mobileApp/scanLoginScanSuccess", params, new HttpResponseCallback() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable arg3) {
				super.onFailure(statusCode, headers, responseString, arg3);
				ToastUtil.showError(H5MainActivity.this, "扫码失败");
			}

			@Override
			public void onSuccess(String response) {
				if (JsonUtil.isError(response)) {
					ToastUtil.showError(H5MainActivity.this, JsonUtil.getErrorMsg(response));
				} else {
					if (JsonUtil.checkResult(response, "success")) {
						Intent i = new Intent(H5MainActivity.this, AuthorizedLoginActivity.class);
						i.putExtra("qrCodeValue", qrCode);
						i.putExtra("isAuthorizedLogin", true);
						startActivity(i);
					} else {
						ToastUtil.showError(H5MainActivity.this, "扫码失败");
					}
				}
			}
		});
	}

	/**
	 * 权限申请结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 0) {
			permissionGranted = !(grantResults.length > 0 && allPermissionsGranted(grantResults));
		} else if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (pendingIntent != null) {
					if (fileChooserParams == null || "image/*".equals(acceptTypes[0])) {
						PhotoPicker.start(H5MainActivity.this, 1111, new PhotoPickerConfig.Builder()
								.setShowCamera(false)
								.setPreview(false)
								.build());
					} else {
						startActivityForResult(pendingIntent, REQUEST_FILE_CHOOSER);
					}
				}
			} else {
				cancelFileChooser();
				ToastUtil.showPermissionDenied(this);
			}
		} else if (requestCode == 2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (pendingIntent != null) {
					startActivityForResult(pendingIntent, REQUEST_IMAGE_CAPTURE);
				}
			} else {
				cancelFileChooser();
				ToastUtil.showPermissionDenied(this);
			}
		}
	}

	/**
	 * Returns true for an empty array, because no entry is denied.
	 */
	public final boolean allPermissionsGranted(int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void showFileChooserCallBack(WebView webView, ValueCallback<Uri[]> filePathsCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		// Callback and params are stored before the menu opens, because its routing reads
		// acceptTypes[0].
		this.filePathsCallback = filePathsCallback;
		this.fileChooserParams = fileChooserParams;
		// 获取当前选择器支持的文件MIME(如： image/* )
		acceptTypes = fileChooserParams.getAcceptTypes();
		String titleStr = acceptTypes.toString();
		//获取上传模式
		int mode = this.fileChooserParams.getMode();
		showUploadDialog();
	}

	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> uploadFile, String acceptType) {
		// Single-file path: the callback is stored and the same menu is shown, but
		// fileChooserParams and acceptTypes are not updated here.
		filePathCallback = uploadFile;
		showUploadDialog();
	}

}
