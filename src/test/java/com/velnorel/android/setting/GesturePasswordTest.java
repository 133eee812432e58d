package com.velnorel.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velnorel.android.R;
import com.velnorel.android.widget.multimedia.GestureView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Gesture password: opened from the setting, drawn twice to set it, checked, reset. */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {

	/** Draws a gesture through the dots (0..8, row by row) on a 900 x 900 pad. */
	static void draw(GestureView view, int... dots) {
		view.layout(0, 0, 900, 900);
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			float x = (dots[i] % 3) * 300 + 150;
			float y = (dots[i] / 3) * 300 + 150;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
			if (i == dots.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	private static boolean gestureOpen() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("OPEN_GESTRUE", Context.MODE_PRIVATE)
				.getBoolean("OpenGesture", false);
	}

	@Test
	public void setVerifyAndReset() {
		// The setting's first page leads to drawing a new gesture.
		OpenGesturePasswordActivity open = Robolectric.setupActivity(OpenGesturePasswordActivity.class);
		open.findViewById(R.id.open_gesture_password_activity_create_gesture_password).performClick();
		Intent next = shadowOf(open).getNextStartedActivity();
		assertEquals(GestureSettingActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<GestureSettingActivity> setting = Robolectric.buildActivity(GestureSettingActivity.class, next).setup();
		GestureView pad = setting.get().findViewById(R.id.setting_gesture);
		// Too few dots: refused, nothing stored.
		draw(pad, 0, 1, 2);
		assertFalse(gestureOpen());
		// First drawing, then a different second one: refused, asked to start over.
		draw(pad, 0, 1, 2, 5, 8);
		draw(pad, 0, 3, 6, 7, 8);
		assertFalse(gestureOpen());
		assertFalse(setting.get().isFinishing());
		// Drawn twice the same: set, the lock is on and the page closes.
		draw(pad, 0, 1, 2, 5, 8);
		draw(pad, 0, 1, 2, 5, 8);
		assertTrue(gestureOpen());
		assertTrue(setting.get().isFinishing());

		// At start the pad checks the stored gesture: a wrong one is refused, the right one passes.
		GestureView verify = new GestureView(RuntimeEnvironment.getApplication());
		final List<Boolean> results = new ArrayList<Boolean>();
		verify.setGestureCallBack(new GestureView.GestureCallBack() {
			@Override
			public void onGestureComplete(int mode, List<GestureView.GestureDot> dots, String message, boolean correct) {
				results.add(correct);
			}
		});
		draw(verify, 0, 1, 2, 5, 7);
		draw(verify, 0, 1, 2, 5, 8);
		assertEquals(2, results.size());
		assertFalse(results.get(0));
		assertTrue(results.get(1));

		// Reset page: the switch shows the lock on; turning it off clears it.
		ResetAndOpenGestureActivity reset = Robolectric.setupActivity(ResetAndOpenGestureActivity.class);
		View resetRow = reset.findViewById(R.id.reset_and_open_gesture_password_activity_reset_gesture);
		assertEquals(View.VISIBLE, resetRow.getVisibility());
		((android.widget.CompoundButton) reset.findViewById(R.id.reset_and_open_gesture_password_activity_open_gesture)).setChecked(false);
		assertFalse(gestureOpen());
		assertEquals(View.GONE, resetRow.getVisibility());
	}
}
