/*
 * An introductory screen that offers to create a gesture password. The back icon only closes it,
 * while the create button opens GestureSettingActivity and closes this screen, so returning from
 * setup does not come back here.
 */
package com.velnorel.android.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;

public class OpenGesturePasswordActivity extends BaseActivity{

	private ImageView backImage;
	private Button createGestureButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_gesture_password_activity);
		initViews();
	}
	
	private void initViews() {
		backImage = (ImageView) findViewById(R.id.open_gesture_password_activity_back_img);
		createGestureButton = (Button) findViewById(R.id.open_gesture_password_activity_create_gesture_password);
		// 返回按键事件处理
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenGesturePasswordActivity.this.finish();
			}
		});
		// 创建手势密码
		createGestureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenGesturePasswordActivity.this,GestureSettingActivity.class);
				startActivity(intent);
				// Finishing here means that pressing Back in GestureSettingActivity returns to the
				// screen that was open before this one.
				OpenGesturePasswordActivity.this.finish();
			}
		});
	}
}
