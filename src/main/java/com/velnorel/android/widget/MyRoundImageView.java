package com.velnorel.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ImageView drawn inside a circle (avatars): the same view as RoundedImageView, under the name some
 * layouts and screens give it.
 */
public class MyRoundImageView extends RoundedImageView {

	public MyRoundImageView(Context context) {
		super(context);
	}

	public MyRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
