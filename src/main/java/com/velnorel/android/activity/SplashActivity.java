package com.velnorel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.loopj.android.http.AsyncHttpClient;
import com.velnorel.android.R;
import com.velnorel.android.activity.addressbook.MyLoginActivity;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.activity.crm.signin.AlarmService;
import com.velnorel.android.setting.GestureVerifyActivity;
import com.velnorel.android.utils.AccountPreferences;
import com.velnorel.android.utils.DeviceUtils;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen shown at launch. It gates on agreement acceptance, optionally shows a remote start
 * image with a skip countdown, then auto-logs in or routes to login, gesture verification or the
 * main screen.
 */
public class SplashActivity extends BaseLoginActivity {

	// Unused splash delay
	private final int splashDelayMs = 1200;

	// Jump time (seconds)
	private int countdownSeconds = 5;

	// Start time
	private long startTimeMillis = System.currentTimeMillis();

	// Main layout
	private RelativeLayout mainLayout;

	// Image URL
	private String imageUrl = "";

	// Click URL
	private String clickUrl = "";

	// Jump time display
	private TextView jumpTimeView;

	// Delayed auto-jump handler
	private Handler delayHandler;
	private Runnable jumpRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set fullscreen mode
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		titleBar.setBackgroundColor(getResources().getColor(R.color.white));
		titleBar.setEnabled(false);
		setContentView(R.layout.splash_activity);
		mainLayout = (RelativeLayout) findViewById(R.id.splash_activity_main_relayout);
		jumpTimeView = (TextView) findViewById(R.id.splash_activity_jump_time_tv);
		jumpTimeView.setOnClickListener(this);
		/**
		 * If the service agreement and privacy policy have not been accepted
		 * yet, show a dialog with links to them. Agreeing opens the login
		 * page; declining closes the app.
		 */
		if (loginPrefs == null) {
			loginPrefs = new AccountPreferences(SplashActivity.this);
		}
		// Until the agreement is accepted, nothing else runs here: no permission check, no start
		// image request and no login attempt.
		if (!loginPrefs.isAgreementAccepted()) {
			DialogUtils.createLinkDialog(SplashActivity.this, new String[] {
					"《用户服务协议》",
					"《隐私政策》"
					},new String[]{
					"https://www.crmvendor.example/about/service-terms",
					"http://www.crmvendor.example/about/privacy"
					},"服务协议和隐私政策",
					"请你务必审慎阅读、充分理解“用户服务协议”和“隐私政策”各条款，"
					+ "包括但不限于用户注意事项以及为了向你提供服务"
					+ "而收集、使用、存储你个人信息的情况等。\n" + "你可阅读《"
					+ "用户服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。\n", "暂不使用",
					"同意", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loginPrefs
									.setAgreementAccepted(true);
							Intent intent = new Intent(SplashActivity.this,
									MyLoginActivity.class);
							// isLogoff=true makes the login page open without attempting a saved
							// login.
							intent.putExtra("isLogoff", true);
							startActivity(intent);
							finish();
						}
					}).show();
		} else {
			checkPermissionsThenContinue(this);
			// Load the start image
			loadStartImage();
			// Login logic
			if (!isNetworkConnected()) {
				goToLogin(
						getString(R.string.mylogin_activity_network_is_not_connected),
						false);
			} else {
				// The thread only posts a message, so the login work itself runs on the main
				// thread inside startHandler.
				Thread timerThread = new Thread(new Runnable() {
					@Override
					public void run() {

						startHandler.sendEmptyMessage(0);
					}
				});
				timerThread.start();
			}
		}

	}

	// Requests the start image, its click URL and display time, then loads the
	// image
	private void loadStartImage() {
		AsyncHttpClient startImageClient = new AsyncHttpClient();
		// The response must contain img_url and click_url. If either is missing, getString throws
		// and the image is skipped.
		startImageClient.post("https://app.crmvendor.example/api/gw-app-startimg?p=365",
				null, new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						JSONObject json;
						try {
							json = new JSONObject(response.toString());
							// Get the image URL
							imageUrl = json.getString("img_url");
							// Click the address.
							clickUrl = json.getString("click_url");
							// countdownSeconds is replaced only when an image URL came back.
							// Otherwise the default of 5 stays and drives the wait in
							// navigateNext.
							if (imageUrl != null && !"".equals(imageUrl)) {
								// Display time in seconds
								countdownSeconds = json.getInt("time");
								// Load the image into the target
								Picasso.with(SplashActivity.this).load(imageUrl)
										.into(imageTarget);
								// If you have a URL, set the OnClickListener
								if (clickUrl != null && !"".equals(clickUrl)) {
									mainLayout
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Uri uri = Uri.parse(clickUrl);
													Intent intent = new Intent(
															Intent.ACTION_VIEW, uri);
													startActivity(intent);
												}
											});
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed request leaves imageUrl empty, so navigateNext takes the
						// no-image branch.
						super.onFailure(statusCode, headers, responseBody,
								error);
					}

				});
	}

	/**
	 * Sets the loaded start image as the background of the main layout.
	 */
	private Target imageTarget = new Target() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// Convert a Bitmap image to Drawable
			BitmapDrawable background = new BitmapDrawable(bitmap);
			mainLayout.setBackground(background);
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	};

	// Whether the gesture lock is enabled
	private boolean isGestureLockEnabled() {
		// The gesture lock flag is stored under these exact preference and key names; changing
		// either makes an existing lock read as off.
		SharedPreferences sp = this.getSharedPreferences("OPEN_GESTRUE",
				Context.MODE_PRIVATE);
		return sp.getBoolean("OpenGesture", false);
	}

	// Logs in with the saved account, or opens the login page
	final Handler startHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AccountPreferences prefs = new AccountPreferences(SplashActivity.this);
			String userAccount = prefs.getUserAccount();
			String password = prefs.getPassword();
			String pushId = prefs.getPushId();
			// A saved login is used only when auto-login is on.
			boolean autoLogin = prefs.isAutoLogin();

			if (!isNetworkConnected()) {
				// No network
				goToLogin(
						getString(R.string.mylogin_activity_network_is_not_connected),
						false);
			} else if (!"".equals(userAccount) && !"".equals(password)
					&& autoLogin) {

				// A non-empty push ID is stored in the session before logging in.
				if (!StringUtils2.isEmpty(pushId)) {
					WiseApplication.setPushId(pushId);
				}
				fetchIpThenLogin(userAccount, password, true, false);
			} else {
				// No saved login
				goToLogin("", true);
			}
		}
	};
	// Countdown timer for the skip button
	Timer countdownTimer = new Timer();
	/**
	 * Counts down on the UI thread and updates the skip button
	 */
	TimerTask countdownTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Seconds minus 1, and modify the display
					countdownSeconds--;
					jumpTimeView.setVisibility(View.VISIBLE);
					jumpTimeView.setText("跳过 " + countdownSeconds + "s");
					// The loop runs once past zero and shows "跳过 -1s" before hiding. For example,
					// from 5 the texts are 4,3,2,1,0,-1.
					if (countdownSeconds < 0) {
						// Stop the timer and hide the jumpTimeView
						countdownTimer.cancel();
						jumpTimeView.setVisibility(View.GONE);
					}
				}
			});
		}
	};

	@Override
	protected void onLoginResult(boolean loggedIn, String errorMessage,
			String onLoginDelays) {
		// userInfo comes from the login result. "public" takes precedence over "private" when both
		// keys exist.
		if (loggedIn) {
			// Version check against the "public" or "private" build info
			if (userInfo.has("public")) {
				// use public
				try {
					checkAppVersion(
							JsonUtils.jsonToMap(userInfo.getString("public")),
							onLoginDelays, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (userInfo.has("private")) {
				// use private
				try {
					checkAppVersion(
							JsonUtils.jsonToMap(userInfo.getString("private")),
							onLoginDelays, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// If neither, continue directly
				navigateNext(onLoginDelays);
			}
		} else {
			goToLogin(errorMessage, false);
		}

	}

	private void checkAppVersion(Map<String, String> userInfo,
			String uMengToken, boolean isPersonal) {
		String build_url = userInfo.get("android_build_url");
		String build_id = userInfo.get("android_build_id");
		// If build data is missing, continue directly
		if (build_url == null || build_id == null) {
			navigateNext(uMengToken);
			return;
		}
		// Strips "/dl/" first and then "/dl", so "x/dl/y" becomes "xy" and a trailing "/dl" is
		// also removed.
		build_url = build_url.replace("/dl/", "");
		build_url = build_url.replace("/dl", "");
		// Get the latest version of version.
		String android_verison = userInfo.get("android_verison");
		// Get the version number of the current product
		BigDecimal versionNumber = new BigDecimal(
				DeviceUtils.getVersionCode(SplashActivity.this));
		// Build version number
		BigDecimal build_idBigDecimal = new BigDecimal(build_id);
		// Private users must match the server build exactly, older or newer.
		if (isPersonal && versionNumber.compareTo(build_idBigDecimal) != 0) {
			// If it is a private user and the version number does not match
			Intent intent = new Intent(SplashActivity.this, MyLoginActivity.class);
			intent.putExtra("FromVersionMatching", true);
			intent.putExtra("isPrivateUser", true);
			intent.putExtra("newVersion", android_verison);
			intent.putExtra("downloadBuildUrl", build_url);
			startActivity(intent);
			finish();
		} else if (!isPersonal && versionNumber.compareTo(build_idBigDecimal) == -1) {
			// Public user whose version is older than the server build
			Intent intent = new Intent(SplashActivity.this, MyLoginActivity.class);
			intent.putExtra("FromVersionMatching", true);
			intent.putExtra("isPrivateUser", false);
			intent.putExtra("newVersion", android_verison);
			intent.putExtra("downloadBuildUrl", build_url);
			startActivity(intent);
		} else {
			// Otherwise continue
			navigateNext(uMengToken);
		}
	}

	private void navigateNext(String delay) {
		connectRongIM();
		setupPushAndSession(delay, SplashActivity.this);

		// Determine if a start image was returned
		if (imageUrl != null && !"".equals(imageUrl)) {
			// Start the countdown and the delayed jump
			countdownTimer.schedule(countdownTask, 1000, 1000);
			// Kept in fields so the skip button can cancel the pending jump.
			delayHandler = new Handler();
			jumpRunnable = new Runnable() {
				@Override
				public void run() {
					if (!isGestureLockEnabled()) {
						Intent mainIntent = new Intent(SplashActivity.this,
								MainGroupActivity.class);
						startActivity(mainIntent);
						finish();
					} else {
						Intent gestrueVerifyActivity = new Intent(
								SplashActivity.this,
								GestureVerifyActivity.class);
						gestrueVerifyActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(gestrueVerifyActivity);
						finish();
					}
					Intent alarmIntent = new Intent(SplashActivity.this,
							AlarmService.class);
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						startForegroundService(alarmIntent);
					} else {
						startService(alarmIntent);
					}
				}
			};
			// Uses countdownSeconds at posting time, which is already the server value when one
			// was returned.
			delayHandler.postDelayed(jumpRunnable, countdownSeconds * 1000);
		} else {
			// No start image: wait until countdownSeconds have passed since
			// start, then jump
			startTimeMillis = System.currentTimeMillis() - startTimeMillis;
			long remainingMillis = 0;
			if (startTimeMillis < countdownSeconds * 1000) {
				// The remainder is waited out on the main looper without blocking.
				remainingMillis = countdownSeconds * 1000 - startTimeMillis;
			}
			new Handler(getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
			// Only this no-image path sets the logged-in state before leaving.
			WiseApplication.setLoggedIn(WiseApplication
					.isTeamEdition(SplashActivity.this));
			if (!isGestureLockEnabled()) {
				Intent mainIntent = new Intent(SplashActivity.this,
						MainGroupActivity.class);
				startActivity(mainIntent);
				finish();
			} else {
				Intent gestrueVerifyActivity = new Intent(SplashActivity.this,
						GestureVerifyActivity.class);
				gestrueVerifyActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				gestrueVerifyActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(gestrueVerifyActivity);
				finish();
			}
			Intent alarmIntent = new Intent(SplashActivity.this,
					AlarmService.class);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(alarmIntent);
			} else {
				startService(alarmIntent);
			}
				}
			}, remainingMillis);
		}
	}

	/**
	 * The gesture lock overrides every login route. When doLogoff is false, the error is shown as
	 * a toast first.
	 */
	void goToLogin(String loginError, boolean doLogoff) {
		if (!isGestureLockEnabled()) {
			if (!doLogoff) {
				Toast.makeText(SplashActivity.this, loginError, Toast.LENGTH_SHORT)
						.show();
			}
			Intent intent = new Intent(SplashActivity.this, MyLoginActivity.class);
			intent.putExtra("isLogoff", true);
			startActivity(intent);
			finish();
		} else {
			Intent gestrueVerifyActivity = new Intent(SplashActivity.this,
					GestureVerifyActivity.class);
			// Tells gesture verification that no login succeeded yet.
			gestrueVerifyActivity.putExtra("isAlreadyLogin", false);
			gestrueVerifyActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(gestrueVerifyActivity);
			finish();
		}
	}

	/**
	 * Check if there is currently an available network connection
	 *
	 * @return If there is an available network connection, return true;
	 *         otherwise return false.
	 */
	private boolean isNetworkConnected() {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			result = networkInfo != null && networkInfo.isConnected();
		}
		return result;
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.splash_activity_jump_time_tv:
			if (!isGestureLockEnabled()) {
				// Jump to the main interface
				Intent mainIntent = new Intent(SplashActivity.this,
						MainGroupActivity.class);
				startActivity(mainIntent);
				finish();
			} else {
				Intent gestrueVerifyActivity = new Intent(SplashActivity.this,
						GestureVerifyActivity.class);
				gestrueVerifyActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				gestrueVerifyActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(gestrueVerifyActivity);
				finish();
			}
			// Start the alarm service
			Intent alarmIntent = new Intent(SplashActivity.this,
					AlarmService.class);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(alarmIntent);
			} else {
				startService(alarmIntent);
			}
			// jumpRunnable is set only on the start-image path, which also creates delayHandler,
			// so the null check guards both.
			if (jumpRunnable != null) {
				delayHandler.removeCallbacks(jumpRunnable);
			}

			break;
		default:
			break;
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
