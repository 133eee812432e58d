package com.popup.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * How a popup comes onto or leaves the screen: an animator set built for the popup's view, run over a
 * duration; a listener hears when it ends (a dismiss animation closes the popup then).
 */
public abstract class PopupAnimation {
	protected long duration = 300;
	protected AnimatorSet animatorSet = new AnimatorSet();

	/** Fills animatorSet with the animators of this animation for the view. */
	protected abstract void setAnimation(View view);

	public PopupAnimation duration(long duration) {
		this.duration = duration;
		return this;
	}

	public void start(View view, Animator.AnimatorListener listener) {
		animatorSet = new AnimatorSet();
		setAnimation(view);
		animatorSet.setDuration(duration);
		if (listener != null) {
			animatorSet.addListener(listener);
		}
		animatorSet.start();
	}
}
