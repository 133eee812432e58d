package com.popup.animation.exit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.popup.animation.PopupAnimation;

/**
 * The popup fades out while shrinking to 90% of its size.
 */
public class ExitAnimation extends PopupAnimation {
	@Override
	protected void setAnimation(View view) {
		animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
				ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f),
				ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f));
	}
}
