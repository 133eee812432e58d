/*
 * A vertical index strip that draws 27 labels ("#" then A to Z) in equal slots and maps the
 * finger's Y position to one of them. dispatchTouchEvent turns each touch into an index. On press
 * and move it reports each new letter once to the letter-changed listener and shows it in the
 * optional overlay TextView. On lift it reports the letter under the finger to the end listener,
 * clears the highlight and hides the overlay. selectedIndex is shared with onDraw, which colors
 * the selected label.
 */
package com.velnorel.android.activity.addressbook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnorel.android.R;

/**
 * 通过手指的滑动,touch手机屏幕侧边区域,对列表进行字母定位
 */
public class AddBookQuickAlphabeticBar extends ImageButton {

	private OnTouchingLetterChangedListener letterChangedListener;// 字母改变监听器
	private OnTouchingEndChangeListener endChangeListener;// 手指离开之后监听器

	private TextView textView;

	private String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	/**
	 * -1 means nothing is selected, since no loop index in onDraw can match it.
	 */
	private int selectedIndex = -1;

	private Paint paint = new Paint();

	public AddBookQuickAlphabeticBar(Context context) {
		super(context);
	}

	public AddBookQuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddBookQuickAlphabeticBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView overlayTv) {
		textView = overlayTv;
	}

	/**
	 * 自动画图
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division, e.g. a height of 540 gives 540 / 27 = 20 px per label; any remainder
		// is left unused at the bottom.
		int singleHeight = height / letters.length;

		for (int i = 0; i < letters.length; i++) {
			// paint.reset() at the end of each pass wipes every setting, so color, typeface,
			// antialiasing and size must be set again on each label.
			paint.setColor(getResources().getColor(R.color.dark_gray));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(20);

			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}

			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// yPos is the text baseline at the bottom of slot i; with 20 px slots, "#" sits at
			// y=20 and "A" at y=40.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
			paint.reset();
		}
	}

	/**
	 * 判断touch事件的位置
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 判断手指使用情况,
		int action = event.getAction();
		// 获取Y坐标
		float eventY = event.getY();
		// 定义选中项付初始值
		int oldSelectedIndex = selectedIndex;
		// 定义监听接口传入值
		OnTouchingLetterChangedListener listener = letterChangedListener;
		OnTouchingEndChangeListener letterEnd = endChangeListener;
		// 公式计算选中的项
		int c = (int) (eventY / getHeight() * letters.length);

		// c = (int)(eventY / height * 27); with height 540 and y=100 that is 5.0, giving "E". The
		// cast truncates toward zero, so a point just above the top (y=-10 gives -0.5) still maps
		// to 0; farther outside the bar, values fall out of range and are skipped by the bound
		// checks below.
		switch (action) {
		// 抬起屏幕
		case MotionEvent.ACTION_UP:
			// 调用回调，传入最后一个选中的字母
			// 如果监听不为空，且新选中项在数组范围内，则执行手指离开后的执行方法
			if (letterEnd != null && c >= 0 && c < letters.length) {
				// Fires on every lift with an in-range index, even if that letter was already
				// reported while moving.
				letterEnd.onTouchingEndChange(letters[c]);
			}

			// 还原侧边背景透明度 && 重置选中项数值 && 刷新画布
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			// Resetting to -1 makes the first position of the next touch always count as a change.
			selectedIndex = -1;
			invalidate();
			// 隐藏中间太的textView
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;

		// 触摸屏幕,默认处理点击和滑动
		default:
			// Every action other than ACTION_UP, including press and move, takes this branch and
			// shows the highlighted background.
			setBackgroundResource(R.drawable.sidebar_background_shape);
			// 选中项发生改变才出发监听
			if (oldSelectedIndex != c) {

				if (c >= 0 && c < letters.length) {

					if (listener != null) {
						listener.onTouchingLetterChanged(letters[c]);// 执行滚动
					}
					// 内部TextView重新设值
					if (textView != null) {
						textView.setText(letters[c]);
						textView.setVisibility(View.VISIBLE);
					}
					// Only an in-range index is stored, so dragging past either end keeps the last
					// letter highlighted and shown.
					selectedIndex = c;
					invalidate();
				}
			}
			break;
		}
		// Returning true for every event keeps this view receiving the rest of the gesture,
		// including the move and up events.
		return true;
	}

	/**
	 * 提供回调方法
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.letterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 提供回调方法
	 */
	public void setOnTouchingEndChangeListener(
			OnTouchingEndChangeListener OnTouchingEndChangeListener) {
		this.endChangeListener = OnTouchingEndChangeListener;
	}

	/**
	 * 向外公开的接口
	 */
	public interface OnTouchingEndChangeListener {
		public void onTouchingEndChange(String s);
	}

	/**
	 * 向外公开的接口
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

}
