/*
 * Shows the details of a gold reward chat message and lets the user reward the rewarder back.
 * onCreate finds the views, then parseIntent reads the GoldAwardMessage, its receive time and its
 * direction from the intent, decodes the gold amounts from the message's JSON extra, and calls
 * bindData. bindData fills the rewarder header and picks one of two layouts by direction: a
 * one-row list for sent messages or a styled amount for received ones. Tapping the thank text
 * opens GoldRewardActivity. When that returns result 5002, onActivityResult packs the chosen
 * amounts into a new message that sendGoldAward sends privately to the rewarder.
 */
package com.velnorel.android.activity.rongcloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.gson.reflect.TypeToken;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.common.GoldRewardActivity;
import com.velnorel.android.activity.rongcloud.adapter.RongGoldAwardListAdapter;
import com.velnorel.android.activity.rongcloud.message.GoldAwardMessage;
import com.velnorel.android.model.rongim.UserInfos;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.RoundedImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 融云打赏详情页面
 */
public class RongGoldAwardInfomationActivity extends BaseActivity {
	private RelativeLayout privateLayout;
	private LinearLayout groupLayout;
	private TextView thankText;
	private RoundedImageView awardUserHead;
	private ImageView backButton;
	private TextView awardUserName;
	private TextView awardReason;
	private TextView goldInfoText;
	private ListView listView;
	/**
	 * Filled by parseIntent before bindData reads them; receivedTime falls back to the current
	 * time when the intent lacks it, and the three int values come from the message extra.
	 */
	private GoldAwardMessage goldAwardMessage;
	private long receivedTime;
	private String messageDirection;
	private int goldValue;
	private int costUserValue;
	private int costPoolValue;
	private TextView goldNumText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rong_gold_award_infomation_activity);
		// Order matters: initViews must find the views before parseIntent, which ends by calling
		// bindData and writes into them.
		initViews();
		parseIntent();
		bindListeners();
	}

	private void initViews() {
		groupLayout = (LinearLayout) findViewById(R.id.rong_gold_award_infomation_gold_info_group_layout);
		privateLayout = (RelativeLayout) findViewById(R.id.rong_gold_award_infomation_gold_info_private_layout);
		backButton = (ImageView) findViewById(R.id.rong_gold_award_infomation_back_btn);
		awardUserHead = (RoundedImageView) findViewById(R.id.rong_gold_award_infomation_award_user_head_img);
		awardUserName = (TextView) findViewById(R.id.rong_gold_award_infomation_award_user);
		awardReason = (TextView) findViewById(R.id.rong_gold_award_infomation_award_reson);
		goldInfoText = (TextView) findViewById(R.id.rong_gold_award_infomation_gold_info);
		listView = (ListView) findViewById(R.id.rong_gold_award_infomation_gold_listview);
		goldNumText = (TextView) findViewById(R.id.rong_gold_award_infomation_gold_num_tv);
		thankText = (TextView) findViewById(R.id.rong_gold_award_infomation_thank_tv);
	}

	private void parseIntent() {
		Intent intent = getIntent();
		goldAwardMessage = intent.getParcelableExtra("goldAwardMsg");
		receivedTime = intent.getLongExtra("receivedTime", System.currentTimeMillis());
		messageDirection = intent.getStringExtra("messageDirection");
		// The extra must be a JSON object of string values, and each of the three keys is run
		// through Integer.parseInt. For example,
		// {"goldValue":"20","costUserValue":"15","costPoolValue":"5"} gives 20, 15 and 5. A
		// missing key or a non-numeric value makes parseInt throw NumberFormatException.
		if (!"".equals(goldAwardMessage.getExtra()) && goldAwardMessage.getExtra() != null) {
			HashMap<String, String> map = JsonUtils.fromJson(goldAwardMessage.getExtra(),
					new TypeToken<HashMap<String, String>>() {
					});
			goldValue = Integer.parseInt(map.get("goldValue"));
			costUserValue = Integer.parseInt(map.get("costUserValue"));
			costPoolValue = Integer.parseInt(map.get("costPoolValue"));
		} else {
			finish();
		}

		bindData();
	}

	private void bindData() {
		// The user lookup uses the rewarder id with its "027-" prefix removed, so "027-u123"
		// becomes "u123". If no user info is found, the avatar view keeps what the layout shows.
		UserInfos awardUser = AppSession.getInstance().getUserInfo(goldAwardMessage.getRewardUserId().replace("027-", ""));
		if (awardUser != null) {
			loadAvatar(awardUser.getPortrait());
		}
		awardUserName.setText(goldAwardMessage.getRewardUserName() + "  " + LanguageManager.translate("gold_type_reward"));
		awardReason.setText(goldAwardMessage.getGoldRewardReson());

		// Only the strings "SEND" and "RECEIVE" select a layout; any other value, including a
		// missing extra, fills neither layout.
		if ("SEND".equals(messageDirection)) {
			groupLayout.setVisibility(View.VISIBLE);
			privateLayout.setVisibility(View.GONE);
			goldInfoText.setText(LanguageManager.translate("gold_type_rewardgold_type_reward") + goldValue + LanguageManager.translate("gold"));

			showSendList();
		} else if ("RECEIVE".equals(messageDirection)) {
			privateLayout.setVisibility(View.VISIBLE);
			groupLayout.setVisibility(View.GONE);
			// The text is split by two spans. Everything before the last two characters gets
			// award_red_style1, and the last two get award_red_style0. For example, "20" plus a
			// two-character gold word gives spans 0..2 and 2..4. The split therefore relies on the
			// translated gold word being two characters long.
			String numText = goldValue + LanguageManager.translate("gold");
			SpannableString spannableString = new SpannableString(numText);
			spannableString.setSpan(new TextAppearanceSpan(this, R.style.award_red_style1), 0, numText.length() - 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new TextAppearanceSpan(this, R.style.award_red_style0), numText.length() - 2,
					numText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			goldNumText.setText(spannableString, TextView.BufferType.SPANNABLE);
		}
	}

	/**
	 * The adapter receives a single row holding the receiver's id and name, the gold amount, and
	 * receivedTime formatted as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
	 */
	private void showSendList() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("goldUserId", goldAwardMessage.getReceiveUserId());
		map.put("goldUserName", goldAwardMessage.getReceiveUserName());
		map.put("goldNum", String.valueOf(goldValue));
		Date gate = new Date(receivedTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(gate);
		map.put("goldTime", date);
		list.add(map);

		RongGoldAwardListAdapter adapter = new RongGoldAwardListAdapter(this, list);
		listView.setAdapter(adapter);
	}

	/**
	 * 加载头像
	 */
	private void loadAvatar(String photoUrl) {
		// With a URL, ImageLoader uses the default head drawable for both the loading and the
		// error image; without one, Picasso loads that same drawable directly.
		if (photoUrl != null) {
			ImageLoader.displayImageWithError(this, awardUserHead, photoUrl, R.drawable.slidmain_user_head,
					R.drawable.slidmain_user_head);
		} else {
			Picasso.with(this).load(R.drawable.slidmain_user_head).placeholder(R.drawable.slidmain_user_head)
					.error(R.drawable.slidmain_user_head).into(awardUserHead);
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		thankText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rong_gold_award_infomation_back_btn:
			finish();
			break;
		case R.id.rong_gold_award_infomation_thank_tv:// 感谢
			// The request code 20 is passed here, but onActivityResult tests only resultCode 5002
			// and the presence of data.
			Intent intent = new Intent(this, GoldRewardActivity.class);
			intent.putExtra("fromPager", "GoldAwardSendProvider");
			intent.putExtra("toUser", goldAwardMessage.getRewardUserId());
			intent.putExtra("userName", goldAwardMessage.getRewardUserName());
			startActivityForResult(intent, 20);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 5002 && data != null) {
			String rewardInfo = data.getStringExtra("rewardInfo");
			int goldValue = data.getIntExtra("goldValue", 0);
			int costUserValue = data.getIntExtra("costUserValue", 0);
			int costPoolValue = data.getIntExtra("costPoolValue", 0);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("goldValue", String.valueOf(goldValue));
			map.put("costUserValue", String.valueOf(costUserValue));
			map.put("costPoolValue", String.valueOf(costPoolValue));
			// The current user becomes the sender and the original rewarder the receiver. Amounts
			// default to 0 when the result lacks them and travel as a JSON map of strings, the
			// same shape parseIntent reads back.
			sendGoldAward(WiseApplication.getUserId(), WiseApplication.getUserAccount(), rewardInfo,
					goldAwardMessage.getRewardUserId(), goldAwardMessage.getRewardUserName(), JsonUtils.toJson(map));
		}
	}

	// 发送融云悬赏信息
	public void sendGoldAward(String userId, String userName, String rewardReson, String receiveUserId,
			String receiveUserName, String extra) {
		final GoldAwardMessage awardMsg = GoldAwardMessage.obtain(userId, userName, rewardReson, receiveUserId,
				receiveUserName);
		awardMsg.setExtra(extra);
		// Sends only while RongIM reports CONNECTED; in any other state the method returns without
		// sending or showing anything.
		if (RongIM.getInstance().getCurrentConnectionStatus()
				.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
			// The target id has its "027-" prefix stripped, as in the user lookup in bindData. A
			// successful send closes this screen through logSendSuccess, while both error
			// callbacks only log.
			RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, receiveUserId.replace("027-", ""), awardMsg, null, null,
					new RongIMClient.SendMessageCallback() {
						@Override
						public void onSuccess(Object messageId) {
							logSendSuccess((Integer) messageId);
						}

						@Override
						public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
							Log.d("ExtendProvider", "onError--" + errorCode);
						}

						public void logSendSuccess(Integer messageId) {
							RongGoldAwardInfomationActivity.this.finish();
							Log.d("ExtendProvider", "onSuccess--" + messageId);
						}
					}, new RongIMClient.ResultCallback() {
						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							Log.d("RongTaskProvider", "onError--" + errorCode);
						}

						@Override
						public void onSuccess(Object message) {
							logMessageSent((Message) message);
						}

						public void logMessageSent(Message message) {
							Log.d("RongTaskProvider", "onSuccess--" + message.getObjectName());
						}
					});
		}
	}
}
