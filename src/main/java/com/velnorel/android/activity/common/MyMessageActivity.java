/*
 * Shows the message hub screen with three entries (work notices, to-do events, team page) and an
 * unread badge. The badge reads a shared tag and count held by WiseApplication: tag "0" hides it,
 * and any other tag shows the stored count. On each resume, a tag of "0" starts a server fetch
 * that sums the unread counts, writes the tag and count back and redraws the badge; otherwise the
 * cached count is shown. A receiver registered on the application context for the
 * "MESSAGE_TAG_UPDATE" action redraws the badge when that broadcast arrives, and onDestroy
 * unregisters it.
 */
package com.velnorel.android.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.pushchat.CommissionEventMsgActivity;
import com.velnorel.android.activity.pushchat.MessageNotifyActivity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.HashMap;
import java.util.List;

/**
 * 我的信息列表
 * 
 */
public class MyMessageActivity extends BaseActivity {
	private ImageView menuButton;
	private RelativeLayout informLayout;
	private RelativeLayout unfinishLayout;
	private TextView unreadTag;
	private RelativeLayout teamLayout;

	/**
	 * Total from the last successful fetch; it is reset to 0 before each sum, so earlier results
	 * never add up.
	 */
	private int unreadCount = 0;

	// 广播监听器,监听到广播后更新消息个数
	private boolean receiverRegistered = false;
	/**
	 * Runs whenever a "MESSAGE_TAG_UPDATE" broadcast arrives; it ignores the intent's contents and
	 * rereads the shared count, so the badge reflects whatever WiseApplication holds at that
	 * moment.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// 显示更新
			if (unreadTag != null) {
				showUnreadCount(WiseApplication.getMessageCount());
			}
		}
	};

	/**
	 * Override the onCreate() for initialize.
	 * 
	 * 我的信息列表的onCreate
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_message_activity);
		initViews();

		// Registered after initViews, so unreadTag is already set when the first broadcast can
		// reach the receiver.
		registerUpdateReceiver();

		bindClickListeners();
	}
	
	// 注册消息数更新的广播
	private void registerUpdateReceiver() {
		// The flag keeps a second call from registering the same receiver twice, and lets
		// onDestroy unregister only what was registered.
		if(!receiverRegistered) {
			receiverRegistered = true;
			IntentFilter filter = new IntentFilter("MESSAGE_TAG_UPDATE");
			// Registered on the application context, not the activity, so onDestroy must
			// unregister it on that same context; otherwise the anonymous receiver, which holds a
			// reference to this activity, stays alive.
			getApplicationContext().registerReceiver(updateReceiver, filter);
		}
	}
	
	private void bindClickListeners() {

		// Bind the listeners.
		this.menuButton.setOnClickListener(this);
		this.informLayout.setOnClickListener(this);
		this.unfinishLayout.setOnClickListener(this);
		this.teamLayout.setOnClickListener(this);
	}

	/**
	 * 
	 * Initialize view for the activity.
	 */
	private void initViews() {
		this.menuButton = (ImageView) findViewById(R.id.my_message_menubtn);
		this.informLayout = (RelativeLayout) findViewById(R.id.my_message_inform);
		this.unfinishLayout = (RelativeLayout) findViewById(R.id.my_message__unfinish);
		this.unreadTag = (TextView) findViewById(R.id.my_message_activity_message_tag);
		this.teamLayout = (RelativeLayout) findViewById(R.id.my_message__team);
		
		TextView mainTitleTv = (TextView) this.findViewById(R.id.my_message_title_tv);
		TextView informTitleText = (TextView) this.findViewById(R.id.my_message_inform_tv1);
		TextView informHintText = (TextView) this.findViewById(R.id.my_message_inform_tv2);
		TextView todoTitleText = (TextView) this.findViewById(R.id.my_message__unfinish_tv1);
		TextView todoHintText = (TextView) this.findViewById(R.id.my_message__unfinish_tv2);
		TextView teamTitleText = (TextView) this.findViewById(R.id.my_message__team_tv1);
		TextView teamHintText = (TextView) this.findViewById(R.id.my_message__team_tv2);
		
		mainTitleTv.setText(LanguageManager.translate("notification"));
		informTitleText.setText(LanguageManager.translate("workingNotiece"));
		informHintText.setText(LanguageManager.translate("automaticallyPushAboutYourMessage"));
		todoTitleText.setText(LanguageManager.translate("todoEvent"));
		todoHintText.setText(LanguageManager.translate("todoScheduleTaskApproval"));
		teamTitleText.setText(LanguageManager.translate("WiseCRM365Group"));
		teamHintText.setText(LanguageManager.translate("alwaysTryOurbest"));
	}
	
	private void showUnreadCount(int count){
		// Visibility is driven by the tag, not the count: with tag "0" the badge hides even if the
		// count is nonzero, and with tag "1" a count of 0 would show "0".
		if("0".equals(WiseApplication.getMessageTag())){
			this.unreadTag.setVisibility(View.GONE);
		}else{
			this.unreadTag.setVisibility(View.VISIBLE);
			this.unreadTag.setText(count + "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 加载消息数，若没有则重新从服务器获取加载
		if("0".equals(WiseApplication.getMessageTag())){
			fetchUnreadCount();
		}else{
			showUnreadCount(WiseApplication.getMessageCount());
		}

	}
	
	/**
	 * 加载消息数
	 */
	private void fetchUnreadCount(){

		String urlString = "mobileApp/getUnReadMessageCount";
		
		HttpUtils.requestWithContext(this, urlString, null,
				new WiseResponseHandler() {

					@Override
					public void onSuccess(String content) {
						Log.d("LookupRespones", content);
						if (JsonUtils.isErrorResponse(content)) {
							// On an error response the badge falls back to the cached count
							// instead of clearing it.
							showUnreadCount(WiseApplication.getMessageCount());
							return;
						}

						Gson gson = new Gson();  
						// Expects a JSON array of objects whose values are integers, e.g.
						// [{"a":2},{"b":1,"c":3}].
						List<HashMap<String, Integer>> logs = gson.fromJson(content,  
				        		new TypeToken<List<HashMap<String, Integer>>>() {  
				        		}.getType());
						 
						unreadCount = 0;
						
						if (logs != null) {
							// 消息数量求和
							for (HashMap<String, Integer> obj : logs) {
								for (String str : obj.keySet()) {
									unreadCount += obj.get(str);
								}
							}
						}
						
						// Tag and count are stored together so the next onResume and the receiver
						// see a consistent pair: 6 stores tag "1" and count 6, while 0 stores tag
						// "0" and count 0.
						if (unreadCount > 0) {
							WiseApplication.setMessageTag(MyMessageActivity.this, "1");
							WiseApplication
									.setMessageCount(MyMessageActivity.this,
											unreadCount);
						} else {
							WiseApplication.setMessageTag(MyMessageActivity.this, "0");
							WiseApplication.setMessageCount(
									MyMessageActivity.this, 0);
						}
						
						showUnreadCount(unreadCount);
					}

				});          

	}
	
	
	/**
	 * OnClick event.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.my_message_inform:
			Intent intent = new Intent(this, MessageNotifyActivity.class);
			this.startActivity(intent);
			break;
		case R.id.my_message__unfinish:
			Intent todoIntent = new Intent(this, CommissionEventMsgActivity.class);
			this.startActivity(todoIntent);
			break;
		case R.id.my_message__team:
			ActivityTransitions.startWithAnimation(this, MyMessageWebViewActivity.class);
			break;
		case R.id.my_message_menubtn:
			// Closes this screen first, then applies the exit transition back to the previous one.
			finish();
			ActivityTransitions.exitWithAnimation(this);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// 注销广播
		if(receiverRegistered) {
			receiverRegistered = false;
			getApplicationContext().unregisterReceiver(updateReceiver);
		}
	}

}
