/*
 * TextView that draws its text in the MaterialIcons font loaded from assets, and sets that text
 * from hexadecimal code strings through setIconValue.
 */
package com.velnorel.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class GoogleIconTextView extends TextView {

	public GoogleIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyIconFont(context);
	}

	public GoogleIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyIconFont(context);
	}

	public GoogleIconTextView(Context context) {
		super(context);
		applyIconFont(context);
	}

	public void applyIconFont(Context context) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"MaterialIcons-Regular.ttf");// 加载字体库
		setTypeface(tf);

	}

	public void setIconValue(String val) {

		// val is a hex code such as "e5cd"; the prefix lets decodeIconCodes split it.
		super.setText(decodeIconCodes("\\u" + val));
	}

	public String decodeIconCodes(final String iconCodes) {
		StringBuffer sb = new StringBuffer();
		String[] iconCodeArray = iconCodes.split("\\\\u");
		for (int i = 1; i < iconCodeArray.length; i++) {
			sb.append((char) Integer.parseInt(iconCodeArray[i], 16));
		}
		return sb.toString();
	}

}
