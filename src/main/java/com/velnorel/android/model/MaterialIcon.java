package com.velnorel.android.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * An icon of the Material icon font (assets/MaterialIcons-Regular.ttf, the font GoogleIconTextView loads)
 * as a drawable: the icon's name without "ic_" is drawn in that font, whose ligatures turn it into the
 * glyph, in the given colour and size (dp, 24 when not given).
 */
public class MaterialIcon extends Drawable {

	private static final String FONT_ASSET = "MaterialIcons-Regular.ttf";
	private static Typeface typeface;

	private final String ligature;
	private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final int size;

	private MaterialIcon(Context context, String name, int color, int sizeDp) {
		ligature = name.startsWith("ic_") ? name.substring(3) : name;
		size = (int) (sizeDp * context.getResources().getDisplayMetrics().density + 0.5f);
		paint.setTypeface(getTypeface(context));
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		setBounds(0, 0, size, size);
	}

	public static Drawable getDrawable(Context context, String name, int color) {
		return getDrawable(context, name, color, 24);
	}

	public static Drawable getDrawable(Context context, String name, int color, int sizeDp) {
		return new MaterialIcon(context, name, color, sizeDp);
	}

	private static synchronized Typeface getTypeface(Context context) {
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
			} catch (RuntimeException e) {
				typeface = Typeface.DEFAULT;
			}
		}
		return typeface;
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		paint.setTextSize(bounds.height());
		float baseline = bounds.centerY() - (paint.descent() + paint.ascent()) / 2;
		canvas.drawText(ligature, bounds.centerX(), baseline, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
