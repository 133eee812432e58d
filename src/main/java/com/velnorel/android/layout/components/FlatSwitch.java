package com.velnorel.android.layout.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The flat on/off switch of the forms and settings screens: a Switch whose height can be set.
 */
public class FlatSwitch extends Switch {

	public FlatSwitch(Context context) {
		super(context);
	}

	public FlatSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlatSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The least height of the switch, in pixels.
	 */
	public void setSwitchMinHeight(int minHeight) {
		setMinHeight(minHeight);
		setMinimumHeight(minHeight);
	}
}
