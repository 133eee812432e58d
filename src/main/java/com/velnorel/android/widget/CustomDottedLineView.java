/*
 * Draws one straight line across the view, horizontal or vertical, as solid, dashed or a row of
 * dots. onDraw picks the style, with dotted taking precedence over circle, and every drawing
 * method places the line through getLineX or getLineY, which combine lineAlign with the stroke
 * offset. The paint is built once in the constructor; setStrokeWidth and setLineColor update it
 * too, but direct writes to the public fields do not. Each setter invalidates so the change shows
 * on the next draw.
 */
package com.velnorel.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CustomDottedLineView extends View {

	public Paint paint;
	public float dashWidth = 10; // 虚线宽度
	public float gapWidth = 5; // 间隙宽度
	public float strokeWidth = 5; // 线宽或圆点大小
	public int lineColor = Color.BLACK; // 线的颜色
	public boolean dotted = false; // 是否为虚线
	public boolean circle = false; // 是否应用圆点
	public boolean horizontal = true; // 是否横向(或竖向)
	public int lineAlign = 0; // 线的对齐方式：0居中,1顶部对齐(横)或左对齐(竖),2底部对齐(横)或右对齐(竖)
	public float indent = 0; // 缩进

	public CustomDottedLineView(Context context , AttributeSet attrs) {
		super(context , attrs);
		initPaint();
	}

	// 确定横线（或圆点）Y坐标值
	private float getLineY() {
		// Align 1 puts the line one offset below the top but never past the middle, and align 2
		// mirrors that from the bottom. With height 20 and stroke 5 outside circle mode, align 1
		// gives 2.5 and align 2 gives 17.5.
		float y = getStrokeOffset();
		if (lineAlign == 1)
			return Math.min(y , getHeight() / 2f);
		else if (lineAlign == 2)
			return Math.max(getHeight() - y , getHeight() / 2f);
		else
			return getHeight() / 2f;
	}

	// 确定竖线（或圆点）X坐标值
	private float getLineX() {
		// Same rule as getLineY, applied along the width.
		float x = getStrokeOffset();
		if (lineAlign == 1)
			return Math.min(x , getWidth() / 2f);
		else if (lineAlign == 2)
			return Math.max(getWidth() - x , getWidth() / 2f);
		else
			return getWidth() / 2f;
	}

	// 绘制圆点虚线
	public final void drawDots(Canvas canvas) {
		// Dot centres sit a stroke width plus dash and gap apart; the defaults give 5 + 10 + 5 =
		// 20px.
		float step = strokeWidth + dashWidth + gapWidth;
		if (horizontal) {
			// The first dot starts one stroke width past the indent, and the loop stops once a
			// centre passes endX, so a view narrower than twice indent plus stroke draws no dots.
			float startX = indent + strokeWidth;
			float y = getLineY(); // 获取Y坐标值
			float endX = getWidth() - indent - strokeWidth;

			while (startX <= endX) {
				// A radius of half the stroke width makes the dot diameter equal strokeWidth.
				canvas.drawCircle(startX , y , strokeWidth / 2 , paint);
				startX += step;
			}
		} else {
			float startY = indent + strokeWidth;
			float x = getLineX(); // 获取X坐标值
			float endY = getHeight() - indent - strokeWidth;

			while (startY <= endY) {
				canvas.drawCircle(x , startY , strokeWidth / 2 , paint);
				startY += step;
			}
		}
	}

	// 绘制线段虚线
	public final void drawDashes(Canvas canvas) {
		if (horizontal) {
			float startX = indent;
			float y = getLineY(); // 获取Y坐标值
			float endX = getWidth() - indent;

			while (startX < endX) {
				// Each dash is twice dashWidth long and clipped at endX, so none runs into the end
				// indent; the defaults give 20px dashes every 25px.
				float nextX = Math.min(startX + dashWidth * 2 , endX);
				canvas.drawLine(startX , y , nextX , y , paint);
				startX += (dashWidth * 2 + gapWidth);
			}
		} else {
			float startY = indent;
			float x = getLineX(); // 获取X坐标值
			float endY = getHeight() - indent;

			while (startY < endY) {
				float nextY = Math.min(startY + dashWidth * 2 , endY);
				canvas.drawLine(x , startY , x , nextY , paint);
				startY += (dashWidth * 2 + gapWidth);
			}
		}
	}

	// 绘制连续实线
	public final void drawSolidLine(Canvas canvas) {
		if (horizontal) {
			float startX = indent;
			float y = getLineY(); // 获取Y坐标值
			float endX = getWidth() - indent;
			canvas.drawLine(startX , y , endX , y , paint);
		} else {
			float startY = indent;
			float x = getLineX(); // 获取X坐标值
			float endY = getHeight() - indent;
			canvas.drawLine(x , startY , x , endY , paint);
		}
	}

	public final void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(lineColor);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Dashes win when both dotted and circle are true, which is why setCircle only matters
		// with dotted false.
		if (dotted)
			drawDashes(canvas);
		else if (circle)
			drawDots(canvas);
		else
			drawSolidLine(canvas);
	}

	public final float getStrokeOffset() {
		// Circle mode keeps the line a full stroke width from the aligned edge; line modes use
		// half, the stroke's half-thickness.
		return circle ? strokeWidth : strokeWidth / 2;
	}

	/**
	 * 虚线段宽度,单位px,Default: 10
	 * @param dashWidth
	 */
	public void setDashWidth(float dashWidth) {
		this.dashWidth = dashWidth;
		invalidate();
	}

	/**
	 * 间隙宽度,单位px,Default: 5
	 * @param gapWidth
	 */
	public void setGapWidth(float gapWidth) {
		this.gapWidth = gapWidth;
		invalidate();
	}

	/**
	 * 线或圆点的直径,单位px, Default: 5
	 * @param strokeWidth
	 */
	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		// The paint must change as well, because it otherwise keeps the width it had at
		// construction.
		paint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	/**
	 * dotted=false时有效, Default: false
	 * @param circle
	 */
	public void setCircle(boolean circle) {
		this.circle = circle;
		invalidate();
	}

	/**
	 * Default: Color.BLACK
	 * @param lineColor
	 */
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		paint.setColor(lineColor);
		invalidate();
	}

	/**
	 * 是否开启虚线效果, Default: false
	 * @param dotted
	 */
	public void setDotted(boolean dotted) {
		this.dotted = dotted;
		invalidate();
	}

	/**
	 * 是否水平放置视图, Default: true
	 * @param horizontal
	 */
	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
		invalidate();
	}

	/**
	 * 缩进像素, Default: 0
	 * 
	 * @param indent
	 */
	public void setIndent(float indent) {
		this.indent = indent;
		invalidate();
	}

	/**
	 * 值=0时居中；值=1时顶部对齐(当前是横线状态)或左对齐(当前是竖线状态)；值=2时底部对齐(当前是横线状态)或右对齐(当前是竖线状态)；
	 * @param lineAlign
	 */
	public void setLineAlign(int lineAlign) {
		// Any value other than 1 or 2 is treated as centred by getLineX and getLineY.
		this.lineAlign = lineAlign;
		invalidate();
	}

}
