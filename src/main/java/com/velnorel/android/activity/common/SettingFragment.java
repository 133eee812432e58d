/*
 * Builds the settings screen as a support-library fragment. onCreateView finds every row and
 * switch, fills their labels through LanguageManager, and sets the switches from stored
 * preferences before registering this fragment as their change listener. onActivityCreated then
 * attaches click handlers that open other screens. The two push switches persist to the
 * "noteSwitchDate" preferences, and the message switch binds or unbinds the JPush registration id
 * with the server. The data-drilling switch is stored per user and mirrored into WiseApplication,
 * and the gesture-lock status label is re-read on every resume.
 */
package com.velnorel.android.activity.common;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.pushchat.support.ChatManager;
import com.velnorel.android.activity.pushchat.support.ChatSettings;
import com.velnorel.android.layout.components.FlatSwitch;
import com.velnorel.android.setting.ClearCatchActivity;
import com.velnorel.android.setting.FlipScreenSettingActivity;
import com.velnorel.android.setting.OpenGesturePasswordActivity;
import com.velnorel.android.setting.ResetAndOpenGestureActivity;
import com.velnorel.android.setting.SettingAboutActivity;
import com.velnorel.android.setting.SettingSuggestionFeedbackAcyivity;
import com.velnorel.android.setting.UpdateActivity;
import com.velnorel.android.utils.AccountPreferences;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.DialogUtils;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import org.apache.http.Header;

/**
 * 设置
 */
public class SettingFragment extends Fragment implements
		OnCheckedChangeListener {

	// 返回按钮
	private ImageView menuBtn;

	/**
	 * Tappable setting rows; each gets a click listener in onActivityCreated that opens another
	 * screen or shows the logout dialog.
	 */
	private RelativeLayout updateBtn;
	private RelativeLayout aboutBtn;
	private RelativeLayout clearCacheBtn;
	private RelativeLayout logoffBtn;
	private RelativeLayout feedbackBtn;
	private RelativeLayout changePasswordBtn;
	private RelativeLayout flipScreenBtn;
	private RelativeLayout gesturePasswordBtn;
	private RelativeLayout privacyPolicyBtn;
	private RelativeLayout userAgreementBtn;

	/**
	 * Shows the translated "isEnabled" or "notEnabled" text, taken from the "OpenGesture"
	 * preference in isGesturePasswordOpen.
	 */
	private TextView gesturePasswordState;

	// 消息推送开关
	private FlatSwitch pushMessageSwitch;

	// 消息提示音开关
	private FlatSwitch pushVoiceSwitch;

	// 是否开启数据钻取
	private FlatSwitch dataDrillingSwitch;

	/**
	 * Assigns all view fields used later by onActivityCreated and onResume, so it must run before
	 * them, which the fragment lifecycle guarantees.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// With a null parent, the root layout's own layout params are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.setting_fragment, null);

		menuBtn = (ImageView) view.findViewById(R.id.setting_activity_menubtn);

		updateBtn = (RelativeLayout) view
				.findViewById(R.id.setting_activity_updatebtn);
		aboutBtn = (RelativeLayout) view
				.findViewById(R.id.setting_activity_aboutbtn);
		clearCacheBtn = (RelativeLayout) view
				.findViewById(R.id.setting_activity_emptycatchbtn);
		logoffBtn = (RelativeLayout) view
				.findViewById(R.id.setting_activity_logoffbtn);
		feedbackBtn = (RelativeLayout) view
				.findViewById(R.id.setting_activity_feedbackbtn);
		changePasswordBtn = (RelativeLayout) view
				.findViewById(R.id.setting_activity_change_passwordbtn);
		pushMessageSwitch = (FlatSwitch) view
				.findViewById(R.id.setting_activity_push_messagebtn);
		pushVoiceSwitch = (FlatSwitch) view
				.findViewById(R.id.setting_activity_push_voicebtn);
		dataDrillingSwitch = (FlatSwitch) view
				.findViewById(R.id.setting_activity_is_open_data_drilling_btn);
		flipScreenBtn = (RelativeLayout) view
				.findViewById(R.id.setting_activity_flipscreenbtn);
		gesturePasswordBtn = (RelativeLayout) view
				.findViewById(R.id.setting_activity_gesture_password);
		gesturePasswordState = (TextView) view
				.findViewById(R.id.setting_activity_gesture_password_state);
		privacyPolicyBtn = (RelativeLayout) view
				.findViewById(R.id.setting_activity_privacy_policy);
		userAgreementBtn = (RelativeLayout) view
				.findViewById(R.id.setting_activity_user_agreement);

		// Label views are only needed here, so they stay local; each gets its text from
		// LanguageManager by key rather than from layout resources.
		TextView activityTitleTv=(TextView) view.findViewById(R.id.setting_activity_title_tv);
		TextView aboutTv=(TextView) view.findViewById(R.id.setting_activity_about_tv);
		TextView emptyCatchTv=(TextView) view.findViewById(R.id.setting_activity_emptycatch_tv);
		TextView updateTv=(TextView) view.findViewById(R.id.setting_activity_update_tv);
		TextView feedbackTv=(TextView) view.findViewById(R.id.setting_activity_feedback_tv);
		TextView changePassword=(TextView) view.findViewById(R.id.setting_activity_change_password_tv);
		TextView pushMessage=(TextView) view.findViewById(R.id.setting_activity_push_message_tv);
		TextView pushVoiceTv=(TextView) view.findViewById(R.id.setting_activity_push_voice_tv);
		TextView flipscreenTv=(TextView) view.findViewById(R.id.setting_activity_flipscreen_tv);
		TextView dataDrillingTv=(TextView) view.findViewById(R.id.setting_activity_data_drilling_tv);
		TextView gesturePasswordTv=(TextView) view.findViewById(R.id.setting_activity_gesture_password_tv);
		TextView logoffTv=(TextView) view.findViewById(R.id.setting_activity_logoff_tv);


		activityTitleTv.setText(LanguageManager.translate("setting"));
		aboutTv.setText(LanguageManager.translate("about"));
		emptyCatchTv.setText(LanguageManager.translate("emptyCache"));
		updateTv.setText(LanguageManager.translate("versionUpdate"));
		feedbackTv.setText(LanguageManager.translate("feedback"));
		changePassword.setText(LanguageManager.translate("updatePassword"));
		pushMessage.setText(LanguageManager.translate("messagePush"));
		pushVoiceTv.setText(LanguageManager.translate("pushSound"));
		flipscreenTv.setText(LanguageManager.translate("phonePlayScreenSettings"));
		dataDrillingTv.setText(LanguageManager.translate("openPenetrate"));
		gesturePasswordTv.setText(LanguageManager.translate("gesturePasswordLock"));
		logoffTv.setText(LanguageManager.translate("logout"));

		// 应用设置的消息推送的默认值为开
		pushMessageSwitch.setChecked(true);
		// Both push switches start on; restoreSwitchState below overrides these only if a save has
		// happened before.
		pushVoiceSwitch.setChecked(true);

		// 获取数据钻取开关的状态,并保存起来。
		AccountPreferences accountPreferences = new AccountPreferences(getActivity());
		// The flag is keyed by the current user id, so each account keeps its own choice; the
		// global WiseApplication copy is refreshed here on every view creation.
		if (accountPreferences.isDataDrillingOpen(WiseApplication.getUserId())){
			dataDrillingSwitch.setChecked(true);
			WiseApplication.setDataDrillingEnabled(true);
		}else {
			dataDrillingSwitch.setChecked(false);
			WiseApplication.setDataDrillingEnabled(false);
		}

		// 恢复推送开关状态
		restoreSwitchState();

		// Listeners are attached only after the initial setChecked calls, so restoring state does
		// not reach onCheckedChanged and trigger a bind, unbind or preference rewrite.
		pushMessageSwitch.setOnCheckedChangeListener(this);
		pushVoiceSwitch.setOnCheckedChangeListener(this);
		dataDrillingSwitch.setOnCheckedChangeListener(this);

		// Same check as onResume; both are kept so the label is right on first display and after
		// returning from the gesture screens.
		if (isGesturePasswordOpen()){
			gesturePasswordState.setText(LanguageManager.translate("isEnabled"));
		}else {
			gesturePasswordState.setText(LanguageManager.translate("notEnabled"));
		}

		return view;
	}

	/**
	 * Runs after onCreateView, so every button field used below is already assigned.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 返回
		menuBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Finishes the host activity rather than popping this fragment, so leaving
				// settings closes the whole screen.
				getActivity().finish();
				ActivityTransitions.playExitAnimation(getActivity());
			}
		});

		// 版本更新
		updateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), UpdateActivity.class);


				getActivity().startActivity(intent);
			}
		});

		// 关于
		aboutBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SettingAboutActivity.class);

				getActivity().startActivity(intent);
				ActivityTransitions.playEnterAnimation(getActivity());
			}
		});

		// 清除缓存
		clearCacheBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ClearCatchActivity.class);

				getActivity().startActivity(intent);
				ActivityTransitions.playEnterAnimation(getActivity());
			}
		});

		// 注销
		logoffBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog receives the tag "logoff" and a null fourth argument; the logout
				// itself is not performed in this fragment.
				DialogUtils.createConfirmDialog(getActivity(),
						LanguageManager.translate("logoutCurrentLogin")+"?", "logoff", null).show();
			}
		});

		// 意见反馈
		feedbackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SettingSuggestionFeedbackAcyivity.class);
				// Opens the feedback screen with "isJuBao" set to false.
				intent.putExtra("isJuBao", false);

				getActivity().startActivity(intent);
				ActivityTransitions.playEnterAnimation(getActivity());
			}
		});

		// 修改密码
		changePasswordBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent = new Intent(getActivity(),
						FindPwdActivity.class);

				getActivity().startActivity(intent);
				ActivityTransitions.playEnterAnimation(getActivity());
			}
		});

		// 手机播放屏幕设置
		flipScreenBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FlipScreenSettingActivity.class);

				getActivity().startActivity(intent);
				ActivityTransitions.playEnterAnimation(getActivity());
			}
		});

		// 手势密码
		gesturePasswordBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The condition reduces to "gesture off and no stored state". Example: gesture off
				// and state 101 opens OpenGesturePasswordActivity; gesture off but state 5 stored,
				// or gesture on, opens ResetAndOpenGestureActivity.
				if (!isGesturePasswordOpen()
						&& (isGesturePasswordOpen() || !hasGestureState())) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							OpenGesturePasswordActivity.class);
					getActivity().startActivity(intent);
					ActivityTransitions.playEnterAnimation(getActivity());
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							ResetAndOpenGestureActivity.class);
					getActivity().startActivity(intent);
					ActivityTransitions.playEnterAnimation(getActivity());
				}
			}
		});


		// 隐私政策
		privacyPolicyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both web rows pass the page address and a fixed Chinese title as "loadUrl" and
				// "titleValue" extras, and start via the fragment without the enter animation used
				// by the other rows.
				Intent intent = new Intent(getActivity(),MyMessageWebViewActivity.class);
				intent.putExtra("loadUrl","http://www.vendor.example/about/privacy");
				intent.putExtra("titleValue","隐私政策");
				startActivity(intent);
			}
		});

		//用户协议
		userAgreementBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MyMessageWebViewActivity.class);
				intent.putExtra("loadUrl","https://www.vendor.example/about/service-terms");
				intent.putExtra("titleValue","用户服务协议");
				startActivity(intent);
			}
		});

	}

	/**
	 * 手势密码是否开启
	 */
	private boolean isGesturePasswordOpen() {

		// Reads the "OpenGesture" flag from the "OPEN_GESTRUE" preference file; an absent key
		// reads as false, so the lock counts as off until something writes it.
		String OPEN_GESTURE_FILE = "OPEN_GESTRUE";

		SharedPreferences pres = getActivity().getSharedPreferences(
				OPEN_GESTURE_FILE,
				android.content.Context.MODE_PRIVATE
		);

		return pres.getBoolean("OpenGesture", false);
	}

	/**
	 * 是否有手势密码
	 */
	private boolean hasGestureState() {

		String STATE_FILE = "STATE_DATA";

		SharedPreferences pres = getActivity().getSharedPreferences(STATE_FILE,
				android.content.Context.MODE_PRIVATE);

		// 101 is the default when "state" was never written; any other stored int, including 0,
		// makes this return true.
		int re = pres.getInt("state", 101);
		if (re == 101) {
			return false;
		}
		return true;
	}

	/**
	 * 保存switch是否打开或关闭的状态。
	 */
	public void saveSwitchState() {
		// Writes "isSave" so restoreSwitchState knows stored values exist; the booleans are stored
		// as strings, so true becomes "true". Called after each push or voice switch change, never
		// for data drilling.
		Context ctx = getActivity();
		
		SharedPreferences noteDate=ctx.getSharedPreferences("noteSwitchDate", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor=noteDate.edit();
		
		editor.putBoolean("isSave", true);//保存操作
		editor.putString("note", pushMessageSwitch.isChecked()+"");
		editor.putString("noteVoice", pushVoiceSwitch.isChecked()+"");
		// commit writes synchronously, so the values are on disk before the handler returns.
		editor.commit();
	}
	
	/**
	 * 获取switch的状态，是打开状态还是关闭状态
	 */
	private void restoreSwitchState(){
		Context ctx = getActivity();
		
		SharedPreferences preferences= ctx.getSharedPreferences("noteSwitchDate", Context.MODE_PRIVATE);
		
		// Without a prior save nothing is touched, leaving the defaults of true set in
		// onCreateView.
		boolean save= preferences.getBoolean("isSave", false);
		
		if(save==true){
			String examination=  preferences.getString("note", "true");
			// Only the exact string "false" turns a switch off; a missing key reads "true", and
			// any other text, such as "False", leaves it on.
			if (examination.equals("false")) {
				pushMessageSwitch.setChecked(false);
			}else {
				pushMessageSwitch.setChecked(true);
			}
			
			examination= preferences.getString("noteVoice", "true");
			if (examination.equals("false")) {
				pushVoiceSwitch.setChecked(false);
			}else {
				pushVoiceSwitch.setChecked(true);
			}
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Dispatches on the switch's view id, so one listener serves all three switches.
		switch (buttonView.getId()) {
		//消息推送按钮
		case R.id.setting_activity_push_messagebtn:
			if (isChecked) {
				// Binding happens only when JPush returns a non-null registration id; when it is
				// null no request is sent, yet the switch state is still saved below.
				String pushState = JPushInterface.getRegistrationID(getActivity().getApplicationContext());
				if(pushState!=null) {
					bindPushUser(getActivity().getApplicationContext(), pushState);
				}
			}else
				{
				// Logs the JPush connection state before unbinding; the unbind request is sent
				// whatever that state is.
				Log.i("TAG",  "pushState===" + JPushInterface.getConnectionState(getActivity().getApplicationContext()));
				unbindPushUser(getActivity().getApplicationContext());

			}
			// Saved in both branches, so the stored value follows the switch even when no bind
			// request went out.
			saveSwitchState();
			break;
			//消息提示音
		case R.id.setting_activity_push_voicebtn:
			if (isChecked) {
				// Only future notifications are affected, because this replaces the builder JPush
				// uses; already shown notifications keep their settings.
				setPushNotification(true);
			} else {
				setPushNotification(false);
			}
			saveSwitchState();
			break;
			//是否开启数据钻取
		case R.id.setting_activity_is_open_data_drilling_btn:
			// Unlike the push switches, this writes through AccountPreferences for the current
			// user and does not call saveSwitchState.
			AccountPreferences accountPreferences = new AccountPreferences(getActivity());
			if (isChecked){
				accountPreferences.setDataDrillingOpen(WiseApplication.getUserId(), true);
				WiseApplication.setDataDrillingEnabled(true);
			}else {
				accountPreferences.setDataDrillingOpen(WiseApplication.getUserId(), false);
				WiseApplication.setDataDrillingEnabled(false);
			}
			break;
		default:
			break;
		}


	}



	//绑定上传push信息
	private void bindPushUser(final Context context, String pushUserId) {
		// The local bind flag, push user id and bound state are set before the request, so they
		// read as bound even if the server later reports an error.
		ChatSettings settings=WiseApplication.getInstance().getChatSettings();

		ChatManager.setBindFlag(WiseApplication.getInstance(),true);
		settings.setPushUserId(pushUserId);
		settings.setBound(true);

		RequestParams params=new RequestParams();
		params.put("jpushUserId",settings.getPushUserId());
		// Sends the id stored in settings just above under "jpushUserId"; only a success callback
		// is overridden here.
		HttpUtils.request("pushChat/bindUserId", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String content) {
				LogUtils.d("baiduPushChat==",content);
				// A response body carrying an error still arrives in onSuccess, so the error is
				// detected from the JSON and shown as a short toast using the caller's context.
				if(JsonUtils.hasError(content)){
					Toast.makeText(context, JsonUtils.getErrorMessage(content, ""), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	//解除绑定
	private void unbindPushUser(final Context context) {
		RequestParams params =new RequestParams();
		// Sends whatever push user id was last stored in ChatSettings, normally the one set by
		// bindPushUser.
		params.put("jpushUserId",WiseApplication.getInstance().getChatSettings().getPushUserId());
		HttpUtils.request("pushChat/unbindUserId", params, new WiseResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LogUtils.d("JPushChat==", content);
				if(JsonUtils.hasError(content)){
					Toast.makeText(context, JsonUtils.getErrorMessage(content,""), Toast.LENGTH_SHORT).show();
				}else {
					// Bound state and bind flag are cleared only when the server answers without a
					// JSON error; an error response or a failed request leaves them set.
					WiseApplication.getInstance().getChatSettings().setBound(false);
					ChatManager.setBindFlag(WiseApplication.getInstance(),false);

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable error) {

			}
		});
	}

	/**
	 * Rebuilds the notification builder from scratch on each call, so the icon and flags are
	 * reapplied along with the chosen defaults.
	 */
	private void setPushNotification(boolean isOpen){
		//接受消息提示音
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getActivity().getApplicationContext());


		builder.statusBarDrawable = R.drawable.gth_logo;

		// FLAG_AUTO_CANCEL removes the notification from the status bar once the user taps it.
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		if (isOpen) {
			// 开启提示音时使用声音和震动
			builder.notificationDefaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE; // 让声音、震动由手机自动选择方案
		} else {
			// With sound off, only the default light is requested, so neither sound nor vibration
			// is used.
			builder.notificationDefaults = Notification.DEFAULT_LIGHTS;
		}

		// Registers the builder under id 100, replacing any builder JPush already holds for that
		// id.
		JPushInterface.setPushNotificationBuilder(100, builder);
	}

	/**
	 * 每次重新回到此界面重新设置下,手势密码的状态
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Runs after returning from either gesture screen, so an enable or reset done there is
		// reflected in the label without rebuilding the view.
		if (isGesturePasswordOpen()){
			gesturePasswordState.setText(LanguageManager.translate("isEnabled"));
		}else {
			gesturePasswordState.setText(LanguageManager.translate("notEnabled"));
		}
	}

}
