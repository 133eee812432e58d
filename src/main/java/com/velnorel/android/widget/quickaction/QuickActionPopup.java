package com.velnorel.android.widget.quickaction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.popup.animation.PopupAnimation;
import com.popup.dialog.listener.ConfirmCallback;

/**
 * A popup with a message and a row of buttons (two by default), built step by step:
 * {@code new QuickActionPopup(context).title(text).buttonText("取消", "确定").show()}; then
 * setButtonListeners / setButtonListenerArray give each button its action. Style 1 shows the message in
 * the middle; the enter and exit animations run on the popup's view.
 */
public class QuickActionPopup extends Dialog {

	private final LinearLayout root;
	private final TextView titleView;
	private final LinearLayout buttonRow;
	private String[] buttonTexts = { "取消", "确定" };
	private int buttonCount = 2;
	private int style;
	private PopupAnimation showAnimation;
	private PopupAnimation dismissAnimation;
	private ConfirmCallback[] listeners = new ConfirmCallback[0];
	private boolean dismissing;

	public QuickActionPopup(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		titleView = new TextView(context);
		titleView.setPadding(padding, padding, padding, padding);
		titleView.setTextColor(Color.BLACK);
		root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/** The message of the popup. */
	public QuickActionPopup title(String title) {
		titleView.setText(title);
		return this;
	}

	/** Text size of the message, in sp. */
	public QuickActionPopup titleTextSize(int size) {
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		return this;
	}

	/** 1: the message centred; otherwise left-aligned. */
	public QuickActionPopup style(int style) {
		this.style = style;
		titleView.setGravity(style == 1 ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
		return this;
	}

	/** The two buttons' words, left then right. */
	public QuickActionPopup buttonText(String left, String right) {
		return buttonTexts(new String[] { left, right });
	}

	public QuickActionPopup buttonCount(int count) {
		buttonCount = count;
		return this;
	}

	public QuickActionPopup buttonTexts(String[] texts) {
		buttonTexts = texts;
		return this;
	}

	public QuickActionPopup showAnim(PopupAnimation animation) {
		showAnimation = animation;
		return this;
	}

	public QuickActionPopup dismissAnim(PopupAnimation animation) {
		dismissAnimation = animation;
		return this;
	}

	/** The actions of the two buttons, left then right. */
	public void setButtonListeners(ConfirmCallback left, ConfirmCallback right) {
		setButtonListenerArray(new ConfirmCallback[] { left, right });
	}

	/** The action of each button, in order. */
	public void setButtonListenerArray(ConfirmCallback[] callbacks) {
		listeners = callbacks;
	}

	@Override
	public void show() {
		buttonRow.removeAllViews();
		for (int i = 0; i < buttonCount; i++) {
			final int index = i;
			Button button = new Button(getContext());
			button.setText(i < buttonTexts.length ? buttonTexts[i] : "");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index < listeners.length && listeners[index] != null) {
						listeners[index].onButtonClick();
					} else {
						dismiss();
					}
				}
			});
			buttonRow.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		super.show();
		if (showAnimation != null) {
			showAnimation.start(root, null);
		}
	}

	@Override
	public void dismiss() {
		if (dismissAnimation != null && isShowing() && !dismissing) {
			dismissing = true;
			dismissAnimation.start(root, new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					dismissing = false;
					QuickActionPopup.super.dismiss();
				}
			});
		} else if (!dismissing) {
			super.dismiss();
		}
	}
}
