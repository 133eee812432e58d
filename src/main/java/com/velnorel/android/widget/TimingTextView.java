package com.velnorel.android.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time since startTiming as m:ss, ticking every second until stopTiming; getSeconds gives the
 * seconds counted.
 */
public class TimingTextView extends TextView {

	private long startedAt;
	private int seconds;
	private boolean timing;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!timing) {
				return;
			}
			seconds = (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
			setText(String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60));
			postDelayed(this, 1000);
		}
	};

	public TimingTextView(Context context) {
		super(context);
	}

	public TimingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startTiming() {
		startedAt = SystemClock.elapsedRealtime();
		seconds = 0;
		timing = true;
		removeCallbacks(tick);
		post(tick);
	}

	public void stopTiming() {
		timing = false;
		removeCallbacks(tick);
		seconds = (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
	}

	public int getSeconds() {
		return seconds;
	}
}
