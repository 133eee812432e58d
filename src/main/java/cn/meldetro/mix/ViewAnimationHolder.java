/*
 * Plain holder grouping a view with its show and hide animations; the byte-argument constructor
 * only forwards to the private one.
 */
package cn.meldetro.mix;

import android.view.View;
import android.view.animation.Animation;

final class ViewAnimationHolder
{
	ViewAnimationHolder(View _view, Animation _show, Animation _hide, byte byte0)
	{
		this(_view, _show, _hide);
	}

	private ViewAnimationHolder(View _view, Animation _show, Animation _hide)
	{
		view = _view;
		showAnimation = _show;
		hideAnimation = _hide;
	}
	
	View view;
	Animation showAnimation;
	Animation hideAnimation;
}
