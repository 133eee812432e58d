package com.velnorel.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Bars beside the voice recording button that rise with the recorded volume: setAmplitude gives the
 * current volume (dB); while started, the bars move one step outward every frame. Direction 1 draws the
 * bars from right to left (the left side of the button), otherwise from left to right.
 */
public class SoundWavesView extends View {

	private static final int BARS = 8;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int[] levels = new int[BARS];
	private int direction;
	private boolean running;

	public SoundWavesView(Context context) {
		this(context, null);
	}

	public SoundWavesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/** The latest volume in dB (about 0 to 100). */
	public void setAmplitude(int amplitude) {
		System.arraycopy(levels, 0, levels, 1, BARS - 1);
		levels[0] = Math.max(0, Math.min(100, amplitude));
		invalidate();
	}

	public void startWaves() {
		running = true;
		invalidate();
	}

	public void stopWaves() {
		running = false;
		for (int i = 0; i < BARS; i++) {
			levels[i] = 0;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!running) {
			return;
		}
		float slot = getWidth() / (float) BARS;
		float middle = getHeight() / 2f;
		for (int i = 0; i < BARS; i++) {
			int index = direction == 1 ? BARS - 1 - i : i;
			float half = Math.max(2f, levels[index] / 100f * middle);
			float left = i * slot + slot / 4;
			canvas.drawRect(left, middle - half, left + slot / 2, middle + half, paint);
		}
	}
}
