package com.velnorel.android.widget.multimedia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3×3 gesture password pad. In mode 101 (set) a gesture is drawn twice; when both match it is
 * saved, the stored state becomes 100 and the callback gets mode 100. In mode 100 (verify, the
 * mode of a pad whose gesture is stored) each gesture is checked against the saved one. The
 * gesture and the state are kept in the "STATE_DATA" preferences ("state", "password").
 */
public class GestureView extends View {

	public static final int MODE_VERIFY = 100;
	public static final int MODE_SET = 101;

	private static final String STATE_FILE = "STATE_DATA";

	public interface GestureCallBack {
		/**
		 * @param mode     the pad's mode after this gesture (100 once a gesture is set)
		 * @param dots     the dots of the gesture, in drawing order
		 * @param message  the saved gesture when one was set, else the hint to show
		 * @param correct  whether the gesture was accepted (set, or matches the saved one)
		 */
		void onGestureComplete(int mode, List<GestureDot> dots, String message, boolean correct);
	}

	public static class GestureDot {
		public final int index;
		public final float x;
		public final float y;

		GestureDot(int index, float x, float y) {
			this.index = index;
			this.x = x;
			this.y = y;
		}
	}

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<GestureDot> selected = new ArrayList<GestureDot>();
	private GestureCallBack callBack;
	private int mode;
	private int minPointNums = 4;
	private long clearDelay = 500;
	private String firstGesture;
	private String hint = "";
	private boolean wrong = false;

	public GestureView(Context context) {
		this(context, null);
	}

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mode = prefs().getInt("state", MODE_SET);
		dotPaint.setColor(Color.rgb(69, 181, 248));
		linePaint.setStrokeWidth(8f);
		textPaint.setTextSize(36f);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(STATE_FILE, Context.MODE_PRIVATE);
	}

	public void setGestureCallBack(GestureCallBack callBack) {
		this.callBack = callBack;
	}

	public void setMode(int mode) {
		this.mode = mode;
		firstGesture = null;
	}

	public int getMode() {
		return mode;
	}

	public void setMinPointNums(int minPointNums) {
		this.minPointNums = minPointNums;
	}

	public void setClearDelay(long clearDelay) {
		this.clearDelay = clearDelay;
	}

	public String getHint() {
		return hint;
	}

	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private GestureDot dotAt(float x, float y) {
		float cell = cell();
		if (cell <= 0) {
			return null;
		}
		int column = (int) (x / cell);
		int row = (int) (y / cell);
		if (column < 0 || column > 2 || row < 0 || row > 2) {
			return null;
		}
		float centerX = column * cell + cell / 2;
		float centerY = row * cell + cell / 2;
		float radius = cell / 3;
		if ((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY) > radius * radius) {
			return null;
		}
		return new GestureDot(row * 3 + column, centerX, centerY);
	}

	private void addDot(float x, float y) {
		GestureDot dot = dotAt(x, y);
		if (dot == null) {
			return;
		}
		for (GestureDot seen : selected) {
			if (seen.index == dot.index) {
				return;
			}
		}
		selected.add(dot);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selected.clear();
			wrong = false;
			addDot(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			addDot(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			addDot(event.getX(), event.getY());
			complete();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void complete() {
		if (selected.isEmpty()) {
			return;
		}
		List<GestureDot> dots = new ArrayList<GestureDot>(selected);
		StringBuilder builder = new StringBuilder();
		for (GestureDot dot : dots) {
			builder.append(dot.index);
		}
		String gesture = builder.toString();
		boolean correct = false;
		String message;
		if (dots.size() < minPointNums) {
			message = "至少连接" + minPointNums + "个点，请重新绘制";
		} else if (mode == MODE_SET) {
			if (firstGesture == null) {
				firstGesture = gesture;
				message = "请再次绘制手势密码";
			} else if (firstGesture.equals(gesture)) {
				prefs().edit().putString("password", gesture).putInt("state", MODE_VERIFY).commit();
				firstGesture = null;
				mode = MODE_VERIFY;
				message = gesture;
				correct = true;
			} else {
				firstGesture = null;
				message = "与上次绘制不一致，请重新绘制";
			}
		} else {
			correct = gesture.equals(prefs().getString("password", null));
			message = correct ? "" : "手势密码错误，请重新绘制";
		}
		wrong = !correct;
		hint = correct ? "" : message;
		if (callBack != null) {
			callBack.onGestureComplete(mode, dots, message, correct);
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				selected.clear();
				wrong = false;
				invalidate();
			}
		}, clearDelay);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = cell();
		for (int i = 0; i < 9; i++) {
			boolean on = false;
			for (GestureDot dot : selected) {
				on |= dot.index == i;
			}
			dotPaint.setColor(on ? (wrong ? Color.RED : Color.rgb(35, 172, 57)) : Color.rgb(69, 181, 248));
			canvas.drawCircle((i % 3) * cell + cell / 2, (i / 3) * cell + cell / 2, cell / 6, dotPaint);
		}
		linePaint.setColor(wrong ? Color.RED : Color.rgb(35, 172, 57));
		for (int i = 1; i < selected.size(); i++) {
			GestureDot from = selected.get(i - 1);
			GestureDot to = selected.get(i);
			canvas.drawLine(from.x, from.y, to.x, to.y, linePaint);
		}
		if (hint.length() > 0) {
			textPaint.setColor(Color.RED);
			canvas.drawText(hint, getWidth() / 2f, getHeight() - 10f, textPaint);
		}
	}
}
