/*
 * Holds a fixed array of twelve drawable resource IDs for file icon backgrounds, indexed 0 to 11.
 */
package com.velnorel.android.utils;

import com.velnorel.android.R;

public class ResourceIds {

	public static int[] resourceIds = { R.drawable.file_icon_bg_01,
			R.drawable.file_icon_bg_02, R.drawable.file_icon_bg_03,
			R.drawable.file_icon_bg_04, R.drawable.file_icon_bg_05,
			R.drawable.file_icon_bg_06, R.drawable.file_icon_bg_07,
			R.drawable.file_icon_bg_08, R.drawable.file_icon_bg_09,
			R.drawable.file_icon_bg_10, R.drawable.file_icon_bg_11,
			R.drawable.file_icon_bg_12 };

}
