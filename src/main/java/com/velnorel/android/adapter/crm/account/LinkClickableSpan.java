/*
 * A clickable span drawn in one fixed color with no underline; its onClick does nothing, so each
 * use overrides it with its own action.
 */
package com.velnorel.android.adapter.crm.account;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkClickableSpan extends ClickableSpan {

	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
		ds.setColor(Color.parseColor("#4FC1E9"));
	}

	public void onClick(View widget) {
	}

}
