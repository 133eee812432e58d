/*
 * A settings screen where a switch turns the gesture password on or off. The state is stored as
 * the boolean "OpenGesture" in the private preferences file "OPEN_GESTRUE". The reset row and its
 * two dividers are visible only while the switch is on. Tapping the row opens
 * GestureSettingActivity without finishing this screen, so the user comes back here afterwards.
 */
package com.velnorel.android.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.layout.components.FlatSwitch;

public class ResetAndOpenGestureActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	private ImageView backImage;
	private FlatSwitch openGestureSwitch;
	private RelativeLayout resetGestureLayout;
	private TextView topDivider;
	private TextView bottomDivider;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_and_open_gesture_password_activity);
		initViews();
		// The listener is attached only after the saved state has been restored, so the setChecked
		// calls made during startup never reach onCheckedChanged and never write the preference
		// again.
		openGestureSwitch.setChecked(false);
		restoreOpenGestureState();
		openGestureSwitch.setOnCheckedChangeListener(this);
	}
	
	private void restoreOpenGestureState() {
		// A missing key reads as false, so on first use the switch is off and the reset row is
		// hidden.
		boolean flag = getSharedPreferences("OPEN_GESTRUE", MODE_PRIVATE).getBoolean("OpenGesture", false);
		if(flag) {
			openGestureSwitch.setChecked(true);
			resetGestureLayout.setVisibility(View.VISIBLE);
			topDivider.setVisibility(View.VISIBLE);
			bottomDivider.setVisibility(View.VISIBLE);
		}else {
			openGestureSwitch.setChecked(false);
			resetGestureLayout.setVisibility(View.GONE);
			topDivider.setVisibility(View.GONE);
			bottomDivider.setVisibility(View.GONE);
		}
	}
	
	private boolean saveOpenGestureState(boolean flag) {
		SharedPreferences pref = getSharedPreferences("OPEN_GESTRUE", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("OpenGesture", flag);
		// commit writes synchronously and returns whether the write succeeded, but the callers
		// ignore that result.
		return edit.commit();
	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.reset_and_open_gesture_password_activity_back_img);
		openGestureSwitch = (FlatSwitch) findViewById(R.id.reset_and_open_gesture_password_activity_open_gesture);
		resetGestureLayout = (RelativeLayout) findViewById(R.id.reset_and_open_gesture_password_activity_reset_gesture);
		topDivider = (TextView) findViewById(R.id.reset_and_open_gesture_password_activity_top_split);
		bottomDivider = (TextView) findViewById(R.id.reset_and_open_gesture_password_activity_buttom_split);
		// 返回按钮
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResetAndOpenGestureActivity.this.finish();
			}
		});
		// 重置手势密码
		resetGestureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ResetAndOpenGestureActivity.this,GestureSettingActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The activity is the listener, so the switch is identified by its view id; only the one
		// switch is registered, and any other id falls through to default.
		switch(buttonView.getId()) {
			case R.id.reset_and_open_gesture_password_activity_open_gesture:
				if(isChecked) {
					resetGestureLayout.setVisibility(View.VISIBLE);
					topDivider.setVisibility(View.VISIBLE);
					bottomDivider.setVisibility(View.VISIBLE);
					// Every toggle is saved immediately, so the file name and key here must stay
					// the same as in restoreOpenGestureState.
					saveOpenGestureState(isChecked);
				}else {
					resetGestureLayout.setVisibility(View.GONE);
					topDivider.setVisibility(View.GONE);
					bottomDivider.setVisibility(View.GONE);
					saveOpenGestureState(isChecked);
				}
				break;
			default:
				break;
		}
	}
	
}
