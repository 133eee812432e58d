package com.popup.animation.enter;

import android.animation.ObjectAnimator;
import android.view.View;

import com.popup.animation.PopupAnimation;

/**
 * The popup fades in while growing from 90% to its full size.
 */
public class EnterAnimation extends PopupAnimation {
	@Override
	protected void setAnimation(View view) {
		animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
				ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1f),
				ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1f));
	}
}
