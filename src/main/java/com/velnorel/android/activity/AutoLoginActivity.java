/*
 * Shows a full-screen splash, optionally with an ad image and a skip countdown, while it logs in
 * again with the saved name and password, then routes to the main screen, the H5 home page, the
 * gesture lock screen or the login page. onCreate reads the ad extras and, if the network is up,
 * sends a message from a worker thread to messageHandler, which checks the saved credentials and
 * calls login. onLoginResult sends success to proceedToMain, directly or through
 * proceedWithConfig, and failure to goToLogin. proceedToMain either shows the ad for countdown
 * seconds or waits out the rest of the minimum display time before jumping. At each jump point,
 * isGestureOpen and useH5 choose the destination.
 */
package com.velnorel.android.activity;

import imageloader.BitmapTarget;
import imageloader.ImageLoader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velnorel.android.R;
import com.velnorel.android.activity.addressbook.MyLoginActivity;
import com.velnorel.android.activity.common.MainGroupActivity;
import com.velnorel.android.setting.GestureVerifyActivity;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import util.ApiClient;
import util.JsonUtil;
import util.LoginPrefs;
import util.StringUtil;

/**
 * 自动登录界面
 * 功能逻辑：
 *  1.显示登录画面
 *  2.此画面最少停留几秒（默认为5s）
 *  3.自动使用原帐号密码登录
 *  4.登录成功后，有手势开启，则显示手势解锁页面；否则跳转到主界面
 *
 */
public class AutoLoginActivity extends BaseLoginActivity {

	//设置画面停留时间（单位：秒）
	public int countdown = 5;
	//记录当前时刻
	public long startTime = System.currentTimeMillis();
	//广告图配置：图片链接地址
	public String adImageUrl = "";
	public RelativeLayout adLayout;
	//广告图配置：点击广告后的跳转链接
	public String adClickUrl = "";
	//广告图配置：跳过按钮
	public TextView skipView;
	//广告跳过倒计时Timer
	public Timer countdownTimer = new Timer();
	//广告跳过倒计时Handler
	public Handler delayHandler;
	//广告跳过倒计时Task
	public Runnable delayTask;
	//是否使用h5版
	public boolean useH5 = false;

	/**
	 * <p/>
	 * 是否打开了手势密码锁
	 *
	 * @return true-是；false-否
	 */
	public final boolean isGestureOpen() {
		// The flag is read from the private preferences file OPEN_GESTRUE under key OpenGesture,
		// and a missing key counts as off.
		SharedPreferences share = getSharedPreferences("OPEN_GESTRUE",
				Context.MODE_PRIVATE);
		return share.getBoolean("OpenGesture", false);
	}

	/**
	 * <p/>
	 * 跳转到登录页面或手势解锁页面
	 *
	 * @param loginResultMsg 登录失败消息
	 * @param isPwdWrong 是否不提示消息
	 */
	public void goToLogin(String loginResultMsg, boolean isPwdWrong) {
		//判断用户是否设置了手势密码锁
		if (!isGestureOpen()) {
			// When isPwdWrong is true the toast is skipped; messageHandler passes true with an
			// empty message when credentials are missing or not kept.
			if(!isPwdWrong){
				Toast.makeText(AutoLoginActivity.this,
						loginResultMsg, Toast.LENGTH_SHORT).show();
			}

			Intent i = new Intent(AutoLoginActivity.this, MyLoginActivity.class);
			i.putExtra("isLogoff", true);
			startActivity(i);
			finish();

		} else {//需要手势解锁

			// With a gesture lock set, a failed or skipped auto login still goes to the gesture
			// screen, marked isAlreadyLogin false, and loginResultMsg is never shown.
			Intent intent = new Intent(AutoLoginActivity.this,
					GestureVerifyActivity.class);
			intent.putExtra("isAlreadyLogin", false);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

		}

	}

	@SuppressLint("HandlerLeak")
	public final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			LoginPrefs prefs = new LoginPrefs(AutoLoginActivity.this);
			String loginName = prefs.getLoginName();
			String loginPwd = prefs.getLoginPassword();
			String apiUrl = prefs.getApiUrl();
			boolean savePass = prefs.isSavePassword();
			//检查网络连接状态
			if (!isNetworkAvailable()) {
				goToLogin(getString(R.string.network_check_fail), false);
				return;
			}else if ("".equals(loginName) || "".equals(loginPwd)) {
				goToLogin("", true);
				return;
			} else if (!savePass) {
				goToLogin("", true);
				return;
			}else{

				// A non-empty saved API address is handed to WiseApplication before login is
				// called.
				if (!StringUtil.isEmpty(apiUrl)) {
					WiseApplication.setApiUrl(apiUrl);
				}
				login(loginName,loginPwd,true, true, false);
			}

		}
	};

	/**
	 * 登录成功后，自动跳转到手势锁页面或者主界面
	 * @param token 登录令牌（验证用户合法性）
	 */
	public final void proceedToMain(String token) {
		//获取并保存登录令牌
		saveToken(token, this);
		//判断是否使用H5版
		if(loginResponse != null && loginResponse.has("useH5")){
			// useH5 stays false unless the response has a useH5 value; a value getBoolean cannot
			// read is printed and otherwise ignored.
			try {
				useH5 = loginResponse.getBoolean("useH5");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		//判断是否显示广告页面
		if(adImageUrl != null && !"".equals(adImageUrl)){

			//开启广告倒计时Timer
			countdownTimer.schedule(countdownTask, 1000, 1000);
			//开启广告跳过 Task
			delayHandler = new Handler();
			// On the ad path the jump waits countdown seconds counted from now, not from
			// startTime, unless the skip button removes this task first.
			delayTask = new Runnable() {
				@Override
				public void run() {
					if (!isGestureOpen()) {

						if(!useH5){
							Intent intent = new Intent(AutoLoginActivity.this, MainGroupActivity.class);
							startActivity(intent);
							finish();

						}else{
							String h5UrlStrForPublic = ApiClient.buildUrl("h5/home");
							Intent intent = new Intent(AutoLoginActivity.this, H5MainActivity.class);
							intent.putExtra("isAutoLogin", true);
							intent.putExtra("h5UrlStr", h5UrlStrForPublic);
							intent.putExtra("adImgUrl", "");
							intent.putExtra("adShowTime", 0);
							intent.putExtra("adClickUrl", "");
							startActivity(intent);
							finish();
							overridePendingTransition(0, 0);
						}


					} else {
						Intent intent = new Intent(AutoLoginActivity.this,
								GestureVerifyActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
			};
			// The delay is fixed when posted: with showTime 3 the jump comes 3000 ms later, even
			// though countdownTask keeps lowering countdown.
			delayHandler.postDelayed(delayTask, countdown * 1000);//延迟若干秒后跳转

		}else{

			//判断是否还需要等待
			long stopTime = System.currentTimeMillis();
			// From here on startTime holds elapsed milliseconds since this activity object was
			// built, not a timestamp.
			startTime = stopTime - startTime;
			//如果未达到停留时间，则等待剩余时间
			long remainingMillis = 0;
			if (startTime < (countdown * 1000)) {
				// The rest of the minimum display time is waited out on the main looper without
				// blocking; with countdown 5 and 1200 ms elapsed the jump comes 3800 ms later.
				remainingMillis = (countdown * 1000) - startTime;
			}
			// Public info is loaded and stored at jump time on this no-ad path only; delayTask and
			// the skip button do not call loadPublicInfo.
			new Handler(getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
			//获取公共信息
			WiseApplication.setPublicInfo(WiseApplication.loadPublicInfo(AutoLoginActivity.this));


			if (!isGestureOpen()) {//不需要手势解锁
				if(!useH5){
					Intent intent = new Intent(AutoLoginActivity.this, MainGroupActivity.class);
					startActivity(intent);
					finish();

				}else{
					String h5UrlStrForPublic = ApiClient.buildUrl("h5/home");
					Intent intent = new Intent(AutoLoginActivity.this, H5MainActivity.class);
					intent.putExtra("isAutoLogin", true);
					intent.putExtra("h5UrlStr", h5UrlStrForPublic);
					intent.putExtra("adImgUrl", "");
					intent.putExtra("adShowTime", 0);
					intent.putExtra("adClickUrl", "");
					startActivity(intent);
					finish();
					// Zero enter and exit animations make the switch to the H5 page happen with no
					// transition.
					overridePendingTransition(0, 0);
				}

			} else {//需要手势解锁
				Intent intent = new Intent(AutoLoginActivity.this, GestureVerifyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
				}
			}, remainingMillis);

		}
	}

	/**
	 * Sets the loaded ad bitmap as adLayout's background; on a failed load the layout is left as
	 * it was.
	 */
	public BitmapTarget imageCallback = new BitmapTarget(){

		@Override
		public void onLoadFailed(Drawable errorDrawable) {
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, ImageLoader.LoadOptions from) {
			Drawable drawable = new BitmapDrawable(bitmap);
			adLayout.setBackground(drawable);
		}
	};

	/**
	 * Scheduled by proceedToMain at one-second intervals. Each tick hops to the UI thread, lowers
	 * countdown and shows it on the skip button. With showTime 5 the button reads 4s after the
	 * first second and 0s after the fifth; the sixth tick drops countdown to -1, cancels the timer
	 * and hides the button.
	 */
	public TimerTask countdownTask = new TimerTask() {

		@Override
		public void run() {

			AutoLoginActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					countdown--;
					skipView.setVisibility(View.VISIBLE);
					skipView.setText("跳过 " + countdown + "s");
					if(countdown<0){
						countdownTimer.cancel();
						skipView.setVisibility(View.GONE);
					}


				}
			});

		}
	};

	@Override
	public void onClick(View v) {

		// Skip runs the same routing as delayTask, but at once.
		if(v.getId() == R.id.skip_btn){

			if (!isGestureOpen()) {
				// Without a gesture lock, skip goes straight to the main screen.
				if(!useH5){
					Intent intent = new Intent(AutoLoginActivity.this, MainGroupActivity.class);
					startActivity(intent);
					finish();
				}else{
					String h5UrlStrForPublic = ApiClient.buildUrl("h5/home");
					Intent intent = new Intent(AutoLoginActivity.this, H5MainActivity.class);
					intent.putExtra("isAutoLogin", true);
					intent.putExtra("h5UrlStr", h5UrlStrForPublic);
					intent.putExtra("adImgUrl", "");
					intent.putExtra("adShowTime", 0);
					intent.putExtra("adClickUrl", "");
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			} else {
				Intent intent = new Intent(AutoLoginActivity.this, GestureVerifyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

			// Removing the pending delayTask keeps the timed jump from starting a second activity
			// after skip; proceedToMain sets delayHandler together with delayTask, so this null
			// check covers both.
			if(delayTask != null){
				delayHandler.removeCallbacks(delayTask);
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		statusBar.setColor(getResources().getColor(R.color.login));

		statusBar.setEnabled(false);

		setContentView(R.layout.activity_auto_login);

		adLayout = (RelativeLayout) this.findViewById(R.id.ad_layout);
		skipView = (TextView) this.findViewById(R.id.skip_btn);
		skipView.setOnClickListener(this);

		//获取广告参数
		adImageUrl = getIntent().getStringExtra("imgUrl");
		adClickUrl = getIntent().getStringExtra("clickUrl");
		// showTime defaults to 5 seconds; a missing imgUrl or clickUrl gives null, which the later
		// checks treat like an empty string.
		countdown = getIntent().getIntExtra("showTime", 5);

		if(adImageUrl != null && !"".equals(adImageUrl)){
			//广告图
			ImageLoader.with(this)
					.load(adImageUrl)
					.into(imageCallback);
			// Tapping the ad opens clickUrl through an ACTION_VIEW intent without finishing this
			// screen, so the countdown and the pending jump carry on.
			if(adClickUrl != null && !"".equals(adClickUrl)){
				adLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(adClickUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
			}
		}

		if (loginPrefs == null) {
			loginPrefs = new LoginPrefs(this);
		}

		//检查网络连接状态
		if (!isNetworkAvailable()) {
			goToLogin(getString(R.string.network_check_fail), false);
		}else{
			// 在子线程中发送自动登录消息
			new Thread(new Runnable() {
				public void run() {
					messageHandler.sendEmptyMessage(0);
				}
			}).start();

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		updateAppState();
		JPushInterface.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateAppState();
		JPushInterface.onResume(this);
	}

	@Override
	public void onLoginResult(boolean loginSuccess, String loginResultMsg, String token) {

		// On success a public block in the response takes priority over a private one; with
		// neither, the token goes straight to proceedToMain.
		if(loginSuccess){

			if (loginResponse.has("public")) {
				try {
					Map<String, String> publicConfig = JsonUtil.parseToMap(loginResponse.getString("public"));
					proceedWithConfig(publicConfig, token, false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (loginResponse.has("private")) {
				try {
					Map<String, String> privateConfig = JsonUtil.parseToMap(loginResponse.getString("private"));
					proceedWithConfig(privateConfig, token, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				proceedToMain(token);
			}
		}else{

			goToLogin(loginResultMsg, false);
		}
	}

	/**
	 * Hands off to proceedToMain, which saves the token and picks the next screen.
	 */
	public final void proceedWithConfig(Map<String, String> config,
								   String token, boolean showUnstable) {

		proceedToMain(token);

	}

}
