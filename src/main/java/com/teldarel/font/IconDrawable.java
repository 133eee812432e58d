/*
 * Paints a single icon-font glyph as centred text that fills the drawable's bounds. The chainable
 * setters change size or colour and request a redraw. draw sizes the text to the bounds height and
 * centres the glyph vertically using its measured extent. setState shows the alpha given to
 * setAlpha when enabled and half of it otherwise.
 */
package com.teldarel.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

public class IconDrawable extends Drawable {
	private final Context context;
	private final IconFonts.IconGlyph icon;
	private TextPaint textPaint;
	/**
	 * Stays -1 until setSize, so the intrinsic width and height report -1 until then.
	 */
	private int size = -1;
	/**
	 * Base alpha, kept so setState can work out the enabled and disabled alpha from it.
	 */
	private int alpha = 255;
	
	public IconDrawable(Context context, IconFonts.IconGlyph icon) {
		this.context = context;
		this.icon = icon;
		textPaint = new TextPaint();
		textPaint.setTypeface(IconFonts.getTypeface(context));
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setUnderlineText(false);
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
	}

	public IconDrawable setSizeRes(int sizeRes) {
		return setSize(IconStateHelper.toPixels(context, sizeRes));
	}
	
	public IconDrawable setSize(int size) {
		this.size = size;
		// Bounds are square, starting at the origin.
		this.setBounds(0, 0, size, size);
		invalidateSelf();
		return this;
	}
	
	public IconDrawable setColor(int color) {
		textPaint.setColor(color);
		invalidateSelf();
		return this;
	}

	public IconDrawable setColorRes(int colorRes) {
		textPaint.setColor(context.getResources().getColor(colorRes));
		invalidateSelf();
		return this;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public void draw(Canvas canvas) {
		// Text size follows the current bounds height, so resized bounds rescale the glyph.
		textPaint.setTextSize(getBounds().height());
		Rect bounds = new Rect();
		String iconText = String.valueOf(icon.character);
		textPaint.getTextBounds(iconText, 0, 1, bounds);
		float position_x = getBounds().width() / 2f;
		// With a bounds height of 48, a glyph height of 40 and a glyph bottom of 4, the baseline
		// is 48 − 4 − 4 = 40.
		float position_y = getBounds().height() - (getBounds().height() - bounds.height()) / 2f - bounds.bottom;
		canvas.drawText(iconText, position_x, position_y, textPaint);
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override	
	public boolean setState(int[] stateSet) {
		int oldAlpha = textPaint.getAlpha();
		// With alpha 255, a disabled state gives 127 through integer division.
		int newAlpha = IconStateHelper.isEnabled(stateSet) ? alpha : alpha / 2;
		textPaint.setAlpha(newAlpha);
		// Returns true only when the alpha actually changed, which tells the caller that a redraw
		// is needed.
		return oldAlpha != newAlpha;
	}
	
	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		textPaint.setColorFilter(cf);
	}

	@Override
	public void clearColorFilter() {
		textPaint.setColorFilter(null);
	}

	@Override
	public int getOpacity() {
		return alpha;
	}
}
