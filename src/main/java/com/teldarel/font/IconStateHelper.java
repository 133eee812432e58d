package com.teldarel.font;

import android.content.Context;

/** Size and state helpers of IconDrawable. */
final class IconStateHelper {
	private IconStateHelper() {
	}

	/** The pixel size of a dimension resource. */
	static int toPixels(Context context, int sizeRes) {
		return context.getResources().getDimensionPixelSize(sizeRes);
	}

	/** Whether the state set holds the enabled state. */
	static boolean isEnabled(int[] stateSet) {
		for (int state : stateSet) {
			if (state == android.R.attr.state_enabled) {
				return true;
			}
		}
		return false;
	}
}
