/*
 * Shows the outcome of a sign-in or sign-out passed in through intent extras, and lets the user
 * rate their mood and add text before posting it as a shared activity. onCreate binds the views.
 * showSignDetails then stores the extras and fills the screen, and showCurrentTime replaces the
 * shown time. The publish handler later reads the stored fields. The rating listener keeps
 * moodIndex current, and publishing builds one message from these fields, sends it through
 * HttpUtils.post and closes the screen on success.
 */
package com.velnorel.android.activity.crm.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SignFragmentSignCompleteActivity extends BaseActivity {

	private ImageView backButton;
	private TextView typeText;
	private Button cancelButton;
	private TextView sequenceText;
	private TextView peopleText;
	private TextView signTimeText;
	private TextView signTimeLabel;
	private LinearLayout workHoursLayout;
	private TextView workHoursText;
	private RatingBar ratingBar;
	private EditText contentEdit;
	private Button publishButton;
	
	private String signType ;
	private String attendanceId ;
	private String sequence ;
	private String startWorkTime ;
	private String endWorkTime ;
	private String workTime ;
	private String signInPoint ;
	private String signOutPoint;
	/**
	 * Starts at 100, so a post made without touching the rating bar reports a mood index of 100.
	 */
	private int moodIndex = 100 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sign_in_complete_activity);

		backButton = (ImageView) findViewById(R.id.sign_in_complete_activity_back_btn);
		typeText = (TextView) findViewById(R.id.sign_in_complete_activity_type);
		cancelButton = (Button) findViewById(R.id.sign_in_complete_activity_cancel_btn);
		sequenceText = (TextView) findViewById(R.id.sign_in_complete_activity_number);
		peopleText = (TextView) findViewById(R.id.sign_in_complete_activity_number_view);
		signTimeText = (TextView) findViewById(R.id.sign_in_complete_activity_signtime);
		signTimeLabel = (TextView) findViewById(R.id.sign_in_complete_activity_signtime_text);
		
		workHoursLayout = (LinearLayout) findViewById(R.id.sign_in_complete_activity_work_hours_view);
		workHoursText = (TextView) findViewById(R.id.sign_in_complete_activity_work_hours);
		
		ratingBar = (RatingBar) findViewById(R.id.sign_in_complete_activity_ratingBar);
		contentEdit = (EditText) findViewById(R.id.sign_in_complete_activity_content);
		publishButton = (Button) findViewById(R.id.sign_in_complete_activity_publishBtn);
		
		// The listener writes into moodIndex, and the publish handler reads that field only at
		// click time, so the latest rating is the one sent.
		ratingBar.setOnRatingBarChangeListener(new RatingChangeListener());

		// Must run before any publish click, since it sets signType and the time, place and
		// sequence fields that the message is built from.
		showSignDetails();
		showCurrentTime();
		
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		publishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.add("entityName", "Activity");
				Map<String, Object> map = new HashMap<String, Object>();
				// The message uses the times from the intent extras, not the current minute that
				// showCurrentTime put on screen. A signType other than signIn or signOut adds no
				// content key, yet the request below is still sent.
				if(signType.equals("signIn")){
				map.put("content", "恭喜 " + WiseApplication.getUserAccount() + " 成为今天第 " + sequence + " 个签到的童鞋！\n"
								+ "签到时间: "+ startWorkTime + "\n"
								+ "签到地点: " + signInPoint + "\n"
								+ "心情指数: " + moodIndex + "\n"
								+ contentEdit.getText().toString());
				}else if(signType.equals("signOut")){
					map.put("content", "恭喜 " + WiseApplication.getUserAccount() + " 成为今天第 " + sequence + " 个签退的童鞋！\n"
							+ "签退时间: "+ endWorkTime + "\n"
							+ "签退地点: " + signOutPoint + "\n"
							+ "工作时长: "+ workTime + LanguageManager.translate("hourUnit") + "\n"
									+ "心情指数: " + moodIndex + "\n"
									+ contentEdit.getText().toString());
				}
				// These two entries go into every post, whatever the sign type.
				map.put("systemTypeCode", "6");
				map.put("finished", "1");
				// entityData carries the whole map as one JSON string beside the plain entityName
				// parameter.
				params.add("entityData", JsonUtils.toJson(map));
				HttpUtils.post("mobileApp/createActivityAndShare", params,new WiseResponseHandler() {
					@Override
					public void onSuccess(String content) {
						Toast.makeText(SignFragmentSignCompleteActivity.this, "创建成功",
								Toast.LENGTH_SHORT).show();
						// This handler overrides only onSuccess, so the screen closes only after
						// the server accepts the post.
						finish();
					}

				});
			}
		});
	}

	private void showSignDetails() {
		Intent intent = getIntent();
		// signType must be present, because equals is called on it here and again on publish.
		// signIn reads the start time and sign-in place; signOut reads the end time, work time and
		// sign-out place.
		signType = intent.getStringExtra("signType");
		attendanceId = intent.getStringExtra("attendanceId");
		sequence = intent.getStringExtra("sequence");
		if(signType.equals("signIn")){
			startWorkTime = intent.getStringExtra("startWorkTime");
			signInPoint = intent.getStringExtra("signInPoint");
			typeText.setText(LanguageManager.translateWithFallback(
					"checkIn", "success"));
			signTimeLabel.setText("签到时间:");
			peopleText.setText("个签到的人！");
			signTimeText.setText(startWorkTime);
			sequenceText.setText(sequence);
			// Work hours only apply to a sign-out, so the row is removed from the layout for a
			// sign-in.
			workHoursLayout.setVisibility(View.GONE);
		}else if(signType.equals("signOut")){
			endWorkTime = intent.getStringExtra("endWorkTime");
			workTime = intent.getStringExtra("workTime");
			signOutPoint = intent.getStringExtra("signOutPoint");
			typeText.setText(LanguageManager.translateWithFallback(
					"checkOut", "success"));
			signTimeLabel.setText("签退时间:");
			peopleText.setText("个签退的人！");
			signTimeText.setText(endWorkTime);
			sequenceText.setText(sequence);
			workHoursText.setText(workTime);
			workHoursLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Overwrites the sign time that showSignDetails just set from the intent extras, because it
	 * runs right after it in onCreate, so the screen shows the current minute instead.
	 */
	private void showCurrentTime(){
		// Formats the device clock at minute precision on a 24-hour clock, so five past two in the
		// afternoon shows as 14:05 after the date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		signTimeText.setText(date);
	}

	class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

		/**
		 * A rating of 3.5 stars gives 35. fromUser is ignored, so changes made from code also
		 * update the index.
		 */
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
				// mood index is the star rating scaled by ten
				moodIndex = (int)(rating * 10);
		}

	}
	
}
