/*
 * Hosts a GestureView in set mode that needs at least five points. When the view reports a
 * finished gesture in verify mode, it records in the OPEN_GESTRUE preferences that gesture unlock
 * is on and closes.
 */
package com.velnorel.android.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.widget.multimedia.GestureView;

import java.util.List;

public class GestureSettingActivity extends BaseActivity implements
		GestureView.GestureCallBack {
	private ImageView backImage;
	private GestureView gestureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_setting_activity);
		backImage = (ImageView) findViewById(R.id.setting_gesture_activity_back_img);
		gestureView = (GestureView) findViewById(R.id.setting_gesture);
		// The activity is the view's callback, so onGestureComplete receives each finished
		// gesture.
		gestureView.setGestureCallBack(this);
		gestureView.setMode(GestureView.MODE_SET);
		gestureView.setMinPointNums(5);

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without saving, so gesture unlock stays as it was.
				GestureSettingActivity.this.finish();
			}
		});
	}

	@Override
	public void onGestureComplete(int mode, List<GestureView.GestureDot> dots,
			String password, boolean correct) {
		// Only a MODE_VERIFY callback saves and closes; the password and correct arguments are not
		// checked here.
		if (mode == GestureView.MODE_VERIFY) {
			saveOpenGesture();
			finish();
		}
	}

	private boolean saveOpenGesture() {
		SharedPreferences appSharedPrefs = getSharedPreferences("OPEN_GESTRUE",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = appSharedPrefs.edit();
		editor.putBoolean("OpenGesture", true);
		// commit writes synchronously and returns whether it succeeded; the caller ignores the
		// result.
		return editor.commit();
	}
}
