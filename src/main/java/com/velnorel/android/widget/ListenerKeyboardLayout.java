package com.velnorel.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A screen's root layout that tells its listener when the soft keyboard opens or closes: the
 * layout shrinks when the keyboard takes the bottom of the window and grows back when it goes.
 */
public class ListenerKeyboardLayout extends LinearLayout {

	public static final int KEYBOARD_STATE_SHOW = 1;
	public static final int KEYBOARD_STATE_HIDE = 2;

	public interface OnKeyboardStateListener {
		void onKeyboardStateChanged(int state);
	}

	private OnKeyboardStateListener listener;

	public ListenerKeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateListener(OnKeyboardStateListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// the first layout (no old height) is no keyboard change
		if (listener != null && oldh != 0 && h != oldh) {
			listener.onKeyboardStateChanged(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
		}
	}
}
