/*
 * Draws a circular progress view: a full background ring, a round-capped arc covering progress out
 * of max, and optional percentage text centred inside. The constructor reads styled attributes and
 * builds three paints once, so later writes to the public colour or width fields do not reach
 * those paints. onSizeChanged sizes the arc rectangle, and setProgress clamps the value and
 * redraws.
 */
package com.velnorel.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velnorel.android.R;

/**
 * 自定义圆形进度条
 */
public class CircleProgressBar extends View {
	public int max = 100;
	public int progress = 0;
	public int bgColor = Color.GRAY;
	public int progressColor = Color.GREEN;
	public int strokeWidth = 20;
	public boolean showText = true;
	public int textColor = Color.BLACK;
	public int textSize = 50;
	public int startAngle = 0;

	public Paint bgPaint;
	public Paint progressPaint;
	public Paint textPaint;
	public RectF arcRect;

	public CircleProgressBar(Context context , AttributeSet attrs) {
		this(context , attrs , 0);
	}

	public CircleProgressBar(Context context , AttributeSet attrs ,
			int defStyleAttr) {
		super(context , attrs , defStyleAttr);
		if (attrs != null) {
			TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs ,
					R.styleable.CircleProgressBar , 0 , 0);
			try {
				// Attributes are read by styleable index, and each default repeats the field's
				// initializer, so an omitted attribute keeps the default.
				max = typedArray.getInt(2 , 100);
				progress = typedArray.getInt(3 ,
						0);
				bgColor = typedArray.getColor(0 ,
						Color.GRAY);
				progressColor = typedArray.getColor(
						4 ,
						Color.GREEN);
				strokeWidth = typedArray.getDimensionPixelSize(
						1 , 20);
				showText = typedArray.getBoolean(
						7 , true);
				textColor = typedArray.getColor(5 ,
						Color.BLACK);
				textSize = typedArray.getDimensionPixelSize(
						6 , 50);
				int start = typedArray.getInt(8 ,
						0);
				// Only 0, 90, 180 and 270 are copied; any other value leaves startAngle at its
				// initial 0.
				switch (start) {
				case 0:
					startAngle = 0;
					break;
				case 90:
					startAngle = 90;
					break;
				case 180:
					startAngle = 180;
					break;
				case 270:
					startAngle = 270;
					break;
				}
			} finally {
				// Runs in finally so the TypedArray is recycled even if reading an attribute
				// throws.
				typedArray.recycle();
			}
		}

		bgPaint = new Paint();
		bgPaint.setColor(bgColor);
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(strokeWidth);
		bgPaint.setAntiAlias(true);

		progressPaint = new Paint();
		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);

		arcRect = new RectF();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background is always a full 360-degree ring, so the unfilled part stays visible.
		canvas.drawArc(arcRect , 0 , 360 , false , bgPaint);

		// Progress 25 with max 100 sweeps 90 degrees.
		float sweep = progress * 360f / max;
		float start;
		// Canvas angles start at three o'clock, so 0 maps to -90 to begin at twelve o'clock, 90
		// begins at three, and so on clockwise.
		switch (startAngle) {
		case 0:
			start = -90;
			break;
		case 90:
			start = 0;
			break;
		case 180:
			start = 90;
			break;
		case 270:
			start = 180;
			break;
		default:
			start = -90;
			break;
		}
		canvas.drawArc(arcRect , start , sweep , false , progressPaint);

		if (showText) {
			// The number shown is progress itself, so it reads as a percentage only when max is
			// 100.
			String text = progress + "%";
			float textWidth = getWidth() / 2f;
			// Because ascent is negative, subtracting half of descent plus ascent centres the
			// glyphs on the view's vertical middle.
			float textHeight = getHeight() / 2f
					- (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text , textWidth , textHeight , textPaint);
		}
	}

	@Override
	public void onSizeChanged(int w , int h , int oldw , int oldh) {
		super.onSizeChanged(w , h , oldw , oldh);
		// Insets by half the stroke so the stroke stays inside the view; a 20px stroke in a 200 by
		// 200 view gives a rectangle from 10 to 190.
		int padding = strokeWidth / 2;
		arcRect.set(padding , padding , w - padding , h - padding);
	}

	public void setProgress(int p) {
		// Values above max become max and negatives become 0; with max 100, 150 shows as 100 and
		// -5 as 0.
		if (p > max) {
			progress = max;
		} else {
			progress = Math.max(p , 0);
		}
		invalidate();
	}

	public int getProgress() {
		return progress;
	}
}
