/*
 * A finger-drawing board: each gesture from down to up builds one Path, drawn live over an
 * offscreen bitmap and burned into that bitmap on lift. Each finished stroke is kept with a copy
 * of its paint, so undo can rebuild the bitmap from the strokes that remain. onSizeChanged creates
 * the bitmap and its canvas, so it must run before drawing, clear or undo. The touch handler
 * relies on ACTION_DOWN arriving first to create the path that move and up extend.
 */
package com.velnorel.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写画板
 */
public class HandwritingBoardView extends View {
	// 笔画厚度，颜色，画笔，画布，背景板颜色
	public int penSize = 10;
	public int penColor = Color.BLACK;
	/**
	 * onDraw paints this colour under the bitmap on every frame, so setPanelColor takes effect on
	 * the next redraw.
	 */
	public int panelColor = Color.TRANSPARENT;
	public Paint paint;
	public Paint bitmapPaint;
	public Bitmap bitmap;
	public Canvas bitmapCanvas;
	public float lastX;
	public float lastY;

	public Path path;
	public int viewWidth;
	public int viewHeight;

	public Stroke currentStroke;
	/**
	 * Each view keeps its own stroke list, created in initPaints.
	 */
	public List<Stroke> strokes;

	public HandwritingBoardView(Context context , AttributeSet attrs) {
		super(context , attrs);
		initPaints();
	}

	public HandwritingBoardView(Context context , AttributeSet attrs ,
			int defStyle) {
		super(context , attrs , defStyle);
		initPaints();
	}

	public final void initPaints() {
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		paint = new Paint();
		paint.setAntiAlias(true); // 抗锯齿
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(penSize);
		paint.setColor(penColor);
		strokes = new ArrayList<Stroke>();
	}

	// 清空笔迹
	public void clear() {
		strokes.clear();
		// CLEAR mode wipes every pixel to transparent whatever panelColor is; the panel colour
		// returns only through onDraw.
		bitmapCanvas.drawColor(panelColor , PorterDuff.Mode.CLEAR);// 擦除
		invalidate();
	}

	// 手势移动
	public final void touchMove(float x , float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(lastY - y);
		// Moves under 4px on both axes are dropped without updating lastX and lastY, so slow
		// jitter builds up until it crosses the threshold.
		if (dx >= 4 || dy >= 4) {
			// Curving to the midpoint, with the previous point as the control, smooths the line;
			// from (0,0) to (10,0) the segment ends at (5,0).
			path.quadTo(lastX , lastY , (x + lastX) / 2 , (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}
	}

	// 手势按下
	public final void touchDown(float x , float y) {
		path.moveTo(x , y);
		lastX = x;
		lastY = y;
	}

	// 手势抬起
	public final void touchUp() {
		// Ends at the last accepted point, which the midpoint curves stop short of.
		path.lineTo(lastX , lastY);
		bitmapCanvas.drawPath(path , paint);
		strokes.add(currentStroke); // 添加笔迹
		// Nulling the path stops onDraw from drawing it again over the bitmap; the stroke list
		// still holds the same Path.
		path = null;
	}

	public void undo() {
		// A new transparent bitmap replaces the old one, then every stroke except the last is
		// replayed with its saved paint; with no strokes the board is left blank and invalidate is
		// skipped.
		bitmap = Bitmap.createBitmap(viewWidth , viewHeight ,
				Bitmap.Config.ARGB_8888);
		bitmapCanvas.setBitmap(bitmap);

		if ((strokes != null) && (strokes.size() > 0)) {
			strokes.remove(strokes.size() - 1);
			for (Stroke stroke : strokes) {
				bitmapCanvas.drawPath(stroke.path , stroke.paint);
			}
			invalidate();
		}
	}

	public Bitmap getBitmap() {
		// Returns null when no stroke exists, rather than the blank bitmap.
		if ((strokes == null) || (strokes.size() == 0)) {
			return null;
		}
		return bitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(panelColor);
		canvas.drawBitmap(bitmap , 0 , 0 , bitmapPaint);
		if (path != null) {
			canvas.drawPath(path , paint);
		}
	}

	@Override
	public void onSizeChanged(int w , int h , int oldw , int oldh) {
		super.onSizeChanged(w , h , oldw , oldh);
		viewWidth = getWidth();
		viewHeight = getHeight();

		// Resizing swaps in a blank bitmap filled with panelColor, so earlier drawing disappears
		// from the image while the strokes stay listed.
		bitmap = Bitmap.createBitmap(getWidth() , getHeight() ,
				Bitmap.Config.ARGB_8888);
		bitmapCanvas = new Canvas(bitmap);
		bitmapCanvas.drawColor(panelColor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path = new Path();
			currentStroke = new Stroke();
			currentStroke.path = path;
			// 每条笔迹保留当时的画笔设置,撤销重绘时颜色和粗细不受之后修改影响
			currentStroke.paint = new Paint(paint);
			touchDown(x , y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(x , y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touchUp();
			invalidate();
			break;
		}
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	// ----------简单的setter方法--------------------

	// 设置画笔大小
	public void setPenSize(int penSize) {
		this.penSize = penSize;
		// Only later strokes change, since each stroke copied the paint at ACTION_DOWN.
		if (this.paint != null)
			this.paint.setStrokeWidth(penSize);
	}

	// 设置画笔颜色
	public void setPenColor(int penColor) {
		this.penColor = penColor;
		if (this.paint != null)
			this.paint.setColor(penColor);
	}

	// 设置画板背景颜色
	public void setPanelColor(int panelColor) {
		this.panelColor = panelColor;
	}

	public static class Stroke {// 单条笔迹：路径及其画笔
		public Path path;
		public Paint paint;
	}
}
