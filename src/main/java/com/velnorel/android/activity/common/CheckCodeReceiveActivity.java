/*
 * Checks a code sent to a phone number or email address for registration, password reset or a
 * quick trial. initData reads the action type ("params") and the contact ("value") from the
 * intent, sets the title, starts a 60-second countdown on a Handler and registers an SMS receiver
 * that fills the input from matching messages; onDestroy unregisters it. Once the countdown ends,
 * the countdown button asks for a new code through requestCode. Submit sends the code to an
 * endpoint picked by action type. On success it opens RegisterInitData or ResetPwdActivity, or,
 * for the trial, logs in, saves the login info, opens MainGroupActivity and binds the chat user.
 */
package com.velnorel.android.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.phone.PhoneActivityHolder;
import com.velnorel.android.activity.pushchat.support.ChatSettings;
import com.velnorel.android.activity.pushchat.support.MessageTip;
import com.velnorel.android.activity.crm.phone.PhonecallReceiver;
import com.velnorel.android.model.MyLoginStateBean;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.CryptoUtil;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckCodeReceiveActivity extends BaseActivity {
	private Button submitBtn;
	private Button countTimeBtn;
	private TextView sendInfoTv;
	private EditText phoneEt;
	/**
	 * contactValue is a phone number or an email address, and any value containing "@" is sent as
	 * an email address.
	 */
	private String contactValue, inputCode;
	private ImageView backView;
	private String verifyUrl;
	private TextView titleTv;
	private String actionType;
	private SmsCodeReceiver smsReceiver;
	private String smsCode;

	/**
	 * countdownTask lowers countdown once per second, and canResend becomes true only after
	 * countdown reaches zero.
	 */
	private int countdown = 60; // 倒计时秒数
	private Handler handler;
	private boolean canResend = false;

	// ======================推送聊天模块=========
	private ChatSettings loginInfo;// 登录信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_code_activity);
		// initData writes to views found by initViews, so this order must stay.
		initViews();
		initData();
		bindClickListeners();
	}

	private void bindClickListeners() {
		submitBtn.setOnClickListener(this);
		backView.setOnClickListener(this);
		countTimeBtn.setOnClickListener(this);
	}

	/**
	 * The url is appended to "mobileApp/". The response is only logged, so a failed resend gives
	 * the user no feedback, and a JSONException is only printed.
	 */
	private void requestCode(String url) {
		RequestParams params = new RequestParams();
		if (contactValue.contains("@")) {
			params.add("emailAddress", contactValue);
		} else {
			params.add("mobilePhone", contactValue);
		}
		HttpUtils.setTimeout(30000);

		HttpUtils.request("mobileApp/" + url, params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							LogUtils.d("obtainVerificationCode", response);
							JSONObject jsonObject = new JSONObject(response);

							// 解析JSON,是否出错
							if (!jsonObject.has("error")) {
								LogUtils.d("obtainVerificationCode", "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void initData() {
		handler = new Handler();
		// The first tick runs one second after creation, and the button starts at 60 to match
		// countdown's starting value.
		handler.postDelayed(countdownTask, 1000);
		countTimeBtn.setText(60
				+ getString(R.string.check_code_activity_count_time));
		// 获取传过来的值
		Intent intent = getIntent();
		actionType = intent.getStringExtra("params");

		contactValue = intent.getStringExtra("value");
		sendInfoTv.setText(getString(R.string.check_code_activity_send_check_code_info)
				+ contactValue + "," + getString(R.string.check_code_activity_please_check));

		// A missing "params" extra makes these equals calls throw. An unknown action type leaves
		// the default title.
		if (actionType.equals("register")) {
			titleTv.setText(getString(R.string.new_people_reg));
		} else if (actionType.equals("resetPwd")) {
			titleTv.setText(getString(R.string.reset_pwd));
		} else if (actionType.equals("simulation")) {
			titleTv.setText(getString(R.string.quick_experience));
		} else if (actionType.equals("registerByEmail")) {
			titleTv.setText(getString(R.string.new_people_reg));
		}
		// 注册短信接受消息的广播
		smsReceiver = new SmsCodeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The receiver is registered at runtime, so it only gets SMS broadcasts between here and
		// onDestroy.
		this.registerReceiver(smsReceiver, filter);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		countTimeBtn = (Button) findViewById(R.id.check_code_activity_checkcode_count_time);
		phoneEt = (EditText) findViewById(R.id.check_code_activity_rigister_phone_et);
		submitBtn = (Button) findViewById(R.id.check_code_activity_checkcode_submit_btn);
		sendInfoTv = (TextView) findViewById(R.id.check_code_activity_checkcode_send_tv);
		titleTv = (TextView) findViewById(R.id.check_code_activity_title_tv);
		backView = (ImageView) findViewById(R.id.check_code_activity_check_code_back);
	}

	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// The task re-posts itself before lowering the count. Starting at 60, the first run
			// shows 59 and the sixtieth shows 0. The next run finds 0, shows the get-code text,
			// sets canResend and stops re-posting, so resend opens about 61 seconds after the
			// start.
			if (countdown > 0) {
				canResend = false;
				handler.postDelayed(this, 1000);
				countdown--;
				countTimeBtn.setText(String.valueOf(countdown)
						+ getString(R.string.check_code_activity_count_time));
			} else {
				countTimeBtn
						.setText(getString(R.string.check_code_activity_get_check_code)); 
				canResend = true;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销短信监听广播
		this.unregisterReceiver(smsReceiver);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.check_code_activity_check_code_back:
			this.finish();
			ActivityTransitions.applyBackTransition(this);
			break;

		case R.id.check_code_activity_checkcode_count_time:
			// Without canResend, clicks during the countdown do nothing. The "simulation" type
			// requests a code from the same endpoint as "register".
			if (canResend) {
				if (actionType.equals("register")) {
					requestCode("register");
				} else if (actionType.equals("resetPwd")) {
					requestCode("findPassword");
				} else if (actionType.equals("simulation")) {
					requestCode("register");
				} else if (actionType.equals("registerByEmail")) {
					requestCode("registerByEmail");
				}

				handler.postDelayed(countdownTask, 1000);
				// Resetting after the post is fine, because the posted tick runs on the same main
				// thread one second later and sees 60.
				countdown = 60;
			}
			break;
		case R.id.check_code_activity_checkcode_submit_btn:
			inputCode = phoneEt.getText().toString();
			// The input is not trimmed, so only a fully empty field is rejected.
			if (inputCode.equals("")) {
				Toast.makeText(this, getString(R.string.check_code_activity_check_code_not_null), Toast.LENGTH_LONG).show();
			} else {
				if (actionType.equals("register")) {
					DialogUtils.showLoading(this).show();
					RequestParams params = new RequestParams();
					params.add("mobilePhone", contactValue);
					params.add("securityCode", inputCode);

					HttpUtils.setTimeout(30000);

					HttpUtils.request("mobileApp/verifySecurityCode",
							params, new WiseResponseHandler() {
								@Override
								public void onSuccess(String response) {
									DialogUtils.dismissLoading();
									// Here the error check goes through JsonUtils.hasError, and
									// the other branches parse the JSON themselves. On success the
									// contact and code are passed on and the input is cleared.
									if (!JsonUtils.hasError(response)) {
										Intent intent = new Intent(
												CheckCodeReceiveActivity.this,
												RegisterInitData.class);
										intent.putExtra("regContentParam",
												contactValue);
										intent.putExtra("securityCode",
												inputCode);
										startActivity(intent);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
										phoneEt.setText("");
									} else {
										Toast.makeText(
												CheckCodeReceiveActivity.this,
												getString(R.string.check_code_activity_check_code_faile),
												Toast.LENGTH_SHORT).show();
									}
								}
							});

				} else if (actionType.equals("simulation")) {
					DialogUtils.showLoading(this).show();
					RequestParams params = new RequestParams();
					params.add("mobilePhone", contactValue);
					params.add("securityCode", inputCode);
					// "experience" = "T" marks the trial. The server's "success" value then
					// becomes the login email address.
					params.add("experience", "T");

					HttpUtils.setTimeout(30000);

					HttpUtils.request("mobileApp/verifySecurityCode",
							params, new WiseResponseHandler() {
								@Override
								public void onSuccess(String response) {
									try {

										JSONObject jsonObject = new JSONObject(response);

										// 解析JSON,是否出错
										if (jsonObject.has("error")) {
											Toast.makeText(
													CheckCodeReceiveActivity.this,
													getString(R.string.check_code_activity_check_code_faile),
													Toast.LENGTH_SHORT).show();
											// On success the loading dialog stays open; login's
											// response handler dismisses it.
											DialogUtils.dismissLoading();
										} else {
											String successStr = jsonObject
													.getString("success");
											RequestParams params = new RequestParams();
											params.put("emailAddress",
													successStr);
											params.put("password", "PASSWORD_PLACEHOLDER");
											login(params);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										DialogUtils.dismissLoading();
										Toast.makeText(
												CheckCodeReceiveActivity.this,
												getString(R.string.backend_data_request_fail),
												Toast.LENGTH_SHORT).show();
									}

								}
							});
				} else if (actionType.equals("resetPwd")) {
					DialogUtils.showLoading(this).show();
					RequestParams params = new RequestParams();
					// The reset endpoint and its parameter name depend on whether the contact
					// contains "@".
					if (contactValue.contains("@")) {
						verifyUrl = "mobileApp/findPasswordVerifySecurityCodeByEmail";
						params.add("emailAddress", contactValue);
					} else {
						verifyUrl = "mobileApp/findPasswordVerifySecurityCode";
						params.add("mobilePhone", contactValue);
					}
					params.add("securityCode", inputCode);

					HttpUtils.setTimeout(30000);

					HttpUtils.request(verifyUrl, params,
							new WiseResponseHandler() {
								@Override
								public void onSuccess(String response) {
									try {
										JSONObject jsonObject = new JSONObject(response);
										DialogUtils.dismissLoading();
										// 解析JSON,是否出错
										if (jsonObject.has("error")) {
											Toast.makeText(
													CheckCodeReceiveActivity.this,
													getString(R.string.check_code_activity_check_code_faile),
													Toast.LENGTH_SHORT).show();
										} else {
											Intent intent = new Intent(
													CheckCodeReceiveActivity.this,
													ResetPwdActivity.class);
											intent.putExtra("regContentParam",
													contactValue);
											intent.putExtra("securityCode",
													inputCode);
											startActivity(intent);
											overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
										}

									} catch (JSONException e) {
										e.printStackTrace();
										DialogUtils.dismissLoading();
										Toast.makeText(
												CheckCodeReceiveActivity.this,
												getString(R.string.backend_data_request_fail),
												Toast.LENGTH_SHORT).show();
									}

								}

							});
				} else if (actionType.equals("registerByEmail")) {
					DialogUtils.showLoading(this).show();
					RequestParams params = new RequestParams();
					params.add("emailAddress", contactValue);
					params.add("securityCode", inputCode);

					HttpUtils.setTimeout(30000);

					HttpUtils.request(
							"mobileApp/verifySecurityCodeByEmail", params,
							new WiseResponseHandler() {
								@Override
								public void onSuccess(String response) {
									try {
										JSONObject jsonObject = new JSONObject(response);
										DialogUtils.dismissLoading();
										// 解析JSON,是否出错
										if (!jsonObject.has("error")) {
											Intent intent = new Intent(
													CheckCodeReceiveActivity.this,
													RegisterInitData.class);
											intent.putExtra("regContentParam",
													contactValue);
											intent.putExtra("securityCode",
													inputCode);
											startActivity(intent);
											overridePendingTransition(
													R.anim.push_left_in,
													R.anim.push_left_out);
											phoneEt.setText("");
										} else {
											Toast.makeText(
													CheckCodeReceiveActivity.this,
													getString(R.string.check_code_activity_check_code_faile),
													Toast.LENGTH_SHORT).show();
										}

									} catch (JSONException e) {
										e.printStackTrace();
										DialogUtils.dismissLoading();
										Toast.makeText(
												CheckCodeReceiveActivity.this,
												getString(R.string.backend_data_request_fail),
												Toast.LENGTH_SHORT).show();
									}

								}

							});
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Sends the given email address and password to "mobileApp/login". Every field below is read
	 * with getString, so if any one is missing a JSONException is thrown, and the catch only
	 * closes the dialog without a toast.
	 */
	public void login(final RequestParams params) {
		HttpUtils.request("mobileApp/login", params,
				new WiseResponseHandler() {
					@Override
					public void onSuccess(String response) {

						LogUtils.d("AsyncHttpClient", "login response received");
						try {
							JSONObject jsonObject = new JSONObject(response);
							DialogUtils.dismissLoading();

							// 解析JSON
							if (!jsonObject.has("error")) {

								String userName = jsonObject
										.getString("userName");
								String loginUserId = jsonObject
										.getString("userId");
								String businessUnitName = jsonObject
										.getString("businessUnitName");
								String userId = jsonObject
										.getString("userId");
								String imgBucketDomain = jsonObject
										.getString("imgBucketDomain");
								String myAvatarUrl = jsonObject
										.getString("myAvatarUrl");
								String roleId = jsonObject.getString("roleId");
								String mobileToken = jsonObject
										.getString("mobileToken");

								Intent intent = new Intent(
										CheckCodeReceiveActivity.this,
										MainGroupActivity.class);
								String organizationId = jsonObject
										.getString("organizationId");
								// An organizationId that does not start with "000-" is decrypted
								// with CryptoUtil before it is saved; a value with that prefix is
								// kept as it is.
								if (!organizationId.startsWith("000-")) {
									organizationId = CryptoUtil.decrypt(organizationId);
								}

								LogUtils.log("organizationId", organizationId);
								WiseApplication.saveLoginInfo(userId, userName,
										businessUnitName, organizationId,
										imgBucketDomain, myAvatarUrl, roleId,
										mobileToken);
								CheckCodeReceiveActivity.this
										.startActivity(intent);
								// The session id is cached after MainGroupActivity is started. A
								// missing "sessionId" throws at this point, after navigation has
								// already happened.
								PhoneActivityHolder.setCachedValue(jsonObject.getString("sessionId"));

								new MyLoginStateBean();
								bindChatUser(loginUserId);
							} else {
								Toast.makeText(
										CheckCodeReceiveActivity.this,
										getString(R.string.mylogin_activity_login_fail_toast),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							DialogUtils.dismissLoading();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
					}

				});
	}

	/**
	 * Binds again only when no user id is stored or the stored id differs from customerId. With no
	 * network it opens Wi-Fi settings, shows a toast and returns without changing the preferences,
	 * so the next login tries again. Otherwise it stores the account, the bound flag and the user
	 * id.
	 */
	private void bindChatUser(String customerId) {
		loginInfo = WiseApplication.getInstance().getPushMsgPrefs();
		if (TextUtils.isEmpty(loginInfo.getUserId()) || !customerId.equals(loginInfo.getUserId())) {
			// 说明从未绑定或者换了用户了。则开始绑定
			// 先检测网络
			if (!PhonecallReceiver.isNetworkAvailable(this)) {
				// 没有网络就进设置界面去设置
				startActivity(new Intent(
						Settings.ACTION_WIFI_SETTINGS));
				MessageTip.showToast(this, R.string.net_error_tip);
				return;// 直接返回让用户自己设置各项。
			}

			loginInfo.setUserAccount(WiseApplication.getUserAccount());
			loginInfo.setBindState(true);
			loginInfo.setUserId(customerId);

		}
		LogUtils.log("===55555555", loginInfo.getUserId() + "-55-" + loginInfo.getUserAccount()
				+ "-55-" + loginInfo.isBound());
	}

	/** * 短信接收广播 * */
	class SmsCodeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 只处理系统的短信广播
			if (intent.getAction().equals(
					"android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// "pdus" holds one raw PDU per message part, and each is turned into an
					// SmsMessage; a bundle without "pdus" would throw at object.length.
					Object[] object = (Object[]) bundle.get("pdus");
					SmsMessage[] sms = new SmsMessage[object.length];
					for (int i = 0; i < object.length; i++)
					{
						sms[i] = SmsMessage
								.createFromPdu((byte[]) object[i]);
					}

					for (SmsMessage smsg : sms) {
						String smsBody = smsg.getDisplayMessageBody();
						// 过滤掉别的信息
						if (smsBody.endsWith("【DemoApp】")) {
							abortBroadcast();
							smsCode = smsBody.substring(0, 6);
							phoneEt.setText(smsCode);
							Log.e("smsBody......", "verification sms received");
						}

					}

				}
			}
		}
	}

}
